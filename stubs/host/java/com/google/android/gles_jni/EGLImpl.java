// Stands in for the device's native EGL (android-all's EGLImpl, which Robolectric cannot load):
// EGLContext.getEGL() makes one of these; it is com.jalvedex.device.DeviceEgl. It comes before
// android-all on the test class path.
package com.google.android.gles_jni;

import com.jalvedex.device.DeviceEgl;

public class EGLImpl extends DeviceEgl {
}
