/*
 * Builds request-signing query text and a JSON device identifier. getkey stamps the current local
 * time to the second, appends a fixed salt, passes that through TOMD5.MD5Test and returns the time
 * and the result as query parameters. getDeviceInfo reads identifiers from system services, with
 * fallbacks.
 */
package com.talrinex.aixinpeihu.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yeyclude.tools.TOMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GetKey {

	public static String getkey() {
		// 获取MD5校验码
		String MD5HEAD = "YOUR_SIGN_SALT";
		String KEY="&sign=";
		String TIME="&posttime=";
		String mode = "yyyyMMddHHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(mode);
		Date curDate = new Date();
		String time = formatter.format(curDate);
		String l = time + MD5HEAD;
		String MD5 = TOMD5.MD5Test(l);
		// The result has the form &posttime=<14-digit time>&sign=<value>, so it is meant to be
		// appended to a query string that already exists.
		return TIME+time + KEY + MD5;
	}

	//获取设备的id,及mac地址
	public static String getDeviceInfo(Context context) {
	    try{
	    	JSONObject json = new JSONObject();
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        String device_id = tm.getDeviceId();
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        String mac = wifi.getConnectionInfo().getMacAddress();
	        json.put("mac", mac);
	        // An empty device id falls back to the MAC text, and if that is also empty, to
	        // ANDROID_ID; the mac field always holds the raw MAC.
	        if( TextUtils.isEmpty(device_id) ){
	        	device_id=mac;
	        }
	        if( TextUtils.isEmpty(device_id) ){
	        	device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	        }
	        json.put("device_id", device_id);
	        return json.toString();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return null;
	}
	
}
