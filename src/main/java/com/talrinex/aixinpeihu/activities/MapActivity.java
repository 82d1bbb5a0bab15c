/*
 * Lets the user choose an address on a Baidu map, either by typing a keyword that runs a POI
 * search in the current city, or by moving the map so that a reverse geocode of its centre lists
 * nearby places. onCreate sets up the two search clients and the views, and onMapLoaded centres
 * the map on the coordinates stored in MyApp, adds the marker and starts the first reverse
 * geocode. The map-status callbacks keep the marker at the screen centre and query again when a
 * drag ends. Keyword results fill listItems1 and nearby results fill listItems2. Tapping a row
 * copies its name, address and coordinates into the address fields, and the OK button returns them
 * to the caller.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.SearchAdapter;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图定位
 */
public class MapActivity extends FragmentActivity implements
		OnGetPoiSearchResultListener, View.OnClickListener, BaiduMap.OnMapLoadedCallback,
		OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {

	// 返回值定义
	private final int ADDRESS = 14;
	// 当前城市
	private String city = "";
	/**
	 * Coordinate strings copied from MyApp. When either is empty, onMapLoaded hides the locate
	 * button and the nearby list instead of placing a marker.
	 */
	private String lat = "";
	private String lon = "";
	// 定位
	private GeoCoder mSearch = null;
	// 搜索
	private PoiSearch mPoiSearch = null;

	private ImageButton ibtn_back,// 后退
			ibtn_clear, // 清除关键字
			ibtn_location;// 定位当前位置
	private Button btn_ok;

	private EditText et_search;

	private ListView list_near, // 定位到的附近的地点
			list;// 搜索到的地点
	private BaiduMap mBaiduMap = null;

	private LinearLayout ll_po;// 显示附近地址
	private LinearLayout ll_map;// 显示下方列表地址

	/**
	 * Each row map uses the keys name, address, lon and lat, which the item click handlers read
	 * back by list position. Each list must stay the one handed to its adapter, or a tapped
	 * position would point at the wrong row.
	 */
	private List<Map<String, String>> listItems1;
	private List<Map<String, String>> listItems2;
	private SearchAdapter adapter1;
	private SearchAdapter adapter2;

	// 记录地址信息
	private String address = "";// 显示详细地址
	private String address_name = "";// 显示地址名
	/**
	 * Filled from Double.toString of a POI location. The list click handler parses them back with
	 * Double.parseDouble, and OK returns them to the caller as strings.
	 */
	private String address_lon = "";// 传递中心点的经纬度
	private String address_lat = "";

	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	// 屏幕中心定位点
	private LatLng Location = null;
	/**
	 * Set only in onMapLoaded when coordinates exist, together with Location. The locate button
	 * reuses both, and onMapLoaded hides that button when they were never set.
	 */
	private MapStatusUpdate mMapStatusUpdate = null;
	/**
	 * Stays null until a marker is first added. All three map-status callbacks do nothing while it
	 * is null, so moving the map before that starts no reverse geocode.
	 */
	private Marker mMarkerA;

	private ToastUtils tu;


	private MyApp app;

	/**
	 * True only while an item click writes into et_search. It stops the TextWatcher from starting
	 * a search, hiding OK, or clearing the address fields that the click has just stored.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// 初始化搜索模块，注册事件监听;
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// 定位
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		app = (MyApp) getApplication();
		city = app.getCity();
		lon = app.getLon();
		lat = app.getLat();

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		ibtn_location = (ImageButton) findViewById(R.id.ibtn_location);
		ibtn_location.setOnClickListener(this);
		ibtn_clear = (ImageButton) findViewById(R.id.ibtn_clear);
		ibtn_clear.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// OK stays hidden until a list row is chosen, and any typed edit hides it again.
		btn_ok.setVisibility(View.GONE);

		et_search = (EditText) findViewById(R.id.et_search);
		ll_map=(LinearLayout) findViewById(R.id.ll_map);
		ll_po=(LinearLayout) findViewById(R.id.ll_po);
		list_near = (ListView) findViewById(R.id.list_near);
		list = (ListView) findViewById(R.id.list);

		MapView mapView = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMapView();

		mapView.showZoomControls(false);

		mBaiduMap = mapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMapStatusChangeListener(this);
		
		// 搜索框编辑时，实时显示搜索结果
		et_search.addTextChangedListener(new TextWatcher() {

			// 编辑之前执行
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (flag) {
					return;
				}
			}

			// 编辑时实时监控
			@Override
			public void onTextChanged(CharSequence cs, int start,
					int before, int count) {
				if (flag) {
					return;
				}
				btn_ok.setVisibility(View.GONE);
				// Each edit that leaves text starts a search for the first page of up to 6 results
				// in city. The results arrive in onGetPoiResult. Empty text starts no search.
				if (cs.length() > 0) {

					mPoiSearch
							.searchInCity(new PoiCitySearchOption().city(city)
									.keyword(cs.toString()).pageNum(0)
									.pageCapacity(6));
				}
			}

			// 编辑完成执行
			@Override
			public void afterTextChanged(Editable s) {
				if (flag) {
					return;
				}
				// Clearing the box also forgets the chosen address, so a cleared box can no longer
				// send the old one back.
				if (TextUtils.isEmpty(s)) {
					ibtn_clear.setVisibility(View.INVISIBLE);
					// 当输入为空不显示列表
					ll_map.setVisibility(View.VISIBLE);
					// 清空数据
					address = "";
					address_name = "";
					address_lon = "";
					address_lat = "";
				} else
					ibtn_clear.setVisibility(View.VISIBLE);
			}
		});
		// 点击附近列表的值显示在编辑框
		list_near.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 记录位置信息
				address_name = listItems2.get(position).get("name");
				address = listItems2.get(position).get("address");
				address_lon = listItems2.get(position).get("lon");
				address_lat = listItems2.get(position).get("lat");
				// flag must be set before setText and reset after it, because setText fires the
				// TextWatcher synchronously.
				flag = true;
				et_search.setText(address);
				ibtn_clear.setVisibility(View.VISIBLE);
				btn_ok.setVisibility(View.VISIBLE);
				flag = false;
			}

		});
		// 点击列表的值显示在编辑框
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 记录位置信息
				address_name = listItems1.get(position).get("name");
				address = listItems1.get(position).get("address");
				address_lon = listItems1.get(position).get("lon");
				address_lat = listItems1.get(position).get("lat");

				flag = true;
				et_search.setText(address);
				btn_ok.setVisibility(View.VISIBLE);
				flag = false;

				// 定位到该位置
				LatLng Location = new LatLng(
						Double.parseDouble(address_lat), Double
								.parseDouble(address_lon));

				// clear removes the previous marker, so the draggable marker added below replaces
				// mMarkerA as the only overlay.
				mBaiduMap.clear();
				// 定位并显示
				MapStatus mMapStatus = new MapStatus.Builder()
						.target(Location).zoom(15).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);

				mBaiduMap.setMapStatus(mMapStatusUpdate);
				// 定位覆盖物
				OverlayOptions ooA = new MarkerOptions().position(Location)
						.icon(bdA).zIndex(9).draggable(true);
				// 在地图上添加Marker，并显示
				mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

				// Hides the nearby panel and shows the map panel again after a search result is
				// chosen.
				ll_map.setVisibility(View.VISIBLE);
				ll_po.setVisibility(View.GONE);
			}
		});
		
		// The "querying address" toast stays up until onGetReverseGeoCodeResult cancels it.
		tu = new ToastUtils(MapActivity.this, "正在查询地址");
		tu.showToastAlong();
	}
	
	@Override
	public void onMapStatusChange(MapStatus ms) {
		// Moves the marker with the map centre during a drag. Querying happens only when the drag
		// finishes.
		if (mMarkerA != null) {
			LatLng latlng = ms.target;
			mMarkerA.setPosition(latlng);
		}
		
	}
	
	//移动地图之后地图状态结束时候的位置，onMapStatusChange地图状态继续时的位置
	@Override
	public void onMapStatusChangeFinish(MapStatus ms) {
		if (mMarkerA != null) {
			LatLng latlng = ms.target;
			//定位当前屏幕状态的中心位置
			tu = new ToastUtils(MapActivity.this, "正在查询地址");
			tu.showToastAlong();
			mMarkerA.setPosition(latlng);
			// The answer arrives in onGetReverseGeoCodeResult, which rebuilds the nearby list.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
		}
	}

	//地图状态改变开始的位置
	@Override
	public void onMapStatusChangeStart(MapStatus ms) {
		if (mMarkerA != null) {
			LatLng latlng = ms.target;
			mMarkerA.setPosition(latlng);
		}
	}

	// 地理编码查询结果回调函数
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	// 反地理编码查询结果回调函数(地图中心的地址)
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The toast is cancelled first, whether the lookup succeeded or failed.
		tu.cancel();
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.getPoiList() != null) {
				// The list and its adapter are rebuilt from scratch on every result, so earlier
				// nearby rows are dropped.
				listItems2 = new ArrayList<Map<String, String>>();
				for (PoiInfo poi : result.getPoiList()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", poi.name);
					map.put("address", poi.address);
					map.put("lon",
							Double.toString(poi.location.longitude));
					map.put("lat",
							Double.toString(poi.location.latitude));
					listItems2.add(map);

				}
				adapter2 = new SearchAdapter(MapActivity.this,
						listItems2);
				list_near.setAdapter(adapter2);
				ll_po.setVisibility(View.VISIBLE);

			} else
				ll_po.setVisibility(View.GONE);
		} else
			ll_po.setVisibility(View.GONE);

	}

	// 地图加载完成
	@Override
	public void onMapLoaded() {

		// The values are read again here because MyApp may have received a location fix after
		// onCreate ran.
		app = (MyApp) getApplication();
		city = app.getCity();
		lon = app.getLon();
		lat = app.getLat();

		// Both strings must be non-empty before they are parsed. With either one missing, the else
		// branch hides the location UI.
		if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
			Location = new LatLng(Double.parseDouble(lat),
					Double.parseDouble(lon));

			// 定位并显示
			MapStatus mMapStatus = new MapStatus.Builder().target(Location)
					.zoom(15).build();
			mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);

			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// 定位覆盖物
			OverlayOptions ooA = new MarkerOptions().position(Location)
					.icon(bdA).zIndex(9).draggable(false);
			// 在地图上添加Marker，并显示
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

			// 反地理编码得到该地点的附近地址
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(Location));
		} else {
			ibtn_location.setVisibility(View.GONE);
			ll_po.setVisibility(View.GONE);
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

		case R.id.btn_ok:
			// Only the visible text is checked. The stored name and coordinates are whatever the
			// last row click set.
			String addr = et_search.getText().toString();
			if (TextUtils.isEmpty(addr)) {
				showToast("请填写或选择服务地址");
			} else {
				// The launching intent is reused as the result data, so any extras it already
				// carried go back as well.
				Intent it = getIntent();
				it.putExtra("name", address_name);
				it.putExtra("address", address);
				it.putExtra("lon", address_lon);
				it.putExtra("lat", address_lat);
				// The result code is ADDRESS (14), not RESULT_OK, so the caller must test for 14.
				MapActivity.this.setResult(ADDRESS, it);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.ibtn_clear:
			et_search.setText("");
			break;
		case R.id.ibtn_location:
			// Recentres the map on the stored location and looks up its nearby places again.
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			tu.showToastAlong();
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(Location));
			break;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	// 关键字搜索地名的地方
	@Override
	public void onGetPoiResult(PoiResult result) {

		// With no result or nothing found, the map panel is shown and the previous keyword list is
		// kept.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			ll_map.setVisibility(View.VISIBLE);
			return;
		}

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			listItems1 = new ArrayList<Map<String, String>>();
			for (PoiInfo poi : result.getAllPoi()) {
				// POIs with no type are skipped, as are bus and subway lines, since those are
				// routes rather than places.
				if (poi.type == null || poi.type == PoiInfo.POITYPE.BUS_LINE
						|| poi.type == PoiInfo.POITYPE.SUBWAY_LINE)
					continue;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", poi.name);
				map.put("address", poi.address);
				map.put("lon",
						Double.toString(poi.location.longitude));
				map.put("lat",
						Double.toString(poi.location.latitude));
				listItems1.add(map);
			}
			adapter1 = new SearchAdapter(MapActivity.this,
					listItems1);
			list.setAdapter(adapter1);
			// Hiding the map panel makes room for the keyword result list.
			ll_map.setVisibility(View.GONE);
		}
		// AMBIGUOUS_KEYWORD is not NO_ERROR, so no list is built in this case. Only the map panel
		// and a message naming city are shown.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			ll_map.setVisibility(View.VISIBLE);
			showToast("未能在" + city + "找到符合要求的地址");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics page "Map" ends here and starts again in onResume.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("Map");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Map");
	}

	@Override
	protected void onDestroy() {
		// The search clients and the marker bitmap are released here. No search or marker may be
		// created after this point.
		mPoiSearch.destroy();
		mSearch.destroy();
		bdA.recycle();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private Toast mToast;

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Back closes the page with the same animation as ibtn_back; every other key gets the
			// default handling.
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
}
