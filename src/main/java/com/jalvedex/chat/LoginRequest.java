package com.jalvedex.chat;

import android.content.Context;
import android.net.Uri;

import com.jalvedex.social.PPYSocial;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The sign-in request to the social server: GET base_url + "login?api_key=...&device_id=...".
 * The answer is a JSON object whose fields become the chat PPYSession;
 * then AppContext's PPYSocial delegates are told.
 */
public class LoginRequest extends SessionWebRequest {
	public LoginRequest() {
		super(null, false);
		Context context = AppContext.getInstance().getApplicationContext();
		String query = "login?api_key=" + Uri.encode(AppContext.getInstance().getApiKey());
		if (context != null) {
			query += "&device_id=" + Uri.encode(DeviceUtils.getDeviceID(context));
		}
		this.url = SDKConfig.url(query);
		setRequireSid(false);
	}

	/**
	 * An answer without "sid" is a failed login. Otherwise the session takes the answer in full,
	 * delegates hear onAccountChanged when the uid changed, and onSessionUpdated.
	 */
	@Override
	boolean handleResponse(byte[] data) {
		JSONObject answer = JsonUtil.parseJsonObject(StringUtils.utf8String(data, null));
		if (answer == null || answer.optString("sid", "").length() == 0) {
			FileUtils.Logger.w("Login refused: %s", StringUtils.utf8String(data, null));
			return false;
		}
		PPYSession session = PPYSession.getInstance();
		int oldUid = session.getUID();
		session.clear();
		session.setApiKey(AppContext.getInstance().getApiKey());
		session.setUID(answer.optInt("uid"));
		session.setNickname(answer.optString("nickname"));
		session.setAppID(answer.optInt("app_id"));
		session.defaultScoreKey = JsonUtil.getJsonString(answer, "score_key");
		session.setDev(answer.optBoolean("dev"));
		session.setSessionSecret(JsonUtil.getJsonString(answer, "secret"));
		session.setSessionReceipt(JsonUtil.getJsonString(answer, "receipt"));
		JSONObject scores = answer.optJSONObject("scores");
		if (scores != null) {
			Iterator<String> keys = scores.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				session.setScore(key, scores.optInt(key));
			}
		}
		if (answer.optJSONArray("friends") != null) session.reupdateFriendList(answer.optJSONArray("friends"));
		session.setSessionKey(answer.optString("sid"));
		ArrayList<PPYSocial.Delegate> delegates = new ArrayList<PPYSocial.Delegate>(AppContext.getInstance().delegates);
		for (PPYSocial.Delegate delegate : delegates) {
			if (oldUid != session.getUID()) {
				delegate.onAccountChanged(oldUid, session.getUID());
			}
			delegate.onSessionUpdated();
		}
		return true;
	}
}
