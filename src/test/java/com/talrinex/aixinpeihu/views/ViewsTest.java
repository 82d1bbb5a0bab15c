/*
 * Builds the app's custom views on a bare Robolectric Activity and reads them back. The tests
 * cover the SpinnerPop drop-down rows, RTimeListAdapter over UIDATA.OrderTimeList, and the
 * ToastUtils loading dialog up to its cancel.
 */
package com.talrinex.aixinpeihu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.RTimeListAdapter;
import com.talrinex.aixinpeihu.data.UIDATA;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ViewsTest extends AppTest {

	/**
	 * JUnit makes a new test instance for each method, so every test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private static String text(ListView list, int i, int id) {
		// Builds row i with no convertView, so each call inflates a new row to read.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void spinnerPopDropsDownItsRows() {
		List<Map<String, Object>> rows = List.of(Map.of("name", "全部", "id", ""), Map.of("name", "最近空闲", "id", "1"));
		new SpinnerPop(activity, rows, "1").showAsDropDown(activity.getWindow().getDecorView());
		// The popup is found through the application shadow, which records the latest PopupWindow
		// shown.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("最近空闲", text(list, 1, R.id.item_tv));
	}

	@Test
	public void rTimeListShowsTheTimes() {
		ListView list = new ListView(activity);
		list.setAdapter(new RTimeListAdapter(activity, UIDATA.OrderTimeList));
		// There is one row per hour: item 8 reads "8时" and its second text is the hour as
		// 08:00:00.
		assertEquals(24, list.getAdapter().getCount());
		assertEquals("8时", list.getAdapter().getItem(8));
		assertEquals("8时", text(list, 8, R.id.text1));
		assertEquals("08:00:00", text(list, 8, R.id.text2));
	}

	@Test
	public void progressShowsItsMessageUntilCancelled() {
		ToastUtils tu = new ToastUtils(activity, "正在提交");
		tu.showToastAlong();
		// The loading dialog shows the given message while it runs, and cancel stops it.
		assertTrue(tu.isRunning());
		assertEquals("正在提交", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loadingmsg)).getText());
		tu.cancel();
		assertFalse(tu.isRunning());
	}
}
