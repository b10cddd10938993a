/*
 * Drives the main screen under Robolectric: start() builds a fresh, resumed MainActivity for each
 * test, and the tests tap tabs or cells through small helpers, then check the page, colours,
 * title, dialog, popup or started activity that follows. grid() idles the main looper before the
 * lookup, so that cells posted by the adapter exist when click() reads them. next() pops the
 * latest started intent, so each call uses up one navigation. The customer-manager test starts the
 * test server and stops it in finally, so a failed assertion cannot leave the server running.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeria.ccb.popupwindow.SharePopupWindow;
import com.evmeria.ccb.stubserver.StubServer;
import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private AdapterView<?> grid(int id) {
		// Idling first lets posted layout and adapter work finish; without it, getChildAt in
		// click() can return null for a grid that has not yet laid out its cells.
		ShadowLooper.idleMainLooper();
		return (AdapterView<?>) main.findViewById(id);
	}

	private void click(AdapterView<?> grid, int pos) {
		// Position and id are both pos, so a listener sees the same index whichever argument it
		// reads; pos 5 is the sixth cell.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
	}

	private String next() {
		// If nothing was started since the last call, the intent is null and this throws, so a
		// missing navigation still fails the test.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void back(android.app.Activity a) {
		// Sends a full press, down then up, as a real key does, so the activity reacts whether it
		// handles back on key-down or on key-up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabTurnsPageAndRecolours() {
		main.findViewById(R.id.textView_hand_life).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
		assertEquals(0xFF0096FF, ((TextView) main.findViewById(R.id.textView_hand_life)).getCurrentTextColor());
		assertEquals(0xFF8CA5B4, ((TextView) main.findViewById(R.id.textView_home)).getCurrentTextColor());
		assertEquals("掌上生活", ((TitleBar) main.findViewById(R.id.titleBar_main)).getTitle());
	}

	@Test
	public void phoneBankCellOpensOutletFinder() {
		main.findViewById(R.id.textView_phone_bank).performClick();
		click(grid(R.id.gridView_phone_bank), 5);
		assertEquals(QueryListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutEditorRoundTripRedrawsHomeGrid() {
		AdapterView<?> home = grid(R.id.gridView_home);
		assertEquals(4, home.getAdapter().getCount());
		click(home, 3);
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		AddShortcutActivity add = Robolectric.buildActivity(AddShortcutActivity.class, edit).setup().get();
		AdapterView<?> rows = (AdapterView<?>) add.findViewById(R.id.listView_shortcut);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		back(add);
		assertTrue(add.isFinishing());
		assertEquals("0_6_7_16_17", FileUtils.readFileData(add, "home.txt"));
		// Hands main the editor's result code on the same intent it sent, which makes main redraw
		// its grid; the added shortcut then shows first, at position 0.
		shadowOf(main).receiveResult(edit, shadowOf(add).getResultCode(), null);
		assertEquals(5, home.getAdapter().getCount());
		assertEquals("手机填单", ((TextView) home.getAdapter().getView(0, null, home)
				.findViewById(R.id.textView_gridView_item)).getText().toString());
	}

	@Test
	public void backAsksBeforeQuitting() {
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(main.isFinishing());
		assertEquals("是否确认退出？", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses without killing the process; after a second back, the
		// positive button kills it, and ShadowProcess records this for the current pid.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		back(main);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void moreListOpensAboutAndDisclaimerAndShowsTheShareSheet() {
		main.findViewById(R.id.textView_more).performClick();
		AdapterView<?> more = grid(R.id.listView_more);
		click(more, 1);
		assertEquals(AboutActivity.class.getName(), next());
		click(more, 2);
		assertEquals(About2Activity.class.getName(), next());
		click(more, 4);
		PopupWindow sheet = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(sheet instanceof SharePopupWindow && sheet.isShowing());
	}

	@Test
	public void customerManagerCellNeedsLoginAndVip() throws Exception {
		StubServer server = TestServer.start();
		try {
			main.findViewById(R.id.textView_phone_bank).performClick();
			AdapterView<?> bank = grid(R.id.gridView_phone_bank);
			// Cell 7 opens login while signed out, shows a toast for the first account and opens
			// the next screen only for the second; each login changes which account is current.
			click(bank, 7);
			assertEquals(LoginActivity.class.getName(), next());
			TestServer.login("13900000000");
			click(bank, 7);
			assertEquals("您不是VIP，无法使用此功能！", ShadowToast.getTextOfLatestToast());
			TestServer.login("13800000000");
			click(bank, 7);
			assertEquals(CustomerManagerActivity.class.getName(), next());
		} finally {
			server.stop();
		}
	}
}
