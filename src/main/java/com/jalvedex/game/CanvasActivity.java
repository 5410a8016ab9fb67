/*
 * Runs a script-driven game full screen. onCreate makes a GameEngine the content view, builds a
 * transparent chat list fed by MessageAdapter and a chat EditText, loads the "script" bytes from
 * the intent into the engine, and then starts tickThread. tickThread keeps calling the engine's
 * tick and timers until finished is set. finish and onDestroy set that flag and join the thread
 * before cleaning up the menus and the engine. GameMenu objects added through addMenu are turned
 * into the options menu on each prepare, and a selected item runs its action through the engine.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvedex.chat.MessageAdapter;
import com.jalvedex.chat.GameMenu;

import java.util.Vector;
import java.util.WeakHashMap;

public class CanvasActivity extends Activity {
	/**
	 * Set in onCreate and cleared in finish or onDestroy. The tap handler checks it before touching
	 * the chat views.
	 */
	public static CanvasActivity instance = null;
	/**
	 * Created in onCreate and nulled in finish. The tick loop stops when it sees null.
	 */
	public GameEngine engine;
	ListView chat;
	EditText chatinput;
	MessageAdapter content;
	/**
	 * Top-level menus in display order. Each one's index becomes its group id in the options menu.
	 */
	Vector<GameMenu> menuVector = new Vector<GameMenu>();
	/**
	 * The tick loop's exit condition. Both shutdown paths set it before joining the thread.
	 */
	boolean finished = false;
	boolean menuvisible = false;

	public void addMenu(GameMenu menu) {
		menuVector.add(menu);
	}

	public void addMessage(int type, String s) {
		content.addMessage(type, s);
	}

	public void addSystemMessage(String s) {
		content.addSystemMessage(s);
	}

	/**
	 * Takes menus from the front and cleans each one until the vector is empty.
	 */
	public void cleanMenu() {
		while (menuVector.size() > 0)
			menuVector.remove(0).clean();

	}

	@Override
	public void finish() {
		// This must come before the join, or the loop would never end and the join would block
		// forever.
		finished = true;
		try {
			tickThread.join();
		} catch (InterruptedException e) {
		}
		super.finish();
		// After finish, finished is already true, so the later onDestroy skips its own cleanup.
		// The instance check keeps this block from running twice.
		if (instance != null) {
			cleanMenu();
			engine.cleanup();
			chat = null;
			chatinput = null;
			content = null;
			instance = null;
			engine = null;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		engine = new GameEngine(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(engine, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// A tap is an up event whose total movement from the down point is under 20. For example,
		// 12 in x plus 5 in y is 17, which opens the input, while 15 plus 10 is 25 and counts as a
		// scroll.
		chat = new ListView(this) {
			float downx, downy;

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				int act = event.getAction();
				if (act == MotionEvent.ACTION_DOWN) {
					downx = event.getX();
					downy = event.getY();
				} else if (act == MotionEvent.ACTION_UP) {
					if (Math.abs(event.getX() - downx)
							+ Math.abs(event.getY() - downy) < 20) {
						if (instance != null) {
							// Puts the input field over the engine view and asks for the soft
							// keyboard.
							engine.addView(chatinput,
									new AbsListView.LayoutParams(
											AbsListView.LayoutParams.FILL_PARENT,
											AbsListView.LayoutParams.FILL_PARENT));
							chatinput.requestFocusFromTouch();
							InputMethodManager inputManager = (InputMethodManager) CanvasActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(chatinput, 0);
						}
					}
				}
				return super.onTouchEvent(event);
			}

		};
		chat.setBackgroundColor(Color.TRANSPARENT);
		chat.setCacheColorHint(Color.TRANSPARENT);
		chat.setDivider(new ColorDrawable(Color.TRANSPARENT));
		chat.setDividerHeight(0);
		chat.setChoiceMode(ListView.CHOICE_MODE_NONE);
		chat.setDrawSelectorOnTop(false);
		chat.setSelector(new ColorDrawable(Color.TRANSPARENT));
		chatinput = new EditText(this);
		content = new MessageAdapter(this);
		chat.setAdapter(content);
		chatinput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// On Enter, non-blank text is sent to the script as "chatmessage". The input is
				// removed either way.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String msg = chatinput.getText().toString().trim();
					if (msg.length() > 0) {
						chatinput.setText("");
						InputMethodManager inputManager = (InputMethodManager) CanvasActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								chatinput.getWindowToken(), 0);
						engine.call("chatmessage", new Object[]{msg});
					}
					engine.removeView(chatinput);
				}
				// Back closes the input without sending.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					engine.removeView(chatinput);
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		Intent intent = getIntent();
		byte[] script = intent.getByteArrayExtra("script");
		// Portrait is used when the intent has no orientation extra.
		setRequestedOrientation(intent.getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		// instance is set before the engine is initialized and the tick thread starts, so the tap
		// handler's check passes from then on.
		instance = this;
		engine.initialize(script);
		tickThread.start();
	}

	@Override
	public void onDestroy() {
		// Destroyed without finish (e.g. recreated): the tick loop ends and the engine is cleaned up.
		if (!finished) {
			finished = true;
			try {
				tickThread.join();
			} catch (InterruptedException e) {
			}
			cleanMenu();
			engine.cleanup();
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the default handling, which would finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the items built in onPrepareOptionsMenu back to their GameMenu. It is cleared and rebuilt
	 * on each prepare.
	 */
	WeakHashMap<MenuItem, GameMenu> menuhash = new WeakHashMap<MenuItem, GameMenu>();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		menuvisible = false;
		GameMenu gameMenu = menuhash.get(item);
		// An item whose GameMenu has no action does nothing.
		if (gameMenu != null && gameMenu.getAction() != null)
			engine.callfunc(gameMenu.getAction(), new Object[0]);
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		menuvisible = false;
	}

	@Override
	public void onPause() {
		if (engine != null) {
			// shouldPause is written while holding engine.timers. onResume clears it under the
			// same lock.
			synchronized (engine.timers) {
				engine.shouldPause = true;
			}
			// Both the holder and its referent can be null, so each is checked before the view is
			// paused.
			if (engine.glview != null) {
				GLSurfaceView view = engine.glview.get();
				if (view != null)
					view.onPause();
			}
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuvisible = true;
		// With no menus, false is returned and no menu is shown. menuhash and the menu are left as
		// they were.
		if (menuVector == null || menuVector.size() <= 0)
			return false;
		SubMenu subMenu;
		MenuItem item;
		menuhash.clear();
		menu.clear();

		for (int i = 0; i < menuVector.size(); i++) {
			GameMenu gameMenu = menuVector.get(i);
			if (gameMenu.isSubMenu()) {
				// The sub-menu header uses group i. Its children use group i with ids 0, 1 and so
				// on, and every item maps back to its own GameMenu.
				subMenu = menu.addSubMenu(i, -1, 0, gameMenu.getTitle()).setIcon(
						gameMenu.getIcon());
				menuhash.put(subMenu.getItem(), gameMenu);
				for (int j = 0; j < gameMenu.getSubs().size(); j++) {
					item = subMenu.add(i, j, 0, gameMenu.getSubs().get(j)
							.getTitle());
					menuhash.put(item, gameMenu.getSubs().get(j));
				}
			} else {
				// A plain item uses i as both its group and its id.
				item = menu.add(i, i, 0, gameMenu.getTitle()).setIcon(
						gameMenu.getIcon());
				menuhash.put(item, gameMenu);
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (engine != null) {
			synchronized (engine.timers) {
				engine.shouldPause = false;
			}
			if (engine.glview != null) {
				GLSurfaceView view = engine.glview.get();
				if (view != null)
					view.onResume();
			}
		}
	}

	public void removeMenu(GameMenu menu) {
		menuVector.remove(menu);
		menu.clean();
	}

	private Thread tickThread = new Thread() {
		long lastTime = 0;

		@Override
		public void run() {
			while (!finished) {
				if (engine == null)
					break;
				engine.tick();
				Thread.yield();
				// Targets 50 ms after the last wake. next_timer receives that deadline, and its
				// result is the wake time. For example, with lastTime 1000 the deadline is 1050,
				// and if next_timer returns 1050 at time 1020 the thread sleeps 30 ms. A past
				// deadline still sleeps 1 ms. On the first pass lastTime is 0, so the computed
				// sleep is negative.
				long next = lastTime + 50L;
				long timer = engine.next_timer(next);
				long sleep = timer - System.currentTimeMillis();
				try {
					Thread.sleep(Math.max(1, sleep));
				} catch (InterruptedException e) {
				}
				// The time is taken after the sleep, and run_timer receives that wake time.
				lastTime = System.currentTimeMillis();
				engine.run_timer(lastTime);
			}
		}
	};
}
