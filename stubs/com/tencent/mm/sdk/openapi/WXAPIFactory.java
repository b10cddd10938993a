/* Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI that hands on to the WeChat app (package
 * com.tencent.mm) through the platform: openWXApp is true only when that app is installed, and starts
 * it; sendReq hands it the message's text and scene with an Intent; registerApp records the id. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static String sRegisteredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are unused here; in the SDK, checkSignature true makes it verify
	 * the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				sRegisteredAppId = id;
				return true;
			}

			@Override
			public boolean openWXApp() {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
				if (!installed()) {
					return false;
				}
				if (launch != null) {
					context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed() || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				// Sends plain ACTION_SEND text, where the SDK hands WeChat the whole request in
				// its own format.
				Intent send = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, r.message.mediaObject.text)
						.putExtra("scene", r.scene)
						.putExtra("transaction", r.transaction)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(send);
				return true;
			}

			private boolean installed() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}

	/** The app id last registered with WeChat, or null. */
	public static String getRegisteredAppId() {
		return sRegisteredAppId;
	}
}
