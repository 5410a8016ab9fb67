/*
 * Keeps one shared list of challenge delegates and passes each accepted challenge record to all of
 * them in the order they were added. Adding, removing and firing share one lock, so the list
 * cannot change during a dispatch.
 */
package com.jalvedex.chat;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;

import java.util.ArrayList;

public final class ChallengeNotifier {

	private static ChallengeNotifier instance = new ChallengeNotifier();

	public static ChallengeNotifier instance() {
		return instance;
	}

	private ArrayList<PPYSocialChallengeService.Delegate> delegates = new ArrayList<PPYSocialChallengeService.Delegate>();

	private ChallengeNotifier() {
	}

	public final synchronized void addDelegate(PPYSocialChallengeService.Delegate delegate) {
		// Null delegates and delegates already in the list are ignored, so a repeated add does not
		// lead to a repeated call.
		if (delegate != null && !delegates.contains(delegate)) {
			delegates.add(delegate);
		}
	}

	public final synchronized void fireChallengeAccepted(PPYSocialChallengeRecord record) {
		for (int i = 0; i < delegates.size(); i++) {
			PPYSocialChallengeService.Delegate delegate = delegates.get(i);
			// When one delegate throws, the exception is logged and the loop moves on, so the
			// remaining delegates still get the record.
			try {
				delegate.onChallengeAccepted(record);
			} catch (Exception e) {
				FileUtils.Logger.w(e, "Failed to invoke onChallengeAccepted of " + delegate);
			}
		}
	}

	public final synchronized void removeDelegate(PPYSocialChallengeService.Delegate delegate) {
		delegates.remove(delegate);
	}
}
