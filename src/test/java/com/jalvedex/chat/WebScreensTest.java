/*
 * Starts the web-based screens under Robolectric and checks what page content each puts into its
 * web view, which extras change that, and how links, back, menus and page updates behave. start()
 * builds the activity an intent names, and page() picks the current page's view. loaded() reads
 * the last base URL and data given to that view, and most checks compare against it. Some tests
 * first change shared state, such as WebViewController.controllers, AppContext's initialized flag
 * or the active network.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.TestSupport;
import com.jalvedex.game.CanvasActivity;
import com.jalvedex.gamesdk.wallpaper.PPYWallpaperSettingsActivity;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialAppsActivity;
import com.jalvedex.social.PPYSocialMoreActivity;
import com.jalvedex.social.PPYSocialWelcomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends TestSupport {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(app(), cls);
	}

	private static WebBaseActivity start(Intent intent) {
		try {
			// The class comes from the intent's component, so intents recorded by the shadow
			// application can be started just as they were sent.
			return (WebBaseActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The view of the current page: the newest page's view is child 0 of the controller's layout. */
	private static GameHost page(WebBaseActivity a) {
		return (GameHost) ((ViewGroup) a.getWebViewController().getMainView()).getChildAt(0);
	}

	/** "baseUrl content" of the last page content put into the current page's view. */
	private static String loaded(WebBaseActivity a) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(page(a)).getLastLoadDataWithBaseURL();
		// Joined with a space so checks can use startsWith on the URL and contains on the HTML.
		return data.baseUrl + " " + data.data;
	}

	private static void back(Activity a) {
		// Down and then up, the pair a real back press sends.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void initUrlPageIsLoadedFromThePageDatabaseAndLoadingHides() {
		WebBaseActivity a = start(intent(PPYSocialActivity.class).putExtra("init_url", "static_home"));
		WebViewController controller = a.getWebViewController();
		// init_url names the page, and its HTML is loaded with that page's URL as the base.
		assertTrue(loaded(a).startsWith(SDKConfig.url("static_home") + " <html>"));
		assertTrue(loaded(a).contains("<h1>Home</h1>"));
		// papaya_cache references point at the bundled file
		assertTrue(loaded(a).contains("\"file:///android_asset/web-resources/style.css\""));
		// Until onPageFinished, the loading view covers the page, which is kept INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, controller.loadingView.getVisibility());
		assertEquals(View.INVISIBLE, page(a).getVisibility());
		// the web view has loaded the page
		shadowOf(page(a)).getWebViewClient().onPageFinished(page(a), SDKConfig.url("static_home").toString());
		assertEquals(View.GONE, controller.loadingView.getVisibility());
		assertEquals(View.VISIBLE, page(a).getVisibility());
	}

	@Test
	public void screensOpenTheirDefaultPages() {
		// Each screen opened without init_url has its own start page, told apart by its heading.
		assertTrue(loaded(start(intent(PPYSocialAppsActivity.class))).contains("<h1>Treasure</h1>"));
		assertTrue(loaded(start(intent(PPYWallpaperSettingsActivity.class)))
				.startsWith(SDKConfig.url(SDKConfig.wallpaperSettingsUrl) + " <html>"));
		assertTrue(loaded(start(intent(PPYSocialMoreActivity.class))).contains("<h1>More games</h1>"));
		assertTrue(loaded(start(intent(PPYSocialWelcomeActivity.class))).contains("<h1>Welcome</h1>"));
	}

	@Test
	public void socialCallsStartWebActivitiesOnTheirPages() {
		// Four calls queue four started activities, each carrying its page in init_url; the
		// leaderboard key best goes into the query.
		PPYSocial.showSocial(app(), PPYSocial.UI_LEADERBOARD);
		PPYSocial.showLeaderboard(app(), "best", true);
		PPYSocial.showChat(app());
		PPYSocial.showLBS(app());
		// the last started comes first
		for (String page : new String[] { "static_lbs", "static_chat", "static_localleaderboard?key=best", "static_leaderboard" }) {
			Intent started = shadowOf(app()).getNextStartedActivity();
			assertEquals(page, started.getStringExtra("init_url"));
			// Starting each recorded intent shows that the named page actually loads.
			assertTrue(loaded(start(started)).startsWith(SDKConfig.url(page) + " <html>"));
		}
	}

	@Test
	public void papayaLinksOpenPagesAndBackGoesBackThenCloses() {
		WebBaseActivity a = start(intent(PPYSocialActivity.class));
		GameHost home = page(a);
		assertFalse(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, SDKConfig.url("other.html").toString()));
		// slidenewpage opens static_friends as a new page view on top of home.
		assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "papaya://slidenewpage?static_friends"));
		assertNotSame(home, page(a));
		assertTrue(loaded(a).contains("<h1>Friends</h1>"));
		// The first back removes the friends page and returns to home without finishing. The
		// second back, with one page left, finishes the activity.
		back(a);
		assertSame(home, page(a));
		// the friends page's view is gone: home's view and the loading view are left
		assertEquals(2, ((ViewGroup) a.getWebViewController().getMainView()).getChildCount());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());

		// With backable false, back does not finish the screen.
		WebBaseActivity fixed = start(intent(PPYSocialActivity.class).putExtra("backable", false));
		back(fixed);
		assertFalse(fixed.isFinishing());
	}

	@Test
	public void targetUrlOpensInsteadOfTheFirstPage() {
		// target_url replaces the first page instead of stacking on it, so one back finishes the
		// screen.
		WebBaseActivity a = start(intent(PPYSocialActivity.class).putExtra("target_url", "papaya://slidenewpage?static_friends"));
		assertTrue(loaded(a).contains("<h1>Friends</h1>"));
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void beforeInitTheScreenShowsTheTipAndFinishes() throws Exception {
		// initialized is private, so reflection turns it off to reach the state before
		// initialization.
		Field initialized = AppContext.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(AppContext.getInstance(), false);
		// Only create runs, because the screen finishes during it and never sets up a controller.
		WebBaseActivity a = Robolectric.buildActivity(PPYSocialActivity.class).create().get();
		assertTrue(a.isFinishing());
		assertNull(a.getWebViewController());
		assertEquals(StringResources.getString("tip.sdk.not.initialized"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkTipShowsWhenTheNetworkIsDownUnlessTheScreenHidesIt() {
		// A null active network makes the screen see no connection.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start(intent(PPYSocialAppsActivity.class));
		// PPYSocialAppsActivity shows no network tip, while PPYSocialActivity shows it.
		assertNull(ShadowToast.getTextOfLatestToast());
		start(intent(PPYSocialActivity.class));
		assertEquals(StringResources.getString("tip.sure.network.available"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuItemsOpenTheirScreensUnlessTheMenuIsOff() {
		WebBaseActivity a = start(intent(PPYSocialActivity.class));
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals("Friends", menu.findItem(PPYSocial.UI_FRIENDS).getTitle().toString());
		// The Friends item, whose id is PPYSocial.UI_FRIENDS, starts a screen with init_url
		// static_friends.
		a.onMenuItemSelected(0, menu.findItem(PPYSocial.UI_FRIENDS));
		assertEquals("static_friends", shadowOf(app()).getNextStartedActivity().getStringExtra("init_url"));

		WebBaseActivity noMenu = start(intent(PPYSocialActivity.class).putExtra("display_menu", false));
		// With display_menu false, onCreateOptionsMenu returns false, so Android shows no menu.
		assertFalse(noMenu.onCreateOptionsMenu(new RoboMenu(noMenu)));
	}

	@Test
	public void pageDatabaseIsUnpackedLooksUpLocalesAndUpdatesOpenPages() throws Exception {
		// The packaged page database must already be unpacked to the database directory under this
		// name.
		assertTrue(new File(AppContext.getInstance().getDatabaseDir(), "com.jalvedex.gameengine.new.lite.treasure.161.db").isFile());
		ContentDbManager db = ContentDbManager.getInstance();
		// Pages are looked up by locale, so zh_CN and en give different headings for the same
		// page.
		assertTrue(db.newPageContent("static_home", "zh_CN").contains("<h1>首页</h1>"));
		assertTrue(db.newPageContent("static_home", "en").contains("<h1>Home</h1>"));
		// only this test's screen is open
		WebViewController.controllers.clear();
		WebBaseActivity a = start(intent(PPYSocialActivity.class));
		// From this update, the test checks that 7 becomes the version and that the static_home
		// row's content replaces the page, both in the database and in the open screen.
		db.updatePages(new JSONArray("[0, 7, [\"static_home\", 0, 0, \"<h1>New home</h1>\"]]"));
		assertEquals(7, db.getVersion());
		assertEquals("<h1>New home</h1>", db.newPageContent("static_home", "en"));
		// The open page is reloaded with the new content, so updatePages reaches screens
		// registered in WebViewController.controllers.
		assertTrue(loaded(a).endsWith(" <h1>New home</h1>"));
	}

	@Test
	public void playLinkStartsTheGameScreenWithTheScript() throws Exception {
		final WebBaseActivity a = start(intent(PPYSocialAppsActivity.class));
		shadowOf(page(a)).getWebViewClient().shouldOverrideUrlLoading(page(a), "papaya://startgame");
		// The launch is awaited rather than read at once.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000));
		Intent game = shadowOf(app()).getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), game.getComponent().getClassName());
		// The intent carries the cached script bytes and a portrait orientation; -1 is only the
		// fallback for a missing extra.
		assertArrayEquals(AppContext.getInstance().getGameCache().getScriptData(), game.getByteArrayExtra("script"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getIntExtra("orientation", -1));
	}
}
