/*
 * Checks the city picker. The located city is offered only when it is among the app's open cities,
 * which the splash screen loads. The city list is grouped by the pinyin initial of each name, with
 * a catalog header on the first row of each group. The second test sets the cities and the current
 * city id on the app directly instead of loading them.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.junit.Test;

public class CityActivityTest extends AppTest {

	@Test
	public void theLocatedCityIsOfferedOnlyWhenOpen() {
		next(start(SplashActivity.class, new Intent())); // loads the open cities
		// With the default location the city is Nanjing, which is open, so tapping it returns
		// result code 5 with the name and city id 1.
		CityActivity nanjing = start(CityActivity.class, new Intent());
		TextView located = nanjing.findViewById(R.id.tv_location);
		waitFor(() -> "南京".equals(located.getText().toString()));
		located.performClick();
		assertEquals(5, shadowOf(nanjing).getResultCode());
		assertEquals("南京", shadowOf(nanjing).getResultIntent().getStringExtra("city"));
		assertEquals("1", shadowOf(nanjing).getResultIntent().getStringExtra("cityid"));

		// Points the app's location at Guangzhou, which is not an open city; finally clears the
		// property so later tests get the default location again.
		System.setProperty("baidu.location", "23.13,113.32,广州市,广东省广州市天河区体育西路1号");
		try {
			CityActivity guangzhou = start(CityActivity.class, new Intent());
			TextView outside = guangzhou.findViewById(R.id.tv_location);
			waitFor(() -> "不在服务范围".equals(outside.getText().toString()));
			outside.performClick();
			// Tapping the out-of-range label returns nothing, so the screen stays open.
			assertFalse(guangzhou.isFinishing());
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void citiesAreGroupedByPinyinLetterWithOthersLastAndTheCurrentOneMarked() {
		app.setCities(new String[][] { { "1号城", "9" }, { "上海", "2" }, { "南京", "1" }, { "Ｘ城", "8" },
				{ "苏州", "4" } });
		app.setCityid("2");
		CityActivity city = start(CityActivity.class, new Intent());
		ListView list = city.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// Null names are left unchecked, and a null letter means the row has no header because it
		// continues the group above. Names that do not start with a Chinese character, a digit or
		// a full-width letter here, are grouped under # at the end.
		String[] names = { "南京", "上海", "苏州", null, null };
		String[] letters = { "N", "S", null, "#", null };
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i, null, list);
			TextView title = row.findViewById(R.id.title);
			TextView catalog = row.findViewById(R.id.catalog);
			if (names[i] != null) {
				assertEquals(names[i], title.getText().toString());
			}
			assertEquals(letters[i] != null ? View.VISIBLE : View.GONE, catalog.getVisibility());
			if (letters[i] != null) {
				assertEquals(letters[i], catalog.getText().toString());
			}
			int colour = ((ColorDrawable) title.getBackground()).getColor();
			// Only row 1, the city with id 2 that was set as current, gets the color_bg
			// background; every other row is white.
			assertEquals(i == 1 ? city.getResources().getColor(R.color.color_bg) : Color.WHITE, colour);
		}
	}
}
