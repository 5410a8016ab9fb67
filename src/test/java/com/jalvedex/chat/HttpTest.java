/*
 * Exercises the web cache's request queue against the test server. It covers login, the
 * concurrency limit with a duplicate URL, disk caching, session-bound requests and database
 * caching. request() points each request at the shared Recorder, so every finished or failed
 * answer lands in recorder.done in arrival order, and serve() writes the file the server will
 * return. setUp waits out any login in progress and then clears server.fetched, so each test
 * counts only its own fetches.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalvedex.TestSupport;
import com.jalvedex.social.PPYSocial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpTest extends TestSupport {
	/** Keeps each answer: the body, or "fail:" and the code. */
	static final class Recorder implements HttpConnection.ConnectionListener {
		/**
		 * Holds answers in arrival order; a body is decoded as UTF-8 so tests compare plain
		 * strings.
		 */
		final List<String> done = new ArrayList<String>();

		public void connectionFailed(HttpConnection conn, int code) {
			done.add("fail:" + code);
		}

		public void connectionFinished(HttpConnection conn) {
			done.add(new String(conn.getData(), StandardCharsets.UTF_8));
		}
	}

	WebResourceCache cache;
	Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		// The cache is shared through AppContext. Waiting for a running login to end before
		// clearing server.fetched keeps its fetch out of this test's counts.
		cache = AppContext.getInstance().getWebCache();
		assertTrue(waitFor(() -> !cache.isLoggingin(), 5000));
		server.fetched.clear();
	}

	static void serve(String name, String body) throws Exception {
		FileUtils.writeBytesToFile(new File(server.files, name), body.getBytes(StandardCharsets.UTF_8));
	}

	SessionWebRequest request(String path, boolean cacheable, boolean requireSid) {
		SessionWebRequest request = new SessionWebRequest(SDKConfig.url(path), cacheable);
		request.setRequireSid(requireSid);
		request.setDelegate(recorder);
		return request;
	}

	@Test
	public void loginSetsSessionAndTellsDelegates() throws Exception {
		// Clearing the session first makes the account change start from uid 0, hence the expected
		// "0->" notice.
		PPYSession.getInstance().clear();
		final List<String> told = new ArrayList<String>();
		PPYSocial.Delegate delegate = new PPYSocial.Delegate() {
			public void onAccountChanged(int oldUid, int newUid) {
				told.add(oldUid + "->" + newUid);
			}

			public void onScoreUpdated() {
			}

			public void onSessionUpdated() {
				told.add("session");
			}
		};
		PPYSocial.addDelegate(delegate);
		// The score is stored under the default key so the login result can be checked to carry
		// 42.
		server.scores.put(server.defaultScoreKey, 42);
		try {
			// Running the application's onCreate again is what starts the login here.
			RuntimeEnvironment.getApplication().onCreate();
			com.jalvedex.social.PPYSession session = com.jalvedex.social.PPYSession.getInstance();
			assertTrue(waitFor(session::isConnected, 5000));
			assertEquals(server.uid, session.getUID());
			assertEquals(server.nickname, session.getNickname());
			assertEquals(42, session.getScore());
			// Two PPYSession classes are in use: the chat package's holds the session key, and the
			// social package's holds uid, nickname and score.
			assertEquals(server.sessionKey, PPYSession.getInstance().getSessionKey());
			assertEquals(Arrays.asList("0->" + server.uid, "session"), told.subList(0, 2));
		} finally {
			// The delegate and scores are shared with later tests, so they are removed even when
			// an assertion fails.
			PPYSocial.removeDelegate(delegate);
			server.scores.clear();
		}
	}

	@Test
	public void queueRunsFourAtOnceAndOneFetchPerUrl() throws Exception {
		List<SessionWebRequest> requests = new ArrayList<SessionWebRequest>();
		for (int i = 1; i <= 6; i++) {
			serve("q" + i, "body" + i);
			requests.add(request("q" + i, false, false));
		}
		// This makes seven requests for six URLs. The second q1 must not take a slot while the
		// first q1 is in flight, so the first four fetches are q1 to q4. The duplicate is fetched
		// later, giving two q1 fetches in all.
		requests.add(1, request("q1", false, false));
		// While hold is set the server does not answer, so in-flight requests keep their slots
		// while the count is checked.
		server.hold = true;
		try {
			cache.appendRequests(requests);
			assertTrue(waitFor(() -> server.fetched.size() >= 4, 5000));
			// A wait that always runs out, giving any fifth fetch time to show up before the count
			// is checked.
			waitFor(() -> false, 300);
			assertEquals(new HashSet<String>(Arrays.asList("q1", "q2", "q3", "q4")), new HashSet<String>(server.fetched));
			assertEquals(4, server.fetched.size());
			requests.get(3).cancel(); // q3, in flight: no callback follows
		} finally {
			server.hold = false;
		}
		// Six answers are expected: seven requests less the cancelled q3.
		assertTrue(waitFor(() -> recorder.done.size() == 6, 5000));
		// A further pause catches a late seventh callback.
		waitFor(() -> false, 200);
		assertEquals(6, recorder.done.size());
		assertFalse(recorder.done.contains("body3"));
		assertEquals(2, Collections.frequency(server.fetched, "q1"));
	}

	@Test
	public void cacheableAnswerIsSavedAndReusedFromDisk() throws Exception {
		serve("page.html", "cached page");
		// The first cacheable request goes to the server and its answer is saved.
		cache.appendRequest(request("page.html", true, false));
		assertTrue(waitFor(() -> recorder.done.size() == 1, 5000));
		// The second request for the same URL must be answered from disk, since server.fetched
		// shows one fetch only.
		cache.appendRequest(request("page.html", true, false));
		assertTrue(waitFor(() -> recorder.done.size() == 2, 5000));
		assertEquals(Arrays.asList("cached page", "cached page"), recorder.done);
		assertEquals(Arrays.asList("page.html"), server.fetched);
	}

	@Test
	public void sessionRequestsWaitForLoginOrExpire() throws Exception {
		serve("mine.txt", "my data");
		PPYSession.getInstance().clear();
		SessionWebRequest late = request("mine.txt", false, true);
		// Back-dating createTime by more than EXPIRE_MS makes the request already expired. With no
		// session it fails at once with code 0, checked without waiting.
		late.createTime -= SessionWebRequest.EXPIRE_MS + 1;
		cache.appendRequest(late);
		assertEquals(Arrays.asList("fail:0"), recorder.done);
		// A fresh session-bound request instead waits: after 200 ms nothing has been fetched and
		// no callback has come.
		cache.appendRequest(request("mine.txt", false, true));
		waitFor(() -> false, 200);
		assertEquals(1, recorder.done.size());
		assertTrue(server.fetched.isEmpty());
		// Once tryLogin gets a session, the waiting request is sent with the session key appended
		// as sid.
		cache.tryLogin();
		assertTrue(waitFor(() -> recorder.done.size() == 2, 5000));
		assertEquals("my data", recorder.done.get(1));
		assertEquals(Arrays.asList("mine.txt?sid=" + server.sessionKey), server.fetched);
	}

	@Test
	public void dbCacheAnswerIsSavedInDatabase() throws Exception {
		serve("kv", "{\"level\":3}");
		// The __db_cache parameter carries a URL-encoded JSON spec. The checks below show the body
		// is stored in database n under key k.
		String spec = Uri.encode("{\"name\":\"n\",\"key\":\"k\",\"life\":60}");
		cache.appendRequest(request("kv?__db_cache=" + spec, false, false));
		assertTrue(waitFor(() -> recorder.done.size() == 1, 5000));
		File file = DatabaseManager.getInstance().findDatabase("n", 0).file;
		// The file is opened read-only and queried directly, so the check does not depend on how
		// the cache reads the value back.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT value FROM kv WHERE key = ?", new String[] { "k" });
		assertTrue(c.moveToFirst());
		assertEquals("{\"level\":3}", c.getString(0));
		c.close();
		db.close();
	}
}
