/*
 * Pages through the caller's list of guide views in a ViewPager and, from a button on the last
 * page, records that the guide has been seen and opens the main screen. instantiateItem adds the
 * page view to the container and returns that view as the page key, which isViewFromObject
 * compares and destroyItem removes. The button handler writes the app's version name under
 * "version" in the aixinpeihu shared preferences, then starts MainActivity with to=2 and finishes
 * the host, so the context passed in must be an Activity.
 */
package com.talrinex.aixinpeihu.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.MainActivity;

import java.util.List;

/**
 * 首次向导adapter
 */
public class GuideAdapter extends PagerAdapter {
    private static final String SP_NAME = "aixinpeihu";
    private static final String ISFIRST = "version";
    private final int HOME = 2;
    private List<View> listViews;
    private Context scontext;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private String appversion;

    public GuideAdapter(Context c, List<View> ls) {
        listViews = ls;
        scontext = c;
        shared = scontext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup v, int position, Object object) {
        v.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup v, int position) {
        v.addView(listViews.get(position), 0);
        // The listener is attached only when the last page is created, and btn is looked up
        // through the container, so the last page's layout must contain a view with that id.
        if (position == listViews.size() - 1) {
            // 设置监听事件
            Button btn = (Button) v.findViewById(R.id.btn);
            btn.setOnClickListener(Button_OnClickListener);
        }
        return listViews.get(position);
    }

    /**
     * 监听响应事件
     */
    private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setGuided();

            Intent intent = new Intent();
            intent.setClass(scontext, MainActivity.class);
            intent.putExtra("to", HOME);
            scontext.startActivity(intent);

            ((Activity) scontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            ((Activity) scontext).finish();
        }
    };

    /**
     * 向SharedPreferences中写入已经不是第一次运行.记录APP版本号
     */
    private void setGuided() {
        // If the version lookup fails, the error is logged and the write still happens with
        // whatever appversion held before, which is null the first time.
        try {
            appversion = getVersionName();
        } catch (Exception e) {
            Log.e("getversion", "==>" + e.toString());
        }
        editor.putString(ISFIRST, appversion);
        editor.commit();
    }

    /**
     * 获取当前客户端版本号
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = scontext.getPackageManager();
        PackageInfo packInfo =packageManager.getPackageInfo(scontext.getPackageName(), 0);
        return packInfo.versionName;
    }
}
