/*
 * Binds review records, each a map of named values, to list rows showing a masked reviewer name,
 * the time, the content and a one-to-five star rating. getView reuses the row views cached in a
 * holder kept as the tag, and replaces the text "null" with empty text. It hides the avatar on
 * every row. It also sets every star's visibility on each call, so a recycled row never shows an
 * earlier rating.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class ReviewListAdapter extends BaseAdapter {
	private Context context; // 上下文环境变量
	private List<Map<String, Object>> listItems;
	private LayoutInflater sInflater;

	public ReviewListAdapter(Context context,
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
		// A row is inflated only when no recycled view is given; all nine child views are looked
		// up once and kept in the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = sInflater.inflate(R.layout.item_list_review, null);
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			listItemView.iv_avatar = (SmartImageView) convertView
					.findViewById(R.id.iv_avatar);
			listItemView.iv_star1 = (ImageView) convertView
					.findViewById(R.id.iv_star1);
			listItemView.iv_star2 = (ImageView) convertView
					.findViewById(R.id.iv_star2);
			listItemView.iv_star3 = (ImageView) convertView
					.findViewById(R.id.iv_star3);
			listItemView.iv_star4 = (ImageView) convertView
					.findViewById(R.id.iv_star4);
			listItemView.iv_star5 = (ImageView) convertView
					.findViewById(R.id.iv_star5);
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
		// A name longer than 10 characters keeps its first 3 characters and everything from index
		// 7 on, with the 4 characters between them replaced by asterisks: "12345678901" becomes
		// "123****8901". A name of 10 or fewer characters is shown unchanged.
		if (name.length() > 10) {
			String first = name.substring(0, 3);
			String last = name.substring(7);
			name = first + "****" + last;
		}
		listItemView.tv_name.setText(name);
		String time = listItems.get(position).get("time").toString();
		if (time.equals("null")) {
			time = "";
		}
		listItemView.tv_time.setText(time);
		String content = listItems.get(position).get("content").toString();
		if (content.equals("null")) {
			content = "";
		}
		listItemView.tv_content.setText(content);
		// The avatar is hidden on every review row, so no image is loaded here.
		listItemView.iv_avatar.setVisibility(View.GONE);
		// The rating's text sets how many leading stars are visible, from "5" down to "1"; the
		// stars past that count are GONE. Any other value, such as "0", "4.5" or "null", falls to
		// the last branch and shows a single star, the same as "1".
		String score = listItems.get(position).get("rating").toString();
		if (score.equals("5")) {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.VISIBLE);
			listItemView.iv_star3.setVisibility(View.VISIBLE);
			listItemView.iv_star4.setVisibility(View.VISIBLE);
			listItemView.iv_star5.setVisibility(View.VISIBLE);
		} else if (score.equals("4")) {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.VISIBLE);
			listItemView.iv_star3.setVisibility(View.VISIBLE);
			listItemView.iv_star4.setVisibility(View.VISIBLE);
			listItemView.iv_star5.setVisibility(View.GONE);
		} else if (score.equals("3")) {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.VISIBLE);
			listItemView.iv_star3.setVisibility(View.VISIBLE);
			listItemView.iv_star4.setVisibility(View.GONE);
			listItemView.iv_star5.setVisibility(View.GONE);
		} else if (score.equals("2")) {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.VISIBLE);
			listItemView.iv_star3.setVisibility(View.GONE);
			listItemView.iv_star4.setVisibility(View.GONE);
			listItemView.iv_star5.setVisibility(View.GONE);
		} else if (score.equals("1")) {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.GONE);
			listItemView.iv_star3.setVisibility(View.GONE);
			listItemView.iv_star4.setVisibility(View.GONE);
			listItemView.iv_star5.setVisibility(View.GONE);
		} else {
			listItemView.iv_star1.setVisibility(View.VISIBLE);
			listItemView.iv_star2.setVisibility(View.GONE);
			listItemView.iv_star3.setVisibility(View.GONE);
			listItemView.iv_star4.setVisibility(View.GONE);
			listItemView.iv_star5.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ListItemView {
		public TextView tv_time, tv_content; // 时间、内容
		public TextView tv_name;
		public SmartImageView iv_avatar; // 头像
		public ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5; // 评分
	}
}
