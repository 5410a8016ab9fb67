/*
 * Drives GLWallpaperService's wallpaper engine through surface creation, sizing, loss and
 * recreation. It checks both the renderer callbacks the engine makes and the EGL calls it leaves
 * in the device log. A Recorder renderer appends each callback to the shared seen list, device()
 * reads the call log behind EGLContext.getEGL(), and released() compares creation and destruction
 * counts in that log. Both logs are cleared before the first surface, so the counts start at zero.
 * The test expects rendering to wait for a size, to start over from onSurfaceCreated after a loss,
 * and to run queued events on renderThread.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.jalvedex.TestSupport;
import com.jalvedex.game.GameEngine;
import com.jalvedex.gamesdk.wallpaper.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GLRenderThreadTest extends TestSupport {
	/** The calls kept by the device stand-in (stubs/host/java/com/jalvedex/device/DeviceEgl). */
	@SuppressWarnings("unchecked")
	public static List<String> device() {
		// The object from EGLContext.getEGL() also implements Supplier, and its get() returns the
		// live call log, which callers may clear as the test does.
		return ((Supplier<List<String>>) EGLContext.getEGL()).get();
	}

	/** True when every context, window surface and display use made on the device is released. */
	public static boolean released() {
		// Counts on one snapshot so all three comparisons see the same log. For example, two
		// eglCreateContext entries and one eglDestroyContext entry make the result false.
		List<String> c = new ArrayList<String>(device());
		return Collections.frequency(c, "eglCreateContext") == Collections.frequency(c, "eglDestroyContext")
				&& Collections.frequency(c, "eglCreateWindowSurface") == Collections.frequency(c, "eglDestroySurface")
				&& Collections.frequency(c, "eglInitialize") == Collections.frequency(c, "eglTerminate");
	}

	/**
	 * Synchronized because the render thread adds to it while the test thread reads its size and
	 * sublists.
	 */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	static class Recorder implements GameEngine.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) { seen.add("created"); }
		public void onSurfaceChanged(GL10 gl, int w, int h) { seen.add("changed " + w + "x" + h); }
		/**
		 * glClear goes through the device GL, so frames show up in the call log.
		 * GL_COLOR_BUFFER_BIT is 16384, which is why the test looks for glClear(16384).
		 */
		public void onDrawFrame(GL10 gl) { gl.glClear(GL10.GL_COLOR_BUFFER_BIT); seen.add("frame"); }
		public boolean onTouchEvent(MotionEvent event) { return true; }
	}

	@Test
	public void surfaceLossReleasesEglAndANewSurfaceStartsOver() throws Exception {
		GLWallpaperService service = Robolectric.buildService(GLWallpaperService.class).create().get();
		GLWallpaperService.WallpaperEngine we = (GLWallpaperService.WallpaperEngine) service.onCreateEngine();
		GameEngine engine = new GameEngine(service);
		engine.renderer = new Recorder();
		we.setRenderer(new GLWallpaperService.WallpaperRenderer(service, engine));
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		seen.clear();
		device().clear();
		we.onSurfaceCreated(holder);
		// A fixed pause, because nothing should happen here: no callback may arrive until
		// onSurfaceChanged supplies a size.
		Thread.sleep(100);
		assertTrue("no frame before a size", seen.isEmpty());
		we.onSurfaceChanged(holder, 0, 480, 800);
		// Waits for more than three entries, so at least a second frame has been drawn before the
		// order is checked.
		assertTrue(waitFor(() -> seen.size() > 3, 3000));
		assertEquals(List.of("created", "changed 480x800", "frame"), seen.subList(0, 3));
		assertTrue(device().contains("glClear(16384)"));

		we.onSurfaceDestroyed(holder);
		// released() is checked right after onSurfaceDestroyed returns, so EGL teardown is
		// expected to finish within that call.
		assertTrue(released());
		seen.clear();
		we.onSurfaceCreated(holder);
		assertTrue(waitFor(() -> seen.size() > 2, 3000));
		// The size 480x800 returns without a new onSurfaceChanged, so the engine keeps the last
		// size across the lost surface.
		assertEquals(List.of("created", "changed 480x800", "frame"), seen.subList(0, 3));

		Thread[] ranOn = new Thread[1];
		// A one-element array lets the lambda record the thread it ran on.
		we.queueEvent(() -> ranOn[0] = Thread.currentThread());
		assertTrue(waitFor(() -> ranOn[0] != null, 3000));
		assertSame(we.renderThread, ranOn[0]);
		we.onDestroy();
		// The test expects onDestroy to stop the render thread before it returns, and to release
		// everything EGL made.
		assertFalse(we.renderThread.isAlive());
		assertTrue(released());
	}
}
