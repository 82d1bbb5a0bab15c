/*
 * Exercises the orders tab of MainActivity, opened with the "to" extra 3, for a freshly logged-in
 * user with orders made for it. Rows are read from the adapter that the pull-to-refresh ListView
 * wraps in a HeaderViewListAdapter. Answers come in asynchronously, so every check polls with
 * waitFor until the row count settles. The tests cover paging by a pull-up gesture, switching
 * between the new and to-review tabs, opening an order, the content and status styling of each
 * row, and leaving before the answer arrives.
 */
package com.talrinex.aixinpeihu.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.OrderActivity;
import com.talrinex.aixinpeihu.activities.OrderActivityTest;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class OrderFragmentTest extends AppTest {

	/**
	 * The list wraps the fragment's adapter to add its header and footer rows, so the order rows
	 * are read from the wrapped adapter; this gives null until the fragment has set an adapter.
	 */
	private static ListAdapter rows(ListView list) {
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Waits for exactly count rows, so the caller must know how many orders the first answer
	 * brings.
	 */
	private static ListView openOrders(MainActivity main, int count) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> rows(list) != null && rows(list).getCount() == count);
		return list;
	}

	/** Drags the list up from its end, as a finger does, and lets go. */
	private static void pullUp(PullToRefreshListView ptr) {
		// All events share one time; y falls from 600 to 0 in steps of 20, so the finger moves
		// upward, which the pull-to-refresh view reads as a pull from the list's end.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int y = 580; y >= 0; y -= 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	@Config(qualifiers = "h2000dp") // the whole first page on screen: a pull-up starts at its end
	public void listsAllOrdersPagesAndOpensOneToReview() throws Exception {
		String userid = login("13940002001");
		// Ten new orders fill the first page of 10; the pull-up below then loads one more row,
		// making 11.
		for (int i = 0; i < 10; i++) {
			OrderActivityTest.newOrder(userid, "0");
		}
		// The to-review tab's answer is cached, so it can come while the backend holds the others back.
		answer("http://t7.server.example/?action=app&do=orderlist&status=4&userid=" + userid + "&cityid="
				+ app.getCityid() + "&page=1", call("orderlist&status=4&page=1&userid=" + userid).toString());
		// The "to" extra 3 opens the orders tab straight away.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 3));
		ListView list = openOrders(main, 10);
		pullUp((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list));
		waitFor(() -> rows(list).getCount() == 11);

		// The to-review tab holds only the user's served order, so it shows a single row.
		main.findViewById(R.id.btn_tobe).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		// Position 1 is passed because the list's header row takes position 0, while the view is
		// built from the wrapped adapter's row 0.
		list.performItemClick(rows(list).getView(0, null, list), 1, 1);
		Intent it = next(main);
		assertEquals(OrderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(OrderActivityTest.servedOrder(userid), it.getStringExtra("id"));
		// The order screen gets the order id and from=list.
		assertEquals("list", it.getStringExtra("from"));

		// A tab picked while the other tab's next page is on its way shows only its own orders.
		main.findViewById(R.id.btn_new).performClick();
		waitFor(() -> rows(list).getCount() == 10);
		withAnswersHeld(() -> {
			pullUp((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list));
			// Running the main looper for a second lets the gesture's follow-up work settle before
			// the tab is switched while the next-page answer is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			main.findViewById(R.id.btn_tobe).performClick();
			waitFor(() -> rows(list).getCount() == 1);
		});
		// Checked again after the held answers are released: the late page of the new-orders tab
		// must not be added to the to-review rows.
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void leavingBeforeTheOrdersArriveIsQuiet() throws Exception {
		login("13940002003");
		// The orders' answer must not reach the fragment once it is gone.
		withAnswersHeld(() -> Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 3))
				.setup().pause().stop().destroy());
	}

	@Test
	public void showsEachOrderWithItsStatus() throws Exception {
		String userid = login("13940002002");
		// One new order plus the served order make two rows, with the new order first.
		OrderActivityTest.newOrder(userid, "1");
		MainActivity main = start(MainActivity.class, new Intent().putExtra("to", 3));
		ListView list = openOrders(main, 2);
		View unpaid = rows(list).getView(0, null, list);
		// The name joins the carer name and the service type; the price shows the unit price with
		// the count in brackets; the total has two decimals; the date joins the start and end days
		// with the start hour.
		assertEquals("李桂英-医院陪护", ((TextView) unpaid.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("120(2)", ((TextView) unpaid.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("240.00", ((TextView) unpaid.findViewById(R.id.tv_total)).getText().toString());
		assertEquals("2030.01.01-2030.01.03(08:00)", ((TextView) unpaid.findViewById(R.id.tv_date)).getText().toString());
		assertStatus(unpaid, "待付款", R.color.color_green, R.drawable.icon_determine);
		// A date it cannot read is left blank, also on a row recycled from one that had dates.
		((Map<String, Object>) rows(list).getItem(1)).put("sdate", "2030/01/01");
		assertEquals("", ((TextView) rows(list).getView(1, unpaid, list).findViewById(R.id.tv_date)).getText().toString());
		// The second row is the served order, styled as awaiting review.
		assertStatus(rows(list).getView(1, null, list), "待评价", R.color.color_purple, R.drawable.icon_undetermined);
	}

	/**
	 * Compares the status text, its colour resolved from the resource, and the icon's resource id
	 * as recorded by Robolectric's drawable shadow.
	 */
	private static void assertStatus(View row, String text, int color, int icon) {
		TextView status = row.findViewById(R.id.tv_status);
		assertEquals(text, status.getText().toString());
		assertEquals(row.getResources().getColor(color), status.getCurrentTextColor());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
	}
}
