/*
 * Exposes the connected chat session's identity, scores, receipt, secret and friend list through
 * one eagerly created singleton. Every getter forwards to a single method or field of the chat
 * session.
 */
package com.jalvedex.social;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only facade over com.jalvedex.chat.PPYSession. Each getter reads the current chat session
 * instance on every call, so nothing is cached here.
 */
public final class PPYSession {
    private static PPYSession instance = new PPYSession();

    private PPYSession() {
    }

    public static PPYSession getInstance() {
        return instance;
    }

    public final int getAppID() {
        return com.jalvedex.chat.PPYSession.getInstance().getAppID();
    }

    public final String getDefaultBoardID() {
        // Reads the chat session's defaultScoreKey field directly, because it has no getter.
        return com.jalvedex.chat.PPYSession.getInstance().defaultScoreKey;
    }

    public final String getNickname() {
        return com.jalvedex.chat.PPYSession.getInstance().getNickname();
    }

    /**
     * The form without a key and the keyed form below both forward unchanged. What each one
     * selects is decided by the chat session.
     */
    public final int getScore() {
        return com.jalvedex.chat.PPYSession.getInstance().getScore();
    }

    public final int getScore(String key) {
        return com.jalvedex.chat.PPYSession.getInstance().getScore(key);
    }

    public final HashMap<String, Integer> getScores() {
        return com.jalvedex.chat.PPYSession.getInstance().getScores();
    }

    public final String getSessionReceipt() {
        return com.jalvedex.chat.PPYSession.getInstance().getSessionReceipt();
    }

    public final String getSessionSecret() {
        return com.jalvedex.chat.PPYSession.getInstance().getSessionSecret();
    }

    public final int getUID() {
        return com.jalvedex.chat.PPYSession.getInstance().getUID();
    }

    public final boolean isConnected() {
        return com.jalvedex.chat.PPYSession.getInstance().isConnected();
    }

    public final boolean isDev() {
        return com.jalvedex.chat.PPYSession.getInstance().isDev();
    }

    public final List<PPYUser> listFriends() {
        return com.jalvedex.chat.PPYSession.getInstance().listFriends();
    }

    @Override
    public final String toString() {
        // Builds the text from three separate getter calls, and each call fetches the chat session
        // again.
        return "PPYSession, UID:" + getUID() + ", nickname:" + getNickname() + ", scores:" + getScores();
    }
}
