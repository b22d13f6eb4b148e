/*
 * Resets the login password with an image code and an SMS code. onCreate binds the views, builds
 * the request helpers around the shared handler and loads the first image code. ImgCodeRequest and
 * SmsCodeRequest report back through handler, whose image case stores the session string. That
 * session goes with the SMS request and, as a cookie header, with the reset request, so an image
 * has to load before either request carries a session. The SMS button validates the whole form
 * first; the modify button posts the mobile, SMS code and new password and closes the screen on
 * success.
 */
package com.nortano.ysysshop.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.ImgCodeBeanResult;
import com.nortano.ysysshop.http.ImgCodeRequest;
import com.nortano.ysysshop.http.SmsCodeRequest;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * 重置登录密码界面
 */
public class ResetLoginPwdActivity extends BaseActivity implements View.OnClickListener {

  private EditText mobileInput, newPwdInput, repeatPwdInput;
  private EditText imgCodeInput, smsCodeInput;
  private ImageView imgCodeView;
  private Button getSmsButton, modifyButton;

  /**
   * Reused query map for image code loads; created in initNetwork and cleared before each load.
   */
  private HashMap<String, String> params;
  private String tag = ResetLoginPwdActivity.class.getSimpleName();

  private ImgCodeRequest imageCodeLoader;
  private SmsCodeRequest smsSender;
  /**
   * One client is shared by the image loader and every sendSmsCode call.
   */
  private OkHttpClient okHttpClient;
  // 请求图片验证码时获取的session
  private String session = "";

