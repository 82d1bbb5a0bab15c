/*
 * Shows one carer's profile, with the services, service areas and insurance text loaded from the
 * server, and lets the user build and post an order for that carer. getdata fills the views and
 * then calls setType, which loads the chosen service's price and unit and clears any end time
 * already picked. The popup classes write the user's choices straight into the activity's shared
 * fields (start, end, days, total and the saved picker positions) and set total to price times
 * days. The order button checks those fields one by one, then toOrder posts them and, on success,
 * opens the order screen or the Alipay flow.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.AreaListAdapter;
import com.talrinex.aixinpeihu.adapters.CaretypeAdapter;
import com.talrinex.aixinpeihu.alipay.ToAlipay;
import com.talrinex.aixinpeihu.alipay.ToWXpay;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.tools.SetDate;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.DensityUtil;
import com.yeyclude.tools.JSONResolve;
import com.yeyclude.tools.TheDate;
import com.yeyclude.views.MyGridView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being built is kept in string fields that the click handler, setType, the popups and
 * toOrder all read and write. Each popup copies what the user picked into these fields before it
 * closes, so the order button only has to read them.
 */
@SuppressLint("InflateParams")
public class CarerActivity extends Activity implements OnClickListener {

	private SharedPreferences shared;
	/**
	 * ADDRESS and LOGIN are passed as request codes to startActivityForResult. onActivityResult
	 * also expects the result code to equal the request code, so the login and address screens
	 * have to finish with these same numbers.
	 */
	private final int ADDRESS = 14;
	private final int STARTTIME = 15;
	private final int ENDTIME = 16;
	private final int LOGIN = 1;// 登录

	/**
	 * A request URL is built as APP + an action query + ids + the userid and cityid parameters +
	 * GetKey.getkey(). For example, the store detail URL is APP + urls + id + "&cateid=" + from +
	 * "&userid=" + userid + "&cityid=" + cityid + the key.
	 */
	private final String APP = "http://app.service.example/";
	private final String Coding = "utf-8";
	private final String USERID = "&userid=";
	private final String CITYID = "&cityid=";
	private final String CATEID = "&cateid=";

	private final String urls = "?action=app&do=storedetail&storeid=";
	private final String url1 = "?action=app&do=toorder&storeid=";
	private final String url2 = "?action=app&do=topay&todo=pay&orderid=";
	/**
	 * toOrder sends the WeChat branch only when url3 is not empty. onClick sends the order button
	 * to toOrder only when url1 is not empty.
	 */
	private final String url3 = "";

	/**
	 * These arrays go to JSONResolve in pairs: itemname1 and itemname2 for the service JSON,
	 * itemname3 and itemname4 for the region JSON. The list that getlistItems returns becomes
	 * listItems or areaList.
	 */
	private final String[] itemname1 = JSONDATA.CarerType1;
	private final String[] itemname2 = JSONDATA.CarerType2;
	private final String[] itemname3 = JSONDATA.CarerAreaList1;
	private final String[] itemname4 = JSONDATA.CarerAreaList2;

	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	/**
	 * userid is read again from preferences before each step that needs a login, so a login done
	 * on another screen is picked up without restarting this one.
	 */
	private String userid = "";

	private MyApp app;
	private RequestQueue mQueue;
	private Toast mToast;
	private String cityid = "";

	/**
	 * from and id are replaced by the intent extras in init. Both go into every request URL. from
	 * is also used in the analytics page name and is passed to IntroduceActivity.
	 */
	private String from = "1";
	private String id = "";
	private String price = "0";

	/**
	 * days holds a whole number as a decimal string. start and end hold "yyyy-MM-dd HH:mm:ss"
	 * text, aid is the chosen address id, and carerid is the chosen service id. These are the
	 * values toOrder posts.
	 */
	private String days = "";
	private String start = "";
	private String end = "";
	private String aid = "";
	/**
	 * type is the payment method: "0" cash, "1" Alipay, "2" WeChat. It starts as cash and only the
	 * cash and Alipay rows change it.
	 */
	private String type = "0";
	private String total = "";
	private String safeprice = "";
	private String safe = "";

	/**
	 * startdate and enddate keep only the date part of the last accepted start or end. The popups
	 * use them together with start and end to tell whether the other end has already been picked.
	 */
	private String startdate = "";
	private String enddate = "";
	private String carerid = "";
	private final String mode = "yyyy-MM-dd";
	private final String mode2 = "yyyy-MM-dd HH:mm:ss";
	private final String mode1 = "MM月dd日";
	/**
	 * allDate has numOfdate rows of {label, yyyy-MM-dd}. allTime comes from UIDATA. In both,
	 * column 0 is the text shown in a picker and column 1 is the value used to build a time.
	 */
	private String[][] allDate;
	private String[][] allTime = UIDATA.OrderTimeList;
	private final int numOfdate = 7;
	/**
	 * matter2 parses every full start and end time. So the date value from allDate, a space, and
	 * the time value from allTime together must fit "yyyy-MM-dd HH:mm:ss".
	 */
	private SimpleDateFormat matter;
	private SimpleDateFormat matter2;
	private final String mode3 = "HH";
	private SimpleDateFormat matter3;

	private Dialog dialog = null;

	private String result = "";
	private ToastUtils tu;
	/**
	 * OnSize and OffSize are pixel sizes for the selected and unselected payment icons. They are
	 * set in init from 72dp and 48dp.
	 */
	private int OffSize = 0;
	private int OnSize = 0;
	private boolean isw = true;// on

	/**
	 * stype comes from the selected service. "1" turns the end field into a quantity (DatePop).
	 * Any other value makes it an end time (DatePop4), and the order button then requires an end.
	 */
	private String stype = "";

	private RelativeLayout rl_top;
	private ScrollView sv;
	private ImageButton ibtn_back;
	private RelativeLayout rl_review;
	private TextView tv_rnumber;
	private RelativeLayout rl_content;
	private SmartImageView iv_avatar;
	private TextView tv_rating;
	private TextView tv_name;
	private TextView tv_hometown;
	private TextView tv_age;
	private TextView tv_workyear;
	private TextView tv_sign;
	private MyGridView grid;
	private MyGridView grid2;
	private TextView tv_price;
	private String unit = "天";
	private TextView tv_object;
	private TextView tv_length;
	private LinearLayout ll_start;
	private TextView tv_start;
	private LinearLayout ll_end;
	private ImageView iv_end;
	private TextView tv_end;
	private TextView tv_day_number;
	private LinearLayout ll_address;
	private TextView tv_address;
	private ImageButton ibtn_safe;
	private ImageButton ibtn_sw;
	private TextView tv_safe;
	private LinearLayout ll_cash;
	private TextView tv_cash;
	private ImageView iv_cash;
	private LinearLayout ll_ali;
	private TextView tv_ali;
	private ImageView iv_ali;
	private LinearLayout ll_wx;
	private TextView tv_wx;
	private ImageView iv_wx;
	private TextView tv_total;
	private Button btn_ok;

	private List<Map<String, Object>> areaList;
	private List<Map<String, Object>> listItems;
	private AreaListAdapter myAdapter;
	private CaretypeAdapter adapter;

