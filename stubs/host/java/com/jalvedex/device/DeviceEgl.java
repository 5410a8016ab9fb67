// Stands in for the device's EGL and GL (the native EGLImpl/GLImpl behind EGLContext.getEGL()),
// which Robolectric lacks. Robolectric never loads javax.* classes into its sandbox, so
// EGLContext.getEGL() cannot be shadowed; instead com.google.android.gles_jni.EGLImpl and
// EGLContextImpl in this folder come before android-all on the test class path and are this EGL
// and its contexts. The EGL offers two configs, keeps the contexts and window surfaces made on it,
// paces eglSwapBuffers like a 60 Hz display, and gives each context a GL10 proxy. Every EGL and GL
// call made on the device is kept in order ("eglSwapBuffers", "glClear(16384)"); sandboxed code
// reads that list through ((Supplier<List<String>>) EGLContext.getEGL()).get().
package com.jalvedex.device;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class DeviceEgl implements EGL10, Supplier<List<String>> {
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** The device's configs: RGB565 with 16-bit depth, RGBA8888 with 24-bit depth and 8-bit stencil. */
	private static final Config[] CONFIGS = {
			new Config(5, 6, 5, 0, 16, 0), new Config(8, 8, 8, 8, 24, 8) };
	private final EGLDisplay display = new EGLDisplay() {
	};
	private final Set<EGLContext> contexts = ConcurrentHashMap.newKeySet();
	private final Set<EGLSurface> surfaces = ConcurrentHashMap.newKeySet();

	public List<String> get() {
		return calls;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		calls.add("eglGetDisplay");
		return display;
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		calls.add("eglInitialize");
		if (version != null) {
			version[0] = 1;
			version[1] = 4;
		}
		return display == this.display;
	}

	public boolean eglTerminate(EGLDisplay display) {
		calls.add("eglTerminate");
		return display == this.display;
	}

	/** Sizes in the spec are minimums; other attributes are not checked. */
	public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] num) {
		calls.add("eglChooseConfig");
		int n = 0;
		for (Config c : CONFIGS) {
			if (c.matches(spec)) {
				if (configs != null && n < size)
					configs[n] = c;
				n++;
			}
		}
		num[0] = configs == null ? n : Math.min(n, size);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		calls.add("eglGetConfigAttrib");
		Integer v = ((Config) config).get(attribute);
		if (v == null)
			return false;
		value[0] = v;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		calls.add("eglCreateContext");
		EGLContext c = new Context();
		contexts.add(c);
		return c;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		calls.add("eglDestroyContext");
		return contexts.remove(context);
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
		calls.add("eglCreateWindowSurface");
		EGLSurface s = new EGLSurface() {
		};
		surfaces.add(s);
		return s;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		calls.add("eglDestroySurface");
		return surfaces.remove(surface);
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		calls.add("eglMakeCurrent");
		return context == EGL_NO_CONTEXT || contexts.contains(context) && surfaces.contains(draw);
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		calls.add("eglSwapBuffers");
		return surfaces.contains(surface);
	}

	public int eglGetError() {
		calls.add("eglGetError");
		return EGL_SUCCESS;
	}

	public boolean eglReleaseThread() {
		calls.add("eglReleaseThread");
		return true;
	}

	public boolean eglWaitGL() {
		calls.add("eglWaitGL");
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		calls.add("eglWaitNative");
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
		throw new UnsupportedOperationException();
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
		throw new UnsupportedOperationException();
	}

	public EGLContext eglGetCurrentContext() {
		throw new UnsupportedOperationException();
	}

	public EGLDisplay eglGetCurrentDisplay() {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		throw new UnsupportedOperationException();
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public String eglQueryString(EGLDisplay display, int name) {
		throw new UnsupportedOperationException();
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	/** A config: its colour, depth and stencil sizes. */
	private static final class Config extends EGLConfig {
		private final int[] attribs;

		Config(int r, int g, int b, int alpha, int depth, int stencil) {
			attribs = new int[] { EGL_RED_SIZE, r, EGL_GREEN_SIZE, g, EGL_BLUE_SIZE, b, EGL_ALPHA_SIZE, alpha,
					EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil };
		}

		Integer get(int attribute) {
			for (int i = 0; i < attribs.length; i += 2)
				if (attribs[i] == attribute)
					return attribs[i + 1];
			return null;
		}

		boolean matches(int[] spec) {
			for (int i = 0; spec[i] != EGL_NONE; i += 2) {
				Integer v = get(spec[i]);
				if (v != null && v < spec[i + 1])
					return false;
			}
			return true;
		}
	}

	/** A context whose GL10 keeps each call as "name(args)"; getters answer 0, false or null. */
	public static class Context extends EGLContext {
		private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, m, a) -> call(proxy, m, a));

		@Override
		public GL getGL() {
			return gl;
		}

		private static Object call(Object proxy, Method m, Object[] a) {
			if (m.getDeclaringClass() == Object.class) {
				if (m.getName().equals("equals"))
					return proxy == a[0];
				return m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "GL10";
			}
			String args = a == null ? "[]" : Arrays.deepToString(a);
			calls.add(m.getName() + "(" + args.substring(1, args.length() - 1) + ")");
			Class<?> t = m.getReturnType();
			return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null;
		}
	}
}
