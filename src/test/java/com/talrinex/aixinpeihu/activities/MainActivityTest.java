/*
 * Drives the main screen opened on tab 2. The banner loads, the orders tab requires a login, the
 * hotline dialog dials, and back must be pressed twice within 3 seconds to exit. The second test
 * changes the installed version name so it differs from the server's, and the update dialog then
 * offers the download. The helpers check visibility, send a back key and advance the main looper
 * by a given time.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	@Test
	public void tabsGateOrdersOfferTheHotlineAndBackTwiceExits() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 2));
		assertKeyPasses(main);
		// The tab bar's views, taken before the mine tab adds its own ll_order.
		View orders = main.findViewById(R.id.ll_order);
		View mine = main.findViewById(R.id.ll_mine);
		ViewPager banner = main.findViewById(R.id.viewPager);
		waitFor(() -> banner.getAdapter() != null);
		// Gives the version check time to answer; with equal versions no dialog may appear.
		idle(1000);
		assertNull("the server's version equals ours", ShadowAlertDialog.getLatestAlertDialog());

		orders.performClick();
		// Not logged in yet, so the orders tab opens the login screen.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		main.findViewById(R.id.ll_tel).performClick();
		AlertDialog tel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4000000000", shadowOf(tel).getMessage());
		// Confirming the dialog starts an ACTION_CALL intent for the number it showed.
		tel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		login("13910000001");
		orders.performClick();
		// Once logged in, the orders tab shows btn_new and hides the banner; the mine tab then
		// shows btn_exit and hides btn_new.
		waitFor(() -> shown(main, R.id.btn_new) && !banner.isShown());
		mine.performClick();
		waitFor(() -> shown(main, R.id.btn_exit) && !shown(main, R.id.btn_new));

		back(main);
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		// 3.1 s is past the 3 s window, so the next press counts as a first press again and a
		// third press is needed.
		idle(3100);
		back(main);
		assertFalse("the first press is forgotten after 3 s", main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anotherServerVersionOffersTheDownload() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
		// installPackage replaces the package info the screen reads, so its version differs from
		// the server's.
		info.versionName = "0.9";
		shadowOf(pm).installPackage(info);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 2));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立刻更新？", shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent view = next(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/download/aixinpeihu.apk", view.getDataString());
	}

	private static boolean shown(MainActivity main, int id) {
		View v = main.findViewById(id);
		// A view of a tab not built yet is not found, and null counts as not shown.
		return v != null && v.isShown();
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
