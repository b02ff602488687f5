/*
 * Takes a user name and password, signs in through XCAPI.login in the background and, on success,
 * finishes with RESULT_OK and the token under accessToken; on any failure it shows a toast and
 * stays open.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCUserData;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

/**
 * 小葱账号登录：成功时以 RESULT_OK 返回 accessToken。
 */
@EActivity(resName = "xcsdk_login")
public class LoginActivity extends Activity {

	private static final String LOG_TAG = LoginActivity.class.getSimpleName();

	@ViewById(resName = "xcsdk_login_username")
	EditText userNameView;

	@ViewById(resName = "xcsdk_login_password")
	EditText passwordView;

	@Click(resName = "xcsdk_login_btn")
	void onLoginClicked() {
		// Only the user name is trimmed; the password goes as typed.
		String userName = userNameView.getText().toString().trim();
		String password = passwordView.getText().toString();
		if (userName.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.xcsdk_login_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// These extras are the ones IxsarioCoinFragment.signIn puts on the intent.
		signIn(getIntent().getStringExtra("client_id"),
				getIntent().getStringExtra("client_secret"), userName, password);
	}

	@Background
	void signIn(String clientId, String clientSecret, String userName,
			String password) {
		XCUserData answer = null;
		try {
			answer = XCAPI.login(clientId, clientSecret, userName, password);
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用login失败", e);
		}
		// Failure of any kind, a thrown call, a null answer, a non-200 status or missing data,
		// reaches signedIn as a null token.
		signedIn(answer != null && answer.status == 200 && answer.data != null
				? answer.data.accessToken : null);
	}

	@UiThread
	void signedIn(String accessToken) {
		if (accessToken == null) {
			Toast.makeText(this, R.string.xcsdk_login_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// IxsarioCoinFragment.onSignIn reads this extra.
		setResult(RESULT_OK, new Intent().putExtra("accessToken", accessToken));
		finish();
	}
}
