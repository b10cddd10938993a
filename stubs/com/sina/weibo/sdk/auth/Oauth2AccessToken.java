/* Stand-in for the Weibo SDK's Oauth2AccessToken: a token read from the Bundle the sign-in hands back
 * ("access_token", "expires_in" seconds); valid while it has a token that has not expired. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (bundle != null) {
			t.setToken(bundle.getString("access_token", ""));
			String expires = bundle.getString("expires_in", "0");
			try {
				t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expires) * 1000);
			} catch (NumberFormatException e) {
				t.setExpiresTime(0);
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long time) {
		mExpiresTime = time;
	}
}
