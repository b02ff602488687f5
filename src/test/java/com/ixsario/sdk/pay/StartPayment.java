/*
 * A harness that is run by hand and makes no assertions. A plain Activity acts as the game: it
 * starts PaymentActivity_ for result with an order read from -D system properties, and that
 * recorded intent is used to set up a PaymentActivity_, whose visible text is printed. With
 * -Dpayway=N it clicks way N and sets up whatever screen the click started; if that screen
 * finishes during setup, its result is fed back. It then prints the latest toast, any dialog text
 * and the screen again. Any result code is printed and handed back to the game.
 */
package com.ixsario.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): a game starts PaymentActivity_ for result with the
 * order given as -D properties, against the platform server stand-in; with
 * -Dpayway=N the player picks pay way N. Not part of the test run.
 */
public class StartPayment extends PaymentTestBase {

	@Test
	public void start() throws Exception {
		// partnerId defaults to 1 and amount to 600 when their properties are absent.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Intent order = new Intent(game, PaymentActivity_.class)
				.putExtra("partnerId", Integer.getInteger("partnerId", 1))
				.putExtra("amount", Integer.getInteger("amount", 600));
		for (String name : new String[] { "signType", "orderNo", "packageName",
				"goodsDes", "signature", "notifyUrl", "remark", "client_id",
				"client_secret", "accessToken" }) {
			// A property that is not set puts a null extra, because System.getProperty returns
			// null.
			order.putExtra(name, System.getProperty(name));
		}
		game.startActivityForResult(order, PaymentActivity.REQUEST_CODE_START_PAY);
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Robolectric only records the start, so the activity is built here from the recorded
		// intent.
		controller = Robolectric.buildActivity(PaymentActivity_.class, started.intent).setup();
		activity = controller.get();
		idle();
		showScreen();
		String payway = System.getProperty("payway");
		// A way is picked only while the activity is still open; a refused order has already ended
		// it.
		if (payway != null && result() == null) {
			String offered = System.getProperty("payways", "3,5,8,19,20");
			// The position is the index of payway in the offered list, so -Dpayways must match the
			// server's offer. For example, -Dpayway=19 with the default list gives index 3, the
			// fourth child. A number that is not listed gives -1, a null child and a
			// NullPointerException.
			int index = Arrays.asList(offered.split(",")).indexOf(payway);
			((ViewGroup) activity.findViewById(tv.ixsario.sdk.R.id.xcsdk_payways))
					.getChildAt(index).performClick();
			idle();
			IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null) {
				System.out.println("started: " + next.intent.getComponent().getClassName());
				// The class is loaded by its component name; asSubclass throws ClassCastException
				// if it is not an Activity.
				Activity screen = Robolectric.buildActivity(Class.forName(
						next.intent.getComponent().getClassName()).asSubclass(Activity.class),
						next.intent).setup().get();
				// Only a screen that finished during setup has a result to pass back; any other
				// screen is left open, and only its start is printed.
				if (screen.isFinishing()) {
					shadowOf(activity).receiveResult(next.intent,
							shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
					idle();
				}
			}
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				StringBuilder texts = new StringBuilder();
				collect(dialog.getWindow().getDecorView(), texts);
				System.out.println("dialog:" + texts);
			}
			showScreen();
		}
		if (result() != null) {
			// The game receives the code with a null data intent.
			shadowOf(game).receiveResult(started.intent, result(), null);
			System.out.println("result code: " + result());
		}
	}

	private void showScreen() {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen:" + texts);
	}

	/**
	 * Walks the views depth-first and writes each visible TextView's text in brackets, which
	 * includes Buttons and EditTexts. Any view that is not visible is skipped along with its whole
	 * subtree, and views that are neither TextView nor ViewGroup add nothing.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
