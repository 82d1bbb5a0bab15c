/*
 * Drives the mine tab of MainActivity under Robolectric. Each test sets the activity up, clicks
 * the bottom-bar mine entry and waits until the fragment container holds a MineFragment. It then
 * clicks the fragment's rows and reads the Intent each click starts through next(main). The tests
 * cover the signed-out and signed-in entries, logging out, the version-check dialog, and a version
 * check still pending when the activity is destroyed.
 */
package com.talrinex.aixinpeihu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.AddressListActivity;
import com.talrinex.aixinpeihu.activities.FeedbackActivity;
import com.talrinex.aixinpeihu.activities.LoginActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MineFragmentTest extends AppTest {

	/**
	 * Set by mine() and read by click(), so mine() must run before any click().
	 */
	private MainActivity main;

	/** Opens the mine tab as a user does and answers the fragment's view. */
	private View mine(ActivityController<MainActivity> screen) {
		main = screen.setup().get();
		main.findViewById(R.id.ll_mine).performClick();
		// The click alone does not mean the fragment is in place yet, so the test polls until the
		// container holds a MineFragment before it takes that fragment's view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MineFragment);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/**
	 * Clicks one entry of the mine view and hands back what next(main) gives for it, which is the
	 * Intent that click started.
	 */
	private Intent click(View mine, int id) {
		mine.findViewById(id).performClick();
		return next(main);
	}

	/**
	 * A null from asserts that the "from" extra is absent, since getStringExtra gives null for a
	 * missing key.
	 */
	private static void assertOpens(Class<?> screen, String from, Intent it) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
		assertEquals(from, it.getStringExtra("from"));
	}

	@Test
	public void entriesOpenTheirScreensAndVersionIsChecked() {
		View mine = mine(Robolectric.buildActivity(MainActivity.class, new Intent()));
		// With no user signed in, the exit button is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.btn_exit).getVisibility());
		// The orders entry starts an Intent whose "to" extra is 3; the default 0 makes a missing
		// extra fail the check.
		assertEquals(3, click(mine, R.id.ll_order).getIntExtra("to", 0));
		assertOpens(TermsActivity.class, "help", click(mine, R.id.ll_help));
		assertOpens(TermsActivity.class, "about", click(mine, R.id.ll_about));
		assertOpens(TermsActivity.class, "userterms", click(mine, R.id.ll_terms));
		assertOpens(FeedbackActivity.class, null, click(mine, R.id.ll_fb));
		// Not signed in: the addresses entry asks for a login.
		assertOpens(LoginActivity.class, null, click(mine, R.id.ll_becare));

		// The version row shows its dialog only once its answer arrives, so the test waits for the
		// latest AlertDialog to be showing before it reads the message.
		mine.findViewById(R.id.ll_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signedInOpensAddressesAndLogoutClearsUser() throws Exception {
		// Signing in before the activity is built makes the fragment start in the signed-in state.
		login("13920000010");
		View mine = mine(Robolectric.buildActivity(MainActivity.class, new Intent()));
		// The button is taken before the logout so the same view can be checked for hiding
		// afterwards.
		View exit = mine.findViewById(R.id.btn_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertOpens(AddressListActivity.class, "mine", click(mine, R.id.ll_becare));

		exit.performClick();
		// Logging out starts MainActivity again with "to" set to 2.
		Intent home = next(main);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("to", 0));
		// The stored userid becomes the empty string; the default "x" tells a cleared value from a
		// missing key.
		assertEquals("", main.getSharedPreferences("aixinpeihu", 0).getString("userid", "x"));
		assertEquals(View.GONE, exit.getVisibility());
		// After the logout the same addresses entry leads to the login screen again.
		assertTrue(click(mine, R.id.ll_becare).getComponent().getClassName().endsWith("LoginActivity"));
	}

	@Test
	public void leavingDuringTheVersionCheckIsQuiet() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent());
		View mine = mine(screen);
		waitFor(() -> main.findViewById(R.id.ll_call).getVisibility() == View.VISIBLE); // the home is in
		// The version check's answer must not reach the fragment once it is gone.
		withAnswersHeld(() -> {
			mine.findViewById(R.id.ll_version).performClick();
			// The activity is torn down inside withAnswersHeld, before the held answer is let
			// through; the test passes if nothing throws.
			screen.pause().stop().destroy();
		});
	}
}
