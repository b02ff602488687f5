package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN: the PP credit SDK's pay screen, a plain billing stand-in. It
 * answers at once with its answer code and a "pp_result" extra: -4
 * (cancelled, unpaid) unless a test's own call sets another. PP's codes:
 * 1 paid, 0 and -3 pending, -2 failed, -4 cancelled.
 */
public class PPCreditPayActivity extends Activity {

	private static int answer = -4;

	public static void setAnswer(int resultCode) {
		answer = resultCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(answer, new Intent().putExtra("pp_result", "code=" + answer
				+ ";orderNo=" + getIntent().getStringExtra("orderNo")));
		finish();
	}
}
