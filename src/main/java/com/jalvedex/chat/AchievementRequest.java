package com.jalvedex.chat;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

/**
 * Server request for one achievement: its icon download or its unlock. Failures are only logged,
 * as the delegate has no failure callback.
 */
public class AchievementRequest implements HttpConnection.ConnectionListener, PPYSocialQuery.QueryDelegate {
	private PPYAchievement achievement;
	private PPYAchievementDelegate delegate;

	public AchievementRequest(PPYAchievement achievement, PPYAchievementDelegate delegate) {
		this.achievement = achievement;
		this.delegate = delegate;
	}

	/**
	 * Fetches the icon from the server and saves it in the web cache under the achievement's cache
	 * name, where PPYAchievement.downloadIcon looks first.
	 */
	public void downloadIcon() {
		SessionWebRequest request = new SessionWebRequest(SDKConfig.url("api/w_achievement_icon?id=" + achievement.getId()), false);
		request.setDelegate(this);
		AppContext.getInstance().getWebCache().appendRequest(request);
	}

	/**
	 * The server marks the achievement unlocked; onUnlockSuccess hears whether it was locked till
	 * now.
	 */
	public void unlock() {
		PPYSocialQuery query = new PPYSocialQuery("w_unlock_achievement", this);
		query.put("id", String.valueOf(achievement.getId()));
		AppContext.getInstance().submitQuery(query);
	}

	@Override
	public void connectionFailed(HttpConnection conn, int errorCode) {
		FileUtils.Logger.w("Failed to download the icon of achievement %d: %d", achievement.getId(), errorCode);
	}

	@Override
	public void connectionFinished(HttpConnection conn) {
		// The name PPYAchievement.cacheName gives.
		String name = "achievementicon?id=" + achievement.getId();
		WebResourceCache cache = AppContext.getInstance().getWebCache();
		cache.saveCacheWebFile(name, conn.getData());
		if (delegate != null)
			delegate.onDownloadIconSuccess(ThreadUtils.bitmapFromFD(cache.cachedFD(name)));
	}

	@Override
	public void onQueryFailed(PPYSocialQuery query, String error) {
		FileUtils.Logger.w("Failed to unlock achievement %d: %s", achievement.getId(), error);
	}

	@Override
	public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
		if (delegate != null)
			delegate.onUnlockSuccess(response.optBoolean("needs_report"));
	}
}
