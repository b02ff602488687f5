/*
 * Robolectric tests of the coin path against the test server from PaymentTestBase: paying with a
 * game-supplied token, a recreate in mid-pay, too few coins, signing in inside the SDK, and the
 * sign-in screen's refusals.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixsario.xcapi.XCAPI;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class IxsarioCoinTest extends PaymentTestBase {

	@Test
	public void gameTokenWithEnoughCoinsPays() throws Exception {
		server.setCoins("alice", 2000);
		// The token comes from a real login to the test server and is handed to the payment as the
		// game's token.
		startPayment("C1", XCAPI.login("game", "s", "alice", "pw").data.accessToken);
		pick("小葱币");
		assertEquals("需支付：1234 小葱币", text(R.id.xcsdk_pay_xccoin_amount));
		assertEquals("小葱币余额：2000", text(R.id.xcsdk_pay_xccoin_balance));
		// 2000 coins cover the 1234 due, so the pay gives 99.
		click(R.id.xcsdk_xccoin_pay);
		assertEquals(Integer.valueOf(99), result());
	}

	@Test
	public void restoreWhilePayingKeepsTheSignedInUser() throws Exception {
		server.setCoins("alice", 2000);
		startPayment("C1", XCAPI.login("game", "s", "alice", "pw").data.accessToken);
		pick("小葱币");
		List<Runnable> calls = new ArrayList<>();
		// Queues every background call instead of running it, so the test decides when the pay
		// call runs relative to the recreate.
		BackgroundExecutor.setExecutor(calls::add);
		click(R.id.xcsdk_xccoin_pay);
		controller.recreate();
		activity = controller.get();
		calls.remove(0); // the first process's call died with it
		// Runs the remaining queued call by hand; idle then delivers its UI-thread follow-up, and
		// 99 shows the pay reached the recreated activity.
		calls.remove(0).run();
		idle();
		assertEquals(Integer.valueOf(99), result());
	}

	@Test
	public void tooFewCoinsShowsAccountLackAndTheWays() throws Exception {
		server.setCoins("bob", 1000);
		// 1000 coins fall short of the 1234 due, so no result comes and the account-lack dialog
		// shows with the five ways still listed.
		startPayment("C1", XCAPI.login("game", "s", "bob", "pw").data.accessToken);
		pick("小葱币");
		click(R.id.xcsdk_xccoin_pay);
		assertNull(result());
		assertEquals(activity.getString(R.string.xcsdk_ixsario_account_lack), latestDialogMessage());
		assertEquals(5, shownWays().size());
	}

	@Test
	public void signInInsideTheSdk() {
		startPayment("C1", null);
		pick("小葱币");
		assertEquals(activity.getString(R.string.xcsdk_pay_unsignin), text(R.id.xcsdk_pay_user));
		// Without a token no user is loaded, so the pay button does nothing and no result comes.
		click(R.id.xcsdk_xccoin_pay);
		assertNull(result());
		click(R.id.xcsdk_pay_xclogin);
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.REQUEST_CODE_LOGIN, login.requestCode);
		// The sign-in screen is built from the intent the fragment started, so it carries the
		// client id and secret.
		LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class, login.intent).setup().get();
		((EditText) screen.findViewById(R.id.xcsdk_login_username)).setText("carol");
		((EditText) screen.findViewById(R.id.xcsdk_login_password)).setText("pw");
		screen.findViewById(R.id.xcsdk_login_btn).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Feeds the screen's result back to the payment activity as the answer to the login
		// request.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		idle();
		assertEquals("小葱账号：carol（ID：10001）", text(R.id.xcsdk_pay_user));
		assertEquals("小葱币余额：0", text(R.id.xcsdk_pay_xccoin_balance));
	}

	@Test
	public void signInScreenRefusesEmptyPasswordAndStaysWhenSignInFails() {
		LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) screen.findViewById(R.id.xcsdk_login_username)).setText("carol");
		screen.findViewById(R.id.xcsdk_login_btn).performClick();
		idle();
		assertEquals(screen.getString(R.string.xcsdk_login_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// With the server stopped the login call throws, signIn passes a null token on, and the
		// screen shows the fail toast and stays open.
		server.stop();
		((EditText) screen.findViewById(R.id.xcsdk_login_password)).setText("pw");
		screen.findViewById(R.id.xcsdk_login_btn).performClick();
		idle();
		assertEquals(screen.getString(R.string.xcsdk_login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
