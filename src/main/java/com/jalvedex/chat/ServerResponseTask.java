/*
 * Runnable that delivers one received command list to its CommandHandler, so handlers wanting the
 * main thread can be posted there.
 */
package com.jalvedex.chat;

import java.util.List;

final class ServerResponseTask implements Runnable {
    private CommandHandler handler;
    private List commandData;

    ServerResponseTask(CommandHandler commandHandler, List list) {
        this.handler = commandHandler;
        this.commandData = list;
    }

    public final void run() {
        this.handler.handleServerResponse(this.commandData);
    }
}
