/*
 * Feeds CarerListAdapter three carer maps and reads each row back as one pipe-joined string, so
 * one assertion covers every field and the stars. The later rows are drawn into the first row's
 * view, so each field must be rewritten.
 */
package com.talrinex.aixinpeihu.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** What a carer row shows for full, "null" and odd values, also on a recycled row. */
public class CarerListAdapterTest extends AppTest {

	/**
	 * Values pair with keys by position, so each call must pass all twelve; fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> carer(String... values) {
		String[] keys = { "url", "name", "age", "sex", "hometown", "workyear", "rating", "free", "authlist", "self",
				"arealist", "id" };
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Writes * for a visible star, _ for an invisible one and nothing for a gone one, so *** means
	 * three visible and two gone.
	 */
	private static String stars(View row) {
		String s = "";
		for (int id : new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 }) {
			int v = row.findViewById(id).getVisibility();
			s += v == View.VISIBLE ? "*" : v == View.INVISIBLE ? "_" : "";
		}
		return s;
	}

	@Test
	public void rowsBlankNullsAndOddValues() {
		List<Map<String, Object>> carers = Arrays.asList(
				carer("", "王秀兰", "45", "1", "江苏", "3", "5", "1", "健康证", "细心", "鼓楼区", "1"),
				carer("null", "null", "", "null", "null", "2", "0", "2", "null", "null", "null", "2"),
				carer("", "周建国", "50", "0", "", "4", "3", "0", "", "", "", "3"));
		CarerListAdapter adapter = new CarerListAdapter(app, carers);

		View row = adapter.getView(0, null, null);
		// sex 1 shows 女 in red and free 1 shows 有空; hometown, age and work years are joined with
		// tabs in tv_infor.
		assertEquals("王秀兰|女|有空|江苏\t45岁\t护龄3年|健康证|自我评价：细心|鼓楼区|*****", show(row));
		assertEquals(app.getColor(R.color.word_red), ((TextView) row.findViewById(R.id.tv_sex)).getCurrentTextColor());

		row = adapter.getView(1, row, null); // the same row view, recycled
		// The "null" strings show blank, the empty age drops out of tv_infor, and rating 0 leaves
		// one invisible star.
		assertEquals("|男||护龄2年||自我评价：||_", show(row));
		assertEquals(app.getColor(R.color.word_blue), ((TextView) row.findViewById(R.id.tv_sex)).getCurrentTextColor());

		row = adapter.getView(2, row, null);
		// free 0 shows 忙碌, and the empty hometown leaves tv_infor starting at the age.
		assertEquals("周建国|男|忙碌|50岁\t护龄4年||自我评价：||***", show(row));
	}

	private static String show(View row) {
		return text(row, R.id.tv_name) + "|" + text(row, R.id.tv_sex) + "|" + text(row, R.id.tv_free) + "|"
				+ text(row, R.id.tv_infor) + "|" + text(row, R.id.tv_auth) + "|" + text(row, R.id.tv_self) + "|"
				+ text(row, R.id.tv_area) + "|" + stars(row);
	}
}
