/*
 * "Share to" popup with four buttons. button1 opens SinaShareActivity; button2 and button3 send
 * the TEXT message through the WeChat SDK, to a chat session and to the timeline respectively;
 * button4 dismisses the popup. Each WeChat tap creates and registers a new IWXAPI in the api
 * field, then the result of openWXApp decides whether to send the request or show a toast.
 * initPopupWindow gives the popup a semi-transparent black background.
 */
package com.evmeria.ccb.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evmeria.ccb.R;
import com.evmeria.ccb.SinaShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

/**
 * “分享到”PopupWindow
 * 
 * 
 */
public class SharePopupWindow extends PopupWindow {

	private Context mContext;
	private View mView;

	public SharePopupWindow(Context context) {
		super(context);
		this.mContext = context;
		initView();
		initPopupWindow();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_share, null);
		// 新浪分享
		mView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SinaShareActivity.class));
			}
		});
		// 微信分享给好友
		mView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new api instance is created on every tap and registered with the app ID before
				// it is used.
				api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				// When openWXApp returns false, nothing is sent and only the toast is shown.
				if (api.openWXApp()) { // 如果安装了微信
					WXTextObject textObj = new WXTextObject();
					WXMediaMessage msg = new WXMediaMessage();

					textObj.text = TEXT;
					msg.mediaObject = textObj;
					msg.description = TEXT;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction tag is "text" plus the current time in milliseconds, for
					// example "text12345", so each request gets its own tag.
					req.transaction = buildTransaction("text");
					req.message = msg;
					// WXSceneSession sends the message to a chat session.
					req.scene = SendMessageToWX.Req.WXSceneSession;

					api.sendReq(req);
				} else {
					Toast.makeText(mContext, "你尚未安装微信，无法分享", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 微信分享给朋友圈
		mView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				if (api.openWXApp()) { // 如果安装了微信
					WXTextObject textObj = new WXTextObject();
					WXMediaMessage msg = new WXMediaMessage();

					textObj.text = TEXT;
					msg.mediaObject = textObj;
					msg.description = TEXT;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					// WXSceneTimeline posts to the timeline instead of a chat, which is the only
					// difference from the button2 handler.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;

					api.sendReq(req);
				} else {
					Toast.makeText(mContext, "你尚未安装微信，无法分享", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 取消按钮
		mView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 定义发送的TEXT文本
	private final String TEXT = "我用了“建行惠生活”软件，可以查询建行最新优惠，查看网点排队情况，手机填单，寻找周围的洗车点等好多实用功能。你也来试试吧。下载地址：http://www.app-download.example/download.php";

	private String buildTransaction(String string) {
		// When the prefix is null, only the milliseconds are returned.
		return (string == null) ? String.valueOf(System.currentTimeMillis()) : string + System.currentTimeMillis();
	}

	private IWXAPI api; // 微信分享所需的IWXAPI

	private void initPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 0x7f000000 is black with an alpha of 0x7f, about half opaque.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		setBackgroundDrawable(dw);
	}

	PreferenceManager.OnActivityResultListener activityResultListener = new PreferenceManager.OnActivityResultListener() {
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			System.out.println("返回来了");
			// Returning false means this listener reports the result as not handled.
			return false;
		}
	};

}
