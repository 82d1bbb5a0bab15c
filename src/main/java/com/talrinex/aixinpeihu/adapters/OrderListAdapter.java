/*
 * Binds a list of order records, each a map of named values, to the rows of a list view. Row views
 * are reused through a holder kept as the view's tag. For each row, getView reads the map's values
 * by key and turns the text "null" into empty or zero defaults. It then fills the name, total,
 * status, date range and price fields. The three date formats are built once in the constructor
 * and shared by every row: the start and end strings are parsed with one pattern and re-formatted
 * with two shorter ones.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {
	private Context context; // 上下文环境变量
	private List<Map<String, Object>> listItems;
	private LayoutInflater sInflater;
	/**
	 * Incoming sdate and edate text must match this pattern. The start date is then shown as the
	 * day only, and the end date as the day plus hour and minute.
	 */
	private final String  parsePattern = "yyyy-MM-dd HH:mm:ss";
	private final String  endPattern = "yyyy.MM.dd(HH:mm)";
	private final String  startPattern = "yyyy.MM.dd";
	/**
	 * Created once per adapter and reused for every row, so getView does not build new formats on
	 * each call.
	 */
	private SimpleDateFormat endFormat;
	private SimpleDateFormat parseFormat;
	private SimpleDateFormat startFormat;
	
	
	public OrderListAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		sInflater = LayoutInflater.from(this.context);
		endFormat = new SimpleDateFormat(endPattern);
		parseFormat = new SimpleDateFormat(parsePattern);
		startFormat = new  SimpleDateFormat(startPattern);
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
		// The row position doubles as the id, so an id names a row slot, not an order.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A row is inflated only when the list hands in no recycled view. Its child views are
		// looked up once and cached in a ListItemView stored as the tag, so the else branch reuses
		// them without searching again.
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied; the InflateParams lint warning is suppressed above for this reason.
			convertView = sInflater.inflate(R.layout.item_list_order, null);
			listItemView.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			listItemView.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			listItemView.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			listItemView.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
			listItemView.tv_total = (TextView)convertView.findViewById(R.id.tv_total);
			listItemView.iv_avatar = (SmartImageView)convertView.findViewById(R.id.iv_avatar);
			listItemView.iv_status = (ImageView)convertView.findViewById(R.id.iv_status);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		String url = listItems.get(position).get("url").toString();
		// Values are read through toString, so a value whose text is "null" is treated as absent
		// and the avatar falls back to the bundled icon.
		if(url.equals("null")){
			url = "";
		}
		if(!TextUtils.isEmpty(url)){
			listItemView.iv_avatar.setImageUrl(url);
		}else{
			listItemView.iv_avatar.setImageResource(R.drawable.icon_avatar);
		}
	
		String project = listItems.get(position).get("name").toString();
		String name = listItems.get(position).get("type").toString();
		if(project.equals("null")){
			project = "";
		}
		if(name.equals("null")){
			name = "";
		}
		// The dash appears only when both parts are present: "A" with an empty type gives "A", and
		// "A" with "B" gives "A-B".
		if(TextUtils.isEmpty(project) || TextUtils.isEmpty(name)){
			listItemView.tv_name.setText(project + name);
		}else{
			listItemView.tv_name.setText(project + "-" + name);
		}
		String total = listItems.get(position).get("total").toString();
		// A missing total shows as "0" rather than as blank or "null".
		if(total.equals("null") || TextUtils.isEmpty(total)){
			total = "0";
		}
		listItemView.tv_total.setText(total);
		String status = listItems.get(position).get("status").toString();
		String statustext = listItems.get(position).get("status_txt").toString();
		if(statustext.equals("null")){
			statustext = "";
		}
		// Status codes "0" and "1" get the determined icon and green text; every other code gets
		// the undetermined icon and purple. Both branches set the icon and the color, so a
		// recycled row never keeps the previous row's look.
		if(status.equals("0") || status.equals("1")){
			listItemView.iv_status.setImageResource(R.drawable.icon_determine);
			listItemView.tv_status.setTextColor(context.getResources().
					getColor(R.color.color_green));
		}else{
			listItemView.iv_status.setImageResource(R.drawable.icon_undetermined);
			listItemView.tv_status.setTextColor(context.getResources().
					getColor(R.color.color_purple));
		}
		listItemView.tv_status.setText(statustext);
		
		String st = listItems.get(position).get("sdate").toString();
		String et = listItems.get(position).get("edate").toString();
		// Both dates must parse for the range to show, as "yyyy.MM.dd-yyyy.MM.dd(HH:mm)". If
		// either fails to parse, the field is cleared so a recycled row does not show a stale
		// range.
		try{
			Date sd =  parseFormat.parse(st); 
			Date ed =   parseFormat.parse(et); 
			String stime = startFormat.format(sd);
			String etime = endFormat.format(ed);
			listItemView.tv_date.setText(stime + "-" + etime);
		}catch(ParseException e){
			Log.e("date" + position, "==>" + e.getMessage());
			listItemView.tv_date.setText("");
		}
	
		
		String price = listItems.get(position).get("price").toString();
		String number = listItems.get(position).get("number").toString();
		if(price.equals("null")){
			price = "";
		}
		if(number.equals("null") || TextUtils.isEmpty(number)){
			number = "0";
		}
		// Price "120" with number "2" gives "120(2)". A missing number gives "120(0)", while a
		// missing price leaves only "(2)".
		listItemView.tv_price.setText((price + "(" + number + ")"));
		
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and attached to the row as its tag.
	 */
	public final class ListItemView {
		public TextView tv_price, tv_date; // 价格、日期
		public TextView tv_name,tv_status,tv_total;
		public SmartImageView iv_avatar; // 头像
		public ImageView iv_status; // 状态
	}
}
