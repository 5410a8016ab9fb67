package com.jalvedex.chat;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.jalvedex.gamesdk.wallpaper.GLWallpaperService;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper's GL thread: owns the EGL session and calls the renderer. It draws while it has a
 * surface with a size and is not paused: continuously in render mode 1; in mode 0 only when a
 * render is requested or the surface is new or resized. EGL is released on pause, surface loss
 * and exit.
 */
public class GLRenderThread extends Thread {
	public final Object lock = new Object();
	public final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
	public boolean eventPending;
	/** 1 draws continuously (the default); 0 draws when a render is requested. */
	public int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	public boolean renderRequested;
	public boolean shouldExit;
	public GLWallpaperService.WallpaperRenderer renderer;
	private BaseConfigChooser configChooser;
	private EglContextFactory contextFactory;
	private EglSurfaceHelper surfaceHelper;
	private GLSurfaceView.GLWrapper glWrapper;
	// The fields below are guarded by lock; session is set and cleared only on this thread.
	private boolean paused;
	private SurfaceHolder holder;
	private int width;
	private int height;
	private boolean sizeChanged;
	private EglSession session;

	public GLRenderThread(GLWallpaperService.WallpaperRenderer renderer, BaseConfigChooser configChooser,
			EglContextFactory contextFactory, EglSurfaceHelper surfaceHelper, GLSurfaceView.GLWrapper glWrapper) {
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceHelper = surfaceHelper;
		this.glWrapper = glWrapper;
	}

	@Override
	public void run() {
		try {
			loop();
		} catch (InterruptedException e) {
			// ends the thread
		} finally {
			synchronized (lock) {
				release();
				lock.notifyAll();
			}
		}
	}

	private void loop() throws InterruptedException {
		GL10 gl = null;
		while (true) {
			boolean created = false;
			boolean changed;
			boolean draw;
			int w;
			int h;
			synchronized (lock) {
				while (true) {
					if (shouldExit)
						return;
					boolean ready = !paused && holder != null && width > 0 && height > 0;
					if (!ready && session != null) {
						release();
						lock.notifyAll();
					}
					if (ready && (session == null || sizeChanged || eventPending || renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))
						break;
					lock.wait();
				}
				if (session == null) {
					gl = startEgl();
					created = true;
				}
				changed = created || sizeChanged;
				draw = changed || renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
				sizeChanged = false;
				renderRequested = false;
				eventPending = false;
				w = width;
				h = height;
			}
			runEvents();
			if (created)
				renderer.onSurfaceCreated(gl, session.config);
			if (changed)
				renderer.onSurfaceChanged(gl, w, h);
			if (draw) {
				renderer.onDrawFrame(gl);
				// a lost context is released here and made again on the next pass
				if (!session.swap()) {
					synchronized (lock) {
						release();
					}
				}
			}
		}
	}

	/**
	 * Sets EGL up on the holder's surface; called holding lock.
	 */
	private GL10 startEgl() {
		EglSession s = new EglSession(configChooser, contextFactory, surfaceHelper, glWrapper);
		session = s;
		s.egl = (EGL10) EGLContext.getEGL();
		s.display = s.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		s.egl.eglInitialize(s.display, new int[2]);
		s.config = configChooser.chooseConfig(s.egl, s.display);
		s.context = s.egl.eglCreateContext(s.display, s.config, EGL10.EGL_NO_CONTEXT, null);
		s.surface = EglSurfaceHelper.createWindowSurface(s.egl, s.display, s.config, holder);
		s.egl.eglMakeCurrent(s.display, s.surface, s.surface, s.context);
		return (GL10) s.context.getGL();
	}

	/**
	 * Destroys the surface, the context and the display's use; called holding lock.
	 */
	private void release() {
		EglSession s = session;
		if (s == null)
			return;
		session = null;
		if (s.surface != null) {
			s.egl.eglMakeCurrent(s.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			EglSurfaceHelper.destroySurface(s.egl, s.display, s.surface);
			s.surface = null;
		}
		s.finish();
	}

	private void runEvents() {
		ArrayList<Runnable> events;
		// queueEvent guards the queue with this thread's monitor
		synchronized (this) {
			events = new ArrayList<Runnable>(eventQueue);
			eventQueue.clear();
		}
		for (Runnable event : events)
			event.run();
	}

	/**
	 * Waits, holding lock, until this thread has released EGL or ended.
	 */
	private void waitReleased() {
		while (session != null && isAlive()) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public int getRenderMode() {
		return renderMode;
	}

	/**
	 * Stops drawing and returns once EGL is released.
	 */
	public void onPause() {
		synchronized (lock) {
			paused = true;
			lock.notifyAll();
			waitReleased();
		}
	}

	public void onResume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void onWindowResize(int width, int height) {
		synchronized (lock) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			lock.notifyAll();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (lock) {
			this.holder = holder;
			lock.notifyAll();
		}
	}

	/**
	 * Returns once this thread no longer uses the surface.
	 */
	public void surfaceDestroyed() {
		synchronized (lock) {
			holder = null;
			lock.notifyAll();
			waitReleased();
		}
	}
}
