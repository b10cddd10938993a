/*
 * Checks the news list screen and the CMNews paging it uses, against the test server. addNews
 * appends items to the server's news list, dated after or before the two seeded items. The first
 * test drives the screen through the first page, the footer load, a pull-to-refresh and opening an
 * item. The other two call CMNews directly and wait on the code its IMCommon callback receives,
 * with 99 as the value meaning no notification yet.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.network.CMNetWork;
import com.evmeria.ccb.stubserver.StubServer;
import com.evmeria.ccb.widget.PullListView;
import com.evmeria.ccb.widget.TitleBar;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 最新资讯 (command 122) against the replacement server, and the paging rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Adds n news items on the server, dated after (newest) or before the seed's two. */
	private void addNews(int n, boolean newest) throws Exception {
		for (int i = 0; i < n; i++) {
			// Days run from 01 by i + 1, so fourteen items use days 01 to 14 of one month; the
			// title embeds the time, which the refresh assertion reads back.
			String time = String.format(newest ? "2024-06-%02d 08:00:00" : "2024-03-%02d 08:00:00", i + 1);
			server.list("news").put(new JSONObject().put("time", time).put("type", "1").put("title", "资讯" + time)
					.put("detail", "内容").put("adimage", "").put("thumb", server.getBaseUrl() + "/files/news2.png")
					.put("url", server.getBaseUrl() + "/files/news2.html"));
		}
	}

	private static String title(PullListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.textView_news_item_title)).getText().toString();
	}

	private static Bitmap thumb(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_news_item_icon)).getDrawable()).getBitmap();
	}

	@Test
	public void listPagesReloadsClearsTheBadgeAndOpensAnItem() throws Exception {
		addNews(14, false);
		CMGlobal.GetInstance().mbCheckNews = true;
		NewsListActivity a = Robolectric.setupActivity(NewsListActivity.class);
		PullListView list = a.findViewById(R.id.pullListView_news);
		// Two seeded plus fourteen added is sixteen, but the first page shows fifteen, so with
		// header and footer the count is seventeen.
		TestServer.await(() -> list.getCount() == 15 + 2); // rows plus header and footer
		assertEquals("网点营业时间调整", title(list, 1));
		TestServer.await(() -> thumb(list, 1).getPixel(0, 0) == 0xFF40A040); // news1.png, once downloaded
		// Opening the list clears the check-news flag both in CMGlobal and in the settings
		// preference.
		assertFalse(CMGlobal.GetInstance().mbCheckNews);
		assertFalse(a.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("checknews", true));

		View footer = (View) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_hint_text).getParent();
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer loads the sixteenth and last item, then hides because nothing is left.
		footer.performClick();
		TestServer.await(() -> list.getCount() == 16 + 2);
		assertEquals(View.GONE, footer.getVisibility());

		addNews(1, true);
		// The drag runs from y=10 to 50+h, where h is the header height in pixels, so it pulls
		// past the header and releasing it refreshes; the reload returns one page of fifteen led
		// by the new item.
		int h = a.getResources().getDimensionPixelSize(R.dimen.header_height);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 50 + h, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50 + h, 0));
		TestServer.await(() -> list.getCount() == 15 + 2);
		assertEquals("资讯2024-06-01 08:00:00", title(list, 1));
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Position 2 now holds the item that led before the refresh, since the new one took row 1.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("网点营业时间调整", open.getStringExtra("title"));
		NewsActivity page = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		assertEquals("网点营业时间调整", ((TitleBar) page.findViewById(R.id.titleBar_web)).getTitle());
		assertEquals(server.getBaseUrl() + "/files/news1.html", shadowOf((WebView) page.findViewById(R.id.webView_web)).getLastLoadedUrl());
	}

	@Test
	public void nextPageOnlyWhileOneIsLeftAndAnEmptyPageClearsTheList() throws Exception {
		final int[] code = {99};
		CMNews news = new CMNews(new IMNotify.IMCommon() {
			public void OnNotify(int n) {
				code[0] = n;
			}

			public void OnNotify(int n, int no) {
			}
		});
		addNews(13, false);
		// Two seeded plus thirteen is exactly fifteen, one full page with nothing left, so IsEnd
		// is true and RequestMore refuses without sending a request.
		assertTrue(news.GetNews());
		TestServer.await(() -> code[0] == 0);
		assertEquals(15, news.GetItemCount());
		assertTrue(news.IsEnd());
		assertFalse(news.RequestMore());

		// One more item leaves one beyond the page: RequestMore fetches once, brings the count to
		// sixteen, then refuses.
		addNews(1, false);
		code[0] = 99;
		news.GetNews();
		TestServer.await(() -> code[0] == 0);
		assertFalse(news.IsEnd());
		code[0] = 99;
		assertTrue(news.RequestMore());
		TestServer.await(() -> code[0] == 0);
		assertEquals(16, news.GetItemCount());
		assertFalse(news.RequestMore());

		// Replacing the server's list with an empty array makes a reload drop every item held
		// before.
		server.data.put("news", new JSONArray());
		code[0] = 99;
		news.GetNews();
		TestServer.await(() -> code[0] == 0);
		assertEquals(0, news.GetItemCount());
	}

	/** The next page asked for again while the first request is on its way: that request stops, the page comes once. */
	@Test
	public void aSecondRequestForTheNextPageStopsTheFirst() throws Exception {
		final int[] code = {99};
		CMNews news = new CMNews(new IMNotify.IMCommon() {
			public void OnNotify(int n) {
				code[0] = n;
			}

			public void OnNotify(int n, int no) {
			}
		});
		addNews(14, false);
		news.GetNews();
		TestServer.await(() -> code[0] == 0);
		// Threads that exist before the two requests are recorded, so the wait can check that no
		// thread started afterwards is still inside CMNetWork.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		code[0] = 99;
		assertTrue(news.RequestMore());
		assertTrue(news.RequestMore());
		TestServer.await(() -> code[0] == 0 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
				&& Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(CMNetWork.class.getName()))));
		// Sixteen items shows the page was added only once, though both calls returned true.
		assertEquals(16, news.GetItemCount());
	}
}
