// Part of the social-server stand-in (see SocialServer): the chat socket, speaking SocketConnection's
// framing and FileUtils.dumps/loads.
package com.jalvedex.server;

public final class ChatServer {
	private final SocialServer server;

	ChatServer(SocialServer server) {
		this.server = server;
	}

	void start(String host, int port) throws Exception {
		// TODO(chat helper)
	}

	void stop() {
	}
}
