package com.jalvedex.chat;

import android.view.SurfaceHolder;

import com.jalvedex.gamesdk.wallpaper.GLWallpaperService;

import java.util.ArrayList;

/**
 * The wallpaper's GL thread: owns the EGL session and calls the renderer.
 */
public class GLRenderThread extends Thread {
	public final Object lock = new Object();
	public final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
	public boolean eventPending;
	public int renderMode;
	public boolean renderRequested;
	public boolean shouldExit;
	public GLWallpaperService.WallpaperRenderer renderer;
	private BaseConfigChooser configChooser;
	private EglContextFactory contextFactory;
	private EglSurfaceHelper surfaceHelper;
	private CommandHandler glWrapper;

	public GLRenderThread(GLWallpaperService.WallpaperRenderer renderer, BaseConfigChooser configChooser,
			EglContextFactory contextFactory, EglSurfaceHelper surfaceHelper, CommandHandler glWrapper) {
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceHelper = surfaceHelper;
		this.glWrapper = glWrapper;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onWindowResize(int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed() {
	}
}
