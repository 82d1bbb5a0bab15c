/*
 * Wraps one shared AsyncHttpClient behind static get and post helpers. Text requests pass their
 * handler through keep, which registers a forwarding wrapper in a static set and drops it when the
 * request finishes, so callers may pass handlers they hold no other reference to.
 */
package com.talrinex.aixinpeihu.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

public class HttpUtil {
	
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The timeout is in milliseconds and applies to every request, because all helpers share
		// this client.
		client.setTimeout(2000);
	}

	// loopj holds a handler only weakly while its answer waits for the main thread, so a garbage
	// collection would lose the answer: each request's handler is kept here until it finishes.
	private static final Set<AsyncHttpResponseHandler> running = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/**
	 * Only start, success, failure and finish are forwarded to res. Removal happens after
	 * res.onFinish, so the caller's handler stays reachable through its last callback.
	 */
	private static AsyncHttpResponseHandler keep(final AsyncHttpResponseHandler res) {
		AsyncHttpResponseHandler kept = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() { res.onStart(); }
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) { res.onSuccess(statusCode, headers, body); }
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) { res.onFailure(statusCode, headers, body, e); }
			@Override
			public void onFinish() {
				res.onFinish();
				running.remove(this);
			}
		};
		running.add(kept);
		return kept;
	}
	
    public static void get(String urlString,AsyncHttpResponseHandler res){      //用一个完整url获取一个string对象  
        client.get(urlString,keep(res));
	}  
    
    public static void get(String urlString,RequestParams params,AsyncHttpResponseHandler res){
    	client.get(urlString,params,keep(res));
    }  
    
    public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler res){
    	client.post(urlString, params, keep(res));
    }
    
    public static void get(String uString, BinaryHttpResponseHandler bHandler) {  
        client.get(uString, bHandler);  
    }
    
    /**
     * Changing settings on the returned client, such as headers or the timeout, affects all later
     * requests from every helper.
     */
    public static AsyncHttpClient getClient(){
    	return client;
    }	
}
