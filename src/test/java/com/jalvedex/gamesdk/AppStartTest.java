/*
 * Checks that the Application named in the manifest reads the shipped game.config into SDKConfig,
 * AppContext and StringResources. It also checks that a config without a social key is reported by
 * a toast while start-up carries on. The second test packs its own game.config into a temporary
 * apk, serves it through a ContextWrapper's assets and runs a fresh GameSDKApplication's onCreate
 * by hand.
 */
package com.jalvedex.gamesdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.jalvedex.TestSupport;
import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.SDKConfig;
import com.jalvedex.chat.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

	@Test
	public void applicationStartsFromManifestWithShippedConfig() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameSDKApplication);
		assertEquals("treasure", SDKConfig.scriptName);
		assertEquals("treasure-demo-key", SDKConfig.socialKey);
		assertEquals("static_wallpaper_settings", SDKConfig.wallpaperSettingsUrl);
		// url() joins the config's base URL with the given name.
		assertEquals("http://localhost:8137/treasure.md5", SDKConfig.url("treasure.md5").toString());
		assertTrue(AppContext.getInstance().isInitialized());
		assertEquals("treasure-demo-key", AppContext.getInstance().getApiKey());
		assertEquals("Loading...", StringResources.getString("loading.loading"));
		// An unknown key comes back as itself.
		assertEquals("no.such.key", StringResources.getString("no.such.key"));
	}

	@Test
	public void configWithoutSocialKeyIsToastedAndStartGoesOn() throws Exception {
		// The Application gets a context whose assets hold another game.config.
		File apk = File.createTempFile("config", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/game.config"));
			zip.write("base_url=http://localhost:8137/\nscript_name=other.js\n".getBytes("UTF-8"));
		}
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		final Context base = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		// attachBaseContext is protected, so an anonymous subclass calls it from an instance
		// initializer before onCreate reads the assets.
		new GameSDKApplication() {
			{
				attachBaseContext(base);
			}
		}.onCreate();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to parse game.config"));
		// The failed parse leaves SDKConfig as it was, although the new file names other.js.
		assertEquals("treasure", SDKConfig.scriptName);
		// PPYSocial got the new config (no key) and AppContext was set up again.
		assertNull(AppContext.getInstance().getApiKey());
		assertTrue(AppContext.getInstance().isInitialized());
		assertEquals("Loading...", StringResources.getString("loading.loading"));
	}
}
