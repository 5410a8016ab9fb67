/*
 * Builds a POST request from an untyped body. A byte array is kept as raw data, and a HashMap is
 * turned into a map of string keys to string values. Any other body is only logged as a warning,
 * which leaves data null and params empty. The getters return whichever of the two was set.
 */
package com.jalvedex.chat;

import com.jalvedex.game.ObjNative;
import com.jalvedex.chat.FileUtils.Logger;

import java.net.URL;
import java.util.HashMap;

/**
 * POST request whose body is either raw bytes or form parameters, chosen by the runtime type of
 * body.
 */
public final class HttpPostRequest extends WebRequest {
	private HashMap<String, String> params = new HashMap<String, String>();
	private byte[] data = null;
	
	public HttpPostRequest(int id, URL url, boolean parseJson, ObjNative func, Object body, int tag, Object param) {
		super(id, url, parseJson, func, tag, param);
		if (body instanceof byte[])  {
			setData((byte[])body);
		} else if (body instanceof HashMap) {
			HashMap<String, String> formParams = new HashMap<String, String>();
			// Keys and values both go through StringUtils.objectToString, so a map with non-string
			// entries still yields a string map. Keys that convert to the same string collapse
			// into one entry.
			for (Object k : ((HashMap)body).keySet()) {
				formParams.put(StringUtils.objectToString(k), StringUtils.objectToString(((HashMap)body).get(k)));
			}
			setParams(formParams);
		} else {
			Logger.w("Incorrect data format in http request post.");
		}		
	}

	public final byte[] getData() {		
		return data;
	}
	
	public final HashMap getParams() {		
		return params;
	}
	
	public final void setData(byte[] bytes) {		
		this.data = bytes;
	}
	
	public final void setParams(HashMap<String, String> params) {		
		this.params = params;
	}
	

}
