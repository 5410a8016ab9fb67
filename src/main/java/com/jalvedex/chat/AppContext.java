package com.jalvedex.chat;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.MenuItem;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Process-wide SDK state: application context, caches, delegates and the screens it opens.
 */
public final class AppContext {
	private static final AppContext instance = new AppContext();
	/**
	 * The status a receiver sets when it takes a challenge up; PPYSocialChallengeService names
	 * only the results 2 and 3.
	 */
	private static final int STATUS_ACCEPTED = 1;
	private Context context;
	private PPYSocial.Config config;
	private WebResourceCache webCache;
	private ResourceManager gameCache;
	private boolean initialized;
	/** The PPYSocial delegates, told of account, session and score changes. */
	final ArrayList<PPYSocial.Delegate> delegates = new ArrayList<PPYSocial.Delegate>();

	private AppContext() {
	}

	public static AppContext getInstance() {
		return instance;
	}

	public void addDelegate(PPYSocial.Delegate delegate) {
		if (!delegates.contains(delegate)) delegates.add(delegate);
	}

	/**
	 * Asks the server's billing to charge the payment. Paid: the payment gets the transaction id and
	 * receipt and its delegate hears onPaymentFinished; unpaid or failed: onPaymentFailed. No
	 * payment screen opens, so context is not used.
	 */
	public void addPayment(Context context, final PPYPayment payment) {
		PPYSocialQuery query = new PPYSocialQuery("w_add_payment", new PPYSocialQuery.QueryDelegate() {
			public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
				PPYPaymentDelegate delegate = payment.getDelegate();
				if (response.optBoolean("paid")) {
					payment.setTransactionID(JsonUtil.getJsonString(response, "transaction_id"));
					payment.setReceipt(JsonUtil.getJsonString(response, "receipt"));
					if (delegate != null) delegate.onPaymentFinished(payment);
				} else if (delegate != null) {
					delegate.onPaymentFailed(payment, response.optInt("error"), JsonUtil.getJsonString(response, "message"));
				}
			}

			public void onQueryFailed(PPYSocialQuery query, String error) {
				if (payment.getDelegate() != null) payment.getDelegate().onPaymentFailed(payment, -1, error);
			}
		});
		query.put("name", StringUtils.objectToString(payment.getName()));
		query.put("description", StringUtils.objectToString(payment.getDescription()));
		query.put("papayas", String.valueOf(payment.getPapayas()));
		query.put("payload", StringUtils.objectToString(payment.getPayload()));
		submitQuery(query);
	}

	/**
	 * The server's achievements go to onListSuccess; a failure is only logged.
	 */
	public void getAchievementList(final PPYAchievementDelegate delegate) {
		submitQuery(new PPYSocialQuery("w_list_achievements", new PPYSocialQuery.QueryDelegate() {
			public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
				ArrayList<PPYAchievement> list = new ArrayList<PPYAchievement>();
				JSONArray achievements = response.optJSONArray("achievements");
				for (int i = 0; achievements != null && i < achievements.length(); i++)
					list.add(achievement(achievements.optJSONObject(i)));
				delegate.onListSuccess(list);
			}

			public void onQueryFailed(PPYSocialQuery query, String error) {
				FileUtils.Logger.w("Failed to list achievements: %s", error);
			}
		}));
	}

	private static PPYAchievement achievement(JSONObject o) {
		return new PPYAchievement(o.optInt("id"), o.optString("title"), o.optString("description"), o.optBoolean("secret"),
				o.optBoolean("unlocked"));
	}

	/**
	 * Brings the session and the challenge delegates up to date with a query's answer, before the
	 * query's delegate hears it.
	 */
	private void applyAnswer(PPYSocialQuery query, JSONObject response) {
		String api = query.query.optString("api");
		if ("w_update_nickname".equals(api)) {
			PPYSession.getInstance().setNickname(response.optString("nickname"));
			for (PPYSocial.Delegate delegate : new ArrayList<PPYSocial.Delegate>(delegates))
				delegate.onSessionUpdated();
		} else if ("w_update_challenge".equals(api) && query.query.optInt("status") == STATUS_ACCEPTED) {
			PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
			record.setRecordID(response.optInt("id"));
			record.setChallengeDefinitionID(response.optInt("definition"));
			record.setSenderUserID(response.optInt("sender"));
			record.setReceiverUserID(response.optInt("receiver"));
			record.setMessage(JsonUtil.getJsonString(response, "message"));
			String payload = JsonUtil.getJsonString(response, "payload");
			if (response.optInt("payload_type") == PPYSocialChallengeRecord.PAYLOAD_BINARY)
				record.setPayloadBinary(payload != null ? Base64.decode(payload, Base64.NO_WRAP) : null);
			else
				record.setPayload(payload);
			ChallengeNotifier.instance().fireChallengeAccepted(record);
		}
	}

	public String getApiKey() {
		return config != null ? config.getApiKey() : null;
	}

	public Context getApplicationContext() {
		return context;
	}

	public File getDatabaseDir() {
		File dir = context.getDatabasePath("x").getParentFile();
		dir.mkdirs();
		return dir;
	}

	public ResourceManager getGameCache() {
		return gameCache;
	}

	/**
	 * The local scores of a board; a null key means the session's default board.
	 */
	public ScoreDatabase getScoreDatabase(String key) {
		return new ScoreDatabase(new File(getDatabaseDir(), "scores.db"), key != null ? key : PPYSession.getInstance().defaultScoreKey);
	}

	public WebResourceCache getWebCache() {
		return webCache;
	}

	public void init(Context context, PPYSocial.Config config) {
		this.context = context.getApplicationContext();
		this.config = config;
		String lang = config.getPreferredLanguage();
		if (PPYSocial.LANG_AUTO.equals(lang))
			lang = "zh".equals(Locale.getDefault().getLanguage()) ? PPYSocial.LANG_ZH_CN : PPYSocial.LANG_EN;
		StringResources.load(lang);
		webCache = new WebResourceCache("webcache", this.context);
		webCache.initCache();
		gameCache = new ResourceManager("gamecache", this.context);
		gameCache.initCache();
		ContentDbManager.getInstance().dispose();
		ContentDbManager.getInstance().initialize();
		Analytics.init();
		initialized = true;
		webCache.tryLogin();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * The server's achievement of that id goes to onLoadSuccess; a failure is only logged.
	 */
	public void loadAchievement(int achievementID, final PPYAchievementDelegate delegate) {
		PPYSocialQuery query = new PPYSocialQuery("w_load_achievement", new PPYSocialQuery.QueryDelegate() {
			public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
				delegate.onLoadSuccess(achievement(response));
			}

			public void onQueryFailed(PPYSocialQuery query, String error) {
				FileUtils.Logger.w("Failed to load achievement: %s", error);
			}
		});
		query.put("id", String.valueOf(achievementID));
		submitQuery(query);
	}

	/**
	 * The items of MenuHelper carry the PPYSocial UI code of their screen as their id.
	 */
	public void onMenuItemSelected(Activity activity, MenuItem item) {
		show(activity, item.getItemId());
	}

	/**
	 * Posts to the player's newsfeed; nobody hears the answer.
	 */
	public void postNewsfeed(String message, String uri) {
		PPYSocialQuery query = new PPYSocialQuery("w_post_newsfeed", null);
		query.put("message", message);
		query.put("uri", uri);
		submitQuery(query);
	}

	public void removeDelegate(PPYSocial.Delegate delegate) {
		delegates.remove(delegate);
	}

	/**
	 * Sends the record to its receiver; a binary payload goes as Base64.
	 */
	public PPYSocialQuery sendChallenge(PPYSocialChallengeRecord record, PPYSocialQuery.QueryDelegate delegate) {
		PPYSocialQuery query = new PPYSocialQuery("w_send_challenge", delegate);
		query.put("definition", String.valueOf(record.getChallengeDefinitionID()));
		query.put("receiver", String.valueOf(record.getReceiverUserID()));
		query.put("message", record.getMessage());
		query.put("payload_type", String.valueOf(record.getPayloadType()));
		if (record.getPayloadType() == PPYSocialChallengeRecord.PAYLOAD_BINARY)
			query.put("payload", record.getPayloadBinary() != null ? Base64.encodeToString(record.getPayloadBinary(), Base64.NO_WRAP) : null);
		else
			query.put("payload", record.getPayload());
		submitQuery(query);
		return query;
	}

	/**
	 * Sets the score of a board (null key: the default board) in the session, the local store and
	 * on the server, then tells the delegates.
	 */
	public void setScore(int score, String key) {
		PPYSession session = PPYSession.getInstance();
		String board = key != null ? key : session.defaultScoreKey;
		session.setScore(board, score);
		getScoreDatabase(board).addScore(score);
		PPYSocialQuery query = new PPYSocialQuery("w_set_score", null);
		query.put("key", board);
		query.put("score", String.valueOf(score));
		submitQuery(query);
		for (PPYSocial.Delegate delegate : new ArrayList<PPYSocial.Delegate>(delegates))
			delegate.onScoreUpdated();
	}

	/**
	 * Opens the page of a PPYSocial UI code in PPYSocialActivity; UI_HOME and an unknown code open
	 * its default page, static_home.
	 */
	public void show(Context context, int ui) {
		String page = null;
		switch (ui) {
		case PPYSocial.UI_FRIENDS: page = "static_friends"; break;
		case PPYSocial.UI_PMAIL: page = "static_pmail"; break;
		case PPYSocial.UI_AVATAR: page = "static_avatar"; break;
		case PPYSocial.UI_LEADERBOARD: page = "static_leaderboard"; break;
		case PPYSocial.UI_OFFLINE_LEADERBOARD: page = "static_localleaderboard"; break;
		case PPYSocial.UI_INVITE: page = "static_invite"; break;
		case PPYSocial.UI_ACHIEVEMENT: page = "static_achievement"; break;
		case PPYSocial.UI_CIRCLE: page = "static_circle"; break;
		}
		showWebActivity(context, com.jalvedex.social.PPYSocialActivity.class, page);
	}

	public void showChat(Context context) {
		showWebActivity(context, com.jalvedex.social.PPYSocialActivity.class, "static_chat");
	}

	public void showLBS(Context context) {
		showWebActivity(context, com.jalvedex.social.PPYSocialActivity.class, "static_lbs");
	}

	/**
	 * The board's page (the local one when local), with the key, if any, as its "key" parameter.
	 */
	public void showLeaderboard(Context context, String key, boolean local) {
		String page = local ? "static_localleaderboard" : "static_leaderboard";
		if (key != null)
			page = page + "?key=" + android.net.Uri.encode(key);
		showWebActivity(context, com.jalvedex.social.PPYSocialActivity.class, page);
	}

	/**
	 * Starts the web activity on the page url (its "init_url"; null: the activity's default page),
	 * clearing the activities above it when clearTop. extra is only ever null and is not used.
	 */
	public void showWebActivity(Context context, Class<?> activityClass, String url, boolean clearTop, Object extra) {
		android.content.Intent intent = new android.content.Intent(context, activityClass);
		intent.putExtra("init_url", url);
		if (clearTop)
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity))
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void showWebActivity(Context context, Class<?> activityClass, String url) {
		showWebActivity(context, activityClass, url, false, null);
	}

	/**
	 * Posts the query's JSON to base_url + "api/" + its api once the session is up. The answer
	 * (a JSON object) or the failure goes to its delegate on the main thread.
	 */
	public void submitQuery(final PPYSocialQuery query) {
		HttpPostRequest request = new HttpPostRequest(0, SDKConfig.url("api/" + query.query.optString("api")), false, null,
				StringUtils.utf8Bytes(query.query.toString()), 0, null);
		request.setRequireSid(true);
		request.setDelegate(new HttpConnection.ConnectionListener() {
			public void connectionFinished(HttpConnection conn) {
				JSONObject response = JsonUtil.parseJsonObject(StringUtils.utf8String(conn.getData(), null));
				if (response == null) {
					connectionFailed(conn, 0);
				} else {
					applyAnswer(query, response);
					if (query.delegate != null) query.delegate.onQueryResponse(query, response);
				}
			}

			// An expired request is failed from the queue, which may run on any thread.
			public void connectionFailed(HttpConnection conn, final int errorCode) {
				ThreadUtils.runInHandlerThread(new Runnable() {
					public void run() {
						if (query.delegate != null)
							query.delegate.onQueryFailed(query, "Failed to query " + query.query.optString("api") + ": " + errorCode);
					}
				});
			}
		});
		webCache.appendRequest(request);
	}

	/**
	 * Sets a challenge's status on the server; STATUS_ACCEPTED also tells the challenge delegates.
	 */
	public PPYSocialQuery updateChallengeStatus(int recordID, int status, PPYSocialQuery.QueryDelegate delegate) {
		PPYSocialQuery query = new PPYSocialQuery("w_update_challenge", delegate);
		query.put("id", String.valueOf(recordID));
		query.put("status", String.valueOf(status));
		submitQuery(query);
		return query;
	}

	/**
	 * Sets the score only when it beats the board's current one.
	 */
	public void updateScore(int score, String key) {
		PPYSession session = PPYSession.getInstance();
		if (score > session.getScore(key != null ? key : session.defaultScoreKey))
			setScore(score, key);
	}
}
