/*
 * Shows a paged, pull-to-refresh list of carers for one category and lets the user narrow it by
 * price, age, region, a local filter list and a search keyword. onCreate reads the category from
 * the launching Intent, asks the server for the price, age and region menus, then requests the
 * first page; each chosen condition lives in a field and is sent on every list request. Pulling
 * down reloads page one and rebuilds the adapter, while pulling up works out the next page from
 * the current row count and fetches it through loadmore. The isover and finish_load flags gate
 * paging, and status records which SpPop dropdown is open so its pick and arrow icon update the
 * right condition. Every Volley request is tagged with this activity so they can be cancelled
 * together when a new condition is chosen or the screen is destroyed.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.CarerListAdapter;
import com.talrinex.aixinpeihu.adapters.TextListAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarelistActivity extends Activity implements OnClickListener {
	// ui
	private ToastUtils tu;
	/**
	 * Each filter bar has a clickable LinearLayout, a TextView that shows the chosen item's name
	 * and an ImageView arrow that turns up while its dropdown is open and back down when it is
	 * dismissed.
	 */
	private LinearLayout ll_sp, ll_price, ll_age, ll_area, ll_filter;
	private ImageView iv_price, iv_age, iv_area, iv_filter;
	private RelativeLayout rl_none;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private CarerListAdapter myAdapter;
	private EditText et_search;
	private ImageButton ibtn_back, ibtn_search;
	private TextView tv_title, tv_price, tv_age, tv_area, tv_filter;
	private Toast mToast;
	// 列表
	private List<Map<String, Object>> listItems;
	/**
	 * Dropdown menus as lists of maps with "name" and "id" keys; the "id" of the picked row
	 * becomes the matching query value. Price, age and area arrive from the server, filterList is
	 * built locally in getSp.
	 */
	private List<Map<String, Object>> priceList;
	private List<Map<String, Object>> ageList;
	private List<Map<String, Object>> areaList;
	private List<Map<String, Object>> filterList;
	// 请求队列
	private RequestQueue mQueue;
	// 全局应用
	private MyApp app;
	// 链接地址
	private final String APP = "http://api.service.example/";
	/**
	 * URL pieces are joined in a fixed order after APP; each condition prefix is always sent even
	 * when its value is empty, so an empty value means "no restriction" to the request.
	 */
	private final String USERID = "&userid=";
	private final String CITYID = "&cityid=";
	private final String PRICE = "&price=";
	private final String AGE = "&age=";
	private final String AREA = "&regionid=";
	private final String FILTER = "&ctype=";
	private final String SEARCH = "&keyword=";
	private final String PAGE = "&page=";
	private final String urls = "?action=app&do=storelist&cateid=";
	private final String url1 = "?action=app&do=condition&cateid=";
	private final String ATLON = "&lon=";
	private final String ATLAT = "&lat=";

	/**
	 * Key arrays handed to JSONResolve in pairs: 1 and 2 for carer rows, 3 and 4 for regions, 5
	 * and 6 for prices, 7 and 8 for ages.
	 */
	private final String[] itemname1 = JSONDATA.CarerList1;
	private final String[] itemname2 = JSONDATA.CarerList2;
	private final String[] itemname3 = JSONDATA.AreaPop1;
	private final String[] itemname4 = JSONDATA.AreaPop2;
	private final String[] itemname5 = JSONDATA.PricePop1;
	private final String[] itemname6 = JSONDATA.PricePop2;
	private final String[] itemname7 = JSONDATA.AgePop1;
	private final String[] itemname8 = JSONDATA.AgePop2;

	/**
	 * Page number used by getdata; nothing in this class changes it, so getdata always asks for
	 * page 1 and replaces the list.
	 */
	private int count = 1;
	/**
	 * Derived on each pull-up from the row count; loadmore sends nextpage.
	 */
	private int currentpage;
	private int nextpage;
	/**
	 * Rows per page. A response with fewer rows than this marks the end of the list.
	 */
	private int pagesize = 10;
	/**
	 * True once a response showed no more rows; pull-up then only closes the indicator.
	 */
	private boolean isover = false;
	/**
	 * False only while a loadmore request is in flight; dropdowns, search and pull-down wait until
	 * it is true again.
	 */
	private boolean finish_load = true;
	// 数据
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	private SharedPreferences shared;
	private String userid = "";
	private String cityid = "";
	private String lon = "";
	private String lat = "";
	/**
	 * Which dropdown is open: 1 price, 2 age, 3 area, 4 filter. SpPop reads it both on item click
	 * and on dismiss.
	 */
	private int status = 1;
	/**
	 * Current conditions; empty means not set. search holds the URL-encoded keyword, not the raw
	 * text.
	 */
	private String price = "";
	private String age = "";
	private String area = "";
	private String filter = "";
	private String search = "";
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must come first: getSp needs shared, mQueue, type and cityid, and getdata also
		// needs the list views it sets up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carelist);
		// 隐藏标题栏
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		// 初始化
		init();
		// 取sp值
		getSp();
		// 获取数据
		getdata();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 返回按钮
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		// Back and search buttons and the four filter bars all route to onClick.
		ibtn_back.setOnClickListener(this);
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 搜索按钮
		ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
		ibtn_search.setOnClickListener(this);
		// 无数据界面
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		// 搜索
		et_search = (EditText) findViewById(R.id.et_search);
		// 筛选栏
		ll_sp = (LinearLayout) findViewById(R.id.ll_sp);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_price.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_price = (ImageView) findViewById(R.id.iv_price);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_age.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		iv_age = (ImageView) findViewById(R.id.iv_age);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		tv_area = (TextView) findViewById(R.id.tv_area);
		iv_area = (ImageView) findViewById(R.id.iv_area);
		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		ll_filter.setOnClickListener(this);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		iv_filter = (ImageView) findViewById(R.id.iv_filter);
		// 列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置可上下拉加载
		mPullRefreshListView.setMode(Mode.BOTH);
		// 隐藏进度提示
		mPullRefreshListView.setShowIndicator(false);
		// 设置上拉下拉时显示的提示
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		// 刷新监听
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down while a load-more request is running does not start a second
						// request; the indicator is just closed after one second.
						if (finish_load) {
							getdata();
						} else {
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000L);
						}
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// listItems is null before the first successful response, so size stays 0
						// and no paging happens.
						int size = 0;
						if (listItems != null) {
							size = listItems.size();
						}
						// Paging needs at least one full page on screen. The condition reads size
						// >= pagesize.
						if (!isover && finish_load
								&& (size > pagesize || size == pagesize)) {
							// Pages are rounded up: 20 rows give page 2 and nextpage 3; 25 rows
							// give page 3 and nextpage 4.
							currentpage = size % pagesize == 0 ? size / pagesize
									: size / pagesize + 1;
							nextpage = currentpage + 1;
							// Cleared before the request starts so a second pull-up cannot fire
							// loadmore twice; the response or error listener sets it back to true.
							finish_load = false;
							loadmore();
						} else {
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000L);
						}
					}
				});
		list = mPullRefreshListView.getRefreshableView();
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position counts the header row the pull-to-refresh list adds at the top, so one
				// is subtracted to index listItems: position 1 reads row 0.
				String id = listItems.get(position - 1).get("id").toString();
				// Rows whose id is empty or the text "null" do not open the detail screen.
				if (!TextUtils.isEmpty(id) && !id.equals("null")) {
					Intent it = new Intent(CarelistActivity.this,
							CarerActivity.class);// 跳转
					it.putExtra("id", id);
					// The category travels to CarerActivity as "from" so it knows which list it
					// came from.
					it.putExtra("from", type);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);// 动画效果
				}
			}
		});
		// 共享参数
		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		// 声明请求队列
		mQueue = Volley.newRequestQueue(CarelistActivity.this);
		// 取全局变量
		app = (MyApp) getApplication();
		// City and coordinates come from the application object once, at creation; later changes
		// there are not seen by this screen.
		cityid = app.getCityid();
		lon = app.getLon();
		lat = app.getLat();
		// 获取类型
		type = this.getIntent().getStringExtra("type");
		// The launching Intent must carry a "type" extra. "1" to "4" pick the title; any other
		// value falls back to the hospital title but is still sent as the category id.
		if (type.equals("1")) {// 医院陪护
			tv_title.setText(getResources().getString(R.string.hospital_chaperone));
		} else if(type.equals("2")) {// 家庭陪护
			tv_title.setText(getResources().getString(R.string.family_chaperone));
		} else if(type.equals("3")) {// 育婴
			tv_title.setText(getResources().getString(R.string.children_chaperone));
		} else if(type.equals("4")) {// 健康顾问
			tv_title.setText(getResources().getString(R.string.health_consultant));
		} else {
			tv_title.setText(getResources().getString(R.string.hospital_chaperone));
		}
	}

	/**
	 * 获取sp值
	 */
	private void getSp() {
		int i;
		if (TextUtils.isEmpty(url1)) {
			// 本地菜单值
			String[][] areas = UIDATA.AreaList;
			int s = areas.length;
			areaList = new ArrayList<Map<String, Object>>();
			for (i = 0; i < s; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", areas[i][0]);
				map.put("id", areas[i][1]);
				areaList.add(map);
			}
			String[][] prices = UIDATA.PriceList;
			int s1 = prices.length;
			priceList = new ArrayList<Map<String, Object>>();
			for (i = 0; i < s1; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", prices[i][0]);
				map.put("id", prices[i][1]);
				priceList.add(map);
			}
			String[][] ages = UIDATA.AgeList;
			int s2 = ages.length;
			ageList = new ArrayList<Map<String, Object>>();
			for (i = 0; i < s2; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", ages[i][0]);
				map.put("id", ages[i][1]);
				ageList.add(map);
			}
		} else {
			// 获取菜单值
			userid = shared.getString(USERid, "");
			// Menu request for this category, user and city; GetKey.getkey() is appended last on
			// every request URL.
			String url = APP + url1 + type + USERID + userid + CITYID + cityid
					+ GetKey.getkey();
			// 通过Request的子类StringRequest指定访问网络的返回类型是String
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								// 解析json
								JSONObject json = new JSONObject(result);
								// 获取返回状态
								String code = json.getString("code");
								// Only code "000" counts as success; a non-empty other code shows
								// the server's message, an empty code a fixed error text.
								if (code.equals("000")) {// 返回状态正常时
									JSONObject js = json.getJSONObject("data");
									// Each menu gets a leading entry with an empty id, so choosing
									// it clears that condition. If the server sends no items, the
									// menu holds only that entry.
									String dd = js.getString("regionlist");
									if (!TextUtils.isEmpty(dd)
											&& !dd.equals("null")) {
										JSONResolve jr = new JSONResolve(dd,
												itemname3, itemname4);
										areaList = jr.getlistItems();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "区域划分");
										map.put("id", "");
										areaList.add(0, map);
									} else {
										areaList = new ArrayList<Map<String, Object>>();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "区域划分");
										map.put("id", "");
										areaList.add(map);
									}
									String prices = js.getString("price");
									if (!TextUtils.isEmpty(prices)
											&& !prices.equals("null")) {
										JSONResolve jr = new JSONResolve(prices,
												itemname5, itemname6);
										priceList = jr.getlistItems();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "价格区间");
										map.put("id", "");
										priceList.add(0, map);
									} else {
										priceList = new ArrayList<Map<String, Object>>();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "价格区间");
										map.put("id", "");
										priceList.add(map);
									}
									String ages = js.getString("age");
									if (!TextUtils.isEmpty(ages)
											&& !ages.equals("null")) {
										JSONResolve jr = new JSONResolve(ages,
												itemname7, itemname8);
										ageList = jr.getlistItems();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "年龄区间");
										map.put("id", "");
										ageList.add(0, map);
									} else {
										ageList = new ArrayList<Map<String, Object>>();
										// 加入菜单
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", "年龄区间");
										map.put("id", "");
										ageList.add(map);
									}
								} else if(!TextUtils.isEmpty(code)){
									// 显示信息
									showToast(json.getString("message"));
								} else {
									showToast("菜单返回状态值错误");
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("菜单返回值解析错误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							// Menu failures are only logged; the price, age and area lists stay
							// null and their bars ignore clicks.
							Log.d("error", "==>" + e.toString());
						}
					}) {
				/**
				 * 重写getRetryPolicy()方法，设置请求超时为5秒
				 */
				@Override
				public RetryPolicy getRetryPolicy() {
					// Applies to this menu request only: 5000 ms timeout, one retry, and a backoff
					// multiplier of 1.0 so the retry keeps the same timeout. List requests use
					// Volley's defaults.
					RetryPolicy retryPolicy = new DefaultRetryPolicy(5 * 1000, 1,
							1.0f);
					return retryPolicy;
				}
			};
			// 将请求添加到队列中
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		}
		// 加载筛选的值
		String[][] filters = UIDATA.FilterList;
		int s3 = filters.length;
		filterList = new ArrayList<Map<String, Object>>();
		for (i = 0; i < s3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", filters[i][0]);
			map.put("id", filters[i][1]);
			filterList.add(map);
		}
	}

	/**
	 * 获取数据
	 */
	private void getdata() {
		if (!TextUtils.isEmpty(urls)) {
			// Read again on every load so a login made on another screen is picked up.
			userid = shared.getString(USERid, "");
			// Every condition is always sent, even when empty. For example, type 2 gives
			// "?action=app&do=storelist&cateid=2&userid=…&price=&regionid=…&page=1" followed by
			// the key.
			String url = APP + urls + type + USERID + userid + CITYID + cityid
					+ ATLON + lon + ATLAT + lat + PRICE + price + AREA + area
					+ AGE + age + FILTER + filter + SEARCH + search + PAGE
					+ count + GetKey.getkey();
			// A fresh load can page again; a short first page sets it back to true below.
			isover = false;// 是否加载完成
			// A new ToastUtils is created and shown on each call and cancelled in the response or
			// error listener.
			tu = new ToastUtils(this);
			tu.showToastAlong();
			// 通过Request的子类StringRequest指定访问网络的返回类型是String
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {// 正确时
							// Closed first so the pull indicator stops whatever the response
							// holds.
							mPullRefreshListView.onRefreshComplete();
							try {
								// 解析json
								JSONObject json = new JSONObject(result);
								// 获取返回状态
								String code = json.getString("code");
								if (code.equals("000")) {// 返回状态正常时
									String dd = json.getString("data");
									// An empty string, "null" or "[]" all count as no data: the
									// empty-state view shows and the list hides.
									if (TextUtils.isEmpty(dd)
											|| dd.equals("null")
											|| dd.equals("[]")) {// 如果没有返回值
										// 无数据
										rl_none.setVisibility(View.VISIBLE);
										// 隐藏
										mPullRefreshListView
												.setVisibility(View.GONE);
									} else {
										// 无数据
										rl_none.setVisibility(View.GONE);
										// 设置列表
										JSONResolve jr = new JSONResolve(dd,
												itemname1, itemname2);
										// A new adapter replaces the old one, so a reload after a
										// new condition discards rows loaded earlier by loadmore.
										listItems = jr.getlistItems(); // 转化为列表
										// 创建适配器
										myAdapter = new CarerListAdapter(
												CarelistActivity.this,
												listItems);
										// 显示
										mPullRefreshListView
												.setVisibility(View.VISIBLE);
										// 设置适配器
										list.setAdapter(myAdapter);
										// 如果本次数量少于分页数量
										if (jr.numberofadd() < pagesize) {
											isover = true;
										}
									}
								} else if(!TextUtils.isEmpty(code)){
									// For failure codes and parse errors the empty-state view is
									// made invisible and the list is gone, so only the toast
									// explains the state.
									showToast(json.getString("message"));
									// 无数据
									rl_none.setVisibility(View.INVISIBLE);
									// 隐藏
									mPullRefreshListView.setVisibility(View.GONE);
								} else {
									showToast("返回状态值错误");
									// 无数据
									rl_none.setVisibility(View.INVISIBLE);
									// 隐藏
									mPullRefreshListView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("返回值解析错误");
								// 无数据
								rl_none.setVisibility(View.INVISIBLE);
								// 隐藏
								mPullRefreshListView.setVisibility(View.GONE);
							}
							// Runs after the catch as well, so the loading toast closes even when
							// parsing fails.
							tu.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) { // 错误时
							Log.d("error", "==>" + e.toString());
							tu.cancel();
							showToast(getResources().getString(R.string.http_client_false));// 显示错误
							// 无数据
							rl_none.setVisibility(View.INVISIBLE);
							// 隐藏
							mPullRefreshListView.setVisibility(View.GONE);
							// Also closes the indicator, since the response listener that would do
							// it does not run on a network error.
							mPullRefreshListView.onRefreshComplete();
						}
					});
			// 将请求添加到队列中
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {// 无数据
			rl_none.setVisibility(View.VISIBLE);
			
			listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", "");
			map.put("name", "司马懿");
			map.put("age", "32");
			map.put("sex", "1");
			map.put("hometown", "长安");
			map.put("workyear", "5");
			map.put("distance", "18931");
			map.put("rating", "5");
			map.put("free", "1");
			map.put("self", "从事母婴行业多年，是一个有责任心、踏实的人");
			map.put("id", "1");
			JSONArray arr1 = new JSONArray();
			try{
				JSONObject js1 = new JSONObject();
				js1.put("area", "秦淮区");
				arr1.put(js1);
				JSONObject js2 = new JSONObject();
				js2.put("area", "玄武区");
				arr1.put(js2);
				JSONObject js3 = new JSONObject();
				js3.put("area", "白下区");
				arr1.put(js3);
				JSONObject js4 = new JSONObject();
				js4.put("area", "雨花区");
				arr1.put(js4);
				JSONObject js5 = new JSONObject();
				js5.put("area", "鼓楼区");
				arr1.put(js5);
				JSONObject js6 = new JSONObject();
				js6.put("area", "江宁区");
				arr1.put(js6);
				JSONObject js7 = new JSONObject();
				js7.put("area", "六合区");
				arr1.put(js7);
				JSONObject js8 = new JSONObject();
				js8.put("area", "溧水区");
				arr1.put(js8);
				JSONObject js9 = new JSONObject();
				js9.put("area", "高淳区");
				arr1.put(js9);
			}catch(JSONException e){
				Log.e("json", "==>" + e.getMessage());
			}
			map.put("arealist", arr1);
			JSONArray arr2 = new JSONArray();
			try{
				JSONObject js1 = new JSONObject();
				js1.put("auth", "健康证");
				arr2.put(js1);
				JSONObject js2 = new JSONObject();
				js2.put("auth", "身份证");
				arr2.put(js2);
				JSONObject js3 = new JSONObject();
				js3.put("auth", "中级陪护资格证");
				arr2.put(js3);
				JSONObject js4 = new JSONObject();
				js4.put("auth", "保姆证");
				arr2.put(js4);
			}catch(JSONException e){
				Log.e("json", "==>" + e.getMessage());
			}
			map.put("authlist", arr2);
			listItems.add(map);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("url", "");
			map1.put("name", "司马相如");
			map1.put("age", "28");
			map1.put("sex", "0");
			map1.put("hometown", "四川");
			map1.put("workyear", "5");
			map1.put("distance", "1931");
			map1.put("rating", "5");
			map1.put("free", "0");
			map1.put("self", "从事母婴行业多年，是一个有责任心、踏实的人");
			map1.put("id", "2");
			map1.put("arealist", arr1);
			map1.put("authlist", arr2);
			listItems.add(map1);
			// 无数据
			rl_none.setVisibility(View.GONE);
			// 创建适配器
			myAdapter = new CarerListAdapter(CarelistActivity.this, listItems);
			// 显示
			mPullRefreshListView.setVisibility(View.VISIBLE);
			// 设置适配器
			list.setAdapter(myAdapter);
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 1000L);
		}
	}
	/**
	 * 获取更多的数据
	 */
	private void loadmore() {
		if (!TextUtils.isEmpty(urls)) {
			// Same query as getdata with the current conditions, except the page is nextpage.
			String url = APP + urls + type + USERID + userid + CITYID + cityid
					+ ATLON + lon + ATLAT + lat + PRICE + price + AREA + area
					+ AGE + age + FILTER + filter + SEARCH + search + PAGE
					+ nextpage + GetKey.getkey();
			// 通过Request的子类StringRequest指定访问网络的返回类型是String
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {// 正确时
							try {
								// 解析json
								JSONObject json = new JSONObject(result);
								// 获取返回状态
								String code = json.getString("code");
								// Codes other than "000" are ignored here; finish_load and the
								// indicator are still reset below.
								if (code.equals("000")) {// 返回状态正常时
									String dd = json.getString("data");
									if (TextUtils.isEmpty(dd)
											|| dd.equals("null")
											|| dd.equals("[]")) {// 如果没有返回值
										// An empty page ends paging: isover stays true until
										// getdata or a new condition resets it.
										showToast("没有更多了");
										isover = true;
									} else {
										// 转化为列表
										JSONResolve jr = new JSONResolve(dd,
												itemname1, itemname2, listItems);
										listItems = jr.getlistItems();
										myAdapter.notifyDataSetChanged();
										// 如果本次数量少于分页数量
										if (jr.numberofadd() < pagesize) {
											isover = true;
										}
									}
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
							}
							// Reset on success, failure and parse error alike, so later pulls and
							// dropdowns work again.
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) { // 错误时
							Log.d("error", "==>" + e.toString());
							showToast(getResources().getString(R.string.http_client_false));// 显示错误
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					});
			// 将请求添加到队列中
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {
			finish_load = true;
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 1000L);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);// 动画效果
			break;
		case R.id.ll_price:
			// Each dropdown opens only when its menu has loaded and no load-more is running;
			// status is set before the popup so its click and dismiss handlers know which
			// condition they change.
			if (priceList != null && priceList.size() > 0 && finish_load) {
				status = 1;
				// The current value is passed so the popup's adapter can mark the chosen row.
				SpPop pop = new SpPop(CarelistActivity.this, priceList, price);
				pop.showAsDropDown(ll_sp);
				iv_price.setImageResource(R.drawable.icon_up);
			}
			break;
		case R.id.ll_age:
			if (ageList != null && ageList.size() > 0 && finish_load) {
				status = 2;
				SpPop pop = new SpPop(CarelistActivity.this, ageList, age);
				pop.showAsDropDown(ll_sp);
				iv_age.setImageResource(R.drawable.icon_up);
			}
			break;
		case R.id.ll_area:
			if (areaList != null && areaList.size() > 0 && finish_load) {
				status = 3;
				SpPop pop = new SpPop(CarelistActivity.this, areaList, area);
				pop.showAsDropDown(ll_sp);
				iv_area.setImageResource(R.drawable.icon_up);
			}
			break;
		case R.id.ll_filter:
			if (filterList != null && filterList.size() > 0 && finish_load) {
				status = 4;
				SpPop pop = new SpPop(CarelistActivity.this, filterList, filter);
				pop.showAsDropDown(ll_sp);
				iv_filter.setImageResource(R.drawable.icon_up);
			}
			break;
		case R.id.ibtn_search:
			// The local variable shadows the field; the encoded keyword is stored in this.search.
			String search = et_search.getText().toString();
			// 如果请求完成
			if (finish_load) {
				try{
					// The keyword is URL-encoded before it goes into the query string, so spaces
					// and non-ASCII text do not break the URL. If encoding fails, the last keyword
					// stays.
					this.search = URLEncoder.encode(search, "utf-8");
				}catch(UnsupportedEncodingException e){
					Log.e("encoder", "==>" + e.getMessage());
				}
				// Search keeps every other condition and reloads from page one.
				getdata();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Pending requests are cancelled before the queue is stopped, so their listeners do
			// not run on a destroyed screen.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The category is part of the page name, so each list type is counted apart.
		MobclickAgent.onPageStart("ChaperoneList"+type);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ChaperoneList"+type);
	}

	/**
	 * 显示Toast
	 * @param msg
	 */
	private void showToast(String msg) {
		// One Toast is reused; a new message replaces the text at once instead of queueing behind
		// the last one.
		if (mToast == null) {
			mToast = Toast.makeText(CarelistActivity.this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键返回
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);// 动画效果
			// The key is not passed on after finishing, so the default back handling does not run
			// as well.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 筛选
	 * 
	 */
	public class SpPop {
		/**
		 * Dropdown for one condition. The list it shows and the selection it marks are fixed at
		 * construction; the outer status decides which field a click writes.
		 */
		private Context context;
		private String key = "";
		private List<Map<String, Object>> listItems;
		private ListView splist;
		private TextListAdapter adapter;
		private PopupWindow popupWindow;

		@SuppressLint("InflateParams")
		public SpPop(Context c, List<Map<String, Object>> listItem, String k) {
			this.context = c;
			this.listItems = listItem;
			this.key = k;
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_popup, null);
			splist = (ListView) view.findViewById(R.id.list);
			adapter = new TextListAdapter(context, listItems, key);
			splist.setAdapter(adapter);
			splist.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Picking an item cancels every request from this screen, including a running
					// loadmore, so finish_load and isover are reset here rather than left for that
					// request's listener.
					if (mQueue != null) {
						mQueue.cancelAll(CarelistActivity.this);
					}
					finish_load = true;
					isover = false;
					switch (status) {
					case 1:
						// The row's "id" becomes the query value and its "name" the bar text; a
						// leading empty-id row clears the condition.
						price = listItems.get(position).get("id").toString();
						tv_price.setText(listItems.get(position).get("name").toString());
						popupWindow.dismiss();
						getdata();
						break;
					case 2:
						age = listItems.get(position).get("id").toString();
						tv_age.setText(listItems.get(position).get("name").toString());
						popupWindow.dismiss();
						getdata();
						break;
					case 3:
						area = listItems.get(position).get("id").toString();
						tv_area.setText(listItems.get(position).get("name").toString());
						popupWindow.dismiss();
						getdata();
						break;
					case 4:
						filter = listItems.get(position).get("id").toString();
						tv_filter.setText(listItems.get(position).get("name").toString());
						popupWindow.dismiss();
						getdata();
						break;
					// An unknown status only closes the popup without reloading.
					default:
						popupWindow.dismiss();
						break;
					}
				}
			});
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// A background drawable is set so touches outside the popup and the back key can
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back closes the popup and is consumed, so the activity does not finish while
					// a dropdown is open.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();// 返回键返回
						return true;
					} else {
						return false;
					}
				}
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {// 关闭时执行
					// Puts the down arrow back on the bar that opened this popup, whether it
					// closed by a pick, the back key or an outside touch.
					switch (status) {
					case 1:
						if (iv_price != null) {
							iv_price.setImageResource(R.drawable.icon_down);
						}
						break;
					case 2:
						if (iv_age != null) {
							iv_age.setImageResource(R.drawable.icon_down);
						}
						break;
					case 3:
						if (iv_area != null) {
							iv_area.setImageResource(R.drawable.icon_down);
						}
						break;
					case 4:
						if (iv_filter != null) {
							iv_filter.setImageResource(R.drawable.icon_down);
						}
						break;
					default:
						break;
					}
				}
			});
		}
		/**
		 * 显示
		 * @param parent
		 */
		public void showAsDropDown(View parent) {
			// Focus and outside touch are set after showing, so update() is called to apply them
			// to the window already on screen.
			popupWindow.showAsDropDown(parent);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
		}
	}
}
