package com.jalvedex.gamesdk;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import com.jalvedex.TestSupport;
import com.jalvedex.chat.SDKConfig;
import com.jalvedex.chat.StringResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends TestSupport {
	@Test
	public void starts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameSDKApplication);
		assertEquals("treasure", SDKConfig.scriptName);
	}
}
