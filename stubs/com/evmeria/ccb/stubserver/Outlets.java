/*
 * Sessions sit in a set made by register, apart from StubServer's sid map, and are only ever
 * added, so one 100119 serves a client for the server's life. ZX0012 pairs each match with its
 * distance, sorts on that and copies only LIST_FIELDS. A missing or non-numeric coordinate or
 * RADIUS throws, which path answers with 500. ZX0017 replies with a bare JSON array, not an
 * object.
 */
package com.evmeria.ccb.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: the outlet finder's transactions at PATH?TXCODE=..&K=V (the URL the
 * libgetRequestURL stand-in builds), from stubs/seed/outlets.json (data "outletNets", "outletQueue").
 * 100119 opens a session (Set-Cookie JSESSIONID); the others need it (403 else).
 * ZX0012: the outlets of kind NET_FLAG (4: all) within RADIUS metres of the point X_COORDINATE
 * (lon), Y_COORDINATE (lat), nearest first. The app sends Baidu (bd09ll) coordinates and converts
 * the outlets' GCJ-02 ones to Baidu, so the point is converted back to GCJ-02 here.
 * ZX0002: one outlet's name, address and phones. ZX0017: the branch's queue (BRANCH_NO = NET_DCC).
 */
class Outlets {
	static final String PATH = "/outlet";
	static final String[] LIST_FIELDS = {"NET_FLAG", "NET_AREA", "BANK_MAPID", "BANK_OBJID", "X_COORDINATE",
			"Y_COORDINATE", "NET_ID", "NET_NAME", "NET_DCC", "BUSINESS_NAME", "AUM"};

	static void register(StubServer s) {
		Set<String> sessions = ConcurrentHashMap.newKeySet();
		s.path(PATH, ex -> {
			Map<String, String> q = StubServer.query(ex);
			String tx = String.valueOf(q.get("TXCODE"));
			if (tx.equals("100119")) {
				String id = UUID.randomUUID().toString().replace("-", "");
				sessions.add(id);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
				send(ex, 200, "text/html;charset=UTF-8", "<html><body>" + id + "</body></html>");
			} else if (!sessions.contains(cookie(ex, "JSESSIONID"))) {
				send(ex, 403, "text/plain;charset=UTF-8", "no session");
			} else if (tx.equals("ZX0012")) {
				double[] p = gcj(Double.parseDouble(q.get("X_COORDINATE")), Double.parseDouble(q.get("Y_COORDINATE")));
				double radius = Double.parseDouble(q.get("RADIUS"));
				String flag = q.get("NET_FLAG");
				List<Object[]> near = new ArrayList<>();
				JSONArray all = s.list("outletNets");
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					double d = distance(p[1], p[0], o.getDouble("Y_COORDINATE"), o.getDouble("X_COORDINATE"));
					if (d <= radius && ("4".equals(flag) || o.getString("NET_FLAG").equals(flag))) near.add(new Object[] {d, o});
				}
				near.sort(Comparator.comparingDouble(a -> (Double) a[0]));
				JSONArray list = new JSONArray();
				for (Object[] a : near) {
					JSONObject o = (JSONObject) a[1], r = new JSONObject();
					for (String k : LIST_FIELDS) r.put(k, o.getString(k));
					list.put(r);
				}
				StubServer.sendJson(ex, new JSONObject().put("ARRAY_CMG012", list));
			} else if (tx.equals("ZX0002")) {
				JSONObject o = s.find("outletNets", "NET_ID", q.get("NET_ID"));
				if (o == null || !o.getString("NET_FLAG").equals(q.get("NET_FLAG"))) send(ex, 404, "text/plain;charset=UTF-8", "no outlet");
				else StubServer.sendJson(ex, new JSONObject().put("NET_NAME", o.getString("NET_NAME"))
						.put("NET_AREA", o.getString("NET_AREA")).put("NET_PHONE", o.getString("NET_PHONE")));
			} else if (tx.equals("ZX0017")) {
				JSONArray queue = s.list("outletQueue"), r = new JSONArray();
				for (int i = 0; i < queue.length(); i++) {
					if (queue.getJSONObject(i).getString("BRANCH_NO").equals(q.get("BRANCH_NO"))) r.put(queue.get(i));
				}
				send(ex, 200, StubServer.JSON, r.toString());
			} else {
				send(ex, 400, "text/plain;charset=UTF-8", "unknown TXCODE " + tx);
			}
		});
	}

	static void send(HttpExchange ex, int status, String type, String body) throws Exception {
		StubServer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** The value of cookie name in the request's Cookie header ("a=b;c=d;"), or null. */
	static String cookie(HttpExchange ex, String name) {
		String h = ex.getRequestHeaders().getFirst("Cookie");
		for (String kv : h == null ? new String[0] : h.split(";")) {
			String[] p = kv.trim().split("=", 2);
			if (p.length == 2 && p[0].equals(name)) return p[1];
		}
		return null;
	}

	/** Baidu bd09ll (lon, lat) to GCJ-02 (lon, lat). */
	static double[] gcj(double lon, double lat) {
		double x = lon - 0.0065, y = lat - 0.006, xpi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xpi), t = Math.atan2(y, x) - 0.000003 * Math.cos(x * xpi);
		return new double[] {z * Math.cos(t), z * Math.sin(t)};
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.sin(Math.toRadians(lat1 - lat2) / 2), b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
	}
}
