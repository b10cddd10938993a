/*
 * Drives the booking screens through Robolectric against a StubServer and checks what the server
 * recorded. Each test starts its own server and logs in before building the first activity.
 * Helpers tap a list row and wait for the activity it starts, type a name and submit, and read
 * records back from the server's bookings list. Assertions join several record fields with slashes
 * so that one comparison checks them all.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.business.TApiBespeakItem;
import com.evmeria.ccb.stubserver.StubServer;
import com.evmeria.ccb.widget.TitleBar;

import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 业务预约 and 黄金预约 against the replacement server, through the screens as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Started anew for each test and stopped after it, which is why the tests read booking(0) as
	 * the booking they made themselves.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Logs in before any activity is built, so screens start as a signed-in user; one test
		// logs in again with another number.
		TestServer.login("13800000000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Clicks the row, passing it as both position and id, and returns the activity that
	 * TestServer.next yields for a started intent of the given type.
	 */
	private static Activity tap(Activity a, int list, int row, Class<? extends Activity> type) throws Exception {
		((ListView) a.findViewById(list)).performItemClick(null, row, row);
		return TestServer.next(a, type);
	}

	/** Fills the booking form's name and submits; returns once the form closes. */
	private static void book(Activity form, String name) throws Exception {
		((EditText) form.findViewById(R.id.name)).setText(name);
		form.findViewById(R.id.button1).performClick();
		// Submission goes to the server off the test thread, so the form finishing is the signal
		// that the server has the booking.
		TestServer.await(form::isFinishing);
	}

	/**
	 * Returns the server's own stored object, so a put on it changes what the app fetches next, as
	 * the ordertime edit below relies on.
	 */
	private JSONObject booking(int i) throws Exception {
		return server.list("bookings").getJSONObject(i);
	}

	@Test
	public void loanIsBookedFoundPendingAndCancelled() throws Exception {
		Activity business = Robolectric.setupActivity(BusinessActivity.class);
		book(tap(business, R.id.listView_business, 0, ApiBespeakActivity.class), "张三");
		// Joins guid, username, customtype, sitecode and status; status 1 is the value a new
		// booking is stored with.
		assertEquals("V10001/张三/ZFAJDK/N01/1", String.join("/", booking(0).getString("guid"),
				booking(0).getString("username"), booking(0).getString("customtype"), booking(0).getString("sitecode"), booking(0).getString("status")));

		// Stores the order time as epoch milliseconds in a string; GregorianCalendar months are
		// zero-based, so month argument 4 is displayed as 05 on the status screen.
		booking(0).put("ordertime", String.valueOf(new GregorianCalendar(2024, 4, 6, 15, 30).getTimeInMillis()));
		// With a booking on record, the same row now opens the status screen instead of the form.
		Activity status = tap(business, R.id.listView_business, 0, BespeakStatusActivity.class);
		// Reads the activity's field directly to check that the record it fetched carries the
		// stored customtype and sitecode.
		TApiBespeakItem record = ((BusinessActivity) business).mApiBespeak.mlstBespeak.get(0);
		assertEquals("ZFAJDK/N01", record.customtype + "/" + record.sitecode);
		assertEquals("预约项目：住房按揭贷款", ((TextView) status.findViewById(R.id.pctname)).getText().toString());
		assertEquals("预约时间：2024-05-06 15:30:00", ((TextView) status.findViewById(R.id.time)).getText().toString());
		// The cancel control closes the screen after the server reply, and the stored status is
		// then 4.
		status.findViewById(R.id.control).performClick();
		TestServer.await(status::isFinishing);
		assertEquals("4", booking(0).getString("status"));
	}

	@Test
	public void userWithoutANumberPicksAnOutletFirst() throws Exception {
		// This number logs in with an empty guid, and row 1 then leads to the outlet list instead
		// of straight to the form.
		TestServer.login("13900000000");
		Activity outlets = tap(Robolectric.setupActivity(BusinessActivity.class), R.id.listView_business, 1, CashDateListActivity.class);
		ListView list = (ListView) outlets.findViewById(R.id.listView_list_cash_date);
		// The outlet list loads asynchronously; 4 rows means the server's whole outlet list has
		// arrived.
		TestServer.await(() -> list.getAdapter().getCount() == 4);
		book(tap(outlets, R.id.listView_list_cash_date, 1, ApiBespeakActivity.class), "赵六");
		// The empty guid makes the joined string begin with a slash; picking outlet row 1 gives
		// sitecode N02.
		assertEquals("/13900000000/XWQYDK/N02/1", String.join("/", booking(0).getString("guid"),
				booking(0).getString("mobilephone"), booking(0).getString("pctcode"), booking(0).getString("sitecode"), booking(0).getString("status")));
	}

	@Test
	public void metalIsBookedAndCancelledFromTheRecords() throws Exception {
		Activity glod = Robolectric.setupActivity(GlodDateActivity.class);
		ListView metals = (ListView) glod.findViewById(R.id.listglod);
		// Waits both for the two metals and for row 1's picture to be 48 px wide, so the image
		// download has landed before the row is tapped.
		TestServer.await(() -> metals.getAdapter().getCount() == 2
				&& ((ImageView) metals.getAdapter().getView(1, null, metals).findViewById(R.id.picpath1)).getDrawable().getIntrinsicWidth() == 48);
		Activity detail = tap(glod, R.id.listglod, 1, GlodDetailActivity.class);
		assertEquals("Ag999", ((TextView) detail.findViewById(R.id.purity)).getText().toString());
		assertEquals("100克", ((TextView) detail.findViewById(R.id.weight)).getText().toString());
		detail.findViewById(R.id.button1).performClick();
		book(TestServer.next(detail, ApiBespeakActivity.class), "李四");
		// Metal bookings are checked by pctcode, customtype and the new-booking status 1.
		assertEquals("GJS002/GJS/1", booking(0).getString("pctcode") + "/" + booking(0).getString("customtype") + "/" + booking(0).getString("status"));

		((TitleBar) glod.findViewById(R.id.titleBar_glod)).getOptionButton().performClick();
		Activity records = TestServer.next(glod, GlodRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listglodrecord);
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		// Tapping the row's operate view cancels the booking; the wait needs the status text to
		// change, and the server then holds status 4.
		list.getAdapter().getView(0, null, list).findViewById(R.id.operate).performClick();
		TestServer.await(() -> list.getAdapter().getCount() == 1
				&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).getText().toString().equals("取消预约"));
		assertEquals("4", booking(0).getString("status"));
	}

	@Test
	public void metalRecordsThatCannotBeReadShowTheErrorAndOpenNothing() throws Exception {
		Activity glod = Robolectric.setupActivity(GlodDateActivity.class);
		ListView metals = (ListView) glod.findViewById(R.id.listglod);
		TestServer.await(() -> metals.getAdapter().getCount() == 2);
		Activity detail = tap(glod, R.id.listglod, 1, GlodDetailActivity.class);
		// Stopping the server after the detail screen is open makes the next request fail.
		server.stop();
		detail.findViewById(R.id.button1).performClick();
		// Waits for either outcome, a toast or a started activity, so the assertions below decide
		// which one happened instead of the wait timing out.
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(detail).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes what was peeked above; null proves no screen was opened.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingWithoutANameIsRefused() throws Exception {
		Activity business = Robolectric.setupActivity(BusinessActivity.class);
		Activity form = tap(business, R.id.listView_business, 1, ApiBespeakActivity.class);
		((EditText) form.findViewById(R.id.name)).setText("");
		form.findViewById(R.id.button1).performClick();
		assertEquals("姓名不能为空.", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request: the toast is read with no wait, the form stays
		// open and the server holds no booking.
		assertFalse(form.isFinishing());
		assertEquals(0, server.list("bookings").length());
	}

	@Test
	public void anjuInstalmentSignUpIsRecorded() throws Exception {
		Activity business = Robolectric.setupActivity(BusinessActivity.class);
		Activity request = tap(business, R.id.listView_business, 2, RequestActivity.class);
		((EditText) request.findViewById(R.id.editText_name)).setText("王五");
		// The first gender radio is stored as sex 0 in the signup below.
		request.findViewById(R.id.radio0_gender).performClick();
		request.findViewById(R.id.button1).performClick();
		TestServer.await(request::isFinishing);
		JSONObject s = server.list("signups").getJSONObject(0);
		// binfoid is empty for this row and type is 3; the mobile comes from the login.
		assertEquals("/3/13800000000/王五/0", String.join("/", s.getString("binfoid"), s.getString("type"), s.getString("mobile"), s.getString("name"), s.getString("sex")));
	}
}
