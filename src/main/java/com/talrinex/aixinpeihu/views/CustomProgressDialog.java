/*
 * Builds a dialog in a Holo light theme without an action bar around dialog_progress. The
 * constructor is private, so createDialog is the only way in, and setMessage works only after that
 * call has set the layout that holds tv_loadingmsg.
 */
package com.talrinex.aixinpeihu.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

/**
 * Loading dialog built by ToastUtils: a spinner with a message below it.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.dialog_progress);
		return dialog;
	}

	//设置提示文字
	public void setMessage(String strMessage) {
		TextView tv_loadingmsg = (TextView) findViewById(R.id.tv_loadingmsg);
		tv_loadingmsg.setText(strMessage);
	}
}
