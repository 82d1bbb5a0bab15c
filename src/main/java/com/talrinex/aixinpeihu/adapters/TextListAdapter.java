/*
 * Shows a single-column list of names, with one row highlighted and a divider under every row
 * except the last. When key is empty the first row is highlighted; otherwise the row whose id text
 * equals key is highlighted. setKey stores the new key and calls notifyDataSetChanged, so the list
 * redraws with the new highlight.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class TextListAdapter extends BaseAdapter {
	private Context context; // 上下文环境变量
	private List<Map<String, Object>> listItems;
	private LayoutInflater sInflater;
	/**
	 * Id of the row to highlight; empty or null means the first row, since TextUtils.isEmpty
	 * treats both as empty.
	 */
	private String key;

	public TextListAdapter(Context context,
			List<Map<String, Object>> listItems, String key) {
		this.key = "";
		this.context = context;
		this.listItems = listItems;
		sInflater = LayoutInflater.from(this.context);
		this.key = key;
	}

	public void setKey(String key) {
		this.key = key;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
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
			convertView = sInflater.inflate(R.layout.item_list_text, null);
			listItemView.item_tv = (TextView) convertView
					.findViewById(R.id.item_tv);
			listItemView.view = convertView.findViewById(R.id.view);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		String name = listItems.get(position).get("name").toString();
		if (name.equals("null")) {
			name = "";
		}
		listItemView.item_tv.setText(name);

		String id = listItems.get(position).get("id").toString();
		// Each branch sets the background explicitly, white for the other rows, so a recycled row
		// loses an earlier highlight. With key "7", only the row whose id is "7" gets color_bg; if
		// no id matches, no row is highlighted.
		if (TextUtils.isEmpty(key)) {
			if (position == 0) {
				listItemView.item_tv.setBackgroundColor(context.getResources()
						.getColor(R.color.color_bg));
			} else {
				listItemView.item_tv.setBackgroundColor(Color.WHITE);
			}
		} else {
			if (id.equals(key)) {
				listItemView.item_tv.setBackgroundColor(context.getResources()
						.getColor(R.color.color_bg));
			} else {
				listItemView.item_tv.setBackgroundColor(Color.WHITE);
			}
		}
		// The divider view is hidden only on the last row, so in a list of 3 it is hidden at
		// position 2 alone.
		if (position == (listItems.size() - 1)) {
			listItemView.view.setVisibility(View.GONE);
		} else {
			listItemView.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ListItemView {
		public TextView item_tv;
		public View view;
	}
}
