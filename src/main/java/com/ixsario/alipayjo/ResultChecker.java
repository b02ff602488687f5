package com.ixsario.alipayjo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the signature that Alipay's answer carries in result={...}:
 * the content before &sign_type= signed as sign="...".
 */
public class ResultChecker {

	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/** 支付宝公钥 */
	private static final String ALIPAY_PUBLIC_KEY = "YOUR_ALIPAY_PUBLIC_KEY";

	private static final Pattern RESULT = Pattern
			.compile("result=\\{(.*)&sign_type=\"[^\"]*\"&sign=\"([^\"]*)\"\\}");

	private final String answer;

	public ResultChecker(String answer) {
		this.answer = answer;
	}

	public int checkSign() {
		Matcher matcher = RESULT.matcher(answer);
		if (matcher.find()
				&& Rsa.doCheck(matcher.group(1), matcher.group(2),
						ALIPAY_PUBLIC_KEY)) {
			return RESULT_CHECK_SIGN_SUCCEED;
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
