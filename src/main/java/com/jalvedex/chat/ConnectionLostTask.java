/*
 * Runnable that calls onConnectionLost on one ConnectionDelegate, used when that delegate asks for
 * the main thread.
 */
package com.jalvedex.chat;

final class ConnectionLostTask implements Runnable {
    private ConnectionDelegate listener;

    ConnectionLostTask(ConnectionDelegate connectionDelegate) {
        this.listener = connectionDelegate;
    }

    public final void run() {
        this.listener.onConnectionLost();
    }
}
