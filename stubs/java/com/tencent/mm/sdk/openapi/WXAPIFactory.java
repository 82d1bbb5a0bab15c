/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it, a billing stand-in: no
 * money moves. It reports an installed WeChat that supports pay. A PayReq is answered the way
 * WeChat answers: it starts the app's <package>.wxapi.WXPayEntryActivity with a PayResp in the
 * intent extras, which handleIntent reads back. The answer is ERR_USER_CANCEL (cancelled by the
 * user) unless a test has called setAnswerPaid(true), then ERR_OK (paid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String ERRCODE = "_wxapi_baseresp_errcode";
	private static final String ERRSTR = "_wxapi_baseresp_errstr";
	private static final String PREPAYID = "_wxapi_payresp_prepayid";

	private static boolean answerPaid = false;

	// Only for tests: true makes every later PayReq answer paid, false cancelled again.
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// The appId is ignored and this always returns true, unlike the real call, which fails
			// when WeChat is missing.
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			// The first WeChat API level that supports pay.
			return 0x21020001;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// No PayReq field is checked here, whereas the real SDK runs checkArgs and refuses an
			// invalid request.
			if (!(req instanceof PayReq)) {
				return false;
			}
			Intent it = new Intent();
			it.setClassName(context.getPackageName(), context.getPackageName()
					+ ".wxapi.WXPayEntryActivity");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (answerPaid) {
				it.putExtra(ERRCODE, BaseResp.ErrCode.ERR_OK);
			} else {
				it.putExtra(ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				it.putExtra(ERRSTR, "用户取消");
			}
			it.putExtra(PREPAYID, ((PayReq) req).prepayId);
			context.startActivity(it);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(ERRCODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(ERRCODE, BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra(ERRSTR);
			resp.prepayId = intent.getStringExtra(PREPAYID);
			handler.onResp(resp);
			return true;
		}
	}
}
