/*
 * Shows a paged news list with pull-down refresh and pull-up load-more. getdata fetches the first
 * page and replaces the list and adapter. A pull-up works out the next page number from the number
 * of loaded rows, and loadmore appends that page and notifies the adapter. The flags finish_load
 * and isover gate the pulls, so that only one load-more runs at a time and paging stops after a
 * short page. Tapping a row opens NewsActivity with that row's id. Requests carry the activity as
 * their tag, so onDestroy can cancel them.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.NewsListAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends Activity implements OnClickListener {

	private ImageButton ibtn_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private TextView tv_none;

	private NewsListAdapter myAdapter;

	private final String APP = "http://app-server.example/";
	private final String USERID = "&userid=";
	private final String urls = "?action=app&do=infolist";
	private final String CITYID = "&cityid=";
	private final String PAGE = "&page=";
	/**
	 * Both key arrays are passed unchanged to JSONResolve when rows are built from the "data"
	 * text.
	 */
	private final String[] itemname1 = JSONDATA.NewsList1;
	private final String[] itemname2 = JSONDATA.NewsList2;

	private List<Map<String, Object>> listItems;

	/**
	 * count is never changed in this class, so getdata always requests page 1.
	 */
	private int count = 1;
	/**
	 * A reply holding fewer than pagesize rows is taken as the last page.
	 */
	private int pagesize = 10;

	/**
	 * Set to true after a short or empty page, which blocks further pull-ups. getdata clears it,
	 * so a pull-down refresh turns paging back on.
	 */
	private boolean isover = false;

	private SharedPreferences shared;

	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";

	private int nextpage;

	private int currentpage;

	/**
	 * false only while a loadmore request is in flight. While it is false, pulls just close their
	 * header after 500 ms without sending a request.
	 */
	private boolean finish_load = true;

	private String userid = "";
	private String cityid = "";

	private MyApp app;

	private ToastUtils tu;

	private Toast mToast;

	private RequestQueue mQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
		getdata();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		tv_none = (TextView) findViewById(R.id.tv_none);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置模式
		mPullRefreshListView.setMode(Mode.BOTH);
		// 不显示刷新指示器
		mPullRefreshListView.setShowIndicator(false);
		// 设置下拉上拉显示不同标签的内容
		// 设置下拉刷新的标签
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		// 设置底部加载的标签
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		// 设置下拉上拉监听
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (finish_load) {
							getdata();
						} else {
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 500);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The user id is read again so that loadmore uses the value stored at the
						// time of the pull.
						userid = shared.getString(USERid, "");
						int size = 0;
						if (listItems != null) {
							size = listItems.size();
						}
						// Load-more needs at least one full page. With 20 rows, currentpage is 2
						// and nextpage is 3; with 25 rows, currentpage is 3 and nextpage is 4.
						// With 5 rows, no request is sent.
						if (!(isover) && finish_load
								&& (size > pagesize || size == pagesize)) {
							currentpage = size % pagesize == 0 ? size / pagesize
									: size / pagesize + 1;
							nextpage = currentpage + 1;
							// Cleared here, before the request, so a second pull made while this
							// page loads does not start another loadmore.
							finish_load = false;
							loadmore();
						} else {
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 500);
						}
					}

				});
		list = mPullRefreshListView.getRefreshableView();
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// List positions run one ahead of listItems, so the row at position p reads entry
				// p - 1. An empty id or the text "null" makes the tap do nothing.
				String id = listItems.get(position - 1).get("id").toString();
				if (!(TextUtils.isEmpty(id) || id.equals("null"))) {
					Intent it = new Intent(NewsListActivity.this,
							NewsActivity.class);
					it.putExtra("id", id);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		shared = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Every request is tagged with this activity so that onDestroy can cancel them all
		// together.
		mQueue = Volley.newRequestQueue(NewsListActivity.this);
		app = (MyApp) getApplication();
		cityid = app.getCityid();
	}

	private void getdata() {
		if (!(TextUtils.isEmpty(APP) || TextUtils.isEmpty(urls))) {
			userid = shared.getString(USERid, "");
			String url = APP + urls + USERID + userid + CITYID + cityid + PAGE
					+ count + GetKey.getkey();
			tu = new ToastUtils(NewsListActivity.this);
			// The loading toast is cancelled in both the response listener and the error listener.
			tu.showToastAlong();
			isover = false;
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							// The refresh header is closed first, so it closes whether or not
							// parsing succeeds.
							mPullRefreshListView.onRefreshComplete();
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {
									String dd = json.getString("data");
									if (!(TextUtils.isEmpty(dd)
											|| dd.equals("null") || dd
											.equals("[]"))) {
										tv_none.setVisibility(View.GONE);
										JSONResolve jr = new JSONResolve(dd,
												itemname1, itemname2);
										// The list and adapter are rebuilt from page 1, so a
										// refresh drops any pages loaded by loadmore.
										listItems = jr.getlistItems();
										myAdapter = new NewsListAdapter(NewsListActivity.this, listItems);
										mPullRefreshListView.setVisibility(View.VISIBLE);
										list.setAdapter(myAdapter);
										// For example, a first page of 7 rows sets isover, and
										// pull-up then stops sending requests.
										if (jr.numberofadd() < pagesize) {
											isover = true;
										}
									} else {
										// Only a truly empty list shows tv_none as VISIBLE. Server
										// errors, parse errors and network errors set it to
										// INVISIBLE and hide the list instead.
										tv_none.setVisibility(View.VISIBLE);
										mPullRefreshListView.setVisibility(View.GONE);
									}
								} else {
									if (!TextUtils.isEmpty(code)) {
										showToast(json.getString("message"));
										tv_none.setVisibility(View.INVISIBLE);
										mPullRefreshListView.setVisibility(View.GONE);
									} else {
										showToast("返回状态值错误");
										tv_none.setVisibility(View.INVISIBLE);
										mPullRefreshListView.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("返回值解析错误");
								tv_none.setVisibility(View.INVISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							}
							tu.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.d("error", "==>" + e.toString());
							tu.cancel();
							showToast(getResources().getString(
									R.string.http_client_false));
							tv_none.setVisibility(View.INVISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
							mPullRefreshListView.onRefreshComplete();
						}
					});
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {
			tv_none.setVisibility(View.VISIBLE);
		}
	}

	private void loadmore() {
		if (!(TextUtils.isEmpty(urls) || TextUtils.isEmpty(APP))) {
			String url = APP + urls + USERID + userid + CITYID + cityid + PAGE
					+ nextpage + GetKey.getkey();
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {
									String dd = json.getString("data");
									if (!(TextUtils.isEmpty(dd)
											|| dd.equals("null") || dd
											.equals("[]"))) {
										// Passing the current listItems makes JSONResolve build on
										// the rows already loaded. The adapter made in getdata is
										// kept and only notified.
										JSONResolve jr = new JSONResolve(dd,
												itemname1, itemname2,
												listItems);
										listItems = jr.getlistItems();
										myAdapter.notifyDataSetChanged();
										if (jr.numberofadd() < pagesize) {
											isover = true;
										}
									} else {
										// An empty page ends paging and tells the user there is
										// nothing more to load.
										showToast("没有更多了");
										isover = true;
									}
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
							}
							// finish_load is reset on every response path, including a non-"000"
							// code and a parse error, so a later pull-up can run again.
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.d("error", "==>" + e.toString());
							showToast(getResources().getString(
									R.string.http_client_false));
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					});
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {
			// This branch resets the flag that onPullUpToRefresh cleared, so it does not stay
			// false.
			finish_load = true;
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// cancelAll(this) matches the setTag(this) on each request, so pending responses are
			// dropped after the activity is destroyed. stop then shuts down the queue.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("NewsList");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("NewsList");
	}

	// 提示信息————————————————————————————————————————————————————————————————————————————————————————————————————
	@SuppressLint("ShowToast")
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast
					.makeText(NewsListActivity.this, msg, Toast.LENGTH_SHORT);
			// 设置toast显示的位置
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else
			mToast.setText(msg);
		mToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Back closes with the slide-right animation. Every other key gets the default
			// handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