  // 图片和短信请求结果的回调handler
  public Handler handler = new Handler() {
    // Created as a field during construction, so the no-argument Handler binds to the main
    // thread's looper and these cases run on the UI thread.
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 256: // 图形验证码加载完成
          ImgCodeBeanResult result = (ImgCodeBeanResult) msg.obj;
          // Each new image replaces the session, so later SMS and reset requests use the session
          // of the image shown last.
          session = result.getSession();
          byte[] bytes = result.getBytesImg();
          Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
          imgCodeView.setImageBitmap(bitmap);
          break;
        case 257: // 短信发送请求返回
          String msgSMS = (String) msg.obj;
          Gson gson = new Gson();
          CommonResultBean smsResult = gson.fromJson(msgSMS, CommonResultBean.class);
          // On code "1" the mobile and password fields are disabled so they can't change after the
          // SMS is requested; in both branches the server message is shown.
          if (smsResult.getCode().equals("1")) {
            mobileInput.setEnabled(false);
            newPwdInput.setEnabled(false);
            repeatPwdInput.setEnabled(false);
            Toast.makeText(ResetLoginPwdActivity.this, smsResult.getMsg(), Toast.LENGTH_SHORT)
                .show();
          } else {
            Toast.makeText(ResetLoginPwdActivity.this, smsResult.getMsg(), Toast.LENGTH_SHORT)
                .show();
          }
          break;
      }
    }
  };

  // 加载图形验证码
  private void loadImageCode() {
    // Must run after initNetwork, which creates params and imageCodeLoader; these entries become
    // the image request's parameters.
    params.clear();
    params.put("codeType","6"); // 图片验证码类型
    params.put("length","4");
    params.put("type","0");
    imageCodeLoader.fetchImgCode("https://www.mall.example/api/ImageAPI/GetCodeImage",params);
  }

  // 初始化网络请求，构建网络请求对象，设置handler
  private void initNetwork() {
    params = new HashMap<>();
    okHttpClient = new OkHttpClient();
    // Both helpers post their results to handler.
    imageCodeLoader = new ImgCodeRequest(this, handler, okHttpClient);
    smsSender = new SmsCodeRequest(this, handler);
  }

  // 初始化界面中的控件
  private void bindViews() {
    mobileInput = findViewById(R.id.etBindMobileNumLP);
    newPwdInput = findViewById(R.id.etNewPwdLP);
    repeatPwdInput = findViewById(R.id.etRepeatPwdLP);
    imgCodeInput = findViewById(R.id.etImgCheckCodeLP);
    smsCodeInput = findViewById(R.id.etSMSCheckCodeLP);
    imgCodeView = findViewById(R.id.imgCheckCodeLP);
    imgCodeView.setOnClickListener(this);
    getSmsButton = findViewById(R.id.btnGetSMSCheckCodeLP);
    getSmsButton.setOnClickListener(this);
    modifyButton = findViewById(R.id.btnModifyLoginPwdLP);
    modifyButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgCheckCodeLP:
        // Tapping the image fetches a new code and a new session.
        loadImageCode();
        break;
      case R.id.btnGetSMSCheckCodeLP:
        String mobile = mobileInput.getText().toString().trim();
        String newPassword = newPwdInput.getText().toString().trim();
        String repeatPwd = repeatPwdInput.getText().toString().trim();
        String imgCode = imgCodeInput.getText().toString().trim();
        // All four fields are trimmed before these checks, so input made only of whitespace counts
        // as empty.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(newPassword) ||
            TextUtils.isEmpty(repeatPwd) || TextUtils.isEmpty(imgCode)) {
          Toast.makeText(ResetLoginPwdActivity.this, "请填写完成信息", Toast.LENGTH_SHORT)
              .show();
          return;
        } else if (!newPassword.equals(repeatPwd)) {
          Toast.makeText(ResetLoginPwdActivity.this, "两次密码输入不一致，请确认。", Toast.LENGTH_SHORT)
              .show();
          return;
        }

        // The class allows digits, letters, spaces and ! @ # $ % ^ ~, and matches() needs the
        // whole string to fit, so abc123! passes and abc&1 is refused.
        if (newPassword.matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+") && repeatPwd
            .matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+")) {
          Log.i(tag, "onClick: " + mobile + "\t" + imgCode);
          // 密码不为空，也不包含非法字符，则请求发送手机短信
          FormBody requestBody = new FormBody.Builder()
              .add("mobile", mobile)
              .add("code", imgCode)
              .build();
          // Only the mobile and image code are sent, together with the session from the last image
          // load; the reply arrives in handler.
          smsSender.sendSmsCode(okHttpClient, session,
              "https://www.mall.example/api/SMSAPI/SendGetPwdCode", requestBody);
        } else {
          Toast.makeText(ResetLoginPwdActivity.this, "密码不能使用特殊字符", Toast.LENGTH_SHORT)
              .show();
        }
        break;
      case R.id.btnModifyLoginPwdLP:
        // 点击修改登录密码的按钮，发送请求修改登录密码
        String mobile1 = mobileInput.getText().toString().trim();
        String smsCode = smsCodeInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        // Only emptiness is checked here; the password rules and the match check ran on the SMS
        // button.
        if (TextUtils.isEmpty(mobile1) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(newPwd)) {
          Toast.makeText(ResetLoginPwdActivity.this, "请完整填写修改信息", Toast.LENGTH_SHORT)
              .show();
          return;
        }

        String url = "https://www.mall.example/api/UserAPI/ResetPwd";
        // The session from the last image load is sent as the cookie header.
        OkHttpUtils.post().url(url)
            .addHeader("cookie", session)
            .addParams("mobile", mobile1)
            .addParams("code", smsCode)
            .addParams("pwd", newPwd)
            .build()
            .execute(new StringCallback() {
              @Override public void onError(Call call, Exception e, int id) {
                LogUtils.error(tag, "修改登录密码失败");
                Toast.makeText(ResetLoginPwdActivity.this, "修改登录密码失败", Toast.LENGTH_SHORT)
                    .show();
              }

              @Override public void onResponse(String response, int id) {
                Gson gson = new Gson();
                CommonResultBean resetResult = gson.fromJson(response, CommonResultBean.class);
                // Only code "1" closes the screen; any other code shows the server message and
                // keeps the form.
                if (resetResult.getCode().equals("1")) {
                  Toast.makeText(ResetLoginPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
                      .show();
                  finish();
                } else {
                  Toast.makeText(ResetLoginPwdActivity.this, resetResult.getMsg(), Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_pwd);
    // Views must exist before handler results touch them, and initNetwork must run before
    // loadImageCode uses params and imageCodeLoader.
    bindViews();
    initNetwork();
    loadImageCode();
  }
}
