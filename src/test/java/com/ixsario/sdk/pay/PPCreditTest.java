/*
 * Drives the brand-instalment pay way ("品牌分期") through PaymentActivity_ and acts as the host for
 * the PP screen that it starts. payWithPP starts an order, picks the way and hands the recorded
 * start to answer, which builds PPCreditPayActivity from that intent and passes its result code
 * and intent back to the payment activity. The answer code is a static field on
 * PPCreditPayActivity, so each test sets it before paying, and resetPP restores -4 afterwards.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;

import cn.pp.creditpayment.global.PPCreditPayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tv.ixsario.sdk.R;

public class PPCreditTest extends PaymentTestBase {

	/**
	 * Without this reset, a paid or failed answer set by one test would carry into every later
	 * test in the same JVM.
	 */
	@After
	public void resetPP() {
		PPCreditPayActivity.setAnswer(-4);
	}

	/** Plays the host: launches the screen that PP started and hands its result back. */
	private IntentForResult payWithPP(String orderNo) {
		startPayment(orderNo, null);
		pick("品牌分期");
		// This consumes the recorded start, so a second call returns null; passing that null to
		// answer would throw.
		return answer(shadowOf(activity).getNextStartedActivityForResult());
	}

	private IntentForResult answer(IntentForResult started) {
		// setup() runs onCreate, where PPCreditPayActivity sets its result and finishes, so the
		// code and intent can be read straight away.
		Activity screen = Robolectric.buildActivity(PPCreditPayActivity.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
		return started;
	}

	@Test
	public void ppIsStartedWithTheCreatedOrder() {
		IntentForResult started = payWithPP("Q1");
		// The server is new for each test and numbers its created orders XC1, XC2 and so on, so
		// the first create gives XC1; payMemo carries the notify URL that the server returned for
		// it.
		assertEquals("XC1", started.intent.getStringExtra("orderNo"));
		assertEquals(server.url() + "notify/XC1", started.intent.getStringExtra("payMemo"));
	}

	@Test
	public void ppAnswersEndOrRecoverThePayment() {
		// Each payment uses a new order number because the server still holds the earlier ones.
		// With 1 the activity ends with 99 and with 0 it ends with 92; with -2 it stays open,
		// shows the fail-recover dialog and lists all five ways; with -4 it stays open with the
		// list.
		PPCreditPayActivity.setAnswer(1);
		payWithPP("Q1");
		assertEquals(Integer.valueOf(99), result());
		PPCreditPayActivity.setAnswer(0);
		payWithPP("Q2");
		assertEquals(Integer.valueOf(92), result());
		PPCreditPayActivity.setAnswer(-2);
		payWithPP("Q3");
		assertNull(result());
		assertEquals(activity.getString(R.string.xcsdk_pay_fail_recover), latestDialogMessage());
		assertEquals(5, shownWays().size());
		PPCreditPayActivity.setAnswer(-4);
		payWithPP("Q4");
		assertNull(result());
		assertEquals(5, shownWays().size());
	}

	@Test
	public void rotationOrRestoreWhilePPPaysStartsItOnce() {
		PPCreditPayActivity.setAnswer(1);
		startPayment("Q1", null);
		pick("品牌分期");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance is kept, which means the activity handles the orientation change
		// itself instead of being rebuilt.
		assertSame(activity, controller.get());
		controller.recreate();
		activity = controller.get();
		idle();
		// A null here shows the recreated activity did not start PP a second time; the held result
		// alone still ends the payment with 99.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		answer(started);
		assertEquals(Integer.valueOf(99), result());
	}
}
