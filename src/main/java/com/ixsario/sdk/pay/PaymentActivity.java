/*
 * Runs one payment as a step machine inside a single activity. It reads the partner's order from
 * the launching intent and asks the server through XCAPI which pay ways that order allows. It then
 * lets the user pick one, creates a server order for that way, and hands the order to the matching
 * channel SDK or fragment. The int field step records where the flow stands: toStep sets it and
 * starts that step's work, and channel callbacks move the flow forward or back to the choice
 * screen. Network calls run in @Background methods and report through @UiThread methods, and the
 * activity finishes itself only through finishPayment, which sets an int result code for the
 * caller.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.alipayjo.MobileSecurePayHelper;
import com.ixsario.alipayjo.MobileSecurePayer;
import com.ixsario.alipayjo.ResultChecker;
import com.ixsario.alipayjo.Rsa;
import com.ixsario.sdk.pay.qihoo.QihooPayFragment;
import com.ixsario.sdk.pay.qihoo.QihooPayFragment_;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;
import tv.ixsario.sdk.XcUtils;

/**
 * Each pay fragment and SDK reports back through the callback interfaces implemented here, and
 * every screen of the flow is a fragment swapped into xcsdk_payment_container.
 */
@EActivity(resName = "xcsdk_payment")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PaymentActivity extends Activity implements PaywaySelectedCallback,
		YeePayFragment.Callback, MobileSecurePayer.PayCallback,
		IxsarioCoinFragment.IxsarioCoinCallback,
		QihooPayFragment.QihooCallback, OnClickListener {

	private static final String LOG_TAG = PaymentActivity.class.getSimpleName();

	/**
	 * PAY_TYPE_* values are the ids listed in the server's payType string and passed to
	 * onPaywaySelected. PAYMENT_TYPE_* values are sent to the server as paymentType when an order
	 * is created. The two differ for PP, 19 against 9.
	 */
	private static final int PAY_TYPE_ALI = 3;
	private static final int PAY_TYPE_PP = 19;
	private static final int PAY_TYPE_IXSARIO = 8;
	private static final int PAY_TYPE_360 = 20;

	private static final int PAYMENT_TYPE_ALI = 3;
	private static final int PAYMENT_TYPE_PP = 9;
	/**
	 * Ids passed to the XcAndroidUtils dialog helpers and matched again in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG_ID = 1;
	private static final int YEE_CONFIRM_DIALOG_ID = 2;
	private static final int PAY_TYPE_YEE = 5;
	private static final int PAYMENT_TYPE_YEE = 5;
	private static final int PAYMENT_TYPE_360 = 20;

	/**
	 * The ordering of these values matters: toStep treats anything below STEP_CHOOSE_WAY as "order
	 * not prepared yet", and onBackPressed uses <= STEP_CHOOSE_WAY. Each *_CREATED step runs only
	 * after the server has created the order for that way.
	 */
	private final int STEP_CHOOSE_WAY = 100;
	private final int STEP_IXSARIO = 200;
	private final int STEP_IXSARIO_CONFIRM = 210;
	private final int STEP_ALI = 300;
	private final int STEP_ALI_CREATED = 310;
	private final int STEP_YEE = 400;
	private final int STEP_YEE_GO = 405;
	private final int STEP_YEE_CREATED = 410;
	private final int STEP_PP = 500;
	private final int STEP_PP_CREATED = 510;
	private final int STEP_360 = 600;
	private final int STEP_360_CREATED = 610;

	/**
	 * Request codes let onActivityResult route the PP payment result and the login result for the
	 * coin fragment apart.
	 */
	public static final int REQUEST_CODE_START_PAY = 888;
	private static final int REQUEST_PPAPPCODE = 10000;
	static final int REQUEST_CODE_LOGIN = 90000;

	/**
	 * step, createdOrderNo, createdNotifyUrl, payWays and userId are saved in onSaveInstanceState
	 * and restored in onCreate. The intent* fields are instead read again from the intent on every
	 * creation.
	 */
	private int step = 0;
	private String createdOrderNo = null;
	private String createdNotifyUrl = null;
	private int[] payWays;
	/**
	 * Kept in a field so onActivityResult can pass the login result to the fragment that asked for
	 * it.
	 */
	private IxsarioCoinFragment_ ixsarioCoinFragment;
	/**
	 * Stays -1 until onIxsarioCoinPay supplies the signed-in user, and is sent only on the coin
	 * path.
	 */
	private int userId = -1;

	@ViewById(resName = "xcsdk_pay_amount")
	TextView payAmountView;

	private int intentPartnerId;
	private int intentAmount;
	private String intentSignType;
	private String intentOrderNo;
	private String intentPackageName;
	private String intentGoodsDes;
	private String intentSign;
	private String intentNotifyUrl;
	private String intentRemark;
	private String intentClientId;
	private String intentClientSecret;
	private String intentAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before toStep, because the prepare step and every later step read the intent*
		// fields.
		processRequestIntent();

		if (savedInstanceState != null) {
			step = savedInstanceState.getInt("step");
			createdOrderNo = savedInstanceState.getString("createdOrderNo");
			createdNotifyUrl = savedInstanceState.getString("createdNotifyUrl");
			payWays = savedInstanceState.getIntArray("payWays");
			userId = savedInstanceState.getInt("userId", -1);
		} else {
			step = 0;
			createdOrderNo = null;
		}

		// PP answers through onActivityResult and the restored 360 fragment pays again itself
		if (savedInstanceState == null
				|| (step != STEP_PP_CREATED && step != STEP_360_CREATED)) {
			toStep(step);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("step", step);
		outState.putString("createdOrderNo", createdOrderNo);
		outState.putString("createdNotifyUrl", createdNotifyUrl);
		outState.putIntArray("payWays", payWays);
		outState.putInt("userId", userId);
	}

	private void toStep(int step) {
		// Set before the work starts, so a callback or a save that arrives meanwhile sees the new
		// step.
		this.step = step;

		// Step 0, both on first launch and when restored before preparing finished, sends the
		// partner's order to the server again behind a progress dialog.
		if (step < STEP_CHOOSE_WAY) {
			XcAndroidUtils.showActivityDialog(this, PROGRESS_DIALOG_ID);
			prepareOrderInServer(intentOrderNo, intentAmount, intentPackageName,
					intentSignType, intentSign, intentPartnerId, intentNotifyUrl, intentGoodsDes, intentRemark);
		} else if (step == STEP_CHOOSE_WAY) {
			showPaywaysFragment();
		} else if (step == STEP_IXSARIO) {
			/*
			 * 小葱币支付之"请求用户登录，并确认余额"
			 */
			ixsarioCoinFragment = new IxsarioCoinFragment_();
			// Inputs reach the fragment only through its arguments bundle.
			ixsarioCoinFragment.setArguments(new Bundle());
			ixsarioCoinFragment.getArguments().putInt("amount", intentAmount);
			ixsarioCoinFragment.getArguments().putString("clientId",
					intentClientId);
			ixsarioCoinFragment.getArguments().putString("clientSecret",
					intentClientSecret);
			ixsarioCoinFragment.getArguments().putString("accessToken",
					intentAccessToken);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.xcsdk_payment_container, ixsarioCoinFragment)
					.addToBackStack(null).commit();
		} else if (step == STEP_IXSARIO_CONFIRM) {
			show3rdPayingFragment(R.string.xcsdk_paying);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_IXSARIO,
					-1, intentAmount, userId));
		} else if (step == STEP_ALI) {
			show3rdPayingFragment(R.string.notice_toalipay);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_ALI,
					PAYMENT_TYPE_ALI, intentAmount, -1));
		} else if (step == STEP_ALI_CREATED) {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this,
					intentPackageName);
			// If the helper cannot provide the pay app, the user goes back to the list of ways
			// instead of the flow ending.
			if (!mspHelper.installAlipayApp()) {
				Log.e(LOG_TAG, "Failed to installAlipayApp");
				toStep(STEP_CHOOSE_WAY);
			} else {
				// The amount is scaled by 0.01 before formatting, so an intentAmount of 1250 is
				// sent as total_fee "12.50". The goods description serves as both body and
				// subject.
				String strOrderInfo = buildAlipayReqString(intentGoodsDes,
						intentGoodsDes, createdOrderNo, intentAmount * 0.01,
						createdNotifyUrl);
				MobileSecurePayer msp = new MobileSecurePayer();
				msp.pay(strOrderInfo, this, this);
			}
		} else if (step == STEP_YEE) {
			XcAndroidUtils.showActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
		} else if (step == STEP_YEE_GO) {
			Fragment fragment = new YeePayFragment_();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putInt("amount", intentAmount);
			getFragmentManager().beginTransaction()
					.replace(R.id.xcsdk_payment_container, fragment)
					.addToBackStack(null).commit();
		} else if (step == STEP_YEE_CREATED) {
			// Once the server accepts the card order, the flow ends at once with result code 92.
			finishPayment(92);
		} else if (step == STEP_PP) {
			show3rdPayingFragment(R.string.xcsdk_request_pp);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_PP,
					PAYMENT_TYPE_PP, intentAmount, -1));
		} else if (step == STEP_PP_CREATED) {
			// No buyer number is given, and the server's notify URL travels as the memo. The
			// answer comes back in onActivityResult under REQUEST_PPAPPCODE.
			String buyerNo = null;
			String payMemo = createdNotifyUrl;
			PPCreditInterface_v1_1.startPPCreditPayment_v1_1(this,
					createdOrderNo, buyerNo, "YOUR_PP_MERCHANT_CODE", "", payMemo,
					REQUEST_PPAPPCODE);
		} else if (step == STEP_360) {
			show3rdPayingFragment(R.string.xcsdk_paying);
			createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_360,
					PAYMENT_TYPE_360, intentAmount, -1));
		} else if (step == STEP_360_CREATED) {
			Fragment fragment = new QihooPayFragment_();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putInt("amount", intentAmount);
			fragment.getArguments().putString("goodsDes", intentGoodsDes);
			fragment.getArguments().putString("ixsarioOrderNo", createdOrderNo);
			fragment.getArguments().putString("notify_url", createdNotifyUrl);
			getFragmentManager().beginTransaction()
					.replace(R.id.xcsdk_payment_container, fragment)
					.addToBackStack(null).commit();
		}

	}

	@AfterViews
	void afterViews() {
		// The same 0.01 scaling is used for display, so an amount of 990 is shown as 9.9 in the
		// resource's format.
		payAmountView.setText(String.format(
				getResources().getString(R.string.xcsdk_pay_amount_show),
				intentAmount * 0.01));
	}

	private void processRequestIntent() {
		intentPartnerId = getIntent().getIntExtra("partnerId", -1);
		intentAmount = getIntent().getIntExtra("amount", 0);
		intentSignType = getIntent().getStringExtra("signType");
		// Only the letter case is normalised: "rsa" becomes "RSA" and "MD5" becomes "md5". Any
		// other value, including null, passes through unchanged.
		if ("RSA".equalsIgnoreCase(intentSignType)) {
			intentSignType = "RSA";
		} else if ("md5".equalsIgnoreCase(intentSignType)) {
			intentSignType = "md5";
		}
		intentOrderNo = getIntent().getStringExtra("orderNo");
		intentPackageName = getIntent().getStringExtra("packageName");
		intentGoodsDes = getIntent().getStringExtra("goodsDes");
		intentSign = getIntent().getStringExtra("signature");
		intentNotifyUrl = getIntent().getStringExtra("notifyUrl");
		intentRemark = getIntent().getStringExtra("remark");
		/** 小葱OAuth2 Client ID */
		intentClientId = getIntent().getStringExtra("client_id");
		/** 小葱OAuth2 Client Secret */
		intentClientSecret = getIntent().getStringExtra("client_secret");

		/** 小葱OAuth2 accessToken */
		intentAccessToken = getIntent().getStringExtra("accessToken");
	}

	@Background
	void prepareOrderInServer(String partnerOrderNo, int amount,
			String requestAppId, String signType, String requestSign,
			int partnerId, String partnerNotifyUrl, String goodsDes,
			String remark) {
		PaymentResponse returnData;
		try {
			// Runs off the UI thread. Any exception from the call, including network failure, ends
			// the flow with code 98 rather than returning to the choice screen.
			returnData = XCAPI.doPayment(partnerOrderNo, -1, goodsDes, amount,
					requestAppId, signType, requestSign, partnerId,
					partnerNotifyUrl, remark, null);
			orderPrepared(returnData);
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用payment失败", e);
			finishPayment(98);
		}
	}

	@UiThread
	void orderPrepared(PaymentResponse paymentResponse) {
		// The progress dialog shown in toStep is dismissed before every outcome here.
		XcAndroidUtils.dismissActivityDialog(this, PROGRESS_DIALOG_ID);

		// Outcomes: a non-200 status with the exact message "order number has exists" gives 96,
		// and any other non-200 gives 95. A 200 status whose payType is null, empty or parses to
		// no ints gives 80. Only a non-empty list moves the flow on to the choice screen.
		if (paymentResponse.status != 200) {
			Log.e(LOG_TAG, "failed to [payment]: " + paymentResponse.message);
			if ("order number has exists".equals(paymentResponse.message)) {
				finishPayment(96);
			} else {
				finishPayment(95);
			}
		} else if (paymentResponse.data.payType == null
				|| paymentResponse.data.payType.isEmpty()) {
			finishPayment(80);
		} else {
			payWays = XcUtils.stringToInts(paymentResponse.data.payType, ",");
			if (payWays == null || payWays.length == 0) {
				finishPayment(80);
			} else {
				toStep(STEP_CHOOSE_WAY);
			}
		}
	}

	/**
	 * commitAllowingStateLoss lets the swap go through even when it runs after
	 * onSaveInstanceState, where commit() would throw.
	 */
	private void showPaywaysFragment() {
		PaymentWayFragment_ fragment = new PaymentWayFragment_();
		fragment.setArguments(new Bundle());
		fragment.getArguments().putIntArray("ways", payWays);
		getFragmentManager().beginTransaction()
				.replace(R.id.xcsdk_payment_container, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onPaywaySelected(int payway) {
		// Each known way has its own start step. An unknown id shows a toast and leaves the user
		// on the choice screen.
		switch (payway) {
		case PAY_TYPE_ALI:// 支付宝
			toStep(STEP_ALI);
			break;
		case PAY_TYPE_PP:// 品牌分期
			toStep(STEP_PP);
			break;
		case PAY_TYPE_IXSARIO:// 小葱币
			toStep(STEP_IXSARIO);
			break;
		case PAY_TYPE_YEE:// 易宝支付
			toStep(STEP_YEE);
			break;
		case PAY_TYPE_360:// 360支付
			toStep(STEP_360);
			break;
		default:
			Toast.makeText(this, R.string.waiting_min, Toast.LENGTH_LONG)
					.show();
			Log.e(LOG_TAG, "不支持的支付方式：" + payway);
			break;
		}
	}

	@Override
	public void onIxsarioCoinPay(int amount, int userId) {
		// Stored before the step change because the confirm step builds its PayOrder from this
		// field, and the field is also saved across recreation.
		this.userId = userId;
		toStep(STEP_IXSARIO_CONFIRM);
	}

	@Background
	void createOrderInServer(PayOrder order) {
		// The amount as text, so 1250 becomes "1250". Only the AllMobilecharge branch uses it.
		String productCode = String.valueOf(order.amount);
		XCRechargeData returnData;
		try {
			// The coin path and the card path each have their own server call. The ALI, PP and 360
			// paths all share AllMobilecharge.
			if (order.payType == PAY_TYPE_IXSARIO) {
				returnData = XCAPI.payByIxsarioCoins(order.userId,
						order.ixsarioOrderNo);
			} else if (order.payType == PAY_TYPE_YEE) {
				returnData = XCAPI.AllYeePaycharge(order.phone, order.paymentType,
						order.cardNum, order.cvv2, order.amount,
						order.expireDate, order.ixsarioOrderNo);
			} else {
				returnData = XCAPI.AllMobilecharge(order.userId, order.phone,
						productCode, order.paymentType, order.ixsarioOrderNo);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "调用create/exchange失败", e);
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			return;
		}
		// No server failure here finishes the activity. Each one returns to the choice screen with
		// a dialog, so the user can try another way.
		if (null == returnData) {
			Log.e(LOG_TAG, "支付第二个接口返回null");
			recoverPayment(R.string.xcsdk_pay_fail_recover);
		} else if (returnData.status != 200) {
			Log.e(LOG_TAG,
					"支付第二个接口返回不成功，状态：" + returnData.status);
			// A status of 601 shows a dedicated message only on the coin path. On other paths the
			// same status gets the general failure message.
			if (order.payType == PAY_TYPE_IXSARIO && returnData.status == 601) {
				recoverPayment(R.string.xcsdk_ixsario_account_lack);
			} else {
				recoverPayment(R.string.xcsdk_pay_fail_recover);
			}
		} else if (null != returnData && returnData.data != null) {
			orderCreatedInServer(order.payType, returnData.data.orderNumber,
					returnData.data.money, returnData.data.notifyUrl);
		} else {
			// A 200 status without data still moves the flow on, with the intent amount and no
			// order number or notify URL.
			orderCreatedInServer(order.payType, null, intentAmount, null);
		}
	}

	@UiThread
	void orderCreatedInServer(int payType, String thirdOrderNum, int money,
			String notifyUrl) {
		// Stored before toStep so the *_CREATED steps, and any saved state, can read them.
		createdOrderNo = thirdOrderNum;
		createdNotifyUrl = notifyUrl;

		switch (payType) {
		case PAY_TYPE_IXSARIO:
			// The coin path has no third-party step, so server acceptance ends the flow with code
			// 99.
			finishPayment(99);
			break;
		case PAY_TYPE_ALI:
			toStep(STEP_ALI_CREATED);
			break;
		case PAY_TYPE_PP:
			toStep(STEP_PP_CREATED);
			break;
		case PAY_TYPE_YEE:
			toStep(STEP_YEE_CREATED);
			break;
		case PAY_TYPE_360:
			toStep(STEP_360_CREATED);
			break;
		default:
			break;
		}
	}

	@UiThread
	void show3rdPayingFragment(int messageResId) {
		// Replaced without a back stack entry, so the waiting screen is simply swapped out by the
		// next step's fragment.
		ThirdPartyPayingFragment_ fragment = new ThirdPartyPayingFragment_();
		fragment.setArguments(new Bundle());
		fragment.getArguments().putString("status",
				getResources().getString(messageResId));
		getFragmentManager().beginTransaction()
				.replace(R.id.xcsdk_payment_container, fragment).commit();
	}

	/**
	 * Immutable request for createOrderInServer. The first constructor serves the non-card paths
	 * and leaves the card fields null. The second carries card data for the card path and fixes
	 * userId at -1.
	 */
	public static class PayOrder {
		final String ixsarioOrderNo;
		final int payType;
		final int paymentType;
		final int amount;

		final String cardNum;
		final String expireDate;
		final String cvv2;
		final String phone;

		final int userId;

		public PayOrder(String ixsarioOrderNo, int payType, int paymentType,
				int amount, int userId) {
			this.ixsarioOrderNo = ixsarioOrderNo;
			this.payType = payType;
			this.paymentType = paymentType;
			this.amount = amount;

			this.cardNum = null;
			this.expireDate = null;
			this.cvv2 = null;
			this.phone = null;

			this.userId = userId;
		}

		public PayOrder(String ixsarioOrderNo, int payType, int paymentType,
				int amount, String cardNum, String expireDate, String cvv2,
				String phone) {
			this.ixsarioOrderNo = ixsarioOrderNo;
			this.payType = payType;
			this.paymentType = paymentType;
			this.amount = amount;

			this.cardNum = cardNum;
			this.expireDate = expireDate;
			this.cvv2 = cvv2;
			this.phone = phone;

			this.userId = -1;
		}

	}

	/**
	 * Builds key="value" pairs joined by "&", in the order shown.
	 */
	private String buildAlipayReqString(String body, String subject,
			String orderNumber, double money, String notifyUrl) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNumber + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\""
				+ String.format(Locale.US, "%.2f", money) + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

		// RSA签名
		String private_key = "YOUR_RSA_PRIVATE_KEY";

		// The signature covers the exact string built so far, so sign and sign_type must be
		// appended after signing, and nothing may be added before it.
		String strsign = Rsa.sign(orderInfo, private_key);
		strsign = Uri.encode(strsign);
		// 仅需对sign做URL编码
		orderInfo += "&sign=\"" + strsign + "\"&sign_type=\"RSA\"";

		return orderInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under any other request code are ignored.
		if (requestCode == REQUEST_PPAPPCODE) {
			onPPResponse(resultCode, data);
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			ixsarioCoinFragment.onSignIn(resultCode, data);
		}
	}

	/**
	 * The pp_result extra is only logged. The flow is decided by resultCode alone.
	 */
	private void onPPResponse(int resultCode, Intent data) {
		if (data != null) {
			String result = data.getStringExtra("pp_result");
			Log.i(LOG_TAG, "onActivityResult, PP result=" + result);
		}
		// 1 gives code 99, while 0 and -3 give 92. -2 returns to the choice screen with a message,
		// and -4 returns without one. Any other code leaves the step at STEP_PP_CREATED with no
		// change on screen.
		switch (resultCode) {
		case 1:
			finishPayment(99);
			break;
		case 0:
			finishPayment(92);
			break;
		case -2:
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			break;
		case -3:
			finishPayment(92);
			break;
		case -4:
			recoverPayment(-1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAlipayResponse(Exception exception, String responseString) {
		String tradeStatus = null;
		// The pattern captures the digits between the braces, e.g.
		// "resultStatus={6001};memo={...}" yields "6001". A null, empty or non-matching response
		// leaves tradeStatus null and ends in 98.
		if (responseString != null && !responseString.isEmpty()) {
			Pattern pattern = Pattern
					.compile("^resultStatus=\\{(\\d+)\\};.*$");
			Matcher matcher = pattern.matcher(responseString);
			if (matcher.matches()) {
				tradeStatus = matcher.group(1);
			}
		}
		// Status 9000 is trusted only after ResultChecker verifies the signature; a failed check
		// gives 92 instead of 99.
		if ("9000".equals(tradeStatus)) {
			// 验证签名
			ResultChecker resultChecker = new ResultChecker(responseString);
			int retVal = resultChecker.checkSign();
			if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
				finishPayment(92);
			} else {
				finishPayment(99);
			}
		} else if ("4000".equals(tradeStatus)) {
			finishPayment(92);
		} else if ("6001".equals(tradeStatus)) {
			// Status 6001 returns quietly to the choice screen so the user can pick again.
			recoverPayment(-1);
		} else {
			finishPayment(98);
		}
	}

	@Override
	public void onCreditCardSelected(YeePayFragment.CreditCardInfo info) {
		// Goes straight to the server call without toStep, so step stays STEP_YEE_GO until
		// orderCreatedInServer moves it on.
		show3rdPayingFragment(R.string.xcsdk_paying);
		createOrderInServer(new PayOrder(intentOrderNo, PAY_TYPE_YEE,
				PAYMENT_TYPE_YEE, intentAmount, info.cardNum, info.expireDate,
				info.cvv2, info.phone));
	}

	@Override
	public void OnQihooResponse(int responseCode) {
		// 93 returns to the choice screen silently and 98 returns with a message. Any other code
		// becomes the activity result unchanged.
		if (responseCode == 93) {
			recoverPayment(-1);
		} else if (responseCode == 98) {
			recoverPayment(R.string.xcsdk_pay_fail_recover);
		} else {
			finishPayment(responseCode);
		}
	}

	@UiThread
	void recoverPayment(int messageRes) {
		// Callers pass -1 to skip the dialog; the choice step is entered either way with the
		// payWays already known.
		if (messageRes > 0) {
			XcAndroidUtils.showInfoDialog(this, R.string.confirm_xc,
					messageRes, R.string.xcsdk_confirm);
		}
		toStep(STEP_CHOOSE_WAY);
	}

	@UiThread
	void finishPayment(int resultCode) {
		setResult(resultCode);
		// 999 is above every step, so onBackPressed does nothing while the finish is pending.
		createdOrderNo = null;
		step = 999;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Before or at the choice screen, back ends the flow with 93. From the card and coin
		// screens it returns to the choice screen. On every other step back is ignored, because
		// super is not called.
		if (step <= STEP_CHOOSE_WAY) {
			finishPayment(93);
		} else if (step == STEP_YEE || step == STEP_YEE_GO
				|| step == STEP_IXSARIO) {
			toStep(STEP_CHOOSE_WAY);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog result = null;
		switch (id) {
		case PROGRESS_DIALOG_ID: {
			ProgressDialog dialog = new ProgressDialog(this);
			result = dialog;
			dialog.setMessage(getResources().getString(R.string.xcsdk_progress));
			dialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until orderPrepared dismisses it.
			dialog.setCancelable(false);
			break;
		}
		case YEE_CONFIRM_DIALOG_ID: {
			View view = getLayoutInflater().inflate(
					R.layout.xcsdk_yeepay_confirm, null);
			// Both buttons route to this activity's onClick.
			view.findViewById(R.id.xcsdk_yeepay_security_go)
					.setOnClickListener(this);
			view.findViewById(R.id.xcsdk_yeepay_security_back)
					.setOnClickListener(this);
			result = new AlertDialog.Builder(this).setView(view).create();
			result.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A color of 0 makes the window background transparent, so only the inflated layout is
			// drawn.
			result.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			break;
		}
		default:
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the step changes. Go opens the card form, and back
		// returns to the list of ways.
		if (v.getId() == R.id.xcsdk_yeepay_security_go) {
			XcAndroidUtils.dismissActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
			toStep(STEP_YEE_GO);
		} else if (v.getId() == R.id.xcsdk_yeepay_security_back) {
			XcAndroidUtils.dismissActivityDialog(this, YEE_CONFIRM_DIALOG_ID);
			toStep(STEP_CHOOSE_WAY);
		}
	}
}
