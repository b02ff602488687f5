/*
 * Checks that the four credit-card fields are filled and hands their trimmed values to the
 * activity as a CreditCardInfo through its Callback.
 */
package com.ixsario.sdk.pay;

import android.app.Fragment;
import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

/**
 * 易宝信用卡支付：填写信用卡信息，交给 PaymentActivity 下单。
 */
@EFragment(resName = "xcsdk_yeepay_fragment")
public class YeePayFragment extends Fragment {

	public interface Callback {
		void onCreditCardSelected(CreditCardInfo info);
	}

	/**
	 * Holder of the four entries, built here from trimmed text once all four are non-empty.
	 */
	public static class CreditCardInfo {
		public final String cardNum;
		public final String expireDate;
		public final String cvv2;
		public final String phone;

		public CreditCardInfo(String cardNum, String expireDate, String cvv2,
				String phone) {
			this.cardNum = cardNum;
			this.expireDate = expireDate;
			this.cvv2 = cvv2;
			this.phone = phone;
		}
	}

	@ViewById(resName = "xcsdk_creditcard_num")
	EditText cardNumView;

	@ViewById(resName = "xcsdk_creditcard_expire")
	EditText expireView;

	@ViewById(resName = "xcsdk_creditcard_cvv2")
	EditText cvv2View;

	@ViewById(resName = "xcsdk_creditcard_phone")
	EditText phoneView;

	@Click(resName = "xcsdk_finish_cardinfo")
	void onFinishCardInfo() {
		EditText[] fields = { cardNumView, expireView, cvv2View, phoneView };
		// Parallel to fields: a blank fields[i] shows emptyNotices[i], so a blank expiry date
		// shows notice_card_vakditynull.
		int[] emptyNotices = { R.string.notice_cardnull,
				R.string.notice_card_vakditynull, R.string.notice_card_cvv2null,
				R.string.notice_nullphone };
		for (int i = 0; i < fields.length; i++) {
			// Checks run in the order card, expiry, CVV2, phone; only the first blank field gets
			// the toast and the focus, and an entry of only spaces counts as blank.
			if (fields[i].getText().toString().trim().isEmpty()) {
				Toast.makeText(getActivity(), emptyNotices[i],
						Toast.LENGTH_SHORT).show();
				fields[i].requestFocus();
				return;
			}
		}
		((Callback) getActivity()).onCreditCardSelected(new CreditCardInfo(
				cardNumView.getText().toString().trim(), expireView.getText()
						.toString().trim(), cvv2View.getText().toString()
						.trim(), phoneView.getText().toString().trim()));
	}
}
