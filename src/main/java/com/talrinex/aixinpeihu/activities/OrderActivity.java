/*
 * Shows one care order's details and progress, fetched by the order id from the launching intent,
 * and lets the user cancel, pay or review it depending on its status. onCreate runs init, which
 * binds the views and reads the id, the from extra and the city id, then getdata, which sends the
 * user to LoginActivity if no user id is stored and otherwise issues a Volley request. That
 * request's JSON fills the views and sets the status, otype and store id fields. Those fields then
 * gate onClick: status "0" allows cancelling through toCancel and paying through toWxPay or
 * toAlipay chosen by otype, and status "4" opens NewReviewActivity. Loading and failure states are
 * shown through the rl_none panel, a ToastUtils loading toast and a single reused Toast.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.alipay.ToAlipay;
import com.talrinex.aixinpeihu.alipay.ToWXpay;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleDateFormat lint is suppressed because the two formatters below are built from pattern
 * strings alone, with no Locale.
 */
@SuppressLint("SimpleDateFormat")
public class OrderActivity extends Activity implements View.OnClickListener{

	/**
	 * Volley queue owned by this activity; getdata tags its request with the activity so onDestroy
	 * can cancel it before stopping the queue.
	 */
	private RequestQueue mQueue;
	private MyApp app;
	private ImageButton ibtn_back;
	private RelativeLayout rl_none;
	private Button btn_none;
	private TextView tv_none;
	private TextView tv_order,tv_time,tv_safe_price,tv_price,tv_total,tv_pay,
	tv_carename,tv_date,tv_careinfor,tv_caretype,tv_caresign,tv_careprice,
	tv_area,tv_becarename,tv_becareage,tv_becareaddress;
	private SmartImageView iv_avatar1,iv_avatar2;
	/**
	 * Value of the "to" extra sent to MainActivity, both on back when from is "new" and after a
	 * successful cancel.
	 */
	private final int ORDER=3;
	/**
	 * Request code for LoginActivity; onActivityResult reloads only when the result code equals
	 * this same value, 1.
	 */
	private final int LOGIN=1;
	/**
	 * Each request URL is APP plus one of the query prefixes below, the order id, USERID and the
	 * user id, CITYID and the city id, then GetKey.getkey(). With id "12", userid "7" and cityid
	 * "5", the detail request is APP + "?action=app&do=orderdetail&orderid=12&userid=7&cityid=5"
	 * followed by that key.
	 */
	private final String APP="https://app.example/";
	private final String USERID="&userid=";
	private final String CITYID="&cityid=";
	/**
	 * Charset toCancel uses to turn the raw response bytes into the result string.
	 */
	private final String Coding="utf-8";
	private final String urls="?action=app&do=orderdetail&orderid=";
	private final String url1="?action=app&do=outmyorder&orderid=";
	private final String url2="?action=app&do=topay&todo=pay&orderid=";
	private final String url3="?action=app&do=topay&todo=pay&orderid=";
	/**
	 * Preferences file holding the logged-in user id under the key USERid; getdata treats an empty
	 * value as a reason to open LoginActivity.
	 */
	private final String SP_NAME="aixinpeihu";
	private final String USERid="userid";
	private String userid="";
	private String cityid="";
	private SharedPreferences shared;
	private Button btn_status,btn_cancel;
	private LinearLayout ll_safe;
	private Dialog dialog=null;
	private TextView tv_status1,tv_status2,tv_status3,tv_status4;
	private TextView tv_statustext1,tv_statustext2,tv_statustext3,tv_statustext4;
	private View view1,view2,view3,view4,view5,view6;
	private ImageView image1,image2,image3;
	/**
	 * matter2 parses the server's sdate and edate with mode2, and matter1 reformats them with
	 * mode1 as month, day and hour:minute for tv_date.
	 */
	private SimpleDateFormat matter1,matter2;
	private final String mode2="yyyy-MM-dd HH:mm:ss";
	private final String mode1="MM月dd号HH:mm";
	/**
	 * Response text shared by toCancel's callbacks: cleared in onStart, filled in onSuccess, then
	 * parsed and cleared again in onFinish.
	 */
	private String result="";
	private String id="";
	/**
	 * Set from store_id in the detail response, with "null" mapped to empty; status "4" opens the
	 * review only when this is non-empty.
	 */
	private String storeid="";
	private String from="";
	/**
	 * Order status from the response. It starts at "1", which neither onClick branch acts on, so
	 * btn_status and btn_cancel do nothing until the details have loaded.
	 */
	private String status="1";
	/**
	 * otype from the response. In status "0", a value of "0" hides btn_cancel, "2" pays through
	 * toWxPay and "1" through toAlipay; any other value shows the button, but a click then does
	 * nothing.
	 */
	private String mode="";
	private Toast mToast;
	/**
	 * Loading toast wrapper; getdata and toCancel each create a new one and cancel it when their
	 * request ends.
	 */
	private ToastUtils tu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// The screen draws its own back button, ibtn_back, so the platform action bar is hidden.
		ActionBar actionBar=getActionBar();
		actionBar.hide();
		// init must run before getdata, because getdata reads id, cityid, shared and mQueue, which
		// init sets.
		init();
		getdata();
	}

	private void init(){
		ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		rl_none=(RelativeLayout)findViewById(R.id.rl_none);
		btn_none=(Button)findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
		btn_status=(Button)findViewById(R.id.btn_status);
		btn_status.setOnClickListener(this);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		tv_none=(TextView)findViewById(R.id.tv_none);
		tv_order=(TextView)findViewById(R.id.tv_order);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_status1=(TextView)findViewById(R.id.tv_status1);
		view1=findViewById(R.id.view1);
		view2=findViewById(R.id.view2);
		image1=(ImageView)findViewById(R.id.image1);
		tv_status2=(TextView)findViewById(R.id.tv_status2);
		view3=findViewById(R.id.view3);
		view4=findViewById(R.id.view4);
		image2=(ImageView)findViewById(R.id.image2);
		tv_status3=(TextView)findViewById(R.id.tv_status3);
		view5=findViewById(R.id.view5);
		view6=findViewById(R.id.view6);
		image3=(ImageView)findViewById(R.id.image3);
		tv_status4=(TextView)findViewById(R.id.tv_status4);
		tv_statustext1=(TextView)findViewById(R.id.tv_statustext1);
		tv_statustext2=(TextView)findViewById(R.id.tv_statustext2);
		tv_statustext3=(TextView)findViewById(R.id.tv_statustext3);
		tv_statustext4=(TextView)findViewById(R.id.tv_statustext4);
		ll_safe=(LinearLayout)findViewById(R.id.ll_safe);
		ll_safe.setOnClickListener(this);
		tv_safe_price=(TextView)findViewById(R.id.tv_safe_price);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_total=(TextView)findViewById(R.id.tv_total);
		tv_pay=(TextView)findViewById(R.id.tv_pay);
		iv_avatar1=(SmartImageView)findViewById(R.id.iv_avatar1);
		tv_carename=(TextView)findViewById(R.id.tv_carename);
		tv_date=(TextView)findViewById(R.id.tv_date);
		tv_careinfor=(TextView)findViewById(R.id.tv_careinfor);
		tv_caretype=(TextView)findViewById(R.id.tv_caretype);
		tv_caresign=(TextView)findViewById(R.id.tv_caresign);
		tv_careprice=(TextView)findViewById(R.id.tv_careprice);
		tv_area=(TextView)findViewById(R.id.tv_area);
		iv_avatar2=(SmartImageView)findViewById(R.id.iv_avatar2);
		// The second avatar stays hidden; the detail response fills only iv_avatar1.
		iv_avatar2.setVisibility(View.GONE);
		tv_becarename=(TextView)findViewById(R.id.tv_becarename);
		tv_becareage=(TextView)findViewById(R.id.tv_becareage);
		tv_becareaddress=(TextView)findViewById(R.id.tv_becareaddress);
		shared=getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mQueue=Volley.newRequestQueue(this);
		app=(MyApp)getApplication();
		app.setOrder(false);
		// The city id is read once here from MyApp and reused in every URL this screen builds.
		cityid=app.getCityid();
		matter1=new SimpleDateFormat(mode1);
		matter2=new SimpleDateFormat(mode2);
		// id and from come from the launching intent and are null when the extra is absent; the
		// isEmpty checks on id guard the retry and action buttons.
		Intent it=getIntent();
		id=it.getStringExtra("id");
		from=it.getStringExtra("from");
	}
	
	/**
	 * Loads the order details. Without a stored user id it opens LoginActivity for a result and
	 * stops, and onActivityResult calls this again after login. Otherwise it shows the loading
	 * toast and queues one GET request whose callbacks either fill the views or show the error
	 * panel.
	 */
	private void getdata(){
		if (!TextUtils.isEmpty(urls)) {
			userid=shared.getString(USERid, "");
			if(TextUtils.isEmpty(userid)){
				Intent it =new Intent(this, LoginActivity.class);
				startActivityForResult(it, LOGIN);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			else{
				String url=APP+urls+id+USERID+userid+CITYID+cityid+GetKey.getkey();
				tu=new ToastUtils(this);
				tu.showToastAlong();
				StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject json=new JSONObject(result);
							String code=json.getString("code");
							// Only code "000" counts as success. A non-empty other code shows the
							// server's message, and an empty code shows a generic status error.
							if(code.equals("000")){
								JSONObject js=json.getJSONObject("data");
								String order=js.getString("order_sn");
								// org.json's getString returns a JSON null as the text "null", so
								// each field is compared with "null" and replaced before display.
								if(order.equals("null"))
									order="";
								tv_order.setText(order);
								mode=js.getString("otype");
								storeid=js.getString("store_id");
								status=js.getString("status");
								// showStatus reads status and mode, so it must come after both are
								// assigned; storeid's "null" check below only matters to onClick,
								// which runs later.
								showStatus();
								if(storeid.equals("null"))
									storeid="";
								String time=js.getString("add_time");
								if(time.equals("null"))
									time="";
								tv_time.setText(time);
								// Missing or null counts and prices become "0". With insurance
								// "20" and days "3" the safe line reads "¥20x3", and with price
								// "150" and quantity "3" the price line reads "¥150x3";
								// goods_amount and pay_amount are shown as sent, not computed
								// here.
								String day=js.getString("quantity");
								if(day.equals("null")||TextUtils.isEmpty(day))
									day="0";
								String sday=js.getString("days");
								if(sday.equals("null")||TextUtils.isEmpty(sday))
									sday="0";
								String safeprice=js.getString("insurance");
								if(safeprice.equals("null")||TextUtils.isEmpty(safeprice))
									safeprice="0";
								tv_safe_price.setText("¥"+safeprice+"x"+sday);
								String price=js.getString("price");
								if(price.equals("null")||TextUtils.isEmpty(price))
									price="0";
								tv_price.setText("¥"+price+"x"+day);
								tv_careprice.setText(price);
								String total=js.getString("goods_amount");
								if(total.equals("null")||TextUtils.isEmpty(total))
									total="0";
								tv_total.setText("¥"+total);
								String pay=js.getString("pay_amount");
								if(pay.equals("null")||TextUtils.isEmpty(pay))
									pay="0";
								tv_pay.setText("¥"+pay);
								// An empty or null avatar clears the image, so no earlier bitmap
								// stays on screen.
								String carepic=js.getString("avatar");
								if(TextUtils.isEmpty(carepic)||carepic.equals("null"))
									iv_avatar1.setImageBitmap(null);
								else{
									iv_avatar1.setImageUrl(carepic);
								}
								String carename=js.getString("store_name");
								if(carename.equals("null"))
									carename="";
								tv_carename.setText(carename);
								String st=js.getString("sdate");
								String et=js.getString("edate");
								// If either date fails to parse, tv_date keeps its existing text
								// and only a log line is written.
								try {
									Date sd=matter2.parse(st);
									Date ed=matter2.parse(et);
									String stime=matter1.format(sd);
									String etime=matter1.format(ed);
									tv_date.setText(stime+"-"+etime);
								} catch (ParseException e) {
									Log.e("date", "==>"+e.getMessage());
								}
								String carer=js.getString("cate_name");
								String caretype=js.getString("goods_name");
								if(carer.equals("null"))
									carer="";
								if(caretype.equals("null"))
									caretype="";
								// The category and goods names are joined with "-" only when both
								// are present: "A" with "" gives "A", and "A" with "B" gives
								// "A-B".
								if(TextUtils.isEmpty(caretype)||TextUtils.isEmpty(carer))
									tv_caretype.setText(carer+caretype);
								else
									tv_caretype.setText(carer+"-"+caretype);
								String caresign=js.getString("impression");
								if(caresign.equals("null"))
									caresign="";
								tv_caresign.setText(caresign);
								// Hometown, birthdate and careday each get their suffix only when
								// present, and the three are then concatenated. With an empty
								// hometown, birthdate "45" and careday "5", the line reads
								// "45岁\t护龄5年".
								String hometown=js.getString("hometown");
								if(hometown.equals("null")||TextUtils.isEmpty(hometown))
									hometown="";
								else
									hometown=hometown+"人"+"\t";
								String careage=js.getString("birthdate");
								if(careage.equals("null")||TextUtils.isEmpty(careage))
									careage="";
								else 
									careage=careage+"岁"+"\t";
								String workyear=js.getString("careday");
								if(workyear.equals("null")||TextUtils.isEmpty(workyear))
									workyear="";
								else 
									workyear="护龄"+workyear+"年";
								tv_careinfor.setText(hometown+careage+workyear);
								String arealist=js.getString("region");
								if(arealist.equals("null"))
									arealist="";
								tv_area.setText(arealist);
								String becarename=js.getString("real_name");
								if(becarename.equals("null"))
									becarename="";
								tv_becarename.setText(becarename);
								String becareage=js.getString("age");
								if(becareage.equals("null")||TextUtils.isEmpty(becareage))
									becareage="";
								else
									becareage=becareage+"岁";
								tv_becareage.setText(becareage);
								String becareaddress=js.getString("address");
								if(becareaddress.equals("null"))
									becareaddress="";
								tv_becareaddress.setText(becareaddress);
								// Hiding rl_none reveals the details. A server or parse error
								// makes it INVISIBLE, and only the network error below makes it
								// VISIBLE with the retry button.
								rl_none.setVisibility(View.GONE);
							}
							else if(!TextUtils.isEmpty(code)){
								showToast(json.getString("message"));
								rl_none.setVisibility(View.INVISIBLE);
							}
							else {
								showToast("返回状态值错误");
								rl_none.setVisibility(View.INVISIBLE);
							}
						} catch (JSONException e) {
							Log.e("json", "==>"+e.getMessage());
							showToast("返回值解析错误");
							rl_none.setVisibility(View.INVISIBLE);
						}
						// Placed after the try/catch so the loading toast ends on every outcome of
						// a delivered response.
						tu.cancel();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// On a network failure the connection error text and the retry button are
						// shown; the button calls getdata again.
						Log.d("error", "==>"+e.toString());
						tv_none.setText(getResources().getString(R.string.http_client_false));
						btn_none.setVisibility(View.VISIBLE);
						rl_none.setVisibility(View.VISIBLE);
						tu.cancel();
					}
				});
				// The tag lets onDestroy cancel this request if the activity goes away first.
				stringRequest.setTag(this);
				mQueue.add(stringRequest);
			}
		}
		else {
			tv_none.setText("没有开放本界面接口");
			btn_none.setVisibility(View.GONE);
			rl_none.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rereads the user id from preferences, builds the pay URL for this order and passes it, with
	 * the order id, to ToAlipay's toPay.
	 */
	private void toAlipay(){
		if(!TextUtils.isEmpty(url2)){
			userid=shared.getString(USERid, "");
			String url=APP+url2+id+USERID+userid+CITYID+cityid+GetKey.getkey();
			ToAlipay alipay=new ToAlipay(this, url, id);
			alipay.toPay();
		}
	}
	
	/**
	 * Builds the same kind of URL as toAlipay from url3 and passes it, with the order id, to
	 * ToWXpay's toPay.
	 */
	private void toWxPay(){
		if(!TextUtils.isEmpty(url3)){
			userid=shared.getString(USERid, "");
			String url=APP+url3+id+USERID+userid+CITYID+cityid+GetKey.getkey();
			ToWXpay wxpay=new ToWXpay(this, url, id);
			wxpay.toPay();
		}
	}
	
	/**
	 * Cancels the order through HttpUtil's asynchronous GET. The outcome is judged in onFinish
	 * from whatever onSuccess stored in result, not inside onSuccess itself.
	 */
	private void toCancel(){
		if(!TextUtils.isEmpty(url1)){
			userid=shared.getString(USERid, "");
			String url=APP+url1+id+USERID+userid+CITYID+cityid+GetKey.getkey();
			tu=new ToastUtils(this);
			// The handler's callbacks run as onStart, then onSuccess or onFailure, then onFinish.
			HttpUtil.get(url, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
	            	// Only a 200 body is kept. Any other status leaves result empty, and onFinish
	            	// then reports that as a parse error.
	            	if(statusCode==200){
	                	try {
							result=new String(responseBody,Coding);
						} catch (UnsupportedEncodingException e) {
							Log.i("字节流编码输出", "-->失败"+e.toString());
						}
				    }
	            }
	            @Override
	            public void onFailure(Throwable e) {
	                Log.e("cancel取消", "-->" + e.toString());
					// result is still empty when onFinish runs after this, so the parse-error
					// message follows and replaces this one in the shared Toast.
					showToast(getResources().getString(R.string.http_client_false));
	            }
	            @Override
	            public void onFinish() {
	            	super.onFinish();
					tu.cancel();
					try {
						JSONObject json=new JSONObject(result);
						String code=json.getString("code");
						// On success the user goes to MainActivity with to=ORDER and the order
						// flag set; this activity itself is not finished here.
						if(code.equals("000")){
							showToast("取消订单成功");
							Intent it=new Intent(OrderActivity.this, MainActivity.class);
							it.putExtra("to", ORDER);
							app.setOrder(true);
							startActivity(it);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						else if(!TextUtils.isEmpty(code)){
							showToast(json.getString("message"));
						}
						else {
							showToast("返回状态值错误");
						}
					} catch (JSONException e) {
						Log.e("json", "==>"+e.getMessage());
						showToast("返回值解析错误");
					}
					// Cleared here as well as in onStart, so no earlier response stays in the
					// field between cancels.
					result="";
	            }
	            @Override
	            public void onStart() {
	            	super.onStart();
	            	result="";
					tu.showToastAlong();
	            }
	        });
		}
	}
	
	/**
	 * Dispatches on the clicked view's id. btn_status and btn_cancel act only when the loaded
	 * status allows it and an order id exists.
	 */
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.ibtn_back:
			// An order opened with from "new", such as the one SuccessDialog opens, goes back to
			// MainActivity with to=ORDER instead of the previous screen. setOrder(true) is set
			// here and after a cancel, and init resets it to false. The intent must carry a "from"
			// extra.
			if(from.equals("new")){
				it=new Intent(this, MainActivity.class);
				it.putExtra("to", ORDER);
				app.setOrder(true);
				startActivity(it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_none:
			// Retry after a network error; without an order id there is nothing to reload.
			if(!TextUtils.isEmpty(id))
				getdata();
			break;
		case R.id.btn_status:
			// In status "0" btn_status reads 取消订单 and cancels. In status "4" it reads 去评价 and
			// opens NewReviewActivity with the order and store ids.
			if(status.equals("0")&&!TextUtils.isEmpty(id)){
				toCancel();
			}
			else if(status.equals("4")&&!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(storeid)){
				it=new Intent(this, NewReviewActivity.class);
				it.putExtra("id", id);
				it.putExtra("storeid", storeid);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.btn_cancel:
			// In status "0", btn_cancel starts payment through the method that mode selects.
			if(status.equals("0")&&!TextUtils.isEmpty(id)){
				if(mode.equals("2"))
					toWxPay();
				else if(mode.equals("1"))
					toAlipay();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a chooser inflated from dialog_pay. Tapping either row dismisses the dialog before
	 * starting that payment, and the dialog is kept in the shared dialog field.
	 */
	@SuppressLint("InflateParams")
	protected void PayDialog(){
		LayoutInflater inflater=LayoutInflater.from(this);
		View avaView=inflater.inflate(R.layout.dialog_pay, null);
		LinearLayout ll_ali=(LinearLayout)avaView.findViewById(R.id.ll_ali);
		LinearLayout ll_wx=(LinearLayout)avaView.findViewById(R.id.ll_wx);
		dialog=new AlertDialog.Builder(this)
		.setView(avaView)
		.setCancelable(true)
		.create();
		ll_ali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				toAlipay();
			}
		});
		ll_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				toWxPay();
			}
		});
		dialog.show();
	}
	
	/**
	 * Maps status onto the progress track: tv_status1-4 are stage markers, image1-3 are points and
	 * view1-6 are connector lines, with done parts purple and pending ones green. Status "2"
	 * completes one stage, "3" two, "4" three and "5" all four, while "0", "1" and any other value
	 * leave all of them pending. Each branch sets every view and the button visibility before
	 * returning, so a new status leaves no stale colors.
	 */
	private void showStatus(){
		if(status.equals("0")){	//订单等待付款
			tv_status1.setBackgroundResource(R.drawable.icon_todo);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(R.color.color_green));
			view2.setBackgroundColor(getResources().getColor(R.color.color_green));
			view3.setBackgroundColor(getResources().getColor(R.color.color_green));
			view4.setBackgroundColor(getResources().getColor(R.color.color_green));
			view5.setBackgroundColor(getResources().getColor(R.color.color_green));
			view6.setBackgroundColor(getResources().getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
			// Only status "0" can show the payment button, and only when otype is not "0".
			if(mode.equals("0"))
				btn_cancel.setVisibility(View.GONE);
			else
				btn_cancel.setVisibility(View.VISIBLE);
			btn_status.setText("取消订单");
			btn_status.setVisibility(View.VISIBLE);
			return;
		}
		if(status.equals("1")){	// 　订单支付成功，等待接单
			tv_status1.setBackgroundResource(R.drawable.icon_todo);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(R.color.color_green));
			view2.setBackgroundColor(getResources().getColor(R.color.color_green));
			view3.setBackgroundColor(getResources().getColor(R.color.color_green));
			view4.setBackgroundColor(getResources().getColor(R.color.color_green));
			view5.setBackgroundColor(getResources().getColor(R.color.color_green));
			view6.setBackgroundColor(getResources().getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
			btn_cancel.setVisibility(View.GONE);
			btn_status.setVisibility(View.GONE);
			return;
		}
		if(status.equals("2")){	//　　订单接单成功
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(R.color.color_green));
			view2.setBackgroundColor(getResources().getColor(R.color.color_green));
			view3.setBackgroundColor(getResources().getColor(R.color.color_green));
			view4.setBackgroundColor(getResources().getColor(R.color.color_green));
			view5.setBackgroundColor(getResources().getColor(R.color.color_green));
			view6.setBackgroundColor(getResources().getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
			btn_cancel.setVisibility(View.GONE);
			btn_status.setVisibility(View.GONE);
			return;
		}
		if(status.equals("3")){	//　　　　　　订单出单成功
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view3.setBackgroundColor(getResources().getColor(R.color.color_green));
			view4.setBackgroundColor(getResources().getColor(R.color.color_green));
			view5.setBackgroundColor(getResources().getColor(R.color.color_green));
			view6.setBackgroundColor(getResources().getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
			btn_cancel.setVisibility(View.GONE);
			btn_status.setVisibility(View.GONE);
			return;
		}
		if(status.equals("4")){	//　　　　　　订单完成服务
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_done);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_done);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view3.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view4.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view5.setBackgroundColor(getResources().getColor(R.color.color_green));
			view6.setBackgroundColor(getResources().getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
			btn_cancel.setVisibility(View.GONE);
			btn_status.setText("去评价");
			btn_status.setVisibility(View.VISIBLE);
			return;
		}
		if(status.equals("5")){	//　　　　　　订单评价完成
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_done);
			tv_status4.setBackgroundResource(R.drawable.icon_done);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_done);
			image3.setImageResource(R.drawable.icon_point_done);
			view1.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view3.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view4.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view5.setBackgroundColor(getResources().getColor(R.color.color_purple));
			view6.setBackgroundColor(getResources().getColor(R.color.color_purple));
			tv_statustext1.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(R.color.color_purple));
			tv_statustext4.setTextColor(getResources().getColor(R.color.color_purple));
			btn_cancel.setVisibility(View.GONE);
			btn_status.setVisibility(View.GONE);
			return;
		}
		// Fallback for any status outside "0" to "5": the same track as "1", with both buttons
		// hidden.
		tv_status1.setBackgroundResource(R.drawable.icon_todo);
		tv_status2.setBackgroundResource(R.drawable.icon_todo);
		tv_status3.setBackgroundResource(R.drawable.icon_todo);
		tv_status4.setBackgroundResource(R.drawable.icon_todo);
		image1.setImageResource(R.drawable.icon_point_todo);
		image2.setImageResource(R.drawable.icon_point_todo);
		image3.setImageResource(R.drawable.icon_point_todo);
		view1.setBackgroundColor(getResources().getColor(R.color.color_green));
		view2.setBackgroundColor(getResources().getColor(R.color.color_green));
		view3.setBackgroundColor(getResources().getColor(R.color.color_green));
		view4.setBackgroundColor(getResources().getColor(R.color.color_green));
		view5.setBackgroundColor(getResources().getColor(R.color.color_green));
		view6.setBackgroundColor(getResources().getColor(R.color.color_green));
		tv_statustext1.setTextColor(getResources().getColor(R.color.color_green));
		tv_statustext2.setTextColor(getResources().getColor(R.color.color_green));
		tv_statustext3.setTextColor(getResources().getColor(R.color.color_green));
		tv_statustext4.setTextColor(getResources().getColor(R.color.color_green));
		btn_cancel.setVisibility(View.GONE);
		btn_status.setVisibility(View.GONE);
	}
	
	/**
	 * After the user confirms the payment result, opens a fresh OrderActivity for the same id with
	 * from "new"; this instance is not finished and stays below it. The dismiss call acts on the
	 * callback's DialogInterface argument, which shadows the dialog field.
	 */
	protected void SuccessDialog(String s) {
		dialog=new AlertDialog.Builder(this)
		.setTitle("支付结果：").setMessage(s)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent it=new Intent(OrderActivity.this, OrderActivity.class);
				it.putExtra("from", "new");
				it.putExtra("id", id);
				startActivity(it);
			}
		})
		.create();
		dialog.show();
	}
	
	/**
	 * Shows the payment result with a single button that only dismisses; the order screen stays as
	 * it is.
	 */
	protected void FailDialog(String s) {
		dialog=new AlertDialog.Builder(this)
		.setTitle("支付结果：").setMessage(s)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==LOGIN&&resultCode==LOGIN)
			getdata();
	}

	@Override
	protected void onDestroy() {
		// cancelAll(this) drops requests tagged in getdata so their callbacks are not delivered,
		// then stop halts the queue's dispatch threads.
		super.onDestroy();
		if(mQueue!=null){
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("OrderDetail");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("OrderDetail");
	}
	
    private void showToast(String msg){
	    // Reusing one Toast makes a new message replace the one on screen instead of queuing
	    // behind it.
	    if(mToast==null){
	        mToast=Toast.makeText(this,msg,Toast.LENGTH_SHORT);
	        mToast.setGravity(Gravity.CENTER, 0,0);
	    }
	    else 
	    	mToast.setText(msg);
	    mToast.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent it;
			// Mirrors the ibtn_back branch in onClick, so a change to one navigation path should
			// be made in both.
			if(from.equals("new")){
				it=new Intent(this, MainActivity.class);
				it.putExtra("to", ORDER);
				app.setOrder(true);
				startActivity(it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Back is handled here and returns false after finish. Every other key gets Activity's
			// default handling.
			result=false;
			break;
		default:
			result=super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
