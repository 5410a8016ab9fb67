/*
 * Checks smaller library pieces one at a time: CustomDialog, MessageAdapter colours, BitmapCache,
 * PropertyAccessor paths, ComponentSizeChooser, ResourceHandle and several static helpers. Inner
 * and Outer give PropertyAccessor a two-level bean to walk. A reflection proxy implements EGL10
 * over a fixed table of configs. openFiles() reads /proc/self/fd, so the file-closing check needs
 * a host with that directory.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvedex.TestSupport;
import com.jalvedex.game.CanvasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest extends TestSupport {

	@Test
	public void customDialogShowsItsPartsAndClickDismissesAndCallsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Index 0 records the positive listener's which argument and index 1 the negative's, so an
		// untouched slot stays 0.
		final int[] clicked = { 0, 0 };
		CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Title").setMessage("Message")
				.setPositiveButton("Yes", (d, which) -> clicked[0] = which)
				.setNegativeButton("No", (d, which) -> clicked[1] = which).show();
		assertEquals("Title", text(dialog, "dialog_title"));
		assertEquals("Message", text(dialog, "dialog_message"));
		Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Yes", yes.getText().toString());
		assertEquals(View.VISIBLE, yes.getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// No neutral button was set, so it is hidden rather than shown empty.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		yes.performClick();
		// A button click both dismisses the dialog and calls only its own listener.
		assertFalse(dialog.isShowing());
		assertArrayEquals(new int[] { DialogInterface.BUTTON_POSITIVE, 0 }, clicked);

		dialog = new CustomDialog.Builder(activity).setTitle("Only").show();
		assertTrue(dialog.isShowing());
		// With no buttons set, the whole button row is gone.
		assertEquals(View.GONE, dialog.findViewById(ResourceHelper.id("dialog_button_content")).getVisibility());
	}

	private static String text(CustomDialog dialog, String id) {
		// Finds a view by its resource name through ResourceHelper.id and returns its text.
		return ((TextView) dialog.findViewById(ResourceHelper.id(id))).getText().toString();
	}

	@Test
	public void messageAdapterColoursSystemAndTypedLines() {
		MessageAdapter adapter = new MessageAdapter(Robolectric.buildActivity(CanvasActivity.class).get());
		// Colours are given without alpha and the adapter reports them fully opaque, for example
		// 0x112233 becomes 0xff112233.
		adapter.defaultColor = 0x112233;
		adapter.messageColors.addAll(Arrays.asList(0xaa0000, 0x00bb00));
		adapter.addSystemMessage("joined");
		// System lines take defaultColor and typed lines take a colour from messageColors. Type 3
		// lies beyond the two listed colours yet gets 0x00bb00, the last one.
		adapter.addMessage(0, "hi");
		adapter.addMessage(3, "yo");
		assertEquals(3, adapter.getCount());
		assertEquals(0xff112233, color(adapter, 0));
		assertEquals(0xffaa0000, color(adapter, 1));
		assertEquals(0xff00bb00, color(adapter, 2));
		// At alphaPercent 50 the expected alpha byte is 0x7f, that is 127, which equals 255 * 50 /
		// 100 in integer arithmetic.
		adapter.alphaPercent = 50;
		assertEquals(0x7f112233, color(adapter, 0));
	}

	private static int color(MessageAdapter adapter, int index) {
		return ((TextView) adapter.getView(index, null, null)).getCurrentTextColor();
	}

	@Test
	public void bitmapCacheDropsRecycledBitmapAndItsRect() {
		BitmapCache cache = new BitmapCache();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cache.put("a", bitmap, new Rect(1, 2, 3, 4));
		Rect out = new Rect();
		assertSame(bitmap, cache.get("a", out));
		assertEquals(new Rect(1, 2, 3, 4), out);
		// Recycling the bitmap outside the cache makes the next get drop the entry and its rect,
		// so size falls to 0.
		bitmap.recycle();
		assertNull(cache.get("a"));
		assertEquals(0, cache.size());
	}

	public static class Inner {
		/**
		 * Starts at 3 so a read through the path can be told apart from a default 0.
		 */
		private int b = 3;

		public int getB() {
			return b;
		}

		public void setB(int b) {
			this.b = b;
		}
	}

	public static class Outer {
		private final Inner a = new Inner();

		public Inner getA() {
			return a;
		}
	}

	@Test
	public void propertyAccessorReadsPathAndSetsThroughSetter() {
		Outer outer = new Outer();
		assertEquals(3, PropertyAccessor.getProperty(outer, "a.b"));
		// The path a.b is walked through getA and then set through setB.
		PropertyAccessor.setProperty(outer, "a.b", 7);
		// The test reads the private fields directly, which its own nested classes allow, to
		// confirm the setter really changed them.
		assertEquals(7, outer.a.b);
		// The string "[9]" reaches the int setter as 9, so setProperty converts the value to the
		// setter's type.
		PropertyAccessor.setProperty(outer, "a.b", "[9]");
		assertEquals(9, outer.a.b);
		// A property missing on the path gives null rather than an exception.
		assertNull(PropertyAccessor.getProperty(outer, "a.c"));
	}

	@Test
	public void componentSizeChooserPicksClosestConfigMeetingDepthAndStencil() {
		// r, g, b, a, depth, stencil of each config the device offers
		final Map<EGLConfig, int[]> sizes = new HashMap<EGLConfig, int[]>();
		// One config has 8-bit RGBA with depth 24 and stencil 8, one is 565 with no depth, and one
		// is 565 with depth 16.
		EGLConfig rgba8Stencil = new EGLConfig() {}, rgb565NoDepth = new EGLConfig() {}, rgb565Depth = new EGLConfig() {};
		sizes.put(rgba8Stencil, new int[] { 8, 8, 8, 8, 24, 8 });
		sizes.put(rgb565NoDepth, new int[] { 5, 6, 5, 0, 0, 0 });
		sizes.put(rgb565Depth, new int[] { 5, 6, 5, 0, 16, 0 });
		final EGLConfig[] all = { rgba8Stencil, rgb565NoDepth, rgb565Depth };
		final int[] attribs = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
				EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };
		// The proxy answers only eglChooseConfig and eglGetConfigAttrib and throws on any other
		// call, so the chooser must need nothing else.
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("eglChooseConfig")) {
				// The arguments are display, attribute list, configs array, config size and count.
				// A null configs array asks for the count alone; otherwise the first config-size
				// entries are copied.
				if (args[2] != null) System.arraycopy(all, 0, args[2], 0, (Integer) args[3]);
				((int[]) args[4])[0] = all.length;
				return true;
			}
			if (method.getName().equals("eglGetConfigAttrib")) {
				// The attribute constant's position in attribs picks the matching column of that
				// config's row in sizes.
				int i = Arrays.stream(attribs).boxed().toList().indexOf(args[2]);
				((int[]) args[3])[0] = sizes.get(args[1])[i];
				return true;
			}
			throw new UnsupportedOperationException(method.getName());
		});
		// rgba8Stencil also meets depth 16 but differs by 3, 2, 3 and 8 in its colour sizes, while
		// rgb565NoDepth has no depth. So the exact 565 config with depth 16 wins.
		assertSame(rgb565Depth, new ComponentSizeChooser(5, 6, 5, 0, 16, 0).chooseConfig(egl, null));
		// Asking for stencil 8 leaves only rgba8Stencil, which is chosen even though its colour
		// sizes are far from 5, 6, 5.
		assertSame(rgba8Stencil, new ComponentSizeChooser(5, 6, 5, 0, 16, 8).chooseConfig(egl, null));
		try {
			// No config offers depth 32, so the chooser throws IllegalArgumentException instead of
			// returning null.
			new ComponentSizeChooser(5, 6, 5, 0, 32, 0).chooseConfig(egl, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** The paths that this process holds open. */
	static List<String> openFiles() throws IOException {
		List<String> paths = new ArrayList<String>();
		// Each entry in /proc/self/fd is a symbolic link to whatever that descriptor has open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				try {
					paths.add(Files.readSymbolicLink(fd).toString());
				} catch (IOException e) {
					// closed meanwhile
				}
		}
		return paths;
	}

	@Test
	public void resourceHandleClosesTheFileItSetsAsMediaSource() throws Exception {
		File file = File.createTempFile("sound", ".ogg");
		FileUtils.writeBytesToFile(file, new byte[]{1, 2, 3});
		// The player is never released, so only the handle closing its own stream can drop the
		// path from the open list.
		new ResourceHandle(file).setMediaDataSource(new MediaPlayer(), null);
		assertFalse(openFiles().contains(file.getPath()));
	}

	@Test
	public void utilityRules() throws Exception {
		// Blank lines, lines starting with # and lines without = are skipped. Keys and values are
		// trimmed and only the first = splits, so " key = a=b " gives key mapped to a=b, and
		// "empty=" keeps an empty value.
		Map<String, String> map = FileUtils.mapFromStream(new ByteArrayInputStream(
				"# comment\n\n key = a=b \nnoequals\nempty=\n".getBytes("UTF-8")), null);
		assertEquals("a=b", map.get("key"));
		assertEquals("", map.get("empty"));
		assertEquals(2, map.size());
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileUtils.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUtils.md5("a"));

		// sget returns null for an index past the end or for a null list, instead of throwing.
		assertNull(StringUtils.sget(Arrays.asList(1, 2), 2));
		assertNull(StringUtils.sget(null, 0));
		// intValue accepts bytes, strings and numbers. Bytes are read as trimmed text, text that
		// does not parse gives the default, and a double is truncated, so 3.9 gives 3.
		assertEquals(12, StringUtils.intValue(" 12 ".getBytes("UTF-8"), -1));
		assertEquals(-1, StringUtils.intValue("x", -1));
		assertEquals(3, StringUtils.intValue(3.9, -1));

		URL base = JsonUtil.createURL("http://localhost:8137/dir/");
		// Relative URLs resolve by the usual rules: page?x=1 joins the dir/ path, while /top
		// replaces the whole path.
		assertEquals("http://localhost:8137/dir/page?x=1", JsonUtil.createURL("page?x=1", base).toString());
		assertEquals("http://localhost:8137/top", JsonUtil.createURL("/top", base).toString());
		// Text with no scheme gives null rather than an exception.
		assertNull(JsonUtil.createURL("no scheme"));
	}
}
