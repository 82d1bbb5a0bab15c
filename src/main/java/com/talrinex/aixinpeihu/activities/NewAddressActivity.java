/*
 * Collects a new contact address, with the client's relation nickname, name, sex, birthday, phone
 * and height, and posts it to the server. onClick gathers the text fields and checks them in a
 * fixed order, while the sex dialog and the date picker fill the sex and birthday fields directly.
 * Only when every check passes does toOver send the request. A success code finishes the activity
 * with a result for the caller. The map screen is opened for a result, and its returned address is
 * written into the address field.
 */
package com.talrinex.aixinpeihu.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.tools.HttpUtil;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.CheckValue;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功  能：添加地址栏
 */
public class NewAddressActivity extends Activity implements View.OnClickListener {
    // 提交成功返回码、定位请求码
    private final int NEWADDRESS = 13;
    /**
     * Serves both as the request code for MapActivity and as the result code that activity must
     * send back, since onActivityResult checks both against this value.
     */
    private final int ADDRESS = 14;
    private final String APP = "http://server.example/";
    private final String USERID = "&userid=";// 用户id
    private final String Coding = "utf-8";
    private final String CITYID = "&cityid=";// 用户所在城市id
    // 网址
    private final String urls = "?action=app&do=addaddress";
    //用户信息
    private final String SP_NAME = "aixinpeihu";
    private final String USERid = "userid";
    /**
     * Read again from SharedPreferences on every OK click, so a login finished in between is
     * picked up without recreating this screen.
     */
    private String userid = "";
    /**
     * Taken from MyApp once in init, so a city change made while this screen is open is not seen.
     */
    private String cityid = "";// 用户所在城市
    private ToastUtils tu;
    private Dialog dialog = null;
    /**
     * 功能：控件声明
     */
    private ImageButton ibtn_back, ibtn_address;
    private Button btn_ok;
    private EditText et_nickname, et_name, et_phone, et_address;
    private TextView tv_sex, tv_age;
    private RelativeLayout rl_none;
    private LinearLayout ll_age, ll_sex;
    // SharedPreferences
    private SharedPreferences shared;
    // 网络请求返回值
    private String result = "";
    // 值
    private String address = "";
    private String nickname = "";
    private String name = "";
    private String sex = "";
    private String age = "";
    private String tel = "";
    private String height = "";
    private String birthday = "";
    // date
    private int mYear;
    /**
     * Starts as Calendar's zero-based month, but onDateSet stores the one-based month here, so
     * onCreateDialog reparses birthday rather than trusting these fields once a date exists.
     */
    private int mMonth;
    private int mDay;
    private MyApp app;
    // 格式模板
    private final String mode1 = "yyyy-MM-dd";
    /**
     * Parses birthday in the same yyyy-MM-dd shape that onDateSet builds, so the picker can reopen
     * on the chosen day.
     */
    private SimpleDateFormat matter1;
    private Toast mToast;
    private EditText et_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ActionBar actionBar = getActionBar();
        actionBar.hide();// 隐藏上角
        init();
    }

    /**
     * 功能：初始化控件及其数据
     */
    private void init() {
        // 控件声明
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
        ibtn_address = (ImageButton) findViewById(R.id.ibtn_address);
        ibtn_address.setOnClickListener(this);

        rl_none = (RelativeLayout) findViewById(R.id.rl_none);
        rl_none.setVisibility(View.GONE);

        // 确定
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        // 性别
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_sex.setOnClickListener(this);
        // 年龄
        ll_age = (LinearLayout) findViewById(R.id.ll_age);
        ll_age.setOnClickListener(this);
        // 地址
        et_address = (EditText) findViewById(R.id.et_address);
        // 关系昵称
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        // 客户姓名
        et_name = (EditText) findViewById(R.id.et_name);
        // 客户手机
        et_phone = (EditText) findViewById(R.id.et_phone);
        // 客户身高
        et_height = (EditText) findViewById(R.id.et_height);
        //性别
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        //年龄
        tv_age = (TextView) findViewById(R.id.tv_age);
        // 获取SharedPreference对象
        shared = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // cityid must be set before toOver runs, because it is appended to the request URL.
        app = (MyApp) getApplication();
        cityid = app.getCityid();
        // date
        /**
         * 功能：设置时间初始值
         */
        Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        // Today's date is the picker's default when no birthday has been chosen yet.
        mYear = dateAndTime.get(Calendar.YEAR);
        mMonth = dateAndTime.get(Calendar.MONTH);
        mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
        matter1 = new SimpleDateFormat(mode1);
    }

    /**
     * 提交新地址
     */
    private void toOver() {
        // 判断是否清空
        if (!TextUtils.isEmpty(urls)) {
            // The fields go as form parameters, while userid, cityid and GetKey.getkey() are
            // appended to the query string. Every value was filled by onClick or the dialogs, so
            // this runs only after all checks pass.
            RequestParams params = new RequestParams();
            params.put("address", address);//位置
            params.put("nickname", nickname);//关系
            params.put("realname", name);//客户名称
            params.put("gender", sex);//性别
            params.put("birthday", birthday);//生日
            params.put("mobile", tel);//手机
            params.put("height", height);//身高
            // 网址
            String url = APP + urls + USERID + userid + CITYID + cityid
                    + GetKey.getkey();
            // Kept in a field so that onStart can show the progress toast and onFinish can cancel
            // it.
            tu = new ToastUtils(NewAddressActivity.this, "正在提交");
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // Only status 200 is parsed; any other success status leaves the screen open
                    // with no message.
                    if (statusCode == 200) {
                        try {
                            // If decoding fails, result stays empty, JSON parsing then throws, and
                            // the user sees the parse error toast.
                            result = new String(responseBody, Coding);
                        } catch (UnsupportedEncodingException e) {
                            Log.i("字节流编码输出", "-->失败" + e.toString());
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            // "000" is the only success code. Any other non-empty code shows the
                            // server's own message field, and an empty code gets a generic
                            // message.
                            if (code.equals("000")) {
                                showToast("编辑成功");
                                Intent it = getIntent();
                                // The caller sees result code 13 and gets back the same intent
                                // that started this activity, with no extras added here.
                                setResult(NEWADDRESS, it);
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                            } else if (!TextUtils.isEmpty(code)) {
                                showToast(json.getString("message"));
                            } else {
                                showToast("返回状态值错误");
                            }
                        } catch (JSONException e) {
                            Log.e("json", "==>" + e.getMessage());
                            showToast("返回值解析错误");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Network failures only show a toast, so every field keeps its value and the
                    // user can press OK again.
                    Log.e("edit becare", "-->" + e.toString());
                    showToast(getResources().getString(
                            R.string.http_client_false));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // result is cleared both here and in onStart, so a response body from an
                    // earlier request is never parsed again.
                    tu.cancel();
                    result = "";
                }

                @Override
                public void onStart() {
                    super.onStart();
                    result = "";
                    tu.showToastAlong();
                }

            });
        }
    }

    /**
     * 功能：处理按钮点击事件.
     */
    @Override
    public void onClick(View v) {
        // Back, OK, map, sex and age are the only views wired to this listener in init.
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.btn_ok:
                userid = shared.getString(USERid, "");
                // 未登录则跳转登录页
                if (TextUtils.isEmpty(userid)) {
                    // Going to login does not submit anything, so the user must press OK again
                    // after logging in.
                    Intent it = new Intent(NewAddressActivity.this,
                            LoginActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                } else {
                    // Typed fields are copied into the member fields here, while sex and birthday
                    // were already set by their dialogs.
                    address = et_address.getText().toString();
                    nickname = et_nickname.getText().toString();
                    name = et_name.getText().toString();
                    tel = et_phone.getText().toString();
                    height = et_height.getText().toString();
                    // Checks stop at the first problem, so only one message shows at a time, in
                    // screen order. The phone format check runs only after the phone is known to
                    // be non-empty.
                    if (TextUtils.isEmpty(address)) {
                        showToast("缺少地址内容");
                    } else if (TextUtils.isEmpty(nickname)) {
                        showToast("缺少关系昵称");
                    } else if (TextUtils.isEmpty(name)) {
                        showToast("未填写姓名");
                    } else if (TextUtils.isEmpty(sex)) {
                        showToast("未选择性别");
                    } else if (TextUtils.isEmpty(birthday)) {
                        showToast("未填写年龄");
                    } else if (TextUtils.isEmpty(tel)) {
                        showToast("缺少手机号码");
                    } else if (!CheckValue.isMobileNO(tel)) {
                        showToast("手机号码格式错误");
                    } else if (TextUtils.isEmpty(height)) {
                        showToast("缺少身高数据");
                    } else {
                        // Repeated OK presses are not blocked here, so each valid press sends its
                        // own request.
                        toOver();
                    }
                }
                break;
            case R.id.ibtn_address:
                Intent ita = new Intent(NewAddressActivity.this,
                        MapActivity.class);
                // The result comes back through onActivityResult, which fills the address field.
                startActivityForResult(ita, ADDRESS);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.ll_sex:
                SexDialog();
                break;
            case R.id.ll_age:
                // Id 1 is the only case onCreateDialog handles.
                this.showDialog(1);
                break;
            default:
                break;
        }
    }


    /**
     * Builds birthday as zero-padded yyyy-MM-dd and shows the age in whole years.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String mm = "";
            String dd = "";
            mYear = year;
            // monthOfYear is zero-based, so values 0 to 8 are months 1 to 9 and need a leading
            // zero. For example, monthOfYear 2 and dayOfMonth 5 give "03" and "05".
            if (monthOfYear <= 8) {
                mMonth = monthOfYear + 1;
                mm = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                mm = String.valueOf(mMonth);
            }
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                dd = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                dd = String.valueOf(mDay);
            }
            // This is the value sent as the birthday parameter, and the text matter1 parses back.
            birthday = String.valueOf(mYear) + "-" + mm + "-" + dd;
            Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
            int Year = dateAndTime.get(Calendar.YEAR);
            int Month = dateAndTime.get(Calendar.MONTH);
            int Day = dateAndTime.get(Calendar.DAY_OF_MONTH);
            // The age is the year difference, less one if this year's birthday has not come yet.
            // With a difference of 30 and a birthday later in the year than today, the age is 29.
            int aa = Year - year;
            if (Month < monthOfYear || (Month == monthOfYear && Day < dayOfMonth)) {
                aa -= 1;
            }
            // setMaxDate already rules out future dates, and this clamp keeps the age at zero or
            // more regardless.
            if (aa < 0) {
                aa = 0;
            }
            age = String.valueOf(aa);
            tv_age.setText(age + "岁");
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity caches managed dialogs by id, so this builder runs when id 1 is first shown,
        // not on every tap.
        Dialog dialog = null;
        switch (id) {
            case 1:
                // When a birthday exists, the picker opens on it. If parsing fails, the calendar
                // keeps today.
                if (!TextUtils.isEmpty(birthday)) {
                    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
                    try {
                        Date d1 = matter1.parse(birthday);
                        dateAndTime.setTime(d1);
                    } catch (ParseException e) {
                        Log.e("日期转化", e.toString());
                    }
                    mYear = dateAndTime.get(Calendar.YEAR);
                    mMonth = dateAndTime.get(Calendar.MONTH);
                    mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
                }
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                DatePicker datePicker = ((DatePickerDialog) dialog)
                        .getDatePicker();
                Date dd = new Date();
                // Caps the picker at the moment the dialog is built, so no future birthday can be
                // chosen.
                datePicker.setMaxDate(dd.getTime());
                break;
        }
        return dialog;
    }

    @SuppressLint("InflateParams")
    protected void SexDialog() {
        // A new dialog is inflated on every tap and stored in the field, so each button dismisses
        // the dialog currently on screen.
        LayoutInflater inflater = LayoutInflater.from(NewAddressActivity.this);
        View sexView = inflater.inflate(R.layout.dialog_sex, null);
        Button btn_male = (Button) sexView.findViewById(R.id.btn_male);
        Button btn_female = (Button) sexView.findViewById(R.id.btn_female);
        dialog = new AlertDialog.Builder(this).setView(sexView).create();
        btn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The server gets "0" for male and "1" for female, while the label shows the
                // Chinese word.
                sex = "0";
                tv_sex.setText("男");
            }
        });
        btn_female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                sex = "1";
                tv_sex.setText("女");
            }
        });
        dialog.show();
    }

    /**
     * 功能：接收定位返回的地址并展示.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDRESS: // 位置信息
                // The map screen must finish with result code 14 and an "address" extra, otherwise
                // the field is left as it was.
                if (resultCode == ADDRESS && data != null) {
                    address = data.getStringExtra("address");
                    et_address.setText(address);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 用于友盟统计代码
     */
    @Override
    protected void onResume() {

        super.onResume();
        // Paired with onPause so the analytics page session covers only the time this screen is in
        // front.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("NewAddress");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("NewAddress");
    }


    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing after
     * it.
     */
    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER,0,0);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so that it uses the same slide-out animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
