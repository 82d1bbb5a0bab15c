/*
 * Binds SortModel rows to item_list_sort, a letter header above a city name. The list must already
 * be sorted by letter, because a header is drawn only where a row's letter differs from the row
 * before it; cityid is fixed at construction and picks the highlighted row.
 */
package com.talrinex.aixinpeihu.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

import java.util.List;

/**
 * City list sorted by pinyin. The letter header shows on the first row of each letter, and the
 * row whose id is the current city id is highlighted with color_bg.
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;
	private LayoutInflater sInflater;
	private String cityid;

	public SortAdapter(Context context, List<SortModel> list, String cityid) {
		this.context = context;
		this.list = list;
		sInflater = LayoutInflater.from(this.context);
		this.cityid = cityid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = sInflater.inflate(R.layout.item_list_sort, null);
			listItemView.catalog = (TextView) convertView
					.findViewById(R.id.catalog);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		SortModel model = list.get(position);
		// 每个字母的第一行显示字母标题
		if (position == 0
				|| !model.getSortLetters().equals(
						list.get(position - 1).getSortLetters())) {
			listItemView.catalog.setVisibility(View.VISIBLE);
			listItemView.catalog.setText(model.getSortLetters());
		} else {
			// Hiding is set explicitly because a recycled row may still show the header of the row
			// it held before.
			listItemView.catalog.setVisibility(View.GONE);
		}
		listItemView.title.setText(model.getName());

		// 当前城市高亮
		if (model.getId().equals(cityid)) {
			listItemView.title.setBackgroundColor(context.getResources()
					.getColor(R.color.color_bg));
		} else {
			// White is set back on every other row, or a recycled row could keep the highlight of
			// the current city.
			listItemView.title.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	public final class ListItemView {
		public TextView catalog;
		public TextView title;
	}
}
