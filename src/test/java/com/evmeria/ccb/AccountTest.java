package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, register, customer manager and feedback against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void toast(String text) throws Exception {
		// Waits until the most recent toast has exactly this text. An earlier toast with the same
		// text would already satisfy it, so each wait in a test expects a new text.
		TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types text into the field, which has the focus (Robolectric keeps getCurrentFocus apart). */
	private static EditText type(Activity a, int field, String text) {
		EditText e = a.findViewById(field);
		e.setText(text);
		shadowOf(a).setCurrentFocus(e);
		return e;
	}

	/**
	 * Fills the field and clicks the button in one step, the way each form is submitted in these
	 * tests.
	 */
	private static void enter(Activity a, int field, String text, int button) {
		type(a, field, text);
		a.findViewById(button).performClick();
	}

	@Test
	public void loginRefusesEmptyShortAndUnknownMobiles() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		EditText mobile = a.findViewById(R.id.edittext_login_phone);
		// Empty, ten-digit and unregistered mobiles fail in turn. The first two errors are
		// asserted with no wait, so they are set on the field synchronously; the third waits for
		// the server's toast.
		enter(a, R.id.edittext_login_phone, "", R.id.button_login_login);
		assertEquals("手机号码不能为空", mobile.getError().toString());
		enter(a, R.id.edittext_login_phone, "1380000000", R.id.button_login_login);
		assertEquals("手机号码位数不正确", mobile.getError().toString());
		enter(a, R.id.edittext_login_phone, "13700000000", R.id.button_login_login);
		toast("登录账号不正确");
		assertFalse(a.isFinishing());
		// The refused login leaves the global login mobile empty.
		assertEquals("", CMGlobal.GetInstance().msloginmobile);
	}

	@Test
	public void registeredMobileLogsInByTheImeActionAndIsStored() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		EditText mobile = type(a, R.id.edittext_login_phone, "13800000000");
		EditorInfo ime = new EditorInfo(); // the keyboard's action key, as an IME sends it
		// Sends the action key the field declares: the custom action id when it has an action
		// label, otherwise the action bits of imeOptions.
		mobile.onCreateInputConnection(ime).performEditorAction(ime.actionLabel != null ? ime.actionId : ime.imeOptions & EditorInfo.IME_MASK_ACTION);
		TestServer.await(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Result code 0 is Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(a).getResultCode());
		// Besides the global state, the mobile is kept in the "settings" preferences under
		// "loginmobile".
		assertEquals("13800000000", a.getSharedPreferences("settings", 0).getString("loginmobile", ""));
	}

	@Test
	public void registerSendsTheSmsCodeAndTheRightCodeRegistersAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Register is reached from the option button in login's title bar. The captured intent
		// starts it, so its result can be handed back to login at the end.
		login.findViewById(R.id.button_title_bar_option).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		enter(a, R.id.edittext_register_phone, "13700000000", R.id.button_register_send);
		toast("验证码已发送");
		// The send button is no longer clickable once the code has been sent.
		assertFalse(a.findViewById(R.id.button_register_send).isClickable());
		// Reads the code the stub server stored for this mobile, so the test needs no SMS;
		// appending 1 makes a wrong code.
		String code = server.data.getJSONObject("smscodes").getString("13700000000");
		enter(a, R.id.edittext_register_code, code + "1", R.id.button_register_register);
		toast("手机验证码出错");
		enter(a, R.id.edittext_register_code, code, R.id.button_register_register);
		toast("注册成功");
		assertTrue(a.isFinishing());
		assertEquals("13700000000", CMGlobal.GetInstance().msloginmobile);
		assertTrue(server.find("users", "mobile", "13700000000") != null);
		// Delivers the register screen's result to login by hand; login is expected to finish on
		// it.
		shadowOf(login).receiveResult(intent, shadowOf(a).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registeredMobileCannotRegisterAgain() throws Exception {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// 13800000000 is already registered, as the login test shows. The SMS code is still sent,
		// and only the registration itself is refused.
		enter(a, R.id.edittext_register_phone, "13800000000", R.id.button_register_send);
		toast("验证码已发送");
		String code = server.data.getJSONObject("smscodes").getString("13800000000");
		enter(a, R.id.edittext_register_code, code, R.id.button_register_register);
		toast("用户已存在");
		assertFalse(a.isFinishing());
	}

	@Test
	public void customerManagerShowsWhatLoginStoredAndCallsTheManager() throws Exception {
		// Logs this mobile in first; the screen then shows the manager details that login stored.
		TestServer.login("13800000000");
		CustomerManagerActivity a = Robolectric.setupActivity(CustomerManagerActivity.class);
		// Each line ends with a newline, the last one included.
		assertEquals("姓名：李敏\n网点：深圳福田支行\n联系电话：0755-83001234\n",
				((TextView) a.findViewById(R.id.textView_content)).getText().toString());
		a.findViewById(R.id.imageButton_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// ACTION_CALL with a tel: URI of the number shown places the call directly.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83001234", call.getDataString());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndKeptByTheServer() throws Exception {
		TestServer.login("13900000000");
		FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		// Empty feedback is refused at once and checked with no wait. The filled-in feedback needs
		// the server, so the test waits for the screen to finish.
		enter(a, R.id.editText_feedback, "", R.id.button_feedback);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		enter(a, R.id.editText_feedback, "网点排队信息很有用", R.id.button_feedback);
		TestServer.await(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The entry at index 0 is the feedback sent here, stored together with the logged-in
		// mobile.
		JSONObject kept = server.list("feedback").getJSONObject(0);
		assertEquals("网点排队信息很有用", kept.getString("feedback"));
		assertEquals("13900000000", kept.getString("mobile"));
	}
}
