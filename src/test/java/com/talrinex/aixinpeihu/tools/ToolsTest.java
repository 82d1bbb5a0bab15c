/*
 * Unit checks of the app's helper classes under Robolectric. They cover the request signature from
 * GetKey and an HttpUtil callback that must still fire after repeated garbage collections. They
 * also cover SetDate weekday names and how SectionData lays words into tab- and newline-separated
 * lines. Device info, package lookups and the UIDATA folder helpers on mounted external storage
 * complete the set.
 */
package com.talrinex.aixinpeihu.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talrinex.aixinpeihu.AppTest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.yeyclude.tools.DensityUtil;

import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ToolsTest extends AppTest {

	@Test
	public void signIsMd5OfPosttimeAndSalt() throws Exception {
		// matches() needs the whole key to fit: "&posttime=" with 14 digits, then "&sign=" with 32
		// lowercase hex digits.
		Matcher m = Pattern.compile("&posttime=(\\d{14})&sign=([0-9a-f]{32})").matcher(GetKey.getkey());
		assertTrue(m.matches());
		LocalDateTime time = LocalDateTime.parse(m.group(1), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		// The posttime is read as local clock time and must lie within a minute of now, in either
		// direction.
		assertTrue(Duration.between(time, LocalDateTime.now()).abs().getSeconds() < 60);
		// The sign is the MD5 of the posttime digits followed by the salt, taken as UTF-8 bytes
		// and compared in lowercase hex.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((m.group(1) + "YOUR_SIGN_SALT").getBytes("UTF-8"));
		assertEquals(HexFormat.of().formatHex(md5), m.group(2));
	}

	@Test
	public void httpUtilAnswerSurvivesAGarbageCollection() throws Exception {
		// A one-element array lets the anonymous handler hand the body back to the test.
		String[] got = { null };
		HttpUtil.get("http://app.example/?action=app&do=app" + GetKey.getkey(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				got[0] = new String(body, java.nio.charset.StandardCharsets.UTF_8);
			}
		});
		for (int i = 0; i < 20; i++) { // the answer arrives and waits for the main thread meanwhile
			Thread.sleep(50);
			// Collections run while the answer is pending, so the test fails if the handler is
			// lost before its callback runs.
			System.gc();
		}
		waitFor(() -> got[0] != null);
		// A successful answer carries the code "000".
		assertEquals("000", new JSONObject(got[0]).getString("code"));
	}

	@Test
	public void weekOfDate() {
		// 2024-06-02 falls on a Sunday and 2024-06-03 on a Monday, each read with its own pattern.
		assertEquals("周日", SetDate.getWeekOfDate("2024-06-02", "yyyy-MM-dd"));
		assertEquals("周一", SetDate.getWeekOfDate("20240603", "yyyyMMdd"));
		// Text that does not fit the pattern gives null rather than an exception.
		assertNull(SetDate.getWeekOfDate("June", "yyyy-MM-dd"));
	}

	@Test
	public void sectionsAndLinksWords() {
		String words = "[{\"w\":\"a\"},{\"w\":\"bcdefgh\"},{\"w\":\"ij\"},{\"w\":\"klmnopq\"},{\"w\":\"rs\"}]";
		// Lines of 10 characters: a word that fits goes after a tab, one that fills the line ends
		// it, one that does not fit starts a new line.
		int line = 10 * DensityUtil.sp2px(app, 12);
		assertEquals("a\tbcdefgh\nij\tklmnopq\n\trs", SectionData.WordsSection(app, words, "w", 12, line));
		// A text size of 0 gives null.
		assertNull(SectionData.WordsSection(app, words, "w", 0, line));
		// The first word takes its room too, so the first line keeps within the width.
		String areas = "[{\"w\":\"秦淮区\"},{\"w\":\"玄武区\"},{\"w\":\"雨花台区\"},{\"w\":\"鼓楼区\"},{\"w\":\"江宁区\"}]";
		assertEquals("秦淮区\t玄武区\n雨花台区\t鼓楼区\n江宁区",
				SectionData.WordsSection(app, areas, "w", 14, 10 * DensityUtil.sp2px(app, 14)));
		// WordsLink joins every word with a tab whatever the width, and text that is not a JSON
		// array gives an empty string.
		assertEquals("a\tbcdefgh\tij\tklmnopq\trs", SectionData.WordsLink(app, words, "w"));
		assertEquals("", SectionData.WordsLink(app, "not json", "w"));
	}

	@Test
	public void deviceInfoAndInstalledPackages() throws Exception {
		JSONObject info = new JSONObject(GetKey.getDeviceInfo(app));
		// The device info must parse as JSON and carry a non-empty device_id.
		assertFalse(info.getString("device_id").isEmpty());
		// The app's own package counts as installed; a package not installed in the Robolectric
		// environment does not.
		assertTrue(CheckInstallation.checkInstallation(app.getPackageName(), app));
		assertFalse(CheckInstallation.checkInstallation("com.tencent.mm", app));
	}

	@Test
	public void createsAndFindsFolders() throws Exception {
		// The folder helpers need external storage to report as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UIDATA.createSDDir("");
		assertTrue(UIDATA.createSDDir("cache").isDirectory());
		// isFileExist finds the folder that was just created, but not a name never created.
		assertTrue(UIDATA.isFileExist("cache"));
		assertFalse(UIDATA.isFileExist("none"));
	}
}
