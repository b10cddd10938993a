package com.evmeria.ccb.stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: cash (type 1) and foreign-exchange (type 2) bookings. Outlets are data
 * "outlets" (stubs/seed/bespeak.json: netid, netname, cashlimit, the currencies each changes); the
 * bookings are kept in "bespeaks" under the user's mobile ("owner") and type.
 * 111 lists the outlets. 112 books; a booking is handled ("time") at 16:00 on a working day: the
 * same day when made before then (status "0"), else the next working day (status "1"), kept and
 * replied. 110 gives the user's latest booking of the type: "3" pending until its handling time,
 * then "5" done when its outlet can serve it (cash up to cashlimit, FX in a currency it changes)
 * or "4" failed; "2" when cancelled; "1" when there is none, or it was handled before this week.
 * One booking a user and type a week: 112 is refused (-21) while the latest is "2", "3" or "5".
 * 113 cancels a pending booking (else -16).
 */
class Bespeaks {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final String[] MSG = {"", "暂无预约", "本周已预约", "预约处理中", "预约失败", "预约成功"};

	static void register(StubServer s) {
		s.command(111, false, (p, user) -> {
			JSONArray list = new JSONArray(), all = s.list("outlets");
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				list.put(new JSONObject().put("netid", o.getString("netid")).put("netname", o.getString("netname")));
			}
			return new JSONObject().put("netlist", list);
		});
		s.command(110, true, (p, user) -> {
			JSONObject b = latest(s, user, p.optInt("type")), r = new JSONObject();
			for (String k : new String[] {"bespeakid", "time", "amount", "currency", "netname", "card", "remark"}) {
				r.put(k, b == null ? "" : b.optString(k));
			}
			String status = status(s, b);
			return r.put("status", status).put("msg", MSG[Integer.parseInt(status)]);
		});
		s.command(112, true, (p, user) -> {
			String last = status(s, latest(s, user, p.optInt("type")));
			JSONObject net = s.find("outlets", "netid", p.optString("netid"));
			if (!last.equals("1") && !last.equals("4") || net == null) return StubServer.error(-21);
			LocalDateTime now = LocalDateTime.now(), due = now.toLocalDate().atTime(16, 0);
			if (!now.isBefore(due) || weekend(due)) {
				do due = due.plusDays(1); while (weekend(due));
			}
			String id = "B" + (s.list("bespeaks").length() + 1), status = due.toLocalDate().equals(now.toLocalDate()) ? "0" : "1";
			JSONObject b = new JSONObject(p.toString()).put("owner", user.getString("mobile")).put("bespeakid", id)
					.put("netname", net.getString("netname")).put("booked", now.format(TIME)).put("time", due.format(TIME))
					.put("status", status).put("state", "pending");
			b.remove("sid");
			s.list("bespeaks").put(b);
			return new JSONObject().put("bespeakid", id).put("status", status);
		});
		s.command(113, true, (p, user) -> {
			JSONObject b = s.find("bespeaks", "bespeakid", p.optString("bespeakid"));
			if (b == null || !b.getString("owner").equals(user.getString("mobile")) || !status(s, b).equals("3")) {
				return StubServer.error(-16);
			}
			b.put("state", "cancelled");
			return new JSONObject();
		});
	}

	static JSONObject latest(StubServer s, JSONObject user, int type) throws Exception {
		JSONArray all = s.list("bespeaks");
		JSONObject last = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("owner").equals(user.getString("mobile")) && b.optInt("type") == type) last = b;
		}
		return last;
	}

	static String status(StubServer s, JSONObject b) throws Exception {
		if (b == null) return "1";
		LocalDateTime due = LocalDateTime.parse(b.getString("time"), TIME);
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		boolean thisWeek = !due.toLocalDate().isBefore(monday);
		if (b.getString("state").equals("cancelled")) return thisWeek ? "2" : "1";
		if (LocalDateTime.now().isBefore(due)) return "3";
		if (!thisWeek) return "1";
		JSONObject net = s.find("outlets", "netid", b.getString("netid"));
		JSONArray currencies = net.getJSONArray("currencies");
		boolean served = b.optInt("type") == 1 && amount(b) <= net.getDouble("cashlimit");
		for (int i = 0; i < currencies.length(); i++) {
			served |= b.optInt("type") != 1 && currencies.getString(i).equals(b.getString("currency"));
		}
		return served ? "5" : "4";
	}

	static double amount(JSONObject b) {
		try {
			return Double.parseDouble(b.optString("amount"));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	static boolean weekend(LocalDateTime t) {
		return t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY;
	}
}
