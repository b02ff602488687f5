/*
 * Gives each payment test a new in-memory platform server on a free loopback port and sets
 * XCAPI.SERVER_PROPERTY to that server's URL. It also makes AndroidAnnotations background tasks
 * run at once on the calling thread. startPayment sends the order extras that a game would send,
 * sets up PaymentActivity_ and drains the main looper. The other helpers read and click the
 * pay-way list, the views, the result and the latest dialog through the activity field, which
 * subclasses must reassign after controller.recreate().
 */
package com.ixsario.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsario.server.PlatformServer;
import com.ixsario.xcapi.XCAPI;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ixsario.sdk.R;

/** Starts PaymentActivity_ against the platform server stand-in, as a game does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public abstract class PaymentTestBase {

	protected PlatformServer server;
	protected ActivityController<PaymentActivity_> controller;
	protected PaymentActivity_ activity;
	/**
	 * The order amount, sent as the "amount" extra; 1234 is shown as 12.34 元.
	 */
	protected int amount = 1234;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; url() reports the port that was actually
		// bound.
		server = new PlatformServer(0);
		server.start();
		System.setProperty(XCAPI.SERVER_PROPERTY, server.url());
		// Runnable::run runs each background task on the calling thread before it returns, so
		// server calls are finished before idle() drains the main looper.
		BackgroundExecutor.setExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each call replaces controller and activity but keeps the server, so orders from earlier
	 * calls in the same test are still held and reusing an order number is refused. orderNo and
	 * accessToken may be null, and they are put as null extras.
	 */
	protected PaymentActivity_ startPayment(String orderNo, String accessToken) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				PaymentActivity_.class).putExtra("partnerId", 7)
				.putExtra("amount", amount).putExtra("signType", "rsa")
				.putExtra("orderNo", orderNo)
				.putExtra("packageName", "com.example.game")
				.putExtra("goodsDes", "金币礼包").putExtra("signature", "sig")
				.putExtra("client_id", "game").putExtra("client_secret", "s")
				.putExtra("accessToken", accessToken);
		controller = Robolectric.buildActivity(PaymentActivity_.class, intent)
				.setup();
		activity = controller.get();
		// Drains work posted to the main thread so the screen shows the server's answer before the
		// test reads it.
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the pay ways on screen; empty when the list is not shown. */
	protected List<String> shownWays() {
		List<String> names = new ArrayList<>();
		ViewGroup ways = activity.findViewById(R.id.xcsdk_payways);
		// Testing ways != null in the loop condition gives an empty list when the layout has no
		// pay-way list.
		for (int i = 0; ways != null && i < ways.getChildCount(); i++) {
			names.add(((TextView) ways.getChildAt(i).findViewById(R.id.itemname))
					.getText().toString());
		}
		return names;
	}

	protected void pick(String wayName) {
		ViewGroup ways = activity.findViewById(R.id.xcsdk_payways);
		// A name that is not shown gives index -1, getChildAt returns null and performClick then
		// throws, so callers must pick a listed way.
		ways.getChildAt(shownWays().indexOf(wayName)).performClick();
		idle();
	}

	protected void click(int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	protected String text(int viewId) {
		View view = activity.findViewById(viewId);
		// Returns null for a missing view; a view that is not a TextView throws
		// ClassCastException.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The result code once the activity finishes, else null. */
	protected Integer result() {
		// A code set while the activity is still open reads as null, because only a finishing
		// activity is treated as ended.
		return activity.isFinishing() ? shadowOf(activity).getResultCode() : null;
	}

	protected String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Also returns null once the latest dialog has been dismissed, so an old dialog is not
		// read as a new one.
		return dialog == null || !dialog.isShowing() ? null
				: String.valueOf(shadowOf(dialog).getMessage());
	}
}
