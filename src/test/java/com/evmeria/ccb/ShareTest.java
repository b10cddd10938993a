/*
 * Tests the share sheet on a bare activity by tapping its buttons through the popup's content view
 * and checking what was started or shown. The first button opens SinaShareActivity with prefilled
 * text, and its send ends in a toast. The two WeChat buttons refuse with a toast until the shadow
 * package manager holds com.tencent.mm; after that, each sends ACTION_SEND with the share text and
 * its own scene. The last test broadcasts the refresh action and checks which app id was
 * registered.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.evmeria.ccb.popupwindow.SharePopupWindow;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The 分享到 sheet as the 更多 page opens it, and WeChatRegister. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh activity and sheet.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final SharePopupWindow sheet = new SharePopupWindow(activity);

	private void tap(int button) {
		// Buttons are clicked through the content view, so the popup does not need to be showing
		// for a tap to work.
		sheet.getContentView().findViewById(button).performClick();
	}

	@Test
	public void sinaSendReachesTheWeiboSignInAndShowsItsAnswer() {
		tap(R.id.button1);
		// The intent the tap started is replayed into a real SinaShareActivity, so its text field
		// can be read.
		SinaShareActivity a = Robolectric.buildActivity(SinaShareActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(((EditText) a.findViewById(R.id.editText1)).getText().toString().contains("建行惠生活"));
		a.findViewById(R.id.button1).performClick();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatSharesNeedTheAppAndHandItTheMessage() {
		sheet.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		tap(R.id.button2);
		assertEquals("你尚未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
		// While the package is missing, the tap only shows the toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		// Index pairs: button2 goes with the session scene and button3 with the timeline scene.
		int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
		int[] buttons = {R.id.button2, R.id.button3};
		for (int i = 0; i < 2; i++) {
			tap(buttons[i]);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("com.tencent.mm", sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("我用了“建行惠生活”软件"));
			// The default of -1 makes a missing scene extra fail the comparison.
			assertEquals(scenes[i], sent.getIntExtra("scene", -1));
		}
		tap(R.id.button4);
		// button4 closes the sheet.
		assertFalse(sheet.isShowing());
	}

	@Test
	public void weChatRegisterRegistersTheAppIdWhenWeChatBroadcasts() {
		// registerApp is given null, yet the id read after the broadcast is a fixed string, so
		// that string comes from the broadcast's receiver.
		WXAPIFactory.createWXAPI(activity, null).registerApp(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The broadcast is only delivered once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getRegisteredAppId());
	}
}
