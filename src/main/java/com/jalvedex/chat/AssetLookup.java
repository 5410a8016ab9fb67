package com.jalvedex.chat;

import android.content.Context;

import java.io.File;

/**
 * A named file cache under the app's storage, backed by bundled assets.
 */
public abstract class AssetLookup {
	protected File cacheDir;
	protected String cacheDirName;
	protected Context context;

	public AssetLookup(String cacheDirName, Context context) {
		this.cacheDirName = cacheDirName;
		this.context = context;
	}

	public boolean clearCache() {
		return false;
	}

	public abstract boolean isInAssets(String name);

	public void saveBytesWithKey(String key, byte[] data) {
	}

	protected abstract void doDispose();

	protected abstract boolean doInitCache();

	protected abstract String keyToStoreName(String key);

	protected abstract void prepareCacheDir();
}
