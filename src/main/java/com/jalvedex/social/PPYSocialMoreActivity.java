package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

/**
 * The screen with more games; opens the static_more page by default.
 */
public class PPYSocialMoreActivity extends WebBaseActivity {
	@Override
	protected String getDefaultInitUrl() {
		return "static_more";
	}
}
