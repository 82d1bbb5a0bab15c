/*
 * Shows one news item's title and body. On create, the views are bound and the item id comes from
 * the intent. The city id comes from the application, and the user id is read from shared
 * preferences just before the request. These values build a query URL for an asynchronous GET. A
 * reply with code "000" fills the title and renders the HTML description with images; other
 * replies show a centred toast. A loading toast is shown at the start of the request and cancelled
 * when it finishes. The back button and the back key both finish with a slide-right animation.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.tools.URLImageGetter2;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.DensityUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements OnClickListener {

	private ImageButton ibtn_back;
	private ScrollView sv;
	private TextView tv_content, tv_name;

	/**
	 * These constants are joined by getdata in this order: APP + urls + id + USERID + userid +
	 * CITYID + cityid + the key from GetKey. Because APP and urls are non-empty constants, the
	 * emptiness check in getdata always passes.
	 */
	private final String APP = "http://app-server.example/";
	private final String USERID = "&userid=";
	private final String Coding = "utf-8";
	private final String CITYID = "&cityid=";
	private final String urls = "?action=app&do=infodetail&infoid=";
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";

	private SharedPreferences shared;

	private String userid = "";
	private String cityid = "";

	private MyApp app;

	private ToastUtils tu;

	private Toast mToast;

	/**
	 * Holds the decoded response body. It is reset to "" in onStart and onFinish, so a failed
	 * decode leaves it empty and leads to the "数据为空" toast instead of reusing an older body.
	 */
	private String result = "";

	private String id = "";

	/**
	 * init must run before getdata, because getdata reads shared, id, cityid, space and Aspect,
	 * which init sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
		getdata();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.sv);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_name = (TextView) findViewById(R.id.tv_name);
		Intent it = this.getIntent();
		// If the caller sent no "id" extra, this is null, and string concatenation in getdata
		// writes it into the URL as the text null.
		id = it.getStringExtra("id");
		shared = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		app = (MyApp) getApplication();
		cityid = app.getCityid();
		// 24 dp is converted to pixels for the current screen density. It is passed with Aspect
		// {1, 1} to the URLImageGetter2 that handles images in the description.
		space = DensityUtil.dip2px(NewsActivity.this, 24);
		Aspect = new int[2];
		Aspect[0] = 1;
		Aspect[1] = 1;
	}

	private int space;
	private int[] Aspect;

	private void getdata() {
		if (!(TextUtils.isEmpty(urls) || TextUtils.isEmpty(APP))) {
			userid = shared.getString(USERid, "");
			String url = APP + urls + id + USERID + userid + CITYID + cityid
					+ GetKey.getkey();
			tu = new ToastUtils(NewsActivity.this);
			HttpUtil.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Any other status that reaches onSuccess does nothing: no toast, and the
					// scroll view keeps its layout visibility.
					if (statusCode == 200) {
						try {
							result = new String(responseBody, Coding); // 编码转换
						} catch (UnsupportedEncodingException e) {
							Log.i("字节流编码输出", "-->失败" + e.toString());
						}
						// The server may send the literal text "null", which is treated the same
						// as an empty body.
						if (!(TextUtils.isEmpty(result) || result
								.equals("null"))) {
							try {
								JSONObject json = new JSONObject(result);
								String rcode = json.getString("code");
								if (rcode.equals("000")) {
									JSONObject js = json.getJSONObject("data");
									String name = js.getString("title");
									if (name.equals("null")) {// 标题为null时置空
										name = "";
									}
									// The title is set before the description is checked, so a
									// reply with an empty description still shows its title.
									tv_name.setText(name);
									String content = js
											.getString("description");
									if (!(TextUtils.isEmpty(content) || content
											.equals("null"))) {
										// LinkMovementMethod makes links in the rendered HTML
										// respond to taps.
										tv_content
												.setMovementMethod(LinkMovementMethod
														.getInstance());
										URLImageGetter2 ReviewImgGetter = new URLImageGetter2(
												NewsActivity.this, tv_content,
												space, Aspect);
										// Image tags are resolved through ReviewImgGetter; the
										// null tag handler means tags that Html does not know are
										// ignored.
										Spanned sp = Html.fromHtml(content,
												ReviewImgGetter, null);
										tv_content.setText(sp);
									} else {
										showToast("数据为空");
									}
									// The scroll view is revealed for every "000" reply, even when
									// the description is empty and only a toast explains it.
									sv.setVisibility(View.VISIBLE);
								} else {
									// A missing "message" key throws a JSONException, which is
									// caught below and reported as "数据解析错误".
									if (!TextUtils.isEmpty(rcode)) {
										showToast(json.getString("message"));
									} else {
										showToast("返回状态错误");
									}
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
						} else {
							showToast("数据为空");
						}
					}
				}

				@Override
				public void onFailure(Throwable e) {
					Log.e("terms", "==>" + e.toString());
					showToast(getResources().getString(
							R.string.http_client_false));
				}

				@Override
				public void onStart() {
					super.onStart();
					result = "";
					// tu is created in getdata before the request is queued. This showToastAlong
					// call is paired with tu.cancel in onFinish.
					tu.showToastAlong();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					tu.cancel();
					result = "";
				}
			});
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("NewsDetail");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("NewsDetail");
	}

	// 提示信息————————————————————————————————————————————————————————————————————————————————————————————————————
	@SuppressLint("ShowToast")
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text on screen instead of queuing
		// behind the last one.
		if (mToast == null) {
			mToast = Toast.makeText(NewsActivity.this, msg, Toast.LENGTH_SHORT);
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
