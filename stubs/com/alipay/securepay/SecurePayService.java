package com.alipay.securepay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN: Alipay's secure-pay service, a plain billing stand-in. It answers
 * every order as cancelled by the player, unless a test's own call sets
 * another answer. No money moves.
 */
public class SecurePayService extends Service {

	public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String answer = CANCELLED;

	public static void setAnswer(String newAnswer) {
		answer = newAnswer;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ISecurePay.Stub() {
			@Override
			public String pay(String orderInfo) {
				return answer;
			}
		};
	}
}
