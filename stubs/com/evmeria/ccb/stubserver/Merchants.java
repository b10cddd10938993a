/*
 * 130 and 131 start from nearest, which copies each merchant of the request's type, adds its
 * comment count, mean score and rounded distance, and sorts the copies by distance; the filters
 * follow, and page cuts the result. The copies are made per request, so the stored merchants are
 * left unchanged. Sort 3 re-sorts stably by added, so equal dates stay nearest first. An empty key
 * in 131 matches every merchant. Example: comment scores 4 and 5 give commentcount "2" and score
 * "4.5".
 */
package com.evmeria.ccb.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: merchants of the five kinds (type 1 特惠商户, 2 养生信息, 3 教育服务, 4 洗车网点,
 * 5 汽车分期), data "merchants" (stubs/seed/merchants.json: the fields the app reads plus type, areaid,
 * circleid, classid (an id from a class's "circle" list) and added, the listing date), the area and
 * class lists "areas" and "classes", and the comments "comments" {binfoid, mobile, score, content,
 * average, time}. A merchant's commentcount and score (the mean, one decimal) follow its comments.
 * 140 gives the area and class lists. 130 lists a type's merchants in areaid ("all": any), circleid
 * ("": any of the area) and classid ("all": any) with distance (metres from "long"/"lat"), sorted by
 * sort: 1 nearest first, 2 the time-limited offers (ranges "1") nearest first, 3 newest first; 131
 * those whose name, branch name, address or introduction holds key, nearest first. Both page by
 * curpage/pagesize. 161 pages a merchant's comments, newest first, with whole mobiles (the app masks
 * them). 162 stores the logged-in user's comment; an unknown merchant, an empty content or price, or
 * a score outside 1-5 gets -20.
 */
class Merchants {
	static void register(StubServer s) {
		s.command(140, false, (p, user) -> new JSONObject().put("circlelist", s.list("areas")).put("classlist", s.list("classes")));
		s.command(130, false, (p, user) -> {
			String area = p.optString("areaid"), circle = p.optString("circleid"), cls = p.optString("classid");
			int sort = p.optInt("sort", 1);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject m : nearest(s, p)) {
				if ((area.equals("all") || m.getString("areaid").equals(area)) && (circle.isEmpty() || m.getString("circleid").equals(circle))
						&& (cls.equals("all") || m.getString("classid").equals(cls)) && (sort != 2 || m.getString("ranges").equals("1"))) found.add(m);
			}
			if (sort == 3) found.sort(Comparator.comparing((JSONObject m) -> m.optString("added")).reversed());
			return page(found, p);
		});
		s.command(131, false, (p, user) -> {
			String key = p.optString("key");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject m : nearest(s, p)) {
				for (String k : new String[] {"name", "branchname", "address", "introduce"}) {
					if (m.getString(k).contains(key)) {
						found.add(m);
						break;
					}
				}
			}
			return page(found, p);
		});
		s.command(161, false, (p, user) -> {
			List<JSONObject> found = comments(s, p.optString("binfoid"));
			found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).reversed());
			return page(found, p);
		});
		s.command(162, true, (p, user) -> {
			double score = p.optDouble("score", 0);
			if (s.find("merchants", "id", p.optString("binfoid")) == null || p.optString("content").trim().isEmpty()
					|| p.optString("average").isEmpty() || score < 1 || score > 5) return StubServer.error(-20);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			s.list("comments").put(new JSONObject().put("binfoid", p.getString("binfoid")).put("mobile", user.getString("mobile"))
					.put("score", p.getString("score")).put("content", p.getString("content")).put("average", p.getString("average")).put("time", time));
			return new JSONObject();
		});
	}

	private static List<JSONObject> comments(StubServer s, String binfoid) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = s.list("comments");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("binfoid").equals(binfoid)) found.add(all.getJSONObject(i));
		}
		return found;
	}

	/** The merchants of the request's type, each a copy with distance, commentcount and score, nearest first. */
	private static List<JSONObject> nearest(StubServer s, JSONObject p) throws Exception {
		double lat = p.optDouble("lat"), lng = p.optDouble("long");
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = s.list("merchants");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = new JSONObject(all.getJSONObject(i).toString());
			if (!m.getString("type").equals(p.optString("type"))) continue;
			List<JSONObject> cs = comments(s, m.getString("id"));
			double sum = 0;
			for (JSONObject c : cs) sum += c.getDouble("score");
			m.put("commentcount", String.valueOf(cs.size())).put("score", cs.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / cs.size()));
			found.add(m.put("distance", (int) Math.round(Outlets.distance(lat, lng, m.getDouble("latitude"), m.getDouble("longitude")))));
		}
		found.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("distance")));
		return found;
	}

	/** {count, list} of page curpage (from 1) of pagesize items. */
	private static JSONObject page(List<JSONObject> found, JSONObject p) throws Exception {
		int size = Math.max(1, p.optInt("pagesize", 10)), from = Math.max(0, p.optInt("curpage", 1) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(found.size(), from + size); i++) list.put(found.get(i));
		return new JSONObject().put("count", found.size()).put("list", list);
	}
}
