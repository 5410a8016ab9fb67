package com.jalvedex.chat;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;
import com.jalvedex.game.GameEngine;
import com.jalvedex.gamesdk.wallpaper.GLWallpaperService;
import com.jalvedex.gamesdk.wallpaper.GameWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class TickThreadTest extends TestSupport {
	/** The wallpaper runs the game script asset: offsets and frames reach it, and its timer ticks. */
	@Test
	public void wallpaperRunsTheScriptAsset() throws Exception {
		GameWallpaperService service = Robolectric.buildService(GameWallpaperService.class).create().get();
		GameEngine engine = service.engine;
		assertEquals(1, engine.state);
		List<String> calls = new Vector<String>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
				(proxy, method, args) -> calls.add(method.getName() + Arrays.toString(args)) ? null : null);
		new GLWallpaperService.WallpaperRenderer(service, engine).onOffsetsChanged(0.25f, 0, 0, 0, 0, 0);
		engine.renderer.onDrawFrame(gl);
		assertEquals(Arrays.asList("glClearColor[0.25, 0.4, 0.6, 1.0]", "glClear[16384]"), calls);
		// The script's timer, run by the tick thread after a second, turns blue to 0.2.
		assertTrue(waitFor(() -> {
			engine.renderer.onDrawFrame(gl);
			return calls.contains("glClearColor[0.25, 0.4, 0.2, 1.0]");
		}, 3000));

		Field field = GameWallpaperService.class.getDeclaredField("tickThread");
		field.setAccessible(true);
		Thread tick = (Thread) field.get(service);
		service.onDestroy();
		tick.join(1000);
		assertFalse(tick.isAlive());
	}
}
