/*
 * Shows the coins due, loads the signed-in user and their balance in the background from an access
 * token, and on the pay button hands amount and user id to the activity as an IxsarioCoinCallback.
 * The token comes either as a fragment argument or, after signIn, from LoginActivity through the
 * activity calling onSignIn.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCUserData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

/**
 * 小葱币支付：显示应付小葱币，登录小葱账号并显示余额，确认后交给 PaymentActivity。
 */
@EFragment(resName = "xcsdk_xccoin_fragment")
public class IxsarioCoinFragment extends Fragment {

	private static final String LOG_TAG = IxsarioCoinFragment.class.getSimpleName();

	public interface IxsarioCoinCallback {
		void onIxsarioCoinPay(int amount, int userId);
	}

	@FragmentArg("amount")
	int amount;

	@FragmentArg("clientId")
	String clientId;

	@FragmentArg("clientSecret")
	String clientSecret;

	@FragmentArg("accessToken")
	String accessToken;

	@ViewById(resName = "xcsdk_pay_xccoin_amount")
	TextView amountView;

	@ViewById(resName = "xcsdk_pay_user")
	TextView userView;

	@ViewById(resName = "xcsdk_pay_xccoin_balance")
	TextView balanceView;

	@ViewById(resName = "xcsdk_pay_xclogin")
	View loginButton;

	/**
	 * Stays -1 until showUser gets a user; pay does nothing while it is below zero.
	 */
	private int userId = -1;

	@AfterViews
	void afterViews() {
		// With amount 1234 the text reads 需支付：1234 小葱币.
		amountView.setText(getString(R.string.xcsdk_pay_xccoin_show, amount));
		balanceView.setText(R.string.xcsdk_pay_balance_unknown);
		if (accessToken == null || accessToken.isEmpty()) {
			userView.setText(R.string.xcsdk_pay_unsignin);
		} else {
			loadUser(accessToken);
		}
	}

	@Click(resName = "xcsdk_pay_xclogin")
	void signIn() {
		Intent intent = new Intent(getActivity(), LoginActivity_.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("client_secret", clientSecret);
		// Started from the activity, not the fragment, so the result reaches the activity under
		// REQUEST_CODE_LOGIN, which hands it back through onSignIn.
		getActivity().startActivityForResult(intent,
				PaymentActivity.REQUEST_CODE_LOGIN);
	}

	/** The sign-in screen's answer, handed on by PaymentActivity. */
	public void onSignIn(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			accessToken = data.getStringExtra("accessToken");
			loadUser(accessToken);
		}
	}

	@Background
	void loadUser(String token) {
		try {
			XCUserData user = XCAPI.getUser(token);
			// Only a 200 status with data counts; any other answer, a null answer or an exception
			// falls through to showUser(null).
			if (user != null && user.status == 200 && user.data != null) {
				showUser(user.data);
				return;
			}
			Log.e(LOG_TAG, "获取用户失败：" + (user == null ? null : user.message));
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用user失败", e);
		}
		showUser(null);
	}

	@UiThread
	void showUser(XCUserData.Data user) {
		if (user == null) {
			userView.setText(R.string.xcsdk_pay_unsignin);
			balanceView.setText(R.string.xcsdk_pay_balance_unknown);
			// The sign-in button is shown only while no user is loaded.
			loginButton.setVisibility(View.VISIBLE);
			return;
		}
		userId = user.userId;
		// A user named carol with id 10001 reads 小葱账号：carol（ID：10001）.
		userView.setText(getString(R.string.xcsdk_pay_xcid, user.name,
				user.userId));
		balanceView.setText(getString(R.string.xcsdk_pay_xccoin_balance,
				user.coins));
		loginButton.setVisibility(View.GONE);
	}

	@Click(resName = "xcsdk_xccoin_pay")
	void pay() {
		// The cast needs the hosting activity to implement IxsarioCoinCallback.
		if (userId >= 0) {
			((IxsarioCoinCallback) getActivity()).onIxsarioCoinPay(amount,
					userId);
		}
	}
}
