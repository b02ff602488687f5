package com.ixsario.xcobject;

/** Answer of the server's "create" and "exchange": the order made for one pay way. */
public class XCRechargeData {
	public int status;
	public String message;
	public Data data;

	public static class Data {
		public String orderNumber;
		/** In fen. */
		public int money;
		public String notifyUrl;
	}
}
