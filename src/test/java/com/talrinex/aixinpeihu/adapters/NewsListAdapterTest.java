/*
 * Checks that a reused news row whose title is the string "null" shows an empty title rather than
 * the text of the row before.
 */
package com.talrinex.aixinpeihu.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NewsListAdapterTest extends AppTest {

	@Test
	public void nullTitleShowsBlankOnARecycledRow() {
		List<Map<String, Object>> rows = List.of(Map.of("title", "春季过敏预防建议", "id", "2"),
				Map.of("title", "null", "id", "1"));
		NewsListAdapter adapter = new NewsListAdapter(app, rows);
		View row = adapter.getView(0, null, null);
		assertEquals("春季过敏预防建议", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The view from position 0 is passed back in, so the blank title must overwrite the
		// earlier one.
		assertEquals("", ((TextView) adapter.getView(1, row, null).findViewById(R.id.tv_title)).getText().toString());
	}
}
