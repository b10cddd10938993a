package com.evmeria.ccb.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: ads and news (data "ads", "news"; each item has a "time" yyyy-MM-dd HH:mm:ss)
 * and the app version (data "version": ver, file in stubs/files/), from stubs/seed/content.json.
 * 122 pages ads (info "0") or news (info "1"), newest first; 163 gives the newest version.
 */
class Content {
	static void register(StubServer s) {
		s.command(122, false, (p, user) -> {
			String since = p.optString("requesttime");
			List<JSONObject> items = new ArrayList<>();
			JSONArray all = s.list("1".equals(p.optString("info")) ? "news" : "ads");
			for (int i = 0; i < all.length(); i++) items.add(all.getJSONObject(i));
			Collections.sort(items, (a, b) -> b.optString("time").compareTo(a.optString("time")));
			int size = Math.max(1, p.optInt("pagesize", 15));
			JSONArray list = new JSONArray();
			for (int i = (Math.max(1, p.optInt("curpage", 1)) - 1) * size; i < items.size() && list.length() < size; i++) {
				JSONObject it = items.get(i), o = new JSONObject();
				for (String k : new String[] {"type", "thumb", "adimage", "title", "detail", "url"}) o.put(k, it.optString(k));
				list.put(o.put("new", it.optString("time").compareTo(since) > 0 ? "1" : "0"));
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			return new JSONObject().put("requesttime", now).put("count", items.size()).put("list", list);
		});
		s.command(163, false, (p, user) -> version(s, new JSONObject(), 0));
	}

	/** Puts the newest "ver" and, when it is newer than clientVer, its download "verurl" ("" else). */
	static JSONObject version(StubServer s, JSONObject r, int clientVer) throws Exception {
		JSONObject v = s.data.getJSONObject("version");
		boolean newer = v.getInt("ver") > clientVer;
		return r.put("ver", v.getString("ver")).put("verurl", newer ? s.getBaseUrl() + "/files/" + v.getString("file") : "");
	}
}
