package com.jalvedex.chat;

/**
 * The sign-in request to the social server.
 */
public class LoginRequest extends SessionWebRequest {
	public LoginRequest() {
		super(null, false);
	}
}
