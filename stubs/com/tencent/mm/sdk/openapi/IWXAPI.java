/* Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat app. */
package com.tencent.mm.sdk.openapi;

/**
 * Only three methods here; the SDK's interface has more, such as isWXAppInstalled and
 * handleIntent.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(BaseReq req);
}
