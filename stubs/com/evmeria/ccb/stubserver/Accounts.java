package com.evmeria.ccb.stubserver;

import org.json.JSONObject;

/** Replacement server: accounts (data "users", stubs/seed/accounts.json). 100 logs a registered mobile in. */
class Accounts {
	static void register(StubServer s) {
		s.command(100, false, (p, user) -> {
			JSONObject u = s.find("users", "mobile", p.optString("mobile"));
			if (u == null) return StubServer.error(-10);
			JSONObject r = new JSONObject().put("sid", s.login(u));
			for (String k : new String[] {"userno", "netid", "netname", "managername", "managerid", "contract"}) {
				r.put(k, u.optString(k));
			}
			return Content.version(s, r, p.optInt("ver"));
		});
	}
}
