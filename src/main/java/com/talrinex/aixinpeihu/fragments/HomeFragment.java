/*
 * Builds the home screen: a banner ViewPager with a circle indicator, three entry rows and a city
 * selector. onCreateView wires the views, reads the current city name and id from MyApp, and calls
 * getdata. getdata sends one Volley GET built from the saved user id, the city id and a key
 * suffix. The response listener parses the JSON and creates one inflated page per banner item for
 * HomePagerAdapter, and every outcome, success or failure, ends with the entry rows visible.
 * Picking a city in CityActivity comes back through onActivityResult, which stores the new city id
 * and calls getdata again; onDestroyView cancels requests tagged with the activity and stops the
 * queue.
 */
package com.talrinex.aixinpeihu.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.CarelistActivity;
import com.talrinex.aixinpeihu.activities.CityActivity;
import com.talrinex.aixinpeihu.adapters.HomePagerAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.data.URLDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.yeyclude.tools.JSONResolve;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	/* 城市 */
	private final int CITY = 5;
	/* 广告item */
	private ViewPager viewPager;
	/* 指示器 */
	private CirclePageIndicator indicator;
	/* viewpager适配器 */
	private HomePagerAdapter adapter;
	/* viewpager布局对象集合 */
	private List<View> listviews;
	/* viewpager数据集合 */
	private List<Map<String, Object>> pagerItems;
	/* viewpager获取内容时的请求地址 */
	private final String APP = URLDATA.APP;
	/**
	 * Query prefixes appended in getdata in the order USERID, userid, CITYID, cityid; for userid
	 * "12" and cityid "3" the URL is APP + "?action=app&do=index&userid=12&cityid=3" followed by
	 * the key suffix.
	 */
	private final String USERID = "&userid=";
	private final String urls = "?action=app&do=index";
	private final String CITYID = "&cityid=";
	/* 布局对象 */
	private LinearLayout ll_city, ll_hospital, ll_family, ll_call;

	private FrameLayout fl;

	/* viewpager字段 */
	private final String[] itemname3 = JSONDATA.HomePager1;

	/**
	 * Passed together with itemname3 to JSONResolve when the banner data is parsed into
	 * pagerItems.
	 */
	private final String[] itemname4 = JSONDATA.HomePager2;

	/**
	 * Created in onCreateView and stopped in onDestroyView, so getdata only works while the view
	 * exists.
	 */
	private RequestQueue mQueue;

	private SharedPreferences shared;

	/**
	 * Preference file and key for the logged-in user id; a missing id reads as "" and is sent as
	 * an empty userid parameter.
	 */
	private final String SP_NAME = "aixinpeihu";

	private final String USERid = "userid";

	private ToastUtils tu;

	/**
	 * cityid starts from MyApp and is replaced by the value returned from CityActivity.
	 */
	private String userid = "", cityid = "";

	private MyApp app;

	private TextView tv_city;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_home, container,
				false);

		// 控制acitonbar

		ActionBar actionBar = getActivity().getActionBar();/* 获取ActionBar */
		actionBar.hide();

		// 布局对象

		ll_city = (LinearLayout) mainView.findViewById(R.id.ll_city);

		ll_city.setOnClickListener(this);

		tv_city = (TextView) mainView.findViewById(R.id.tv_city);

		fl = (FrameLayout) mainView.findViewById(R.id.fl);

		viewPager = (ViewPager) mainView.findViewById(R.id.viewPager);
		indicator = (CirclePageIndicator) mainView.findViewById(R.id.indicator);
		// The banner takes the full screen width and half of it as height, e.g. 1080 px wide gives
		// 540 px high.
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = (params.width) / 2;
		viewPager.setLayoutParams(params);

		// The enclosing frame gets the same height as the banner, so the two stay aligned.
		fl.getLayoutParams().height = params.height;

		ll_hospital = (LinearLayout) mainView.findViewById(R.id.ll_hospital);

		ll_hospital.setOnClickListener(this);

		ll_family = (LinearLayout) mainView.findViewById(R.id.ll_family);

		ll_family.setOnClickListener(this);

		ll_call = (LinearLayout) mainView.findViewById(R.id.ll_call);

		ll_call.setOnClickListener(this);

		// The entry rows stay hidden until the request settles; every branch of getdata makes them
		// visible again.
		ll_hospital.setVisibility(View.INVISIBLE);
		ll_family.setVisibility(View.INVISIBLE);
		ll_call.setVisibility(View.INVISIBLE);

		// 初始化对象

		shared = getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		mQueue = Volley.newRequestQueue(getActivity());

		app = (MyApp) getActivity().getApplication();

		String city = app.getCity();

		tv_city.setText(city);

		cityid = app.getCityid();

		getdata();

		return mainView;
	}

	@SuppressLint("InflateParams")
	private void getdata() {

		if (!TextUtils.isEmpty(urls)) {

			// The user id is re-read on each call, so a login made since the last request is
			// included.
			userid = shared.getString(USERid, "");

			String url = APP + urls + USERID + userid + CITYID + cityid
					+ GetKey.getkey();

			// A loading toast stays up until the response or the error listener cancels it.
			tu = new ToastUtils(getActivity());
			tu.showToastAlong();
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {

							tu.cancel();

							// An empty body, the literal "null" or "{}" skips parsing and goes to
							// the else branch, which shows the rows without a banner.
							if (!TextUtils.isEmpty(result)
									&& !result.equals("null")
									&& !result.equals("{}")) {

								try {
									JSONObject json = new JSONObject(result);

									String code = json.getString("code");

									// "000" means success. Any other non-empty code shows the
									// server's message, and an empty code shows a generic error.
									if (code.equals("000")) {

										String page = json.getString("data");

										// The data field must be non-empty and neither "null" nor
										// "[]" before it is parsed.
										if (!TextUtils.isEmpty(page)
												&& !page.equals("null")
												&& !page.equals("[]")) {

											JSONResolve jr = new JSONResolve(
													page, itemname3, itemname4);

											pagerItems = jr.getlistItems();

											int size = pagerItems.size();

											listviews = new ArrayList<View>();

											// 得到广告图片轮播个数

											if (size > 0) {

												// 根据广告轮播图片个数创建布局对象

												for (int i = 0; i < size; i++) {

													LayoutInflater inflater = LayoutInflater
															.from(getActivity());

													View v = inflater.inflate(
															R.layout.view_pager,
															null);
													listviews.add(v);

												}

												// A new adapter is built on each load, so a city
												// change replaces the old pages instead of adding to
												// them.
												adapter = new HomePagerAdapter(
														getActivity(),
														listviews, pagerItems);
												viewPager.setAdapter(adapter);
												indicator
														.setViewPager(viewPager);
												indicator.setPageColor(getResources()
														.getColor(
																R.color.color_bg));// 页面颜色
												indicator.setFillColor(0xFFE8503F);// 选择颜色
												indicator
														.setStrokeColor(android.R.color.transparent);

												viewPager
														.setVisibility(View.VISIBLE);
												indicator
														.setVisibility(View.VISIBLE);
												ll_hospital
														.setVisibility(View.VISIBLE);
												ll_family
														.setVisibility(View.VISIBLE);
												ll_call.setVisibility(View.VISIBLE);
											} else {
												viewPager
														.setVisibility(View.VISIBLE);
												indicator
														.setVisibility(View.GONE);
												ll_hospital
														.setVisibility(View.VISIBLE);
												ll_family
														.setVisibility(View.VISIBLE);
												ll_call.setVisibility(View.VISIBLE);
											}

										} else {

											viewPager
													.setVisibility(View.VISIBLE);
											indicator
													.setVisibility(View.GONE);
											ll_hospital
													.setVisibility(View.VISIBLE);
											ll_family
													.setVisibility(View.VISIBLE);
											ll_call.setVisibility(View.VISIBLE);
										}

									} else if (!TextUtils.isEmpty(code)) {

										showToast(json.getString("message"));

										viewPager.setVisibility(View.VISIBLE);
										indicator.setVisibility(View.GONE);
										ll_hospital.setVisibility(View.VISIBLE);
										ll_family.setVisibility(View.VISIBLE);
										ll_call.setVisibility(View.VISIBLE);
									} else {
										showToast("返回状态值错误");
										viewPager.setVisibility(View.VISIBLE);
										indicator.setVisibility(View.GONE);
										ll_hospital.setVisibility(View.VISIBLE);
										ll_family.setVisibility(View.VISIBLE);
										ll_call.setVisibility(View.VISIBLE);
									}

								} catch (JSONException e) {
									Log.e("json", "==>" + e.getMessage());
									viewPager.setVisibility(View.VISIBLE);
									indicator.setVisibility(View.GONE);
									ll_hospital.setVisibility(View.VISIBLE);
									ll_family.setVisibility(View.VISIBLE);
									ll_call.setVisibility(View.VISIBLE);
									showToast("返回值解析错误");
								}
							} else {
								viewPager.setVisibility(View.VISIBLE);
								indicator.setVisibility(View.GONE);
								ll_hospital.setVisibility(View.VISIBLE);
								ll_family.setVisibility(View.VISIBLE);
								ll_call.setVisibility(View.VISIBLE);
							}

						}

					}, new Response.ErrorListener() {

						// A network or HTTP failure cancels the loading toast, shows a fixed error
						// string and still reveals the rows.
						@Override
						public void onErrorResponse(VolleyError e) {

							Log.d("error", "==>" + e.toString());

							tu.cancel();

							showToast(getResources().getString(
									R.string.http_client_false));
							viewPager.setVisibility(View.VISIBLE);
							indicator.setVisibility(View.GONE);
							ll_hospital.setVisibility(View.VISIBLE);
							ll_family.setVisibility(View.VISIBLE);
							ll_call.setVisibility(View.VISIBLE);
						}
					});
			// The activity tag lets cancelAll(getActivity()) in onDestroyView drop this request.
			stringRequest.setTag(getActivity());
			mQueue.add(stringRequest);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.GONE);
			ll_hospital.setVisibility(View.VISIBLE);
			ll_family.setVisibility(View.VISIBLE);
			ll_call.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_city:// 城市选择
		{
			Intent it = new Intent(getActivity(), CityActivity.class);
			// The request code CITY is matched in onActivityResult, which also requires the result
			// code to be CITY.
			startActivityForResult(it, CITY);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_hospital:
		{
			Intent it = new Intent(getActivity(), CarelistActivity.class);
			// CarelistActivity gets type "1" from the hospital row and "2" from the family row.
			it.putExtra("type", "1");
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_family:
		{

			Intent it = new Intent(getActivity(), CarelistActivity.class);
			it.putExtra("type", "2");
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;

		case R.id.ll_call:// 电话
		{
			String tel = "4000000000";
			if (!TextUtils.isEmpty(tel)) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + tel);
				intent.setData(data);
				startActivity(intent);
			}
		}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must equal CITY (5) and data must be present; a cancelled pick leaves the
		// city and banner unchanged.
		if (requestCode == CITY && resultCode == CITY && data != null) {
			cityid = data.getStringExtra("cityid");
			tv_city.setText(data.getStringExtra("city"));
			getdata();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the queue after cancelling keeps late callbacks from touching views that are
		// gone.
		if (mQueue != null) {
			mQueue.cancelAll(getActivity());
			mQueue.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart("Home");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Home");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private Toast mToast;

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
