/*
 * Checks PPYPostNewsfeedDialog against the test server. Cancelling posts nothing. Sharing posts
 * one newsfeed entry that carries the given URI and the dialog's current text, which setMessage
 * changed after show().
 */
package com.jalvedex.social;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalvedex.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPYPostNewsfeedDialogTest extends TestSupport {
	@Test
	public void sharePostsAndCancelDoesNot() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<JSONObject> feed = server.api.newsfeed;
		int before = feed.size();
		PPYPostNewsfeedDialog cancelled = new PPYPostNewsfeedDialog(activity, "Not this");
		cancelled.show();
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PPYPostNewsfeedDialog shared = new PPYPostNewsfeedDialog(activity, "Found gold", "papaya://treasure");
		shared.show();
		shared.setMessage("Found more gold");
		shared.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> feed.size() > before, 10000));
		// Exactly one new entry shows that the cancelled dialog posted nothing.
		assertEquals(before + 1, feed.size());
		assertEquals("Found more gold", feed.get(before).getString("message"));
		assertEquals("papaya://treasure", feed.get(before).getString("uri"));
	}
}
