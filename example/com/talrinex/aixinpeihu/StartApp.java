/*
 * Drives the app's own start path under Robolectric and prints what the home screen shows. Each
 * screen is started with the exact intent the screen before it launched, as taken by next, so
 * extras travel as they do in the app. The guide is stepped through only when it has not already
 * moved on by itself, and the banner is awaited because it fills only after the backend answers.
 */
package com.talrinex.aixinpeihu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrinex.aixinpeihu.activities.GuideActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.SplashActivity;

import org.junit.Test;

/**
 * The start: does the part of the Android host that loads this app. With AppTest it starts the
 * backend stand-in, launches the launcher activity (SplashActivity) through Robolectric from the
 * manifest, lets it run on to MainActivity and prints what the home screen shows.
 * Run (README): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		// The splash starts first; next waits until it launches its follower, and that intent
		// starts the guide.
		Activity guide = start(GuideActivity.class, next(start(SplashActivity.class, new Intent())));
		if (shadowOf(guide).peekNextStartedActivity() == null) {
			// The first run of this version shows the guide; its last page's button goes on.
			((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
			guide.findViewById(R.id.btn).performClick();
		}
		Activity main = start(MainActivity.class, next(guide));
		ViewPager banner = main.findViewById(R.id.viewPager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		System.out.println("city:    " + ((TextView) main.findViewById(R.id.tv_city)).getText());
		System.out.println("banners: " + banner.getAdapter().getCount());
		System.out.println("entries: " + app.getCities().length + " open cities; "
				+ "hospital, family, call " + (main.findViewById(R.id.ll_hospital).isShown() ? "shown" : "hidden"));
	}
}
