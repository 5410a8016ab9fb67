// Part of the social-server stand-in (see SocialServer): the social queries that AppContext sends.
package com.jalvedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

final class SocialApi implements HttpHandler {
	private final SocialServer server;

	SocialApi(SocialServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// TODO(social helper)
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}
}
