package com.jalvedex.chat;

import com.jalvedex.game.GameEngine;
import com.jalvedex.gamesdk.wallpaper.GameWallpaperService;

/**
 * Ticks the wallpaper's game engine and runs its timers, as CanvasActivity's tick thread does. It
 * ends once the service has dropped its engine.
 */
public class TickThread extends Thread {
	private GameWallpaperService service;

	public TickThread(GameWallpaperService service) {
		this.service = service;
	}

	@Override
	public void run() {
		long lastTime = 0;
		GameEngine engine;
		while ((engine = service.engine) != null) {
			engine.tick();
			Thread.yield();
			// Sleeps until 50 ms after the last wake-up or the next timer, whichever is earlier.
			long sleep = engine.next_timer(lastTime + 50L) - System.currentTimeMillis();
			try {
				Thread.sleep(Math.max(1, sleep));
			} catch (InterruptedException e) {
			}
			lastTime = System.currentTimeMillis();
			engine.run_timer(lastTime);
		}
	}
}
