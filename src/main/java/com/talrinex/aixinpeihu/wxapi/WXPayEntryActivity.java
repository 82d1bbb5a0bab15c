/*
 * Receives the WeChat Pay result: the SDK built with UIDATA.APP_ID decodes the launching intent,
 * or a later one in onNewIntent, and calls onResp. A success opens OrderActivity for the static
 * oid, a cancel or failure only shows a toast, and the activity finishes in every case.
 * MobclickAgent is told of each resume and pause.
 */
package com.talrinex.aixinpeihu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.talrinex.aixinpeihu.activities.OrderActivity;
import com.talrinex.aixinpeihu.data.UIDATA;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 类名：WXPayEntryActivity
 * 功能描述：微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	// 支付的订单号，ToWXpay调起支付前设置
	public static String oid = "";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, UIDATA.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the running activity is launched again;
		// handleIntent then decodes the new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are not handled; only payment responses are.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == UIDATA.ERR_OK) {
			showToast("支付成功");
			Intent it = new Intent(this, OrderActivity.class);
			it.putExtra("from", "new");
			it.putExtra("id", oid);
			startActivity(it);
		} else if (resp.errCode == UIDATA.ERR_USER_CANCEL) {
			showToast("支付已取消");
		} else {
			showToast("支付失败");
		}
		finish();
	}

	private void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
