/*
 * A session web request carrying the id WebRequestManager assigned, the script callback, whether
 * to parse the body as JSON, and an optional tag and param. Both constructors set
 * setRequireSid(false).
 */
package com.jalvedex.chat;

import com.jalvedex.game.ObjNative;

import java.net.URL;

public class WebRequest extends SessionWebRequest {
	public boolean parseJson = false;
	public int tag = 0;	
	/**
	 * Passed back unchanged as the fourth callback argument and kept reachable by touchCallbacks
	 * while pending.
	 */
	public Object param = null;
	public int id;
	public ObjNative func;	
	
	public WebRequest(int id, URL url, boolean parseJson, ObjNative func) {
		super(url, false);
		this.id = id;
		this.parseJson = parseJson;
		this.func = func;
		setRequireSid(false);
	}
	
	public WebRequest(int id, URL url, boolean parseJson, ObjNative func, int tag, Object param) {
		super(url, false);
		this.id = id;
		this.parseJson = parseJson;
		this.func = func;
		this.tag = tag;
		this.param = param;
		setRequireSid(false);
	}
}
