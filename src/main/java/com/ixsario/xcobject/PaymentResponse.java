package com.ixsario.xcobject;

/** Answer of the server's "payment": the partner's order prepared, and the pay ways offered. */
public class PaymentResponse {
	public int status;
	public String message;
	public Data data;

	public static class Data {
		/** Offered pay ways, as "3,5,8". */
		public String payType;
	}
}
