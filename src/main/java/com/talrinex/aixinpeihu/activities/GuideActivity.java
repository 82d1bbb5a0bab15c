/*
 * Decides at launch whether to show a three-page intro or go straight to MainActivity. It compares
 * the value stored under "version" in shared preferences with the installed package's versionName.
 * If they differ, it builds a ViewPager of three inflated layouts with a circle indicator and
 * stays open. Otherwise it starts MainActivity and finishes itself.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.GuideAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity{
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private GuideAdapter guideAdapter;
	private List<View> listviews;
	private SharedPreferences shared;
	
	private final static String SP_NAME = "aixinpeihu";
	private final static String ISFIRST = "version";
	private final int HOME = 2;
	public String vo = "",vn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		shared=this.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
		MyApp app = (MyApp) getApplication();
		// Called on every launch, before either branch runs.
		app.select();
		// The empty default never equals a real version name, so a fresh install sees the intro.
		vo = shared.getString(ISFIRST, "");
		try {
			vn = getVersionName();
		} catch (Exception e) {
			Log.e("vn", "=>"+e.toString());
		}
		// Any difference counts, for example stored "1.0" against installed "1.1"; it is not a
		// greater-than check.
		if (!vo.equals(vn)) {
			initview();
			// Returning here leaves this activity as the visible screen with the pager.
			return;
		}
		Intent intent=new Intent(GuideActivity.this,MainActivity.class);
		// The HOME constant (2) is passed under the extra "to".
		intent.putExtra("to", HOME);
		startActivity(intent);
		GuideActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// return here.
		GuideActivity.this.finish();
	}
	@SuppressLint("InflateParams")
	private void initview(){
		pager=(ViewPager)findViewById(R.id.pager);
		indicator=(CirclePageIndicator)findViewById(R.id.indicator);
		listviews =new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.guideview1, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.guideview2, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.guideview3, null);
		listviews.add(view1);
		listviews.add(view2);
		listviews.add(view3);
		
		guideAdapter=new GuideAdapter(this,listviews);
		pager.setAdapter(guideAdapter);
		
		indicator.setViewPager(pager);
		final float density = getResources().getDisplayMetrics().density;
		// The radius is given in pixels, so 4 dp is scaled by density; at density 2.0 the radius
		// is 8 px.
		indicator.setRadius(4 * density);
		// Unselected dots have a transparent fill and a white outline, and the current page's dot
		// is filled white.
		indicator.setPageColor(0x00000000);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setStrokeColor(0xFFFFFFFF);
	}
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		return packInfo.versionName;
	}
	@Override
	protected void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	   MobclickAgent.onPageStart("Guide");
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	   MobclickAgent.onPageEnd("Guide");
	}
}
