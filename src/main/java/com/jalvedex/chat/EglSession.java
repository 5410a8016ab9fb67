package com.jalvedex.chat;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The constructor sets only configChooser and glWrapper. egl, display, surface and context must be
 * assigned before swap or finish.
 */
final class EglSession {
	EGL10 egl;
	EGLConfig config;
	EGLSurface surface;
	EGLDisplay display;
	EGLContext context;
	GLSurfaceView.GLWrapper glWrapper;
	
	BaseConfigChooser configChooser;
	
	public EglSession(BaseConfigChooser configChooser, EglContextFactory factory, EglSurfaceHelper surfaceHelper, GLSurfaceView.GLWrapper glWrapper) {
		this.configChooser = configChooser;
		this.glWrapper = glWrapper;
	}

	// Returns false if swapping throws or the EGL context was lost.
	public final boolean swap() {        
		try {
			egl.eglSwapBuffers(display, surface);
		} catch (Exception e) {
			return false;
		}
		// Only context loss counts as failure here; any other EGL error still returns true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}
	
	/**
	 * Destroys the context before terminating its display. Fields are nulled, so a repeat call
	 * does nothing.
	 */
	public final void finish() {
		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
		}
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
		}
	}
}
