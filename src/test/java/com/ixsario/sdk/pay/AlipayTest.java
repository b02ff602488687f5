/*
 * Robolectric tests of the Alipay path driven through PaymentTestBase: a fake secure-pay app is
 * installed or left out, a payment is started, the Alipay way is picked, and the result code the
 * activity reports is compared. A last test checks Rsa signing and verifying directly.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.util.Base64;

import com.alipay.securepay.ISecurePay;
import com.alipay.securepay.SecurePayService;
import com.ixsario.alipayjo.MobileSecurePayHelper;
import com.ixsario.alipayjo.Rsa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.ixsario.sdk.R;

public class AlipayTest extends PaymentTestBase {

	@After
	public void resetService() {
		// Puts the shared service answer back to a cancel after every test, so an answer set in
		// one test does not carry into the next.
		SecurePayService.setAnswer(SecurePayService.CANCELLED);
	}

	/**
	 * Registers the Alipay package with the shadow package manager and maps the service component
	 * to the given binder, so bindService connects to it.
	 */
	private void installSecurePay(IBinder service) {
		PackageInfo app = new PackageInfo();
		app.packageName = MobileSecurePayHelper.ALIPAY_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app.packageName, SecurePayService.class.getName()),
				service);
	}

	@Test
	public void answersOfTheSecurePayService() {
		installSecurePay(new SecurePayService().onBind(null));
		startPayment("P1", null);
		pick("支付宝");
		assertNull(result());
		assertEquals(5, shownWays().size());

		// Each row pairs an answer the service returns with the result code expected; each round
		// uses a fresh order number, P2 to P4.
		String[][] answers = {
				{ "resultStatus={4000};memo={系统繁忙};result={}", "92" },
				{ "resultStatus={9000};memo={};result={partner=\"p\"&out_trade_no=\"XC2\""
						+ "&success=\"true\"&sign_type=\"RSA\"&sign=\"bm90IGEgc2lnbg==\"}", "92" },
				{ "resultStatus={4001};memo={};result={}", "98" } };
		for (int i = 0; i < answers.length; i++) {
			SecurePayService.setAnswer(answers[i][0]);
			startPayment("P" + (i + 2), null);
			pick("支付宝");
			assertEquals(Integer.valueOf(answers[i][1]), result());
		}
	}

	@Test
	public void withoutTheAppAsksToInstallAndShowsTheWays() {
		startPayment("P1", null);
		pick("支付宝");
		assertNull(result());
		assertEquals(activity.getString(R.string.confirm_install_hint), latestDialogMessage());
		assertEquals(5, shownWays().size());
		activity.onBackPressed();
		idle();
		assertEquals(Integer.valueOf(93), result());
	}

	@Test
	public void orderGivesTheAmountInYuanWithTwoDecimals() {
		final String[] order = new String[1];
		installSecurePay(new ISecurePay.Stub() {
			@Override
			public String pay(String orderInfo) {
				order[0] = orderInfo;
				return SecurePayService.CANCELLED;
			}
		});
		// 70 in the order becomes total_fee 0.70: the amount is divided by 100 and written with
		// two decimals.
		amount = 70;
		startPayment("P1", null);
		pick("支付宝");
		assertTrue(order[0], order[0].contains("&total_fee=\"0.70\"&"));
	}

	@Test
	public void rsaSignatureChecksOnlyForTheSignedContent() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
		String sign = Rsa.sign("out_trade_no=\"XC1\"", privateKey);
		assertTrue(Rsa.doCheck("out_trade_no=\"XC1\"", sign, publicKey));
		assertFalse(Rsa.doCheck("out_trade_no=\"XC2\"", sign, publicKey));
		// A key text that does not decode to a usable PKCS#8 key makes sign return null instead of
		// throwing.
		assertNull(Rsa.sign("out_trade_no=\"XC1\"", "YOUR_RSA_PRIVATE_KEY"));
	}
}
