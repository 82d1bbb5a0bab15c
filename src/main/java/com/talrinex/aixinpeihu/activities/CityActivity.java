/*
 * Lets the user pick a service city, either from a pinyin-sorted list built from the app's city
 * table or from the city reported by Baidu location, and writes the choice both to MyApp and to
 * the result intent. initViews stops the app's own location client, starts a new one that scans
 * every 2 seconds, and fills the list. MyLocationListener stops the client once a city name
 * arrives, then asks isIn to match that name against the table. isIn sets locationcity, locationid
 * and isin, which the tv_location click reads; until a match is found, tapping it does nothing.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.city.CharacterParser;
import com.talrinex.aixinpeihu.city.PinyinComparator;
import com.talrinex.aixinpeihu.city.SortAdapter;
import com.talrinex.aixinpeihu.city.SortModel;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.Networkable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityActivity extends Activity implements View.OnClickListener {

	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private MyApp app;
	/**
	 * Result code set on both ways of choosing a city.
	 */
	private final int CITY = 5;
	private ImageButton ibtn_back;
	private ImageView iv_location;
	private TextView tv_location;
	private ListView list;
	private SortAdapter adapter = null;
	/**
	 * Rows of [name, id] from MyApp.
	 */
	private String[][] cities = null;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private String locationcity = "";
	private String locationid = "";
	private String cityid = "";
	/**
	 * True only after a located city matched a table row; it guards the tv_location click.
	 */
	private boolean isin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		initViews();
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_location.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);

		// 读取城市列表和当前城市
		app = (MyApp) getApplication();
		cities = app.getCities();
		cityid=app.getCityid();
		// 没有城市数据时使用默认城市
		if (cities == null) {
			// Fallback one-row table with id "1", so the list and isIn still have data to use.
			cities = new String[1][2];
			cities[0][0] = "南京";
			cities[0][1] = "1";
		}

		if (app.mLocationClient != null) {
			app.mLocationClient.stop();
		}
		// 百度地图初始化
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明定位监听类
		mMyLocationListener = new MyLocationListener();
		// 注册定位监听函数
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 百度地图设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);// 打开地址
		// Repeating scans keep the callbacks coming until the listener stops the client.
		option.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
		mLocationClient.setLocOption(option);
		// 开始定位
		mLocationClient.start();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds the sorted list, so the position maps to the row the user
				// sees.
				String str = ((SortModel) adapter.getItem(position)).getName();
				String sid = ((SortModel) adapter.getItem(position)).getId();
				Intent it = getIntent();
				it.putExtra("city", str);
				it.putExtra("cityid", sid);
				setResult(CITY, it);
				// The choice is also stored on MyApp, so later readers of the app's city see it
				// even if the caller ignores the result.
				app.setCityid(sid);
				app.setCity(str);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 填充城市列表并按拼音排序
		if (cities != null) {
			SourceDateList = filledData(cities);
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(this, SourceDateList,cityid);
			list.setAdapter(adapter);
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
		case R.id.tv_location:
			if (isin == true) {
				Intent it = getIntent();
				it.putExtra("city", locationcity);
				it.putExtra("cityid", locationid);
				setResult(CITY, it);
				app.setCityid(locationid);
				app.setCity(locationcity);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[][] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i][0]);
			sortModel.setId(date[i][1]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i][0]);
			// The upper-cased first letter of the pinyin is the group key; pinyin "nanjing" gives
			// "N", and anything outside A–Z is grouped under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 百度地图监听类
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			String address = location.getAddrStr();
			String lon = Double.toString(location.getLongitude());
			String lat = Double.toString(location.getLatitude());
			String location_city = location.getCity();
			// Double.toString never returns an empty string, so this check in effect waits for a
			// non-empty city name.
			if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(location_city)) {
				// Stops after the first callback that carries a city name.
				mLocationClient.stop();
				// 如果失败则一直去获取定位城市，直到成功，如果成功判断是否在经营城市当中
				isin = isIn(location_city);
				if (isin) {
					// Shows the table's name that isIn matched, not the raw located name.
					tv_location.setText(locationcity);
					tv_location.setClickable(true);
					iv_location.setVisibility(View.VISIBLE);
				} else {
					tv_location.setClickable(false);
					tv_location.setText("不在服务范围");
					iv_location.setVisibility(View.INVISIBLE);
				}
				// Coordinates, address and the raw city are stored whether or not the city is
				// served.
				if (app != null) {
					app.setLat(lat);
					app.setLon(lon);
					app.SetAddress(address);
					app.setLocationcity(location_city);
				}
			}
			// 定位失败
			if (TextUtils.isEmpty(location_city)
					&& !Networkable.isNetworkAvailable(CityActivity.this)) {
				tv_location.setClickable(false);
				tv_location.setText("网络异常，定位失败");
				iv_location.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 判断是否在经营城市，如果在城市就是正确的ID号
	 * 
	 * @param name
	 * @return
	 */
	private boolean isIn(String name) {
		if (cities == null || cities.length == 0) {
			return false;
		}
		for (int i = 0; i < cities.length; i++) {
			// Substring test: a located name made of a table name plus a suffix still matches, and
			// the first matching row in table order wins.
			if (name.indexOf(cities[i][0]) != -1) {
				locationid = cities[i][1];
				locationcity = cities[i][0];
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			// Stops scanning so callbacks do not keep arriving after the screen is gone.
			mLocationClient.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CitySelect");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CitySelect");
	}

	/**
	 * 重写后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
