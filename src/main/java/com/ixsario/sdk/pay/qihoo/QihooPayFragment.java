/*
 * Signs in to 360 as soon as its views exist, then pays with the token it gets back, showing
 * progress in the status text and reporting one code to the activity through QihooCallback.
 */
package com.ixsario.sdk.pay.qihoo;

import android.app.Fragment;
import android.widget.TextView;

import com.qihoo.sdk.QihooSdk;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

/**
 * 360支付：登录360账号后支付，结果以 99（成功）、93（取消）、98（失败）交给 PaymentActivity。
 */
@EFragment(resName = "xcsdk_paying_fragment")
public class QihooPayFragment extends Fragment {

	public interface QihooCallback {
		void OnQihooResponse(int responseCode);
	}

	@FragmentArg("amount")
	int amount;

	@FragmentArg("goodsDes")
	String goodsDes;

	@FragmentArg("ixsarioOrderNo")
	String ixsarioOrderNo;

	@FragmentArg("notify_url")
	String notifyUrl;

	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	@AfterViews
	void afterViews() {
		// Each step replaces the status text, so the player sees sign-in, then paying or the
		// sign-in failure.
		statusView.setText(R.string.xcsdk_pay_360_logining);
		QihooSdk.login(getActivity(), new QihooSdk.Callback() {
			@Override
			public void onFinished(int code, String accessToken) {
				// A failed sign-in reports 98 without trying to pay.
				if (code != QihooSdk.CODE_OK) {
					statusView.setText(R.string.xcsdk_pay_360_fail_login);
					respond(98);
				} else {
					statusView.setText(R.string.xcsdk_paying);
					pay(accessToken);
				}
			}
		});
	}

	private void pay(String accessToken) {
		// Amount, goods text, order number and notify URL come straight from the fragment
		// arguments.
		QihooSdk.pay(getActivity(), accessToken, amount, goodsDes,
				ixsarioOrderNo, notifyUrl, new QihooSdk.Callback() {
					@Override
					public void onFinished(int code, String data) {
						// Any code besides OK and CANCELLED maps to 98.
						if (code == QihooSdk.CODE_OK) {
							respond(99);
						} else if (code == QihooSdk.CODE_CANCELLED) {
							respond(93);
						} else {
							respond(98);
						}
					}
				});
	}

	/**
	 * The cast needs the hosting activity to implement QihooCallback.
	 */
	private void respond(int responseCode) {
		((QihooCallback) getActivity()).OnQihooResponse(responseCode);
	}
}
