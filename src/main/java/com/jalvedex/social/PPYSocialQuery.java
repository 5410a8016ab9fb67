package com.jalvedex.social;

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

	public JSONObject query;
	public QueryDelegate delegate;

	public PPYSocialQuery() {
	}

	public PPYSocialQuery(String name, QueryDelegate delegate) {
		this.delegate = delegate;
	}

	public void put(String key, String value) {
	}
}
