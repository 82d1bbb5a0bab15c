/*
 * Fills in and submits the feedback form, checking the thank-you path, the local refusal of empty
 * text, the login redirect and a refusal from the backend. write always sets the same phone number
 * and clicks submit, so each case differs only in the text and the stored login.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTest {

	private static FeedbackActivity write(String text) {
		FeedbackActivity fb = start(FeedbackActivity.class, new Intent());
		((EditText) fb.findViewById(R.id.et_fb)).setText(text);
		((EditText) fb.findViewById(R.id.et_phone)).setText("13920000020");
		fb.findViewById(R.id.btn_ok).performClick();
		return fb;
	}

	@Test
	public void submitThanksAndCloses() throws Exception {
		login("13920000020");
		FeedbackActivity fb = write("护工很好，希望增加夜间陪护");
		assertKeyPasses(fb);
		// No endpoint lists feedback, so what the user sees is the proof.
		waitForToast("提交成功，谢谢您的支持");
		waitFor(fb::isFinishing);
	}

	@Test
	public void emptyRefusedLoginAskedAndBackendMessageShown() {
		FeedbackActivity fb = write("");
		// Empty text is refused locally before the login check, so no screen is started.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fb).getNextStartedActivity());

		fb = write("没有登录");
		// With no stored userid, submit opens the login screen instead of sending.
		assertEquals(LoginActivity.class.getName(), next(fb).getComponent().getClassName());

		// A userid the backend does not know: its answer (101) is shown and the screen stays.
		app.getSharedPreferences("aixinpeihu", 0).edit().putString("userid", "1").commit();
		fb = write("旧的登录");
		waitForToast("请先登录");
		// After the refusal the screen stays open, unlike the success path, which finishes.
		assertFalse(fb.isFinishing());
	}
}
