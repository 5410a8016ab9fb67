package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

/**
 * The welcome screen the game opens when it closes its game screen; opens the static_welcome page
 * by default.
 */
public class PPYSocialWelcomeActivity extends WebBaseActivity {
	@Override
	protected String getDefaultInitUrl() {
		return "static_welcome";
	}
}
