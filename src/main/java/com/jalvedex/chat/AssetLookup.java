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

	/** Prepares the cache folder and loads the cache; called once the subclass is constructed. */
	public boolean initCache() {
		prepareCacheDir();
		return doInitCache();
	}

	/** Deletes every file in the cache folder; false when one could not be deleted. */
	public boolean clearCache() {
		boolean cleared = true;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				cleared &= FileUtils.deleteFile(file);
			}
		}
		return cleared;
	}

	/** Lets go of running work; the subclass says what that is. */
	public void dispose() {
		doDispose();
	}

	public abstract boolean isInAssets(String name);

	/** Stores data in the cache folder under the name keyToStoreName gives key. */
	public void saveBytesWithKey(String key, byte[] data) {
		FileUtils.writeBytesToFile(new File(cacheDir, keyToStoreName(key)), data);
	}

	protected abstract void doDispose();

	protected abstract boolean doInitCache();

	protected abstract String keyToStoreName(String key);

	protected abstract void prepareCacheDir();
}
