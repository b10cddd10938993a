/*
 * Exercises the merchant list, detail, comment and map screens against the test server, with one
 * account logged in before each test and the server stopped after it. A Robolectric shadow
 * replaces Geocoder so that every fix reverse-geocodes to ADDRESS, and locate() plants a last
 * known GPS fix for the list's locating step. The tests read rows through the adapter, skipping
 * the pull list's header and footer, and tap pickers through the latest popup window. They wait on
 * conditions backed by the server before asserting, and open() bundles the fix, the launch and the
 * wait for the first page of a kind.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.evmeria.ccb.business.CMBusiness;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TBusinessItem;
import com.evmeria.ccb.stubserver.StubServer;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 特惠商户 and the other merchant kinds (130/131/140/160/161/162) against the replacement server, through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MerchantsTest.PlatformGeocoder.class)
public class MerchantsTest {
	/**
	 * Both the geocoder shadow and the list test read this constant, so the address line on screen
	 * and the asserted one cannot drift apart.
	 */
	static final String ADDRESS = "广东省深圳市福田区华强北路";

	/** The platform's geocoder here: every point is on 华强北路. */
	@Implements(Geocoder.class)
	public static class PlatformGeocoder {
		/**
		 * Ignores the coordinates and max and always returns one address, so reverse geocoding
		 * never depends on the network or on where the fix is.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, ADDRESS);
			return Collections.singletonList(a);
		}
	}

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

	/** The device's last known position: 华强北, 30 m. */
	private static void locate() {
		locate(22.547, 114.09);
	}

	private static void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The 30 m accuracy travels on: the detail test expects it back as the map intent's
		// accuracy extra.
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		// Only the GPS provider gets a last known location; code that reads another provider finds
		// nothing.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The list of a kind as the home grid opens it, once the nearest merchants are shown. */
	private static TeHuiActivity open(int type) throws Exception {
		// The fix is planted before setup, so the activity finds it as soon as it starts locating;
		// the wait returns once at least one merchant row shows.
		locate();
		TeHuiActivity a = Robolectric.buildActivity(TeHuiActivity.class, new Intent().putExtra("type", type)).setup().get();
		TestServer.await(() -> !names(a).isEmpty());
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The merchant rows' names, comma-joined. */
	private static String names(Activity a) {
		ListView l = a.findViewById(R.id.pullListView_tehui);
		StringBuilder sb = new StringBuilder();
		// Reads positions 1 to getCount()-2, because position 0 is the pull header and the last is
		// the load-more footer; with ten merchants getCount() is 12 and i runs 1..10.
		for (int i = 1; i < l.getCount() - 1; i++) sb.append(i > 1 ? "," : "").append(text(l.getAdapter().getView(i, null, l), R.id.textView_tehui_item_store));
		return sb.toString();
	}

	/** Opens a picker and taps its left row, then its right row (if right >= 0). */
	private static void pick(Activity a, int button, int left, int right) {
		// getLatestPopupWindow returns the popup this click just showed; the right-hand list is
		// tapped only after the left, the order a user taps them.
		a.findViewById(button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.listView_popup_list)).performItemClick(null, left, left);
		if (right >= 0) ((ListView) popup.findViewById(R.id.listView_popup_list_more)).performItemClick(null, right, right);
	}

	@Test
	public void listLocatesLoadsTheNearestPagesPicksAndSearches() throws Exception {
		// Built before any fix is planted, so the watcher sees the geo label change twice: first
		// to the raw coordinates, then to the geocoded address.
		TeHuiActivity a = Robolectric.buildActivity(TeHuiActivity.class, new Intent().putExtra("type", 1)).setup().get();
		List<String> shown = new ArrayList<>();
		((TextView) a.findViewById(R.id.textView_geo)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		locate();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Idling the looper for a second lets the fix planted after setup be picked up; the wait
		// needs both label updates and a full first page of ten rows.
		TestServer.await(() -> shown.size() == 2 && names(a).split(",").length == 10);
		assertEquals(Arrays.asList("22.547,114.09", ADDRESS), shown);
		assertTrue(names(a).startsWith("海底捞火锅(华强北店),星光KTV(华强北店),王品牛排(华强北店),国贸美容(国贸店),"));
		ListView list = a.findViewById(R.id.pullListView_tehui);
		// Distances under a kilometre show whole metres (row 1 is 176米); longer ones show
		// kilometres to two decimals behind 约 (row 4 is 约3.12千米).
		assertEquals("176米", text(list.getAdapter().getView(1, null, list), R.id.textView_tehui_item_distance));
		assertEquals("约3.12千米", text(list.getAdapter().getView(4, null, list), R.id.textView_tehui_item_distance));

		((View) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_hint_text).getParent()).performClick();
		// Clicking the footer row's container, not its hint text, loads the next page; its two
		// rows bring the list to twelve.
		TestServer.await(() -> names(a).endsWith(",科技园快餐,海岸西餐厅"));
		assertEquals(12, names(a).split(",").length);

		// Each pick queries again: order 2 reorders the list, region 1/1 narrows it to three
		// merchants and type 1/0 to one, and the three buttons then show the chosen labels.
		pick(a, R.id.button_tehui_order, 2, -1);
		TestServer.await(() -> names(a).startsWith("香蜜美容,东门火锅,国贸美容(国贸店),"));
		pick(a, R.id.button_tehui_region, 1, 1);
		TestServer.await(() -> names(a).equals("星光KTV(华强北店),王品牛排(华强北店),海底捞火锅(华强北店)"));
		pick(a, R.id.button_tehui_type, 1, 0);
		TestServer.await(() -> names(a).equals("海底捞火锅(华强北店)"));
		assertEquals("华强北/火锅/最新", text(a.getWindow().getDecorView(), R.id.button_tehui_region) + "/"
				+ text(a.getWindow().getDecorView(), R.id.button_tehui_type) + "/" + text(a.getWindow().getDecorView(), R.id.button_tehui_order));

		// An empty term is refused with a toast before any request is sent.
		a.findViewById(R.id.button_tehui_search).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.auto_tehui_search)).setText("火锅");
		a.findViewById(R.id.button_tehui_search).performClick();
		// A search resets region, type and order to their defaults and appends the term and a
		// comma to the history_strs preference.
		TestServer.await(() -> names(a).equals("海底捞火锅(华强北店),东门火锅,蜀香火锅(香蜜湖店)"));
		assertEquals("全部商区/全部分类/最近", text(a.getWindow().getDecorView(), R.id.button_tehui_region) + "/"
				+ text(a.getWindow().getDecorView(), R.id.button_tehui_type) + "/" + text(a.getWindow().getDecorView(), R.id.button_tehui_order));
		assertEquals("火锅,", a.getSharedPreferences("history_strs", 0).getString("history", ""));

		String[] kinds = {"养生信息:仁和中医推拿,康乐足疗", "教育服务:新航道英语(车公庙校区),音悦钢琴培训", "洗车网点:车爽洗车,快洁洗车",
				"汽车分期:广汽丰田4S店,比亚迪4S店(福田店)"};
		// Kinds 2 to 5 each open with their own title and merchants and hide the type picker;
		// kinds[type - 2] maps type 2 to index 0.
		for (int type = 2; type <= 5; type++) {
			TeHuiActivity k = open(type);
			assertEquals(kinds[type - 2], ((TitleBar) k.findViewById(R.id.titleBar_tehui)).getTitle() + ":" + names(k));
			assertEquals(View.GONE, k.findViewById(R.id.button_tehui_type).getVisibility());
		}
	}

	@Test
	public void detailShowsTheMerchantMapsCallsSignsUpAndListsComments() throws Exception {
		TeHuiActivity list = open(3);
		((ListView) list.findViewById(R.id.pullListView_tehui)).performItemClick(null, 1, 1);
		// The first row of kind 3 is opened; its detail hides the limited-time section and shows
		// five stars.
		TeHuiDetailActivity d = TestServer.next(list, TeHuiDetailActivity.class);
		View v = d.getWindow().getDecorView();
		assertEquals("新航道英语|新航道英语(车公庙校区)|人均￥3000|评论（1）|建行卡缴费学费95折\n\n结束时间:2024-12-31|福田区深南大道车公庙301号",
				String.join("|", ((TitleBar) d.findViewById(R.id.titleBar_tehui_detail)).getTitle(), text(v, R.id.textView_tehui_store_name),
						text(v, R.id.textView_tehui_price), text(v, R.id.button_tehui_comment), text(v, R.id.textView_tehui_changqi), text(v, R.id.textView_tehui_add)));
		assertEquals(View.GONE, d.findViewById(R.id.linearLayout_tehui_xianshi).getVisibility());
		assertEquals(5f, ((RatingBar) d.findViewById(R.id.ratingBar_tehui)).getRating(), 0);

		// The address row starts the map with tag 0 and the 30 m accuracy planted by locate().
		d.findViewById(R.id.relativeLayout_tehui_add).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(0, map.getIntExtra("tag", -1));
		assertEquals(30f, map.getFloatExtra("accuracy", 0), 0);

		// The phone row first shows a popup; only tapping its number row starts ACTION_CALL with a
		// tel: URI.
		d.findViewById(R.id.relativeLayout_tehui_phone).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView2).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0755-83000302", call.getAction() + " " + call.getData());

		d.findViewById(R.id.button_request).performClick();
		RequestActivity r = TestServer.next(d, RequestActivity.class);
		((EditText) r.findViewById(R.id.editText_name)).setText("李四");
		((EditText) r.findViewById(R.id.editText_moblie)).setText("13700000001");
		// The form posts to the server and then finishes; the stored record joins the merchant id,
		// type, name and mobile as they were entered.
		r.findViewById(R.id.button1).performClick();
		TestServer.await(r::isFinishing);
		JSONObject signup = server.list("signups").getJSONObject(0);
		assertEquals("M301/1/李四/13700000001", String.join("/", signup.getString("binfoid"), signup.getString("type"), signup.getString("name"), signup.getString("mobile")));

		d.findViewById(R.id.button_tehui_comment).performClick();
		CommentListActivity comments = TestServer.next(d, CommentListActivity.class);
		ListView rows = comments.findViewById(R.id.pullListView_comment_list);
		// One comment plus header and footer gives a count of three.
		TestServer.await(() -> rows.getCount() == 1 + 2);
		assertEquals("137****5678", text(rows.getAdapter().getView(1, null, rows), R.id.textView_comment_list_username));

		((ListView) list.findViewById(R.id.pullListView_tehui)).performItemClick(null, 2, 2);
		// The second row's detail dials its own number, so the call target follows the merchant
		// that was opened.
		TeHuiDetailActivity one = TestServer.next(list, TeHuiDetailActivity.class);
		one.findViewById(R.id.relativeLayout_tehui_phone).performClick();
		assertEquals("tel:0755-83000303", shadowOf(one).getNextStartedActivity().getData().toString());
	}

	@Test
	public void commentsShowMaskedMobilesAndAPostedOneIsCounted() throws Exception {
		// The controller is kept so that the list can later be paused, stopped and restarted,
		// which makes it load again.
		ActivityController<CommentListActivity> c = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "M101")).setup();
		ListView rows = c.get().findViewById(R.id.pullListView_comment_list);
		TestServer.await(() -> rows.getCount() == 2 + 2);
		View first = rows.getAdapter().getView(1, null, rows), second = rows.getAdapter().getView(2, null, rows);
		// Mobiles show with their middle four digits replaced by asterisks; date and price come
		// from the comment record.
		assertEquals("137****5678|味道不错，排队有点久|人均￥100|2024-05-10 20:15", String.join("|", text(first, R.id.textView_comment_list_username),
				text(first, R.id.textView_comment_list_content), text(first, R.id.textView_comment_list_price), text(first, R.id.textView_comment_list_date)));
		assertEquals("139****0000|服务很好\n下次还来", text(second, R.id.textView_comment_list_username) + "|" + text(second, R.id.textView_comment_list_content));
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingBar_comment_list)).getRating(), 0);

		((TitleBar) c.get().findViewById(R.id.titleBar_comment_list)).getOptionButton().performClick();
		CommentActivity post = TestServer.next(c.get(), CommentActivity.class);
		EditText content = post.findViewById(R.id.editText_comment_content), price = post.findViewById(R.id.editText_comment_price);
		View submit = post.findViewById(R.id.button_comment_submit);
		// Submit stops at the first missing field, in the order content, price, rating; none of
		// the three refused taps reaches the server, since the comment count stays at the seeded
		// six.
		submit.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("环境干净");
		submit.performClick();
		assertEquals("人均不能为空", ShadowToast.getTextOfLatestToast());
		price.setText("120");
		submit.performClick();
		assertEquals("您还未给商户评分！", ShadowToast.getTextOfLatestToast());
		assertEquals(6, server.list("comments").length());
		((RatingBar) post.findViewById(R.id.ratingBar_comment)).setRating(4);
		// With a rating set, the post succeeds and the screen finishes before the toast is read.
		submit.performClick();
		TestServer.await(post::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		c.pause().stop().restart();
		// The restart fetches again; the new comment comes first, under the masked mobile of the
		// logged-in account.
		TestServer.await(() -> rows.getCount() == 3 + 2);
		assertEquals("138****0000|环境干净|人均￥120", String.join("|", text(rows.getAdapter().getView(1, null, rows), R.id.textView_comment_list_username),
				text(rows.getAdapter().getView(1, null, rows), R.id.textView_comment_list_content), text(rows.getAdapter().getView(1, null, rows), R.id.textView_comment_list_price)));
		// 99 is only a sentinel: the wait ends on the first code that OnNotify(int) delivers.
		int[] code = {99};
		CMBusiness b = new CMBusiness(new IMNotify.IMCommon() {
			public void OnNotify(int n) {
				code[0] = n;
			}

			public void OnNotify(int n, int no) {
			}
		});
		b.SearchBusiness(1, "海底捞");
		TestServer.await(() -> code[0] != 99);
		TBusinessItem m = b.getList().get(0);
		// A comment count of 3 matches the three comments the list showed after the post.
		assertEquals("3/4.3", m.commentcount + "/" + m.score);
	}

	/** The map marks the merchants and its popup opens the tapped one; a map of no merchants opens. */
	@Test
	public void mapMarksTheMerchantsAndItsPopupOpensTheTappedOne() throws Exception {
		TeHuiActivity list = open(1);
		((TitleBar) list.findViewById(R.id.titleBar_tehui)).getOptionButton().performClick();
		MapActivity all = TestServer.next(list, MapActivity.class);
		MapView v = all.findViewById(R.id.bmapView);
		// Overlay index 1 holds the merchant markers; ten markers match the ten rows of the first
		// page.
		MapActivity.MyOverlay marks = (MapActivity.MyOverlay) v.getOverlays().get(1);
		assertEquals(10, marks.getAllItem().size());
		// onTap(2) moves the popup to marker 2's point; clicking the popup starts the detail with
		// the whole list and the tapped index, so get(item) is the third merchant.
		marks.onTap(2);
		PopupOverlay popup = ReflectionHelpers.getField(all, "mPopupOverlay");
		assertEquals(marks.getItem(2).getPoint(), popup.getPoint());
		popup.click();
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals("王品牛排(华强北店)", ((ArrayList<TBusinessItem>) detail.getSerializableExtra("list")).get(detail.getIntExtra("item", -1)).branchname);

		((ListView) list.findViewById(R.id.pullListView_tehui)).performItemClick(null, 4, 4);
		TeHuiDetailActivity d = TestServer.next(list, TeHuiDetailActivity.class);
		d.findViewById(R.id.relativeLayout_tehui_add).performClick();
		// A map opened from one detail carries a single marker, and its popup reopens that
		// merchant's detail.
		MapActivity one = TestServer.next(d, MapActivity.class);
		MapActivity.MyOverlay mark = (MapActivity.MyOverlay) ((MapView) one.findViewById(R.id.bmapView)).getOverlays().get(1);
		assertEquals(1, mark.getAllItem().size());
		mark.onTap(0);
		((PopupOverlay) ReflectionHelpers.getField(one, "mPopupOverlay")).click();
		TeHuiDetailActivity opened = TestServer.next(one, TeHuiDetailActivity.class);
		assertEquals("国贸美容(国贸店)", text(opened.getWindow().getDecorView(), R.id.textView_tehui_store_name));

		// An empty list still builds the marker overlay, only with no items.
		MapActivity none = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("list", new ArrayList<TBusinessItem>())).setup().get();
		assertEquals(0, ((MapActivity.MyOverlay) ((MapView) none.findViewById(R.id.bmapView)).getOverlays().get(1)).getAllItem().size());
	}

	/** A merchant that the server lists without a score shows no stars in the list, its detail and the map's popup. */
	@Test
	public void aMerchantWithoutAScoreShowsNoStars() throws Exception {
		// Parsing the toString copy leaves the server's seed untouched when score and commentcount
		// change; command 130 then answers with only this merchant.
		JSONObject m = new JSONObject(server.list("merchants").getJSONObject(0).toString()).put("score", "").put("commentcount", "0");
		server.command(130, false, (p, user) -> new JSONObject().put("count", 1).put("list", new JSONArray().put(m)));
		TeHuiActivity list = open(1);
		ListView rows = list.findViewById(R.id.pullListView_tehui);
		// An empty score string must show zero stars; the detail and the map popup's rating bar
		// are held to the same rule.
		assertEquals(0f, ((RatingBar) rows.getAdapter().getView(1, null, rows).findViewById(R.id.ratingBar_tehui_item)).getRating(), 0);
		rows.performItemClick(null, 1, 1);
		assertEquals(0f, ((RatingBar) TestServer.next(list, TeHuiDetailActivity.class).findViewById(R.id.ratingBar_tehui)).getRating(), 0);
		((TitleBar) list.findViewById(R.id.titleBar_tehui)).getOptionButton().performClick();
		MapActivity map = TestServer.next(list, MapActivity.class);
		((MapActivity.MyOverlay) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(1)).onTap(0);
		assertEquals(0f, ((RatingBar) ((View) ReflectionHelpers.getField(map, "mView")).findViewById(R.id.ratingBar_map)).getRating(), 0);
	}

	/** A list left before a fix stops locating; a move after a refused first request loads the nearest merchants. */
	@Test
	public void locatingStopsWhenLeftAndReloadsAfterAMove() throws Exception {
		// This activity is destroyed before any fix is planted; its geo label is captured first
		// and must be unchanged at the end, so later fixes reach only the live activity.
		ActivityController<TeHuiActivity> left = Robolectric.buildActivity(TeHuiActivity.class, new Intent().putExtra("type", 1)).setup();
		TextView leftGeo = left.get().findViewById(R.id.textView_geo);
		String before = leftGeo.getText().toString();
		left.pause().stop().destroy();

		// The latch holds the command 131 reply open, so the first fix arrives while a request is
		// in flight; releasing it returns an empty list, shown as a no-data toast.
		CountDownLatch held = new CountDownLatch(1);
		server.command(131, false, (p, user) -> {
			held.await();
			return new JSONObject().put("count", 0).put("list", new JSONArray());
		});
		TeHuiActivity a = Robolectric.buildActivity(TeHuiActivity.class, new Intent().putExtra("type", 1)).setup().get();
		((TextView) a.findViewById(R.id.auto_tehui_search)).setText("火锅");
		a.findViewById(R.id.button_tehui_search).performClick();
		locate();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the first fix, while the search runs: its request is refused
		held.countDown();
		TestServer.await(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
		// A fix at another point starts a fresh load of the nearest merchants, which fills a first
		// page of ten.
		locate(22.535, 114.075);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TestServer.await(() -> names(a).split(",").length == 10);
		assertEquals(before, leftGeo.getText().toString());
	}
}
