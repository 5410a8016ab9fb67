/*
 * Drives a GameWallpaperEngine by hand through surface creation, sizing, visibility, touch,
 * offsets, render modes and destroy. It checks the render thread's work in the device call log
 * from GLRenderThreadTest.device(). Frames are counted as glClear(16384) entries, and what the
 * wallpaper script did is read from the colours passed to glClearColor. Every check polls or
 * sleeps because the render and tick threads run on their own.
 */
package com.jalvedex.gamesdk.wallpaper;

import static com.jalvedex.chat.GLRenderThreadTest.device;
import static com.jalvedex.chat.GLRenderThreadTest.released;
import static org.junit.Assert.*;

import android.graphics.PixelFormat;
import android.view.MotionEvent;

import com.jalvedex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameWallpaperServiceTest extends TestSupport {
	static int frames() {
		// The log is copied first, so counting does not walk the live list while the render thread
		// appends to it.
		return Collections.frequency(new ArrayList<String>(device()), "glClear(16384)");
	}

	/** Whether the script has cleared the screen with a colour starting so. */
	static boolean cleared(String colour) {
		return new ArrayList<String>(device()).stream().anyMatch(c -> c.startsWith("glClearColor(" + colour));
	}

	@Test
	public void wallpaperDrawsTheScriptAndFollowsTouchOffsetsVisibilityAndRenderMode() throws Exception {
		// Emptying the shared log makes every count start from this test.
		device().clear();
		ServiceController<GameWallpaperService> controller = Robolectric.buildService(GameWallpaperService.class).create();
		GameWallpaperService service = controller.get();
		GameWallpaperService.GameWallpaperEngine we = (GameWallpaperService.GameWallpaperEngine) service.onCreateEngine();
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		we.onCreate(holder);
		we.onSurfaceCreated(holder);
		we.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		we.onVisibilityChanged(true);
		// wallpaper_initialize set red to 0; surface_changed set the viewport before the first frame
		assertTrue(waitFor(() -> frames() >= 3, 3000));
		assertTrue(waitFor(() -> cleared("0.0, 0.4, "), 3000));
		List<String> calls = new ArrayList<String>(device());
		int viewport = calls.indexOf("glViewport(0, 0, 480, 800)");
		// The viewport for the 480 by 800 surface must be set after the context is made current
		// and before the first frame is cleared.
		assertTrue(viewport > calls.indexOf("eglMakeCurrent") && viewport < calls.indexOf("glClear(16384)"));

		we.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(waitFor(() -> cleared("0.0, 0.6, "), 3000));
		// The x offset 0.25 becomes the red part of the clear colour.
		we.onOffsetsChanged(0.25f, 0f, 0.5f, 0f, 120, 0);
		assertTrue(waitFor(() -> cleared("0.25, 0.6, "), 3000));
		// the script's one-second timer, run by the tick thread, turns blue to 0.2
		assertTrue(waitFor(() -> cleared("0.25, 0.6, 0.2"), 3000));
		// With state 0, the offset change to 0.75 appears in none of three later frames. State 1
		// restores the normal handling.
		service.engine.state = 0;
		we.onOffsetsChanged(0.75f, 0f, 0.5f, 0f, 360, 0);
		int k = frames();
		assertTrue(waitFor(() -> frames() > k + 2, 3000));
		assertFalse(cleared("0.75, "));
		service.engine.state = 1;

		we.onVisibilityChanged(false);
		int n = frames();
		// Going invisible makes released() report true, and the frame count then holds still for
		// 200 ms.
		assertTrue(released());
		Thread.sleep(200);
		assertEquals(n, frames());
		we.onVisibilityChanged(true);
		assertTrue(waitFor(() -> frames() > n + 2, 3000));

		// Render mode 0 stops continuous frames after 100 ms to settle. Each requestRender() then
		// draws exactly one frame.
		we.setRenderMode(0);
		Thread.sleep(100);
		int m = frames();
		Thread.sleep(200);
		assertEquals(m, frames());
		we.requestRender();
		assertTrue(waitFor(() -> frames() == m + 1, 3000));
		Thread.sleep(200);
		assertEquals(m + 1, frames());
		assertThrows(IllegalArgumentException.class, () -> we.setRenderMode(2));

		// onDestroy ends the render thread and makes released() true. The service's destroy then
		// drops its engine, and its tick thread must end within a second.
		we.onDestroy();
		assertFalse(we.renderThread.isAlive());
		assertTrue(released());
		Field field = GameWallpaperService.class.getDeclaredField("tickThread");
		field.setAccessible(true);
		Thread tick = (Thread) field.get(service);
		controller.destroy();
		assertNull(service.engine);
		tick.join(1000);
		assertFalse(tick.isAlive());
	}
}
