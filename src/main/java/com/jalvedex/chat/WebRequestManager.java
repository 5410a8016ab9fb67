/*
 * Runs HTTP requests and social queries for script code, numbering each from one shared counter
 * and reporting results through engine.callfunc. add and addPost build requests with
 * requestCallback as delegate, record them in requests, and hand them to the web cache on the main
 * thread; addQuery turns a Map into JSON and submits a SocialQueryRequest. The callbacks act only
 * on requests still listed and remove them afterwards, so each gets at most one callback and
 * cancel suppresses later results. The static helpers convert between script values (maps, lists,
 * byte arrays, ints) and org.json values, and URI-encode them.
 */
package com.jalvedex.chat;

import android.net.Uri;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;
import com.jalvedex.social.PPYSocialQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebRequestManager {
	private ArrayList<WebRequest> requests = new ArrayList<WebRequest>(10);
	private ArrayList<SocialQueryRequest> queries = new ArrayList<SocialQueryRequest>(10);
	GameEngine engine;
	/**
	 * One shared delegate for all requests; each callback identifies its request through
	 * connection.getRequest().
	 */
	private RequestCallback requestCallback = new RequestCallback();
	private QueryCallback queryCallback = new QueryCallback();	
	/**
	 * Shared by requests and queries, so their ids never collide; the first id issued is 1.
	 */
	private int requestCounter = 0;
	
	final class QueryCallback implements PPYSocialQuery.QueryDelegate {
		/**
		 * Alias of the outer instance, used as the same lock the manager's synchronized methods
		 * take.
		 */
		private WebRequestManager manager = WebRequestManager.this;

		@Override
		public final void onQueryResponse(PPYSocialQuery query, JSONObject result) {
			try {
				SocialQueryRequest request = (SocialQueryRequest) query;
				synchronized (manager) {
					if (manager.queries.contains(request)) {
						if (request.func != null) {
							manager.engine.callfunc(request.func, new Object[] {
									request.id,
									1, 
									WebRequestManager.json2java(result)
							});
						}
						// Removal happens after the callback is handed to the engine, which runs
						// it at its next tick, outside the manager lock.
						manager.queries.remove(request);
					}
				}
			} catch (Exception e) {
				// Exceptions, including a failed cast, are logged and swallowed so they never
				// reach the social layer.
				FileUtils.Logger.w("Failed to invoke query callback: " + e);
			}
		}

		@Override
		public final void onQueryFailed(PPYSocialQuery query, String errorText) {
			try {
				SocialQueryRequest request = (SocialQueryRequest) query;
				synchronized (manager) {
					if (manager.queries.contains(request)) {
						if (request.func != null) {
							manager.engine.callfunc(request.func, new Object[] {
									request.id,
									0
							});
						}
						manager.queries.remove(request);
					}					
				}
			} catch (Exception e) {
				FileUtils.Logger.w("Failed to invoke query failed: " + e);
			}
			
		}
		
	}

	
	/**
	 * Connection listener that turns finished or failed HTTP connections into script callbacks of
	 * the form (id, status, data, param).
	 */
	final class RequestCallback implements HttpConnection.ConnectionListener {		
		private WebRequestManager manager = WebRequestManager.this;
		
		@Override
		public final void connectionFailed(HttpConnection connection, int errorCode) {
			try {
				WebRequest request = (WebRequest) connection.getRequest();
				synchronized (manager) {
					if (manager.requests.contains(request)) {
						if (request.func != null) {
							manager.engine.callfunc(request.func, new Object[] {
									request.id, 
									0, 
									null, 
									request.param
							});
						}
						manager.requests.remove(request);
					}
				}
			} catch (Exception e) {
				FileUtils.Logger.w("Failed to invoke request failed callback: " + e);
			}
		}

		@Override
		public synchronized final void connectionFinished(HttpConnection connection) {
			try {
				WebRequest request = (WebRequest) connection.getRequest();
				synchronized (manager) {
					if (manager.requests.contains(request)) {
						if (request.func != null) {
							byte[] data = connection.getData();
							if (request.parseJson) {
								// With parseJson the body is decoded as UTF-8 and converted; a
								// parse failure leaves result null, so the callback still gets
								// status 1 but no data.
								Object result = jsonString2java(FileUtils.decodeData(data, "UTF-8"));
								manager.engine.callfunc(request.func, new Object[] {
										request.id, 
										1, 
										result, 
										request.param
								});
							} else {
								// Without parseJson the script receives the raw response bytes.
								manager.engine.callfunc(request.func, new Object[] {
										request.id, 
										1, 
										data, 
										request.param
								});
							}
						}
						manager.requests.remove(request);
					}
				}
			} catch (Exception e) {
				FileUtils.Logger.w("Failed to invoke request callback: " + e);
			}			
		}
	}

	public WebRequestManager(GameEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Recursively converts script values to org.json values: Lists become JSONArray, Maps become
	 * JSONObject with keys passed through StringUtils.utf8_decode, byte arrays become strings, and
	 * everything else passes through unchanged. A key whose put throws is printed and skipped, so
	 * the rest of the map still converts.
	 */
	public static Object java2jsonValue(Object value) {
		Object result = null;
		if (value instanceof List<?>) {
			JSONArray array = new JSONArray();
			result = array;
			for (Object element : (List<?>) value) {
				array.put(java2jsonValue(element));
			}
		} else if (value instanceof Map<?, ?>) {
			JSONObject object = new JSONObject();
			result = object;
			Map<?, ?> map = (Map<?, ?>) value;
			for (Object key : map.keySet()) {
				try {
					object.put(StringUtils.utf8_decode(key), java2jsonValue(map.get(key)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (value instanceof byte[]) {
			result = StringUtils.utf8_decode(value);
		} else {
			result = value;
		}
		return result;
	}
	
	/**
	 * Inverse of java2jsonValue: JSONObject becomes a HashMap with utf8_encode'd keys, JSONArray a
	 * Vector, numbers Integer, booleans 1 or 0, strings utf8_encode'd and JSONObject.NULL null.
	 * For example, {"ok":true,"n":2.5} yields a map with ok to 1 and n to 2.
	 */
	public static Object json2java(Object value) {
		Object result = null;
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<Object, Object> map = new HashMap<Object, Object>(object.length());
			result = map;
			JSONArray array = object.names();
			// names() returns null for an empty object, so an empty JSON object becomes an empty
			// map.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					String key = array.optString(i);
					map.put(StringUtils.utf8_encode(key), json2java(object.opt(key)));
				}
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new Vector<Object>(array.length());
			result = list;
			for (int i = 0; i < array.length(); i++) {
				list.add(json2java(array.opt(i)));
			}
		} else if (value instanceof Number) {
			// intValue truncates, so 2.9 becomes 2 and numbers beyond the int range wrap.
			result = Integer.valueOf(((Number) value).intValue()); 
		} else if (value == JSONObject.NULL) {
			result = null;
		} else if (value instanceof Boolean) {
			result = (((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof String) {
			result = StringUtils.utf8_encode((String) value);
		} else {
			result = value;
		}
		return result;
	}
	
	/**
	 * Any exception during conversion yields an empty string instead of reaching the caller.
	 */
	public static String jsonDumps(Object value) {
		String info = "";
		try {
			info = valueToString(java2jsonValue(value));
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Parses JSON text of any kind; a null string or a parse error is logged and yields null.
	 */
	public static Object jsonString2java(String str) {
		Object result = null;
		try {
			str = str.trim();
			if (str.startsWith("{")) {
				JSONObject object = new JSONObject(str);									
				result = json2java(object);
			} else if (str.startsWith("[")) {
				JSONArray array = new JSONArray(str);									
				result = json2java(array);
			} else {
				// A bare scalar is wrapped so JSONArray can parse it: "42" becomes "[42]", whose
				// first element converts to Integer 42.
				str = "[" + str + "]";
				JSONArray array = new JSONArray(str);
				result = json2java(array.opt(0));
			}
		} catch (Exception e) {
			FileUtils.Logger.w("Failed to convert json to script object: " + e);
		}
		return result;
	}	
	
	/**
	 * Null stays null; byte arrays are decoded to a string before URI-decoding.
	 */
	public static String uri_decode(Object obj) {
		if (obj == null) {
			return null;
		} else {
			if (obj instanceof byte[]) {
				return Uri.decode(StringUtils.utf8_decode(obj));
			} else {
				return Uri.decode(obj.toString());
			}
		}
	}
	
	/**
	 * A Map becomes a query string of encoded key=value pairs in keySet order, each part encoded
	 * recursively; an empty map gives an empty string.
	 */
	public static String uri_encode(Object obj) {
		if (obj == null) {
			return null;
		} else {
			if (obj instanceof byte[]) {
				return Uri.encode(StringUtils.utf8_decode(obj));
			} else if (obj instanceof Map<?, ?>) {
				Map<?, ?> map = (Map<?, ?>) obj;
				StringBuilder builder = new StringBuilder();
				int i = 0;
				for (Object p : map.keySet()) {
					builder.append(uri_encode(p)).append('=').append(uri_encode(map.get(p)));
					// The index check puts '&' between pairs only, so {a:1,b:2} gives "a=1&b=2"
					// with no trailing separator.
					if (i < map.size() - 1) builder.append('&');
					i++;
				}				
				return builder.toString();
			} else {
				return Uri.encode(obj.toString());
			}
		}
	}
	
	/**
	 * Serialises one value as JSON text: null or JSONObject.NULL becomes null, numbers and
	 * booleans stay unquoted, JSON containers use their own toString, and anything else is quoted
	 * as a JSON string.
	 */
	public static String valueToString(Object value) throws JSONException {
		if (value == null || value.equals(null)) {
			return "null";
		}
		if (value instanceof Number) {
			return JSONObject.numberToString((Number) value);
		}
		if (value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof JSONObject) {
			return ((JSONObject) value).toString();
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).toString();
		}
		return JSONObject.quote(value.toString());
	}	

	/**
	 * Returns the new request id for later find or cancel; the request is listed before
	 * submission, so its completion always finds it.
	 */
	public final synchronized int add(String url, boolean parseJson, ObjNative func) {
		requestCounter++;
		final WebRequest request = new WebRequest(requestCounter, SDKConfig.url(url), parseJson, func);
		request.setDelegate(requestCallback);
		requests.add(request);
		if (ThreadUtils.isMainThread()) {
			AppContext.getInstance().getWebCache().appendRequest(request);
		} else {
			ThreadUtils.runInHandlerThread(new Runnable() {
				public void run() {
					AppContext.getInstance().getWebCache().appendRequest(request);
				}
			});
		}
		return request.id;
	}

	/**
	 * Same as the other add, but also stores tag and param, and param comes back as the fourth
	 * callback argument.
	 */
	public final synchronized int add(String url, boolean parseJson, ObjNative func, int tag, Object param) {
		requestCounter++;
		final WebRequest request = new WebRequest(requestCounter, SDKConfig.url(url), parseJson, func, tag, param);
		request.setDelegate(requestCallback);
		requests.add(request);
		if (ThreadUtils.isMainThread()) {
			AppContext.getInstance().getWebCache().appendRequest(request);
		} else {
			ThreadUtils.runInHandlerThread(new Runnable() {
				public void run() {
					AppContext.getInstance().getWebCache().appendRequest(request);
				}
			});
		}
		return request.id;
	}
	
	/**
	 * HttpPostRequest goes into the WebRequest list, so it follows the same callback, cancel and
	 * touch path as a GET request.
	 */
	public final synchronized int addPost(String url, boolean parseJson, ObjNative func, Object data, int tag, Object param) {
		requestCounter++;
		final HttpPostRequest request = new HttpPostRequest(requestCounter, SDKConfig.url(url), parseJson, func, data, tag, param);
		request.setDelegate(requestCallback);
		requests.add(request);
		if (ThreadUtils.isMainThread()) {
			AppContext.getInstance().getWebCache().appendRequest(request);
		} else {
			ThreadUtils.runInHandlerThread(new Runnable() {
				public void run() {
					AppContext.getInstance().getWebCache().appendRequest(request);
				}
			});
		}
		return request.id;
	}	

	/**
	 * Returns 0 on any failure, which no successful call returns since ids start at 1; the counter
	 * still advances, so ids can skip.
	 */
	public final synchronized int addQuery(String api, Map params, ObjNative func) {
		int queryId = 0;
		try {
			requestCounter++;
			JSONObject query;
			if (params != null) {
				query = (JSONObject) java2jsonValue(params);
			} else {
				query = new JSONObject();
			}
			// Written after the params are converted, so it replaces any "api" entry in params.
			query.put("api", api);
			final SocialQueryRequest request = new SocialQueryRequest(query, queryCallback);
			request.id = requestCounter;
			request.func = func;
			queries.add(request);
			if (ThreadUtils.isMainThread()) {
				AppContext.getInstance().submitQuery(request);				
			} else {
				ThreadUtils.runInHandlerThread(new Runnable() {
					public void run() {
						AppContext.getInstance().submitQuery(request);						
					}
				});
			}
			queryId = request.id;
		} catch (Exception e) {
		}
		return queryId;
	}	

	/**
	 * Searches HTTP requests only, so a query id returns false; removal alone stops any later
	 * callback, because the callbacks check the list.
	 */
	public final synchronized boolean cancel(int id) {
		WebRequest request = find(id);
		if (request != null) {
			request.cancel();
			requests.remove(request);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Linear scan of pending HTTP requests; returns null once a request has completed, failed or
	 * been cancelled.
	 */
	public final synchronized WebRequest find(int id) {
		for (int i = 0; i < requests.size(); i++) {
			WebRequest request = requests.get(i);
			if (request.id == id) return request;
		}
		return null;
	}

	/**
	 * Hands every pending callback and param to engine.touchobj, for both HTTP requests and social
	 * queries.
	 */
	public final synchronized void touchCallbacks() {
		for (int i = 0; i < requests.size(); i++) {
			WebRequest request = requests.get(i);
			if (request.func != null) engine.touchobj(request.func);
			if (request.param != null) engine.touchobj(request.param);
		}
		for (int i = 0; i < queries.size(); i++) {
			SocialQueryRequest request = queries.get(i);
			if (request.func != null) engine.touchobj(request.func);
		}
	}
}
