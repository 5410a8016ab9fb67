package com.jalvedex.social;

import com.jalvedex.chat.UserSession;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only facade over UserSession. Each getter reads the current UserSession instance on every
 * call, so nothing is cached here.
 */
public final class PPYSession {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static PPYSession instance = new PPYSession();

    private PPYSession() {
    }

    public static PPYSession getInstance() {
        return instance;
    }

    public final int getAppID() {
        return UserSession.getInstance().getAppID();
    }

    public final String getDefaultBoardID() {
        return UserSession.getInstance().defaultScoreKey;
    }

    public final String getNickname() {
        return UserSession.getInstance().getNickname();
    }

    public final int getScore() {
        return UserSession.getInstance().getScore();
    }

    public final int getScore(String key) {
        return UserSession.getInstance().getScore(key);
    }

    public final HashMap<String, Integer> getScores() {
        return UserSession.getInstance().getScores();
    }

    public final String getSessionReceipt() {
        return UserSession.getInstance().getSessionReceipt();
    }

    public final String getSessionSecret() {
        return UserSession.getInstance().getSessionSecret();
    }

    public final int getUID() {
        return UserSession.getInstance().getUID();
    }

    public final boolean isConnected() {
        return UserSession.getInstance().isConnected();
    }

    public final boolean isDev() {
        return UserSession.getInstance().isDev();
    }

    public final List<PPYUser> listFriends() {
        return UserSession.getInstance().listFriends();
    }

    @Override
    public final String toString() {
        // Makes three separate session reads, so the parts can differ if the session changes
        // between them.
        return "PPYSession, UID:" + getUID() + ", nickname:" + getNickname() + ", scores:" + getScores();
    }
}
