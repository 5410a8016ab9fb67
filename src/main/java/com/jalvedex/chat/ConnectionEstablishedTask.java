/*
 * Runnable that calls onConnectionEstablished on one ConnectionDelegate, so the callback can be
 * posted to the handler thread.
 */
package com.jalvedex.chat;

final class ConnectionEstablishedTask implements Runnable {
    private ConnectionDelegate listener;

    ConnectionEstablishedTask(ConnectionDelegate connectionDelegate) {
        this.listener = connectionDelegate;
    }

    public final void run() {
        this.listener.onConnectionEstablished();
    }
}
