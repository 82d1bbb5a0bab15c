/*
 * Hosts the app's bottom-tab screen: init() binds the four tab buttons, reads the stored user id,
 * registers it with MobclickAgent once, and on first entry sends a Volley request that compares
 * the server's app version with the installed one and may offer an update link. selectTab() then
 * picks the starting tab from the intent extra "to". OnTabSelected swaps fragments inside
 * fragment_container by hiding the current one and showing or adding the target, with current and
 * num tracking what is on screen. onClick routes tab taps, the phone tab opens a call prompt, and
 * the back key needs two presses to exit.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.data.URLDATA;
import com.talrinex.aixinpeihu.fragments.HomeFragment;
import com.talrinex.aixinpeihu.fragments.MineFragment;
import com.talrinex.aixinpeihu.fragments.OrderFragment;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回按钮，退出
 * 版本更新
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout ll_home, ll_order, ll_tel, ll_mine;// 整个页面
	private TextView tv_home, tv_order, tv_tel, tv_mine;// 文字
	private ImageView iv_home, iv_order, iv_tel, iv_mine;// 图片
	/**
	 * Tab codes carried in the intent extra "to" and kept in num; the phone tab has no code
	 * because it never swaps a fragment.
	 */
	private final int HOME = 2, ORDER = 3, MINE = 4;
	private Toast mToast;
	// volley加入请求队列
	private RequestQueue mQueue;
	private final String APP = URLDATA.APP;
	private final String urls = "?action=app&do=app";
	private final String tel ="4000000000";
	// 读取存储
	private SharedPreferences shared;
	private final String SP_NAME = "aixinpeihu";//名字
	private final String USERid = "userid";
	/**
	 * Empty string means nobody is logged in; it is reread from shared before the order tab and on
	 * exit because login happens in another activity.
	 */
	private String userid = "";
	private boolean isFirst = true;//是否第一次进入应用
	private Dialog dialog = null;//版本更新dialog
	private String appversion = "";//当前应用版本
	/**
	 * Null only until the first fragment is placed; OnTabSelected uses that to add without hiding
	 * anything.
	 */
	private Fragment current = null;//	保存当前fragment
	private HomeFragment home;
	private OrderFragment order;
	private MineFragment mine;
	private MyApp app;
	private boolean isExit = false;
	/**
	 * Code of the tab now shown, starting at HOME; onClick compares against it so tapping the
	 * active tab does nothing.
	 */
	private int num = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 去掉标题栏
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
	}

	/**
	 * 初始化，点击事件
	 */
	private void init() {
		// 首页
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_home.setOnClickListener(this);
		tv_home = (TextView) findViewById(R.id.tv_home);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		// 订单
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_order.setOnClickListener(this);
		tv_order = (TextView) findViewById(R.id.tv_order);
		iv_order = (ImageView) findViewById(R.id.iv_order);

		// 客服
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_tel.setOnClickListener(this);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		iv_tel = (ImageView) findViewById(R.id.iv_tel);
		// 我的
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		ll_mine.setOnClickListener(this);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);

		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		userid = shared.getString(USERid, "");
		mQueue = Volley.newRequestQueue(this);

		// 友盟添加帐号
		app = (MyApp) this.getApplication();
		// Profile sign-in happens only when a user id is stored and app still reports the flag;
		// setting it false afterwards keeps later runs of init() from signing in again.
		if (!TextUtils.isEmpty(userid) && app.getUmeng()) {
			MobclickAgent.onProfileSignIn(userid);// 友盟账号添加
			app.setUmeng(false);
		}
		// 第一次进入软件，检测版本更新
		isFirst = app.getFirst();
		// urls is a non-empty constant, so the check hinges on isFirst and APP. The flag is handed
		// back as false before the request is sent, so a later init() reading the same flag skips
		// the check even if this request fails.
		if (isFirst && !TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
			isFirst = false;
			app.setFirst(isFirst);
			// If the version name cannot be read, appversion stays empty, which differs from any
			// non-empty server version and so leads to the update prompt.
			try {
				appversion = getVersionName();//获得当前应用版本
			} catch (Exception e) {
				Log.e("getversion", "==>" + e.toString());
			}
			// 版本检测地址
			String url = APP + urls + GetKey.getkey();
			// 解析json数据， 请求队列
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						// 返回成功结果
						@Override
						public void onResponse(String result) {
							// Empty bodies and the literal texts "null" and "{}" are dropped
							// without any message.
							if (!TextUtils.isEmpty(result)
									&& !result.equals("null")
									&& !result.equals("{}")) {
								JSONObject json;
								try {
									json = new JSONObject(result);
									// getString and getJSONObject throw JSONException when code,
									// data, app_version or app_url is missing, which lands in the
									// catch below and shows the parse error toast.
									String rcode = json.getString("code");
									if (rcode.equals("000")) {
										JSONObject js = json.getJSONObject("data");
										String serveVersion = js.getString("app_version");// 服务器版本
										String vurl = js.getString("app_url");
										// Any difference counts, not only a newer one: installed
										// "1.2" against server "1.1" still opens the prompt, as
										// does an empty local version.
										if (!TextUtils
												.isEmpty(serveVersion)
												&& !serveVersion.equals("null")
												&& !appversion.equals(serveVersion)) {
											Dialog(vurl);
										} 
									} else if (!TextUtils.isEmpty(rcode)) {
										showToast(json.getString("message"));
									} else {
										showToast("返回状态错误");
									}
								} catch (JSONException e) {
									Log.e("json","-->失败"+ e.getMessage());
									showToast("数据解析错误");
								}
							}
						}
					}, new Response.ErrorListener() {
						// 返回失败结果
						@Override
						public void onErrorResponse(VolleyError e) {
							// Network failures are only logged; the user sees nothing and the
							// check is not repeated here.
							Log.e("error", "==>" + e.toString());
						}
					});
			// The tag lets onDestroy cancel this request through cancelAll(this), so its response
			// is not delivered after the activity is gone.
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		}

		// 选择显示哪一个
		selectTab();

	}

	// 选择默认显示哪项
	private void selectTab() {
		// Unknown values fall to default: an extra of 7 shows HOME, and a missing extra gives HOME
		// through the default argument.
		int tab = getIntent().getIntExtra("to", HOME);// 获取点击提交后加载的页面
		num = tab;
		switch (tab) {
		case HOME:
			OnTabSelected(HOME);
			break;
		case ORDER:
			OnTabSelected(ORDER);
			break;
		case MINE:
			OnTabSelected(MINE);
			break;
		default:
			OnTabSelected(HOME);
			break;
		}
	}

	/**
	 * 底部导航选中事件
	 */
	@SuppressWarnings("deprecation")
	private void OnTabSelected(int n) {
		switch (n) {
		case HOME:
			if (home == null)
				home = new HomeFragment();
			// First placement has nothing to hide, so the fragment is only added. Later switches
			// hide current rather than replace it, so each fragment keeps its views and state
			// between taps.
			if (current == null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.fragment_container, home);
				transaction.commit();
			} else {
				// isAdded decides between showing the kept instance and adding it for the first
				// time; adding an already added fragment would throw.
				if (home.isAdded()) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.hide(current).show(home);
					transaction.commit();
				} else {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.hide(current)
							.add(R.id.fragment_container, home);
					transaction.commit();
				}
			}
			// num and current must follow the transaction so the next switch hides this fragment
			// and onClick ignores repeat taps.
			num = HOME;
			current = home;
			iv_home.setImageResource(R.drawable.icon_home_on);
			tv_home.setTextColor(getResources().getColor(R.color.color_green));
			iv_order.setImageResource(R.drawable.icon_order);
			tv_order.setTextColor(getResources().getColor(
					R.color.word_bottom));
			iv_tel.setImageResource(R.drawable.icon_tel);
			tv_tel.setTextColor(getResources()
					.getColor(R.color.word_bottom));
			iv_mine.setImageResource(R.drawable.icon_mine);
			tv_mine.setTextColor(getResources().getColor(
					R.color.word_bottom));
			break;
		case ORDER:
			userid = shared.getString(USERid, "");
			// Without a stored id the login screen opens instead, and this method leaves current,
			// num and the tab icons as they were.
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				if (order == null)
					order = new OrderFragment();
				if (current == null) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.add(R.id.fragment_container, order);
					transaction.commit();
				} else {
					if (order.isAdded()) {
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						// When app reports the flag, the old OrderFragment is removed and a fresh
						// one added in the same transaction, so its content is created anew;
						// otherwise the kept instance is shown.
						if (app.getOrder()) {
							transaction.remove(order);
							order = new OrderFragment();
							transaction.hide(current).add(
									R.id.fragment_container, order);
						} else {
							transaction.hide(current).show(order);
						}
						transaction.commit();
					} else {
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.hide(current).add(
								R.id.fragment_container, order);
						transaction.commit();
					}
				}
				num = ORDER;
				current = order;
				iv_home.setImageResource(R.drawable.icon_home);
				tv_home.setTextColor(getResources().getColor(
						R.color.word_bottom));
				iv_order
						.setImageResource(R.drawable.icon_order_on);
				tv_order.setTextColor(getResources().getColor(
						R.color.color_green));
				iv_mine.setImageResource(R.drawable.icon_mine);
				tv_mine.setTextColor(getResources().getColor(
						R.color.word_bottom));
			}
			break;
		case MINE:
			if (mine == null)
				mine = new MineFragment();
			if (current == null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.fragment_container, mine);
				transaction.commit();
			} else {
				if (mine.isAdded()) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.hide(current).show(mine);
					transaction.commit();
				} else {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.hide(current)
							.add(R.id.fragment_container, mine);
					transaction.commit();
				}
			}
			num = MINE;
			current = mine;
			iv_home.setImageResource(R.drawable.icon_home);
			tv_home.setTextColor(getResources().getColor(
					R.color.word_bottom));
			iv_order.setImageResource(R.drawable.icon_order);
			tv_order.setTextColor(getResources().getColor(
					R.color.word_bottom));
			iv_mine.setImageResource(R.drawable.icon_mine_on);
			tv_mine.setTextColor(getResources().getColor(R.color.color_green));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置来源页面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes selectTab read the new "to" extra instead of the one the activity was
		// first started with, so a running instance can be moved to another tab.
		setIntent(intent);
		selectTab();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home:// 首页
			if (num != HOME) {
				OnTabSelected(HOME);
			}
			break;
		case R.id.ll_order:// 下单页面，判断用户是否登录
			if (num != ORDER) {
				OnTabSelected(ORDER);
			}
			break;
		case R.id.ll_tel:// 客服电话
			// tel is a fixed non-empty constant, so the call prompt is the path taken; the message
			// dialog covers an empty number.
			if (!TextUtils.isEmpty(tel)) {
				dialog();
			} else {
				dialog("十分抱歉，尚未录入客服号码");
			}
			break;
		case R.id.ll_mine:// 我的页面
			if (num != MINE) {
				OnTabSelected(MINE);
			}
			break;
		}
	}

	/**
	 * 是否提示版本更新
	 * 
	 * @param s 更新Url
	 */
	protected void Dialog(String s) {
		final String vurl = s;// 更新Url
		// The positive button opens the server's app_url with ACTION_VIEW, leaving the download to
		// whatever app handles that URL; the dialog field is overwritten on each call.
		dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("更新提示").setMessage("是否立刻更新？")
				.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(vurl);
						intent.setData(content_url);
						startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	protected void dialog(String t) {
		final String tel = t;
		// Not cancelable, so only the confirm button closes it.
		dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(tel)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void dialog() {
		// Confirm builds a tel: URI from the constant and starts ACTION_CALL, which places the
		// call directly rather than opening the dialer.
		dialog = new AlertDialog.Builder(this).setTitle("拨打电话")
				.setMessage(tel)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
						Intent it = new Intent();
						it.setAction(Intent.ACTION_CALL); 
						it.setData(Uri.parse("tel:"+tel));
						startActivity(it);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 返回App当前版本（版本号）
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags 0 asks for no extra package data; only versionName is used, and it is the string
		// compared with the server's app_version.
		PackageInfo packInfo = packageManager.getPackageInfo(this
				.getPackageName(), 0);
		return packInfo.versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by the activity tag set in init, then stops the queue's threads; the queue is
		// created per activity in init.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the time spent on this screen is measured.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 消息
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the shown text at once instead of
		// queueing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	// 延时重置退出标志
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 3000 ms after the first back press; clearing isExit means a later press starts
			// the two-press sequence over.
			isExit = false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)//拦截返回键事件
        {  
			// The first press only arms the flag and shows the again_exit text; a second press
			// within 3 s signs the profile off when a user id is stored, then finishes the
			// activity.
			if (!isExit) {
				isExit = true;
				String exit = getBaseContext().getResources().getString(
						R.string.again_exit);
				showToast(exit);
				handler.sendEmptyMessageDelayed(0, 3000);
				return true;
			}else{
				userid = shared.getString(USERid, "");
				if (!TextUtils.isEmpty(userid)) {
					MobclickAgent.onProfileSignOff();
				}
				finish();
				return false;
			}
        }
		return super.onKeyDown(keyCode, event);
	}
}
