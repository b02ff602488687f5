package com.qihoo.sdk;

import android.app.Activity;

/**
 * STAND-IN for the 360 SDK, a plain sign-in and billing stand-in. Sign-in
 * succeeds and pay answers cancelled (unpaid), unless a test's own call sets
 * other answers. Answers come through the callback.
 */
public class QihooSdk {

	public static final int CODE_OK = 0;
	public static final int CODE_CANCELLED = -1;
	public static final int CODE_FAILED = 1;

	public interface Callback {
		void onFinished(int code, String data);
	}

	private static boolean loginFails = false;
	private static int payAnswer = CODE_CANCELLED;

	public static void setLoginFails(boolean fails) {
		loginFails = fails;
	}

	public static void setPayAnswer(int code) {
		payAnswer = code;
	}

	/** Signs the player in; the data of CODE_OK is an access token. */
	public static void login(Activity activity, Callback callback) {
		if (loginFails) {
			callback.onFinished(CODE_FAILED, null);
		} else {
			callback.onFinished(CODE_OK, "qihoo-token-" + System.nanoTime());
		}
	}

	/** Pays amount (fen) for the product under the app's order number. */
	public static void pay(Activity activity, String accessToken, int amount,
			String productName, String appOrderId, String notifyUrl,
			Callback callback) {
		callback.onFinished(payAnswer, appOrderId);
	}
}
