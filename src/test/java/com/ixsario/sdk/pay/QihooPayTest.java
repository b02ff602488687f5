/*
 * Covers the 360 pay way ("360支付") using QihooSdk, whose sign-in failure and pay answer are static
 * switches and whose callback is invoked directly inside the call, so the outcome is known as soon
 * as pick() returns. resetQihoo restores successful sign-in and the cancelled pay answer after
 * each test.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.sdk.QihooSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ixsario.sdk.R;

public class QihooPayTest extends PaymentTestBase {

	@After
	public void resetQihoo() {
		QihooSdk.setLoginFails(false);
		QihooSdk.setPayAnswer(QihooSdk.CODE_CANCELLED);
	}

	@Test
	public void cancelledPaymentShowsTheWays() {
		startPayment("H1", null);
		pick("360支付");
		assertNull(result());
		assertNull(latestDialogMessage());
		assertEquals(5, shownWays().size());
	}

	@Test
	public void failedSignInOrPaymentShowsTheFailDialog() {
		QihooSdk.setLoginFails(true);
		startPayment("H1", null);
		pick("360支付");
		assertNull(result());
		assertEquals(activity.getString(R.string.xcsdk_pay_fail_recover), latestDialogMessage());
		assertEquals(5, shownWays().size());
		// The first dialog is dismissed so the next check can only pass on a newly shown dialog.
		// The second order uses H2 because the server still holds H1.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		QihooSdk.setLoginFails(false);
		QihooSdk.setPayAnswer(QihooSdk.CODE_FAILED);
		startPayment("H2", null);
		pick("360支付");
		assertNull(result());
		assertEquals(activity.getString(R.string.xcsdk_pay_fail_recover), latestDialogMessage());
	}

	@Test
	public void paidAnswerEndsWith99() {
		// With CODE_OK the activity ends with 99.
		QihooSdk.setPayAnswer(QihooSdk.CODE_OK);
		startPayment("H1", null);
		pick("360支付");
		assertEquals(Integer.valueOf(99), result());
	}
}
