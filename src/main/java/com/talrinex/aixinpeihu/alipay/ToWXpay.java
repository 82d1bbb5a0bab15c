/*
 * Starts a WeChat Pay payment for one order: it fetches the payment parameters from the server, by
 * GET on a URL or by POST with params depending on which constructor built the object, and hands
 * them to the WeChat SDK. toPay() dispatches on type to getAli or postAli, and each first checks
 * that the installed WeChat supports payment before sending its request. The async callbacks share
 * the result field: onSuccess fills it, and onFinish checks it and passes it to toPay(String),
 * which parses the JSON into a PayReq. All messages go through one reused Toast.
 */
package com.talrinex.aixinpeihu.alipay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.talrinex.aixinpeihu.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ToWXpay
 * 功能描述：微信支付入口
 */
public class ToWXpay {

	private final String Coding = "utf-8";
	private IWXAPI api;
	private Context context;
	/**
	 * Holds the body of the request in flight; it is cleared in onStart and again after onFinish,
	 * so each request starts from an empty value.
	 */
	private String result = "";
	private String url = "";
	private String oid = "";
	private RequestParams params = null;
	// 0 GET获取支付数据 1 POST获取支付数据
	private int type = -1;
	private ToastUtils tu;

	// 通过POST参数获取支付数据
	public ToWXpay(Context context, RequestParams params, String url,
				   String oid) {
		this.context = context;
		this.params = params;
		this.url = url;
		this.oid = oid;
		this.type = 1;
	}

	// 通过GET url获取支付数据
	public ToWXpay(Context context, String url, String oid) {
		this.context = context;
		this.url = url;
		this.oid = oid;
		this.type = 0;
	}

	/**
	 * Both constructors set type to 0 or 1, so exactly one branch runs, and each call starts a new
	 * server request.
	 */
	public void toPay() {
		if (type == 0) {
			getAli();
		} else if (type == 1) {
			postAli();
		}
	}

	// 判断版本是否兼容
	// 获取订单
	private void getAli() {
		api = WXAPIFactory.createWXAPI(context, UIDATA.APP_ID);
		// An SDK support level below 0x21020001 stops here with a toast, before any network call.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x21020001;
		if (!isPaySupported) {
			showToast("微信版本不支持或者未安装微信");
			return;
		}
		// Created before the request because onStart shows it and onFinish cancels it.
		tu = new ToastUtils(context, "支付准备");
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 fills result; any other code leaves it empty, so onFinish
				// reports a data error.
				if (statusCode == 200) {
					try {
						result = new String(responseBody, Coding);
						Log.e("wxpay", "==>" + result);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("alipay取消", "-->" + error.toString());
				// onFinish still runs after a failure, and result is then empty, so the data-error
				// text replaces this one in the shared toast.
				showToast("网络异常，请重新支付");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				tu.cancel();
				// Empty bodies and the literal bodies "null" and "{}" are rejected before any JSON
				// parsing.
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

	// 获取订单
	private void postAli() {
		// Only the POST constructor sets params; a null value ends with a toast and no request.
		if (params != null) {
			api = WXAPIFactory.createWXAPI(context, UIDATA.APP_ID);
			boolean isPaySupported = api.getWXAppSupportAPI() >= 0x21020001;
			if (!isPaySupported) {
				showToast("微信版本不支持或者未安装微信");
				return;
			}
			tu = new ToastUtils(context, "支付准备");
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						try {
							result = new String(responseBody, Coding);
							Log.e("wxpay", "==>" + result);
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

		} else {
			showToast("params数据缺失");
		}

	}

	// 根据返回数据调起微信支付
	private void toPay(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String code = jo.getString("code");
			// Code "000" builds the payment. Any other non-empty code shows the server's message,
			// and an empty code shows a generic error. A missing "code" or "data" key throws
			// JSONException and ends in the parse-error toast.
			if (code.equals("000")) {
				JSONObject js = jo.getJSONObject("data");
				// 使用返回数据中的appid注册
				api = WXAPIFactory.createWXAPI(context, null);
				api.registerApp(js.getString("appid"));
				PayReq req = new PayReq();
				req.appId = js.getString("appid");
				req.partnerId = js.getString("partnerid");
				req.prepayId = js.getString("prepayid");
				req.nonceStr = js.getString("noncestr");
				req.timeStamp = js.getString("timestamp");
				req.packageValue = js.getString("package");
				req.sign = js.getString("sign");
				// Stored statically before sendReq so that the payment result screen can tell
				// which order was paid.
				WXPayEntryActivity.oid = oid;
				api.sendReq(req);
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

	private Toast mToast;

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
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
