/*
 * Checks PPYSocial's entry points against the test server. These cover the guard used before the
 * SDK is initialized, nickname updates and queries, scores kept in the session, on the local board
 * and on the server, and payments. Answers records what a query delegate hears, and scores() reads
 * the local board as plain ints. Server-side effects land later, so the tests poll with waitFor.
 * Shared state the tests change, such as AppContext's initialized flag or server.paid, is put back
 * in finally blocks.
 */
package com.jalvedex.social;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;
import com.jalvedex.chat.AppContext;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPYSocialTest extends TestSupport {
	/** Keeps the answers and failures a query delegate hears. */
	static class Answers implements PPYSocialQuery.QueryDelegate {
		final List<JSONObject> answers = new ArrayList<JSONObject>();
		final List<String> failures = new ArrayList<String>();

		public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
			answers.add(response);
		}

		public void onQueryFailed(PPYSocialQuery query, String error) {
			failures.add(error);
		}
	}

	/**
	 * Keeps the order listLocalScores gives, which these tests expect to be highest first.
	 */
	private static List<Integer> scores(int count, String key) {
		List<Integer> list = new ArrayList<Integer>();
		for (PPYLocalScore s : PPYSocial.listLocalScores(count, key)) list.add(s.score);
		return list;
	}

	@Test
	public void guardedCallBeforeInitOnlyLogs() throws Exception {
		// initialized is private, so reflection flips it. It is restored in finally, so later
		// tests see an initialized SDK even if setScore throws.
		Field initialized = AppContext.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(AppContext.getInstance(), false);
		try {
			PPYSocial.setScore(5, "guarded");
		} finally {
			initialized.set(AppContext.getInstance(), true);
		}
		// The guard only logs: the session score stays 0 and the local board stays empty.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Social SDK is not initialized".equals(l.msg)));
		assertEquals(0, PPYSession.getInstance().getScore("guarded"));
		assertTrue(PPYSocial.listLocalScores(10, "guarded").isEmpty());
	}

	@Test
	public void nicknameAndQueriesReachTheServer() throws Exception {
		Answers d = new Answers();
		// updateNickname returns the query it sent. The answer, the session and the server all end
		// up holding the new name.
		assertNotNull(PPYSocial.updateNickname("Ann", d));
		assertTrue(waitFor(() -> d.answers.size() == 1, 10000));
		assertEquals("Ann", d.answers.get(0).getString("nickname"));
		assertEquals("Ann", PPYSession.getInstance().getNickname());
		assertEquals("Ann", server.nickname);
		// An empty nickname sends nothing and returns null.
		assertNull(PPYSocial.updateNickname("", d));

		PPYSocial.query(new PPYSocialQuery("w_list_achievements", d));
		// The unknown API name ends in onQueryFailed, while the known one answers with an
		// achievements list.
		PPYSocial.query(new PPYSocialQuery("w_no_such_api", d));
		assertTrue(waitFor(() -> d.answers.size() == 2 && d.failures.size() == 1, 10000));
		assertTrue(d.answers.get(1).has("achievements"));
	}

	@Test
	public void scoresGoToSessionLocalStoreAndServer() throws Exception {
		final int[] updates = { 0 };
		PPYSocial.Delegate delegate = new PPYSocial.Delegate() {
			public void onAccountChanged(int previousUID, int newUID) {
			}

			public void onScoreUpdated() {
				updates[0]++;
			}

			public void onSessionUpdated() {
			}
		};
		PPYSocial.addDelegate(delegate);
		// setScore puts the score in the session and adds an entry to the local board.
		PPYSocial.setScore(120, "best");
		assertEquals(120, PPYSession.getInstance().getScore("best"));
		assertEquals(List.of(120), scores(10, "best"));
		// Only a higher score replaces the board's score.
		PPYSocial.updateScore(150, "best");
		PPYSocial.updateScore(100, "best");
		assertEquals(150, PPYSession.getInstance().getScore("best"));
		// The board keeps 150 and 120 highest first and leaves out the rejected 100; a count of 1
		// returns only the top entry.
		assertEquals(List.of(150, 120), scores(10, "best"));
		assertEquals(List.of(150), scores(1, "best"));
		PPYSocial.removeDelegate(delegate);
		// The three score calls produced two onScoreUpdated calls.
		assertEquals(2, updates[0]);
		assertTrue(waitFor(() -> Integer.valueOf(150).equals(server.scores.get("best")), 10000));

		// The keyless calls are made only after the session connects. They use the null key on the
		// local board and server.defaultScoreKey on the server.
		assertTrue(waitFor(() -> PPYSession.getInstance().isConnected(), 10000));
		PPYSocial.setScore(7);
		PPYSocial.updateScore(9);
		assertEquals(9, PPYSession.getInstance().getScore());
		assertEquals(List.of(9, 7), scores(10, null));
		assertTrue(waitFor(() -> Integer.valueOf(9).equals(server.scores.get(server.defaultScoreKey)), 10000));
	}

	@Test
	public void paymentIsUnpaidUnlessTheServerSaysPaid() throws Exception {
		final List<String> told = new ArrayList<String>();
		PPYPaymentDelegate delegate = new PPYPaymentDelegate() {
			public void onPaymentClosed(PPYPayment payment) {
				told.add("closed");
			}

			public void onPaymentFailed(PPYPayment payment, int errorCode, String errorMsg) {
				told.add("failed");
			}

			public void onPaymentFinished(PPYPayment payment) {
				told.add("finished " + payment.getTransactionID());
			}
		};
		PPYSocial.addPayment(RuntimeEnvironment.getApplication(), new PPYPayment("Gold", "100 gold", 5, null, delegate));
		assertTrue(waitFor(() -> told.size() == 1, 10000));
		// By default the server does not mark payments paid, so the delegate hears
		// onPaymentFailed. The server still records the payment.
		assertEquals("failed", told.get(0));
		assertEquals("Gold", server.api.payments.get(server.api.payments.size() - 1).getString("name"));

		// paid is reset in finally, so other tests keep the unpaid default. A paid payment
		// finishes with a transaction id that starts with T.
		server.paid = true;
		try {
			PPYSocial.addPayment(RuntimeEnvironment.getApplication(), new PPYPayment("Gold", "100 gold", 5, null, delegate));
			assertTrue(waitFor(() -> told.size() == 2, 10000));
		} finally {
			server.paid = false;
		}
		assertTrue(told.get(1).startsWith("finished T"));
	}
}
