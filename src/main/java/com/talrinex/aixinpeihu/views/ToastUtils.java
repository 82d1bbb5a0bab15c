/*
 * Wraps one CustomProgressDialog per instance as a loading indicator and also offers static
 * centered toasts. Each constructor creates the dialog with a message, by default 努力加载中..., and a
 * cancelable flag, false by default. showToastAlong shows the dialog, cancel hides it and
 * isRunning reports whether it is showing.
 */
package com.talrinex.aixinpeihu.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {

	private static final String TAG = "ToastUtils";
	private CustomProgressDialog mProgress;

	public ToastUtils(Context context, String mess, boolean cancel) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(cancel);
			mProgress.setMessage(mess);
		}
	}
	
	public ToastUtils(Context context, String mess) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(false);
			mProgress.setMessage(mess);
		}
	}

	public ToastUtils(Context context, boolean cancel) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(cancel);
			mProgress.setMessage("努力加载中...");
		}
	}
	
	public ToastUtils(Context context) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(false);
			mProgress.setMessage("努力加载中...");
		}
	}
	
	public boolean isRunning() {
		CustomProgressDialog progress = mProgress;
		return progress == null ? false : progress.isShowing();
	}
	
	/**
	 * Does nothing when the dialog is not showing. Any exception from dismissing is logged as a
	 * warning and not rethrown.
	 */
	public void cancel() {
		CustomProgressDialog progress = mProgress;
		if (progress != null) {
			try {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				Log.w(TAG, "Ignoring exception while dismissing dialog: " + e.toString());
			}
		}
	}

	//显示进度条
	public void showToastAlong() {
		CustomProgressDialog progress = mProgress;
		if( progress != null ){
			progress.show();
		}
	}

	//显示进度条，tsc毫秒后自动取消
	public void showToastAlong(long tsc) {
		showToastAlong();
		// The Timer runs cancel on its own background thread after tsc milliseconds and then
		// cancels itself so that thread ends; each call starts a new Timer.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				ToastUtils.this.cancel();
				timer.cancel();
			}
		};
		timer.schedule(task, tsc);
	}
	
	public static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// CENTER_VERTICAL with zero offsets puts the toast in the middle of the screen height
		// instead of its default place near the bottom.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show(); 
	}
	
	public static void showLongToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show(); 
	}

}
