/*
 * Drives one achievement through the social API against the test server: achievement 7 is seeded
 * with the app icon's bytes, then listed, loaded, unlocked and its icon downloaded twice. Every
 * callback of the Heard delegate goes into one list in arrival order, so each step waits on the
 * main looper until the list has grown by one and reads the new entry by its index.
 */
package com.jalvedex.achievement;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.jalvedex.TestSupport;
import com.jalvedex.chat.AppContext;
import com.jalvedex.server.SocialApi;
import com.jalvedex.social.PPYSocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPYAchievementTest extends TestSupport {
	/** Keeps what the delegate hears. */
	static class Heard implements PPYAchievementDelegate {
		/**
		 * Each test step reads its callback by position, so step n only passes if exactly n-1
		 * callbacks came before it.
		 */
		final List<Object> heard = new ArrayList<Object>();

		public void onDownloadIconSuccess(Bitmap bitmap) {
			heard.add(bitmap);
		}

		public void onListSuccess(List<PPYAchievement> list) {
			heard.add(list);
		}

		public void onLoadSuccess(PPYAchievement achievement) {
			heard.add(achievement);
		}

		public void onUnlockSuccess(Boolean needsReport) {
			heard.add(needsReport);
		}
	}

	@Test
	public void listLoadUnlockAndIcon() throws Exception {
		byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// The server state is static and shared between tests; the false flag is why
		// loaded.isUnlocked() is later expected to be false.
		server.api.achievements.put(7, new SocialApi.Achievement(7, "Digger", "Dig once", false, icon));
		Heard d = new Heard();

		PPYSocial.listAchievements(d);
		assertTrue(waitFor(() -> d.heard.size() == 1, 10000));
		List<PPYAchievement> list = (List<PPYAchievement>) d.heard.get(0);
		// The list can hold achievements that other tests put on the shared server, so id 7 is
		// picked out by id and not by index.
		PPYAchievement listed = list.stream().filter(a -> a.getId() == 7).findFirst().get();
		assertEquals("Digger", listed.getTitle().toString());

		PPYSocial.loadAchievement(7, d);
		assertTrue(waitFor(() -> d.heard.size() == 2, 10000));
		PPYAchievement loaded = (PPYAchievement) d.heard.get(1);
		assertEquals("Dig once", loaded.getDescription().toString());
		assertFalse(loaded.isUnlocked());

		loaded.unlock(d);
		assertTrue(waitFor(() -> d.heard.size() == 3, 10000));
		assertEquals(Boolean.TRUE, d.heard.get(2));
		// The server's record is now unlocked, which shows the unlock reached the server and was
		// not only reported locally.
		assertTrue(server.api.achievements.get(7).unlocked);

		loaded.downloadIcon(true, d);
		assertTrue(waitFor(() -> d.heard.size() == 4, 10000));
		assertNotNull(d.heard.get(3));
		// The first download leaves the icon in the web cache under the key
		// "achievementicon?id=7".
		assertNotNull(AppContext.getInstance().getWebCache().cachedFile("achievementicon?id=7", true));
		// The second call is answered from the cache at once, even with the server's icon gone.
		server.api.achievements.get(7).icon = null;
		loaded.downloadIcon(true, d);
		// The size is checked with no waitFor, so the callback must already have run inside
		// downloadIcon.
		assertEquals(5, d.heard.size());
		assertNotNull(d.heard.get(4));
	}
}
