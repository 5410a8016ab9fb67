// Stands in for the device's native EGL context (android-all's EGLContextImpl, whose GLImpl
// Robolectric cannot load); EGL10.EGL_NO_CONTEXT is one. It comes before android-all on the test
// class path.
package com.google.android.gles_jni;

import com.jalvedex.device.DeviceEgl;

public class EGLContextImpl extends DeviceEgl.Context {
	public EGLContextImpl(long handle) {
	}
}
