/*
 * Binds maps of name and address strings to search-result rows, reusing the row views cached in a
 * holder kept as the tag. The address line is hidden when its value is empty or the text "null",
 * and shown otherwise. Visibility is set on every call, so a recycled row never keeps the state of
 * an earlier one.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter {
	private Context context; // 上下文环境变量
	private List<Map<String, String>> listItems;
	private LayoutInflater sInflater;

	public SearchAdapter(Context context, List<Map<String, String>> listItems) {
		this.context = context;
		this.listItems = listItems;
		sInflater = LayoutInflater.from(this.context);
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
			convertView = sInflater.inflate(R.layout.item_list_search, null);
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemView.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		String name = listItems.get(position).get("name");
		// The text "null" is treated as an absent name and shown as empty.
		if (name.equals("null")) {
			name = "";
		}
		listItemView.tv_name.setText(name);

		// Both absent cases hide the line. The text is still set, empty for "null", so a hidden
		// view does not keep an earlier row's address.
		String address = listItems.get(position).get("address");
		if (address.equals("null")) {
			address = "";
			listItemView.tv_address.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(address)) {
			listItemView.tv_address.setVisibility(View.GONE);
		} else {
			listItemView.tv_address.setVisibility(View.VISIBLE);
		}
		listItemView.tv_address.setText(address);
		return convertView;
	}

	public final class ListItemView {
		public TextView tv_name, tv_address; // 名字、地址
	}
}
