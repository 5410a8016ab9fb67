// Part of the social-server stand-in (see SocialServer): the social queries that AppContext sends,
// each a JSON object POSTed to /api/<api> (the achievement icon is a GET with the id in the query).
// It answers from what it keeps: the player's nickname and scores in SocialServer, and here the
// achievements a test tells it, the challenges, newsfeed posts and payments it was sent. An unknown
// api, or an unknown achievement or challenge, is answered 404.
package com.jalvedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SocialApi implements HttpHandler {
	/** One achievement of the game; unlocked is the player's. */
	public static final class Achievement {
		public final int id;
		public final String title, description;
		public final boolean secret;
		public boolean unlocked;
		/** The icon's image bytes; null serves none. */
		public byte[] icon;

		public Achievement(int id, String title, String description, boolean secret, byte[] icon) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.secret = secret;
			this.icon = icon;
		}
	}

	private final SocialServer server;
	public final Map<Integer, Achievement> achievements = new TreeMap<Integer, Achievement>();
	/** Challenges by record id, as sent, with sender and status. */
	public final Map<Integer, JSONObject> challenges = new TreeMap<Integer, JSONObject>();
	/** Newsfeed posts: message and uri. */
	public final List<JSONObject> newsfeed = new ArrayList<JSONObject>();
	/** Payments asked for, paid or not. */
	public final List<JSONObject> payments = new ArrayList<JSONObject>();

	SocialApi(SocialServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String api = exchange.getRequestURI().getPath().substring("/api/".length());
		Object answer;
		try {
			JSONObject query = new JSONObject();
			String params = exchange.getRequestURI().getRawQuery();
			if (params != null) {
				for (String param : params.split("&")) {
					int eq = param.indexOf('=');
					// The session id the client adds is not kept.
					if (eq > 0 && !param.startsWith("sid=")) query.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
				}
			}
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			if (body.length() > 0) {
				JSONObject posted = new JSONObject(body);
				for (Iterator<String> keys = posted.keys(); keys.hasNext();) {
					String key = keys.next();
					query.put(key, posted.get(key));
				}
			}
			answer = answer(api, query);
		} catch (JSONException e) {
			answer = null;
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer
				: answer != null ? answer.toString().getBytes(StandardCharsets.UTF_8) : null;
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	/** The answer to one call: a JSON object, the icon's bytes, or null for unknown. */
	private synchronized Object answer(String api, JSONObject query) throws JSONException {
		if (api.equals("w_update_nickname")) {
			server.nickname = query.getString("name");
			return new JSONObject().put("uid", server.uid).put("nickname", server.nickname);
		} else if (api.equals("w_set_score")) {
			server.scores.put(query.optString("key"), query.getInt("score"));
			return new JSONObject().put("key", query.optString("key")).put("score", query.getInt("score"));
		} else if (api.equals("w_list_achievements")) {
			JSONArray list = new JSONArray();
			for (Achievement a : achievements.values()) list.put(json(a));
			return new JSONObject().put("achievements", list);
		}
		Achievement a = achievements.get(query.optInt("id"));
		JSONObject challenge = challenges.get(query.optInt("id"));
		if (api.equals("w_load_achievement")) {
			return a != null ? json(a) : null;
		} else if (api.equals("w_unlock_achievement")) {
			if (a == null) return null;
			boolean locked = !a.unlocked;
			a.unlocked = true;
			return json(a).put("needs_report", locked);
		} else if (api.equals("w_achievement_icon")) {
			return a != null ? a.icon : null;
		} else if (api.equals("w_send_challenge")) {
			challenge = new JSONObject(query.toString());
			challenge.remove("api");
			challenge.put("id", challenges.size() + 1).put("sender", server.uid).put("status", 0);
			challenges.put(challenge.getInt("id"), challenge);
			return challenge;
		} else if (api.equals("w_update_challenge")) {
			return challenge != null ? challenge.put("status", query.getInt("status")) : null;
		} else if (api.equals("w_post_newsfeed")) {
			JSONObject post = new JSONObject().put("message", query.optString("message")).put("uri", query.opt("uri"));
			newsfeed.add(post);
			return post;
		} else if (api.equals("w_add_payment")) {
			JSONObject payment = new JSONObject(query.toString()).put("paid", server.paid);
			payments.add(payment);
			if (server.paid) return payment.put("transaction_id", "T" + payments.size()).put("receipt", "R" + payments.size());
			return payment.put("message", "not paid");
		}
		return null;
	}

	private static JSONObject json(Achievement a) throws JSONException {
		return new JSONObject().put("id", a.id).put("title", a.title).put("description", a.description)
				.put("secret", a.secret).put("unlocked", a.unlocked);
	}
}
