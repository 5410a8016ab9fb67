package com.jalvedex.game;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.animation.AnimationSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.widget.TextView;

import com.jalvedex.TestSupport;
import com.jalvedex.chat.CustomDialog;
import com.jalvedex.chat.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.fakes.RoboMenu;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest extends TestSupport {
	/** say(text) shows a system line in the chat list. */
	static final String SAY = "function say(s) { engine.addsystemmessage('' + s); }\n";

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
		if (CanvasActivity.instance != null)
			CanvasActivity.instance.finish();
	}

	static void key(CanvasActivity a, int code) {
		a.chatinput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static void tap(CanvasActivity a) {
		a.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 22, 17, 0));
	}

	@Test
	public void menuAndChat() throws Exception {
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
		a.onOptionsItemSelected(menu.getItem(1));
		a.onOptionsItemSelected(sub.getItem(0));
		a.onOptionsItemSelected(menu.getItem(0));
		assertTrue(waitFor(() -> lines(a).equals("s1\na\n"), 3000));

		tap(a);
		assertSame(a.engine, a.chatinput.getParent());
		a.chatinput.setText("   ");
		key(a, KeyEvent.KEYCODE_ENTER);
		assertNull(a.chatinput.getParent());
		tap(a);
		a.chatinput.setText("hi");
		key(a, KeyEvent.KEYCODE_ENTER);
		assertNull(a.chatinput.getParent());
		assertTrue(waitFor(() -> lines(a).equals("s1\na\ngot hi\n"), 3000));
		assertEquals(127 << 24 | 0x102030, ((TextView) a.content.getView(0, null, null)).getCurrentTextColor());
		assertEquals(127 << 24 | 0x405060, ((TextView) a.content.getView(2, null, null)).getCurrentTextColor());
		tap(a);
		key(a, KeyEvent.KEYCODE_BACK);
		assertNull(a.chatinput.getParent());
	}

	@Test
	public void dialogsAndDevice() throws Exception {
		CanvasActivity a = start("function alert_clicked(id, button) { say(id + ':' + button); }\n"
				+ "function show() { engine.alert(7, 'msg', 0, 'one', 'two'); }\n"
				+ "function ask() { engine.dialog('d', 'pick', 0, 'yes', function (e, j, l) { say(e + j + l); }, 'no', say); }\n"
				+ "function buzz() { engine.vibrate(30); engine.animate(0, 100, 50); }");
		a.engine.call("show", null);
		ShadowLooper.idleMainLooper();
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("msg", ((TextView) d.findViewById(ResourceHelper.id("dialog_message"))).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(() -> lines(a).equals("7:1\n"), 3000));

		a.engine.call("ask", null);
		ShadowLooper.idleMainLooper();
		assertEquals(2, a.engine.dialog_callbacks.size());
		((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lines(a).equals("7:1\nd0yes\n") && a.engine.dialog_callbacks.isEmpty(), 3000));

		a.engine.call("buzz", null);
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(waitFor(() -> Shadows.shadowOf(vibrator).getMilliseconds() == 30, 3000));
		assertTrue(a.engine.getAnimation() instanceof AnimationSet);
	}
}
