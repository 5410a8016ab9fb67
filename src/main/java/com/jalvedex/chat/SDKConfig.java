/*
 * Holds app-wide settings, read once from the bundled game.config asset into static fields.
 * initialize must run before url() or any field is read. It throws if base_url is missing or can't
 * be turned into a URL, or if social_key or script_name is empty. Optional flags keep their
 * default of true when absent.
 */
package com.jalvedex.chat;

import android.content.Context;
import android.content.res.Configuration;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public final class SDKConfig {

	public static String scriptName;
	public static String socialKey;
	public static String wallpaperSettingsUrl;
	public static boolean bundleScript = true,
						socialGame = true,
						forceUpdate = true;
	public static int orientation = Configuration.ORIENTATION_PORTRAIT;
	private static String baseUrl;
	private static URL baseURL;
	
	private SDKConfig() {		
	}
	
	public static void initialize(Context context) throws Exception {
		InputStream is = context.getAssets().open("game.config");
		Map<String, String> props = FileUtils.mapFromStream(is, null);
		baseUrl = props.get("base_url");		
		if (baseUrl == null) throw new IllegalArgumentException("invalid game.config, base_url is empty");
		baseURL = JsonUtil.createURL(baseUrl);
		if (baseURL == null) throw new IllegalArgumentException("invalid game.config, invalid base_url value: "+baseUrl);
		// A missing orientation falls back to portrait.
		orientation = StringUtils.intValue(props.get("orientation"), Configuration.ORIENTATION_PORTRAIT);
		
		socialKey = props.get("social_key");
		
		if (StringUtils.isEmpty(socialKey)) throw new IllegalArgumentException("invalid game.config, social_key is empty");

		scriptName = props.get("script_name");
		if (StringUtils.isEmpty(scriptName)) throw new IllegalArgumentException("invalid game.config, script_name is empty");
		// The extension is cut at the last dot, so game.js becomes game. A name with no dot is
		// kept whole.
		int pos = scriptName.lastIndexOf('.');
		if (pos != -1) scriptName = scriptName.substring(0, pos);
		
		// optional flags: "1" turns the option on, any other number turns it off
		String tmp = props.get("bundle_script");
		// A non-numeric value makes parseInt throw NumberFormatException, which ends initialize
		// with the earlier fields already set.
		if (!StringUtils.isEmpty(tmp)) bundleScript = (Integer.parseInt(tmp) == 1);
		
		tmp = props.get("social_game");
		if (!StringUtils.isEmpty(tmp)) socialGame = (Integer.parseInt(tmp) == 1);
		
		tmp = props.get("force_update");
		if (!StringUtils.isEmpty(tmp)) forceUpdate = (Integer.parseInt(tmp) == 1);
		
		wallpaperSettingsUrl = props.get("wallpaper_settings_url");
	}
	
	public static URL url(String path) {
		// Resolves path against the baseURL that initialize parsed.
		return JsonUtil.createURL(path, baseURL);
	}
}
