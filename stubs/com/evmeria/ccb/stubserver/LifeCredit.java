/*
 * 150 and 152 look records up by the type turned to text, so a missing or non-numeric type is
 * sought as "0"; 152 stores an empty user when no session matches.
 */
package com.evmeria.ccb.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: life-service pages (data "life": type, url) and credit cards (data "cards":
 * type, title, thumb, url; pages and thumbnails in stubs/files/), from stubs/seed/lifecredit.json.
 * 150 gives the page of a life service, 151 lists the card kinds, 152 records an application in
 * data "creditapplications" (refused with -19 for an unknown card, an empty name or a mobile that is not
 * 11 digits).
 */
class LifeCredit {
	static void register(StubServer s) {
		s.command(150, false, (p, user) -> {
			JSONObject page = s.find("life", "type", String.valueOf(p.optInt("type")));
			return page == null ? StubServer.error(-1) : new JSONObject().put("url", page.getString("url"));
		});
		s.command(151, false, (p, user) -> {
			JSONArray cards = s.list("cards"), list = new JSONArray();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i), o = new JSONObject();
				for (String k : new String[] {"type", "title", "thumb", "url"}) o.put(k, c.optString(k));
				list.put(o);
			}
			return new JSONObject().put("list", list);
		});
		s.command(152, false, (p, user) -> {
			JSONObject card = s.find("cards", "type", String.valueOf(p.optInt("type")));
			String name = p.optString("name").trim(), mobile = p.optString("mobile").trim();
			if (card == null || name.isEmpty() || !mobile.matches("\\d{11}")) return StubServer.error(-19);
			s.list("creditapplications").put(new JSONObject().put("type", card.getString("type")).put("card", card.optString("title"))
					.put("name", name).put("mobile", mobile).put("sex", p.optInt("sex"))
					.put("user", user == null ? "" : user.optString("mobile"))
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return new JSONObject();
		});
	}
}
