package com.jalvedex.chat;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys EGL window surfaces, retrying creation until it succeeds.
 */
public final class EglSurfaceHelper {

	/**
	 * Creates an EGL window surface, retrying if necessary.
	 */
	public static EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;
		// Exceptions count as failure and interrupts are ignored. It returns only with a non-null
		// surface, polling every 10 ms for as long as creation keeps failing.
		while(result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (Throwable t) {
			}
			if (result == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException exception) {
				}
			}
		}
		return result;
	}

	/**
	 * Destroys an EGL surface.
	 */
	public static void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}

}
