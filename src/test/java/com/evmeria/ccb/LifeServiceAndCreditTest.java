/*
 * Checks the web-backed life-service pages and the credit-card flow against a StubServer.
 * WebActivity is built for each tag, and the test fetches the url the page loaded to confirm its
 * title. The card list is loaded and its thumbnails awaited, then a row is opened as
 * CreditActivity. That activity's apply intent is reused to build the application form twice: once
 * to submit, once to see the saved entries and a refused number. The last test calls
 * CMCreditService directly to check that a second request does not append to the list.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmeria.ccb.business.CMCreditService;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.stubserver.StubServer;
import com.evmeria.ccb.widget.TitleBar;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The life-service pages (150) and the credit-card list, page and application (151, 152) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LifeServiceAndCreditTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lifeServiceTagsLoadTheirServerPages() throws Exception {
		String[] titles = {"生活缴费", "电影票", "现金分期"};
		// Tags run from 1 to 3, so tag - 1 indexes the expected title.
		for (int tag = 1; tag <= 3; tag++) {
			WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("tag", tag)).setup().get();
			WebView web = a.findViewById(R.id.webView_web);
			// The url is only set once the page address is known, so the wait ends when the
			// WebView has been given one.
			TestServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
			assertEquals(titles[tag - 1], ((TitleBar) a.findViewById(R.id.titleBar_web)).getTitle());
			// The shadow WebView only records the url, so the test opens it itself and reads the
			// whole stream, using the \A delimiter, to check the served page.
			try (Scanner page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
				assertTrue(page.useDelimiter("\\A").next().contains("<title>" + titles[tag - 1] + "</title>"));
			}
		}
	}

	@Test
	public void cardListOpensTheCardPageAndItsApplicationIsRecordedOrRefused() throws Exception {
		CreditListActivity list = Robolectric.setupActivity(CreditListActivity.class);
		ListView rows = list.findViewById(R.id.listView_credit_list);
		// Three rows means the server's whole card list has arrived.
		TestServer.await(() -> rows.getAdapter().getCount() == 3);
		assertEquals("标准信用卡", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.textView_name)).getText());
		// A fresh getView each round picks up the bitmap once the download has stored it.
		TestServer.await(() -> ((BitmapDrawable) ((ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageView))
				.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF2864B4); // card2.png, once downloaded
		rows.performItemClick(null, 1, 1);

		// The intent the list started is fed straight into the card activity.
		CreditActivity card = Robolectric.buildActivity(CreditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(server.getBaseUrl() + "/files/card2.html", shadowOf((WebView) card.findViewById(R.id.webView_web)).getLastLoadedUrl());
		((TitleBar) card.findViewById(R.id.titleBar_web)).getOptionButton().performClick();
		// Kept so the application form can be built from it twice.
		Intent apply = shadowOf(card).getNextStartedActivity();

		CreditRequestActivity form = Robolectric.buildActivity(CreditRequestActivity.class, apply).setup().get();
		assertEquals("标准信用卡", text(form, R.id.card_type));
		((EditText) form.findViewById(R.id.editText_name)).setText("张三");
		((EditText) form.findViewById(R.id.editText_moblie)).setText("13900000000");
		((RadioButton) form.findViewById(R.id.radio0_gender_credit_request)).setChecked(true);
		form.findViewById(R.id.button1).performClick();
		TestServer.await(form::isFinishing);
		assertEquals("您的申请已受理，我们会尽快与您取得联系", ShadowToast.getTextOfLatestToast());
		JSONObject rec = server.list("creditapplications").getJSONObject(0);
		// type 2 follows from the chosen row, and the first gender radio is stored as sex 0.
		assertEquals("2 张三 13900000000 0", rec.get("type") + " " + rec.get("name") + " " + rec.get("mobile") + " " + rec.get("sex"));

		CreditRequestActivity again = Robolectric.buildActivity(CreditRequestActivity.class, apply).setup().get();
		// The second form comes back with the earlier name, mobile and gender already filled.
		assertEquals("张三 13900000000", text(again, R.id.editText_name) + " " + text(again, R.id.editText_moblie));
		assertTrue(((RadioButton) again.findViewById(R.id.radio0_gender_credit_request)).isChecked());
		((EditText) again.findViewById(R.id.editText_moblie)).setText("1390000");
		again.findViewById(R.id.button1).performClick();
		TestServer.await(() -> "申请失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(1, server.list("creditapplications").length());
	}

	@Test
	public void aThumbThatFailsLeavesTheOthersToLoad() throws Exception {
		// Points the first card's thumbnail at a file the server does not have.
		server.list("cards").getJSONObject(0).put("thumb", server.getBaseUrl() + "/files/gone.png");
		CreditListActivity list = Robolectric.setupActivity(CreditListActivity.class);
		ListView rows = list.findViewById(R.id.listView_credit_list);
		TestServer.await(() -> rows.getAdapter().getCount() == 3);
		// Builds row 0's view first so its failing download starts before row 1 is awaited.
		rows.getAdapter().getView(0, null, rows);
		TestServer.await(() -> ((BitmapDrawable) ((ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageView))
				.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF2864B4);
	}

	@Test
	public void cardListRequestedAgainIsNotDoubled() throws Exception {
		// An array so the anonymous callback can change the count.
		int[] replies = {0};
		CMCreditService cards = new CMCreditService(new IMNotify.IMCommon() {
			public void OnNotify(int n) {
				// Only the one-argument callback counts as a reply.
				replies[0]++;
			}

			public void OnNotify(int n, int no) {
			}
		});
		for (int i = 1; i <= 2; i++) {
			cards.RequestCredit();
			// n copies i because the lambda needs an effectively final value; each request waits
			// for its own reply.
			int n = i;
			TestServer.await(() -> replies[0] == n);
		}
		// After two requests the list still holds the server's 3 cards, not 6.
		assertEquals(3, cards.getList().size());
	}
}
