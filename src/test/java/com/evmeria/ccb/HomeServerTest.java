/*
 * Tests the home screen against a StubServer: the banner's ads, login from a stored mobile, and
 * the upgrade check and download, including resuming a partial download. home() builds
 * MainActivity and waits until the banner holds the server's two ads, and most tests here start
 * from that. The upgrade tests change the server's version object, or save CMGlobal state and a
 * temp file, before the activity starts.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.evmeria.ccb.adapter.ViewFlowAdapter;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.MD5;
import com.evmeria.ccb.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
public class HomeServerTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		// The banner fills from the server asynchronously; two pages means both ads have arrived.
		TestServer.await(() -> banner.getAdapter().getCount() == 2);
		return main;
	}

	@Test
	public void bannerShowsTheServersAdsAndATapOpensTheAd() throws Exception {
		MainActivity main = home();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		// A down at (50, 50) and an up 5 px to the right 10 ms later, which the test expects to be
		// taken as a tap on the first page.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 55, 50, 0));
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		// The ad's url is built on the server's base url, so it points back at this server.
		assertEquals(server.getBaseUrl() + "/files/ad1.html", news.getStringExtra("url"));
		assertEquals("刷卡享五折", news.getStringExtra("title"));
	}

	@Test
	public void newBannerImagesReplaceTheShownPages() throws Exception {
		ViewPager banner = (ViewPager) home().findViewById(R.id.viewPager);
		String files = server.getBaseUrl() + "/files/";
		((ViewFlowAdapter) banner.getAdapter()).notifyDataSetChanged(new String[] {files + "ad2.png", files + "ad1.png"});
		ShadowLooper.idleMainLooper();
		assertEquals(2, banner.getChildCount());
	}

	@Test
	public void storedMobileLogsInOnStart() throws Exception {
		CMGlobal.GetInstance().SaveLoginMobile("13800000000");
		// The chained assignment blanks all three fields, so the wait below can tell when login
		// has filled msId.
		CMGlobal.GetInstance().msId = CMGlobal.GetInstance().msUserNo = CMGlobal.GetInstance().msNetName = "";
		home();
		TestServer.await(() -> !CMGlobal.GetInstance().msId.isEmpty());
		assertEquals("V10001", CMGlobal.GetInstance().msUserNo);
		assertEquals("深圳福田支行", CMGlobal.GetInstance().msNetName);
		assertEquals("M01", CMGlobal.GetInstance().msManagerid);
	}

	/**
	 * Opens the More panel and taps its first row, which starts the upgrade check.
	 */
	private void upgrade(MainActivity main) {
		main.findViewById(R.id.textView_more).performClick();
		AdapterView<?> more = (AdapterView<?>) main.findViewById(R.id.listView_more);
		more.performItemClick(more.getChildAt(0), 0, 0);
	}

	@Test
	public void upgradeSaysCurrentWhenTheServerHasNoNewerVersion() throws Exception {
		TestServer.login("13800000000");
		upgrade(home());
		TestServer.await(() -> "已是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void upgradeDownloadsTheNewerVersionAndOpensIt() throws Exception {
		TestServer.login("13800000000");
		MainActivity main = home();
		// Raising the server's version after home() loads makes the check find a newer one.
		server.data.getJSONObject("version").put("ver", "11");
		upgrade(main);
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download ends off the test thread; the install intent marks its end.
		TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at must match the served apk byte for byte; the path is
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/ccb-update.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** A start resumes an update left half-way; a server that ignores the range sends the whole file. */
	@Test
	public void startResumesTheUpdateFromAServerThatSendsTheWholeFile() throws Exception {
		byte[] apk = Files.readAllBytes(new File("stubs/files/ccb-update.apk").toPath());
		// Answers every request under this path with 200 and the full apk, whatever Range it asked
		// for.
		server.path("/norange/", ex -> StubServer.send(ex, 200, "application/vnd.android.package-archive", apk));
		CMGlobal g = CMGlobal.GetInstance();
		g.msVerUrl = server.getBaseUrl() + "/norange/ccb-update.apk";
		// Marks a download as running and saves it, the state a half-done update leaves.
		g.mbDowning = true;
		g.SaveVer();
		// The partial file is named from the MD5 of the url plus .apk.tmp and holds the first 30
		// bytes; appending the full 200 reply to it would give a file 30 bytes too long and fail
		// the final comparison.
		Files.write(new File(g.GetFileDownPath() + MD5.strMD5(g.msVerUrl.getBytes()) + ".apk.tmp").toPath(), Arrays.copyOf(apk, 30));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertArrayEquals(apk, Files.readAllBytes(new File(shadowOf(main).getNextStartedActivity().getData().getPath()).toPath()));
	}
}
