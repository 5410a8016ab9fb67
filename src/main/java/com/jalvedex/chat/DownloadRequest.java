/*
 * A session web request marked not cacheable, saving into the given file and labelled by name.
 */
package com.jalvedex.chat;

import java.io.File;
import java.net.URL;

public final class DownloadRequest extends SessionWebRequest {
	public String name;	
	
	public DownloadRequest(String name, URL url, File file) {
		super(url, true);
		this.saveFile = file;
		this.cacheable = false;
		this.name = name;
	}
}
