/*
 * Runs a GL-rendered live wallpaper. Each engine owns a GLRenderThread, built in setRenderer from
 * an EGL config chooser, a context factory and a window-surface factory. The wallpaper system's
 * surface, visibility, touch and offset callbacks are passed to that thread or its renderer, and
 * WallpaperRenderer passes GL calls on to the game engine's renderer. The EGL setters must be
 * called before setRenderer, and setRenderer before any surface or visibility callback, since
 * those read renderThread.
 */
package com.jalvedex.gamesdk.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalvedex.chat.BaseConfigChooser;
import com.jalvedex.chat.ComponentSizeChooser;
import com.jalvedex.chat.EglContextFactory;
import com.jalvedex.chat.EglSurfaceHelper;
import com.jalvedex.chat.FileUtils.Logger;
import com.jalvedex.chat.GLRenderThread;
import com.jalvedex.chat.Rgb565ConfigChooser;
import com.jalvedex.game.GameEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	/**
	 * Passes each GL callback straight to the game engine's renderer, so the engine it wraps must
	 * not be null.
	 */
	public static final class WallpaperRenderer {
		
		private GameEngine engine;
		
		public WallpaperRenderer(Context context, GameEngine engine) {
			this.engine = engine;
		}
		
		public final void onDrawFrame(GL10 gl)
		{
			this.engine.renderer.onDrawFrame(gl);
		}

		public final void onOffsetsChanged(float xOffset ,float yOffset,float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			// Offsets reach the script only while engine.state is 1. The fractional values are
			// sent as whole percentages, truncated: xOffset 0.5 becomes 50 and a step of 0.333
			// becomes 33. Pixel offsets pass through unchanged.
			if(this.engine.state==1){
				this.engine.call("offset", new Object[]{(int) (xOffset *100),(int) (yOffset *100),(int) (xOffsetStep *100),(int) (yOffsetStep *100),xPixelOffset,yPixelOffset});
			}
		}

		public final void onSurfaceChanged(GL10 gl, int widthPixels, int heightPixels)
		{
			this.engine.renderer.onSurfaceChanged(gl,widthPixels,heightPixels);
		}

		public final void onSurfaceCreated(GL10 gl,EGLConfig config)
		{
			this.engine.renderer.onSurfaceCreated(gl,config);
		}
		
		public final void onTouchEvent(MotionEvent motionEvent)
		{
			this.engine.renderer.onTouchEvent(motionEvent);
		}
	}
	
public class WallpaperEngine extends Engine {
		
		public GLRenderThread renderThread;
		/**
		 * The EGL configuration is collected here before setRenderer and handed to the render
		 * thread there. Any field left null is replaced by a default.
		 */
		private BaseConfigChooser eglConfigChooser;
		private EglContextFactory eglContextFactory;
		private EglSurfaceHelper eglWindowSurfaceFactory;
		private GLSurfaceView.GLWrapper glWrapper;
		private int debugFlags;
		
		/**
		 * Guards the EGL setters and setRenderer, so the configuration cannot change once the
		 * render thread exists.
		 */
		private void checkRenderThreadState()
		{
			if(this.renderThread != null)
				throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
		
		public int getDebugFlags()
		{
			return this.debugFlags;
		}

		public int getRenderMode()
		{
			// Reads the render thread's mode, so setRenderer must have run first.
			return this.renderThread.getRenderMode();
		}
		
		public WallpaperEngine() {
			super();
			Logger.w("engine new");
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Logger.w("engine create");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The exit flag is set under the thread's lock and notifyAll wakes the thread if it is
			// waiting. join then blocks until the thread has ended.
			GLRenderThread thread = this.renderThread;
			// ask the render thread to exit and wait for it
			synchronized (thread.lock) {
				thread.shouldExit = true;
				thread.lock.notifyAll();
			}
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status instead of swallowing it, so code further up the
				// stack can still see it.
				Thread.currentThread().interrupt();
			}
			Logger.w("engine destroy");
		}
		
		@Override
		public void onOffsetsChanged(float xOffset ,float yOffset,float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Runs directly on the wallpaper callback thread, not queued to the render thread. The
			// same holds for touch events.
			this.renderThread.renderer.onOffsetsChanged(xOffset,yOffset,xOffsetStep,yOffsetStep,xPixelOffset,yPixelOffset);
		}
		
