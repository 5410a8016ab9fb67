package com.jalvedex.chat;

import com.jalvedex.game.ObjNative;
import com.jalvedex.chat.FileUtils.Logger;

import java.net.URL;
import java.util.HashMap;

/**
 * POST request whose body is either raw bytes or form parameters, chosen by the runtime type of
 * object.
 */
public final class HttpPostRequest extends WebRequest {
	private HashMap<String, String> params = new HashMap<String, String>();
	private byte[] data = null;
	
	public HttpPostRequest(int id, URL url, boolean countableRequest, ObjNative callback, Object object, int timeout, Object info) {
		super(id, url, countableRequest, callback, timeout, info);
		// Map keys and values are copied as strings into a new map. Any other type, including
		// null, is only logged and leaves empty params and null data.
		if (object instanceof byte[])  {
			setData((byte[])object);
		} else if (object instanceof HashMap) {
			HashMap<String, String> pValue = new HashMap<String, String>();
			for (Object k : ((HashMap)object).keySet()) {
				pValue.put(StringUtils.objectToString(k), StringUtils.objectToString(((HashMap)object).get(k)));
			}
			setParams(pValue);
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
	
	public final void setParams(HashMap<String, String> params2) {		
		this.params = params2;
	}
	

}
