/*
 * Exercises the login screen. Asking for a code starts a 60-second countdown on the button, and
 * entering the code the test backend issued logs in and stores the username and userid. Bad input
 * is refused locally or by the backend, and a network failure is reported. BackendServer.codeFor
 * yields the code sent to a mobile, and null until one has been requested.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.HttpUtil;

import java.time.Duration;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginActivityTest extends AppTest {

	@Test
	public void codeCountdownThenLoginStoresUser() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		assertKeyPasses(login);
		Button code = login.findViewById(R.id.btn_code);
		((EditText) login.findViewById(R.id.et_username)).setText("13920000001");
		code.performClick();
		// While counting down, the button shows the seconds left and cannot be clicked.
		waitFor(() -> code.getText().toString().matches("\\d+秒"));
		assertFalse(code.isClickable());
		// Advancing the main looper by 60 s ends the countdown and makes the button clickable
		// again with its retry label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", code.getText().toString());
		assertTrue(code.isClickable());

		((EditText) login.findViewById(R.id.et_code)).setText(BackendServer.codeFor("13920000001"));
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// Result code 1 is what a successful login returns to the screen that asked for it.
		assertEquals(1, shadowOf(login).getResultCode());
		SharedPreferences sp = login.getSharedPreferences("aixinpeihu", 0);
		assertEquals("13920000001", sp.getString("username", ""));
		// The stored userid is one the backend knows.
		assertEquals("000", call("addresslist&userid=" + sp.getString("userid", "")).getString("code"));
	}

	@Test
	public void refusesBadInputAndShowsBackendMessage() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		EditText mobile = login.findViewById(R.id.et_username);
		EditText code = login.findViewById(R.id.et_code);
		login.findViewById(R.id.btn_code).performClick();
		// The local checks come first and in order: empty mobile, then a mobile of the wrong
		// format, then an empty code.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		mobile.setText("1392000");
		login.findViewById(R.id.btn_code).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		mobile.setText("13920000002");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.btn_code).performClick();
		waitFor(() -> BackendServer.codeFor("13920000002") != null);
		// Enters a code that differs from the issued one, whichever that is, so the backend must
		// refuse it.
		code.setText(BackendServer.codeFor("13920000002").equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("验证码错误");
		assertFalse(login.isFinishing());
		// A refused login leaves no userid in the preferences.
		assertEquals("", login.getSharedPreferences("aixinpeihu", 0).getString("userid", ""));

		login.findViewById(R.id.tv_terms).performClick();
		Intent terms = next(login);
		assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("userterms", terms.getStringExtra("from"));
	}

	@Test
	public void networkFailureIsShown() {
		AsyncHttpClient client = HttpUtil.getClient();
		client.setProxy("127.0.0.1", 1); // nothing listens there
		// With zero retries and no pause between them, the failure is reported on the first
		// attempt.
		client.setMaxRetriesAndTimeout(0, 0);
		try {
			LoginActivity login = start(LoginActivity.class, new Intent());
			((EditText) login.findViewById(R.id.et_username)).setText("13920000003");
			login.findViewById(R.id.btn_code).performClick();
			waitForToast("网络连接失败，请检查网络");
			// The button keeps its initial label, so no countdown started after the failure.
			assertEquals("获取验证码", ((Button) login.findViewById(R.id.btn_code)).getText().toString());
		} finally {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			// Restores the direct route and the retry settings, so later tests reach the backend.
			client.setMaxRetriesAndTimeout(5, 1500);
		}
	}
}
