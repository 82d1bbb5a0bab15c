/*
 * Drives paying an unpaid order from its detail screen with both payment kits, which can be set to
 * answer paid or not through setAnswerPaid. Orders come from OrderActivityTest.newOrder, each test
 * under its own phone number. A finally block sets both kits back to unpaid so later tests see
 * that answer again.
 */
package com.talrinex.aixinpeihu.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.OrderActivity;
import com.talrinex.aixinpeihu.activities.OrderActivityTest;
import com.talrinex.aixinpeihu.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying an unpaid order from OrderActivity: ToAlipay (otype 1), ToWXpay (otype 2) and WXPayEntryActivity. */
public class ToPayTest extends AppTest {

	/** Opens the order and taps its pay button. */
	private static OrderActivity pay(String id) {
		OrderActivity a = OrderActivityTest.open(id);
		a.findViewById(R.id.btn_cancel).performClick();
		return a;
	}

	private static void assertReopened(Intent it, String id) {
		assertEquals(OrderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getStringExtra("id"));
		// A paid order comes back to OrderActivity with from set to new.
		assertEquals("new", it.getStringExtra("from"));
	}

	@Test
	public void tellsTheUserAnUnpaidAnswerIsCancelled() throws Exception {
		String userid = login("13940003001");
		OrderActivity ali = pay(OrderActivityTest.newOrder(userid, "1"));
		waitForToast("支付已取消");
		// An unpaid Alipay answer ends in a toast and no new screen.
		assertNull(shadowOf(ali).getNextStartedActivity());

		OrderActivity wx = pay(OrderActivityTest.newOrder(userid, "2"));
		// WeChat answers through a started intent, which the test itself hands to
		// WXPayEntryActivity.
		Intent answer = next(wx);
		// The pay data from topay reached WeChat: its prepay id is made from the order number.
		String sn = ((TextView) wx.findViewById(R.id.tv_order)).getText().toString();
		// sn is the order number as the screen shows it.
		assertTrue(answer.getStringExtra("_wxapi_payresp_prepayid").startsWith("wx" + sn));
		// Clears the toasts so the wait below sees the entry's own toast, not the earlier Alipay
		// one.
		ShadowToast.reset();
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, answer);
		waitForToast("支付已取消");
		assertTrue(entry.isFinishing());
		assertNull(shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void opensThePaidOrderAgain() throws Exception {
		PayTask.setAnswerPaid(true);
		WXAPIFactory.setAnswerPaid(true);
		try {
			String userid = login("13940003002");
			String id = OrderActivityTest.newOrder(userid, "1");
			// Alipay reopens the order straight from OrderActivity; WeChat does it from
			// WXPayEntryActivity once the answer intent is delivered.
			assertReopened(next(pay(id)), id);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

			String wxid = OrderActivityTest.newOrder(userid, "2");
			WXPayEntryActivity entry = start(WXPayEntryActivity.class, next(pay(wxid)));
			assertReopened(shadowOf(entry).getNextStartedActivity(), wxid);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			PayTask.setAnswerPaid(false);
			WXAPIFactory.setAnswerPaid(false);
		}
	}

	@Test
	public void showsTheBackendsRefusalToPay() throws Exception {
		String userid = login("13940003003");
		for (String otype : new String[] { "1", "2" }) {
			String id = OrderActivityTest.newOrder(userid, otype);
			OrderActivity a = OrderActivityTest.open(id);
			call("outmyorder&orderid=" + id + "&userid=" + userid); // cancelled meanwhile
			// Reset on each pass, so the second kind cannot pass on the first one's toast.
			ShadowToast.reset();
			a.findViewById(R.id.btn_cancel).performClick();
			waitForToast("订单已支付或已取消，无需支付");
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}
}
