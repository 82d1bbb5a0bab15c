/*
 * Lets a logged-in user send a feedback message and an optional contact number to the server.
 * Tapping the OK button copies both inputs into fields, then toFb checks the stored user id and
 * either opens LoginActivity or posts the text. The URL carries the user id and the city id read
 * from the application at startup. While the request runs a progress toast is shown. A success
 * code closes the screen; any other outcome shows a toast and keeps the form.
 */
package com.talrinex.aixinpeihu.activities;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private final String APP = "http://server.example/";
	private final String Coding = "utf-8";
	private final String USERID = "&userid=";
	private final String CITYID = "&cityid=";
	private final String urls = "?action=app&do=feedback";
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	/**
	 * fb and tel are set by onClick just before toFb reads them. result is reset to empty in
	 * onStart and onFinish, so it only holds a value during onSuccess.
	 */
	private String userid = "",cityid="",result = "",fb = "",tel = "";
	private SharedPreferences shared;
	private ImageButton ibtn_back;
	private Button btn_ok;
	private Toast mToast;
	private ToastUtils tu;
	private EditText et_fb,et_phone;
	private MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		et_fb = (EditText) findViewById(R.id.et_fb);
		et_phone = (EditText) findViewById(R.id.et_phone);
		
		// This is the same preferences file GuideActivity opens, and it holds the logged-in user
		// id under the "userid" key.
		shared = this.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		app = (MyApp) getApplication();
		// cityid is read only once, here, so a city change in the application while this screen is
		// open is not reflected in the request.
		cityid = app.getCityid();
	}

	private void toFb(){
		if(!TextUtils.isEmpty(urls)){
			// The user id is read again on every submit, so a login finished in LoginActivity
			// counts on the next tap; an empty value means nobody is logged in.
			userid = shared.getString(USERid, "");
			if(TextUtils.isEmpty(userid)){
				// No request is sent in this branch and the activity stays open, so the typed text
				// is still there after returning from login.
				Intent it = new Intent(FeedbackActivity.this,LoginActivity.class);
				startActivity(it);
		 		this.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}else{
				RequestParams params = new RequestParams();
			 	params.put("feedback", fb);
			 	params.put("contact", tel);
				// Built by plain concatenation, for example base + action query +
				// "&userid=42&cityid=7" + the GetKey.getkey() output; these values are not
				// URL-encoded, while feedback and contact travel in the POST body.
				String url = APP+urls+USERID+userid+CITYID+cityid+GetKey.getkey();
				tu = new ToastUtils(this, "正在提交");
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						result="";
						// The progress toast stays up until onFinish cancels it, whether the
						// request succeeds or fails.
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
								// If decoding fails, result stays empty from onStart, so the
								// JSONObject constructor throws and the parse-error toast is
								// shown.
								result = new String(responseBody,Coding);
							} catch (UnsupportedEncodingException e) {
								Log.i("feedback error", "-->" + e.toString());
							}
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								// "000" is the only success code; a missing "code" key throws and
								// ends in the parse-error branch.
								if (code.equals("000")) {
									showToast("提交成功，谢谢您的支持");
								 	FeedbackActivity.this.finish();
							 		FeedbackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								} else if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态值错误");
								}
								
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
						}
					}
					@Override
					public void onFailure(Throwable error) {
						Log.e("feedback", "==>" + error.toString());
						showToast(FeedbackActivity.this.getResources().getString(R.string.http_client_false));
					}
				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			FeedbackActivity.this.finish();
	 		FeedbackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_ok:
			// The inputs are read at click time; only the feedback text is required, and an empty
			// phone number is still sent.
			fb = et_fb.getText().toString();
			tel = et_phone.getText().toString();
			if(TextUtils.isEmpty(fb)){
				showToast("说点什么吧");
			}else{
				toFb();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	   MobclickAgent.onPageStart("Feedback");
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	   MobclickAgent.onPageEnd("Feedback");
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
