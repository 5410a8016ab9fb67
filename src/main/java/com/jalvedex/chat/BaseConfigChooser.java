/*
 * Picks an EGL config by first asking EGL for every config that matches the attribute list given
 * at construction, then letting a subclass choose one of them. chooseConfig throws
 * IllegalArgumentException when nothing matches or when the subclass picks none, so callers never
 * get a null config.
 */
package com.jalvedex.chat;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An EGL config chooser that fails if a valid config is not found.
 */
public abstract class BaseConfigChooser {

	public BaseConfigChooser(int[] configSpec) {
		this.configSpec = configSpec;
	}
	
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		int[] num_config = new int[1];
		// This first call passes a null array only to learn how many configs match; the second
		// call fills an array of exactly that size.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config != null) {
			return config;
		} else {
			throw new IllegalArgumentException("No config chosen");
		}
	}

	/**
	 * Receives only configs EGL already matched; returning null makes the public chooseConfig
	 * throw.
	 */
	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

	private int[] configSpec;
}
