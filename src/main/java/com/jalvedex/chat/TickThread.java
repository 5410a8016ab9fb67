package com.jalvedex.chat;

import com.jalvedex.gamesdk.wallpaper.GameWallpaperService;

/**
 * Ticks the wallpaper's game engine.
 */
public class TickThread extends Thread {
	private GameWallpaperService service;

	public TickThread(GameWallpaperService service) {
		this.service = service;
	}
}
