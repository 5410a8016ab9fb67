package com.jalvedex.chat;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the web pages shown inside a RelativeLayout.
 */
public class ControllerRegistry2 {
	public static final List<ControllerRegistry2> controllers = new ArrayList<ControllerRegistry2>();
	protected RelativeLayout contentView;
	protected TextView loadingView;

	public ControllerRegistry2(RelativeLayout contentView, String userName) {
		this.contentView = contentView;
	}

	public ControllerRegistry2(RelativeLayout contentView, String userName, int controllerId) {
		this.contentView = contentView;
	}

	public void configWebView(GameHost wv) {
	}

	public void dispose() {
	}

	public View getMainView() {
		return null;
	}

	public void hideLoading() {
	}

	public boolean onBackClicked() {
		return false;
	}

	public void onOrientationChanged(int orientation) {
	}

	public void openInitUrlIfPossible() {
	}

	public void openUrl(String url) {
	}

	public void setActivityContext(Activity activity) {
	}

	public void setDefaultTitle(String title) {
	}

	public void setRequireSid(boolean requireSid) {
	}

	public void showLoading(String text, boolean fullScreen) {
	}

	public void stopLocation(boolean stop) {
	}

	protected void setupViews() {
	}

	protected void hideLoadingInUIThread() {
	}

	protected void showLoadingInUIThread(String text, boolean fullScreen) {
	}
}
