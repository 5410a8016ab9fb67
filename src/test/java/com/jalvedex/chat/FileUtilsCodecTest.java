/*
 * Round-trips values through FileUtils.dumps and FileUtils.loads, and checks which inputs each
 * side refuses by returning null. The first test packs every supported kind into one list, so a
 * single encode and decode covers them together. The second test feeds an unsupported Long, a
 * truncated buffer, an unknown leading byte and a length header larger than the data.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat socket's encoding, FileUtils.dumps and loads. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsCodecTest extends TestSupport {

	@Test
	public void valuesComeBackAsTheyWent() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("k", Arrays.asList(3));
		map.put(4, "v");
		byte[] bytes = {0, -1, 65};
		// The list holds null, Integer.MIN_VALUE, a character outside the BMP, an empty string,
		// bytes, nested lists and a map with mixed key types. Putting them all inside one outer
		// list exercises the nested paths, not just top-level values.
		List<?> out = (List<?>) FileUtils.loads(FileUtils.dumps(Arrays.asList(null, Integer.MIN_VALUE, -1, "hé😀", "",
				bytes, Arrays.asList(1, Arrays.asList()), map)));
		assertEquals(Arrays.asList(null, Integer.MIN_VALUE, -1, "hé😀", ""), out.subList(0, 5));
		// Bytes stay bytes, not text.
		assertArrayEquals(bytes, (byte[]) out.get(5));
		assertEquals(Arrays.asList(1, Arrays.asList()), out.get(6));
		assertEquals(map, out.get(7));
		assertNull(FileUtils.loads(FileUtils.dumps(null)));
	}

	@Test
	public void otherTypesAndMalformedDataGiveNull() {
		assertNull(FileUtils.dumps(Arrays.asList(1, 2L)));
		// The test expects send to return false for a Long, matching dumps refusing it.
		assertFalse(new SocketConnection(null).send(2L));
		byte[] data = FileUtils.dumps(Arrays.asList("abc"));
		// Dropping the last byte of a valid encoding must make loads give null rather than a
		// partial list.
		assertNull(FileUtils.loads(Arrays.copyOf(data, data.length - 1)));
		assertNull(FileUtils.loads(new byte[] {9}));
		// A length beyond the data.
		assertNull(FileUtils.loads(new byte[] {3, 0x7f, 0, 0, 0}));
	}
}
