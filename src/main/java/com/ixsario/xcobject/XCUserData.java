package com.ixsario.xcobject;

/** Answer of the server's "login" and "user": a signed-in Ixsario user. */
public class XCUserData {
	public int status;
	public String message;
	public Data data;

	public static class Data {
		public int userId;
		public String name;
		public int coins;
		public String accessToken;
	}
}
