package com.evmeria.ccb.stubserver;

import java.util.Random;

import org.json.JSONObject;

/**
 * Replacement server: accounts (data "users", stubs/seed/accounts.json). 100 logs a registered mobile in;
 * 99 keeps a six-digit code for a mobile (data "smscodes") and prints it to the log, as an SMS gateway
 * would send it; 101 registers a new mobile with that code and logs it in.
 */
class Accounts {
	private static final Random random = new Random();

	static void register(StubServer s) {
		s.command(100, false, (p, user) -> {
			JSONObject u = s.find("users", "mobile", p.optString("mobile"));
			if (u == null) return StubServer.error(-10);
			return login(s, u, p);
		});
		s.command(99, false, (p, user) -> {
			String mobile = p.optString("mobile"), code = String.format("%06d", random.nextInt(1000000));
			codes(s).put(mobile, code);
			System.out.println("stubserver SMS to " + mobile + ": 验证码 " + code);
			return new JSONObject();
		});
		s.command(101, false, (p, user) -> {
			String mobile = p.optString("mobile"), code = codes(s).optString(mobile, null);
			if (code == null || !code.equals(p.optString("sms"))) return StubServer.error(-17);
			if (s.find("users", "mobile", mobile) != null) return StubServer.error(-18);
			codes(s).remove(mobile);
			JSONObject u = new JSONObject().put("mobile", mobile);
			s.list("users").put(u);
			return login(s, u, p);
		});
	}

	/** A new session for user u and the fields the app stores on login. */
	private static JSONObject login(StubServer s, JSONObject u, JSONObject p) throws Exception {
		JSONObject r = new JSONObject().put("sid", s.login(u));
		for (String k : new String[] {"userno", "netid", "netname", "managername", "managerid", "contract"}) {
			r.put(k, u.optString(k));
		}
		return Content.version(s, r, p.optInt("ver"));
	}

	private static JSONObject codes(StubServer s) throws Exception {
		if (!s.data.has("smscodes")) s.data.put("smscodes", new JSONObject());
		return s.data.getJSONObject("smscodes");
	}
}
