/*
 * Runs the outlet finder screens against the test server. setUp points the outlet URL system
 * property at the server, simulates a location fix and sets a signature on the app's package, so
 * the list's first query runs on launch. list() then waits for that query's four rows. The tests
 * read rows through the adapter, pick filters through the latest popup window and follow each
 * navigation with TestServer.next.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.evmeria.ccb.business.TQueryList;
import com.evmeria.ccb.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OutletFinderTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The app reads the outlet URL from this system property, so each test can redirect outlet
		// requests; the gzip test later swaps it for a compressing path.
		System.setProperty("ccb.outlet.url", server.getBaseUrl() + "/outlet");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(114.0579);
		here.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// simulateLocation also notifies registered listeners, so a screen that is already
		// listening receives the fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The host's package manager holds the app's signing certificate, as an installed app's has.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("3082010a0282010100")};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 网点导航 after the first location fix: the rows of ZX0012's reply. */
	private static QueryListActivity list() throws Exception {
		QueryListActivity a = Robolectric.buildActivity(QueryListActivity.class).setup().get();
		// Four rows is the reply for the default distance; waiting on them also shows the fix
		// reached the screen.
		TestServer.await(() -> rows(a) == 4);
		return a;
	}

	private static int rows(QueryListActivity a) {
		return ((ListView) a.findViewById(R.id.listView_query)).getCount(); // what the screen shows
	}

	private static String row(QueryListActivity a, int i, int id) {
		ListView lv = a.findViewById(R.id.listView_query);
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(View button, int position) {
		// Only the popup's main list is tapped; for example, position 0 on the distance button
		// selects 1公里.
		button.performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) p.getContentView().findViewById(R.id.listView_popup_list)).performItemClick(null, position, position);
	}

	/** Outlets within 4 km of the fix, nearest first; the pickers ask again; the map option. */
	@Test
	public void listShowsNearbyOutletsAndPickersAskAgain() throws Exception {
		QueryListActivity a = list();
		// Rows come nearest first: row 0 is 300 m away and row 3 is the farthest of the four.
		assertEquals("深圳福田支行", row(a, 0, R.id.textView_query_item_name));
		assertEquals("福田区深南中路3038号", row(a, 0, R.id.textView_query_item_add));
		assertEquals("300米", row(a, 0, R.id.textView_query_item_distance));
		assertEquals("深圳分行营业部", row(a, 3, R.id.textView_query_item_name));

		// The title option opens the map, whose overlay 0 carries one marker per row.
		a.findViewById(R.id.button_title_bar_option).performClick();
		QueryMapActivity map = TestServer.next(a, QueryMapActivity.class);
		assertEquals(4, ((QueryMapActivity.MyOverlay) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0)).getAllItem().size());

		pick(a.findViewById(R.id.button_add_query_distance), 0);
		ListView lv = a.findViewById(R.id.listView_query);
		// Picking clears the rows before asking again, and the adapter count must already match
		// the list's; the narrower query then returns two rows.
		assertEquals(lv.getAdapter().getCount(), rows(a)); // the list is told of its cleared rows
		TestServer.await(() -> rows(a) == 2);
		assertEquals("1公里", text(a, R.id.button_add_query_distance));
		assertEquals("华富路自助银行", row(a, 1, R.id.textView_query_item_name));

		pick(a.findViewById(R.id.button_add_query_type), 2);
		// A type with no outlets shows a toast and leaves the list empty.
		TestServer.await(() -> "无网点数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(a));
	}

	/** The outlet server may gzip its replies, as the app's Accept-Encoding allows, and name no charset. */
	@Test
	public void listReadsGzippedRepliesThatNameNoCharset() throws Exception {
		// Fetches the plain /outlet reply with the same query and cookie and passes back any
		// Set-Cookie so the session holds; the body returns gzipped under a content type that
		// names no charset.
		server.path("/gz", ex -> {
			URL outlet = new URL(server.getBaseUrl() + "/outlet?" + ex.getRequestURI().getRawQuery());
			HttpURLConnection c = (HttpURLConnection) outlet.openConnection();
			c.setRequestProperty("Cookie", ex.getRequestHeaders().getFirst("Cookie"));
			if (c.getHeaderField("Set-Cookie") != null) ex.getResponseHeaders().add("Set-Cookie", c.getHeaderField("Set-Cookie"));
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			try (GZIPOutputStream o = new GZIPOutputStream(gz)) {
				o.write(c.getInputStream().readAllBytes());
			}
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			StubServer.send(ex, 200, "application/json", gz.toByteArray());
		});
		System.setProperty("ccb.outlet.url", server.getBaseUrl() + "/gz");
		assertEquals("深圳福田支行", row(list(), 0, R.id.textView_query_item_name));
	}

	/** A branch's detail with its queue; the address and phone rows. */
	@Test
	public void branchDetailShowsQueueAndRowsOpenMapAndCall() throws Exception {
		QueryListActivity a = list();
		ListView lv = a.findViewById(R.id.listView_query);
		lv.performItemClick(null, 0, 0);
		QueryActivity d = TestServer.next(a, QueryActivity.class);
		// The queue counts arrive after the detail opens; waiting on the VIP line means the lines
		// are filled before they are read.
		TestServer.await(() -> text(d, R.id.textView_vip).length() > 0);
		assertEquals("深圳福田支行", text(d, R.id.textView_query_name));
		assertEquals("福田区深南中路3038号", text(d, R.id.textView_query_add));
		assertEquals(View.VISIBLE, d.findViewById(R.id.linearLayout).getVisibility());
		assertEquals("5人正在排队", text(d, R.id.textView_private));
		assertEquals("3人正在排队", text(d, R.id.textView_public));
		assertEquals("2人正在排队", text(d, R.id.textView_vip));

		d.findViewById(R.id.relativeLayout_query_add).performClick();
		assertEquals(0, TestServer.next(d, QueryMapActivity.class).getIntent().getIntExtra("tag", -1));
		// This branch's phone row calls at once with ACTION_CALL; the marker test's branch shows a
		// popup instead.
		d.findViewById(R.id.relativeLayout_query_phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83001234", call.getDataString());
	}

	/** 预约 lists the bookings the app offers; a row opens that booking, behind the login as in the grid. */
	@Test
	public void bespeakListsTheFourBookingsAndOpensThem() throws Exception {
		QueryListActivity a = list();
		((ListView) a.findViewById(R.id.listView_query)).performItemClick(null, 0, 0);
		QueryActivity d = TestServer.next(a, QueryActivity.class);
		d.findViewById(R.id.button_bespeak).performClick();
		QueryBespeakActivity b = TestServer.next(d, QueryBespeakActivity.class);
		ListView lv = b.findViewById(R.id.listView_query_bespeak);
		StringBuilder names = new StringBuilder();
		// Reads every adapter row's label in order, each followed by a space.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.append(((TextView) lv.getAdapter().getView(i, null, lv)
					.findViewById(R.id.textView_list_item_query_bespeak)).getText()).append(' ');
		}
		assertEquals("取现预约 外汇预约 黄金预约 业务预约 ", names.toString());

		// Row 1 leads to login first; after login, the same row opens the booking status screen
		// with type 2 and from 1, and rows 2 and 3 open their own screens with no second login.
		lv.performItemClick(null, 1, 1);
		TestServer.next(b, LoginActivity.class);
		TestServer.login("13800000000");
		lv.performItemClick(null, 1, 1);
		YuyueZhuangtaiActivity fx = TestServer.next(b, YuyueZhuangtaiActivity.class);
		assertEquals(2, fx.getIntent().getIntExtra("type", 0));
		assertEquals(1, fx.getIntent().getIntExtra("from", 0));
		lv.performItemClick(null, 2, 2);
		TestServer.next(b, GlodDateActivity.class);
		lv.performItemClick(null, 3, 3);
		TestServer.next(b, BusinessActivity.class);
	}

	/** A marker's popup on the map opens that outlet's detail, whose phone row offers both numbers; a map of no outlets opens. */
	@Test
	public void markerPopupOpensThatOutletsDetail() throws Exception {
		QueryListActivity a = list();
		a.findViewById(R.id.button_title_bar_option).performClick();
		QueryMapActivity map = TestServer.next(a, QueryMapActivity.class);
		MapView mv = map.findViewById(R.id.bmapView);
		((QueryMapActivity.MyOverlay) mv.getOverlays().get(0)).onTap(3);
		// The popup and its view are read from the activity's private fields; marker 3 shows the
		// fourth outlet's name.
		PopupOverlay pop = ReflectionHelpers.getField(map, "mPopupOverlay");
		assertTrue(pop.isShowing());
		View popup = ReflectionHelpers.getField(map, "mView");
		assertEquals("深圳分行营业部", ((TextView) popup.findViewById(R.id.textView_name)).getText().toString());
		pop.click();
		QueryActivity d = TestServer.next(map, QueryActivity.class);
		// This outlet's phone row shows a popup rather than calling, and its textView2 holds one
		// of the outlet's numbers.
		TestServer.await(() -> text(d, R.id.textView_query_phone).length() > 0);
		assertEquals("深圳分行营业部", text(d, R.id.textView_query_name));
		d.findViewById(R.id.relativeLayout_query_phone).performClick();
		PopupWindow phones = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("0755-82002222", ((TextView) phones.getContentView().findViewById(R.id.textView2)).getText());
		d.findViewById(R.id.relativeLayout_query_add).performClick();
		assertNotNull(TestServer.next(d, QueryMapActivity.class).getIntent().getSerializableExtra("list"));

		// An empty list builds the overlay with no markers.
		QueryMapActivity none = Robolectric.buildActivity(QueryMapActivity.class, new Intent().putExtra("list", new ArrayList<TQueryList>())).setup().get();
		assertEquals(0, ((QueryMapActivity.MyOverlay) ((MapView) none.findViewById(R.id.bmapView)).getOverlays().get(0)).getAllItem().size());
	}
}
