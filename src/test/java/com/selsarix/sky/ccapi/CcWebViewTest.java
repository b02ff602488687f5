/*
 * Checks that CcWebView turns key presses into a javascript: URL that sets a DOM key code, read
 * back as the shadow's last loaded URL. It also checks that a fresh view returns false and loads
 * nothing for KEYCODE_A, and returns true for ENTER while the static MActivity.bnetconnect is
 * true. resetConnect clears that flag so other tests start with it false.
 */
package com.selsarix.sky.ccapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CcWebViewTest {

	@After
	public void resetConnect() {
		MActivity.bnetconnect = false;
	}

	@Test
	public void remoteKeysBecomeDomKeyCodesInThePage() {
		CcWebView view = new CcWebView(RuntimeEnvironment.getApplication());
		// Each pair is an Android key code and the DOM keyCode expected for it. The arrows give 37
		// to 40, the digits 48 to 57, the numpad digits 96 to 105, DEL and NUM both give 8, BACK
		// gives 27, and ENTER and DPAD_CENTER both give 13.
		int[][] keys = { { KeyEvent.KEYCODE_DPAD_LEFT, 37 }, { KeyEvent.KEYCODE_DPAD_UP, 38 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, 39 }, { KeyEvent.KEYCODE_DPAD_DOWN, 40 },
				{ KeyEvent.KEYCODE_0, 48 }, { KeyEvent.KEYCODE_5, 53 }, { KeyEvent.KEYCODE_9, 57 },
				{ KeyEvent.KEYCODE_NUMPAD_0, 96 }, { KeyEvent.KEYCODE_NUMPAD_9, 105 },
				{ KeyEvent.KEYCODE_DEL, 8 }, { KeyEvent.KEYCODE_NUM, 8 }, { KeyEvent.KEYCODE_BACK, 27 },
				{ KeyEvent.KEYCODE_ENTER, 13 }, { KeyEvent.KEYCODE_DPAD_CENTER, 13 } };
		for (int[] key : keys) {
			view.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0]));
			String url = shadowOf(view).getLastLoadedUrl();
			// The URL is passed as the failure message, so a failing key shows the script that was
			// generated.
			assertTrue(url, url.startsWith("javascript:") && url.contains("evt.keyCode = " + key[1] + ";"));
		}

		// A new view is used so no URL from the loop carries over; the null result shows that
		// KEYCODE_A loads nothing.
		CcWebView fresh = new CcWebView(RuntimeEnvironment.getApplication());
		assertFalse(fresh.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(shadowOf(fresh).getLastLoadedUrl());

		MActivity.bnetconnect = true;
		// Only the return value is checked here, not any loaded URL.
		assertTrue(fresh.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
	}
}