		public void onPause() {
			this.renderThread.onPause();
		}

		public void onResume() {
			this.renderThread.onResume();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			this.renderThread.onWindowResize(width, height);
			super.onSurfaceChanged(surfaceHolder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			// Surface lifecycle events go to the render thread before the superclass sees them.
			// They require setRenderer to have run.
			this.renderThread.surfaceCreated(surfaceHolder);
			super.onSurfaceCreated(surfaceHolder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			this.renderThread.surfaceDestroyed();
			super.onSurfaceDestroyed(surfaceHolder);
		}
		
		@Override
		public void onTouchEvent(MotionEvent motionEvent) {
			this.renderThread.renderer.onTouchEvent(motionEvent);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Visibility drives pause and resume, so a hidden wallpaper pauses its render thread.
			if (visible) {
				onResume();
			} else {
				onPause();
			}
			super.onVisibilityChanged(visible);
		}
		
		public void queueEvent(Runnable runnable)
		{
			GLRenderThread thread = this.renderThread;
			// Takes the thread's monitor and then its lock, in that order. The runnable is queued
			// first, then eventPending is raised and notifyAll wakes a waiting thread to pick it
			// up.
			synchronized (thread) {
				thread.eventQueue.add(runnable);
				synchronized (thread.lock) {
					thread.eventPending = true;
					thread.lock.notifyAll();
					return;
				}
			}
		}
		
		public void requestRender()
		{
			GLRenderThread thread = this.renderThread;
			// Sets renderRequested under the lock and wakes the thread to ask for a redraw.
			synchronized (thread.lock) {
				thread.renderRequested = true;
				thread.lock.notifyAll();
				return;
			}
		}
		
		public void setDebugFlags(int flags)
		{
			this.debugFlags = flags;
		}
		
		public void setEGLConfigChooser(int redSize, int greenSize,
				int blueSize, int alphaSize, int depthSize, int stencilSize)
		{
			setEGLConfigChooser(new ComponentSizeChooser(redSize, greenSize,
					blueSize, alphaSize, depthSize, stencilSize));
		}
		
		public void setEGLConfigChooser(BaseConfigChooser configChooser)
		{
			checkRenderThreadState();
			this.eglConfigChooser = configChooser;
		}
		
		public void setEGLConfigChooser(boolean needDepth)
		{
			setEGLConfigChooser(new Rgb565ConfigChooser(needDepth));
		}

		public void setEGLContextFactory(EglContextFactory factory)
		{
			checkRenderThreadState();
			this.eglContextFactory = factory;
		}
		
		public void setEGLWindowSurfaceFactory(EglSurfaceHelper factory)
		{
			checkRenderThreadState();
			this.eglWindowSurfaceFactory = factory;
		}
		
		public void setGLWrapper(GLSurfaceView.GLWrapper wrapper)
		{
			this.glWrapper = wrapper;
		}

		public void setRenderMode(int renderMode)
		{
			GLRenderThread thread = this.renderThread;
			// Accepts only values from RENDERMODE_WHEN_DIRTY (0) to RENDERMODE_CONTINUOUSLY (1).
			// Only continuous mode wakes the thread, so that a thread waiting for a request starts
			// drawing again.
			if (renderMode < GLSurfaceView.RENDERMODE_WHEN_DIRTY || renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY)
				throw new IllegalArgumentException("renderMode");
			synchronized (thread.lock) {
				thread.renderMode = renderMode;
				if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
					thread.lock.notifyAll();
			}
		}

		public void setRenderer(WallpaperRenderer renderer)
		{
			checkRenderThreadState();
			// Unset choices get defaults: an RGB565 chooser with depth, and new context and
			// window-surface factories. glWrapper may stay null.
			if (this.eglConfigChooser == null)
				this.eglConfigChooser = new Rgb565ConfigChooser(true);
			if (this.eglContextFactory == null)
				this.eglContextFactory = new EglContextFactory();
			if (this.eglWindowSurfaceFactory == null)
				this.eglWindowSurfaceFactory = new EglSurfaceHelper();
			this.renderThread = new GLRenderThread(renderer, this.eglConfigChooser,this.eglContextFactory, this.eglWindowSurfaceFactory,this.glWrapper);
			// The thread starts at once. Any later EGL setter or setRenderer call throws
			// IllegalStateException.
			this.renderThread.start();
		}
	}
}
