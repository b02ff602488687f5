package com.ixsario.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the platform server: a plain billing and sign-in stand-in, in
 * memory, on the JDK's HTTP server. It prepares partner orders ("payment"),
 * makes pay-way orders ("create"), pays with Ixsario coins ("exchange") and
 * signs users in ("login", "user"). No money moves; coins start at 0 and only
 * setCoins gives a user any.
 *
 * Run alone: java com.ixsario.server.PlatformServer [port] (-Dpayways=3,5,8).
 */
public class PlatformServer {

	private final HttpServer http;
	private final Gson gson = new Gson();
	private String payTypes = System.getProperty("payways", "3,5,8,19,20");
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private final Map<String, Integer> userIds = new HashMap<>();
	private final Map<Integer, Integer> coins = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private int sequence = 0;

	public PlatformServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		PlatformServer server = new PlatformServer(
				args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		server.start();
		System.out.println("platform server stand-in at " + server.url());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** The pay ways that "payment" offers, as "3,5,8"; empty offers none. */
	public synchronized void setPayTypes(String payTypes) {
		this.payTypes = payTypes;
	}

	public synchronized void setCoins(String userName, int amount) {
		coins.put(userId(userName), amount);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(
						pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String endpoint = exchange.getRequestURI().getPath().substring(1);
		byte[] answer = gson.toJson(answer(endpoint, form)).getBytes(
				StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				"application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private synchronized Map<String, Object> answer(String endpoint,
			Map<String, String> form) {
		Map<String, Object> data = new LinkedHashMap<>();
		Map<String, String> order = orders.get(form.get("orderNo"));
		switch (endpoint) {
		case "payment":
			if (missing(form, "orderNo", "amount", "appId", "signature")) {
				return reply(400, "missing fields", null);
			}
			if (order != null) {
				return reply(409, "order number has exists", null);
			}
			orders.put(form.get("orderNo"), form);
			data.put("payType", payTypes);
			return reply(200, "ok", data);
		case "create":
			if (order == null) {
				return reply(404, "order not prepared", null);
			}
			if ("5".equals(form.get("paymentType"))
					&& missing(form, "cardNum", "expireDate", "cvv2", "phone")) {
				return reply(400, "missing card fields", null);
			}
			String orderNumber = "XC" + (++sequence);
			data.put("orderNumber", orderNumber);
			data.put("money", Integer.parseInt(order.get("amount")));
			data.put("notifyUrl", url() + "notify/" + orderNumber);
			return reply(200, "ok", data);
		case "exchange":
			if (order == null) {
				return reply(404, "order not prepared", null);
			}
			int userId = Integer.parseInt(form.getOrDefault("userId", "-1"));
			int amount = Integer.parseInt(order.get("amount"));
			int balance = coins.getOrDefault(userId, 0);
			if (balance < amount) {
				return reply(601, "ixsario coins not enough", null);
			}
			coins.put(userId, balance - amount);
			data.put("orderNumber", "XC" + (++sequence));
			data.put("money", amount);
			return reply(200, "ok", data);
		case "login":
			if (missing(form, "username", "password")) {
				return reply(401, "wrong user name or password", null);
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, form.get("username"));
			data.put("userId", userId(form.get("username")));
			data.put("accessToken", token);
			return reply(200, "ok", data);
		case "user":
			String name = tokens.get(form.get("accessToken"));
			if (name == null) {
				return reply(401, "invalid token", null);
			}
			data.put("userId", userId(name));
			data.put("name", name);
			data.put("coins", coins.getOrDefault(userId(name), 0));
			return reply(200, "ok", data);
		default:
			return reply(404, "no such endpoint", null);
		}
	}

	private int userId(String name) {
		return userIds.computeIfAbsent(name, n -> 10001 + userIds.size());
	}

	private static boolean missing(Map<String, String> form, String... names) {
		for (String name : names) {
			String value = form.get(name);
			if (value == null || value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> reply(int status, String message,
			Map<String, Object> data) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		answer.put("data", data);
		return answer;
	}
}
