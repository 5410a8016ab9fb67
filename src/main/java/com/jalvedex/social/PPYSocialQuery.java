package com.jalvedex.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query to the social server; the answer goes to its delegate.
 */
public class PPYSocialQuery {
	/**
	 * Receives the answer of a query.
	 */
	public interface QueryDelegate {
		void onQueryResponse(PPYSocialQuery query, JSONObject response);

		void onQueryFailed(PPYSocialQuery query, String error);
	}

	/**
	 * The values sent; "api" names the server call.
	 */
	public JSONObject query;
	public QueryDelegate delegate;

	public PPYSocialQuery() {
	}

	public PPYSocialQuery(String name, QueryDelegate delegate) {
		this.query = new JSONObject();
		put("api", name);
		this.delegate = delegate;
	}

	/**
	 * A null value leaves the key out.
	 */
	public void put(String key, String value) {
		try {
			query.put(key, value);
		} catch (JSONException e) {
		}
	}
}
