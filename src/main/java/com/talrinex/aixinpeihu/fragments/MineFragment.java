/*
 * Drives the member-center screen: rows that open other activities, a logout button and a version
 * check. Login state is the "userid" string in the "aixinpeihu" preferences. onCreateView and
 * onHiddenChanged read it to show or hide the exit button, the care row uses it to pick login or
 * the address list, and toExit clears it. toVersion compares the installed versionName with the
 * server's app_version and shows either a "latest version" dialog or an update dialog that opens
 * app_url. The request queue lives from onCreateView to onDestroyView.
 */
package com.talrinex.aixinpeihu.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.AddressListActivity;
import com.talrinex.aixinpeihu.activities.FeedbackActivity;
import com.talrinex.aixinpeihu.activities.LoginActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.TermsActivity;
import com.talrinex.aixinpeihu.data.URLDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员主页
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Values sent as the "to" extra to MainActivity: HOME after logout and ORDER from the order
	 * row.
	 */
	private final int HOME = 2;
	private final int ORDER = 3;
	/* 请求地址 */
	private final String APP = URLDATA.APP;
	private final String urls = "?action=app&do=app";
	/* 布局对象 */
	private LinearLayout ll_order, ll_becare, ll_help, ll_about, ll_fb,
			ll_version, ll_terms;

	private Button btn_exit;

	private SharedPreferences shared;

	/**
	 * Assigned only in toExit, where the cleared user id is written through it.
	 */
	private SharedPreferences.Editor editor;

	private final String SP_NAME = "aixinpeihu";

	private final String USERid = "userid";

	private String userid = "";

	private RequestQueue mQueue;

	private ToastUtils tu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_mine, container,
				false);

		// 控制acitonbar

		ActionBar actionBar = getActivity().getActionBar();/* 获取ActionBar */
		actionBar.hide();

		ll_order = (LinearLayout) mainView.findViewById(R.id.ll_order);
		ll_order.setOnClickListener(this);
		ll_becare = (LinearLayout) mainView.findViewById(R.id.ll_becare);
		ll_becare.setOnClickListener(this);
		ll_help = (LinearLayout) mainView.findViewById(R.id.ll_help);
		ll_help.setOnClickListener(this);
		ll_about = (LinearLayout) mainView.findViewById(R.id.ll_about);
		ll_about.setOnClickListener(this);
		ll_fb = (LinearLayout) mainView.findViewById(R.id.ll_fb);
		ll_fb.setOnClickListener(this);
		ll_version = (LinearLayout) mainView.findViewById(R.id.ll_version);
		ll_version.setOnClickListener(this);
		ll_terms = (LinearLayout) mainView.findViewById(R.id.ll_terms);
		ll_terms.setOnClickListener(this);

		btn_exit = (Button) mainView.findViewById(R.id.btn_exit);

		btn_exit.setOnClickListener(this);

		mQueue = Volley.newRequestQueue(getActivity());

		shared = getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		userid = shared.getString("userid", "");

		// The exit button shows only when a non-empty user id is stored.
		if (TextUtils.isEmpty(userid)) {
			btn_exit.setVisibility(View.GONE);
		} else {
			btn_exit.setVisibility(View.VISIBLE);
		}

		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_order: {
			Intent it = new Intent(getActivity(), MainActivity.class);
			it.putExtra("to", ORDER);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_becare: {
			// The id is re-read on click, since a login may have happened after the view was
			// created.
			userid = shared.getString("userid", "");
			if (TextUtils.isEmpty(userid)) {
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			} else {
				Intent it = new Intent(getActivity(), AddressListActivity.class);
				it.putExtra("from", "mine");
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
			break;
		case R.id.ll_help:// 使用帮助
		{
			Intent it = new Intent(getActivity(), TermsActivity.class);
			it.putExtra("from", "help");
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_about:// 关于
		{
			Intent it = new Intent(getActivity(), TermsActivity.class);
			it.putExtra("from", "about");
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_fb:// 意见反馈
		{
			Intent it = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

			break;
		case R.id.ll_version: {
			// Both parts of the version URL must be non-empty before a check is sent.
			if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
				toVersion();
			}
		}
			break;
		case R.id.ll_terms: {
			Intent it = new Intent(getActivity(), TermsActivity.class);
			it.putExtra("from", "userterms");
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;

		case R.id.btn_exit:// 退出登录
		{
			toExit();
		}
			break;

		}

	}

	/**
	 * Signs off analytics only if a user was stored, then writes "" rather than removing the key;
	 * every reader treats "" as logged out through TextUtils.isEmpty.
	 */
	private void toExit() {
		userid = shared.getString("userid", "");

		if (!TextUtils.isEmpty(userid)) {
			MobclickAgent.onProfileSignOff();
		}

		editor = shared.edit();
		userid = "";
		editor.putString(USERid, userid);
		// commit writes synchronously, so MainActivity started below already reads the empty id.
		editor.commit();

		Intent it = new Intent(getActivity(), MainActivity.class);
		it.putExtra("to", HOME);
		btn_exit.setVisibility(View.GONE);
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Stays "" if getVersionName throws; the server version must be non-empty to be compared, so
	 * it then never matches and the update dialog appears.
	 */
	private String appversion = "";

	/**
	 * Shared by both dialog builders; each new dialog replaces the reference.
	 */
	private Dialog dialog = null;

	private void toVersion() {

		try {
			appversion = this.getVersionName();
		} catch (Exception e) {
			Log.e("getversion", "==>" + e.toString());
		}

		String url = APP + urls + GetKey.getkey();
		tu = new ToastUtils(getActivity(), "正在检查版本");
		tu.showToastAlong();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						tu.cancel();

						// An empty, "null" or "{}" body is treated as already up to date.
						if (!TextUtils.isEmpty(result)
								&& !result.equals("null")
								&& !result.equals("{}")) {

							try {
								JSONObject json = new JSONObject(result);

								String rcode = json.getString("code");

								if (rcode.equals("000")) {

									// getJSONObject throws when "data" is missing or not an
									// object, which ends in the parse-error toast.
									JSONObject js = json.getJSONObject("data");

									final String serveVersion = js
											.getString("app_version");

									final String vurl = js.getString("app_url");

									// An empty or "null" server version shows nothing at all.
									if (!TextUtils.isEmpty(serveVersion)
											&& !serveVersion.equals("null")) {

										// Plain string equality, so "1.0" and "1.0.0" count as
										// different and lead to the update prompt.
										if (appversion.equals(serveVersion)) {
											dialog("已是最新版本");

										} else {

											Dialog(vurl);
										}

									}
								} else if (!TextUtils.isEmpty(rcode)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态错误");
								}

							} catch (JSONException e) {
								Log.e("json", "-->失败" + e.getMessage());
								showToast("数据解析错误");
							}
						} else {
							dialog("已是最新版本");
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {

						Log.e("error", "==>" + e.toString());
						tu.cancel();
						showToast(getResources().getString(
								R.string.http_client_false));
					}
				});

		stringRequest.setTag(getActivity());
		mQueue.add(stringRequest);

	}

	@SuppressWarnings("deprecation")
	protected void Dialog(final String s) {
		dialog = new AlertDialog.Builder(getActivity())
				.setTitle("更新提示")
				.setMessage("是否立刻更新？")
				.setPositiveButton("立刻更新",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(s));
								startActivity(i);

							}
						})
				.setNegativeButton("以后再说",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();

	}

	@SuppressWarnings("deprecation")
	protected void dialog(final String t) {
		dialog = new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage(t)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Reads versionName of this app's own package with no extra flags; any exception is caught in
	 * toVersion.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packInfo.versionName;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests tagged with the activity, then stops the queue so no callback runs
		// after the view is gone.
		if (mQueue != null) {
			mQueue.cancelAll(getActivity());
			mQueue.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart("Center");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Center");
	}

	/**
	 * When the fragment is shown again, the exit button is refreshed in case the user logged in or
	 * out while it was hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			userid = shared.getString("userid", "");
			if (TextUtils.isEmpty(userid)) {
				btn_exit.setVisibility(View.GONE);
			} else {
				btn_exit.setVisibility(View.VISIBLE);
			}
		}

	}

	private Toast mToast;

	/**
	 * Reuses one Toast, so a new message replaces the current one instead of queuing.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
