/* Stand-in for the WeChat SDK's WXTextObject: a text message's content. */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
