package com.selsarix.sky.ccapi;

/**
 * Holds the state that CcWebView reads: while bnetconnect is true, the page
 * alone gets the remote's mapped keys.
 */
public class MActivity {
	public static boolean bnetconnect = false;
}
