package com.jalvedex.chat;

/**
 * A user of the chat connection; while one is registered the connection is kept open.
 */
public interface ResourceConsumer {
}
