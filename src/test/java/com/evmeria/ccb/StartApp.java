/*
 * Order matters in this run: the preferences file is written before
 * RuntimeEnvironment.getApplication is first called, because lazy loading defers creating the
 * application until then. The url check right after that confirms CMGlobal read that file. The
 * service, the package signature and the running task are all set before the launcher activity is
 * built, because the activity's startup consults them. Two looper-idling loops then wait for the
 * network replies. Afterwards the screen's texts and ad titles are printed, the decor view is
 * drawn to a PNG, and the server is stopped.
 */
package com.evmeria.ccb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeria.ccb.business.CMBase;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.TNewsItem;
import com.evmeria.ccb.stubserver.StubServer;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README, "## Start"): plays the host's part only. It starts the replacement server on a
 * free port of 127.0.0.1, stores the settings the app reads (serverurl, apiurl, loginmobile) as a
 * device would hold them and points the outlet library stand-in at the server, has Robolectric create the manifest's application and start the service
 * it asks for. As a phone does for an installed app that has just started, the package manager holds the
 * app's signing certificate (the outlet library signs its requests with it) and the ActivityManager reports
 * the app's task with the launcher activity on top (MainActivity.isTopActivity asks before the update
 * prompt). It then launches the manifest's launcher activity, prints the home screen and saves
 * target/home.png. It is not in the test suite (no Test in its name): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * The same number goes into both the loginmobile and mobile preferences.
	 */
	static final String MOBILE = "13800000000";

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StubServer server = new StubServer().start(0);
		String url = server.getBaseUrl();
		System.setProperty("ccb.outlet.url", url + "/outlet"); // the outlet library stand-in's setting
		// The file is placed in Robolectric's data directory for the package, under shared_prefs,
		// where the "settings" preferences are looked up once the application exists.
		Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.evmeria.ccb-dataDir")
				.resolve("shared_prefs/settings.xml");
		Files.createDirectories(prefs.getParent());
		Files.write(prefs, ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "<string name=\"serverurl\">" + url + "</string>\n"
				+ "<string name=\"apiurl\">" + url + "/investws/bsd/%s</string>\n"
				+ "<string name=\"loginmobile\">" + MOBILE + "</string>\n"
				+ "<string name=\"mobile\">" + MOBILE + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));

		// With lazy loading on, this call creates the application, which then reads the file
		// written above.
		Application app = RuntimeEnvironment.getApplication();
		// The run stops here if the stored serverurl did not reach CMGlobal.
		if (!url.equals(CMGlobal.GetInstance().msServerUrl)) throw new IllegalStateException("settings not read");
		Intent service = shadowOf(app).getNextStartedService();
		// A service is started only if application startup asked for one; its class comes from the
		// intent's component, and startCommand uses flags 0 and start id 1.
		if (service != null) {
			Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service)
					.create().startCommand(0, 1);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The signature is set on the package info before launch.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("3082010a0282010100")};
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = launch.getComponent();
		// The single reported task has the launcher component on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Activity home = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

		// This reads the activity's private mCMNews by reflection, so renaming that field breaks
		// the run.
		CMBase<TNewsItem> ads = ReflectionHelpers.getField(home, "mCMNews");
		// This polls for at most 200 × 50 ms = 10 s until at least one news item has arrived and
		// msId is set; if time runs out, the run continues without failing.
		for (int i = 0; i < 200 && (ads.GetItemCount() == 0 || CMGlobal.GetInstance().msId.isEmpty()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// A further fixed 40 × 50 ms = 2 s of idling, with no condition.
		for (int i = 0; i < 40; i++) { // the banner images
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		System.out.println("== Home screen (server " + url + ", logged in: " + !CMGlobal.GetInstance().msId.isEmpty() + ")");
		System.out.println("Title: " + ((com.evmeria.ccb.widget.TitleBar) home.findViewById(R.id.titleBar_main)).getTitle());
		// The tab labels are gathered from the parent of textView_home, so every TextView among
		// its siblings is included.
		System.out.println("Tabs: " + texts(home.findViewById(R.id.textView_home).getParent()));
		System.out.println("Grid: " + texts(home.findViewById(R.id.gridView_home)));
		StringBuilder titles = new StringBuilder();
		// The separator is added only once titles is non-empty, so the list has no leading comma.
		for (TNewsItem it : ads.getList()) titles.append(titles.length() > 0 ? ", " : "").append(it.title);
		System.out.println("Ads received: " + titles);

		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; 360dp at xhdpi (2 px per dp) gives a
		// width of 720 px.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, so a target directory must exist there.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/home.png (" + b.getWidth() + "x" + b.getHeight() + ")");
		server.stop();
	}

	/**
	 * Walks the views depth first: a TextView contributes its text plus one space, a ViewGroup
	 * contributes its children's texts in order, and anything else contributes nothing. For
	 * example, a group holding TextViews "A" and "B" yields "A B ". The parameter is an Object
	 * because getParent returns a ViewParent.
	 */
	static String texts(Object v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
