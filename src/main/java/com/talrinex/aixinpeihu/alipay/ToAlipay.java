/*
 * Starts an Alipay payment for one order: it fetches the signed order string from the server,
 * hands it to the Alipay SDK on a worker thread, then reads the outcome back on the main thread.
 * The HTTP callbacks share the result field: onStart clears it, onSuccess fills it on status 200,
 * and onFinish either parses it or reports an error and clears it again. The context must be an
 * Activity, since PayTask is built from it, and on success OrderActivity opens for oid.
 */
package com.talrinex.aixinpeihu.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrinex.aixinpeihu.activities.OrderActivity;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ToAlipay
 * 功能描述：支付宝支付入口
 */
public class ToAlipay {

	private final String Coding = "utf-8";
	private Context context;
	/**
	 * Body of the latest answer; empty means nothing usable arrived.
	 */
	private String result = "";
	private String url = "";
	private String oid = "";
	private ToastUtils tu;

	// 通过GET url获取支付数据
	public ToAlipay(Context context, String url, String oid) {
		this.context = context;
		this.url = url;
		this.oid = oid;
	}

	public void toPay() {
		getAli();
	}

	// 获取订单
	private void getAli() {
		tu = new ToastUtils(context, "支付准备");
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						result = new String(responseBody, Coding);
						Log.e("alipay", "==>" + result);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("alipay取消", "-->" + error.toString());
				showToast("网络异常，请重新支付");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				tu.cancel();
				// An empty body, the text "null" and an empty object all count as no payment data.
				if(!TextUtils.isEmpty(result) && !result.equals("null") && !result.equals("{}")){
					toPay(result);
				}else{
					showToast("获取支付数据错误，请重新支付");
				}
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

	// 根据返回数据调起支付宝支付
	private void toPay(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String code = jo.getString("code");
			// "000" is the success code; any other non-empty code comes with a message to show.
			if (code.equals("000")) {
				JSONObject js = jo.getJSONObject("data");
				// 服务端签好名的订单信息
				final String orderinfo = js.getString("orderinfo");
				// 支付宝的支付调用会阻塞，不能在主线程里执行
				new Thread(new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask((Activity) context);
						// The string pay returns becomes the message object for mHandler, which
						// runs on the main looper.
						String payResult = alipay.pay(orderinfo, true);
						Message msg = new Message();
						msg.what = UIDATA.ALIRESULT;
						msg.obj = payResult;
						mHandler.sendMessage(msg);
					}
				}).start();
			} else if (!TextUtils.isEmpty(code)) {
				showToast(jo.getString("message"));
			} else {
				showToast("返回状态值错误");
			}
		} catch (JSONException e) {
			Log.e("json", "==>" + e.getMessage());
			showToast("返回数值解析错误");
		}
	}

	// 支付结果回到主线程处理
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UIDATA.ALIRESULT) {
				// 结果形如 resultStatus={9000};memo={...};result={...}
				String resultStatus = "";
				// Example: "resultStatus={6001};memo={};result={}" splits into three parts; the
				// first yields "6001", the text between its first and last brace.
				for (String s : ((String) msg.obj).split(";")) {
					if (s.startsWith("resultStatus={")) {
						resultStatus = s.substring(s.indexOf("{") + 1, s.lastIndexOf("}"));
					}
				}
				Log.e("alipay", "==>" + msg.obj);
				// 9000 支付成功 6001 用户取消
				if (resultStatus.equals("9000")) {
					showToast("支付成功");
					Intent it = new Intent(context, OrderActivity.class);
					it.putExtra("from", "new");
					it.putExtra("id", oid);
					context.startActivity(it);
				} else if (resultStatus.equals("6001")) {
					showToast("支付已取消");
				} else {
					showToast("支付失败");
				}
			}
		}
	};

	private Toast mToast;

	/**
	 * One Toast is reused, so a new message replaces the one still showing rather than queuing
	 * behind it.
	 */
	private void showToast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

}
