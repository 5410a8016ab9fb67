package com.jalvedex.chat;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import java.io.File;

/**
 * Process-wide SDK state: application context, caches, delegates and the screens it opens.
 */
public final class AppContext {
	private static final AppContext instance = new AppContext();

	private AppContext() {
	}

	public static AppContext getInstance() {
		return instance;
	}

	public void addDelegate(PPYSocial.Delegate delegate) {
	}

	public void addPayment(Context context, PPYPayment payment) {
	}

	public void getAchievementList(PPYAchievementDelegate delegate) {
	}

	public String getApiKey() {
		return null;
	}

	public Context getApplicationContext() {
		return null;
	}

	public File getDatabaseDir() {
		return null;
	}

	public ResourceManager getGameCache() {
		return null;
	}

	public ScoreDatabase getScoreDatabase(String key) {
		return null;
	}

	public WebResourceCache getWebCache() {
		return null;
	}

	public void init(Context context, PPYSocial.Config config) {
	}

	public boolean isInitialized() {
		return false;
	}

	public void loadAchievement(int achievementID, PPYAchievementDelegate delegate) {
	}

	public void onMenuItemSelected(Activity activity, MenuItem item) {
	}

	public void postNewsfeed(String message, String uri) {
	}

	public void removeDelegate(PPYSocial.Delegate delegate) {
	}

	public PPYSocialQuery sendChallenge(PPYSocialChallengeRecord record, PPYSocialQuery.QueryDelegate delegate) {
		return null;
	}

	public void setScore(int score, String key) {
	}

	public void show(Context context, int ui) {
	}

	public void showChat(Context context) {
	}

	public void showLBS(Context context) {
	}

	public void showLeaderboard(Context context, String key, boolean local) {
	}

	public void showWebActivity(Context context, Class<?> activityClass, String url, boolean clearTop, Object extra) {
	}

	public void showWebActivity(Context context, Class<?> activityClass, String url) {
	}

	public void submitQuery(PPYSocialQuery query) {
	}

	public PPYSocialQuery updateChallengeStatus(int recordID, int status, PPYSocialQuery.QueryDelegate delegate) {
		return null;
	}

	public void updateScore(int score, String key) {
	}
}
