/*
 * Checks downloads that go through the web cache into the game cache: single resources, the script
 * update with its md5 check, starting the game from a background thread, and UrlImageView loading.
 * serve() puts a body where the test server returns it, png() supplies a valid image, and setUp
 * clears server.fetched so each test counts only its own fetches. In the script test, order
 * matters: a stale script is written and scriptData cleared first, so the check must download the
 * new one.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jalvedex.TestSupport;
import com.jalvedex.game.CanvasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

/** Game resources, the script update and UrlImageView, all downloaded through the web cache. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest extends TestSupport {
	ResourceManager resources;

	@Before
	public void setUp() throws Exception {
		resources = AppContext.getInstance().getGameCache();
		server.fetched.clear();
	}

	/** A 1x1 PNG. */
	static byte[] png() {
		return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	}

	static void serve(String name, byte[] body) {
		FileUtils.writeBytesToFile(new File(server.files, name), body);
	}

	@Test
	public void gameResourceIsDownloadedIntoGameCache() throws Exception {
		byte[] png = png();
		serve("coin.png", png);
		assertTrue(resources.requestResource("coin.png"));
		// A missing resource is still accepted as a request; the failure shows later, when
		// existResource returns false.
		assertTrue(resources.requestResource("lost.png"));
		// requests empties once both downloads, found or not, have ended.
		assertTrue(waitFor(() -> resources.requests.isEmpty(), 5000));
		assertTrue(resources.existResource("coin.png"));
		assertArrayEquals(png, resources.data("coin.png"));
		assertNotNull(resources.resourceImage("coin.png"));
		assertFalse(resources.existResource("lost.png"));
		// expireResource removes the cached copy and reports true.
		assertTrue(resources.expireResource("coin.png"));
		assertFalse(resources.existResource("coin.png"));
	}

	@Test
	public void changedScriptIsStoredAndGameStarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Turning bundleScript off and clearing scriptData make the stale "old" file the current
		// script, so its md5 differs from the served one.
		SDKConfig.bundleScript = false;
		FileUtils.writeBytesToFile(resources.cacheFile(SDKConfig.scriptName), "old".getBytes(StandardCharsets.UTF_8));
		resources.scriptData = null;
		byte[] script = "function wallpaper_initialize() {}".getBytes(StandardCharsets.UTF_8);
		serve(SDKConfig.scriptName, script);
		// The .md5 file holds the new script's hex digest as text.
		serve(SDKConfig.scriptName + ".md5", FileUtils.md5(script).getBytes(StandardCharsets.UTF_8));
		// checkScriptUpdate returns false while the work goes on in the background. The work is
		// done when scriptCheckRequest is cleared and both the md5 and the script have been
		// fetched.
		assertFalse(resources.checkScriptUpdate(new GameHost(app)));
		assertTrue(waitFor(() -> resources.scriptCheckRequest == null && server.fetched.size() == 2, 5000));
		assertArrayEquals(script, resources.getScriptData());
		// A changed script also starts CanvasActivity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), started.getComponent().getClassName());

		server.fetched.clear();
		// The cached script now matches, so only the md5 file is fetched.
		assertFalse(resources.checkScriptUpdate(new GameHost(app)));
		assertTrue(waitFor(() -> resources.scriptCheckRequest == null && server.fetched.size() == 1, 5000));
		assertEquals(Arrays.asList(SDKConfig.scriptName + ".md5"), server.fetched);
	}

	@Test
	public void gameStartedOffTheMainThreadOpensTheGameScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		resources.gameHost = new GameHost(app);
		// The test still waits after join, allowing startGame to post the launch elsewhere rather
		// than start it inline.
		Thread check = new Thread(resources::startGame);
		check.start();
		check.join();
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
		assertEquals(CanvasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void urlImageViewShowsServerImageOnceAndKeepsDefaultOnFailure() throws Exception {
		serve("face.png", png());
		Drawable none = new ColorDrawable(0xffff0000);
		UrlImageView first = view(none, "face.png");
		// Until the download ends, the default drawable is shown.
		assertSame(none, first.getDrawable());
		assertTrue(waitFor(() -> first.getDrawable() instanceof BitmapDrawable, 5000));
		// A second view for the same URL gets the bitmap at once without a new fetch, so the first
		// load's image is kept.
		assertTrue(view(none, "face.png").getDrawable() instanceof BitmapDrawable);
		assertEquals(1, Collections.frequency(server.fetched, "face.png"));
		UrlImageView failed = view(none, "gone.png");
		assertTrue(waitFor(() -> server.fetched.contains("gone.png"), 5000));
		// A pause so that a late failure callback would already have changed the drawable before
		// the check.
		waitFor(() -> false, 300);
		// gone.png is not served, so the failed load keeps the default.
		assertSame(none, failed.getDrawable());
	}

	static UrlImageView view(Drawable none, String path) {
		UrlImageView view = new UrlImageView(RuntimeEnvironment.getApplication());
		view.setDefaultDrawable(none);
		view.setImageUrl(SDKConfig.url(path).toString());
		return view;
	}
}
