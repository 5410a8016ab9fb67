/*
 * Holds a single, eagerly created SocialManager shared through getInstance.
 */
package com.jalvedex.chat;

import com.jalvedex.social.PPYSocial;

public final class SocialManager {
	private static final SocialManager instance = new SocialManager();

	public static SocialManager getInstance() {
		return instance;
	}

	public final void init(PPYSocial.Config config) {

	}
}
