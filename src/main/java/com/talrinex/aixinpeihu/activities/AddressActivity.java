/*
 * Loads one saved address record for the signed-in user, shows it in an editable form, and lets
 * the user submit changes or delete the record. The address id comes from the launching intent,
 * and the user id comes from shared preferences; if no user id is stored, a login screen opens
 * instead of any request. Loading uses a Volley request. Saving and deleting go through HttpUtil,
 * and each reports success to the caller with result code NEWADDRESS before finishing. Form values
 * sit in member fields shared by the loader, the validation in onClick, the sex and date dialogs
 * and the upload.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.CheckValue;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伴护地址管理，用于地址的编辑和删除
 */
public class AddressActivity extends Activity implements OnClickListener {

	/**
	 * Result code passed back to the caller after a successful edit or delete, and by the back
	 * handlers once isChange is set.
	 */
	private final int NEWADDRESS = 13;
	/**
	 * Used both as the request code for the login screen and as the result code onActivityResult
	 * waits for before reloading.
	 */
	private final int LOGIN = 1;
	/**
	 * Used both as the request code for the map screen and as the result code that carries a
	 * chosen address back.
	 */
	private final int ADDRESS = 14;
	private ImageButton ibtn_back, ibtn_address;
	private RelativeLayout rl_none;
	private Button btn_none, btn_ok, btn_delete;
	private LinearLayout ll_sex, ll_age;
	private TextView tv_sex, tv_age;
	private EditText et_address, et_nickname, et_name, et_phone, et_height;
	private SharedPreferences shared;
	private Toast mToast;
	private RequestQueue mQueue;
	/**
	 * The request URLs are built by joining these pieces in order, for example APP + urls + id +
	 * USERID + userid + CITYID + cityid, then the GetKey suffix.
	 */
	private final String APP = "http://service.example/";
	private final String USERID = "&userid=";
	private final String Coding = "utf-8";
	private final String CITYID = "&cityid=";
	private final String urls = "?action=app&do=addressdetail&addid=";
	private final String url1 = "?action=app&do=editaddress";
	private final String url2 = "?action=app&do=deladdress&addid=";
	private final String SP_NAME = "aixinpeihu";
	private final String USERid = "userid";
	private String userid = "", cityid = "";
	private MyApp app;
	private Dialog dialog = null;
	private String result = "";
	private ToastUtils tu;
	private String id = "";
	/**
	 * Set only after the server accepts an edit or delete, so the back handlers know whether to
	 * return NEWADDRESS.
	 */
	private boolean isChange = false;
	/**
	 * Form values kept outside the views: the loader fills them, the dialogs set sex and birthday,
	 * and btn_ok copies the text fields in before toOver posts them.
	 */
	private String address = "";
	private String nickname = "";
	private String name = "";
	private String sex = "";
	private String age = "";
	private String tel = "";
	private String height = "";
	/**
	 * Seed values for the date picker; they start as today and are later moved to the stored or
	 * chosen birthday.
	 */
	private int mYear, mMonth, mDay;
	private String birthday = "";
	/* 日期数据格式化声明 开始 */
	private final String mode1 = "yyyy-MM-dd";
	/**
	 * Parses birthday strings in the same yyyy-MM-dd shape that mDateSetListener builds.
	 */
	SimpleDateFormat matter1;
	/* 日期数据格式化声明 结束 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		// init must run first, because getdata reads shared, mQueue, cityid and id, which init
		// sets.
		init();
		getdata();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		ibtn_address = (ImageButton) findViewById(R.id.ibtn_address);
		ibtn_address.setOnClickListener(this);
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		btn_none = (Button) findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(this);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_age.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_height = (EditText) findViewById(R.id.et_height);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(this);
		app = (MyApp) this.getApplication();
		cityid = app.getCityid();
		// Taken from the launching intent; it may be null, and every URL and the delete check
		// depend on it.
		id = getIntent().getStringExtra("id");
		/*
		 * 取得当前日期的年、月、日，日期数据格式为yyyy-MM-dd
		 */
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		mYear = dateAndTime.get(Calendar.YEAR);
		mMonth = dateAndTime.get(Calendar.MONTH);
		mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
		matter1 = new SimpleDateFormat(mode1);
	}

	private void getdata() {
		if(!TextUtils.isEmpty(APP)&&!TextUtils.isEmpty(urls)){
			String url = "";
			// Re-read on each call so that a login finished since the last request is picked up.
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(AddressActivity.this,
						LoginActivity.class);
				// Started for a result so that onActivityResult can call getdata again when login
				// returns LOGIN.
				startActivityForResult(it, LOGIN);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				// Worked example: id "5", userid "42" and cityid "3" give APP followed by
				// ?action=app&do=addressdetail&addid=5&userid=42&cityid=3, then the key suffix.
				url += APP + urls+id+ USERID + userid + CITYID + cityid
						+GetKey.getkey();
				tu = new ToastUtils(this);
				tu.showToastAlong();
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								try {
									JSONObject json = new JSONObject(result);
									String code = json.getString("code");
									// Only "000" counts as success; any other non-empty code shows
									// the server's message field.
									if (code.equals("000")) {
										String dd = json.getString("data");
										// An absent record can arrive as an empty string, the text
										// "null" or "{}", and all three are treated as missing
										// data.
										if (!TextUtils.isEmpty(dd)&&!dd.equals("null")&&!dd.equals("{}")) {
											JSONObject js = new JSONObject(dd);
											// getString turns a JSON null into the text "null", so
											// each field is checked for that and blanked before it
											// is shown.
											address = js.getString("address");
											if(address.equals("null")){
												address="";
											}
											et_address.setText(address);
											nickname = js.getString("nick_name");
											if(nickname.equals("null")){
												nickname="";
											}
											et_nickname.setText(nickname);
											name = js.getString("real_name");
											if(name.equals("null")){
												name="";
											}
											et_name.setText(name);
											tel = js.getString("mobile");
											if(tel.equals("null")){
												tel="";
											}
											et_phone.setText(tel);
											height = js.getString("height");
											if(height.equals("null")){
												height="";
											}
											et_height.setText(height);
											sex = js.getString("gender");
											// Only "1" means female. Any other value, including
											// "null", is shown as male and stored as "0", so sex
											// is never left in an odd state.
											if (sex.equals("1")) {
												tv_sex.setText("女");
											} else {
												tv_sex.setText("男");
												sex = "0";
											}
											birthday = js.getString("birthday");
											// "0000-00-00" is treated as no birthday, which leaves
											// the date picker starting at today.
											if(birthday.equals("null")||birthday.equals("0000-00-00")){
												birthday="";
											}
											age = js.getString("age");
											// With no age, the birthday is also cleared. btn_ok
											// refuses to submit without a birthday, so the user
											// must pick a date first.
											if (age.equals("null")||TextUtils.isEmpty(age)) {
												age = "";
												birthday = "";
												tv_age.setText(age);
											}else{
												tv_age.setText(age+"岁");
											}
											btn_delete.setVisibility(View.VISIBLE);
											// rl_none being GONE marks the form as loaded and
											// editable; btn_ok checks this before it submits
											// anything.
											rl_none.setVisibility(View.GONE);
										} else {
											showToast("返回值数据缺失");
										}
									} else if (!TextUtils.isEmpty(code)) {
										showToast(json.getString("message"));
										// INVISIBLE still blocks submission, because btn_ok needs
										// GONE, but it keeps the retry panel hidden.
										rl_none.setVisibility(View.INVISIBLE);
									} else {
										showToast("返回状态值错误");
										rl_none.setVisibility(View.INVISIBLE);
									}
								} catch (JSONException e) {
									Log.e("json", "==>" + e.getMessage());
									showToast("返回值解析错误");
									rl_none.setVisibility(View.INVISIBLE);
								}
								// Runs on every response path except the error listener, which
								// cancels the toast itself.
								tu.cancel();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError e) {
								Log.d("error", "==>" + e.toString());
								tu.cancel();
								// A network failure shows the rl_none panel, whose btn_none calls
								// getdata again.
								rl_none.setVisibility(View.VISIBLE);
							}
						});
				// The tag lets onDestroy cancel this request with cancelAll(this).
				stringRequest.setTag(this);
				mQueue.add(stringRequest);
			}
		}else{
			rl_none.setVisibility(View.VISIBLE);
		}
	}

	private void toOver() {
		if(!TextUtils.isEmpty(url1)){
			String url = "";
			// Unlike getdata, the login screen here is not started for a result, so nothing
			// resubmits after login.
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(AddressActivity.this,
						LoginActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				// Every value comes from the member fields, which btn_ok has just refreshed and
				// checked.
				RequestParams params = new RequestParams();
				params.put("addid", id);
				params.put("address", address);
				params.put("nickname", nickname);
				params.put("realname", name);
				params.put("gender", sex);
				params.put("birthday", birthday);
				params.put("mobile", tel);
				params.put("height", height);
				url += APP + url1 + USERID + userid + CITYID + cityid
						+GetKey.getkey();
				tu = new ToastUtils(this, "正在提交");
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Any other status inside onSuccess is ignored, so no message is shown.
						if (statusCode == 200) {
							try {
								// If decoding fails, result stays "" as onStart left it. new
								// JSONObject("") then throws and the parse-error toast appears.
								result = new String(responseBody, Coding);
							} catch (UnsupportedEncodingException e) {
								Log.i("字节流编码输出", "-->失败" + e.toString());
							}
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {
									showToast("编辑成功");
									Intent it = getIntent();
									// The original intent is returned with NEWADDRESS so the
									// caller knows the list changed.
									setResult(NEWADDRESS, it);
									isChange = true;
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
								} else if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态值错误");
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("返回值解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						Log.e("edit becare", "-->" + e.toString());
						showToast(getResources().getString(
								R.string.http_client_false));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						tu.cancel();
						// Clears the shared result buffer so a later request cannot read a stale
						// body.
						result = "";
					}

					@Override
					public void onStart() {
						super.onStart();
						result = "";
						// onStart shows the progress toast that onFinish later cancels.
						tu.showToastAlong();
					}
				});
			}
		}
	}
	private void toDelete() {
		if(!TextUtils.isEmpty(APP)&&!TextUtils.isEmpty(url2)){
			String url = "";
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(AddressActivity.this,
						LoginActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				// Same URL layout as the load, with url2 and the address id; the delete is sent as
				// a GET.
				url += APP + url2 + id + USERID + userid + CITYID + cityid
						+GetKey.getkey();
				tu = new ToastUtils(this, "正在删除");
				HttpUtil.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							try {
								result = new String(responseBody, Coding);
							} catch (UnsupportedEncodingException e) {
								Log.i("字节流编码输出", "-->失败" + e.toString());
							}
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								// Success handling matches toOver: report NEWADDRESS, mark
								// isChange, then close with the slide-out animation.
								if (code.equals("000")) {
									showToast("删除成功");
									Intent it = getIntent();
									setResult(NEWADDRESS, it);
									isChange = true;
									finish();
									overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
								} else if (!TextUtils.isEmpty(code)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态值错误");
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("返回值解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						Log.e("delete becare", "-->" + e.toString());
						showToast(getResources().getString(
								R.string.http_client_false));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						tu.cancel();
						result = "";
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
/*按钮的所有点击事件都在这里进行*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:/*返回上一级界面*/
			// NEWADDRESS is returned only when a change was confirmed; otherwise the caller gets
			// the default result.
			if (isChange) {
				Intent it = getIntent();
				setResult(NEWADDRESS, it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_ok:/*提交修改数据*/
			// Taps are ignored until a load has succeeded and set rl_none to GONE.
			if (rl_none.getVisibility() == View.GONE) {/*状态为可编辑时才能提交*/
				address = et_address.getText().toString();
				nickname = et_nickname.getText().toString();
				name = et_name.getText().toString();
				tel = et_phone.getText().toString();
				height = et_height.getText().toString();
				// Checks run in form order and stop at the first failure, so only one message
				// shows per tap. sex and birthday come from the dialogs, not from text fields.
				if (TextUtils.isEmpty(address)) {
					showToast("缺少地址内容");
				} else if (TextUtils.isEmpty(nickname)) {
					showToast("缺少关系昵称");
				} else if (TextUtils.isEmpty(name)) {
					showToast("未填写姓名");
				} else if (TextUtils.isEmpty(sex)) {
					showToast("未选择性别");
				} else if(TextUtils.isEmpty(birthday)){
					showToast("未填写年龄");
				}else if (TextUtils.isEmpty(tel)) {
					showToast("缺少手机号码");
				} else if (!CheckValue.isMobileNO(tel)){
					showToast("手机号码格式错误");
				} else if(TextUtils.isEmpty(height)){
					showToast("缺少身高数据");
				}else {
					toOver();
				}
			}
			break;
		case R.id.btn_none:/*重新请求*/
			getdata();
			break;
		case R.id.ibtn_address:/*跳转到地图界面*/
			Intent ita = new Intent(AddressActivity.this, MapActivity.class);
			// Started for a result; onActivityResult copies back the address only when MapActivity
			// replies with ADDRESS.
			startActivityForResult(ita, ADDRESS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_sex:/*性别选框*/
			SexDialog();
			break;
		case R.id.ll_age:/*年龄选择框*/
			// Uses the Activity's managed dialog, so onCreateDialog(1) builds the picker on the
			// first tap and later taps reuse it.
			showDialog(1);
			break;
		case R.id.btn_delete:/*删除当前地址内容*/
			// Guards against a missing id and against the text "null" before a delete is sent.
			if(!TextUtils.isEmpty(id)&&!id.equals("null")){
				toDelete();
			}
			break;
		}
	}
/*创建日期选择对话框*/
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id parameter hides the address-id field inside this method; only dialog id 1 is
		// handled, and other ids return null.
		DatePickerDialog dialog = null;
		if (id == 1) {
			// Without a birthday, the picker starts from mYear, mMonth and mDay, which are today
			// or the last picked date.
			if(!TextUtils.isEmpty(birthday)){
				Calendar dateAndTime = Calendar.getInstance(Locale.CHINA); // 当前日期
				Date d1 = null;
				try {
					d1 = matter1.parse(birthday);
					dateAndTime.setTime(d1);
				} catch (ParseException e) {
					// On a parse failure, dateAndTime keeps today's date, so the picker opens on
					// today.
					Log.e("日期转化", e.toString());
				}
				mYear = dateAndTime.get(Calendar.YEAR);
				mMonth = dateAndTime.get(Calendar.MONTH);
				mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
			}
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			DatePicker datePicker = dialog.getDatePicker();
			Date dd = new Date();
			// Dates after today cannot be chosen, which keeps the derived age at zero or above.
			datePicker.setMaxDate(dd.getTime());/*设置最大时间为当前日期*/
		}
		return dialog;
	}
/*加载性别对话框*/
	@SuppressLint("InflateParams")
	protected void SexDialog() {
		View sexView = LayoutInflater.from(AddressActivity.this).inflate(
				R.layout.dialog_sex, null);
		Button btn_male = (Button) sexView.findViewById(R.id.btn_male);
		Button btn_female = (Button) sexView.findViewById(R.id.btn_female);
		// Each tap builds a new AlertDialog in the shared dialog field, which the button listeners
		// dismiss.
		dialog = new AlertDialog.Builder(this).setView(sexView).create();
		btn_male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// "0" and "1" are the same gender codes the loader reads and toOver sends.
				sex = "0";
				tv_sex.setText("男");
			}
		});
		btn_female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				sex = "1";
				tv_sex.setText("女");
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; a cancelled map screen or one with no data leaves the address
		// unchanged.
		if(requestCode == ADDRESS && resultCode == ADDRESS){
			if (data != null) {
				address = data.getStringExtra("address");
				et_address.setText(address);
			}
		}else if(requestCode == LOGIN && resultCode == LOGIN){
			// Reloads only after a successful login, because userid is empty until then.
			getdata();
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 更新生日和年龄，月、日小于10时补0
			mYear = year;
			String mm;
			// monthOfYear is zero-based, so indexes 0 to 8 are months 1 to 9, which need a leading
			// zero. For example, monthOfYear 2 and dayOfMonth 5 give "03" and "05".
			if (monthOfYear <= 8) {
				mMonth = monthOfYear + 1;
				mm = "0" + mMonth;
			} else {
				mMonth = monthOfYear + 1;
				mm = String.valueOf(mMonth);
			}
			String dd;
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				dd = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}
			// Builds yyyy-MM-dd, the form matter1 parses and toOver sends.
			birthday = String.valueOf(mYear) + "-" + mm + "-" + dd;
			Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
			int Year = dateAndTime.get(Calendar.YEAR);/*获取年*/
			int Month = dateAndTime.get(Calendar.MONTH);/*获取月*/
			int Day = dateAndTime.get(Calendar.DAY_OF_MONTH);
			int aa = Year-year;
			// Takes one year off while this year's birthday is still ahead. Today at month index 2
			// day 1 with a pick of month index 2 day 5 gives Year minus year minus 1.
			if(Month<monthOfYear || (Month==monthOfYear && Day<dayOfMonth)){
				aa=aa-1;
			}
			// Floors the age at 0 in case the chosen date falls later this year.
			if(aa<0)aa=0;
			age = String.valueOf(aa);
			tv_age.setText(age+"岁");
		}
	};
	/*界面销毁时取消请求*/
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancels only the Volley requests tagged with this activity, then stops the queue
			// created in init.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	/*界面恢复*/
	protected void onResume() {
		super.onResume();
		// Analytics session and page tracking, paired with the calls in onPause under the same
		// page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("EditAddress");
	}
	/*界面暂停*/
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("EditAddress");
	}
/*Toast吐司对象*/
	private void showToast(String msg) {
		// A single Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
/*返回键重写*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Behaves like ibtn_back, so both exits report changes the same way.
			if (isChange) {
				Intent it = getIntent();
				setResult(NEWADDRESS, it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// The activity has already finished, so the event is not passed on to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
