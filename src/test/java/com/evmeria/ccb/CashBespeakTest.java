/*
 * Tests the cash booking flow against a StubServer: the status screen as the phone-bank grid opens
 * it, the outlet list and its search, the booking form and its confirmation dialog. Server state
 * is read straight from server.data's bespeaks array, and one test adds a record there before the
 * status screen loads. Dialogs are caught by waiting until the latest AlertDialog differs from the
 * one seen before the action.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmeria.ccb.stubserver.StubServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashBespeakTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login("13800000000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** YuyueZhuangtaiActivity as the phone-bank grid opens it. */
	private static YuyueZhuangtaiActivity fromGrid(int type) {
		// type selects the booking kind (2 in these tests) and from 1 marks the grid as the
		// caller; setup runs the whole lifecycle, so loading starts at once.
		Intent it = new Intent().putExtra("type", type).putExtra("from", 1);
		return Robolectric.buildActivity(YuyueZhuangtaiActivity.class, it).setup().get();
	}

	private static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		// Comparing against the earlier dialog rather than null lets a test catch a second dialog
		// while the first is still the latest recorded.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * values must hold four entries in the order of ids (name, mobile, card number, amount); fewer
	 * would throw before the request button is clicked.
	 */
	private static CashDateActivity fill(CashDateActivity form, String... values) {
		int[] ids = {R.id.editText_cash_data_name, R.id.editText_cash_data_mobile,
				R.id.editText_cash_data_card_no, R.id.editText_cash_data_amount};
		for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.findViewById(R.id.button_request).performClick();
		return form;
	}

	@Test
	public void fxBookingIsPendingThenCancelledAndTheWeekIsUsed() throws Exception {
		// With no booking yet, the status screen opened from the grid moves on to the outlet list.
		CashDateListActivity list = TestServer.next(fromGrid(2), CashDateListActivity.class);
		ListView outlets = list.findViewById(R.id.listView_list_cash_date);
		TestServer.await(() -> outlets.getAdapter().getCount() == 4);
		outlets.performItemClick(null, 1, 1);
		CashDateActivity form = TestServer.next(list, CashDateActivity.class);
		((Spinner) form.findViewById(R.id.spinner_cash_date_bizhong)).setSelection(1);
		fill(form, "张三", "13800000000", "6227000012345678", "500");
		// Confirms the dialog the request button raised; the booking reaches the server after this
		// click.
		dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// b is the server's live object, so the state change from the cancel is visible later
		// without reading it again.
		JSONObject b = server.data.getJSONArray("bespeaks").getJSONObject(0);
		assertEquals("N02 HKD 500", b.getString("netid") + " " + b.getString("currency") + " " + b.getString("amount"));

		YuyueZhuangtaiActivity status = TestServer.next(form, YuyueZhuangtaiActivity.class);
		TestServer.await(() -> status.findViewById(R.id.linearLayout_yuyue).getVisibility() == View.VISIBLE);
		assertEquals("预约处理中", text(status, R.id.textView_yuyue_status));
		// The content text lists the outlet name and the currency name, one per line.
		assertTrue(text(status, R.id.textView_yuyue_content).contains("网点：深圳罗湖支行\n币种：港币"));
		status.findViewById(R.id.button1).performClick();
		TestServer.await(status::isFinishing);
		assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
		// Cancelling rewrites the state of the stored record itself.
		assertEquals("cancelled", b.getString("state"));

		// Kept so dialogAfter waits for a new dialog rather than returning the confirmation dialog
		// still recorded.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		fromGrid(2);
		// Opening from the grid again gives a refusal dialog naming the once-a-week rule, although
		// the first booking was cancelled.
		String refusal = shadowOf(dialogAfter(before)).getMessage().toString();
		assertTrue(refusal, refusal.contains("每周一次预约机会"));
	}

	@Test
	public void searchKeepsHistoryAndNoMatchIsSaid() throws Exception {
		CashDateListActivity list = Robolectric.buildActivity(CashDateListActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView outlets = list.findViewById(R.id.listView_list_cash_date);
		TestServer.await(() -> outlets.getAdapter().getCount() == 4);
		for (String term : new String[] {"北京", "深圳"}) {
			((EditText) list.findViewById(R.id.auto_cash_data_search)).setText(term);
			list.findViewById(R.id.button_cash_data_search).performClick();
		}
		// The second term matched no outlet, so the latest toast says nothing was found.
		assertEquals("未搜索到相关网点", ShadowToast.getTextOfLatestToast());
		// The list shows 3 rows after the searches rather than the initial 4.
		assertEquals(3, outlets.getAdapter().getCount());
		// Each searched term is appended with a trailing comma, in search order.
		assertEquals("北京,深圳,", list.getSharedPreferences("history_cash_data", Context.MODE_PRIVATE)
				.getString("history", ""));
		outlets.performItemClick(null, 2, 2);
		// Row 2's started intent carries outlet N03.
		assertEquals("N03", shadowOf(list).getNextStartedActivity().getStringExtra("netid"));
	}

	@Test
	public void failedBookingOffersRebooking() throws Exception {
		// Adds a pending record for the logged-in owner, timed at 00:00 today, with outlet N03 and
		// currency USD; the screen reports it as failed.
		server.data.getJSONArray("bespeaks").put(new JSONObject().put("owner", "13800000000").put("type", 2)
				.put("bespeakid", "B1").put("netid", "N03").put("netname", "深圳南山支行").put("currency", "USD")
				.put("time", LocalDate.now() + " 00:00").put("state", "pending"));
		YuyueZhuangtaiActivity status = fromGrid(2);
		TestServer.await(() -> status.findViewById(R.id.linearLayout_yuyue).getVisibility() == View.VISIBLE);
		assertEquals("预约失败", text(status, R.id.textView_yuyue_status));
		assertTrue(text(status, R.id.textView_yuyue_content).contains("币种：美元"));
		// For a failed booking the button leads back to the outlet list to book again.
		status.findViewById(R.id.button1).performClick();
		TestServer.next(status, CashDateListActivity.class);
	}

	@Test
	public void emptyAmountIsRefused() throws Exception {
		CashDateActivity form = Robolectric.buildActivity(CashDateActivity.class,
				new Intent().putExtra("type", 1).putExtra("netid", "N01")).setup().get();
		fill(form, "张三", "13800000000", "6227000012345678", "");
		// The empty amount is flagged with an error on the field itself.
		assertEquals("不能为空", ((EditText) form.findViewById(R.id.editText_cash_data_amount)).getError().toString());
		// Runs pending main-looper work so anything the click posted has happened before checking
		// that nothing was shown or stored.
		ShadowLooper.idleMainLooper();
		assertFalse(form.isShowing());
		assertEquals(0, server.data.getJSONArray("bespeaks").length());
	}
}
