package com.jalvedex.game;

import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ListView;

import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.CustomDialog;
import com.jalvedex.chat.FileUtils;
import com.jalvedex.chat.GameMenu;
import com.jalvedex.chat.PaymentManager;
import com.jalvedex.chat.ResourceHelper;
import com.jalvedex.chat.ResourceManager;
import com.jalvedex.chat.StringUtils;
import com.jalvedex.chat.WebRequestManager;
import com.jalvedex.social.PPYSocialMoreActivity;
import com.jalvedex.social.PPYSocialWelcomeActivity;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game script (JavaScript, interpreted by Rhino) and shows what its renderer draws. The
 * script reaches the engine through the global object "engine". Every script run holds the timers
 * lock, so the script runs on one thread at a time; while shouldPause is set, ticks, timers and
 * callbacks wait.
 */
public class GameEngine extends ViewGroup {
	/**
	 * The GL renderer that hands frames to the script; it also takes touches.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
		boolean onTouchEvent(MotionEvent event);
	}

	/** The calls the script finds on the global object "engine". */
	private static final String[] CALLS = {"alert", "dialog", "vibrate", "animate", "more",
			"setscore", "updatescore", "welcome", "addmenu", "removemenu", "cleanmenu",
			"addmessage", "addsystemmessage", "chatstyle", "request", "post", "query", "cancel",
			"payment", "requestresource", "requestrestable", "resourcedata", "existresource",
			"expireresource", "resourcepath", "settimer"};

	public Context context;
	/** Callbacks of the script dialogs that are showing. */
	public Vector<ObjNative> dialog_callbacks = new Vector<ObjNative>();
	public WeakReference<GLSurfaceView> glview;
	public GameEngine.Renderer renderer = new ScriptRenderer();
	public boolean shouldPause;
	/** 1 once the script has been run. */
	public int state;
	/** Pending script timers, earliest first; also the lock of every script run. */
	public final Vector<ScriptTimer> timers = new Vector<ScriptTimer>();
	/** Script calls handed in by native code, run by the next tick. */
	private final Vector<Runnable> pending = new Vector<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ScriptableObject scope;
	private WebRequestManager webRequests = new WebRequestManager(this);
	private PaymentManager payments = new PaymentManager(this);

	/** A script function due at a time. */
	static final class ScriptTimer {
		final long due;
		final ObjNative func;

		ScriptTimer(long due, ObjNative func) {
			this.due = due;
			this.func = func;
		}
	}

	/** One of CALLS: converts the script's arguments and hands them to api. */
	final class ScriptCall extends BaseFunction {
		private final String name;

		ScriptCall(Scriptable scope, String name) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.name = name;
		}

