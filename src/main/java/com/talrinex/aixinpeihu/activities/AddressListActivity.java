/*
 * Shows the signed-in user's saved addresses, fetched over the network for the current city, and
 * either hands a chosen address back to the caller or opens it for editing. onCreate wires the
 * views and then calls getdata. getdata reads the stored user id: with none it starts the login
 * screen, otherwise it sends a Volley request and fills the list or the empty-state panel from the
 * reply. Row clicks, the add buttons and onActivityResult share listItems, from and the request
 * codes, and a matching NEWADDRESS or LOGIN result runs getdata again.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.AddresslistAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * LOGIN and NEWADDRESS serve as both the request code and the expected result code in
	 * onActivityResult; ADDRESS is the result code returned to an "order" caller.
	 */
	private final int LOGIN=1;
	private final int NEWADDRESS=13;
	private final int ADDRESS=14;
	private final String APP="http://t7.service.example/";
	private final String USERID="&userid=";
	private final String CITYID="&cityid=";
	private final String urls="?action=app&do=addresslist";
	/**
	 * Both key arrays go to JSONResolve to turn the data array into row maps; the click handler
	 * later reads the "id" and "address" keys from those rows.
	 */
	private final String[] itemname1=JSONDATA.AddressList1;
	private final String[] itemname2=JSONDATA.AddressList2;
	private final String SP_NAME="aixinpeihu";
	private final String USERid="userid";
	
	private SharedPreferences shared;
	private ImageButton ibtn_back;
	private ImageButton ibtn_add;
	private ListView list;
	private AddresslistAdapter myAdapter;
	private RelativeLayout rl_none;
	private Button btn_none;
	private RequestQueue mQueue;
	/**
	 * Set only on a successful, non-empty reply, and the adapter is built from this same list, so
	 * a clicked position indexes the matching row.
	 */
	private List<Map<String, Object>> listItems;
	private String userid="";
	private String cityid="";
	private Toast mToast;
	private ToastUtils tu;
	private String from="";//标识页面来源
	private MyApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		ActionBar actionBar= getActionBar();
		actionBar.hide();// 隐藏标题栏
		init();
		getdata();
	}
	/**
	 * ↞初始UI
	 */
	private void init() {
		
		ibtn_back=(ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		ibtn_add=(ImageButton) findViewById(R.id.ibtn_add);
		ibtn_add.setOnClickListener(this);
		
		rl_none=(RelativeLayout) findViewById(R.id.rl_none);
		btn_none=(Button) findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
		list=(ListView) findViewById(R.id.list);
		shared=getSharedPreferences("aixinpeihu", Context.MODE_PRIVATE);
		mQueue=Volley.newRequestQueue(this);
		app = (MyApp) getApplication();
		cityid=app.getCityid();
		// Only "order" changes row-click behaviour; a missing extra leaves null, and
		// "order".equals(null) is false, so it takes the edit branch.
		from=getIntent().getStringExtra("from");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				String id=listItems.get(position).get("id").toString();
				// Rows whose id is empty or the text "null" ignore clicks.
				if (!TextUtils.isEmpty(id)&&!id.equals("null")) {
					if ("order".equals(from)) {
						String address=listItems.get(position).get("address").toString();
						Intent it=getIntent();
						it.putExtra("address", address);
						it.putExtra("aid", id);
						// Returns the launching intent with "address" and "aid" added, under
						// result code ADDRESS.
						setResult(ADDRESS, it);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else {
						Intent it=new Intent(AddressListActivity.this,AddressActivity.class);
						it.putExtra("id", id);
						// Editing reuses the NEWADDRESS request code, so an edit screen that
						// answers with NEWADDRESS makes the list reload.
						startActivityForResult(it,NEWADDRESS);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
	}
	/**
	 * 联网获取地址列表
	 */
	private void getdata() {
		String url=APP+urls;
		if (!TextUtils.isEmpty(url)) {
			// The user id is re-read on every call, so the retry after a LOGIN result picks up the
			// id that login stored.
			userid=shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent it=new Intent(AddressListActivity.this, LoginActivity.class);
				startActivityForResult(it,LOGIN);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}else {
				// With userid "42" and cityid "3" this gives "&userid=42&cityid=3" followed by the
				// GetKey.getkey() text, appended after the action query.
				String parameter=USERID+userid+CITYID+cityid+GetKey.getkey();
				String urladd=APP+urls+parameter;
				// Each call creates its own loading toast, which stays up until one of the two
				// listeners cancels it.
				tu=new ToastUtils(this);
				tu.showToastAlong();
				StringRequest stringRequest = new StringRequest(urladd,
						new Response.Listener<String>() {
	
							@Override
							public void onResponse(String result) {
								try {
									JSONObject json=new JSONObject(result);
									// If "code" is missing, getString throws and the reply goes to
									// the catch branch.
									String code=json.getString("code");
									// "000" is the only success code. Data that is empty, the text
									// "null" or "[]" shows the empty-state panel with its add
									// button, and no rows.
									if (code.equals("000")) {
										String dd=json.getString("data");
										if (!TextUtils.isEmpty(dd)&&!dd.equals("null")&&!dd.equals("[]")) {
											rl_none.setVisibility(View.GONE);
											JSONResolve jr=new JSONResolve(dd, itemname1, itemname2);
											listItems=jr.getlistItems();
											myAdapter=new AddresslistAdapter(AddressListActivity.this, listItems);
											list.setAdapter(myAdapter);
										}else {
											rl_none.setVisibility(View.VISIBLE);
											list.setAdapter(null);
										}
									}else {
										// A non-empty failure code shows the server's "message";
										// failure paths hide the empty panel but leave any list
										// adapter that was set earlier.
										if (!TextUtils.isEmpty(code)) {
											showToast(json.getString("message"));
											rl_none.setVisibility(View.INVISIBLE);
										}else {
											showToast("返回状态值错误");
											rl_none.setVisibility(View.INVISIBLE);
										}
									}
								} catch (JSONException e) {
									Log.e("json", "==>" + e.getMessage());
									showToast("返回值解析错误");
									rl_none.setVisibility(View.INVISIBLE);
								}
								// This sits outside the try, so the loading toast is cancelled
								// after parse errors too.
								tu.cancel();
							}
						}, new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError e) {
								Log.d("error", "==>" + e.toString());
								tu.cancel();
								showToast(getResources().getString(R.string.http_client_false));
								rl_none.setVisibility(View.INVISIBLE);
							}
						});
				// The tag lets onDestroy cancel this request with cancelAll(this).
				stringRequest.setTag(this);
				mQueue.add(stringRequest);
			}
		}else {
			rl_none.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 按钮响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		//添加地址按钮	
		case R.id.ibtn_add:
			Intent it=new Intent(AddressListActivity.this,NewAddressActivity.class);
			startActivityForResult(it,NEWADDRESS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		//无记录时添加地址的按钮	
		case R.id.btn_none:
			Intent it1=new Intent(AddressListActivity.this,NewAddressActivity.class);
			startActivityForResult(it1,NEWADDRESS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 回退结果响应
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回后刷新列表
		if (requestCode==NEWADDRESS&&resultCode==NEWADDRESS) {
			getdata();
		}else if (requestCode==LOGIN&&resultCode==LOGIN) {
			getdata();
		}
	}
	/**
	 * ↞队列不为空时，取消所有网络请求
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue!=null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AddressList");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AddressList");
	}
	/**
	 * ↞封装提示功能
	 * @param msg
	 */
	private void showToast(final String msg) {
		// One Toast is reused, so a new message replaces the text on screen and does not queue
		// behind the last one.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
