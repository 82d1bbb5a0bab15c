/*
 * Shows each row of a two-column string table as one list row. Inflated views are reused through a
 * holder kept as the view's tag.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

/**
 * Adapter over a 2-D string array. Each row must have at least two elements: column 0 is shown in
 * text1, column 1 in text2.
 */
@SuppressLint("InflateParams")
public class RTimeListAdapter extends BaseAdapter{
	private Context sContext; // 上下文环境变量
	private LayoutInflater sInflater;
	private String data[][];
	
	public RTimeListAdapter(Context context, String[][] data) {
		sContext = context;
		sInflater = LayoutInflater.from(sContext);
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.length;
	}

	@Override
	public String getItem(int position) {
		// Returns only column 0, the same text shown in text1.
		return this.data[position][0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		
		// A row is inflated only when no recycled view is given; its two text views are looked up
		// once and cached in the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = sInflater.inflate(R.layout.item_list_rtime, null);

			listItemView.text1 = (TextView) convertView
					.findViewById(R.id.text1);
			listItemView.text2 = (TextView) convertView
					.findViewById(R.id.text2);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Both columns are set on every call, so a reused view never carries the text of an
		// earlier row.
		listItemView.text1.setText(this.data[position][0]);
		listItemView.text2.setText(this.data[position][1]);
		
		return convertView;
	}

	public final class ListItemView {
		public TextView text1, text2;
	}
}
