package com.jalvedex.social;

/**
 * A user of the social service as the friend list gives it: user ID and nickname.
 */
public class PPYUser {

    private int userId;
    private String nickname;

    public PPYUser(int userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public final String getNickname() {
        return nickname;
    }

    public final int getUserID() {
        return userId;
    }
}
