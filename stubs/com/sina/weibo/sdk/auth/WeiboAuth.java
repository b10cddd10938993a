/* Stand-in for the Weibo SDK's WeiboAuth (a sign-in service, not rebuilt here): there is no Weibo
 * sign-in on this machine, so anthorize answers onCancel. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	/**
	 * Ignores its arguments, which the SDK keeps as the sign-in's app key, redirect URL and scope.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		listener.onCancel();
	}
}
