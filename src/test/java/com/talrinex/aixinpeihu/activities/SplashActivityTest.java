package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.yeyclude.tools.TOMD5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideOnceAndMatchesTheLocatedCity() {
		System.setProperty("baidu.location", "31.19,121.44,上海市,上海市徐汇区漕溪北路1号");
		try {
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
			assertEquals(2, main.getIntExtra("to", 0));
			assertEquals("1.0", app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).getString("version", ""));

			// The version is recorded: the next start goes straight on without the guide.
			GuideActivity second = start(GuideActivity.class, new Intent());
			assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
			assertTrue(second.isFinishing());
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	/** Caches the answer for the opencity URLs the splash signs in the next seconds. */
	private void answer(String json) {
		DiskBasedCache cache = new DiskBasedCache(new File(app.getCacheDir(), "volley"));
		cache.initialize();
		Cache.Entry entry = new Cache.Entry();
		entry.data = json.getBytes(StandardCharsets.UTF_8);
		entry.ttl = entry.softTtl = Long.MAX_VALUE;
		entry.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		for (int s = -1; s < 20; s++) {
			String time = format.format(new Date(now.getTime() + s * 1000L));
			cache.put("0:http://app.example/?action=app&do=opencity&posttime=" + time + "&sign="
					+ TOMD5.MD5Test(time + "YOUR_SIGN_SALT"), entry);
		}
	}
}
