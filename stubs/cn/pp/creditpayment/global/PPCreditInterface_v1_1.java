package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the PP credit instalments SDK, a plain billing stand-in: it
 * starts PPCreditPayActivity for result, which answers unpaid.
 */
public class PPCreditInterface_v1_1 {

	public static void startPPCreditPayment_v1_1(Activity activity,
			String orderNo, String buyerNo, String merchantCode,
			String goodsInfo, String payMemo, int requestCode) {
		Intent intent = new Intent(activity, PPCreditPayActivity.class);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("buyerNo", buyerNo);
		intent.putExtra("merchantCode", merchantCode);
		intent.putExtra("goodsInfo", goodsInfo);
		intent.putExtra("payMemo", payMemo);
		activity.startActivityForResult(intent, requestCode);
	}
}
