/*
 * A PPYSocialQuery holding the JSON query, its delegate, and the id and callback that
 * WebRequestManager.addQuery attaches.
 */
package com.jalvedex.chat;

import com.jalvedex.game.ObjNative;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

public final class SocialQueryRequest extends PPYSocialQuery {
	public int id;
	public ObjNative func;

	public SocialQueryRequest(JSONObject query, QueryDelegate delegate) {
		this.query = query;
		this.delegate = delegate;
	}	
}
