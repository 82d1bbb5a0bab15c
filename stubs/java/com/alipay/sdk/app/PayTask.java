/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), a billing stand-in: no
 * money moves. pay answers in Alipay's result form resultStatus={..};memo={..};result={..}.
 * It answers 6001 (cancelled by the user) unless a test has called setAnswerPaid(true), then
 * 9000 (paid). An empty order info answers 4000 (order payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

	private static boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	// Only for tests: true makes every later pay answer paid, false cancelled again.
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Returns a fixed answer at once; the real pay opens Alipay's cashier and waits.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (TextUtils.isEmpty(orderInfo)) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
