/*
 * Runs a phone-number login that uses an SMS code. onClick reads and checks the mobile field, then
 * either toCode posts the number to ask for a code, or toLogin posts the number and the entered
 * code. Both requests build their URL as APP + action string + GetKey.getkey(), and they share the
 * fields result, tu and username. A "000" reply to the code request starts a 60-second TimeCount
 * on btn_code. A "000" reply to login saves userid and username in the "aixinpeihu" preferences,
 * reports the sign-in to analytics once, sets result LOGIN and finishes.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.data.URLDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.CheckValue;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	// 返回
	private ImageButton ibtn_back;
	/**
	 * btn_code is made unclickable by TimeCount while its countdown runs.
	 */
	private Button btn_code,btn_login;
	private TextView tv_terms;// 许可协议
	private EditText et_username,et_code;
	private SharedPreferences shared;
	
	private ToastUtils tu;
	private SharedPreferences.Editor editor;
	// 返回数据
	private final int LOGIN = 1;
	private final String APP = URLDATA.APP;
	/**
	 * Charset used to decode the raw response bytes of both requests.
	 */
	private final String Coding = "utf-8";// 编码格式，接口返回数据
	private final String urls = "?action=app&do=login";
	private final String url1 = "?action=app&do=code";
	private final String SP_NAME = "aixinpeihu";
	private final String USERNAME = "username";
	private final String USERid = "userid";
	
	/**
	 * username and code are read from the fields in onClick just before each request, and result
	 * is cleared at the start and finish of every request.
	 */
	private String userid = "",result = "",username = "",code = "";
	private Toast mToast;
	private MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActionBar actionBar = getActionBar();
		actionBar.hide();// 去掉标题栏
		init();
	}

	// 初始化
	private void init() {
		// 返回按钮
		ibtn_back = (ImageButton) this.findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
				
		btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		btn_code = (Button) this.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		
		tv_terms = (TextView) findViewById(R.id.tv_terms);
		tv_terms.setOnClickListener(this);
		
		et_username = (EditText) this.findViewById(R.id.et_username);
		et_code = (EditText) this.findViewById(R.id.et_code);
		
		
		// This preferences file holds the last username, used to prefill the field, and the userid
		// written after login.
		shared = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		app = (MyApp) this.getApplication();
		editor = shared.edit();
		username = shared.getString(USERNAME, "");
		
		et_username.setText(username);
	}
	//验证码
	private void toCode() {
		if (!TextUtils.isEmpty(url1)) {
			RequestParams params = new RequestParams();
			// username was read and checked by CheckValue.isMobileNO in onClick right before this
			// call.
			params.put("mobile",username);// 传递键值对参数 
			
			String url = APP + url1+ GetKey.getkey();
			// A new ToastUtils is made per request and kept in tu so that onFinish can cancel the
			// same one.
			tu = new ToastUtils(LoginActivity.this, "正在获取验证码");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					result = "";
					tu.showToastAlong();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (statusCode == 200) {// 请求成功,返回信息
						
						try {
							result = new String(binaryData, Coding);
						} catch (UnsupportedEncodingException e1) {
							Log.i("字节流编码输出", "-->失败" + e1.toString());
						}
						
						// An empty body, the literal "null" or an empty object all count as a
						// failed send; result also stays "" if decoding threw.
						if (TextUtils.isEmpty(result) || result.equals("null") || result.equals("{}")) {
							showToast("发送失败，请再次获取验证");
						} else {
							try {
								JSONObject json = new JSONObject(result);// 服务器返回JSON数据
								// 状态
								String rcode = json.getString("code");
								
								// Only the exact string "000" counts as success; any other code
								// shows the server's message.
								if (rcode.equals("000")) {
									//验证按钮显示时间
									TimeCount time = new TimeCount(60000, 1000,btn_code);
									time.start();
								} else {// 返回信息
									if (!TextUtils.isEmpty(rcode)) {
										//返回信息
										showToast(json.getString("message"));
									} else {
										showToast("返回状态错误");
									}
								}

							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
							
						}
						

					}

				}

				@Override
				public void onFailure(Throwable error) {
					Log.e("验证码", "==>" + error.toString());
					// Called when the request itself fails, not for a non-"000" reply.
					showToast(getResources().getString(R.string.http_client_false));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after both success and failure, so the progress toast is
					// always closed.
					tu.cancel();
					result = "";
				}
			});
		}
	}
	//登录
	private void toLogin() {
		if (!TextUtils.isEmpty(urls)) {
			RequestParams params = new RequestParams();
			params.put("mobile",username);// 传递键值对参数 
			// code is the text typed into et_code, already checked as non-empty in onClick.
			params.put("code",code);
			
			String url = APP + urls + GetKey.getkey();
			tu = new ToastUtils(LoginActivity.this, "正在登录");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					result = "";
					tu.showToastAlong();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (statusCode == 200) {// 请求成功,返回信息
						
						try {
							result = new String(binaryData, Coding);
						} catch (UnsupportedEncodingException e1) {
							Log.i("字节流编码输出", "-->失败" + e1.toString());
						}
						
						if (TextUtils.isEmpty(result) || result.equals("null") || result.equals("{}")) {
							
							showToast("系统错误");
						} else {
							try {
								JSONObject json = new JSONObject(result);// 服务器返回JSON数据
								// 状态
								String rcode = json.getString("code");
								
								if (rcode.equals("000")) {
									//获取账号信息
									JSONObject js = json.getJSONObject("data");
									userid = js.getString("userid");
									editor.putString(USERid, userid);
									editor.putString(USERNAME, username);
									// commit writes synchronously, so the stored userid is in
									// place before finish returns control to the caller.
									editor.commit();
									// The app-level flag limits onProfileSignIn to one call until
									// something sets the flag true again.
									if (app.getUmeng()) {
										MobclickAgent.onProfileSignIn(userid);
										app.setUmeng(false);
									}
									
									// The original launching intent is sent back unchanged, with
									// only the LOGIN result code added.
									Intent it = LoginActivity.this.getIntent();
									LoginActivity.this.setResult(LOGIN, it);
									LoginActivity.this.finish();
									LoginActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								} else {// 返回信息
									if (!TextUtils.isEmpty(rcode)) {
										//返回信息
										showToast(json.getString("message"));
									} else {
										showToast("返回状态错误");
									}
								}

							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
							
						}
						

					}

				}

				@Override
				public void onFailure(Throwable error) {
					Log.e("登录", "-->登录失败" + error.toString());
					showToast(getResources().getString(R.string.http_client_false));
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
	// 处理事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:// 返回
			this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.btn_code:// 获取验证码
			// Reread on every click, so a number edited after an earlier request is the one used.
			username = et_username.getText().toString();
			if (TextUtils.isEmpty(username)) {
				showToast("请输入手机号码");
			} else if (!CheckValue.isMobileNO(username)){
				showToast("手机号码格式错误");
			} else {
				toCode();
			}
			
			break;
		case R.id.btn_login:// 登录
			username = et_username.getText().toString();
			code = et_code.getText().toString();
			
			// Checks run in order, and the first one that fails shows its toast and sends no
			// request.
			if (TextUtils.isEmpty(username)) {
				showToast("请输入手机号码");
			} else if (!CheckValue.isMobileNO(username)){
				showToast("手机号码格式错误");
			} else if (TextUtils.isEmpty(code)){
				showToast("请输入验证码");
			} else {
				toLogin();
			}
			
			break;

			case R.id.tv_terms:// 许可协议
				Intent it1 = new Intent(LoginActivity.this, TermsActivity.class);
				// The "from" extra set to "userterms" is what TermsActivity receives from this
				// screen.
				it1.putExtra("from", "userterms");
				startActivity(it1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//统计
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and the "Login" page, which onPause closes in matching
		// order.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Login");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("Login");
	}
	
	/** 
     * 显示Toast消息 
     * @param msg 
     */  
    private void showToast(String msg) { 
        // One Toast is reused, so a new message replaces the one on screen instead of queueing
        // behind it.
        if (mToast == null) {  
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);  
            mToast.setGravity(Gravity.CENTER, 0, 0);  
        } else {  
            mToast.setText(msg);  
        }  
        mToast.show();  
    }  
	
	//实现手机的返回事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the activity finishes with the same slide-up animation as ibtn_back,
		// and false is returned; other keys go to the default handling.
		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginActivity.this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			isBack = false;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
		}
		/**
		 * Countdown that blocks repeated code requests: each tick disables the button and shows
		 * the remaining seconds, and finishing re-enables it with retry text.
		 */
		private class TimeCount extends CountDownTimer {
			private Button bt;
			
			public TimeCount(long millisInFuture, long countDownInterval,Button btn) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
				bt = btn;
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				bt.setText("重新验证");
				bt.setClickable(true);// 重新获得点击
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Clickability is set again on every tick, so the button stays disabled for the
				// whole countdown until onFinish restores it.
				bt.setClickable(false);// 防止重复点击，
				bt.setText(millisUntilFinished / 1000 + "秒");
			}
		}

}