		@Override
		public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Vector<Object> a = new Vector<Object>();
			for (Object arg : args)
				a.add(toJava(arg));
			return toScript(cx, api(name, a));
		}
	}

	/** Hands surface, frames and touches to the script functions of the same names. */
	final class ScriptRenderer implements Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			call("surface_created", new Object[]{gl});
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			call("surface_changed", new Object[]{gl, width, height});
		}

		public void onDrawFrame(GL10 gl) {
			call("draw_frame", new Object[]{gl});
		}

		public boolean onTouchEvent(MotionEvent event) {
			call("touch", new Object[]{event.getAction(), (int) event.getX(), (int) event.getY()});
			return true;
		}
	}

	public GameEngine(Context context) {
		super(context);
		this.context = context;
	}

	/** A downloaded resource table is handed to the script's resource_table(name, data). */
	public void addResTable(String name) {
		pending.add(() -> call("resource_table",
				new Object[]{name, AppContext.getInstance().getGameCache().data(name)}));
	}

	/** Calls the global script function name, if the script defines one. */
	public void call(String name, Object[] args) {
		synchronized (timers) {
			if (scope == null)
				return;
			Object f = ScriptableObject.getProperty(scope, name);
			if (f instanceof Function)
				invoke((Function) f, args);
		}
	}

	/**
	 * Calls a script function native code holds. The call waits for the next tick, because callers
	 * hold their own locks, which a running script may be waiting for.
	 */
	public void callfunc(ObjNative func, Object[] args) {
		pending.add(() -> runfunc(func, args));
	}

	public void cleanup() {
		synchronized (timers) {
			scope = null;
			timers.clear();
			pending.clear();
			dialog_callbacks.clear();
		}
		removeAllViews();
	}

	/**
	 * Runs the script. On the game screen the renderer shows through a GLSurfaceView, with the
	 * activity's chat list over its lower third.
	 */
	public void initialize(byte[] script) {
		if (context instanceof CanvasActivity) {
			GLSurfaceView view = new GLSurfaceView(context);
			view.setRenderer(renderer);
			view.setOnTouchListener((v, event) -> renderer.onTouchEvent(event));
			glview = new WeakReference<GLSurfaceView>(view);
			addView(view);
			addView(((CanvasActivity) context).chat);
		}
		synchronized (timers) {
			org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
			try {
				cx.setOptimizationLevel(-1);
				scope = cx.initStandardObjects();
				Scriptable api = cx.newObject(scope);
				for (String name : CALLS)
					ScriptableObject.putProperty(api, name, new ScriptCall(scope, name));
				ScriptableObject.putProperty(scope, "engine", api);
				cx.evaluateString(scope, new String(script, StandardCharsets.UTF_8), "script", 1, null);
				state = 1;
			} catch (RhinoException e) {
				FileUtils.Logger.w("Failed to run script: " + e.getMessage());
			} finally {
				org.mozilla.javascript.Context.exit();
			}
		}
	}

	/** Returns the earlier of next and the first timer's due time. */
	public long next_timer(long next) {
		synchronized (timers) {
			return timers.isEmpty() ? next : Math.min(next, timers.get(0).due);
		}
	}

	/** A finished resource download is told to the script's resource_responsed(name, status). */
	public void requestResponsed(String name, int status) {
		pending.add(() -> call("resource_responsed", new Object[]{name, status}));
	}

	/** Runs, in order, the timers due by now. */
	public void run_timer(long now) {
		synchronized (timers) {
			while (!shouldPause && !timers.isEmpty() && timers.get(0).due <= now)
				runfunc(timers.remove(0).func, null);
		}
	}

	/** Runs the waiting callbacks and the script's tick function, unless paused. */
	public void tick() {
		synchronized (timers) {
			runPending();
			if (!shouldPause)
				call("tick", null);
		}
	}

	/** Nothing to mark: the JVM keeps a script object alive while Java holds it. */
	public void touchobj(Object obj) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, child instanceof ListView ? (b - t) * 2 / 3 : 0, r - l, b - t);
		}
	}

	private void runPending() {
		while (!shouldPause && !pending.isEmpty())
			pending.remove(0).run();
	}

	private void runfunc(ObjNative func, Object[] args) {
		synchronized (timers) {
			if (scope != null)
				invoke(func.function, args);
		}
	}

	private void invoke(Function f, Object[] args) {
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			Object[] a = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < a.length; i++)
				a[i] = toScript(cx, args[i]);
			f.call(cx, scope, scope, a);
		} catch (RhinoException e) {
			FileUtils.Logger.w("Script error: " + e.getMessage());
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	/** Integer -> number, byte[] -> string, List -> array, Map -> object, ObjNative -> function. */
	private Object toScript(org.mozilla.javascript.Context cx, Object value) {
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		if (value instanceof ObjNative)
			return ((ObjNative) value).function;
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			Object[] items = new Object[list.size()];
			for (int i = 0; i < items.length; i++)
				items[i] = toScript(cx, list.get(i));
			return cx.newArray(scope, items);
		}
		if (value instanceof Map) {
			Scriptable object = cx.newObject(scope);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				ScriptableObject.putProperty(object, StringUtils.utf8_decode(e.getKey()), toScript(cx, e.getValue()));
			return object;
		}
		if (value == null || value instanceof Number || value instanceof String || value instanceof Boolean)
			return value;
		return org.mozilla.javascript.Context.javaToJS(value, scope);
	}

	/** Number -> Integer, string -> String, array -> Vector, object -> HashMap, function -> ObjNative. */
	private Object toJava(Object value) {
		if (value == null || value instanceof Undefined || value instanceof UniqueTag)
			return null;
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof CharSequence)
			return value.toString();
		if (value instanceof Function)
			return new ObjNative((Function) value);
		if (value instanceof Wrapper)
			return ((Wrapper) value).unwrap();
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			Vector<Object> list = new Vector<Object>();
			for (int i = 0; i < array.getLength(); i++)
				list.add(toJava(ScriptableObject.getProperty(array, i)));
			return list;
		}
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			for (Object id : object.getIds())
				map.put(id, toJava(id instanceof Integer ? ScriptableObject.getProperty(object, (Integer) id)
						: ScriptableObject.getProperty(object, (String) id)));
			return map;
		}
		return value;
	}

	/** Does one of CALLS. Work on views and activities goes to the main thread. */
	private Object api(String name, Vector<Object> a) {
		CanvasActivity activity = context instanceof CanvasActivity ? (CanvasActivity) context : null;
		ResourceManager resources = AppContext.getInstance().getGameCache();
		switch (name) {
		case "alert":
			// (id, message, icon, up to three labels); alert_clicked(id, button) tells the press.
			handler.post(new AlertTask(this, a));
			break;
		case "dialog":
			// (id, message, icon, label, callback, ...)
			handler.post(() -> showDialog(a));
			break;
		case "vibrate":
			new VibrateThread((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE),
					StringUtils.sgetInt(a, 0)).start();
			break;
		case "animate":
			// (from alpha %, to alpha %, ms), looping on this view until replaced
			handler.post(() -> {
				AnimationSet set = new AnimationSet(true);
				AlphaAnimation fade = new AlphaAnimation(StringUtils.sgetInt(a, 0) / 100f,
						StringUtils.sgetInt(a, 1) / 100f);
				fade.setDuration(StringUtils.sgetInt(a, 2));
				set.addAnimation(fade);
				set.setAnimationListener(new LoopingAnimationListener(this, set));
				startAnimation(set);
			});
			break;
		case "more":
			handler.post(new ShowMoreTask(this));
			break;
		case "setscore":
			handler.post(new SetScoreTask(StringUtils.sgetInt(a, 0), str(a, 1)));
			break;
		case "updatescore":
			handler.post(new UpdateScoreTask(StringUtils.sgetInt(a, 0), str(a, 1)));
			break;
		case "welcome":
			handler.post(new ShowWelcomeTask(this));
			break;
		case "addmenu":
			// (title, action, icon resource, [subtitle, subaction, ...])
			if (activity != null) {
				GameMenu menu = new GameMenu(str(a, 0), (ObjNative) StringUtils.sget(a, 1),
						str(a, 2) == null ? null : resources.resourceImage(str(a, 2)));
				List<?> subs = (List<?>) StringUtils.sget(a, 3);
				for (int i = 0; subs != null && i + 1 < subs.size(); i += 2)
					menu.addSubMenu(StringUtils.utf8_decode(subs.get(i)), (ObjNative) subs.get(i + 1));
				activity.addMenu(menu);
			}
			break;
		case "removemenu":
			if (activity != null) {
				for (GameMenu menu : activity.menuVector) {
					if (menu.getTitle().equals(str(a, 0))) {
						activity.removeMenu(menu);
						break;
					}
				}
			}
			break;
		case "cleanmenu":
			if (activity != null)
				activity.cleanMenu();
			break;
		case "addmessage":
		case "addsystemmessage":
		case "chatstyle":
			if (activity != null)
				handler.post(() -> chat(activity, name, a));
			break;
		case "request":
			// (url, json, callback[, tag, param])
			if (a.size() <= 3)
				return webRequests.add(str(a, 0), StringUtils.sgetInt(a, 1) != 0, (ObjNative) StringUtils.sget(a, 2));
			return webRequests.add(str(a, 0), StringUtils.sgetInt(a, 1) != 0, (ObjNative) StringUtils.sget(a, 2),
					StringUtils.sgetInt(a, 3), StringUtils.sget(a, 4));
		case "post": {
			// (url, json, callback, form object or body text, tag, param)
			Object data = StringUtils.sget(a, 3);
			return webRequests.addPost(str(a, 0), StringUtils.sgetInt(a, 1) != 0, (ObjNative) StringUtils.sget(a, 2),
					data instanceof String ? StringUtils.utf8_encode((String) data) : data,
					StringUtils.sgetInt(a, 4), StringUtils.sget(a, 5));
		}
		case "query":
			// (api, params object, callback)
			return webRequests.addQuery(str(a, 0), (Map) StringUtils.sget(a, 1), (ObjNative) StringUtils.sget(a, 2));
		case "cancel":
			return webRequests.cancel(StringUtils.sgetInt(a, 0)) ? 1 : 0;
		case "payment":
			// (product id, description, icon url, quantity, callback)
			return payments.add(str(a, 0), str(a, 1), str(a, 2), StringUtils.sgetInt(a, 3),
					(ObjNative) StringUtils.sget(a, 4));
		case "requestresource":
			return resources.requestResource(str(a, 0)) ? 1 : 0;
		case "requestrestable":
			return resources.addResTableRequest(str(a, 0)) ? 1 : 0;
		case "resourcedata":
			return resources.data(str(a, 0));
		case "existresource":
			return resources.existResource(str(a, 0)) ? 1 : 0;
		case "expireresource":
			return resources.expireResource(str(a, 0)) ? 1 : 0;
		case "resourcepath":
			return resources.getFullPath(str(a, 0));
		case "settimer": {
			// (ms, callback): inserted after the timers due no later
			ScriptTimer timer = new ScriptTimer(System.currentTimeMillis() + StringUtils.sgetInt(a, 0),
					(ObjNative) StringUtils.sget(a, 1));
			int i = 0;
			while (i < timers.size() && timers.get(i).due <= timer.due)
				i++;
			timers.add(i, timer);
			break;
		}
		}
		return null;
	}

	private static String str(Vector<Object> a, int i) {
		return StringUtils.utf8_decode(StringUtils.sget(a, i));
	}

	/** A dialog whose buttons call the script callbacks beside their labels. */
	private void showDialog(Vector<Object> alerts) {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setTitle(ResourceHelper.string("note"))
				.setIcon(StringUtils.sgetInt(alerts, 2))
				.setMessage(str(alerts, 1)).create();
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL};
		for (int i = 3, j = 0; i < alerts.size() && j < 3; i += 2, j++) {
			ObjNative cb = (ObjNative) StringUtils.sget(alerts, i + 1);
			if (cb != null)
				dialog_callbacks.add(cb);
			dialog.setButton(buttons[j], str(alerts, i), new DialogButtonListener(this, cb, alerts, j, i));
		}
		dialog.setOnDismissListener(new DialogDismissListener(this, alerts));
		dialog.show();
	}

	/** The chat calls: addmessage(type, text), addsystemmessage(text), chatstyle(colour, alpha %, size, [colours]). */
	private static void chat(CanvasActivity activity, String name, Vector<Object> a) {
		if (activity.content == null)
			return;
		if (name.equals("addmessage")) {
			activity.addMessage(StringUtils.sgetInt(a, 0), str(a, 1));
		} else if (name.equals("addsystemmessage")) {
			activity.addSystemMessage(str(a, 0));
		} else {
			activity.content.defaultColor = StringUtils.sgetInt(a, 0);
			activity.content.alphaPercent = StringUtils.sgetInt(a, 1);
			activity.content.textSize = StringUtils.sgetInt(a, 2);
			activity.content.messageColors.clear();
			for (Object color : (List<?>) a.get(3))
				activity.content.messageColors.add(StringUtils.intValue(color));
		}
		activity.content.notifyDataSetChanged();
	}

	/**
	 * Alert data layout: index 1 is the message, 2 the icon, and 3 to 5 up to three button labels.
	 * Text is UTF-8 decoded.
	 */
	static final class AlertTask implements Runnable {
		final GameEngine engine;
		final Vector alertdata;

		AlertTask(GameEngine engine, Vector alertdata) {
			this.engine = engine;
			this.alertdata = alertdata;
		}

		public void run() {
			CustomDialog dialog = new CustomDialog.Builder(engine.context)
					.setTitle(ResourceHelper.string("note"))
					.setIcon(StringUtils.intValue(alertdata.get(2)))
					.setMessage(StringUtils.utf8_decode(alertdata.get(1))).create();
			// The cap of 6 limits buttons to positive, negative and neutral. E.g. size 5 gives only
			// positive and negative.
			for (int i = 3; i < Math.min(alertdata.size(), 6); i++) {
				if (i == 3)
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,
							StringUtils.utf8_decode(alertdata.get(i)),
							new AlertButtonListener(this, i));
				else if (i == 4)
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							StringUtils.utf8_decode(alertdata.get(i)),
							new AlertButtonListener(this, i));
				else if (i == 5)
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
							StringUtils.utf8_decode(alertdata.get(i)),
							new AlertButtonListener(this, i));
			}
			dialog.show();
		}
	}

	/**
	 * Tells the script's alert_clicked the alert's element 0 and the button number, index - 3.
	 */
	static final class AlertButtonListener implements DialogInterface.OnClickListener {
		final AlertTask alert;
		final int index;

		AlertButtonListener(AlertTask alert, int index) {
			this.alert = alert;
			this.index = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			alert.engine.call("alert_clicked", new Object[]{alert.alertdata.get(0), index - 3});
		}
	}

	/**
	 * Restarts animationSet on the view whenever an animation ends. Attached to that set, this makes
	 * it loop until the view's animation is replaced.
	 */
	static final class LoopingAnimationListener implements Animation.AnimationListener {
		final View view;
		final AnimationSet animationSet;

		LoopingAnimationListener(View view, AnimationSet animationSet) {
			this.view = view;
			this.animationSet = animationSet;
		}

		public void onAnimationEnd(Animation animation) {
			view.startAnimation(animationSet);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Passes element 0 of the alert data, the button number j and the label at index i to the
	 * script. A null callback does nothing.
	 */
	static final class DialogButtonListener implements DialogInterface.OnClickListener {
		final GameEngine engine;
		final ObjNative cb;
		final Vector alerts;
		final int j;
		final int i;

		DialogButtonListener(GameEngine engine, ObjNative cb, Vector alerts, int j, int i) {
			this.engine = engine;
			this.cb = cb;
			this.alerts = alerts;
			this.j = j;
			this.i = i;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (cb != null) {
				engine.callfunc(cb, new Object[]{alerts.get(0), j,
						alerts.get(i)});
			}
		}
	}

	/**
	 * Reads callbacks at indices 4, 6, and so on. Dismissing drops them from dialog_callbacks.
	 */
	static final class DialogDismissListener implements DialogInterface.OnDismissListener {
		final GameEngine engine;
		final Vector alerts;

		DialogDismissListener(GameEngine engine, Vector alerts) {
			this.engine = engine;
			this.alerts = alerts;
		}

		public void onDismiss(DialogInterface dialog) {
			for (int k = 3; k < alerts.size(); k += 2) {
				ObjNative cb = (ObjNative) alerts.get(k + 1);
				if (cb != null)
					engine.dialog_callbacks.remove(cb);
			}
		}
	}

	/**
	 * Runs vibrate off the caller's thread for duration milliseconds.
	 */
	static final class VibrateThread extends Thread {
		final Vibrator vibrator;
		final int duration;

		VibrateThread(Vibrator vibrator, int duration) {
			this.vibrator = vibrator;
			this.duration = duration;
		}

		public void run() {
			vibrator.vibrate(duration);
		}
	}

	/**
	 * Opens the "static_more" page in PPYSocialMoreActivity from the engine's context.
	 */
	static final class ShowMoreTask implements Runnable {
		final GameEngine engine;

		ShowMoreTask(GameEngine engine) {
			this.engine = engine;
		}

		public void run() {
			AppContext.getInstance().showWebActivity(engine.context, PPYSocialMoreActivity.class, "static_more");
		}
	}

	/**
	 * Passes score and boardID to AppContext.setScore when run.
	 */
	static final class SetScoreTask implements Runnable {
		final int score;
		final String boardID;

		SetScoreTask(int score, String boardID) {
			this.score = score;
			this.boardID = boardID;
		}

		public void run() {
			AppContext.getInstance().setScore(score, boardID);
		}
	}

	/**
	 * Passes score and boardID to AppContext.updateScore when run.
	 */
	static final class UpdateScoreTask implements Runnable {
		final int score;
		final String boardID;

		UpdateScoreTask(int score, String boardID) {
			this.score = score;
			this.boardID = boardID;
		}

		public void run() {
			AppContext.getInstance().updateScore(score, boardID);
		}
	}

	/**
	 * Opens the welcome page and closes a CanvasActivity host.
	 */
	static final class ShowWelcomeTask implements Runnable {
		final GameEngine engine;

		ShowWelcomeTask(GameEngine engine) {
			this.engine = engine;
		}

		public void run() {
			// Uses the application context because a CanvasActivity host is finished right after.
			AppContext.getInstance().showWebActivity(AppContext.getInstance().getApplicationContext(), PPYSocialWelcomeActivity.class, null, false, null);
			// Only a CanvasActivity host is closed; other contexts stay open.
			if (engine.context instanceof CanvasActivity) {
				((CanvasActivity) engine.context).finish();
			}
		}
	}
}
