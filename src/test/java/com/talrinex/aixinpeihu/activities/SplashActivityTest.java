/*
 * Covers the start path. On a first run the splash goes to the guide, the located city is matched
 * against the open cities, and the version is recorded so that later starts skip the guide. Error
 * or empty city answers keep the user on the splash with a toast, and a splash torn down before
 * its answer starts nothing. The location comes from the baidu.location system property, cleared
 * in finally.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideOnceAndMatchesTheLocatedCity() {
		System.setProperty("baidu.location", "31.19,121.44,上海市,上海市徐汇区漕溪北路1号");
		try {
			// The located address lies in 上海市, which is matched to the open city 上海 with id 2.
			Intent guide = next(start(SplashActivity.class, new Intent()));
			assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
			GuideActivity first = start(GuideActivity.class, guide);
			assertEquals("上海", app.getCity());
			assertEquals("2", app.getCityid());

			ViewPager pager = first.findViewById(R.id.pager);
			assertEquals(3, pager.getAdapter().getCount());
			pager.setCurrentItem(2);
			first.findViewById(R.id.btn).performClick();
			Intent main = next(first);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// The guide's button opens the main screen with to 2, the value HomeFragmentTest uses
			// for the home.
			assertEquals(2, main.getIntExtra("to", 0));
			assertEquals("1.0", app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).getString("version", ""));

			// The version is recorded: the next start goes straight on without the guide.
			GuideActivity second = start(GuideActivity.class, new Intent());
			assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
			assertTrue(second.isFinishing());
			// The second guide finishes at once and never sets up its pager.
			assertNull(((ViewPager) second.findViewById(R.id.pager)).getAdapter());
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	/** The backend stand-in always answers the cities, so these answers come from Volley's cache. */
	@Test
	public void errorAnswersAreShownAndKeepTheSplash() {
		answer("{\"code\":\"105\",\"message\":\"服务维护中\",\"data\":\"\"}");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		waitForToast("服务维护中");

		answer("{\"code\":\"000\",\"message\":\"操作成功\",\"data\":[]}");
		SplashActivity empty = start(SplashActivity.class, new Intent());
		waitForToast("尚未开通任何城市！");
		// Two seconds of main-looper time pass, so any delayed move off the splash would have
		// started by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheCitiesArriveGoesNowhere() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
		// The whole lifecycle runs while the answers are held back, so the cities can only arrive
		// after the activity is destroyed.
		withAnswersHeld(() -> splash.setup().pause().stop().destroy());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private void answer(String json) {
		// Replaces the open-city answer that the splash asks for.
		answer("http://app.example/?action=app&do=opencity", json);
	}
}
