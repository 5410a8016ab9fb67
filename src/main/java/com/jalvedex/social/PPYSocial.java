/*
 * Offers static entry points into the social SDK, and all of them forward to the AppContext
 * singleton. Most entry points first call checkInitialized. While AppContext is not initialized
 * they only log an error and return: nothing for void methods, an empty list for listLocalScores,
 * null for updateNickname. Guarded calls also catch any exception and log it as a warning, so
 * failures never reach the game. initWithConfig, addDelegate, removeDelegate and dispose skip both
 * the guard and the catch.
 */
package com.jalvedex.social;

import android.content.Context;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.FileUtils;
import com.jalvedex.chat.PPYSession;

import java.util.Collections;
import java.util.List;

public class PPYSocial {
    /**
     * These values are the ui argument of showSocial, and they are passed unchanged to
     * AppContext.show.
     */
    public final static int UI_HOME = 0;
    public final static int UI_FRIENDS = 1;
    public final static int UI_PMAIL = 3;
    public final static int UI_AVATAR = 4;
    public final static int UI_LEADERBOARD = 5;
    public final static int UI_OFFLINE_LEADERBOARD = 6;
    public final static int UI_INVITE = 7;
    public final static int UI_ACHIEVEMENT = 8;
    public final static int UI_CIRCLE = 9;
    public final static String LANG_ZH_CN = "zh_CN";
    public final static String LANG_EN = "en";
    public final static String LANG_AUTO = "auto";

    /**
     * Logs an error on each call made before initialization, so every rejected guarded call leaves
     * its own log line.
     */
    private static boolean checkInitialized() {
        boolean initialized = AppContext.getInstance().isInitialized();
        if (!initialized)
            FileUtils.Logger.e("Social SDK is not initialized");
        return initialized;
    }


    /**
     * Has no initialization guard, so a delegate can be registered before initWithConfig.
     */
    public static void addDelegate(Delegate delegate) {
        AppContext.getInstance().addDelegate(delegate);
    }

    public static void addPayment(Context context, PPYPayment payment) {
        try {
            if (checkInitialized())
                AppContext.getInstance().addPayment(context, payment);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to addPayment");
        }
    }

    public static void dispose() {

    }

    /**
     * Passes the context and config straight to AppContext.init, with no guard and no catch, so
     * errors from init propagate to the caller.
     */
    public static void initWithConfig(Context context, Config config) {
        AppContext.getInstance().init(context, config);
    }

    public static void listAchievements(PPYAchievementDelegate delegate) {
        try {
            if (checkInitialized())
                AppContext.getInstance().getAchievementList(delegate);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to getAchievementList( %s)", delegate.toString());
        }
    }

    /**
     * On the failure paths this returns Collections.emptyList(), which is immutable, so callers
     * must not add to the result. On success it returns the list from the key's score database,
     * limited by count.
     */
    public static List<PPYLocalScore> listLocalScores(int count, String key) {
        try {
            if (checkInitialized())
                return AppContext.getInstance().getScoreDatabase(key).listScores(count);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to listLocalScores(%d, %s)", count, key);
        }
        return Collections.emptyList();
    }

    public static void loadAchievement(int achievementID, PPYAchievementDelegate delegate) {
        try {
            if (checkInitialized())
                AppContext.getInstance().loadAchievement(achievementID, delegate);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to loadAchievement(%s,%s)", achievementID, delegate.toString());
        }
    }

    public static void query(PPYSocialQuery query) {
        try {
            if (checkInitialized())
                AppContext.getInstance().submitQuery(query);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to query(%s)", query);
        }
    }

    public static void removeDelegate(Delegate delegate) {
        AppContext.getInstance().removeDelegate(delegate);
    }

    /**
     * Forwards with a null key. The guard here runs before the guard in the two-argument form, so
     * an uninitialized call logs once and stops.
     */
    public static void setScore(int score) {
        try {
            if (checkInitialized())
                setScore(score, null);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to setScore(%d)", score);
        }
    }

    public static void setScore(int score, String key) {
        try {
            if (checkInitialized())
                AppContext.getInstance().setScore(score, key);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to setScore(%d, %s)", score, key);
        }
    }

    public static void showChat(Context context) {
        try {
            if (checkInitialized())
                AppContext.getInstance().showChat(context);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to showChat");
        }
    }

    public static void showLBS(Context context) {
        try {
            if (checkInitialized())
                AppContext.getInstance().showLBS(context);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to showLBS");
        }
    }

    /**
     * Passes local through unchanged; the choice between the local and the remote board is made
     * inside AppContext.
     */
    public static void showLeaderboard(Context context, String key, boolean local) {
        try {
            if (checkInitialized())
                AppContext.getInstance().showLeaderboard(context, key, local);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to showLeaderboard");
        }
    }

    public static void showSocial(Context context, int ui) {
        try {
            if (checkInitialized())
                AppContext.getInstance().show(context, ui);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to showSocial");
        }
    }

    /**
     * PPYSession here is the imported chat session, not the read-only facade in this package. The
     * result is null when uninitialized or on error, so callers must check it.
     */
    public static PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate delegate) {
        try {
            if (checkInitialized())
                return PPYSession.getInstance().updateNickname(nickname, delegate);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to updateNickname(%s, %s)", nickname, delegate);
        }
        return null;
    }

    /**
     * Works like setScore(int): it forwards a null key through a second guard.
     */
    public static void updateScore(int score) {
        try {
            if (checkInitialized())
                updateScore(score, null);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to updateScore(%d)", score);
        }
    }

    public static void updateScore(int newMaxScore, String key) {
        try {
            if (checkInitialized())
                AppContext.getInstance().updateScore(newMaxScore, key);
        } catch (Exception ex) {
            FileUtils.Logger.w(ex, "Failed to updateScore(%d, %s)", newMaxScore, key);
        }
    }

    /**
     * The object passed to initWithConfig, which hands it to AppContext.init unchanged.
     */
    public interface Config {
        String getApiKey();

        String getPreferredLanguage();
    }

    public interface Delegate {
        void onAccountChanged(int previousUID, int newUID);

        void onScoreUpdated();

        void onSessionUpdated();
    }
}
