/*
 * Binds an email address to the account in two steps. On create, and again whenever the picture is
 * tapped, a captcha image is requested through ImgCodeRequest. The result comes back to
 * messageHandler, which shows the image and keeps its session string in sessionCookie. The "get
 * code" button checks the inputs and posts the email and the typed captcha with that session as a
 * cookie header. The save button checks all five fields and compares the typed mobile with the
 * cached user record before posting the email, the emailed code and the pay password. Every server
 * reply is parsed into CommonResultBean, and only code "1" counts as success.
 */
package com.nortano.ysysshop.ui;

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
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.http.ImgCodeRequest;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 类说明   绑定邮箱  按钮E
 */
public class BindEmailActivity extends BaseActivity implements
        View.OnClickListener {
    
    private ImageView imgCheckCodeView;  //图片验证码
    private EditText emailField;    //绑定邮箱
    private EditText mobileField;   //手机号 
    private EditText payPasswordField;  //支付密码
    private EditText imgCheckCodeField; //图片验证码编辑栏
    private EditText emailCheckCodeField;   //邮箱验证码编辑栏
    private Button bindSaveButton;  //保存E
    private Button getEmailCodeButton;  //获取邮箱验证码
    
    private ImgCodeRequest apiClient;   //验证码网络请求类
    private String tag = BindEmailActivity.class.getSimpleName();  //获得当前类名
    /**
     * Shared OkHttpUtils client, passed to ImgCodeRequest so the captcha request uses the same
     * client as the other calls.
     */
    private OkHttpClient httpClient;
    
    /**
     * Reused for every captcha request; loadCaptchaImage clears it first.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String emailPattern="^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    /**
     * Overwritten each time a captcha arrives. The send-code request sends whatever value is
     * current, so the typed captcha must belong to the latest image.
     */
    private String sessionCookie = "";  //图片验证码的会话cookie
    
    /**
     * 初始化网络请求
     */
    private void initHttpClient() {
        // 图形验证码取在应用的Cookie罐里的登录会话上，发送邮箱验证码时服务端才能核对它
        httpClient = OkHttpUtils.getInstance().getOkHttpClient();
        // messageHandler is passed in; the handler below expects the result under what 256 as an
        // ImgCodeBeanResult.
        apiClient = new ImgCodeRequest(this, messageHandler, httpClient);
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the view can be updated here.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 256:
                    ImgCodeBeanResult bean = (ImgCodeBeanResult) msg.obj;
                    // Image and session come from the same result, so the stored cookie matches
                    // the picture the user sees.
                    imgCheckCodeView.setImageBitmap(BitmapFactory.decodeByteArray(
                            bean.getBytesImg(), 0, bean.getBytesImg().length));
                    sessionCookie = bean.getSession();
                    break;
                default:
                    break;
            }
        }
    };
   
    /**
     * Called from onCreate and on every tap of the image; each call replaces the image and, once
     * the reply is handled, the session.
     */
    private void loadCaptchaImage(){
        // Clearing first ensures only these three keys are sent.
        params.clear();
        params.put("codeType", "7");
        params.put("length","4");
        params.put("type", "0");
        String Url = "http://www.shop.example/api/ImageAPI/GetCodeImage";
        apiClient.fetchImgCode(Url, params);
    }
    
    /**
     * 绑定控件
     */
    private void findViews() {
        // Must run after setContentView and before any request, since the callbacks write into
        // these views.
        bindSaveButton = this.findViewById(R.id.btnBindMobileNumSaveE);
        bindSaveButton.setOnClickListener(this);
        
        imgCheckCodeView = this.findViewById(R.id.imgCheckCodeE);
        imgCheckCodeView.setOnClickListener(this);
        
        getEmailCodeButton = (Button) this
                .findViewById(R.id.btnGetEmailCheckCodeE);
        getEmailCodeButton.setOnClickListener(this);
        
        emailField = this.findViewById(R.id.etBindEmailE);
        mobileField = this.findViewById(R.id.etMobileNumE);
        payPasswordField = this.findViewById(R.id.etPayPasswordE);
        imgCheckCodeField = this.findViewById(R.id.etImgCheckCodeE);
        emailCheckCodeField = this.findViewById(R.id.etEmailCheckCodeE);
    }
    
    @Override
    public void onClick(View v) {
        
        // One listener serves the captcha image, the get-code button and the save button, told
        // apart by view id.
        switch (v.getId()) {
        
            case R.id.imgCheckCodeE:
                loadCaptchaImage();
                break;
            // The email is read untrimmed here, unlike the other fields; emailPattern tolerates
            // the surrounding spaces.
            case R.id.btnGetEmailCheckCodeE:
                //获取邮箱地址
                String email = emailField.getText().toString();
               
                //获取手机号
                String moblie = mobileField.getText().toString().trim();
                //支付密码
                String payPassword = payPasswordField.getText().toString().trim();
                //图片验证码
                String imgCheckCode = imgCheckCodeField.getText().toString().trim();
                // The email code is not required yet, because this request is what sends it.
                if(!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(moblie)&&!TextUtils.isEmpty(payPassword)&&!TextUtils.isEmpty(imgCheckCode)){
                    if(email.matches(emailPattern)){
                    // Only the email and the captcha go to the server; the mobile number and pay
                    // password are checked for presence only.
                    OkHttpUtils
                    .post()
                    .url("http://www.shop.example/api/EmailAPI/SendEmailBindCode")
                    .addHeader("cookie", sessionCookie)
                    .addParams("email", email)
                    .addParams("code", imgCheckCode)
                    .build().execute(new StringCallback() {
                        
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network failure is only logged; the user sees no message.
                            LogUtils.error(tag, "发送邮箱验证码请求失败");
                        }
                        
                        @Override
                        public void onResponse(String resp, int id) {
                            // The code is compared as the string "1"; any other value shows the
                            // server's msg instead.
                            CommonResultBean bean = new Gson().fromJson(resp,CommonResultBean.class);
                            if (bean.getCode().equals("1")){
                                //邮箱和支付密码文本框不能获得焦点
                                
                                emailField.setFocusable(false);
                                payPasswordField.setFocusable(false);
                                payPasswordField.setFocusable(false);
                                Toast.makeText(BindEmailActivity.this, "发送邮箱验证码成功", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(BindEmailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    Toast.makeText(BindEmailActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                }
                }else {
                    Toast.makeText(BindEmailActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                } 
                break;
            // Save path: all five fields are trimmed before checking.
            case R.id.btnBindMobileNumSaveE:
                //获取邮箱地址
                String email1 = emailField.getText().toString().trim();
                //获取手机号
                String moblie1 = mobileField.getText().toString().trim();
                //支付密码
                String payPassword1 = payPasswordField.getText().toString().trim();
                //图片验证码
                String imgCheckCode1 = imgCheckCodeField.getText().toString().trim();
                //邮件验证码
                String emailCheckCode = emailCheckCodeField.getText().toString().trim();
                if(!TextUtils.isEmpty(email1)&&!TextUtils.isEmpty(moblie1)&&!TextUtils.isEmpty(payPassword1)&&!TextUtils.isEmpty(imgCheckCode1)
                        &&!TextUtils.isEmpty(emailCheckCode)){
                    if(email1.matches(emailPattern)){
                    //验证手机号是否符合
                     if(new Gson().fromJson(queryUserInfo(),CommonResultBean.class).getData().getMobile().equals(moblie1)){
                         // Sends the email, the emailed code and the pay password; no cookie
                         // header is added here.
                         OkHttpUtils
                         .post()
                         .url("https://www.shop.example/api/UserAPI/ChangeEmail")
                         .addParams("email", email1)
                         .addParams("code", emailCheckCode)
                         .addParams("paypwd", payPassword1)
                         .build()
                         .execute(new StringCallback() {
                            
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }
                            
                            @Override
                            public void onResponse(String resp, int id) {
                                CommonResultBean bean = new Gson().fromJson(resp,CommonResultBean.class);
                                if (bean.getCode().equals("1")){
                                    Toast.makeText(BindEmailActivity.this, "恭喜您绑定成功", Toast.LENGTH_SHORT).show();
                                    // Closing the activity returns to the previous screen once the
                                    // binding succeeds.
                                    BindEmailActivity.this.finish();
                                }else {
                                    // A failure shows fixed text, not the server's msg.
                                    Toast.makeText(BindEmailActivity.this, "绑定失败，请稍后再试。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                     }else{
                         Toast.makeText(BindEmailActivity.this, "请输入绑定的手机号", Toast.LENGTH_SHORT).show();
                     }
                }
                }else {
                    Toast.makeText(BindEmailActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        
    }
    /**
     * 本地数据库中缓存的用户信息
     */
    private String queryUserInfo() {
        // Opens userinfo.db, takes the first row of the user-info table and returns its stored
        // JSON string. On an empty table, get(0) throws IndexOutOfBoundsException.
        DaoMaster master = new DaoMaster(new DaoMaster.OpenHelper(this, "userinfo.db", null).getReadableDatabase());
        return master.newSession().getDbUserInfoDao().queryBuilder().list().get(0).getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before the captcha reply is shown, and apiClient must
        // exist before loadCaptchaImage uses it.
        super.onCreate(savedInstanceState);
        // 加载布局文件
        this.setContentView(R.layout.activity_bind_email);
        
        findViews();
        
        initHttpClient();
        
        // 加载图片验证码
        loadCaptchaImage();
    }
    
}
