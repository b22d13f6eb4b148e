/*
 * Registers a new account in several steps. onCreate loads a captcha image, which the handler's
 * case 256 decodes and shows. Typing an 11-character mobile number sets mobileValid through the
 * local pattern check. Asking for an SMS code needs a valid number and a 4-character captcha. A
 * success reply locks the number field and starts a 60-second countdown, driven by a Timer that
 * posts ticks to the handler. Registering checks the fields, matching passwords and allowed
 * password characters, then asks the server whether the number is free. That reply goes through
 * the same handler, which posts the registration itself.
 */
package com.nortano.ysysshop.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.nortano.ysysshop.bean.ImgCheckCodeBean;
import com.nortano.ysysshop.bean.ImgCodeBeanResult;
import com.nortano.ysysshop.bean.MobileExistBean;
import com.nortano.ysysshop.http.ImgCodeRequest;
import com.nortano.ysysshop.http.SmsCodeRequest;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * 用户注册界面:
 * 验证手机号码有效性
 * 填写并检验验证码
 * 检查两次密码是否一致
 */
public class RegisterActivity extends TransparentBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Set to false when a countdown starts and to true when it reaches zero. The timer task reads
     * it so that no more ticks are posted once the count ends.
     */
    private boolean countdownFinished; // 倒计时完成
    /**
     * The application context. It is used for the request helpers and for toasts shown from
     * network callbacks.
     */
    private Context appContext; // 当前应用完全的Context
    private ImageView captchaImage; // 图形验证码显示
    private EditText mobileInput, captchaInput, mobileCheckCodeInput, passwordInput, repeatPasswordInput;
    private Button getSmsCodeButton, registerButton;
    private TextView loginLink, agreementLink;
    /**
     * captchaSession comes from the latest captcha reply and is sent with the SMS code request.
     * mobile, smsCode and password are set on the register click and read later by the handler
     * when it posts the registration.
     */
    private String captchaSession, mobile, smsCode, password;
    /**
     * Reused for every captcha load and cleared first, so each request sends exactly the three
     * parameters set in loadCaptcha.
     */
    private HashMap<String, String> captchaParams;
    private ProgressDialog progressDialog; // 等待对话框
    private OkHttpClient okHttpClient;
    private ImgCodeRequest captchaClient;
    private SmsCodeRequest smsCodeSender;
    /**
     * True only while the input holds exactly 11 characters that match isValidMobile. Any other
     * length resets it to false.
     */
    private boolean mobileValid; // 本地验证手机为是否合法
    private Button countdownButton; // 验证码倒计时
    private Timer countdownTimer; // 倒计时时钟对象
    private TimerTask countdownTask; // 倒计时task 任务
    /**
     * Decremented once per tick and set back to 60 when it reaches zero, so the next countdown
     * starts full again.
     */
    private int countdownSeconds = 60; // 验证码倒计时秒数
    String simpleName = RegisterActivity.class.getSimpleName();
    /**
     * These are 258 and 259, different from the 256 and 257 cases the handler also serves.
     */
    private final int MSG_COUNTDOWN_TICK = 0x102; // 时钟tick
    private final int MSG_MOBILE_CHECK = 0x103; // 手机号码再验证标示

    /**
     * 本地校验手机号码格式
     */
    private boolean isValidMobile(String mobile) {
        // Every alternative needs 3 + 8 or 4 + 7 digits, so a match is always 11 characters.
        // String.matches must cover the whole input, so each alternative acts as anchored at both
        // ends. For example, "13412345678" matches 13[4-9] followed by eight digits.
        return mobile.matches("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7-8]))\\d{8}|(1705)\\d{7}$")
                || mobile.matches("^((13[0-2])|(145)|(15[5-6])|(176)|(18[5,6]))\\d{8}|(1709)\\d{7}$")
                || mobile.matches("^((133)|(153)|(177)|(18[0,1,9]))\\d{8}$");
    }

    /**
     * 短信、验证码消息处理
     */
    public Handler messageHandler = new Handler() {
        // Kept on the handler between messages, but only read in the MSG_MOBILE_CHECK case.
        private MobileExistBean mobileExistResult;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256: // 图形验证码
                    // Decodes the image bytes into the view and replaces captchaSession. After a
                    // reload, the SMS request uses the session of the newest image.
                    ImgCodeBeanResult imgCodeBeanResult = (ImgCodeBeanResult) msg.obj;
                    byte[] imgData = imgCodeBeanResult.getBytesImg();
                    Bitmap imgCodeBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    captchaSession = imgCodeBeanResult.getSession();
                    captchaImage.setImageBitmap(imgCodeBitmap);
                    break;
                case 257: // 短信验证码发送结果
                    String smsResult = (String) msg.obj;
                    // The SMS send reply. Only code "1" locks the number field and starts the
                    // countdown; anything else shows a toast and changes nothing.
                    ImgCheckCodeBean imgCodeCheckResult = new Gson().fromJson(smsResult, ImgCheckCodeBean.class);
                    // 返回1 获取成功
                    if (imgCodeCheckResult.getCode().equals("1")) {
                        // 获取成功隐藏获取验证码按钮，显示计时按钮
                        mobileInput.setFocusable(false);
                        mobileInput.setEnabled(false);
                        getSmsCodeButton.setVisibility(View.GONE);
                        countdownButton.setVisibility(View.VISIBLE);
                        countdownFinished = false;
                        // A new Timer is made for each successful send. The first run has zero
                        // delay, so the button shows 59 at once and then counts down once a
                        // second.
                        countdownTimer = new Timer();
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (!countdownFinished) {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_COUNTDOWN_TICK;
                                    // The task runs on the Timer's own thread, so it posts a
                                    // message and the handler updates the views.
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        };
                        countdownTimer.schedule(countdownTask, 0, 1000);
                    } else {
                        Toast.makeText(appContext, "获取验证码错误请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case MSG_COUNTDOWN_TICK:
                    countdownSeconds--;
                    countdownButton.setText("请等待" + countdownSeconds + "秒");
                    // Starting from 60, the 60th tick brings the count to zero. The buttons then
                    // swap back and the count resets for the next request.
                    if (countdownSeconds == 0) {
                        // Set before cancel, so a run already under way posts no further tick.
                        countdownFinished = true;
                        countdownTimer.cancel();
                        countdownButton.setVisibility(View.GONE);
                        getSmsCodeButton.setVisibility(View.VISIBLE);
                        countdownSeconds = 60;
                    }

                    break;
                // 手机号码验证可用性再验证
                case MSG_MOBILE_CHECK:
                    // Reply of the availability check sent from the register click. Here the code
                    // is compared as an int, and 1 means the number can be registered.
                    String mobileCheckResult = (String) msg.obj;
                    Log.i(simpleName, "handleMessage:手机验真 " + mobileCheckResult);
                    mobileExistResult = new Gson().fromJson(mobileCheckResult, MobileExistBean.class);
                    if (mobileExistResult.getCode() == 1) {
                        // The wait dialog is dismissed before the registration is posted, so the
                        // registration request runs without it.
                        progressDialog.dismiss();
                        // 注册请求
                        OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/Register")
                                .addParams("mobile", mobile)
                                .addParams("code", smsCode)
                                .addParams("pwd", password)
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.error(simpleName, "用户注册请求失败");
                                progressDialog.dismiss();
                                Toast.makeText(appContext, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                handleRegisterResult(response, id);
                            }

                            private void handleRegisterResult(String response, int id) {
                                if (!TextUtils.isEmpty(response)) {
                                    Log.i(simpleName, "onResponse: " + response);
                                    CommonResultBean registerResult = new Gson().fromJson(response, CommonResultBean.class);
                                    // Success needs both code "1" and this exact message text. Any
                                    // other non-empty reply shows the network toast, and an empty
                                    // reply shows nothing.
                                    if (registerResult.getCode().equals("1") && registerResult.getMsg().equals("注册成功")) {
                                        Toast.makeText(appContext, "恭喜您注册成功", Toast.LENGTH_SHORT).show();
                                        // Opens the login screen. This activity is not finished,
                                        // so it stays on the back stack.
                                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                    } else
                                        Toast.makeText(appContext, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // A taken number only dismisses the dialog. The entered fields stay as
                        // they are.
                        Toast.makeText(appContext, "手机号已被注册不可用", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化客户端
     */
    private void initClients() {
        // Must run after appContext is set, because the captcha helper receives it. It must also
        // run before loadCaptcha, which uses captchaClient. The one OkHttpClient made here is also
        // passed to the SMS request.
        captchaParams = new HashMap<>();
        okHttpClient = new OkHttpClient();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在提交，请稍等...");
        captchaClient = new ImgCodeRequest(appContext, messageHandler, okHttpClient);
    }

    /**
     * 加载图形验证码
     */
    private void loadCaptcha() {
        // A length of 4 matches the check in onClick that the typed captcha has exactly four
        // characters.
        captchaParams.clear();
        captchaParams.put("codeType", "1");
        captchaParams.put("length", "4");
        captchaParams.put("type", "0");
        captchaClient.fetchImgCode("https://www.shop.example/api/ImageAPI/GetCodeImage", captchaParams);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 登录
        loginLink = findViewById(R.id.tvLogin);
        // Each view is null-checked before use. The inputs without a listener are only read later,
        // in onClick.
        if (loginLink != null) loginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (loginLink != null) loginLink.setOnClickListener(this);
        // 用户注册协议
        agreementLink = findViewById(R.id.tvClientAgreement);
        if (agreementLink != null) agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (agreementLink != null) agreementLink.setOnClickListener(this);
        // 注册
        registerButton = findViewById(R.id.btnRegister);
        if (registerButton != null) registerButton.setOnClickListener(this);
        // 获取短信验证码
        getSmsCodeButton = findViewById(R.id.btnGetSmsCheckCode);
        if (getSmsCodeButton != null) getSmsCodeButton.setOnClickListener(this);
        // 手机号码
        mobileInput = findViewById(R.id.etRegisterMobileNum);
        if (mobileInput != null) mobileInput.addTextChangedListener(this);
        // 图形验证码
        captchaInput = findViewById(R.id.etRegisterCheckCode);
        // 手机验证码
        mobileCheckCodeInput = findViewById(R.id.etRegisterMobileCheckCode);
        // 密码
        passwordInput = findViewById(R.id.etRegisterPassword);
        // 图形验证码
        captchaImage = findViewById(R.id.imgRegisterCheckCode);
        if (captchaImage != null) captchaImage.setOnClickListener(this);
        // 第二次密码
        repeatPasswordInput = findViewById(R.id.etRegisterRepeatPassword);
        // 验证码倒计时
        countdownButton = findViewById(R.id.btnCountdown);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appContext must be set before initClients, and the views bound before loadCaptcha, whose
        // reply sets captchaImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        appContext = getApplicationContext();
        initViews();
        initClients();
        loadCaptcha();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and task stops ticks from reaching the handler after the activity
        // is gone.
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    /**
     * 文本改变监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, typed digit by digit, pasted or changed in the middle, checks the number
        // again. Valid numbers have 11 digits, so the toast waits until that many are there.
        if (s.length() == 11) {
            // The number is read from the input, which holds the same text as s at this point.
            if (isValidMobile(mobileInput.getText().toString())) {
                mobileValid = true;
            } else {
                mobileValid = false;
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            mobileValid = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 控件点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRegisterCheckCode: // 图形验证码
                loadCaptcha();
                break;
            case R.id.btnGetSmsCheckCode: // 获取验证码
                String moblie = mobileInput.getText().toString();
                String imgCaptcha = captchaInput.getText().toString();
                // Both conditions come from the inputs' current state. mobileValid already holds
                // the 11-character pattern check, and the captcha must be four characters to match
                // the loaded image length.
                if (mobileValid && imgCaptcha.length() == 4) {
                    // A new sender is made per click. It sends the form with captchaSession and
                    // the shared client, and its reply reaches the handler's case 257.
                    smsCodeSender = new SmsCodeRequest(appContext, messageHandler);
                    FormBody formBody = new FormBody.Builder()
                            .add("mobile", moblie)
                            .add("code", imgCaptcha)
                            .build();
                    String url = "https://www.shop.example/api/SMSAPI/SendRegCode";
                    smsCodeSender.sendSmsCode(okHttpClient, captchaSession, url, formBody);
                } else {
                    Toast.makeText(this, "请检查手机号和验证码是否正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRegister: // 用户注册
                // These three fields are kept on the activity because the handler reads them after
                // the availability check returns.
                mobile = mobileInput.getText().toString().trim();
                smsCode = mobileCheckCodeInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                String captcha = captchaInput.getText().toString().trim();
                String repeatPassword = repeatPasswordInput.getText().toString();
                // The captcha must be filled in here even though it is not sent with the
                // registration. The mobile number is checked again below.
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)
                        || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(password)
                        || TextUtils.isEmpty(repeatPassword)) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    return;
                } else if (isValidMobile(mobile)) {
                    if (!password.equals(repeatPassword)) {  //判断两次密码是否相同
                        Toast.makeText(appContext, "两次密码输入不同，请确认", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断密码是否只包含允许的字符
                    if ((password.matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+"))) {
                        // Shown before the availability request. Each failure path below, and the
                        // handler, dismisses it.
                        progressDialog.show();
                        // 再次检查手机号码可用性
                        OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/CheckMobile")
                                .addParams("mobile", mobile)
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                progressDialog.dismiss();
                                Toast.makeText(appContext, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                handleMobileCheck(response, id);
                            }

                            private void handleMobileCheck(String response, int id) {
                                if (!TextUtils.isEmpty(response)) {
                                    // 获取到手机号可用结果
                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = MSG_MOBILE_CHECK;
                                    msg.obj = response;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(appContext, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(this, "密码不可以使用特殊符号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvLogin: // 用户登录
                // The login link only opens the login screen; this activity stays open.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
}
