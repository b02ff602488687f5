/*
 * Checks what PaymentActivity_ shows and which result code it ends with when the platform server
 * accepts an order, refuses it or cannot be reached, when an unknown pay-way number is offered,
 * and when the player presses back on the list.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class PaymentActivityTest extends PaymentTestBase {

	/**
	 * The names follow the server's default offer 3,5,8,19,20, so the name at position i here
	 * belongs to the i-th number in that list.
	 */
	private static final java.util.List<String> ALL_WAYS = Arrays.asList(
			"支付宝", "信用卡（易宝）", "小葱币", "品牌分期", "360支付");

	@Test
	public void startShowsAmountAndOfferedWays() {
		startPayment("A1", null);
		// The base class sends amount 1234, which appears as 12.34 元.
		assertEquals("支付金额：12.34 元", text(R.id.xcsdk_pay_amount));
		assertEquals(ALL_WAYS, shownWays());
		assertNull(result());
	}

	@Test
	public void refusedOrdersEndWithTheirCodes() {
		// The second start reuses A1, which the server already holds, so the order is refused with
		// 96. Later refusals: no order number gives 95, an empty offer gives 80, an offer with a
		// non-numeric entry also gives 80, and a stopped server gives 98.
		startPayment("A1", null);
		startPayment("A1", null);
		assertEquals(Integer.valueOf(96), result());
		startPayment(null, null);
		assertEquals(Integer.valueOf(95), result());
		server.setPayTypes("");
		startPayment("A2", null);
		assertEquals(Integer.valueOf(80), result());
		server.setPayTypes("3,alipay");
		startPayment("A3", null);
		assertEquals(Integer.valueOf(80), result());
		server.stop();
		startPayment("A4", null);
		assertEquals(Integer.valueOf(98), result());
	}

	@Test
	public void unknownWayShowsByNumberAndWaitingToast() {
		// An unknown number 7 is listed under its own number. Picking it only shows a waiting
		// toast, and the list stays on screen.
		server.setPayTypes("3,7");
		startPayment("A1", null);
		assertEquals(Arrays.asList("支付宝", "7"), shownWays());
		pick("7");
		assertEquals(activity.getString(R.string.waiting_min), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shownWays().size());
	}

	@Test
	public void backOnWaysCancelsAndRecreationKeepsWays() {
		startPayment("A1", null);
		// After recreation the same five ways come back, and the activity is not finishing;
		// pressing back then cancels with 93.
		controller.recreate();
		activity = controller.get();
		idle();
		assertEquals(ALL_WAYS, shownWays());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		idle();
		assertEquals(Integer.valueOf(93), result());
	}
}
