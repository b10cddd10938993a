/*
 * Each stored entry adds the caller's mobile and the server's local time, and the reply is an
 * empty success.
 */
package com.evmeria.ccb.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/** Replacement server: 164 keeps a logged-in user's feedback text in data "feedback". */
class Feedback {
	static void register(StubServer s) {
		s.command(164, true, (p, user) -> {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			s.list("feedback").put(new JSONObject().put("mobile", user.optString("mobile"))
					.put("feedback", p.optString("feedback")).put("time", time));
			return new JSONObject();
		});
	}
}
