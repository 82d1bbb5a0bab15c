/*
 * Base class for the Robolectric tests: before each test BackendServer is started and app is set
 * to the running MyApp. The helpers move the main looper forward while real threads deliver HTTP
 * answers, start screens with a given intent, follow the intents a screen launches, call the
 * backend directly and sign a user in through the same stored preferences the screens read.
 */
package com.talrinex.aixinpeihu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.yeyclude.tools.TOMD5;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** What the tests share: the backend stand-in, waiting on the main looper, a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MyApp app;

	@Before
	public void startBackend() {
		BackendServer.start();
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock) until done holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier done) {
		// Each of up to 200 rounds moves the looper clock 100 ms, running what has come due, then
		// sleeps 50 ms so worker threads can post their answers.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked once more after the last round, so a condition met just then still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in 10 s");
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass points the intent at the screen, and setup takes the activity through create,
		// start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	/** A key the screen does not use (volume up) is left to the default handling, not consumed. */
	protected static void assertKeyPasses(Activity screen) {
		Assert.assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** Runs steps while the backend stand-in holds every answer back (Backend.handle locks its class),
	 * then lets the answers in. */
	protected static void withAnswersHeld(Runnable steps) throws Exception {
		// While this lock is held Backend.handle cannot run, so requests made by steps wait
		// unanswered; the 500 ms sleep and the idle afterwards let them land.
		synchronized (Class.forName("backend.Backend")) {
			steps.run();
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Caches json as Volley's answer to the GET url, signed at each of the next seconds. */
	protected void answer(String url, String json) {
		DiskBasedCache cache = new DiskBasedCache(new File(app.getCacheDir(), "volley"));
		cache.initialize();
		Cache.Entry entry = new Cache.Entry();
		entry.data = json.getBytes(StandardCharsets.UTF_8);
		// Both lifetimes are the largest value, so Volley treats the entry as fresh and never
		// fetches it again.
		entry.ttl = entry.softTtl = Long.MAX_VALUE;
		entry.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		// The key carries a posttime to the second and its sign, so one entry is stored per second
		// from one back to 59 ahead; begun at 12:00:00, requests stamped 11:59:59 through 12:00:59
		// all hit the cache.
		for (int s = -1; s < 60; s++) {
			String time = format.format(new Date(now.getTime() + s * 1000L));
			cache.put("0:" + url + "&posttime=" + time + "&sign=" + TOMD5.MD5Test(time + "YOUR_SIGN_SALT"), entry);
		}
	}

	/** Waits until the activity starts another one and answers that intent. */
	protected static Intent next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, so the next call waits for a later
		// launch.
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Calls the backend as the app does (signed) and answers its JSON. */
	protected static JSONObject call(String query) throws Exception {
		URL url = new URL("http://app.example/?action=app&do=" + query + GetKey.getkey());
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Signs the mobile in at the backend and stores its userid as LoginActivity does. */
	protected String login(String mobile) throws Exception {
		call("code&mobile=" + mobile);
		String userid = call("login&mobile=" + mobile + "&code=" + BackendServer.codeFor(mobile))
				.getJSONObject("data").getString("userid");
		// commit writes at once, so a screen started right after already sees the user.
		app.getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE).edit()
				.putString("userid", userid).putString("username", mobile).commit();
		return userid;
	}
}
