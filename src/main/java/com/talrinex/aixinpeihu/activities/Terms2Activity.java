/*
 * Screen that downloads one article (the "graphic" query) and shows its title and HTML body.
 * onCreate hides the action bar, init binds the views, and getdata issues an asynchronous GET
 * through HttpUtil. The handler's callbacks run as onStart, then onSuccess or onFailure, then
 * onFinish, and they share the result field. The same HTML is loaded into the WebView and rendered
 * into tv_content. The back button and the Back key both close the page with a slide-right
 * animation.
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
import android.widget.ScrollView;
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

public class Terms2Activity extends Activity implements View.OnClickListener {
    /**
     * Passed to WebView.loadDataWithBaseURL together with Coding when the article HTML is shown.
     */
    static final String mimeType = "text/html; charset=utf-8";
    /**
     * Created in getdata. showToastAlong is called in onStart and cancel in onFinish, so its
     * display spans the request.
     */
    private ToastUtils tu;
    //头部
    private ImageButton ibtn_back;
    private TextView tv_title;
    /**
     * Made visible only after a response with the success code arrives.
     */
    private ScrollView sv;
    private TextView tv_content;
    private WebView wv;
    private Toast mToast;

    //地址
    private final String APP="http://app.example/";
    /**
     * Charset used both to decode the response bytes and as the encoding given to the WebView.
     */
    private final String Coding="utf-8";
    private String urls="?action=app&do=artile&todo=graphic";
    /**
     * Decoded response body. It is reset to empty in onStart and onFinish, so a body from an
     * earlier request is never reused.
     */
    private String result="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);
        ActionBar actionBar = getActionBar();
        // The layout supplies its own header with a back button and title, so the system action
        // bar is hidden.
        actionBar.hide();

        // init must run before getdata, because the callbacks write to the views that init binds.
        init();
        getdata();
    }

    //初始化控件
    private void init(){
        ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);

        sv=(ScrollView)findViewById(R.id.sv);
        tv_content=(TextView)findViewById(R.id.tv_content);
        wv=(WebView)findViewById(R.id.wv);
        tv_title=(TextView)findViewById(R.id.tv_title);
        // The title stays blank until the server's title arrives.
        tv_title.setText("");
    }
    //get请求
    private void getdata(){
        // With an empty address the request is skipped and the page stays empty.
        if(TextUtils.isEmpty(urls) || TextUtils.isEmpty(APP)){

        }
        else{
            String url=APP+urls+ GetKey.getkey();

            //字节流
            tu=new ToastUtils(this);
            HttpUtil.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    result = "";
                    tu.showToastAlong();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 is processed; any other status leaves the page unchanged.
                    if (statusCode == 200) {
                        try {
                            result = new String(responseBody, Coding);
                        } catch (UnsupportedEncodingException e) {
                            Log.i("字节流编码输出", "-->失败" + e.toString());
                        }
                        if (TextUtils.isEmpty(result) || result.equals("null")) {
                            showToast("数据为空");
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                String rcode = json.getString("code");

                                // On the "000" code, "data" must be an object with "title" and
                                // "value" strings; otherwise a JSONException leads to the
                                // parse-error toast.
                                if (rcode.equals("000")) {

                                    JSONObject js = json.getJSONObject("data");
                                    String title = js.getString("title");
                                    // The literal text "null" is shown as an empty title.
                                    if (title.equals("null")) title = "";
                                    tv_title.setText(title);
                                    String data = js.getString("value");
                                    if (TextUtils.isEmpty(data) || data.equals("null")) {
                                        showToast("数据为空");
                                    } else {
                                        // With no base URL and no history URL, the HTML is loaded
                                        // as given, using the utf-8 encoding.
                                        wv.loadDataWithBaseURL(null, data, mimeType, Coding, null);

                                        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                                        // URLImageGetter2 supplies the images for img tags in the
                                        // spanned text, and LinkMovementMethod makes its links
                                        // clickable.
                                        URLImageGetter2 ReviewImgGetter = new URLImageGetter2(Terms2Activity.this, tv_content, 24, null);
                                        Spanned sp = Html.fromHtml(data, ReviewImgGetter, null);


                                        tv_content.setText(sp);
                                    }

                                    // Runs on every success response, even when "value" was empty.
                                    sv.setVisibility(View.VISIBLE);

                                } else {
                                    // A non-empty failure code shows the server's "message" text;
                                    // an empty code shows a generic status error.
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
                    // Any request failure shows the http_client_false string; the page keeps
                    // whatever it already displays.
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
                // finish comes first, then the exit animation is overridden, so the page slides
                // out to the right.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("terms2");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("terms2");
    }

    //显示toast
    private void showToast(String msg) {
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
        // Every key except back gets the default handling.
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
