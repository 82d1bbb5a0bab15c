/*
 * Drives the screen for reviewing a served order against the backend. The first test picks a star,
 * types a text and submits, then checks the result on screen and through the backend's own
 * queries, and also where leaving the review list goes. The second test covers the two refusals:
 * an empty text stopped on the device, and a repeated review refused by the backend. Each test
 * logs in with its own phone number, so each works on its own served order.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewReviewActivityTest extends AppTest {

	/** Opens the review of the user's served order of carer 1, as OrderActivity does. */
	private static NewReviewActivity open(String id) {
		// storeid 1 matches the carer of the served order; the wait on tv_name keeps callers from
		// reading the screen before the order's carer has filled it.
		NewReviewActivity a = start(NewReviewActivity.class, new Intent().putExtra("id", id).putExtra("storeid", "1"));
		TextView name = a.findViewById(R.id.tv_name);
		waitFor(() -> name.getText().length() > 0);
		return a;
	}

	private static String text(NewReviewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void reviewsAServedOrder() throws Exception {
		String userid = login("13940004001");
		String id = OrderActivityTest.servedOrder(userid);
		NewReviewActivity a = open(id);
		assertEquals("王秀兰", text(a, R.id.tv_name));
		assertKeyPasses(a);
		assertEquals("江苏人", text(a, R.id.tv_hometown));
		assertEquals("45岁", text(a, R.id.tv_age));
		assertEquals("护龄1年", text(a, R.id.tv_workyear));

		a.findViewById(R.id.ibtn_star4).performClick();
		EditText review = a.findViewById(R.id.et_review);
		assertEquals("不错", review.getHint().toString());
		review.setText("准时到岗，照顾细心");
		// The counter reads 291 once the nine characters just typed are in.
		assertEquals("291字", text(a, R.id.tv_number));
		a.findViewById(R.id.btn_ok).performClick();

		Intent it = next(a);
		assertEquals(ReviewListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		// The backend's newest review for carer 1 must carry the typed text, the four stars picked
		// and this user's mobile, and the order's status, 4 before, must now read 5.
		JSONObject newest = call("review&storeid=1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("准时到岗，照顾细心", newest.getString("question_content"));
		assertEquals("4", newest.getString("rank_point"));
		assertEquals("13940004001", newest.getString("mobile"));
		assertEquals("5", call("orderdetail&orderid=" + id + "&userid=" + userid).getJSONObject("data").getString("status"));

		// Back from the list (button, then key) goes to the orders tab and has it reload.
		ReviewListActivity list = start(ReviewListActivity.class, it);
		list.findViewById(R.id.ibtn_back).performClick();
		assertEquals(3, next(list).getIntExtra("to", 0));
		assertTrue(app.getOrder());
		// Clears the reload flag so that the key press below has to set it again, instead of
		// passing on the value the button left.
		app.setOrder(false);
		list = start(ReviewListActivity.class, it);
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, next(list).getIntExtra("to", 0));
		assertTrue(app.getOrder());
	}

	@Test
	public void refusesAnEmptyReviewAndShowsTheBackendsRefusal() throws Exception {
		String userid = login("13940004002");
		String id = OrderActivityTest.servedOrder(userid);
		NewReviewActivity a = open(id);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("写点评价吧！", ShadowToast.getTextOfLatestToast());
		// The empty submission never reached the backend, so the order is still at status 4.
		assertEquals("4", call("orderdetail&orderid=" + id + "&userid=" + userid).getJSONObject("data").getString("status"));

		// Reviewed meanwhile: the backend refuses a second review of the order.
		call("togoodsreview&review=ok&rankpoint=5&storeid=1&orderid=" + id + "&userid=" + userid);
		((EditText) a.findViewById(R.id.et_review)).setText("很好");
		// This attempt has text, so it gets past the local check and reaches the backend; the
		// backend's refusal shows as a toast and no screen is started.
		a.findViewById(R.id.btn_ok).performClick();
		waitForToast("该订单暂不能评价");
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
