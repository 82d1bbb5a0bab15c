/*
 * Loads one store's profile from the server, shows it, and lets the user submit a one-to-five-star
 * review with text for it. onCreate calls init to bind views and read the user id, city id, order
 * id and store id, then getdata fetches the profile with Volley and fills the header. Tapping a
 * star sets the shared rating field. The submit button copies the text into the review field and
 * then calls toReview, which posts both with HttpUtil. A successful post opens ReviewListActivity;
 * with no stored user id, toReview opens LoginActivity instead.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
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

public class NewReviewActivity extends Activity implements View.OnClickListener{

	private ImageButton ibtn_back,ibtn_star1,ibtn_star2,ibtn_star3,ibtn_star4,ibtn_star5;
	private RelativeLayout rl_top,rl_none;
	private SmartImageView iv_avatar;
	private TextView tv_rating,tv_name,tv_hometown,tv_age,tv_workyear,tv_sign,tv_number;
	private EditText et_review;
	private Button btn_none,btn_ok;
	private SharedPreferences shared;
	/**
	 * Base address that every request URL in this class starts with; the query-string constants
	 * below are appended to it.
	 */
	private final String APP = "http://api.example/";
	private final String Coding = "utf-8";
	private final String USERID = "&userid=";
	private final String CITYID = "&cityid=";
	/**
	 * Query string for posting a review; toReview appends the user and city parameters to it.
	 */
	private final String urls = "?action=app&do=togoodsreview";
	/**
	 * Query string for loading the store profile; getdata appends the store id directly after the
	 * trailing '=' of this value.
	 */
	private final String url1 = "?action=app&do=reviewtostore&storeid=";
	
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	private RequestQueue mQueue;
	/**
	 * id is the order id and storeid the store id, both read from the launching intent; result
	 * holds the decoded body of the latest submit response and is cleared in onStart and onFinish.
	 */
	private String userid = "",cityid = "",id = "",storeid = "",result = "";
	private MyApp app;
	/**
	 * Character budget for the review; the counter under the text box shows this minus the current
	 * length.
	 */
	private final int number_words = 300;
	private String review = "";
	private ToastUtils tu;
	private Toast mToast;
	/**
	 * Selected star count, changed only by the five star buttons and sent as rankpoint when the
	 * review is posted.
	 */
	private int rating = 1;//星级
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
		getdata();
	}
	
	private void init(){
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		// The header is sized from the screen width at a 3:2 ratio, e.g. a 1080 px wide screen
		// gives a 1080 × 720 header.
		int w = getResources().getDisplayMetrics().widthPixels;
		rl_top.getLayoutParams().width = w;
		rl_top.getLayoutParams().height = w*2/3;
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		ibtn_star1 = (ImageButton) findViewById(R.id.ibtn_star1);
		ibtn_star1.setOnClickListener(this);
		ibtn_star2 = (ImageButton) findViewById(R.id.ibtn_star2);
		ibtn_star2.setOnClickListener(this);
		ibtn_star3 = (ImageButton) findViewById(R.id.ibtn_star3);
		ibtn_star3.setOnClickListener(this);
		ibtn_star4 = (ImageButton) findViewById(R.id.ibtn_star4);
		ibtn_star4.setOnClickListener(this);
		ibtn_star5 = (ImageButton) findViewById(R.id.ibtn_star5);
		ibtn_star5.setOnClickListener(this);
		et_review = (EditText) findViewById(R.id.et_review);
		tv_number = (TextView) findViewById(R.id.tv_number);
		btn_none = (Button) findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		iv_avatar = (SmartImageView) findViewById(R.id.iv_avatar);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_workyear = (TextView) findViewById(R.id.tv_workyear);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		// The user id is read here and read again before each request, so a login completed after
		// this point is still picked up.
		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		userid = shared.getString(USERid, "");
		mQueue = Volley.newRequestQueue(this);
		app = (MyApp) getApplication();
		cityid = app.getCityid();
		Intent it = getIntent();
		id = it.getStringExtra("id");
		storeid = it.getStringExtra("storeid");
		et_review.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit and shows the remaining budget, e.g. 12 typed characters show
				// "288字".
				int l = s.length();
				int surplus = number_words - l;
				tv_number.setText(surplus+"字");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
		});
	}
	
	private void getdata(){
		if (!TextUtils.isEmpty(url1)) {
			// Re-read so that a retry through the reload button uses the current login.
			userid = shared.getString(USERid, "");
			// Builds the profile URL from the base, the store id, "&userid=", "&cityid=" and then
			// whatever GetKey.getkey() returns.
			String url = APP+url1+storeid+USERID+userid+CITYID+cityid+GetKey.getkey();
			//显示提示动画
			tu = new ToastUtils(this);
			// A new progress indicator is created on each call; both the success and the error
			// callbacks cancel it.
			tu.showToastAlong();
			//开始请求
			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					//返回解析
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// "000" means success. Any other non-empty code shows the server's
						// message, and an empty code shows a fixed status error.
						if (code.equals("000")) {//获取数据成功
							JSONObject js = json.getJSONObject("data");
							String name = js.getString("store_name");
							// org.json returns the text "null" from getString for a JSON null, so
							// each field is checked for that literal as well as for emptiness.
							if (name.equals("null")) {
								name = "";
							}
							tv_name.setText(name);
							String ava = js.getString("avatar");
							if (ava.equals("null") || TextUtils.isEmpty(ava)) {
								iv_avatar.setImageResource(R.drawable.icon_avatar);
							}else{
								iv_avatar.setImageUrl(ava, R.drawable.icon_avatar, R.drawable.icon_avatar);
							}
							String rating = js.getString("rating");
							if (rating.equals("null") || TextUtils.isEmpty(rating)) {
								rating = "0";
							}
							// Counts of three or more characters are capped for display, e.g.
							// "150" shows as "99+" while "42" stays as it is.
							if (rating.length()>2) {
								rating = "99+";
							}
							tv_rating.setText(rating);
							String hometown = js.getString("hometown");
							if (hometown.equals("null") || TextUtils.isEmpty(hometown)) {
								hometown = "";
								tv_hometown.setText(hometown);
							}else{
								tv_hometown.setText(hometown+"人");
							}
							String age = js.getString("birthdate");
							if (age.equals("null") || TextUtils.isEmpty(age)) {
								age = "0";
							}
							tv_age.setText(age+"岁");
							String workyear = js.getString("careday");
							if (workyear.equals("null") || TextUtils.isEmpty(workyear)) {
								workyear = "0";
							}
							tv_workyear.setText("护龄"+workyear+"年");
							String sign = js.getString("impression");
							if (sign.equals("null")) {
								sign = "";
							}
							tv_sign.setText(sign);
							// rl_none is hidden on success, made invisible on server or parse
							// errors, and shown on network failure.
							rl_none.setVisibility(View.GONE);
						}else if(!TextUtils.isEmpty(code)){//获取数据失败
							showToast(json.getString("message"));
							rl_none.setVisibility(View.INVISIBLE);
						}else{//返回状态值不正确
							showToast("返回状态值错误");
							rl_none.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e) {
						Log.e("json", "==>"+e.getMessage());
						showToast("数据解析错误");
						rl_none.setVisibility(View.INVISIBLE);
					}
					tu.cancel();
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("error", "==>"+error.toString());
					tu.cancel();
					rl_none.setVisibility(View.VISIBLE);
					showToast(getResources().getString(R.string.http_client_false));
				}
			});
			
			// The tag lets onDestroy cancel this request, so its callbacks cannot reach views
			// after the activity is gone.
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		}else{
			rl_none.setVisibility(View.VISIBLE);
		}
	}
	
	private void toReview(){
		if (!TextUtils.isEmpty(urls)) {
			userid = shared.getString(USERid, "");
			// With no stored user id, the review is not sent and the login screen opens instead;
			// the typed text stays, so the user can tap submit again after logging in.
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(this,LoginActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}else{
				// Review text, store id, order id and star count go in the POST body, while the
				// user and city ids go in the URL.
				RequestParams params = new RequestParams();
				params.put("review", review);
				params.put("storeid", storeid);
				params.put("orderid", id);
				params.put("rankpoint", Integer.toString(rating));
				String url = APP+urls+USERID+userid+CITYID+cityid+GetKey.getkey();
				tu = new ToastUtils(this, "正在提交");
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] resp) {
						// Only HTTP 200 is parsed; any other status in this callback shows
						// nothing, and onFinish still cancels the progress indicator.
						if (statusCode == 200) {
							try {
								// If decoding fails, result stays "" because onStart cleared it,
								// so the JSONObject constructor below throws and the parse-error
								// toast is shown.
								result = new String(resp, Coding);
							} catch (UnsupportedEncodingException e) {
								Log.i("review error", "-->"+e.toString());
							}
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {//获取数据成功
									showToast("评价提交成功");
									// On success, ReviewListActivity is opened with from="new" and
									// the store id as "id".
									Intent it = new Intent(NewReviewActivity.this,ReviewListActivity.class);
									it.putExtra("from", "new");
									it.putExtra("id", storeid);
									startActivity(it);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}else if(!TextUtils.isEmpty(code)){//获取数据失败
									showToast(json.getString("message"));
									rl_none.setVisibility(View.INVISIBLE);
								}else{//返回状态值不正确
									showToast("返回状态值错误");
									rl_none.setVisibility(View.INVISIBLE);
								}
							} catch (JSONException e) {
								Log.e("json", "==>"+e.getMessage());
								showToast("数据解析错误");
								rl_none.setVisibility(View.INVISIBLE);
							}
						}
					}
					@Override
					public void onFailure(Throwable t) {
						Log.e("review", "==>"+t.toString());
						showToast(getResources().getString(R.string.http_client_false));
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the progress indicator shown in
						// onStart is always closed and the stored body is cleared.
						tu.cancel();
						result ="";
					}
					@Override
					public void onStart() {
						super.onStart();
						result = "";
						tu.showToastAlong();
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
				
			case R.id.btn_ok://提交评价
				// The text is stored in the field because toReview reads the review field rather
				// than the EditText.
				review = et_review.getText().toString();
				if (TextUtils.isEmpty(review)) {
					showToast("写点评价吧！");
				}else{
					toReview();
				}
				break;
				
			case R.id.btn_none://重新加载
				// Runs the same load as onCreate and shows a new progress indicator for it.
				getdata();
				break;
				
			case R.id.ibtn_star1://星级1
				// Tapping the star that is already selected changes nothing. Otherwise star n
				// turns stars 1 to n on and the rest off, and sets a matching hint in the text
				// box; the other four cases follow the same pattern.
				if (rating != 1) {
					rating = 1;
					ibtn_star1.setImageResource(R.drawable.icon_star_on);
					ibtn_star2.setImageResource(R.drawable.icon_star_off);
					ibtn_star3.setImageResource(R.drawable.icon_star_off);
					ibtn_star4.setImageResource(R.drawable.icon_star_off);
					ibtn_star5.setImageResource(R.drawable.icon_star_off);
					et_review.setHint("很差");
				}
				break;
			
			case R.id.ibtn_star2://星级2
				if (rating != 2) {
					rating = 2;
					ibtn_star1.setImageResource(R.drawable.icon_star_on);
					ibtn_star2.setImageResource(R.drawable.icon_star_on);
					ibtn_star3.setImageResource(R.drawable.icon_star_off);
					ibtn_star4.setImageResource(R.drawable.icon_star_off);
					ibtn_star5.setImageResource(R.drawable.icon_star_off);
					et_review.setHint("不喜欢");
				}
				break;
			case R.id.ibtn_star3://星级3
				if (rating != 3) {
					rating = 3;
					ibtn_star1.setImageResource(R.drawable.icon_star_on);
					ibtn_star2.setImageResource(R.drawable.icon_star_on);
					ibtn_star3.setImageResource(R.drawable.icon_star_on);
					ibtn_star4.setImageResource(R.drawable.icon_star_off);
					ibtn_star5.setImageResource(R.drawable.icon_star_off);
					et_review.setHint("还行");
				}
				break;
			case R.id.ibtn_star4://星级4
				if (rating != 4) {
					rating = 4;
					ibtn_star1.setImageResource(R.drawable.icon_star_on);
					ibtn_star2.setImageResource(R.drawable.icon_star_on);
					ibtn_star3.setImageResource(R.drawable.icon_star_on);
					ibtn_star4.setImageResource(R.drawable.icon_star_on);
					ibtn_star5.setImageResource(R.drawable.icon_star_off);
					et_review.setHint("不错");
				}
				break;
			case R.id.ibtn_star5://星级5
				if (rating != 5) {
					rating = 5;
					ibtn_star1.setImageResource(R.drawable.icon_star_on);
					ibtn_star2.setImageResource(R.drawable.icon_star_on);
					ibtn_star3.setImageResource(R.drawable.icon_star_on);
					ibtn_star4.setImageResource(R.drawable.icon_star_on);
					ibtn_star5.setImageResource(R.drawable.icon_star_on);
					et_review.setHint("强烈推荐");
				}
				break;
		}
	}
	@Override
	protected void onDestroy() {//回收内存
		super.onDestroy();
		// Cancels every request tagged with this activity, then stops the queue's worker threads.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page timing; onPause closes the page opened here with the same
		// "NewReview" name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("NewReview");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("NewReview");
	}
	private void showToast(String msg){
		// One Toast instance is reused, so a new message replaces the one on screen instead of
		// queuing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// The back key closes the screen with the same right-slide animation as the back button
		// and returns false; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			res = false;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
