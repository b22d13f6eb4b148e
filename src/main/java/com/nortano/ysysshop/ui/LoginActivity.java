/*
 * Login screen that shows an image captcha, checks the mobile number, password and captcha text
 * locally, and posts them to the login API. A captcha is fetched when the screen opens and again
 * each time the image is tapped. The login response is passed to messageHandler as what 259 and
 * parsed there. On success it stores loginState as Online, posts a string event on EventBus and
 * closes the screen. messageHandler is also handed to ImgCodeRequest; its case 256 accepts an
 * ImgCodeBeanResult holding image bytes and a session.
 */
package com.nortano.ysysshop.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.TransparentBaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.ImgCodeBeanResult;
import com.nortano.ysysshop.http.ImgCodeRequest;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends TransparentBaseActivity implements View.OnClickListener {
    String TAG = LoginActivity.class.getSimpleName();
    private ImageView checkCodeImage;// 验证码图片
    private EditText mobileEdit; // 登录手机号
    private EditText passwordEdit; //密码
    private EditText checkCodeEdit; // 验证码
    private Button loginButton; // 登录
    private TextView forgetPwdText; // 忘记密码
    private TextView registerText; // 快速注册
    /**
     * Application context used for the failure toast inside the handler.
     */
    private Context appContext;
    private String session; // 验证码图片携带的session
    private OkHttpClient okHttpClient; // 图片请求 网络工具
    private ImgCodeRequest httpHelper; // 图片请求 网络请求辅助类
    /**
     * Refilled on every loadCaptcha call with the same values that call puts on the query.
     */
    private HashMap<String, String> codeParams; // 请求验证码时携带的参数

    /**
     * 初始化网络操作
     */
    private void initHttp() {
        // Must run before loadCaptcha, which clears and fills codeParams; onCreate keeps that
        // order.
        codeParams = new HashMap<>();
        okHttpClient = new OkHttpClient();
        httpHelper = new ImgCodeRequest(LoginActivity.this, messageHandler, okHttpClient);
    }

    /**
     * 处理验证码图片和登录结果
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatch is on what: 256 carries an ImgCodeBeanResult and 259 carries the raw login
            // response text.
            switch (msg.what) {
                case 256:// 加载图片成功
                    ImgCodeBeanResult imgCodeBeanResult = (ImgCodeBeanResult) msg.obj;
                    byte[] imgBytes = imgCodeBeanResult.getBytesImg();
                    session = imgCodeBeanResult.getSession();
                    Log.e(TAG, "handleMessage: 图片携带\t");
                    // The handler was created without a Looper argument during activity setup, so
                    // decoding and setting the image happen on the main thread.
                    checkCodeImage.setImageBitmap(BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));
                    break;
                case 259:
                    // 登录请求返回的数据
                    String result = (String) msg.obj;
                    Gson gson = new Gson();
                    CommonResultBean loginResult = gson.fromJson(result, CommonResultBean.class);
                    // Success is the string code "1"; loginState is saved before the event is
                    // posted and the screen is finished.
                    if (loginResult.getCode().equals("1")) {// 当前返回码==1。登录成功
                        SharedPreferenceUtils.putPreference(LoginActivity.this, "loginState", "Online");
                        EventBus.getDefault().post("登录成功刷新数据");
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(appContext, loginResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView tvUserLogin = findViewById(R.id.tvUserLogin);
        // Lets the view keep its text when the activity is recreated.
        tvUserLogin.setFreezesText(true);
        checkCodeImage = findViewById(R.id.imgLoginCheckCode);
        checkCodeImage.setOnClickListener(this);
        mobileEdit = findViewById(R.id.etLoginMobileNum);
        passwordEdit = findViewById(R.id.etLoginPassword);
        checkCodeEdit = findViewById(R.id.etLoginCheckCode);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

        forgetPwdText = findViewById(R.id.tvForgetPwd);
        forgetPwdText.setOnClickListener(this);
        registerText = findViewById(R.id.tvRegister);
        registerText.setOnClickListener(this);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    }

    /**
     * 加载验证码。成功直接显示
     */
    private void loadCaptcha() {
        // 请求图形验证码，返回Bitmap
        codeParams.clear();
        // The captcha request uses codeType 11, length 4 and type 0, and the same values are
        // written to codeParams.
        codeParams.put("codeType", "11");
        codeParams.put("length", "4");
        codeParams.put("type", "0");
        OkHttpUtils.get().url("http://www.shop.example/api/ImageAPI/GetCodeImage")
                .addParams("codeType", "11")
                .addParams("length", "4")
                .addParams("type", "0").build().execute(new BitmapCallback() {
            // A failed captcha load leaves the previous image in place and shows nothing to the
            // user.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Bitmap response, int id) {
                checkCodeImage.setImageBitmap(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgetPwd:
                startActivity(new Intent(this, ResetLoginPwdActivity.class));
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            // Tapping the captcha image fetches a new one.
            case R.id.imgLoginCheckCode:
                loadCaptcha();
                break;
            case R.id.btnLogin:
                // 开始登录验证  手机号    验证码
                String number = mobileEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                String checkCodeStr = checkCodeEdit.getText().toString();

                // Checks run in order and stop at the first failure: all three fields filled, then
                // the mobile number, then the password.
                if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(checkCodeStr)) {
                    Toast.makeText(LoginActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                } else if (!(number.matches("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7-8]))\\d{8}|(1705)\\d{7}$") ||
                        number.matches("^((13[0-2])|(145)|(15[5-6])|(176)|(18[5,6]))\\d{8}|(1709)\\d{7}$") ||
                        number.matches("^((133)|(153)|(177)|(18[0,1,9]))\\d{8}$"))
                        ) {
                    // The number must fully match one of three patterns, each 11 digits built from
                    // fixed leading digits; String.matches tests the whole string.
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (!pwd.matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+")) {
                    // The password may hold only digits, ASCII letters, spaces and ! @ # $ % ^ ~;
                    // any other character leads to this message.
                    Toast.makeText(this, "密码不能使用特殊符号", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, "onClick:请求携带");
                    // 发起登录的网络请求
                    OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/Login").addParams("mobile", number)
                            .addParams("code", checkCodeStr)
                            .addParams("pwd", pwd)
                            .build().execute(new StringCallback() {
                        // A non-empty response is forwarded to messageHandler as what 259 rather
                        // than parsed here; an empty one is dropped without any message.
                        @Override
                        public void onResponse(String response, int id) {
                            if (!TextUtils.isEmpty(response)) {
                                Message msg = messageHandler.obtainMessage();
                                msg.what = 259;
                                msg.obj = response;
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure is only logged; the user sees no toast.
                            LogUtils.error(TAG, "登录接口请求失败");
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login); // 登录界面
        appContext = getApplicationContext();
        initViews(); // 初始化控件
        initHttp();
        // Views exist before any callback touches them, and a captcha is requested as soon as the
        // screen opens.
        loadCaptcha();// 加载验证码
    }
}
