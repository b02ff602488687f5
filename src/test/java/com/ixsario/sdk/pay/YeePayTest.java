/*
 * Covers the credit-card (易宝) way. Picking it shows a security dialog, whose go button opens a
 * card form and whose back button returns to the list. fill enters the card number given plus a
 * fixed expiry, CVV2 and phone, then presses the finish button.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class YeePayTest extends PaymentTestBase {

	private void confirmSecurity(int buttonId) {
		startPayment("Y1", null);
		pick("信用卡（易宝）");
		// The buttons belong to the dialog's own view tree, not the activity's, so they are looked
		// up through the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	private void fill(String cardNum) {
		((EditText) activity.findViewById(R.id.xcsdk_creditcard_num)).setText(cardNum);
		((EditText) activity.findViewById(R.id.xcsdk_creditcard_expire)).setText("0928");
		((EditText) activity.findViewById(R.id.xcsdk_creditcard_cvv2)).setText("123");
		((EditText) activity.findViewById(R.id.xcsdk_creditcard_phone)).setText("13800000000");
		click(R.id.xcsdk_finish_cardinfo);
	}

	@Test
	public void filledCardFormIsSubmitted() {
		confirmSecurity(R.id.xcsdk_yeepay_security_go);
		fill("6225880000000000");
		// A submitted card order ends with 92.
		assertEquals(Integer.valueOf(92), result());
	}

	@Test
	public void securityBackShowsTheWays() {
		confirmSecurity(R.id.xcsdk_yeepay_security_back);
		assertEquals(5, shownWays().size());
		assertNull(result());
	}

	@Test
	public void emptyCardNumberIsRefusedWithoutCharge() {
		confirmSecurity(R.id.xcsdk_yeepay_security_go);
		// An empty card number is refused with a toast and no result; pressing back on the form
		// then brings back the five ways.
		fill("");
		assertEquals(activity.getString(R.string.notice_cardnull), ShadowToast.getTextOfLatestToast());
		assertNull(result());
		activity.onBackPressed();
		idle();
		assertEquals(5, shownWays().size());
	}
}
