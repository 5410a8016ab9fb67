/*
 * Runs CanvasActivity under Robolectric with small game scripts and checks what those scripts can
 * reach through the engine object. That covers option menus, the chat list and its input, dialogs,
 * vibration, timers and pausing, file requests, queries, payments, scores and activity teardown.
 * Each test starts the activity with start(), which passes the script as a UTF-8 byte extra, and
 * then reads the chat list through lines(). Script callbacks show up after the call that caused
 * them, so the tests poll with waitFor and flush main-thread work with
 * ShadowLooper.idleMainLooper(). The @After method finishes whatever activity is still held in the
 * static CanvasActivity.instance.
 */
package com.jalvedex.game;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.widget.TextView;

import com.jalvedex.TestSupport;
import com.jalvedex.chat.PPYSession;
import com.jalvedex.social.PPYSocialMoreActivity;
import com.jalvedex.social.PPYSocialWelcomeActivity;
import com.jalvedex.chat.CustomDialog;
import com.jalvedex.chat.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest extends TestSupport {
	/** say(text) shows a system line in the chat list. */
	static final String SAY = "function say(s) { engine.addsystemmessage('' + s); }\n";

	/**
	 * Prepends SAY so every test script can call say(). setup() takes the activity through create,
	 * start and resume before it is returned.
	 */
	static CanvasActivity start(String script) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
				.putExtra("script", (SAY + script).getBytes(StandardCharsets.UTF_8));
		return Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
	}

	/** The chat list's lines, each ended by a newline. */
	static String lines(CanvasActivity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.content.getCount(); i++)
			s.append(((TextView) a.content.getView(i, null, null)).getText()).append('\n');
		return s.toString();
	}

	@After
	public void finish() {
		// Some tests, such as socialCallsResourcesAndFinish, already leave instance null, which
		// the check skips. Any activity still registered is finished here at the end of each test.
		if (CanvasActivity.instance != null)
			CanvasActivity.instance.finish();
	}

	/**
	 * Only a key-down reaches the chat input, and menuAndChat expects that alone to send the text
	 * (Enter) or close the input (Back).
	 */
	static void key(CanvasActivity a, int code) {
		a.chatinput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * A press at (10, 10) and a release at (22, 17) on the chat view; menuAndChat expects this
	 * pair to put chatinput into the engine view.
	 */
	static void tap(CanvasActivity a) {
		a.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 22, 17, 0));
	}

	@Test
	public void menuAndChat() throws Exception {
		// Menu A runs a callback and B has none. S carries a submenu whose item s1 runs its own
		// callback. chatmessage() echoes typed text back through addmessage with colour index 0.
		CanvasActivity a = start("engine.addmenu('A', function () { say('a'); });\n"
				+ "engine.addmenu('B');\n"
				+ "engine.addmenu('S', null, null, ['s1', function () { say('s1'); }]);\n"
				+ "engine.chatstyle(0x102030, 50, 14, [0x405060]);\n"
				+ "function chatmessage(m) { engine.addmessage(0, 'got ' + m); }");
		Menu menu = new RoboMenu(a);
		assertTrue(a.onPrepareOptionsMenu(menu));
		assertEquals("B", menu.getItem(1).getTitle().toString());
		SubMenu sub = menu.getItem(2).getSubMenu();
		assertEquals("s1", sub.getItem(0).getTitle().toString());
		// Picking B, then s1, then A must give "s1\na\n": B adds no line, and the callbacks appear
		// in the order the items were picked.
		a.onOptionsItemSelected(menu.getItem(1));
		a.onOptionsItemSelected(sub.getItem(0));
		a.onOptionsItemSelected(menu.getItem(0));
		assertTrue(waitFor(() -> lines(a).equals("s1\na\n"), 3000));

		tap(a);
		// The tap puts the input into the engine view. Enter on blank text still closes it, and
		// the expected list below shows that no message was sent for it.
		assertSame(a.engine, a.chatinput.getParent());
		a.chatinput.setText("   ");
		key(a, KeyEvent.KEYCODE_ENTER);
		assertNull(a.chatinput.getParent());
		tap(a);
		a.chatinput.setText("hi");
		key(a, KeyEvent.KEYCODE_ENTER);
		assertNull(a.chatinput.getParent());
		assertTrue(waitFor(() -> lines(a).equals("s1\na\ngot hi\n"), 3000));
		// 127 << 24 is 0x7F000000. So system lines get the first chatstyle colour at alpha 127
		// (0x7F102030), while the "got hi" row, added with index 0, gets the array's first colour
		// (0x7F405060).
		assertEquals(127 << 24 | 0x102030, ((TextView) a.content.getView(0, null, null)).getCurrentTextColor());
		assertEquals(127 << 24 | 0x405060, ((TextView) a.content.getView(2, null, null)).getCurrentTextColor());
		tap(a);
		// Back closes an open input without sending anything.
		key(a, KeyEvent.KEYCODE_BACK);
		assertNull(a.chatinput.getParent());
	}

	@Test
	public void dialogsAndDevice() throws Exception {
		// alert_clicked() reports which button closed an alert. ask() gives its dialog one
		// callback per button, and buzz() vibrates for 30 ms.
		CanvasActivity a = start("function alert_clicked(id, button) { say(id + ':' + button); }\n"
				+ "function show() { engine.alert(7, 'msg', 0, 'one', 'two'); }\n"
				+ "function ask() { engine.dialog('d', 'pick', 0, 'yes', function (e, j, l) { say(e + j + l); }, 'no', say); }\n"
				+ "function buzz() { engine.vibrate(30); }");
		a.engine.call("show", null);
		ShadowLooper.idleMainLooper();
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("msg", ((TextView) d.findViewById(ResourceHelper.id("dialog_message"))).getText().toString());
		// Alert 7's negative button reaches alert_clicked as button 1, hence "7:1".
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(() -> lines(a).equals("7:1\n"), 3000));

		a.engine.call("ask", null);
		ShadowLooper.idleMainLooper();
		// The engine holds both button callbacks of the open dialog until one of them runs.
		assertEquals(2, a.engine.dialog_callbacks.size());
		((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive callback gets the dialog id, the button index 0 and its label, printed as
		// "d0yes". After that, both stored callbacks are dropped.
		assertTrue(waitFor(() -> lines(a).equals("7:1\nd0yes\n") && a.engine.dialog_callbacks.isEmpty(), 3000));

		a.engine.call("buzz", null);
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(vibrator).getMilliseconds() == 30, 3000));
	}

	@Test
	public void timersAndPause() throws Exception {
		// Two one-shot timers are set at load: the 120 ms one prints the time since the script
		// started, and the 250 ms one prints b. later() arms a 10 s timer for report().
		CanvasActivity a = start("var t0 = Date.now(), ticks = 0;\n"
				+ "function tick() { ticks++; }\n"
				+ "function report() { say(ticks); }\n"
				+ "function later() { engine.settimer(10000, report); }\n"
				+ "engine.settimer(250, function () { say('b'); });\n"
				+ "engine.settimer(120, function () { say(Date.now() - t0); });");
		assertTrue(waitFor(() -> a.content.getCount() == 2, 3000));
		// After both lines appear, 300 ms more with no new line shows that neither timer fired
		// twice.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		String[] got = lines(a).split("\n");
		assertEquals(2, got.length);
		int ms = Integer.parseInt(got[0]);
		// The elapsed time must be at least the 120 ms asked for; the 1000 ms ceiling allows for a
		// slow host.
		assertTrue(ms + " ms", ms >= 120 && ms < 1000);
		assertEquals("b", got[1]);

		a.engine.call("later", null);
		long now = System.currentTimeMillis();
		// The test expects next_timer(limit) to give the earlier of the limit and the next due
		// time. With the 10 s timer pending, now + 50 comes back unchanged. With Long.MAX_VALUE,
		// the answer is that timer's due time, checked against now + 9000 to allow for the clock
		// moving on.
		assertEquals(now + 50, a.engine.next_timer(now + 50));
		assertTrue(a.engine.next_timer(Long.MAX_VALUE) >= now + 9000);

		// The pause flag is written while holding the timers monitor.
		synchronized (a.engine.timers) {
			a.engine.shouldPause = true;
		}
		// Two reports 300 ms apart while paused must print the same count, so the script's tick()
		// ran no time in between.
		a.engine.call("report", null);
		Thread.sleep(300);
		a.engine.call("report", null);
		ShadowLooper.idleMainLooper();
		got = lines(a).split("\n");
		assertEquals(got[2], got[3]);
	}

	@Test
	public void requestsQueriesPayments() throws Exception {
		// server.files is the folder the test server serves. t.json, requested with 1 as the
		// second argument, arrives parsed (data.a is 5); t.txt arrives as raw text.
		Files.write(new File(server.files, "t.json").toPath(), "{\"a\": 5}".getBytes());
		Files.write(new File(server.files, "t.txt").toPath(), "raw".getBytes());
		// cb prints the param tag, the ok flag, and either data.a or the data itself. The request
		// wrapped in cancel() must never answer.
		CanvasActivity a = start("function cb(id, ok, data, param) { say(param + ' ' + ok + ' ' + (data && data.a ? data.a : data)); }\n"
				+ "engine.request('t.json', 1, cb, 0, 'j');\n"
				+ "engine.request('t.txt', 0, cb, 0, 'r');\n"
				+ "engine.request('missing.txt', 0, cb, 0, 'm');\n"
				+ "engine.cancel(engine.request('t.txt', 0, cb, 0, 'c'));\n"
				+ "engine.query('w_list_achievements', {}, function (id, ok, r) { say('q ' + ok); });\n"
				+ "engine.payment('gem', 'a gem', null, 1, function (id, r) { say('pay ' + (id > 10000) + ' ' + r); });");
		// Callback order is not fixed, so the test waits for five lines and gives a late or
		// cancelled answer 300 ms to appear. It then compares the lines as a set, where a "c" line
		// would be a sixth member.
		assertTrue(waitFor(() -> a.content.getCount() >= 5, 10000));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// A missing file answers ok 0 with null data. The payment reports an id above 10000 and
		// the result -1.
		assertEquals(Set.of("j 1 5", "r 1 raw", "m 0 null", "q 1", "pay true -1"),
				new HashSet<String>(Arrays.asList(lines(a).split("\n"))));
	}

	@Test
	public void socialCallsResourcesAndFinish() throws Exception {
		Files.write(new File(server.files, "r.dat").toPath(), "R".getBytes());
		// resource_responsed() reports each requested resource with its ok flag. The menu and the
		// 100 s timer give the teardown something to clear.
		CanvasActivity a = start("function resource_responsed(name, ok) { say(name + ' ' + ok); }\n"
				+ "engine.setscore(50, 'eng'); engine.updatescore(70, 'eng'); engine.updatescore(60, 'eng');\n"
				+ "engine.requestresource('r.dat'); engine.requestresource('none.dat');\n"
				+ "engine.addmenu('A'); engine.settimer(100000, say);\n"
				+ "function more() { engine.more(); }\n"
				+ "function welcome() { engine.welcome(); }");
		assertTrue(waitFor(() -> lines(a).contains("r.dat 1\n") && lines(a).contains("none.dat 0\n"), 10000));
		// Of 50, 70 and 60, only higher scores replace the session's, which leaves 70.
		assertEquals(70, PPYSession.getInstance().getScore("eng"));

		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		a.engine.call("more", null);
		ShadowLooper.idleMainLooper();
		assertEquals(PPYSocialMoreActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

		// The engine and the private tickThread are read before welcome(), so the checks after
		// teardown look at the objects the activity used.
		GameEngine engine = a.engine;
		Field field = CanvasActivity.class.getDeclaredField("tickThread");
		field.setAccessible(true);
		Thread tick = (Thread) field.get(a);
		engine.call("welcome", null);
		ShadowLooper.idleMainLooper();
		assertEquals(PPYSocialWelcomeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// welcome() starts the welcome activity and finishes this one. That stops the tick thread,
		// clears menus and timers, empties the engine view and resets instance.
		assertTrue(a.isFinishing());
		assertNull(CanvasActivity.instance);
		assertFalse(tick.isAlive());
		assertTrue(a.menuVector.isEmpty());
		assertTrue(engine.timers.isEmpty());
		assertEquals(0, engine.getChildCount());
	}

	@Test
	public void destroyWithoutFinishStopsTheTickThreadAndCleansTheEngine() throws Exception {
		// This script has no SAY prefix, and its 100 s timer gives destroy something to clear.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
				.putExtra("script", "engine.settimer(100000, function () {});".getBytes(StandardCharsets.UTF_8));
		ActivityController<CanvasActivity> controller = Robolectric.buildActivity(CanvasActivity.class, intent).setup();
		CanvasActivity a = controller.get();
		GameEngine engine = a.engine;
		Field field = CanvasActivity.class.getDeclaredField("tickThread");
		field.setAccessible(true);
		Thread tick = (Thread) field.get(a);
		// destroy() runs without finish(), so isFinishing stays false, yet the same cleanup as
		// finishing is expected.
		controller.destroy();
		assertFalse(a.isFinishing());
		assertFalse(tick.isAlive());
		assertTrue(engine.timers.isEmpty());
		assertNull(CanvasActivity.instance);
	}
}
