/*
 * Checks the carer review list against what the backend returns for the same carer: the average
 * text, the whole stars it rounds to, each row's masked mobile, text and star count, and the next
 * page loading at the end of the list. The rounding cases take carers whose averages are on a
 * half, on a whole number, and at no reviews.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.json.JSONObject;
import org.junit.Test;

public class ReviewListActivityTest extends AppTest {

	private static final int[] STARS = { R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5 };

	private static ReviewListActivity open(String storeid) {
		ReviewListActivity a = start(ReviewListActivity.class, new Intent().putExtra("id", storeid).putExtra("from", "carer"));
		TextView rating = a.findViewById(R.id.tv_rating);
		waitFor(() -> rating.getText().length() > 0);
		return a;
	}

	/**
	 * A star counts as on when its drawable was created from icon_star_on.
	 */
	private static int starsOn(View v) {
		int on = 0;
		for (int id : STARS) {
			ImageView star = v.findViewById(id);
			on += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_star_on ? 1 : 0;
		}
		return on;
	}

	@Test
	public void showsTheAverageAndReviewsAndMoreAtTheEnd() throws Exception {
		JSONObject page1 = call("review&storeid=1&page=1").getJSONObject("data");
		// all is the total of the first two pages, which the list must reach after paging.
		int all = page1.getJSONArray("list").length() + call("review&storeid=1&page=2").getJSONObject("data")
				.getJSONArray("list").length();
		ReviewListActivity a = open("1");
		assertEquals(page1.getString("point"), ((TextView) a.findViewById(R.id.tv_rating)).getText().toString());
		assertEquals(Math.round(Double.parseDouble(page1.getString("point"))), starsOn(a.getWindow().getDecorView()));
		ListView list = a.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		assertEquals(10, rows.getCount());

		View row = rows.getView(0, null, list);
		JSONObject first = page1.getJSONArray("list").getJSONObject(0);
		String mobile = first.getString("mobile");
		// Keeps the first three characters and everything from index 7, so 13940004001 shows as
		// 139****4001.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
				((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(first.getString("question_content"), ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		int shown = 0;
		for (int id : STARS) {
			shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(first.getInt("rank_point"), shown);

		// Selecting the tenth row takes the list to its end, which must load page 2 until every
		// review of both pages is listed.
		list.setSelection(9);
		waitFor(() -> rows.getCount() == all);
	}

	@Test
	public void roundsTheAverageToWholeStars() {
		// Seeded averages: carer 6 4.50, carer 10 3.50, carer 5 3.00, carer 4 no reviews.
		String[][] cases = { { "6", "4.50", "5" }, { "10", "3.50", "4" }, { "5", "3.00", "3" }, { "4", "0.00", "0" } };
		ReviewListActivity a = null;
		for (String[] c : cases) {
			a = open(c[0]);
			assertEquals(c[1], ((TextView) a.findViewById(R.id.tv_rating)).getText().toString());
			// 4.50 gives 5 and 3.50 gives 4, so halves round up; 3.00 gives 3 and no reviews gives
			// 0.
			assertEquals(Integer.parseInt(c[2]), starsOn(a.getWindow().getDecorView()));
		}
		// a is the last screen opened, carer 4 with no reviews, so the empty view shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_none).getVisibility());
	}
}
