package com.jalvedex.chat;

import android.app.Activity;

/**
 * Base of the SDK's activities.
 */
public abstract class BaseActivity extends Activity {
	public BaseActivity() {
	}

	protected String title() {
		return null;
	}

	protected boolean isShowNetworkTip() {
		return false;
	}
}
