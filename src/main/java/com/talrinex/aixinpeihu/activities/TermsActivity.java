/*
 * Shared screen for several static articles, chosen by the launching intent's "from" extra. init
 * maps that extra to a header title and a query string. getdata then fetches the article
 * asynchronously, and the callbacks put its title into the header and its HTML into both the
 * WebView and tv_content. The same "from" value names the page for the analytics agent in onResume
 * and onPause. The back button and the Back key close the page with a slide-right animation.
 */
package com.talrinex.aixinpeihu.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.tools.URLImageGetter2;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends Activity implements View.OnClickListener {
    /**
     * Content type handed to loadDataWithBaseURL together with Coding.
     */
    static final String mimeType = "text/html; charset=utf-8";
    /**
     * Created in getdata. Shown through showToastAlong in onStart and cancelled in onFinish, so it
     * spans the request.
     */
    private ToastUtils tu;
    //头部
    private ImageButton ibtn_back;
    private TextView tv_title;
    private TextView tv_content;
    private WebView wv;
    private Toast mToast;

    //地址
    private final String APP="http://app.example/";
    /**
     * Charset for decoding the response bytes and for the WebView load.
     */
    private final String Coding="utf-8";
    /**
     * Default query, kept when the "from" extra matches none of the known values.
     */
    private String urls="?action=app&do=artile&todo=disclaimer";
    /**
     * Decoded body shared by the callbacks; cleared in onStart and onFinish.
     */
    private String result="";
    //from
    private String from="terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);
        ActionBar actionBar = getActionBar();
        // The layout provides its own back button and title, so the system action bar is hidden.
        actionBar.hide();

        // init must run first, because it sets urls from the extra before getdata builds the
        // request.
        init();
        getdata();
    }

    //初始化控件
    private void init(){
        ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
        tv_content=(TextView)findViewById(R.id.tv_content);
        tv_title=(TextView)findViewById(R.id.tv_title);
        wv=(WebView)findViewById(R.id.wv);

        // The extra must be present, since equals is called on it directly below.
        from=this.getIntent().getStringExtra("from");

        if(from.equals("terms")){
            tv_title.setText("免责申明");
            urls="?action=app&do=artile&todo=disclaimer";
        }
        else if(from.equals("help")){
            tv_title.setText("使用帮助");
            urls="?action=app&do=artile&todo=help";
        }
        else if(from.equals("userterms")){
            tv_title.setText("用户陪护协议");
            urls="?action=app&do=artile&todo=registration";
        }
        else if(from.equals("about")){
            tv_title.setText("关于我们");
            urls="?action=app&do=artile&todo=aboutus";
        }
        else if(from.equals("company")){
            tv_title.setText("公司简介");
            urls="?action=app&do=artile&todo=profile";
        }

    }
    //调用get
    private void getdata(){

        // With an empty address no request is sent, and the page keeps only the title set in init.
        if(TextUtils.isEmpty(urls) || TextUtils.isEmpty(APP)){

        }
        else{
            String url=APP+urls+ GetKey.getkey();

            //字节流
            tu=new ToastUtils(this);
            // Callbacks run as onStart, then onSuccess or onFailure, then onFinish, sharing the
            // result field.
            HttpUtil.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    result = "";
                    tu.showToastAlong();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 is handled; any other status leaves the page unchanged.
                    if (statusCode == 200) {
                        try {
                            result = new String(responseBody, Coding);
                        } catch (UnsupportedEncodingException e) {
                            // On a decoding failure, result keeps the empty value from onStart, so
                            // the empty-data toast follows.
                            Log.i("字节流编码输出", "-->失败" + e.toString());
                        }
                        if (TextUtils.isEmpty(result) || result.equals("null")) {
                            showToast("数据为空");
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                String rcode = json.getString("code");

                                // On the "000" code, "data" must be an object holding "title" and
                                // "value", or a JSONException leads to the parse-error toast.
                                if (rcode.equals("000")) {

                                    JSONObject js=json.getJSONObject("data");
                                    String title=js.getString("title");
                                    // The literal text "null" becomes an empty title, replacing
                                    // the one chosen in init.
                                    if(title.equals("null")) title="";
                                    tv_title.setText(title);
                                    String data=js.getString("value");
                                    if(TextUtils.isEmpty(data) || data.equals("null")){
                                        showToast("数据为空");
                                    }
                                    else{
                                        // With no base URL and no history URL, the HTML is shown
                                        // as received, decoded as utf-8.
                                        wv.loadDataWithBaseURL(null,data,mimeType,Coding,null);


                                        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                                        // URLImageGetter2 fills in the images for img tags in
                                        // tv_content, and LinkMovementMethod makes links in the
                                        // spanned text clickable.
                                        URLImageGetter2 ReviewImgGetter = new URLImageGetter2(TermsActivity.this, tv_content, 24, null);
                                        Spanned sp = Html.fromHtml(data, ReviewImgGetter, null);


                                        tv_content.setText(sp);
                                    }

                                } else {
                                    // A non-empty failure code shows the server's "message"; an
                                    // empty code shows a generic status error.
                                    if (!TextUtils.isEmpty(rcode)) {
                                        showToast(json.getString("message"));
                                    } else showToast("返回状态错误");
                                }
                            } catch (JSONException e) {
                                Log.e("json", "==>" + e.getMessage());
                                showToast("数据解析错误");
                            }

                        }

                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("terms", "==>" + e.toString());
                    // Any request failure shows the http_client_false string.
                    showToast(getResources().getString(R.string.http_client_false));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the progress toast is always
                    // cancelled.
                    tu.cancel();
                    result = "";
                }
            });
        }

    }
    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                // finish comes first, then the exit animation is overridden to slide the page out
                // to the right.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // The page name comes from the intent extra, so each article kind is recorded under its
        // own name; onPause ends the same name.
        MobclickAgent.onPageStart(from);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(from);
    }

    //显示toast
    private void showToast(String msg) {
        // Reuses one centred Toast, so a new message replaces the current text rather than
        // queuing.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    //拦截返回键，带动画关闭页面
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event){
        // Keys other than back get the default handling.
        boolean r=true;
        switch(keycode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // After closing the page, Back returns false.
                r=false;
                break;
            default:
                r=super.onKeyDown(keycode, event);
        }
        return r;
    }
}
