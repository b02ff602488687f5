/*
 * Each public call names one server endpoint and its form fields and passes them to post, which
 * encodes the fields, posts them to the configured server and reads the JSON answer into the given
 * class. Transport failures and HTTP error statuses surface as IOException; the answer's own
 * status field is left to the caller to check.
 */
package com.ixsario.xcapi;

import com.google.gson.Gson;
import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;
import com.ixsario.xcobject.XCUserData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client of the platform server: form posts, JSON answers read into the
 * public fields of com.ixsario.xcobject.
 */
public class XCAPI {

	/** The setting that holds the server's address, e.g. http://localhost:8090/ */
	public static final String SERVER_PROPERTY = "xcapi.server";

	private static final String DEFAULT_SERVER = "http://localhost:8090/";

	public static PaymentResponse doPayment(String partnerOrderNo, int userId,
			String goodsDes, int amount, String appId, String signType,
			String sign, int partnerId, String notifyUrl, String remark,
			String accessToken) throws IOException {
		// The partner's order number goes out as orderNo and the signature as signature.
		return post("payment", PaymentResponse.class, "orderNo",
				partnerOrderNo, "userId", userId, "goodsDes", goodsDes,
				"amount", amount, "appId", appId, "signType", signType,
				"signature", sign, "partnerId", partnerId, "notifyUrl",
				notifyUrl, "remark", remark, "accessToken", accessToken);
	}

	public static XCRechargeData AllMobilecharge(int userId, String phone,
			String productCode, int paymentType, String orderNo)
			throws IOException {
		// Both charge calls post to create and differ in the fields they send.
		return post("create", XCRechargeData.class, "userId", userId, "phone",
				phone, "productCode", productCode, "paymentType", paymentType,
				"orderNo", orderNo);
	}

	public static XCRechargeData AllYeePaycharge(String phone,
			int paymentType, String cardNum, String cvv2, int amount,
			String expireDate, String orderNo) throws IOException {
		return post("create", XCRechargeData.class, "phone", phone,
				"paymentType", paymentType, "cardNum", cardNum, "cvv2", cvv2,
				"amount", amount, "expireDate", expireDate, "orderNo", orderNo);
	}

	public static XCRechargeData payByIxsarioCoins(int userId, String orderNo)
			throws IOException {
		return post("exchange", XCRechargeData.class, "userId", userId,
				"orderNo", orderNo);
	}

	public static XCUserData login(String clientId, String clientSecret,
			String userName, String password) throws IOException {
		return post("login", XCUserData.class, "client_id", clientId,
				"client_secret", clientSecret, "username", userName,
				"password", password);
	}

	public static XCUserData getUser(String accessToken) throws IOException {
		return post("user", XCUserData.class, "accessToken", accessToken);
	}

	/** Posts the name/value pairs (null values left out) as a form. */
	private static <T> T post(String endpoint, Class<T> answerType,
			Object... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		// fields alternates names and values; a null value drops the pair, so login with a null
		// clientId starts the form at client_secret= with no leading &.
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				// Values are URL-encoded as UTF-8, so a value of a b goes out as a+b.
				form.append(form.length() == 0 ? "" : "&").append(fields[i])
						.append('=').append(URLEncoder.encode(
								String.valueOf(fields[i + 1]), "UTF-8"));
			}
		}
		URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)
				+ endpoint);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Connecting gives up after 10 s and each read after 30 s, both as IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			Reader in = new InputStreamReader(connection.getInputStream(),
					"UTF-8");
			try {
				// Gson returns null for an empty body; callers such as loadUser test for it.
				return new Gson().fromJson(in, answerType);
			} finally {
				in.close();
			}
		} finally {
			// Runs even when the post or the parse throws.
			connection.disconnect();
		}
	}
}
