package com.evmeria.ccb.stubserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: the product-booking API under /investws/bsd/ (the "apiurl" setting) and
 * sign-ups (160). Bookings (data "bookings") belong to a user number (guid; the mobile number when
 * that is empty) and a product; ordertime is epoch milliseconds, status 1 pending, 2 accepted,
 * 3 refused, 4 cancelled. Metals (data "metals") come from stubs/seed/bookings.json. Replies are
 * {code (1 done, 0 refused), message, result}. 160 records a sign-up in data "signups".
 */
class Bookings {
	static void register(StubServer s) {
		s.path("/investws/bsd/", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String op = ex.getRequestURI().getPath().substring("/investws/bsd/".length());
			JSONObject r = new JSONObject().put("code", 1).put("message", "");
			synchronized (s) {
				if (op.equals("orderProduct")) order(s, q, r);
				else if (op.equals("updateUserOrderProductByStatus")) status(s, q, r);
				else if (op.equals("queryOrderByGuid")) r.put("result", records(s, q));
				else if (op.equals("queryPctMetal")) r.put("result", metals(s, q.get("pctcode")));
				else r.put("code", 0).put("message", "未知的请求");
			}
			StubServer.sendJson(ex, r);
		});
		s.command(160, false, (p, user) -> {
			int type = p.optInt("type");
			if (p.optString("name").isEmpty() || p.optString("mobile").isEmpty() || type < 1 || type > 3) return StubServer.error(-19);
			JSONObject a = new JSONObject().put("time", System.currentTimeMillis()).put("userno", user == null ? "" : user.optString("userno"));
			for (String k : new String[] {"binfoid", "type", "mobile", "name", "sex"}) a.put(k, p.opt(k));
			s.list("signups").put(a);
			return new JSONObject();
		});
	}

	private static boolean owns(JSONObject b, String guid, String mobile) {
		return b.optString("guid").equals(guid) && (!guid.isEmpty() || b.optString("mobilephone").equals(mobile));
	}

	private static void order(StubServer s, Map<String, String> q, JSONObject r) throws Exception {
		String guid = q.getOrDefault("guid", ""), code = q.getOrDefault("pctcode", "");
		for (String k : new String[] {"username", "mobilephone", "pctcode"}) {
			if (q.getOrDefault(k, "").isEmpty() || q.get(k).equals("null")) {
				r.put("code", 0).put("message", "预约信息不全");
				return;
			}
		}
		JSONArray all = s.list("bookings");
		int id = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			id = Math.max(id, b.getInt("id"));
			if (owns(b, guid, q.get("mobilephone")) && b.optString("pctcode").equals(code) && b.optString("status").equals("1")) {
				r.put("code", 0).put("message", "您已预约该产品");
				return;
			}
		}
		JSONObject b = new JSONObject().put("id", id + 1).put("status", "1").put("remark", "")
				.put("ordertime", String.valueOf(System.currentTimeMillis()));
		for (String k : new String[] {"guid", "username", "mobilephone", "pctcode", "pcttype", "pctname", "sitecode", "managerguid", "customtype"}) {
			b.put(k, q.getOrDefault(k, ""));
		}
		all.put(b);
		r.put("message", "预约成功");
	}

	/** Cancels (status 4, the only change the app asks for) a pending booking of operuserguid's. */
	private static void status(StubServer s, Map<String, String> q, JSONObject r) throws Exception {
		JSONObject b = null;
		JSONArray all = s.list("bookings");
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(q.get("id"))) b = all.getJSONObject(i);
		}
		if (b == null || !b.optString("guid").equals(q.get("operuserguid")) || !b.optString("status").equals("1") || !"4".equals(q.get("status"))) {
			r.put("code", 0).put("message", "无法取消该预约");
			return;
		}
		b.put("status", "4");
		r.put("message", "预约已取消");
	}

	/** The user's bookings of the comma-separated customtypes. */
	private static JSONArray records(StubServer s, Map<String, String> q) throws Exception {
		List<String> types = Arrays.asList(q.getOrDefault("customtypes", "").split(","));
		JSONArray all = s.list("bookings"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (owns(b, q.getOrDefault("guid", ""), q.get("mobilephone")) && types.contains(b.optString("customtype"))) out.put(b);
		}
		return out;
	}

	/** The metals, all or those of pctcode. */
	private static JSONArray metals(StubServer s, String code) throws Exception {
		JSONArray all = s.list("metals"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (code == null || code.isEmpty() || code.equals(all.getJSONObject(i).optString("pctcode"))) out.put(all.get(i));
		}
		return out;
	}
}
