/*
 * Drives CarelistActivity against backend data for type 1: the first page shows ten carers, the
 * price and filter menus narrow the list together, a keyword search shows matches or the empty
 * panel, pulling up appends the next page and pulling down reloads page one. Screens are opened
 * through open, which also keeps the pull-to-refresh view and its inner ListView for the helpers.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The carer list per type, its menus, search, reload and paging. */
public class CarelistActivityTest extends AppTest {

	private CarelistActivity screen;
	private PullToRefreshListView pull;
	private ListView list;

	private void open(String type) {
		screen = start(CarelistActivity.class, new Intent().putExtra("type", type));
		pull = screen.findViewById(R.id.pull_refresh_list);
		list = pull.getRefreshableView();
	}

	/** The carer rows as shown: name, sex and free of each, or "" while the list is hidden. */
	private String rows() {
		String rows = "";
		if (list.getAdapter() != null && pull.getVisibility() == View.VISIBLE) {
			// The pull-to-refresh library wraps the carer adapter to add header and footer views,
			// so positions in list are shifted by the headers.
			ListAdapter carers = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < carers.getCount(); i++) {
				View row = carers.getView(i, null, list);
				// Example: a row reads 王秀兰女有空 for name, sex and free; rows are space-separated, so
				// split(" ").length counts carers, while an empty string still gives 1.
				rows += (i > 0 ? " " : "") + text(row, R.id.tv_name) + text(row, R.id.tv_sex) + text(row, R.id.tv_free);
			}
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a menu until it opens (its items come with the condition answer) and answers its rows. */
	private ListView menu(int id) {
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Tapping only while no popup is showing avoids closing one that has just opened.
			if (p == null || !p.isShowing()) {
				screen.findViewById(id).performClick();
			}
			p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list);
	}

	private static int background(ListView menu, int row) {
		// The selected row is told apart by the colour of its item_tv background.
		return ((ColorDrawable) menu.getAdapter().getView(row, null, menu).findViewById(R.id.item_tv).getBackground())
				.getColor();
	}

	/** A finger drag over the list, as the pull-to-refresh library sees it. */
	private void drag(int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Moves come every 10 px, so fromY and toY must differ by a multiple of 10 for the loop to
		// end; drag(300, -400) sends one down, 69 moves from 290 to -390 and an up at -400.
		int step = fromY < toY ? 10 : -10;
		for (int y = fromY + step; y != toY; y += step) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void listsCarersOfTheTypeAndTapOpensOne() {
		open("1");
		assertKeyPasses(screen);
		waitFor(() -> rows().split(" ").length == 10);
		assertEquals("医院陪护", text(pull.getRootView(), R.id.tv_title));
		assertTrue(rows().startsWith("王秀兰女有空 李桂英女有空 张玉梅女忙碌 "));

		// Position headers + 1 is the second carer, which opens CarerActivity with id 2 and from
		// 1.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent carer = next(screen);
		assertEquals(CarerActivity.class.getName(), carer.getComponent().getClassName());
		assertEquals("2 1", carer.getStringExtra("id") + " " + carer.getStringExtra("from"));
	}

	@Test
	public void menuPicksReloadWithTheirConditions() {
		open("1");
		waitFor(() -> rows().split(" ").length == 10);
		ListView prices = menu(R.id.ll_price);
		int selected = app.getColor(R.color.color_bg);
		// Before any pick, row 0 of the price menu is the highlighted one.
		assertEquals(selected, background(prices, 0));
		prices.performItemClick(null, 1, 1); // 0-100元
		waitFor(() -> rows().equals("王秀兰女有空 杨丽娟女忙碌 徐红梅女有空"));
		assertEquals("0-100元", text(pull.getRootView(), R.id.tv_price));

		prices = menu(R.id.ll_price);
		// On reopening, the highlight has moved to the picked row.
		assertEquals(0xFFFFFFFF, background(prices, 0));
		assertEquals(selected, background(prices, 1));
		// Picking 0-100元 again leaves the price as it is before the filter is added on top.
		prices.performItemClick(null, 1, 1);

		menu(R.id.ll_filter).performItemClick(null, 1, 1); // 最近空闲, on top of the price
		waitFor(() -> rows().equals("王秀兰女有空 徐红梅女有空"));
		assertEquals("最近空闲", text(pull.getRootView(), R.id.tv_filter));
	}

	@Test
	public void keywordSearchShowsMatchesOrTheEmptyPanel() {
		open("1");
		waitFor(() -> rows().split(" ").length == 10);
		EditText search = screen.findViewById(R.id.et_search);
		search.setText("李桂英");
		screen.findViewById(R.id.ibtn_search).performClick();
		waitFor(() -> rows().equals("李桂英女有空"));

		search.setText("无此 人");
		screen.findViewById(R.id.ibtn_search).performClick();
		waitFor(() -> screen.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		// With no match the list itself is hidden, not just emptied.
		assertEquals(View.GONE, pull.getVisibility());
	}

	@Test
	public void pullUpAddsTheNextPageAndPullDownReloads() {
		open("1");
		waitFor(() -> rows().split(" ").length == 10 && list.getChildCount() > 0);
		list.setSelection(list.getCount() - 2); // the last carer; a footer follows
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 2);
		// Dragging 700 px up from the end asks for the next page, which brings two more carers.
		drag(300, -400);
		waitFor(() -> rows().split(" ").length == 12);
		assertTrue(rows().endsWith(" 吴海燕女有空 徐红梅女有空 孙志强男忙碌"));

		// The next drag would be ignored while the previous refresh still runs.
		waitFor(() -> !pull.isRefreshing());
		list.setSelection(1);
		waitFor(() -> list.getFirstVisiblePosition() == 1);
		// A drag down from the top reloads the first page, so the count drops back to ten.
		drag(10, 700);
		waitFor(() -> rows().split(" ").length == 10);
	}
}
