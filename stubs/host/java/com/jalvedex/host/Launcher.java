// Stand-in for the Android host: starts the app under Robolectric, as a device would. It starts the
// social-server stand-in, lets Robolectric create the Application from the manifest, starts the
// component named by -Dlaunch ("<class> [key=value ...]"; true/false become booleans, @file the
// file's bytes) and runs it for -Dlaunch.seconds seconds while the app logs what it does.
package com.jalvedex.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvedex.server.SocialServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLContext;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static SocialServer server;
	private static final Map<WebView, Object> loaded = new WeakHashMap<WebView, Object>();

	/** Up before the Application starts, so that its login reaches the server. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = SocialServer.start();
	}

	@Test
	public void launch() throws Exception {
		try {
			String[] words = System.getProperty("launch").trim().split("\\s+");
			Class<?> component = Class.forName(words[0]);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), component);
			for (int i = 1; i < words.length; i++) {
				String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(key.length() + 1);
				if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
				else if (value.startsWith("@")) intent.putExtra(key, Files.readAllBytes(Paths.get(value.substring(1))));
				else intent.putExtra(key, value);
			}
			System.out.println("launcher: starting " + intent + (intent.getExtras() != null ? " " + new java.util.TreeSet<>(intent.getExtras().keySet()) : ""));
			if (Service.class.isAssignableFrom(component)) {
				Service service = Robolectric.buildService(component.asSubclass(Service.class), intent).create().get();
				if (service instanceof WallpaperService) {
					WallpaperService.Engine engine = ((WallpaperService) service).onCreateEngine();
					ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
					engine.onCreate(holder);
					engine.onSurfaceCreated(holder);
					engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
					System.out.println("launcher: engine shown on a 480x800 surface");
					engine.onVisibilityChanged(true);
					run(null);
					engine.onVisibilityChanged(false);
					engine.onSurfaceDestroyed(holder);
					engine.onDestroy();
					@SuppressWarnings("unchecked")
					List<String> calls = ((Supplier<List<String>>) EGLContext.getEGL()).get();
					System.out.println("launcher: " + calls.size() + " EGL/GL calls, the last: " + calls.subList(Math.max(0, calls.size() - 8), calls.size()));
				} else {
					run(null);
				}
				service.onDestroy();
			} else {
				Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get();
				run(activity.getWindow().getDecorView());
				show(activity.getWindow().getDecorView(), "");
				System.out.println("launcher: finishing " + activity);
				activity.finish();
			}
			run(null);
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper for the given seconds, its clock moving with the real one. */
	private static void run(View screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 5);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (screen != null) finishLoads(screen);
			Thread.sleep(20);
		}
	}

	/** Does the part of a device's WebView that Robolectric's lacks: tells its client a load has finished. */
	private static void finishLoads(View view) {
		if (view instanceof WebView) {
			ShadowWebView web = Shadow.extract(view);
			Object load = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL() : web.getLastLoadedUrl();
			if (load != null && loaded.put((WebView) view, load) != load && web.getWebViewClient() != null)
				web.getWebViewClient().onPageFinished((WebView) view, ((WebView) view).getUrl());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishLoads(((ViewGroup) view).getChildAt(i));
	}

	/** Prints the screen: the shown views, their text and the pages their web views hold. */
	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String what = view.getClass().getSimpleName();
		if (view instanceof TextView) what += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof WebView) {
			ShadowWebView web = Shadow.extract(view);
			what += web.getLastLoadDataWithBaseURL() != null ? " " + web.getLastLoadDataWithBaseURL().data : " " + web.getLastLoadedUrl();
		}
		System.out.println("launcher: " + indent + what.replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
