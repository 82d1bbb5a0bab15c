/*
 * Shows a paged list of reviews for the store id passed in the launching intent, with the average
 * rating drawn as five star images. onCreate calls init to bind views and read stored and intent
 * values, then getdata fetches page one over Volley, builds the adapter and decides whether more
 * pages may exist. When the last row scrolls into view, the scroll listener works out the next
 * page number and calls loadmore, which hands the current items to JSONResolve and refreshes the
 * same adapter. The finish_load and isover flags are shared by these steps: finish_load allows one
 * load at a time, and isover stops requests once a short or empty page arrives.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.ReviewListAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends Activity implements View.OnClickListener{
	/**
	 * Sent as the "to" extra when returning to MainActivity.
	 */
	private final int ORDER = 3;
	
	private final String APP = "http://t7.example/";
	private final String USERID = "&userid=";
	private final String CITYID = "&cityid=";
	private final String PAGE = "&page=";
	private final String urls = "?action=app&do=review&storeid=";
	
	/**
	 * Both arrays are handed to JSONResolve alongside the raw list string whenever rows are
	 * parsed.
	 */
	private final String[] itemname1 = JSONDATA.ReviewList1;
	private final String[] itemname2 = JSONDATA.ReviewList2;
	
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	private String userid = "";
	
	private RequestQueue mQueue;
	private MyApp app;
	private String cityid = "";
	private ToastUtils tu;
	/**
	 * Page requested by getdata; nothing in this class changes it, so the first request is page 1.
	 */
	private int count = 1;
	/**
	 * Page size used twice: a page with fewer rows ends paging, and the scroll listener divides
	 * the row count by it to find the current page.
	 */
	private int pagesize = 10;
	private LayoutInflater inflate;
	private View footer;
	private ReviewListAdapter myAdapter;
	/**
	 * True while no loadmore request is pending; the scroll listener clears it before loading and
	 * every loadmore outcome sets it back.
	 */
	private boolean finish_load = true;
	/**
	 * Set once a short or empty page is seen, so scrolling triggers no further requests.
	 */
	private boolean isover = false;
	private int nextpage;
	private int currentpage;
	private SharedPreferences shared;
	private List<Map<String, Object>> listItems;
	private String id = "";
	private String from = "";
	
	private ImageButton ibtn_back;
	private RelativeLayout rl_none;
	private ListView list;
	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	private TextView tv_rating;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviewlist);
		
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		init();
		
		// init must run first, because getdata reads shared, id, cityid and mQueue, which init
		// assigns.
		getdata();
	}

	@SuppressLint("InflateParams")
	private void init()
	{
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		
		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		
		list = (ListView) findViewById(R.id.list);
		inflate = this.getLayoutInflater();
		// Inflated once and reused as the loading row that is added while a page loads and removed
		// afterwards.
		footer = inflate.inflate(R.layout.footer, null);
		
		shared = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		userid = shared.getString(USERid, "");
		
		mQueue = Volley.newRequestQueue(this);
		app = (MyApp) this.getApplication();
		cityid = app.getCityid();
		Intent it = this.getIntent();
		id = it.getStringExtra("id");
		from = it.getStringExtra("from");
		
		// Infinite scrolling starts here; see scrollListener for the trigger condition.
		list.setOnScrollListener(new scrollListener());
	}
	
	
	//获取点评列表
	private void getdata ()
	{
		if(!TextUtils.isEmpty(urls))
		{
			// Read again so the request uses the user id stored at the time of the request, not
			// the one read in init.
			userid = shared.getString(USERid, "");
			String url = APP + urls + id + USERID + userid + CITYID + cityid
					+ PAGE + count + GetKey.getkey();
			// Progress toast stays up until the response or error handler cancels it.
			tu = new ToastUtils(ReviewListActivity.this);
			tu.showToastAlong();
			isover = false;
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								// "000" is the only success code; any other non-empty code shows
								// the server's message.
								if (code.equals("000")) {
									JSONObject js = json.getJSONObject("data");
									String rlist = js.getString("list");
									String rating = js.getString("point");
									// A missing or "null" point is shown as 0.00 so the number
									// parse below gets a valid value.
									if(TextUtils.isEmpty(rating) || rating.equals("null"))
									{
										rating = "0.00";
									}
									tv_rating.setText(rating);
									double ra = Double.parseDouble(rating);
									// The star count is the rating rounded half up: 3.49 lights
									// three stars, 3.5 lights four, and 4.5 or more lights all
									// five.
									if(ra<0.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_off);
										iv_star2.setImageResource(R.drawable.icon_star_off);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<1.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_off);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<2.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<3.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<4.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_on);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_on);
										iv_star5.setImageResource(R.drawable.icon_star_on);
									}
									
									// The list counts as empty when blank, the text "null" or
									// "[]"; an empty first page shows the rl_none placeholder and
									// ends paging.
									if (!TextUtils.isEmpty(rlist)&&!rlist.equals("null")&&!rlist.equals("[]")) {
										JSONResolve jr = new JSONResolve(rlist,itemname1,itemname2);
										listItems = jr.getlistItems();
										myAdapter = new ReviewListAdapter(ReviewListActivity.this,
												listItems);
										// Adding the footer before setAdapter makes the ListView
										// wrap the adapter so footers can be added later during
										// scrolling, which older Android releases require; it is
										// removed again until a load starts.
										list.addFooterView(footer);
										rl_none.setVisibility(View.GONE);
										list.setAdapter(myAdapter);	
										list.removeFooterView(footer);
										// A first page shorter than a full page means no later
										// page; for example 7 rows set isover.
										if (listItems.size() < pagesize) {
											isover = true;
										}
									} else {
										isover = true;
										rl_none.setVisibility(View.VISIBLE);
									}
								} else if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
									rl_none.setVisibility(View.INVISIBLE);
								} else {
									showToast("返回状态值错误");
									rl_none.setVisibility(View.INVISIBLE);
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
								rl_none.setVisibility(View.INVISIBLE);
							}
							// Reached after success, error codes and parse failures alike, so the
							// progress toast always closes once a response arrives.
							tu.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.d("error", "==>" + e.toString());
							tu.cancel();
							rl_none.setVisibility(View.INVISIBLE);
							showToast(getResources().getString(R.string.http_client_false));
						}
					});
			// The tag lets onDestroy cancel every request this activity queued.
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		}
		else
		{
			rl_none.setVisibility(View.VISIBLE);
			isover = true;
		}
	}
	
	private void loadmore ()
	{
		if(!TextUtils.isEmpty(urls))
		{
			// Uses the nextpage value set by the scroll listener just before this call, and the
			// userid read by the last getdata.
			String url = APP + urls + id + USERID + userid + CITYID + cityid
					+ PAGE + nextpage + GetKey.getkey();
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {
									JSONObject js = json.getJSONObject("data");
									String rlist = js.getString("list");
									String rating = js.getString("point");
									if(TextUtils.isEmpty(rating) || rating.equals("null"))
									{
										rating = "0.00";
									}
									// Each later page also repaints the rating with the same
									// half-up star rule.
									tv_rating.setText(rating);
									double ra = Double.parseDouble(rating);
									if(ra<0.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_off);
										iv_star2.setImageResource(R.drawable.icon_star_off);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<1.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_off);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<2.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_off);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<3.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_off);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else if(ra<4.5)
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_on);
										iv_star5.setImageResource(R.drawable.icon_star_off);
									}
									else
									{
										iv_star1.setImageResource(R.drawable.icon_star_on);
										iv_star2.setImageResource(R.drawable.icon_star_on);
										iv_star3.setImageResource(R.drawable.icon_star_on);
										iv_star4.setImageResource(R.drawable.icon_star_on);
										iv_star5.setImageResource(R.drawable.icon_star_on);
									}
									
									if (!TextUtils.isEmpty(rlist)&&!rlist.equals("null")&&!rlist.equals("[]")) {
										// The existing items are passed in, and numberofadd
										// reports how many rows this page contributed; fewer than
										// pagesize ends paging.
										JSONResolve jr = new JSONResolve(rlist,itemname1,itemname2,listItems);
										listItems = jr.getlistItems();
										// myAdapter is already set here, since loadmore only runs
										// after getdata shows at least a full page of rows.
										myAdapter.notifyDataSetChanged();
										if (jr.numberofadd() < pagesize) {
											showToast("已经到底部啦！");
											isover = true;
										}
									} else {
										showToast("已经到底部啦！");
										isover = true;
									}
								} else if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态值错误");
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
							// Every response path clears the loading state; the footer count check
							// avoids removing a footer that is not attached.
							finish_load = true;
							if(myAdapter != null && list.getFooterViewsCount() > 0)
							{
								list.removeFooterView(footer);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.d("error", "==>" + e.toString());
							// A failed request also releases the load gate, so scrolling to the
							// end again retries the same page.
							finish_load = true;
							if(myAdapter != null && list.getFooterViewsCount() > 0)
							{
								list.removeFooterView(footer);
							}
							showToast(getResources().getString(R.string.http_client_false));
						}
					});
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		}
		else
		{
			finish_load = true;
			isover = true;
			if(myAdapter != null && list.getFooterViewsCount() > 0)
			{
				list.removeFooterView(footer);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			// When opened with from "new", going back starts MainActivity with the "to" extra and
			// sets the app's order flag before this screen finishes.
			if(from.equals("new"))
			{
				Intent it = new Intent(ReviewListActivity.this,MainActivity.class);
				it.putExtra("to", ORDER);
				app.setOrder(true);
				startActivity(it);
			}
			finish();
			// Slide-right transition applied to the finish.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		if (mQueue != null) {
			// Cancelling the tagged requests keeps their callbacks from touching views after
			// destruction, and stop shuts down the queue created in init.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	
	/**
	 *  页面计数统计
	 */
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		// Page start is paired with the page end reported in onPause.
		MobclickAgent.onPageStart("ReviewList");
	}
	
	/**
	 *  页面计数统计
	 */
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ReviewList");
	}

	/**
	 * One Toast is reused so a new message replaces the text on screen instead of queueing behind
	 * the old one.
	 */
	private Toast mToast;

	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(ReviewListActivity.this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same route as the back button. Other keys get the default
			// handling.
			if(from.equals("new"))
			{
				Intent it = new Intent(ReviewListActivity.this,MainActivity.class);
				it.putExtra("to", ORDER);
				app.setOrder(true);
				startActivity(it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			// Returns false after finishing, so the key is reported as not handled while the
			// activity is already closing.
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public class scrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last visible position is the final row and paging is not over;
			// onScroll runs many times per scroll, so finish_load below keeps it to one request.
			if (list.getLastVisiblePosition()+1 == totalItemCount && !isover) {
				// Fewer than a full page of rows means everything is already shown.
				if (totalItemCount > pagesize || totalItemCount == pagesize) {
					// 当前页
					currentpage = (totalItemCount % pagesize == 0) ? totalItemCount
							/ pagesize : totalItemCount / pagesize + 1;
					nextpage = currentpage + 1;

					if (finish_load) {
						finish_load=false;
						// Footer is shown as the loading row and is removed by loadmore when it
						// finishes.
						list.addFooterView(footer);
						loadmore();
					}
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}
}
