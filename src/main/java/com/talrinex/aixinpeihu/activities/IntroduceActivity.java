/*
 * Shows the description of one of four services, chosen by the intent extra "from" ("1" to "4").
 * init sets the title and the category id from that extra, then getdata fetches that category and
 * renders the returned HTML into the content view. Images in the HTML are loaded through
 * URLImageGetter2, and links in it respond to taps. Errors and empty data are reported with a
 * centred toast.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.tools.URLImageGetter2;
import com.umeng.analytics.MobclickAgent;
import com.talrinex.aixinpeihu.views.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceActivity extends Activity implements View.OnClickListener {

	private final String APP = "http://server.example/";
	private final String Coding = "utf-8";
	/**
	 * type starts as "1", so a "from" value outside 1 to 4 leaves the title unchanged and loads
	 * category 1.
	 */
	private String urls = "?action=app&do=cate&cateid=",result = "",type="1";
	private ImageButton ibtn_back;
	private Toast mToast;
	private TextView tv_title,tv_content;
	private ToastUtils tu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
		getdata();
		
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);

		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);

		// The caller must supply "from" as a string extra; the four branches compare it as text,
		// not as a number.
		String from = getIntent().getStringExtra("from");
		if (from.equals("1")) {
			tv_title.setText(this.getResources().getString(
					R.string.hospital_chaperone));
			type = "1";
		} else if (from.equals("2")) {
			tv_title.setText(this.getResources().getString(
					R.string.family_chaperone));
			type = "2";
		} else if (from.equals("3")) {
			tv_title.setText(this.getResources().getString(R.string.children_chaperone));
			type = "3";
		} else if (from.equals("4")) {
			tv_title.setText(this.getResources().getString(R.string.health_consultant));
			type = "4";
		}
	}

	private void getdata() {
		if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
			// The category id goes straight after "cateid=", for example "3" gives
			// "...&do=cate&cateid=3" followed by the GetKey.getkey() output.
			String url = APP + urls + type + GetKey.getkey();
			// Unlike the feedback screen, this ToastUtils is created without a message text.
			tu = new ToastUtils(this);
			HttpUtil.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					result="";
					tu.showToastAlong();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					tu.cancel();
					result = "";
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// A response with any other status code is dropped without a message.
					if (statusCode == 200) {
						try {
							// If decoding fails, result stays empty from onStart and falls through
							// to the "empty data" toast.
							result = new String(responseBody, Coding);
						} catch (UnsupportedEncodingException e) {
							Log.i("字节流编码输出", "-->失败" + e.toString());
						}
						// This guards both an empty body and the literal text "null", which some
						// responses return in place of JSON.
						if (!TextUtils.isEmpty(result) && !result.equals("null")) {
							try {
								JSONObject json = new JSONObject(result);
								String rcode = json.getString("code");
								// "000" is the only success code; a missing "code" key throws and
								// ends in the parse-error branch.
								if (rcode.equals("000")) {
									// The "data" value is treated as an HTML string; it also gets
									// the "null" text check, because getString turns a JSON null
									// into that text.
									String data = json.getString("data");
									if (!TextUtils.isEmpty(data) && !data.equals("null")) {

										// Without a LinkMovementMethod, links in the parsed HTML
										// would be shown but would not react to taps.
										tv_content.setMovementMethod(LinkMovementMethod.getInstance());

										URLImageGetter2 ReviewImgGetter = new URLImageGetter2(
												IntroduceActivity.this, tv_content, 24, null);
										
										// URLImageGetter2 is asked for a drawable for each img
										// tag, and the null tag handler means tags Html does not
										// know are skipped.
										Spanned sp = Html.fromHtml(data,
												ReviewImgGetter, null);
										tv_content.setText(sp);
									} else {
										showToast("数据为空");
									}
								} else if(!TextUtils.isEmpty(rcode)){
									showToast(json.getString("message"));
								}else{
									showToast("返回状态错误");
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
				public void onFailure(Throwable error) {
					Log.e("Introduce", "==>" + error.toString());
					// Network failures show the shared http_client_false string resource.
					showToast(IntroduceActivity.this.getResources().getString(R.string.http_client_false));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			IntroduceActivity.this.finish();
	 		IntroduceActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	   MobclickAgent.onPageStart("Introduction");
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	   MobclickAgent.onPageEnd("Introduction");
	}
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
			boolean flag = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
	            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				flag = false;
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
}
