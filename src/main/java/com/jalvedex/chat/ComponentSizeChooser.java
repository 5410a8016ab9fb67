/*
 * Chooses the EGL config whose red, green, blue and alpha sizes are closest to the requested ones,
 * among configs with at least the requested depth and stencil. The constructor passes every
 * requested size to EGL as an EGL_NONE-terminated spec, and EGL treats those sizes as minimums.
 * The chooser then scores each returned config with the findConfigAttrib helper.
 */
package com.jalvedex.chat;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Choose a configuration closest to the specified r,g,b,a sizes, with at
 * least the specified depth and stencil sizes.
 */
public class ComponentSizeChooser extends BaseConfigChooser {

	public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
		super(new int[] { 
				EGL10.EGL_RED_SIZE, redSize, 
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize, 
				EGL10.EGL_ALPHA_SIZE, alphaSize, 
				EGL10.EGL_DEPTH_SIZE, depthSize,
				EGL10.EGL_STENCIL_SIZE, stencilSize, 
				EGL10.EGL_NONE 
		});
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig closestConfig = null;
		// Starting distance; only configs scoring below it can be chosen.
		int closestDistance = 1000;
		for (EGLConfig config : configs) {
			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			// Depth and stencil act as minimums: a config with less is skipped whatever its colour
			// sizes are.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				// Sum of absolute bit differences; for example, asking for 8,8,8,8 and getting
				// 5,6,5,0 scores 3+2+3+8 = 16.
				int distance = Math.abs(r - redSize) + Math.abs(g - greenSize) +
						Math.abs(b - blueSize) + Math.abs(a - alphaSize);
				// Strict less-than keeps the earliest config on a tie.
				if (distance < closestDistance) {
					closestDistance = distance;
					closestConfig = config;
				}
			}
		}
		// Null when no config passes the depth and stencil test, which the base class turns into
		// an exception.
		return closestConfig;
	}  
	/**
	 * Reads one attribute into the shared one-element tempValue, falling back to defaultValue when
	 * EGL reports failure.
	 */
	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		if (egl.eglGetConfigAttrib(display, config, attribute, tempValue)) {
			return tempValue[0];
		}
		return defaultValue;
	}
	private int[] tempValue = new int[1];
	
	/**
	 * Protected so a subclass can change the colour targets after super() has already built the
	 * EGL spec.
	 */
	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	private int alphaSize;
	private int depthSize;
	private int stencilSize;
}
