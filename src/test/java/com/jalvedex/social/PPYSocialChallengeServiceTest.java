/*
 * Sends a challenge through PPYSocialChallengeService to the test server, changes its status
 * twice, and checks that only an accept (status 1) reaches the service's delegates.
 * PPYSocialTest.Answers collects the server's answers and failures, so each step waits for one of
 * its counts to grow.
 */
package com.jalvedex.social;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPYSocialChallengeServiceTest extends TestSupport {
	@Test
	public void sendUpdateAndAccept() throws Exception {
		PPYSocialChallengeService service = PPYSocialChallengeService.getInstance();
		final List<PPYSocialChallengeRecord> accepted = new ArrayList<PPYSocialChallengeRecord>();
		PPYSocialChallengeService.Delegate listener = record -> accepted.add(record);
		service.addDelegate(listener);
		PPYSocialTest.Answers d = new PPYSocialTest.Answers();
		PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
		record.setChallengeDefinitionID(3);
		record.setReceiverUserID(2002);
		record.setMessage("Beat me");
		record.setPayloadBinary(new byte[] { 1, 2, 3 });

		service.sendChallenge(record, d);
		assertTrue(waitFor(() -> d.answers.size() == 1, 10000));
		// The server's answer carries the new challenge's id, which is also its key in
		// server.api.challenges.
		int id = d.answers.get(0).getInt("id");
		assertEquals("Beat me", server.api.challenges.get(id).getString("message"));

		service.updateChallengeStatus(id, PPYSocialChallengeService.STATUS_SUCCESS, d);
		assertTrue(waitFor(() -> d.answers.size() == 2, 10000));
		assertEquals(PPYSocialChallengeService.STATUS_SUCCESS, server.api.challenges.get(id).getInt("status"));
		// STATUS_SUCCESS is stored on the server but reaches no delegate.
		assertTrue(accepted.isEmpty());

		// Status 1: the receiver accepts; the delegates get the server's record.
		service.updateChallengeStatus(id, 1, d);
		// No challenge has id 999, so this update ends in a failure instead of an answer.
		service.updateChallengeStatus(999, 1, d);
		assertTrue(waitFor(() -> d.answers.size() == 3 && d.failures.size() == 1, 10000));
		// The listener is removed before the asserts, so it takes no part in later uses of the
		// service.
		service.removedelegate(listener);
		assertEquals(1, accepted.size());
		assertEquals(id, accepted.get(0).getRecordID());
		assertEquals(2002, accepted.get(0).getReceiverUserID());
		// The delegate's record comes from the server: its sender is the test server's uid, and
		// the payload bytes come back unchanged.
		assertEquals(server.uid, accepted.get(0).getSenderUserID());
		assertArrayEquals(new byte[] { 1, 2, 3 }, accepted.get(0).getPayloadBinary());
	}
}
