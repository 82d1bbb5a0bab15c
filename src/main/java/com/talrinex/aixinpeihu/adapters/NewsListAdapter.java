/*
 * Binds a list of maps to rows of item_list_news, each showing one "title" value. A row is
 * inflated only when no recycled view is offered; its TextView is then kept in a holder set as the
 * view's tag, so later binds only change the text.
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

import java.util.List;
import java.util.Map;

/**
 * News list rows. Every map must hold a non-null "title".
 */
public class NewsListAdapter extends BaseAdapter {
	private Context context; // 上下文环境变量
	private List<Map<String, Object>> listItems;
	private LayoutInflater sInflater;

	public NewsListAdapter(Context context,
			List<Map<String, Object>> listItems) {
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
			convertView = sInflater.inflate(R.layout.item_list_news, null);
			listItemView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		String title = listItems.get(position).get("title").toString();
		// A title whose string form is "null" is shown blank, not as the word.
		if (title.equals("null")) {
			title = "";
		}
		listItemView.tv_title.setText(title);
		return convertView;
	}

	/**
	 * Row holder; one per inflated row, found again through getTag.
	 */
	public final class ListItemView {
		public TextView tv_title;
	}
}
