/*
 * Eagerly created singleton for challenges. Delegates are registered with ChallengeNotifier, while
 * sending a record and changing a record's status go through AppContext and return a
 * PPYSocialQuery. STATUS_SUCCESS and STATUS_FAILED are the values given as status to
 * updateChallengeStatus.
 */
package com.jalvedex.social;

import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.ChallengeNotifier;

public class PPYSocialChallengeService {
    public final static int STATUS_SUCCESS = 2;
    public final static int STATUS_FAILED = 3;
    private static PPYSocialChallengeService instance = new PPYSocialChallengeService();

    private PPYSocialChallengeService() {
    }

    public static PPYSocialChallengeService getInstance() {
        return instance;
    }

    public void addDelegate(Delegate delegate) {
        ChallengeNotifier.instance().addDelegate(delegate);
    }

    /**
     * Removes the delegate from the same ChallengeNotifier list that addDelegate fills.
     */
    public void removedelegate(Delegate delegate) {
        ChallengeNotifier.instance().removeDelegate(delegate);
    }

    public PPYSocialQuery sendChallenge(PPYSocialChallengeRecord record, PPYSocialQuery.QueryDelegate delegate) {
        return AppContext.getInstance().sendChallenge(record, delegate);
    }

    public PPYSocialQuery updateChallengeStatus(int recordID, int status, PPYSocialQuery.QueryDelegate delegate) {
        return AppContext.getInstance().updateChallengeStatus(recordID, status, delegate);
    }

    /**
     * Implementations are the objects passed to addDelegate and removedelegate.
     */
    public interface Delegate {
        void onChallengeAccepted(PPYSocialChallengeRecord record);
    }
}
