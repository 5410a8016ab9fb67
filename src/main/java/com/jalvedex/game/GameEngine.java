package com.jalvedex.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Runs the game script and shows what its renderer draws.
 */
public class GameEngine extends ViewGroup {
	/**
	 * The GL renderer that hands frames to the script; it also takes touches.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
		boolean onTouchEvent(MotionEvent event);
	}

	public Context context;
	public Vector dialog_callbacks;
	public WeakReference<GLSurfaceView> glview;
	public GameEngine.Renderer renderer;
	public boolean shouldPause;
	public int state;
	public Object timers;

	public GameEngine(Context context) {
		super(context);
		this.context = context;
	}

	public void addResTable(String name) {
	}

	public void call(String name, Object[] args) {
	}

	public void callfunc(ObjNative func, Object[] args) {
	}

	public void cleanup() {
	}

	public void initialize(byte[] script) {
	}

	public long next_timer(long now) {
		return 0;
	}

	public void requestResponsed(String name, int status) {
	}

	public void run_timer(long now) {
	}

	public void tick() {
	}

	public void touchobj(Object obj) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
