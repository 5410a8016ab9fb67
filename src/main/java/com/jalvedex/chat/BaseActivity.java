package com.jalvedex.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's activities: shows myLayout() under title(), and tells the user when the
 * network is down unless isShowNetworkTip() says no.
 */
public abstract class BaseActivity extends Activity {
	public BaseActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = myLayout();
		if (layout != null)
			setContentView(layout);
		String title = title();
		if (title != null)
			setTitle(title);
		if (isShowNetworkTip() && !DeviceUtils.isNetworkAvailable(this))
			ThreadUtils.toast(this, StringResources.getString("tip.sure.network.available"), false);
	}

	/**
	 * The content view; null sets none.
	 */
	protected View myLayout() {
		return null;
	}

	/**
	 * The title; null keeps the activity's own.
	 */
	protected String title() {
		return null;
	}

	protected boolean isShowNetworkTip() {
		return true;
	}
}
