/*
 * Resets the pay password with an image code and an SMS code. onCreate binds the views, builds
 * ImgCodeRequest and SmsCodeRequest around the shared handler and loads the first image code,
 * whose result stores the session. The SMS button sends only that session with a null body. The
 * save button checks the form and posts the SMS code and new pay password with the session as
 * cookie, closing the screen when the server returns code "1".
 */
package com.nortano.ysysshop.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import okhttp3.OkHttpClient;

/**
 * 重置支付密码界面
 */
public class ResetPayPwdActivity extends BaseActivity implements View.OnClickListener {
  private EditText mobileInput, payPwdInput, confirmPwdInput, smsCodeInput;

  private ImageView imgCodeView;
  private Button getSmsButton, saveButton;

  private ImgCodeRequest imageCodeLoader;
  private SmsCodeRequest smsCodeSender;
  private OkHttpClient okHttpClient;

  private String tag = ModifyBirthdayActivity.class.getSimpleName();
  /**
   * Query map for image code loads, cleared and refilled on each load.
   */
  private HashMap<String, String> params= new HashMap<>();

  /**
   * Session from the latest image code; empty until the first image arrives, and sent with both
   * the SMS and save requests.
   */
  private String session = "";

  // 图片和短信请求结果的回调handler
  public Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 256: // 图形验证码加载完成
          ImgCodeBeanResult result = (ImgCodeBeanResult) msg.obj;
          // Each image load replaces the session used by later requests.
          session = result.getSession();
          Bitmap bitmap = BitmapFactory.decodeByteArray(result.getBytesImg(), 0,
              result.getBytesImg().length);
          imgCodeView.setImageBitmap(bitmap);
          break;
        case 257: // 短信发送请求返回
          String msgSMS = (String) msg.obj;
          Gson gson = new Gson();
          CommonResultBean bean = gson.fromJson(msgSMS, CommonResultBean.class);
          // On code "1" the mobile and password fields stop taking focus so they are not edited
          // after the SMS is sent; otherwise the server message is shown.
          if (bean.getCode().equals("1")) {
            Toast.makeText(ResetPayPwdActivity.this, "发送成功，请稍等。",
                Toast.LENGTH_SHORT).show();
            mobileInput.setFocusable(false);
            payPwdInput.setFocusable(false);
            confirmPwdInput.setFocusable(false);
          } else {
            Toast.makeText(ResetPayPwdActivity.this, bean.getMsg(),
                Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
  };

  // 加载图形验证码
  private void loadImageCode() {
    params.clear();
    // These entries become the image request's parameters.
    params.put("codeType","9"); // 图片验证码类型
    params.put("length","4");
    params.put("type","0");
    imageCodeLoader.fetchImgCode("https://www.mall.example/api/ImageAPI/GetCodeImage",params);
  }

  private void initNetwork() {
    // The client goes to the image loader here and to sendSmsCode on each SMS request.
    okHttpClient = new OkHttpClient();
    imageCodeLoader = new ImgCodeRequest(this, handler, okHttpClient);
    smsCodeSender = new SmsCodeRequest(this, handler);
  }

  private void bindViews() {
    imgCodeView = findViewById(R.id.imgCheckCodeP);
    imgCodeView.setOnClickListener(this);
    getSmsButton = findViewById(R.id.btnGetSMSCheckCodeP);
    getSmsButton.setOnClickListener(this);
    mobileInput = findViewById(R.id.etMobileNumP);
    payPwdInput = findViewById(R.id.etPayPasswordP);
    confirmPwdInput = findViewById(R.id.etConfirmPayPasswordP);
    saveButton = findViewById(R.id.btnModifyPayPwdSaveP);
    saveButton.setOnClickListener(this);
    smsCodeInput = findViewById(R.id.etSMSCheckCodeP);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgCheckCodeP:
        loadImageCode();
        break;
      case R.id.btnGetSMSCheckCodeP:
        // No field is checked before sending; the call passes null as the body and relies on the
        // session from the last image.
        smsCodeSender.sendSmsCode(okHttpClient, session,
            "https://www.shop.example/api/SMSAPI/SendResetPayPwdCode", null);
        break;
      case R.id.btnModifyPayPwdSaveP:
        String smsCode = smsCodeInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String payPwd = payPwdInput.getText().toString().trim(); // 修改的支付密码
        String confirmPwd = confirmPwdInput.getText().toString().trim(); // 与支付密码校验的密码
        // Only emptiness of the mobile is checked, and the mobile is not part of the reset
        // request.
        if (TextUtils.isEmpty(mobile)) {
          Toast.makeText(ResetPayPwdActivity.this, "请输入正确的手机号",
              Toast.LENGTH_SHORT).show();
          return;
        }
        // Both passwords must consist only of digits, letters, spaces and ! @ # $ % ^ ~, and they
        // must be equal; otherwise the method returns without a message. For example, 1234 with
        // 1235, or an empty password, does nothing.
        if (!(payPwd.matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+") && confirmPwd
            .matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+")) || !payPwd.equals(confirmPwd)) {
          return;
        }
        // 两次密码一致，修改支付密码
        OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/ResetPaypwd")
            .addHeader("cookie", session)
            .addParams("code", smsCode)
            .addParams("pwd", payPwd)
            .build()
            .execute(new StringCallback() {
              // A failed request is only logged and shows the user nothing.
              @Override public void onError(Call call, Exception e, int id) {
                LogUtils.error(tag,"请求修改支付密码请求失败");
              }

              @Override public void onResponse(String response, int id) {
                Gson gson = new Gson();
                CommonResultBean resetResult = gson.fromJson(response, CommonResultBean.class);
                // Code "1" shows the message and closes the screen; other codes show the message
                // and keep the form.
                if (resetResult.getCode().equals("1")) {
                  Toast.makeText(ResetPayPwdActivity.this, resetResult.getMsg(), Toast.LENGTH_SHORT)
                      .show();
                  finish();
                } else {
                  Toast.makeText(ResetPayPwdActivity.this, resetResult.getMsg(), Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_pay_pwd);
    // Views must be bound before handler results reach them, and initNetwork must run before
    // loadImageCode uses imageCodeLoader.
    bindViews();
    initNetwork();
    loadImageCode();
  }
}
