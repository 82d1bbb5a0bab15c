package com.talrinex.aixinpeihu.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(2000);
	}
	
    public static void get(String urlString,AsyncHttpResponseHandler res){      //用一个完整url获取一个string对象  
        client.get(urlString,res);
	}  
    
    public static void get(String urlString,RequestParams params,AsyncHttpResponseHandler res){
    	client.get(urlString,params,res);
    }  
    
    public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler res){
    	client.post(urlString, params, res);
    }
    
    public static void get(String uString, BinaryHttpResponseHandler bHandler) {  
        client.get(uString, bHandler);  
    }
    
    public static AsyncHttpClient getClient(){
    	return client;
    }	
}
