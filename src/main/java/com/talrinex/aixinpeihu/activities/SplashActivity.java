/*
 * Splash screen that fetches the list of opened cities, stores it on the application object and
 * then, after a one-second timer, moves on to GuideActivity. onCreate sends one Volley request.
 * Its listener parses the JSON, fills a two-column array of city name and id, and only then starts
 * TimeCount, whose onFinish calls redirectto. A failure or an empty city list shows a centred
 * toast, and the splash stays on screen.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Created in onCreate. onDestroy cancels every request tagged with this activity and then
     * stops the queue.
     */
    private RequestQueue mQueue;

    private Toast mToast;
    //地址
    private final String APP="http://app.example/";
    /**
     * Query part of the request URL; the value from GetKey.getkey() is appended after it.
     */
    private final String urls="?action=app&do=opencity";
    /**
     * Rows built by JSONResolve from the data string and the two JSONDATA name arrays; each row is
     * read here only through its "city" and "id" entries.
     */
    private List<Map<String, Object>> listItems;
    private final String[] itemname1=JSONDATA.CityList1;
    private final String[] itemname2=JSONDATA.CityList2;


    /**
     * One-shot delay before leaving the splash. onTick does nothing and onFinish triggers the
     * redirect, so only the total duration matters.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            redirectto();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //友盟统计
        MobclickAgent.setDebugMode(true);   //记录程序运行的详细信息 ,对性能有影响，请注意关闭。
        // Turns off the agent's automatic activity tracking; the page is recorded instead by the
        // onPageStart/onPageEnd pair in onResume and onPause under the name "Splash".
        MobclickAgent.openActivityDurationTrack(false);

        mQueue = Volley.newRequestQueue(this);

        // When either part of the address is empty, no request is made and the timer alone leads
        // to GuideActivity after one second.
        if (TextUtils.isEmpty(APP) || TextUtils.isEmpty(urls)) {
            TimeCount tc = new TimeCount(1000, 500);// 构造CountDownTimer对象
            tc.start();
        } else {
            String url = APP + urls + GetKey.getkey();
            StringRequest stringRequest=new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.getString("code");

                                // Only the "000" code counts as success; any other code goes to
                                // the message branch below.
                                if (code.equals("000")) {
                                    String rr=json.getString("data");

                                    // Empty text, the text "null" or an empty JSON array all mean
                                    // no city is open: a toast is shown and the timer is not
                                    // started.
                                    if(TextUtils.isEmpty(rr) || rr.equals("null") || rr.equals("[]")){
                                        showToast("尚未开通任何城市！");
                                    }
                                    else{
                                        JSONResolve jr = new JSONResolve(rr,itemname1,itemname2);
                                        listItems = jr.getlistItems();

                                        // The timer starts only when at least one row was parsed.
                                        // For example, three rows give a 3-by-2 array with the
                                        // city in column 0 and its id in column 1.
                                        int s = listItems.size();
                                        if (s > 0) {
                                            String[][] c = new String[s][2];
                                            for (int i = 0; i < s; i++) {
                                                c[i][0] = listItems.get(i).get("city").toString();
                                                c[i][1] = listItems.get(i).get("id").toString();
                                            }
                                            // The cities are stored before the timer starts, so
                                            // they are already in place when GuideActivity opens.
                                            MyApp app = (MyApp) getApplication();
                                            app.setCities(c); //设置城市列表
                                            TimeCount tc = new TimeCount(1000, 500);// 构造CountDownTimer对象
                                            tc.start();
                                        }

                                    }

                                } else {
                                    // A non-empty failure code shows the server's "message" text;
                                    // an empty code shows a generic error.
                                    if (!TextUtils.isEmpty(code)) {
                                        showToast(json.getString("message"));
                                    } else showToast("返回状态值错误");
                                }
                            } catch (JSONException e) {
                                // Logs the exception and the full raw body, then shows a
                                // parse-error toast; no redirect follows.
                                Log.e("json", "==>" + e.getMessage());
                                Log.e("cityList", "==>" + result);
                                showToast("返回值解析错误");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // Network and HTTP errors show the http_client_false string and also
                            // stop the flow on the splash.
                            Log.e("error", "==>" + e.toString());
                            showToast(getResources().getString(R.string.http_client_false));
                        }
                    });
            // The tag lets onDestroy cancel this request, so its listeners are not called after
            // the activity is gone.
            stringRequest.setTag(this);
            mQueue.add(stringRequest);


        }

    }

    /**
     * Starts GuideActivity with a slide-left animation and finishes the splash, so Back does not
     * return to it.
     */
    private void redirectto() {
        Intent it = new Intent(this, GuideActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Splash");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Splash");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mQueue != null) {
            mQueue.cancelAll(this);
            mQueue.stop();
        }
    }

    /**
     * Reuses a single centred Toast: a later message replaces the text of the current one instead
     * of queuing a new toast.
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
}
