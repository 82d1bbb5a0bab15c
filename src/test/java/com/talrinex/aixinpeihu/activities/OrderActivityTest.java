/*
 * Exercises the order detail screen against the backend and holds the order helpers that the
 * review and payment tests share. newOrder adds an address and books an unpaid two-day order with
 * it, servedOrder looks up an order at status 4, and open starts the screen and waits for the
 * order number. The tests check the shown fields, which buttons each status and payment type
 * offers, and where each button leads.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.net.URLEncoder;

import org.junit.Test;

// OrderActivity talks https: Robolectric's Conscrypt provider breaks the JDK TLS of the backend.
public class OrderActivityTest extends AppTest {

	/** Books carer 2's day care (120 a day) for two days as an unpaid order of otype 0 cash, 1 Alipay, 2 WeChat. */
	public static String newOrder(String userid, String otype) throws Exception {
		// The name and address are URL-encoded because they go into the query string.
		call("addaddress&userid=" + userid + "&address=" + URLEncoder.encode("南京市玄武区珠江路1号", "UTF-8")
				+ "&realname=" + URLEncoder.encode("李明", "UTF-8") + "&birthday=1950-05-01");
		// Takes the first address listed. That is the one just added only when the user had none
		// before.
		String addid = call("addresslist&userid=" + userid).getJSONArray("data").getJSONObject(0).getString("add_id");
		// The space in each date goes in as %20. num 2 and total 240 match two days at 120, which
		// the screen shows as ¥120x2 and ¥240.00.
		return call("toorder&storeid=2&cateid=1&goodsid=3&sdate=2030-01-01%2008:00:00&edate=2030-01-03%2008:00:00"
				+ "&num=2&total=240&otype=" + otype + "&addid=" + addid + "&userid=" + userid)
				.getJSONObject("data").getString("orderid");
	}

	/** The order the backend seeds for each new user: served (status 4), carer 1. */
	public static String servedOrder(String userid) throws Exception {
		// Takes the first order at status 4, so the user must have at least one.
		return call("orderlist&status=4&userid=" + userid).getJSONArray("data").getJSONObject(0).getString("order_id");
	}

	public static OrderActivity open(String id) {
		OrderActivity a = start(OrderActivity.class, new Intent().putExtra("id", id).putExtra("from", "list"));
		TextView order = a.findViewById(R.id.tv_order);
		// Returns only once tv_order has text, that is once the order has loaded into the screen.
		waitFor(() -> order.getText().length() > 0);
		return a;
	}

	private static String text(OrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAnUnpaidOrderAndCancelsIt() throws Exception {
		String userid = login("13940001001");
		String id = newOrder(userid, "1");
		OrderActivity a = open(id);
		assertEquals("¥120x2", text(a, R.id.tv_price));
		assertKeyPasses(a);
		assertEquals("¥240.00", text(a, R.id.tv_pay));
		// The booked 2030-01-01 08:00 to 2030-01-03 08:00 is shown as month, day and time, without
		// the year.
		assertEquals("01月01号08:00-01月03号08:00", text(a, R.id.tv_date));
		assertEquals("李桂英", text(a, R.id.tv_carename));
		assertEquals("医院陪护-日间陪护", text(a, R.id.tv_caretype));
		assertEquals("李明", text(a, R.id.tv_becarename));

		// On an unpaid order btn_status cancels it: it goes to the main screen with to 3, sets the
		// app's order flag and leaves the order at status 6.
		a.findViewById(R.id.btn_status).performClick();
		Intent main = next(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("to", 0));
		assertTrue(app.getOrder());
		assertEquals("6", call("orderdetail&orderid=" + id + "&userid=" + userid).getJSONObject("data").getString("status"));
	}

	@Test
	public void offersWhatTheStatusAllows() throws Exception {
		String userid = login("13940001002");
		OrderActivity cash = open(newOrder(userid, "0"));
		// A cash order (otype 0) shows only btn_status as its cancel; an otype 2 order shows both
		// buttons.
		assertEquals(View.GONE, cash.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals("取消订单", text(cash, R.id.btn_status));
		assertEquals(View.VISIBLE, cash.findViewById(R.id.btn_status).getVisibility());

		OrderActivity wx = open(newOrder(userid, "2"));
		assertEquals(View.VISIBLE, wx.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.VISIBLE, wx.findViewById(R.id.btn_status).getVisibility());

		String cancelled = newOrder(userid, "1");
		call("outmyorder&orderid=" + cancelled + "&userid=" + userid);
		OrderActivity gone = open(cancelled);
		assertEquals(View.GONE, gone.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.btn_status).getVisibility());

		String served = servedOrder(userid);
		OrderActivity review = open(served);
		assertEquals(View.GONE, review.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals("去评价", text(review, R.id.btn_status));
		review.findViewById(R.id.btn_status).performClick();
		Intent it = next(review);
		assertEquals(NewReviewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(served, it.getStringExtra("id"));
		assertEquals("1", it.getStringExtra("storeid"));
	}

	@Test
	public void showsTheBackendsRefusalToCancel() throws Exception {
		String userid = login("13940001003");
		String id = newOrder(userid, "0");
		OrderActivity a = open(id);
		// Cancelled meanwhile (e.g. on another device): the backend refuses a second cancel.
		call("outmyorder&orderid=" + id + "&userid=" + userid);
		a.findViewById(R.id.btn_status).performClick();
		waitForToast("只能取消未付款的订单");
		// The refusal shows as a toast and no other screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
