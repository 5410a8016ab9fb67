/*
 * Runnable that calls onConnecting on one ConnectionDelegate, so the call can be posted to the
 * handler thread.
 */
package com.jalvedex.chat;

final class ConnectingTask implements Runnable {
    private ConnectionDelegate listener;

    ConnectingTask(ConnectionDelegate connectionDelegate) {
        this.listener = connectionDelegate;
    }

    public final void run() {
        this.listener.onConnecting();
    }
}