	/**
	 * mYear, mMonth (1 to 12) and mDay are the default end date. DatePop4 opens on this date and
	 * writes it back when the user accepts. sdp/stp and edp/etp are the saved date and time
	 * positions for the start and end pickers, so a reopened picker shows the last choice.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int sdp = 0;
	private int stp = 0;
	private int edp = 0;
	private int etp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before getdata, because getdata uses the views, the queue, id, from and
		// cityid that init sets.
		setContentView(R.layout.activity_carer);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		init();
		getdata();

	}

	private void init() {
		sv = (ScrollView) findViewById(R.id.sv);

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);

		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		// The header is sized to the full screen width at a 3:2 ratio. For example, 1080 px wide
		// gives 1080 * 2 / 3 = 720 px high.
		int w = getResources().getDisplayMetrics().widthPixels;
		rl_top.getLayoutParams().width = w;
		rl_top.getLayoutParams().height = w * 2 / 3;

		rl_review = (RelativeLayout) findViewById(R.id.rl_review);
		rl_review.setOnClickListener(this);

		tv_rnumber = (TextView) findViewById(R.id.tv_rnumber);

		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_content.setOnClickListener(this);

		grid = (MyGridView) findViewById(R.id.grid);
		// Both grids are made non-focusable, so they do not take focus inside the ScrollView.
		grid.setFocusable(false);
		grid2 = (MyGridView) findViewById(R.id.grid2);
		grid2.setFocusable(false);

		iv_avatar = (SmartImageView) findViewById(R.id.iv_avatar);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_workyear = (TextView) findViewById(R.id.tv_workyear);
		tv_sign = (TextView) findViewById(R.id.tv_sign);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_object = (TextView) findViewById(R.id.tv_object);
		tv_length = (TextView) findViewById(R.id.tv_length);

		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		ll_start.setOnClickListener(this);
		tv_start = (TextView) findViewById(R.id.tv_start);

		ll_end = (LinearLayout) findViewById(R.id.ll_end);
		ll_end.setOnClickListener(this);
		iv_end = (ImageView) findViewById(R.id.iv_end);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_day_number = (TextView) findViewById(R.id.tv_day_number);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);

		ibtn_safe = (ImageButton) findViewById(R.id.ibtn_safe);
		ibtn_safe.setOnClickListener(this);
		ibtn_sw = (ImageButton) findViewById(R.id.ibtn_sw);
		ibtn_sw.setOnClickListener(this);
		// The switch button is hidden, but the payment handlers still change its image and its own
		// click handler still flips isw.
		ibtn_sw.setVisibility(View.INVISIBLE);
		tv_safe = (TextView) findViewById(R.id.tv_safe);

		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		ll_cash.setOnClickListener(this);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		iv_cash = (ImageView) findViewById(R.id.iv_cash);

		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_ali.setOnClickListener(this);
		tv_ali = (TextView) findViewById(R.id.tv_ali);
		iv_ali = (ImageView) findViewById(R.id.iv_ali);
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
		ll_wx.setOnClickListener(this);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);

		tv_total = (TextView) findViewById(R.id.tv_total);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(this);

		app = (MyApp) getApplication();
		cityid = app.getCityid();

		Intent it = getIntent();
		// The extras replace the field defaults. If the intent has no "from" extra, from becomes
		// null and is joined into the URLs as the text "null".
		id = it.getStringExtra("id");
		from = it.getStringExtra("from");

		// 更新试图大小
		OnSize = DensityUtil.dip2px(this, 72);
		OffSize = DensityUtil.dip2px(this, 48);

		// 设置时间基准
		matter = new SimpleDateFormat(mode);
		matter2 = new SimpleDateFormat(mode2);
		matter3 = new SimpleDateFormat(mode3);
		// Row 0 is labelled "今天" with today's date. Rows 1 to 6 add i days with TheDate.DayAdd and
		// are labelled weekday + "MM月dd日", with the yyyy-MM-dd value in column 1.
		allDate = new String[numOfdate][2];
		String nd = matter.format(new Date());
		allDate[0][0] = "今天";
		allDate[0][1] = nd;
		for (int i = 1; i < numOfdate; i++) {
			// 用来显示中文的日期和星期
			String str = TheDate.DayAdd(mode, i);
			allDate[i][1] = str;
			String date = TheDate.DayAdd(mode1, i);
			String weekDay = SetDate.getWeekOfDate(str, mode);
			allDate[i][0] = weekDay + date;
		}
		// 开始时间
		String sh = matter3.format(new Date());
		// The start picker defaults to the next hour index today. For example, at hour 14 it uses
		// date 0 and time index 15. At hour 23 there is no next hour today, so it uses date 1
		// (tomorrow) and time index 0.
		int ish = Integer.parseInt(sh);
		if (ish == 23) {
			sdp = 1;
			stp = 0;
		} else {
			sdp = 0;
			stp = ish + 1;
		}
		// 年月日
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		mYear = dateAndTime.get(Calendar.YEAR);
		mMonth = dateAndTime.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so one is added to match getDaysOfMonth and the pickers,
		// which count from 1.
		mMonth++;
		mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
		// After hour 23 the default end date moves to tomorrow. On the month's last day it moves
		// to the 1st of the next month, and on the last day of December it moves to January 1 of
		// the next year.
		if (ish == 23) {
			int numday = getDaysOfMonth(mYear, mMonth);
			if (mDay == numday) {
				mDay = 1;
				if (mMonth == 12) {
					mYear++;
					mMonth = 1;
				} else {
					mMonth++;
				}
			} else {
				mDay++;
			}
		}
		// The service grid marks the tapped cell in the adapter and then reloads price, unit and
		// end mode through setType. adapter is created in getdata before the grid can be tapped.
		grid2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				adapter.setPosition(position);
				setType(position);
			}
		});

	}

	/**
	 * 服务数据
	 */
	private void getdata() {
		// When urls is empty, the screen is filled from built-in sample data instead of the
		// server. The area list comes from UIDATA.AreaList and three sample services are added by
		// hand.
		if (TextUtils.isEmpty(urls)) {
			// 接口地址为空时使用本地默认数据
			String[][] areas = UIDATA.AreaList;
			int s = areas.length;
			areaList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < s; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", areas[i][0]);
				areaList.add(map);
			}
			myAdapter = new AreaListAdapter(this, areaList);
			grid.setAdapter(myAdapter);

			listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("name", "日间陪护");
			map.put("id", "1");
			map.put("price", "100");
			map.put("object", "生活能自理老人、半自理老人");
			map.put("length", "客户下单时间：一天内任何时间都记为一天；订单结束日：与当天12:00前结束按半天计费，订单为12:00点后结束按一天计算");
			map.put("unit", "100/天");
			listItems.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("name", "全天陪护A");
			map1.put("id", "2");
			map1.put("price", "150");
			map1.put("object", "生活能自理老人、半自理老人");
			map1.put("length", "客户下单时间：一天内任何时间都记为一天；订单结束日：与当天12:00前结束不计费，订单为12:00点后结束按一天计算");
			map1.put("unit", "150/天");
			listItems.add(map1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("name", "全天陪护B");
			map2.put("id", "3");
			map2.put("price", "200");
			map2.put("object", "生活能不能自理、半自理老人");
			map2.put("length", "客户下单时间：一天内任何时间都记为一天；订单结束日：与当天12:00前结束不计费，订单为12:00点后结束按一天计算");
			map2.put("unit", "200/天");
			listItems.add(map2);

			adapter = new CaretypeAdapter(this, listItems);
			grid2.setAdapter(adapter);

			tv_name.setText("司马懿");
			tv_rating.setText("18");
			tv_hometown.setText("长安人");
			tv_age.setText("32岁");
			tv_workyear.setText("护龄5年");
			tv_sign.setText(GetKey.getDeviceInfo(this));

			setType(0);
			safe = "这个是用来显示劳动意外险介绍的";

			sv.setVisibility(View.VISIBLE);
			return;
		}
		// The user id is optional here. It is sent empty when no one is logged in, so the profile
		// still loads.
		userid = shared.getString(USERid, "");

		String url = APP + urls + id + CATEID + from + USERID + userid + CITYID
				+ cityid + GetKey.getkey();
		tu = new ToastUtils(this);
		tu.showToastAlong();
		// Volley calls both listeners on the main thread, so they update the views directly.
		// Either way the ScrollView is shown on success and hidden on any failure.
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.getString("code");
							// The server reports success with code "000" and puts the profile
							// under data.store and the services under data.goods.
							if (code.equals("000")) {
								JSONObject js = json.getJSONObject("data");
								JSONObject jsstore = js.getJSONObject("store");
								String name = jsstore.getString("store_name");
								// org.json's getString returns the text "null" for a JSON null. So
								// each field is checked against "null" and replaced with an empty
								// value or "0" before it is shown.
								if (name.equals("null")) {
									name = "";
								}
								tv_name.setText(name);
								String ava = jsstore.getString("avatar");
								if (ava.equals("null")
										|| TextUtils.isEmpty(ava)) {
									iv_avatar.setImageResource(R.drawable.icon_avatar);
								} else {
									iv_avatar.setImageUrl(ava,
											R.drawable.icon_avatar,
											R.drawable.icon_avatar);
								}
								String rating = jsstore.getString("rating");
								if (rating.equals("null")
										|| TextUtils.isEmpty(rating)) {
									rating = "0";
								}
								// Ratings longer than two characters are shown as "99+". For
								// example, "150" becomes "99+", while "87" is shown as it is.
								if (rating.length() > 2) {
									rating = "99+";
								}
								tv_rating.setText(rating);

								String hometown = jsstore.getString("hometown");
								if (hometown.equals("null")
										|| TextUtils.isEmpty(hometown)) {
									hometown = "";
									tv_hometown.setText(hometown);
								} else {
									tv_hometown.setText(hometown + "人");
								}

								String age = jsstore.getString("birthdate");
								if (age.equals("null")
										|| TextUtils.isEmpty(age)) {
									age = "0";
								}
								tv_age.setText(age + "岁");
								String workyear = jsstore.getString("careday");
								if (workyear.equals("null")
										|| TextUtils.isEmpty(workyear)) {
									workyear = "0";
								}
								tv_workyear
										.setText("护龄" + workyear + "年");

								String sign = jsstore.getString("impression");
								if (sign.equals("null")) {
									sign = "";
								}
								tv_sign.setText(sign);

								String reviewnumber = jsstore
										.getString("review");
								if (TextUtils.isEmpty(reviewnumber)
										|| reviewnumber.equals("null")) {
									reviewnumber = "0";
								}
								tv_rnumber
										.setText("(" + reviewnumber + ")");

								// An empty region gives the grid an empty list instead of leaving
								// the previous adapter in place.
								String areas = jsstore.getString("region");
								if (TextUtils.isEmpty(areas)
										|| areas.equals("null")) {
									areaList = new ArrayList<Map<String, Object>>();
									myAdapter = new AreaListAdapter(
											CarerActivity.this, areaList);
									grid.setAdapter(myAdapter);
								} else {
									JSONResolve jr = new JSONResolve(areas,
											itemname3, itemname4);
									areaList = jr.getlistItems();
									myAdapter = new AreaListAdapter(
											CarerActivity.this, areaList);
									grid.setAdapter(myAdapter);
								}

								String services = js.getString("goods");
								if (TextUtils.isEmpty(services)
										|| services.equals("null")) {
									listItems = new ArrayList<Map<String, Object>>();
									adapter = new CaretypeAdapter(
											CarerActivity.this, listItems);
									grid2.setAdapter(adapter);
								} else {
									JSONResolve jr = new JSONResolve(services,
											itemname1, itemname2);
									listItems = jr.getlistItems();
									int size = listItems.size();
									// The service grid gets one column per service, so three
									// services sit in one row of three.
									if (size > 0) {
										grid2.setNumColumns(size);
									}
									adapter = new CaretypeAdapter(
											CarerActivity.this, listItems);
									grid2.setAdapter(adapter);
								}

								// setType(0) must run after listItems and the adapter are rebuilt.
								// It selects the first service and clears any end time, days and
								// total chosen earlier, for example before a reload after login.
								setType(0);

								// safe is the insurance description that the insurance button
								// shows in a dialog. safeprice is only displayed. A missing price
								// is shown as "0".
								safe = jsstore.getString("insurancein");
								safeprice = jsstore.getString("insurance");
								if (TextUtils.isEmpty(safeprice)
										|| safeprice.equals("null")) {
									safeprice = "0";
								}
								tv_safe.setText(safeprice);

								sv.setVisibility(View.VISIBLE);
							} else {
								// A non-empty failure code shows the server's message. An empty
								// code shows a fixed message.
								if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态值错误");
								}
								sv.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							Log.e("json", "==>" + e.getMessage());
							showToast("返回值解析错误");
							sv.setVisibility(View.GONE);
						}
						tu.cancel();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						Log.d("error", "==>" + e.toString());
						showToast(getResources().getString(
								R.string.http_client_false));
						tu.cancel();
						sv.setVisibility(View.GONE);
					}
				});
		// The tag lets onDestroy cancel this request with cancelAll(this) if the screen closes
		// first.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	/**
	 * 下单
	 */
	private void toOrder() {
		// The login check is repeated here because toOrder reads userid fresh. Without a login,
		// the user goes to the login screen and nothing is posted.
		userid = shared.getString(USERid, "");
		if (TextUtils.isEmpty(userid)) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, LOGIN);
			overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
		} else {
			// The posted fields come straight from the shared order state. onClick fills start,
			// end and total from the text views just before calling this method.
			RequestParams params = new RequestParams();
			params.put("goodsid", carerid);
			params.put("sdate", start);
			params.put("edate", end);
			params.put("addid", aid);
			params.put("otype", type);
			params.put("total", total);
			params.put("num", days);

			String url = APP + url1 + id + CATEID + from + USERID + userid
					+ CITYID + cityid + GetKey.getkey();
			tu = new ToastUtils(this, "提交订单");
			// onStart clears result. onSuccess stores the body only for status 200. onFinish runs
			// after either outcome and parses result, so after a failed request result is still
			// empty and parsing it lands in the JSONException branch.
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						try {
							result = new String(responseBody, Coding);
						} catch (UnsupportedEncodingException e) {
							Log.i("toOrder error", "-->" + e.toString());
						}
					}
				}

				@Override
				public void onFailure(Throwable e) {
					Log.e("toOrder", "==>" + e.toString());
					showToast(getResources()
							.getString(R.string.http_client_false));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					tu.cancel();
					try {
						JSONObject json = new JSONObject(result);
						String r = json.getString("code");
						// An order counts as created only when the code is "000" and data.orderid
						// is neither empty nor "null". app.setOrder(true) is called only in that
						// case.
						if (r.equals("000")) {
							String oid = json.getJSONObject("data").getString(
									"orderid");
							if (!TextUtils.isEmpty(oid) && !oid.equals("null")) {
								app.setOrder(true);
								// Cash orders open OrderActivity with from "new". Alipay orders
								// build a pay URL from url2 and the new order id and hand it to
								// ToAlipay.
								if (type.equals("0")) {// 现金
									Intent it = new Intent(CarerActivity.this,
											OrderActivity.class);
									it.putExtra("id", oid);
									it.putExtra("from", "new");
									startActivity(it);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								} else if (type.equals("1")
										&& !TextUtils.isEmpty(url2)) {// 支付宝
									String url = APP + url2 + oid + USERID
											+ userid + CITYID + cityid
											+ GetKey.getkey();
									ToAlipay alipay = new ToAlipay(
											CarerActivity.this, url, oid);
									alipay.toPay();
								} else if (type.equals("2")
										&& !TextUtils.isEmpty(url3)) {// 微信
									String url = APP + oid + USERID + userid
											+ CITYID + cityid + GetKey.getkey();
									ToWXpay wxpay = new ToWXpay(
											CarerActivity.this, url, oid);
									wxpay.toPay();
								}
							}
						} else {
							if (!TextUtils.isEmpty(r)) {
								showToast(json.getString("message"));
							} else {
								showToast("返回状态值错误");
							}
						}
					} catch (JSONException e) {
						Log.e("json", "==>" + e.getMessage());
						showToast("返回值解析错误");
					}
					// result is cleared again so the next order starts with no leftover body.
					result = "";
				}

				@Override
				public void onStart() {
					super.onStart();
					result = "";
					tu.showToastAlong();
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.ll_end:
			// Services with stype "1" are sold by quantity, so the end field opens the quantity
			// picker. Other services open the year/month/day end picker.
			if (stype.equals("1")) {// 购买数量
				DatePop ePop = new DatePop(this);
				ePop.showAsLocation(sv);
				ePop.startAnimation();
			} else {
				DatePop4 ePop = new DatePop4(this, allTime);
				ePop.showAsLocation(sv);
				ePop.startAnimation();
			}
			break;
		case R.id.ibtn_safe:
			// The insurance dialog opens only when there is description text. Without it, the tap
			// does nothing.
			if (!TextUtils.isEmpty(safe)) {
				showDialog();
			}
			break;
		case R.id.rl_content://详情
			if (!TextUtils.isEmpty(from)) {
				it = new Intent(this, IntroduceActivity.class);
				it.putExtra("from", from);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_review:
			if (!TextUtils.isEmpty(id)) {
				it = new Intent(this, ReviewListActivity.class);
				it.putExtra("id", id);
				it.putExtra("from", "carer");
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.ll_start:
			// The start picker opens on the saved positions sdp and stp, with allDate for dates
			// and allTime for times.
			DatePop2 sPop = new DatePop2(this, allDate, allTime, "1");
			sPop.showAsLocation(sv);
			sPop.startAnimation();
			break;
		case R.id.ll_address://服务地址
			userid = shared.getString(USERid, "");
			// Choosing an address needs a login. Otherwise the login screen opens and the address
			// picker is not shown.
			if (!TextUtils.isEmpty(userid)) {
				it = new Intent(this, AddressListActivity.class);
				it.putExtra("from", "order");
				startActivityForResult(it, ADDRESS);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, LOGIN);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			}
			break;
		case R.id.ll_cash://现金
			// The guard skips the restyle when the row is already selected. Selecting a row
			// enlarges its icon to OnSize, shrinks the other two to OffSize and changes the text
			// colours and sizes.
			if (!type.equals("0")) {
				type = "0";

				LayoutParams l2 = iv_cash.getLayoutParams();
				l2.width = OnSize;
				l2.height = OnSize;
				iv_cash.setImageResource(R.drawable.icon_cash_logo);
				tv_cash.setTextColor(0xfffda609);
				tv_cash.setTextSize(14);

				LayoutParams l1 = iv_ali.getLayoutParams();
				l1.width = OffSize;
				l1.height = OffSize;
				iv_ali.setImageResource(R.drawable.icon_alipay_off);
				tv_ali.setTextColor(getResources().getColor(R.color.word_gray));
				tv_ali.setTextSize(12);

				LayoutParams l3 = iv_wx.getLayoutParams();
				l3.width = OffSize;
				l3.height = OffSize;
				iv_wx.setImageResource(R.drawable.icon_wx_off);
				tv_wx.setTextColor(getResources().getColor(R.color.word_gray));
				tv_wx.setTextSize(12);

				ibtn_sw.setImageResource(R.drawable.icon_on);
			}
			break;
		case R.id.ll_ali://支付宝
			if (!type.equals("1")) {
				type = "1";

				LayoutParams l2 = iv_cash.getLayoutParams();
				l2.width = OffSize;
				l2.height = OffSize;
				iv_cash.setImageResource(R.drawable.icon_cash_off);
				tv_cash.setTextColor(getResources().getColor(R.color.word_gray));
				tv_cash.setTextSize(12);

				LayoutParams l1 = iv_ali.getLayoutParams();
				l1.width = OnSize;
				l1.height = OnSize;
				iv_ali.setImageResource(R.drawable.icon_alipay);
				tv_ali.setTextColor(getResources().getColor(R.color.color_pink));
				tv_ali.setTextSize(14);

				LayoutParams l3 = iv_wx.getLayoutParams();
				l3.width = OffSize;
				l3.height = OffSize;
				iv_wx.setImageResource(R.drawable.icon_wx_off);
				tv_wx.setTextColor(getResources().getColor(R.color.word_gray));
				tv_wx.setTextSize(12);

				ibtn_sw.setImageResource(R.drawable.icon_on);
			}
			break;
		case R.id.ll_wx://微信
			// The WeChat row only shows a toast. It does not change type or the icons.
			if (!type.equals("2")) {// 开通微信接口
				showToast("尚未开通微信支付");
			}
			break;
		case R.id.ibtn_sw://开关
			if (isw) {
				isw = false;
				ibtn_sw.setImageResource(R.drawable.icon_off);
			} else {
				isw = true;
				ibtn_sw.setImageResource(R.drawable.icon_on);
			}
			break;

		case R.id.btn_ok:// 提交订单
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, LOGIN);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				// Validation runs in a fixed order and stops at the first failure. A total of
				// "0.0" is rejected because Double.toString writes zero that way. For example, a
				// price of "0" times 3 days gives "0.0".
				if (!TextUtils.isEmpty(url1)) {
					start = tv_start.getText().toString();
					end = tv_end.getText().toString();
					total = tv_total.getText().toString();
					if (type.equals("2")) {
						showToast("尚未开通微信支付");
					} else if (TextUtils.isEmpty(start)) {
						showToast("请选择开始时间");
					} else if (!stype.equals("1") && TextUtils.isEmpty(end)) {
						showToast("请选择结束时间");
					} else if (TextUtils.isEmpty(days)) {
						showToast("请选择陪护时间");
					} else if (Integer.parseInt(days) < 1) {
						showToast("总天数为0");
					} else if (TextUtils.isEmpty(aid)) {
						showToast("请选择陪护地址");
					} else if (TextUtils.isEmpty(total)
							|| (total.equals("0") || total.equals("0.0") || total.equals("0.00"))) {
						showToast("实付款错误");
					} else if (TextUtils.isEmpty(carerid)) {
						showToast("陪护类型缺少无法下单");
					} else {
						toOrder();
					}
				} else {
					// When url1 is empty, no order is posted. The button only opens OrderActivity
					// with the store id.
					if (!TextUtils.isEmpty(id)) {
						it = new Intent(this, OrderActivity.class);
						it.putExtra("id", id);
						it.putExtra("from", "new");
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
			break;
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置服务类型
	 */
	private void setType(int position) {
		// Nothing is done for an empty or missing list. position must be a valid index, because
		// every field is read from listItems.get(position).
		if (listItems != null && listItems.size() > 0) {
			String unit1 = listItems.get(position).get("unit").toString();
			if (TextUtils.isEmpty(unit1) || unit1.equals("null")) {
				unit1 = "0/天";
			}
			tv_price.setText(unit1);
			// unit is the last character of the unit text. For example, "150/天" gives "天", which
			// is then used in the day-count label.
			if (unit1.length() > 0) {
				int ul = unit1.length();
				unit = unit1.substring(ul - 1);
			}

			// price must be a decimal number, or "0" when it is missing, because the popups turn
			// it into a BigDecimal.
			price = listItems.get(position).get("price").toString();
			if (TextUtils.isEmpty(price) || price.equals("null")) {
				price = "0";
			}

			String obj = listItems.get(position).get("object").toString();
			if (obj.equals("null")) {
				obj = "";
			}
			tv_object.setText(obj);

			String length = listItems.get(position).get("length").toString();
			if (length.equals("null")) {
				length = "";
			}
			tv_length.setText(length);

			stype = listItems.get(position).get("stype").toString();
			// Switching service always clears the end, days and total and moves the end positions
			// back to the next hour. This way a total is never left over from another service's
			// price or end mode.
			if (stype.equals("1")) {
				tv_end.setHint("选择购买数量");
				tv_end.setText(null);
				iv_end.setImageResource(R.drawable.icon_timenumber);

				days = "";
				end = "";
				enddate = "";
				total = "";

				String sh = matter3.format(new Date());
				int ish = Integer.parseInt(sh);
				if (ish == 23) {
					edp = 1;
					etp = 0;
				} else {
					edp = 0;
					etp = ish + 1;
				}

				tv_day_number.setText("");
				tv_total.setText(total);
			} else {
				tv_end.setHint("选择结束时间");
				tv_end.setText(null);
				iv_end.setImageResource(R.drawable.icon_time);

				days = "";
				end = "";
				enddate = "";
				total = "";

				String sh = matter3.format(new Date());
				int ish = Integer.parseInt(sh);
				if (ish == 23) {
					edp = 1;
					etp = 0;
				} else {
					edp = 0;
					etp = ish + 1;
				}

				tv_day_number.setText("");
				tv_total.setText(total);
			}

			// carerid is the service id that is posted as goodsid. The order button refuses to
			// post while it is empty.
			carerid = listItems.get(position).get("id").toString();

			if (!TextUtils.isEmpty(days) && !days.equals("0")) {
				BigDecimal p = new BigDecimal(price);
				BigDecimal num = new BigDecimal(days);
				Double to = p.multiply(num).doubleValue();
				total = Double.toString(to);
				tv_total.setText(total);
				tv_day_number.setText("共" + num + unit);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login reloads the profile with the new user id. A chosen address stores its
		// id in aid, for the order, and shows its text.
		if (requestCode == LOGIN && resultCode == LOGIN) {
			getdata();
		} else if (requestCode == ADDRESS && resultCode == ADDRESS
				&& data != null) {
			aid = data.getStringExtra("aid");
			String address = data.getStringExtra("address");
			tv_address.setText(address);
		}
	}

	protected void showDialog() {
		View showView = LayoutInflater.from(this).inflate(
				R.layout.dialog_show, null);
		TextView tv_title = (TextView) showView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) showView
				.findViewById(R.id.tv_content);
		Button btn_dismiss = (Button) showView
				.findViewById(R.id.btn_dismiss);

		// The dialog is kept in a field so the inner click listener can close it. It can also be
		// cancelled with Back or by touching outside.
		dialog = new AlertDialog.Builder(this).setCancelable(true)
				.setView(showView).create();

		tv_title.setText("劳动意外险：");
		tv_content.setText(safe);
		btn_dismiss.setText("确定");

		btn_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	/**
	 * 购买数量选择
	 */
	public class DatePop {

		private Context sContext;

		/**
		 * The quantity starts at 1 in each new popup, no matter what was picked before.
		 */
		private int num = 1;

		private PopupWindow popupWindow;
		private LinearLayout laymenu;

		private TextView tv_title;
		private Button btn_cancel;
		private Button btn_ok;
		private NumberPicker np_date;

		public DatePop(Context context) {
			this.sContext = context;
			View view = LayoutInflater.from(sContext).inflate(
					R.layout.pop_number, null);
			laymenu = (LinearLayout) view.findViewById(R.id.laymenu);

			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText("选择购买数量");

			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Accepting sets days to the picked count and total to price × count. For
					// example, price "200" and count 3 give "600.0". The count is also shown in
					// the end field.
					days = Integer.toString(num);

					BigDecimal p = new BigDecimal(price);
					BigDecimal n = new BigDecimal(days);
					Double to = p.multiply(n).doubleValue();
					total = Double.toString(to);
					tv_total.setText(total);

					tv_end.setText(days);
					tv_day_number.setText("共" + num + unit);
					popupWindow.dismiss();
				}
			});

			np_date = (NumberPicker) view.findViewById(R.id.np_date);
			np_date.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// The range is 1 to 100, so a quantity of zero cannot be picked.
			np_date.setMaxValue(100);
			np_date.setMinValue(1);
			np_date.setValue(num);
			np_date.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					num = newVal;
				}
			});

			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A background drawable is set on the popup, which lets it be dismissed by touching
			// outside once showAsLocation makes it outside-touchable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			// Dismissing plays the slide-out animation on the menu panel, whether the popup closed
			// by Cancel, OK, Back or a touch outside.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					laymenu.startAnimation(AnimationUtils.loadAnimation(
							sContext, R.anim.activity_translate_out));
				}
			});

		}

		public void showAsLocation(View parent) {
			// The popup is shown at the bottom of the parent view. It is then made focusable and
			// outside-touchable, and update() applies those flags to the popup already on screen.
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}

		public void startAnimation() {
			laymenu.startAnimation(AnimationUtils.loadAnimation(sContext,
					R.anim.activity_translate_in));
		}

	}

	/**
	 * 时间选择
	 */
	public class DatePop2 {

		private Context sContext;

		private String[][] data1;
		private String[][] data2;

		private String[] dates;
		private String[] times;

		private int dateP = 0;
		private int timeP = 0;
		/**
		 * t chooses the mode: "2" edits the end and uses edp/etp, and any other value edits the
		 * start and uses sdp/stp.
		 */
		private String type = "1";

		private PopupWindow popupWindow;
		private LinearLayout laymenu;

		private TextView tv_title;
		private Button btn_cancel;
		private Button btn_ok;
		private NumberPicker np_date;
		private NumberPicker np_time;

		/**
		 * data1 rows are {label, date} and data2 rows are {label, time}. Only column 0 is shown and
		 * column 1 is used as the value.
		 */
		public DatePop2(Context context, String[][] data1, String[][] data2,
				String t) {
			this.sContext = context;
			this.data1 = data1;
			this.data2 = data2;
			this.type = t;

			dates = new String[data1.length];

			for (int i = 0; i < data1.length; i++) {
				dates[i] = data1[i][0];
			}

			times = new String[data2.length];

			for (int i = 0; i < data2.length; i++) {
				times[i] = data2[i][0];
			}

			View view = LayoutInflater.from(sContext).inflate(
					R.layout.pop_time, null);
			laymenu = (LinearLayout) view.findViewById(R.id.laymenu);

			tv_title = (TextView) view.findViewById(R.id.tv_title);

			if (type.equals("2")) {// end
				tv_title.setText("选择服务结束日期");
				dateP = edp;
				timeP = etp;
			} else {// start
				tv_title.setText("选择服务开始日期");
				dateP = sdp;
				timeP = stp;
			}

			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picked time joins the date value and the time value with a space, for
					// example "yyyy-MM-dd" + " " + the time value. matter2 must be able to parse
					// the result.
					String etime = data1[dateP][1] + " " + data2[timeP][1];
					// In end mode with a start already set, the end must come after the start.
					// Otherwise a toast shows and the popup stays open.
					if (type.equals("2")) {
						if (!TextUtils.isEmpty(start)
								&& !TextUtils.isEmpty(startdate)) {
							try {
								Date sd = matter2.parse(start);
								Date ed = matter2.parse(etime);
								if (ed.after(sd)) {
									end = etime;
									tv_end.setText(end);
									enddate = data1[dateP][1];

									Date ds = matter2.parse(start);
									Date de = matter2.parse(end);
									Calendar cs = Calendar
											.getInstance(Locale.CHINA);
									Calendar ce = Calendar
											.getInstance(Locale.CHINA);
									cs.setTime(ds);
									ce.setTime(de);
									// 相差天数，四舍五入
									double dayCount = (ce.getTimeInMillis() - cs
											.getTimeInMillis()) / (24 * 60 * 60 * 1000d);
									BigDecimal mm = new BigDecimal(dayCount);
									int dd = (int) mm.setScale(0,
											BigDecimal.ROUND_HALF_UP).doubleValue();
									if (dd < 1) {
										dd = 1;
									}
									days = Integer.toString(dd);

									BigDecimal p = new BigDecimal(price);
									BigDecimal num = new BigDecimal(days);
									Double to = p.multiply(num).doubleValue();
									total = Double.toString(to);
									tv_total.setText(total);

									tv_day_number.setText("共" + days + unit);
									// The picked positions are saved only when the choice is
									// accepted, so the next popup opens where this one was
									// accepted.
									edp = dateP;
									etp = timeP;
									popupWindow.dismiss();
								} else {
									showToast("结束时间必须大于开始时间");
								}
							} catch (ParseException e) {
								Log.e("date", "==>" + e.getMessage());
							}
						} else {
							Date nd = new Date();
							Date sdd = null;
							try {
								sdd = matter2.parse(etime);
							} catch (ParseException e1) {
								Log.e("date", "==>" + e1.getMessage());
							}
							// Without a start, an end is accepted if it is not in the past. If the
							// text cannot be parsed, sdd stays null and the end is accepted
							// unchecked.
							if (sdd != null && nd.after(sdd)) {
								showToast("结束时间不能比当前时间早");
							} else {
								end = etime;
								enddate = data1[dateP][1];
								tv_end.setText(end);

								edp = dateP;
								etp = timeP;
								popupWindow.dismiss();
							}
						}
					} else {
						Date nd = new Date();
						Date sdd = null;
						try {
							sdd = matter2.parse(etime);
						} catch (ParseException e1) {
							Log.e("date", "==>" + e1.getMessage());
						}
						// A start in the past is refused in every case. If an end already exists,
						// the new start must also be earlier than that end, and then days and
						// total are recomputed.
						if (sdd != null && nd.after(sdd)) {
							showToast("开始时间不能比当前时间早");
						} else {
							if (!TextUtils.isEmpty(end)
									&& !TextUtils.isEmpty(enddate)) {
								try {
									Date sd = matter2.parse(etime);
									Date ed = matter2.parse(end);
									if (ed.after(sd)) {
										start = etime;
										tv_start.setText(start);
										startdate = data1[dateP][1];

										Date ds = matter2.parse(start);
										Date de = matter2.parse(end);
										Calendar cs = Calendar
												.getInstance(Locale.CHINA);
										Calendar ce = Calendar
												.getInstance(Locale.CHINA);
										cs.setTime(ds);
										ce.setTime(de);
										// 相差天数，四舍五入
										double dayCount = (ce.getTimeInMillis() - cs
												.getTimeInMillis())
												/ (24 * 60 * 60 * 1000d);
										BigDecimal mm = new BigDecimal(dayCount);
										int dd = (int) mm.setScale(0,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue();
										if (dd < 1) {
											dd = 1;
										}
										days = Integer.toString(dd);

										BigDecimal p = new BigDecimal(price);
										BigDecimal num = new BigDecimal(days);
										Double to = p.multiply(num).doubleValue();
										total = Double.toString(to);
										tv_total.setText(total);

										sdp = dateP;
										stp = timeP;
										tv_day_number.setText("共" + days + unit);
										popupWindow.dismiss();
									} else {
										showToast("结束时间必须大于开始时间");
									}
								} catch (ParseException e) {
									Log.e("date", "==>" + e.getMessage());
								}
							} else {
								// With no end yet, only the start and its positions are stored.
								// days and total wait until an end is picked.
								start = etime;
								startdate = data1[dateP][1];
								tv_start.setText(start);
								sdp = dateP;
								stp = timeP;
								popupWindow.dismiss();
							}
						}
					}
				}
			});

			np_date = (NumberPicker) view.findViewById(R.id.np_date);
			np_date.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_date.setDisplayedValues(dates);
			// The picker shows the label column but returns indices, so dateP and timeP are row
			// numbers into data1 and data2.
			np_date.setMaxValue(dates.length - 1);
			np_date.setMinValue(0);
			if (type.equals("2")) {// end
				np_date.setValue(edp);
			} else {
				np_date.setValue(sdp);
			}
			np_date.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					dateP = newVal;
				}
			});

			np_time = (NumberPicker) view.findViewById(R.id.np_time);
			np_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_time.setDisplayedValues(times);
			np_time.setMaxValue(times.length - 1);
			np_time.setMinValue(0);
			if (type.equals("2")) {// end
				np_time.setValue(etp);
			} else {
				np_time.setValue(stp);
			}
			np_time.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					timeP = newVal;
				}
			});

			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					laymenu.startAnimation(AnimationUtils.loadAnimation(
							sContext, R.anim.activity_translate_out));
				}
			});

		}

		public void showAsLocation(View parent) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}

		public void startAnimation() {
			laymenu.startAnimation(AnimationUtils.loadAnimation(sContext,
					R.anim.activity_translate_in));
		}

	}

	/**
	 * 结束日选择（日期控件）
	 */
	public class DatePop3 {

		private Context sContext;


		private String[][] data2;

		private String[] times;

		private int timeP = 0;
		private String endDate = "";

		private PopupWindow popupWindow;
		private LinearLayout laymenu;

		private TextView tv_title;
		private Button btn_cancel;
		private Button btn_ok;
		private DatePicker dp_date;
		private NumberPicker np_time;

		public DatePop3(Context context, String[][] data2) {
			this.sContext = context;
			this.data2 = data2;

			times = new String[data2.length];

			for (int i = 0; i < data2.length; i++) {
				times[i] = data2[i][0];
			}

			View view = LayoutInflater.from(sContext).inflate(
					R.layout.pop_timeend, null);
			laymenu = (LinearLayout) view.findViewById(R.id.laymenu);

			tv_title = (TextView) view.findViewById(R.id.tv_title);

			tv_title.setText("选择服务结束日期");
			// The time starts at the saved end position, and endDate starts from the default end
			// date fields.
			timeP = etp;

			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks and the day-count rounding match DatePop2's end mode. The
					// difference is that the date comes from the DatePicker text instead of a row
					// of allDate.
					if (!TextUtils.isEmpty(endDate)) {
						String etime = endDate + " " + data2[timeP][1];

						if (!TextUtils.isEmpty(start)
								&& !TextUtils.isEmpty(startdate)) {
							try {
								Date sd = matter2.parse(start);
								Date ed = matter2.parse(etime);
								if (ed.after(sd)) {
									end = etime;
									tv_end.setText(end);
									enddate = endDate;

									Date ds = matter2.parse(start);
									Date de = matter2.parse(end);
									Calendar cs = Calendar
											.getInstance(Locale.CHINA);
									Calendar ce = Calendar
											.getInstance(Locale.CHINA);
									cs.setTime(ds);
									ce.setTime(de);
									// 相差天数，四舍五入
									double dayCount = (ce.getTimeInMillis() - cs
											.getTimeInMillis()) / (24 * 60 * 60 * 1000d);
									BigDecimal mm = new BigDecimal(dayCount);
									int dd = (int) mm.setScale(0,
											BigDecimal.ROUND_HALF_UP).doubleValue();
									if (dd < 1) {
										dd = 1;
									}
									days = Integer.toString(dd);

									BigDecimal p = new BigDecimal(price);
									BigDecimal num = new BigDecimal(days);
									Double to = p.multiply(num).doubleValue();
									total = Double.toString(to);
									tv_total.setText(total);

									etp = timeP;

									tv_day_number.setText("共" + days + unit);
									popupWindow.dismiss();
								} else {
									showToast("结束时间必须大于开始时间");
								}
							} catch (ParseException e) {
								Log.e("date", "==>" + e.getMessage());
							}
						} else {
							Date nd = new Date();
							Date sdd = null;
							try {
								sdd = matter2.parse(etime);
							} catch (ParseException e1) {
								Log.e("date", "==>" + e1.getMessage());
							}
							if (sdd != null && nd.after(sdd)) {
								showToast("结束时间不能比当前时间早");
							} else {
								end = etime;
								enddate = endDate;
								tv_end.setText(end);

								etp = timeP;
								popupWindow.dismiss();
							}
						}
					} else {
						showToast("请选择服务结束日期");
					}
				}
			});

			dp_date = (DatePicker) view.findViewById(R.id.dp_date);
			dp_date.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			String mm;
			// The month and day are zero-padded to build "yyyy-MM-dd". For example, month 3 and
			// day 7 give "-03-07".
			if (mMonth < 10) {
				mm = "0" + mMonth;
			} else {
				mm = String.valueOf(mMonth);
			}
			String dd;
			if (mDay < 10) {
				dd = "0" + mDay;
			} else {
				dd = String.valueOf(mDay);
			}
			endDate = String.valueOf(mYear) + "-" + mm + "-" + dd;
			// DatePicker hands onDateChanged a month counted from 0. One is added before padding,
			// so the returned month 0 becomes "01".
			dp_date.init(mYear, mMonth, mDay, new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The change handler writes straight into the activity's mYear, mMonth and
					// mDay, even if the popup is then cancelled.
					mYear = year;
					String mm;
					if (monthOfYear <= 8) {
						mMonth = monthOfYear + 1;
						mm = "0" + mMonth;
					} else {
						mMonth = monthOfYear + 1;
						mm = String.valueOf(mMonth);
					}
					String dd;
					if (dayOfMonth <= 9) {
						mDay = dayOfMonth;
						dd = "0" + mDay;
					} else {
						mDay = dayOfMonth;
						dd = String.valueOf(mDay);
					}
					endDate = String.valueOf(mYear) + "-" + mm + "-" + dd;
				}
			});

			np_time = (NumberPicker) view.findViewById(R.id.np_time);
			np_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_time.setDisplayedValues(times);
			np_time.setMaxValue(times.length - 1);
			np_time.setMinValue(0);
			np_time.setValue(etp);
			np_time.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					timeP = newVal;
				}
			});

			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					laymenu.startAnimation(AnimationUtils.loadAnimation(
							sContext, R.anim.activity_translate_out));
				}
			});

		}

		public void showAsLocation(View parent) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}

		public void startAnimation() {
			laymenu.startAnimation(AnimationUtils.loadAnimation(sContext,
					R.anim.activity_translate_in));
		}

	}

	/**
	 * 结束日选择（年月日）
	 */
	public class DatePop4 {

		private Context sContext;

		private String[][] data2;
		private String[] times;

		private int timeP = 0;
		private String endDate = "";

		private PopupWindow popupWindow;
		private LinearLayout laymenu;

		private TextView tv_title;
		private Button btn_cancel;
		private Button btn_ok;

		private NumberPicker np_year;
		private NumberPicker np_month;
		private NumberPicker np_day;
		private NumberPicker np_time;

		/**
		 * These start from the activity's default end date when the popup is built. They follow
		 * the pickers and are copied back only when the choice is accepted.
		 */
		private int yearV = mYear;
		private int monthV = mMonth;
		private int dayV = mDay;

		public DatePop4(Context context, String[][] data2) {
			this.sContext = context;
			this.data2 = data2;

			times = new String[data2.length];

			for (int i = 0; i < data2.length; i++) {
				times[i] = data2[i][0];
			}

			View view = LayoutInflater.from(sContext).inflate(
					R.layout.pop_timeend2, null);
			laymenu = (LinearLayout) view.findViewById(R.id.laymenu);

			tv_title = (TextView) view.findViewById(R.id.tv_title);

			tv_title.setText("选择服务结束日期");
			timeP = etp;

			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String mm;
					if (monthV < 10) {
						mm = "0" + monthV;
					} else {
						mm = String.valueOf(monthV);
					}
					String ddd;
					if (dayV < 10) {
						ddd = "0" + dayV;
					} else {
						ddd = String.valueOf(dayV);
					}
					// The date is rebuilt from the picker values on every accept. For example,
					// year 2, month 9 and day 5 in padded form give "…-09-05".
					endDate = String.valueOf(yearV) + "-" + mm + "-" + ddd;
					if (!TextUtils.isEmpty(endDate)) {
						String etime = endDate + " " + data2[timeP][1];

						if (!TextUtils.isEmpty(start)
								&& !TextUtils.isEmpty(startdate)) {
							try {
								Date sd = matter2.parse(start);
								Date ed = matter2.parse(etime);
								if (ed.after(sd)) {
									end = etime;
									tv_end.setText(end);
									enddate = endDate;

									Date ds = matter2.parse(start);
									Date de = matter2.parse(end);
									Calendar cs = Calendar
											.getInstance(Locale.CHINA);
									Calendar ce = Calendar
											.getInstance(Locale.CHINA);
									cs.setTime(ds);
									ce.setTime(de);
									// 相差天数，四舍五入
									double dayCount = (ce.getTimeInMillis() - cs
											.getTimeInMillis()) / (24 * 60 * 60 * 1000d);
									BigDecimal mmd = new BigDecimal(dayCount);
									int dd = (int) mmd.setScale(0,
											BigDecimal.ROUND_HALF_UP).doubleValue();
									if (dd < 1) {
										dd = 1;
									}
									days = Integer.toString(dd);

									BigDecimal p = new BigDecimal(price);
									BigDecimal num = new BigDecimal(days);
									Double to = p.multiply(num).doubleValue();
									total = Double.toString(to);
									tv_total.setText(total);

									// On accept, the time position and the picked date become the
									// new defaults, so the next end picker opens on them.
									etp = timeP;
									mYear = yearV;
									mMonth = monthV;
									mDay = dayV;

									tv_day_number.setText("共" + days + unit);
									popupWindow.dismiss();
								} else {
									showToast("结束时间必须大于开始时间");
								}
							} catch (ParseException e) {
								Log.e("date", "==>" + e.getMessage());
							}
						} else {
							Date nd = new Date();
							Date sdd = null;
							try {
								sdd = matter2.parse(etime);
							} catch (ParseException e1) {
								Log.e("date", "==>" + e1.getMessage());
							}
							if (sdd != null && nd.after(sdd)) {
								showToast("结束时间不能比当前时间早");
							} else {
								end = etime;
								enddate = endDate;
								tv_end.setText(end);

								etp = timeP;
								mYear = yearV;
								mMonth = monthV;
								mDay = dayV;
								popupWindow.dismiss();
							}
						}
					} else {
						showToast("请选择服务结束日期");
					}
				}
			});

			np_year = (NumberPicker) view.findViewById(R.id.np_year);
			np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			np_month = (NumberPicker) view.findViewById(R.id.np_month);
			np_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			np_day = (NumberPicker) view.findViewById(R.id.np_day);
			np_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			// 基准时间
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			int Nyear = calendar.get(Calendar.YEAR);
			int Nmonth = calendar.get(Calendar.MONTH);
			Nmonth++;
			int Nday = calendar.get(Calendar.DAY_OF_MONTH);

			String sh = matter3.format(new Date());
			int ish = Integer.parseInt(sh);
			if (ish == 23) {
				int numday = getDaysOfMonth(Nyear, Nmonth);
				if (Nday == numday) {
					Nday = 1;
					if (Nmonth == 12) {
						Nyear++;
						Nmonth = 1;
					} else {
						Nmonth++;
					}
				} else {
					Nday++;
				}
			}

			// 年份范围：基准年至下一年
			np_year.setMaxValue(Nyear + 1);
			np_year.setMinValue(Nyear);
			np_year.setValue(mYear);
			if (mYear == Nyear) {
				np_month.setMaxValue(12);
				np_month.setMinValue(Nmonth);
				np_month.setValue(mMonth);

				int numday = getDaysOfMonth(mYear, mMonth);
				np_day.setMaxValue(numday);
				if (mMonth == Nmonth) {
					np_day.setMinValue(Nday);
				} else {
					np_day.setMinValue(1);
				}
				if (mDay <= numday) {
					np_day.setValue(mDay);
				} else {
					// A saved day past the month's end falls back to 1. NumberPicker then clamps
					// that to the minimum, so in the base month it becomes the base day.
					np_day.setValue(1);
				}
			} else {
				np_month.setMaxValue(12);
				np_month.setMinValue(1);
				np_month.setValue(mMonth);
				int numday = getDaysOfMonth(mYear, mMonth);
				np_day.setMaxValue(numday);
				np_day.setMinValue(1);
				if (mDay <= numday) {
					np_day.setValue(mDay);
				} else {
					np_day.setValue(1);
				}
			}

			np_year.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					// The base date is worked out again on each change, so a popup left open
					// across hour 23 uses the new floor.
					yearV = newVal;
					// 基准时间
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					int Nyear = calendar.get(Calendar.YEAR);
					int Nmonth = calendar.get(Calendar.MONTH);
					Nmonth++;
					int Nday = calendar.get(Calendar.DAY_OF_MONTH);

					String sh = matter3.format(new Date());
					int ish = Integer.parseInt(sh);
					if (ish == 23) {
						int numday = getDaysOfMonth(Nyear, Nmonth);
						if (Nday == numday) {
							Nday = 1;
							if (Nmonth == 12) {
								Nyear++;
								Nmonth = 1;
							} else {
								Nmonth++;
							}
						} else {
							Nday++;
						}
					}

					if (newVal == Nyear) {
						np_month.setMaxValue(12);
						np_month.setMinValue(Nmonth);
						np_month.setValue(monthV);
					} else {
						np_month.setMaxValue(12);
						np_month.setMinValue(1);
						np_month.setValue(monthV);
					}
					// The new range may have moved the shown month, and the end takes the month shown.
					monthV = np_month.getValue();
					// The day range is built again for that year and month, with the base-day floor,
					// and the end takes the day shown.
					np_day.setMaxValue(getDaysOfMonth(yearV, monthV));
					np_day.setMinValue(yearV == Nyear && monthV == Nmonth ? Nday : 1);
					dayV = np_day.getValue();
				}

			});

			np_month.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					monthV = newVal;
					// 基准时间
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					int Nyear = calendar.get(Calendar.YEAR);
					int Nmonth = calendar.get(Calendar.MONTH);
					Nmonth++;
					int Nday = calendar.get(Calendar.DAY_OF_MONTH);

					String sh = matter3.format(new Date());
					int ish = Integer.parseInt(sh);
					if (ish == 23) {
						int numday = getDaysOfMonth(Nyear, Nmonth);
						if (Nday == numday) {
							Nday = 1;
							if (Nmonth == 12) {
								Nyear++;
								Nmonth = 1;
							} else {
								Nmonth++;
							}
						} else {
							Nday++;
						}
					}

					// The day range is rebuilt for the new month. For example, moving from a
					// day-31 month to a 30-day month sets day 1. In the base month NumberPicker
					// raises that to the base day, and dayV takes the value shown.
					if (yearV == Nyear && monthV == Nmonth) {
						int numday = getDaysOfMonth(yearV, monthV);
						np_day.setMaxValue(numday);
						np_day.setMinValue(Nday);
						if (dayV <= numday) {
							np_day.setValue(dayV);
						} else {
							np_day.setValue(1);
						}
					} else {
						int numday = getDaysOfMonth(yearV, monthV);
						np_day.setMaxValue(numday);
						np_day.setMinValue(1);
						if (dayV <= numday) {
							np_day.setValue(dayV);
						} else {
							np_day.setValue(1);
						}
					}
					// The new range may have moved the shown day, and the end takes the day shown.
					dayV = np_day.getValue();
				}
			});

			np_day.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					dayV = newVal;
				}
			});

			np_time = (NumberPicker) view.findViewById(R.id.np_time);
			np_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_time.setDisplayedValues(times);
			// The time picker shows the label column and returns a row index into data2, and it
			// opens at the saved end position etp.
			np_time.setMaxValue(times.length - 1);
			np_time.setMinValue(0);
			np_time.setValue(etp);
			np_time.setOnValueChangedListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					timeP = newVal;
				}
			});

			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					laymenu.startAnimation(AnimationUtils.loadAnimation(
							sContext, R.anim.activity_translate_out));
				}
			});

		}

		public void showAsLocation(View parent) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}

		public void startAnimation() {
			laymenu.startAnimation(AnimationUtils.loadAnimation(sContext,
					R.anim.activity_translate_in));
		}

	}

	/*
	 * 根据年月日计算该月天数
	 */
	private static int getDaysOfMonth(int year, int month) {
		int days;
		// Returns the day count for a month from 1 to 12. Any month not in the two lists, February
		// included, uses the leap-year rule: a year divisible by 4 but not 100, or divisible by
		// 400, gives 29 days. For example, a year divisible by 100 but not 400 gives 28.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			days = 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			days = 30;
		} else {
			if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
				days = 29;
			} else {
				days = 28;
			}
		}
		return days;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mQueue is created in init(), so this check only matters if the screen is destroyed before that.
		if (mQueue != null) {
			// cancelAll(this) matches the tag set in getdata, so the profile request does not call
			// back into a destroyed screen. stop() then ends the queue's threads.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is "ChaperonePerson" + from. onPause ends the same name, so
		// onPageStart and onPageEnd calls always pair up.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ChaperonePerson" + from);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ChaperonePerson" + from);
	}

	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the one on screen instead of waiting
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * 检测按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation. Every other key gets the default
		// handling.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
