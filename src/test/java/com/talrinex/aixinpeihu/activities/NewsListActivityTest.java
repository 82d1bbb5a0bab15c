/*
 * Checks the news list's paging and reload through real finger drags, opening an article from it,
 * and the two failure paths: an unknown article id and no network at all. A pull is made by
 * scrolling to the matching end of the list and then dispatching a built touch sequence to the
 * pull-to-refresh wrapper. The network failure comes from pointing the process-wide default proxy
 * selector at a closed local port, and a finally block restores the old selector.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class NewsListActivityTest extends AppTest {

	/**
	 * Counts only data rows by asking the wrapped adapter, so any header or footer rows are left
	 * out; before data arrives there is no adapter and the count is 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Drags the list by a finger: down (reload) or up (next page). */
	private static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(up ? list.getCount() - 2 : 0); // the last row or the first in sight
		// Waits for any earlier refresh to end before starting a new drag.
		waitFor(() -> !ptr.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
		// An up drag goes from y 400 to 100 and a down drag from 100 to 400: 300 px split into ten
		// moves of 30 px, 10 ms apart, then the finger lifts at 110 ms.
		int from = up ? 400 : 100, to = up ? 100 : 400;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pagesReloadsAndOpensNews() {
		NewsListActivity news = start(NewsListActivity.class, new Intent());
		assertKeyPasses(news);
		PullToRefreshListView ptr = news.findViewById(R.id.pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		// The first page holds 10 rows, paging up adds 2 more, and a pull down reloads back to the
		// first 10.
		waitFor(() -> rows(list) == 10);
		pull(ptr, true);
		waitFor(() -> rows(list) == 12);
		pull(ptr, false);
		waitFor(() -> rows(list) == 10);

		// Child 0 is the header, so child 1 and position 1 are the first news row.
		assertEquals("平台服务升级公告", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent it = next(news);
		assertEquals(NewsActivity.class.getName(), it.getComponent().getClassName());
		NewsActivity item = start(NewsActivity.class, it);
		assertKeyPasses(item);
		TextView body = item.findViewById(R.id.tv_content);
		waitFor(() -> body.getText().length() > 0);
		assertEquals("平台服务升级公告", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(body.getText().toString().contains("本文由爱心陪护健康团队整理"));
		assertEquals(View.VISIBLE, item.findViewById(R.id.sv).getVisibility());
	}

	@Test
	public void unknownNewsAndNetworkFailureAreShown() {
		NewsActivity item = start(NewsActivity.class, new Intent().putExtra("id", "999"));
		waitForToast("资讯不存在");
		// An unknown id also keeps the article's scroll view hidden.
		assertEquals(View.GONE, item.findViewById(R.id.sv).getVisibility());

		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // Volley's connections go where nothing listens
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			NewsListActivity news = start(NewsListActivity.class, new Intent());
			waitForToast("网络连接失败，请检查网络");
			// A failed first load leaves the list itself hidden.
			assertEquals(View.GONE, news.findViewById(R.id.pull_refresh_list).getVisibility());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}
}
