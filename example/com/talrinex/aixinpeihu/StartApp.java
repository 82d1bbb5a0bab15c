package com.talrinex.aixinpeihu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrinex.aixinpeihu.activities.GuideActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.SplashActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start: does the part of the Android host that loads this app. It starts the backend
 * stand-in, launches the launcher activity (SplashActivity) through Robolectric from the
 * manifest, lets it run on to MainActivity and prints what the home screen shows.
 * Run (README): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		BackendServer.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent guide = next(splash);
		Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		if (shadowOf(guideActivity).peekNextStartedActivity() == null) {
			// The first run of this version shows the guide; its last page's button goes on.
			((ViewPager) guideActivity.findViewById(R.id.pager)).setCurrentItem(2);
			guideActivity.findViewById(R.id.btn).performClick();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next(guideActivity)).setup().get();
		ViewPager banner = main.findViewById(R.id.viewPager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		System.out.println("city:    " + ((TextView) main.findViewById(R.id.tv_city)).getText());
		System.out.println("banners: " + banner.getAdapter().getCount());
		System.out.println("entries: " + ((MyApp) main.getApplication()).getCities().length + " open cities; "
				+ "hospital, family, call " + (main.findViewById(R.id.ll_hospital).isShown() ? "shown" : "hidden"));
	}

	/** Runs the main looper until the activity starts another one, and answers its intent. */
	private static Intent next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!done.getAsBoolean()) {
			throw new IllegalStateException("the app did not get there in 10 s");
		}
	}
}
