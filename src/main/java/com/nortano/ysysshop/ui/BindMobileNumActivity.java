/*
 * Binds a new mobile number. The captcha image is fetched on create and on every tap with an
 * OkHttpUtils GET, and BitmapCallback hands the decoded picture straight to the image view. The
 * SMS button checks the mobile, the pay password's characters and a 4-character captcha, then
 * posts the mobile and the captcha. The save button posts the mobile, the SMS code and the pay
 * password with no local checks. In both requests the server's msg is shown whatever the outcome,
 * and a success on save closes the screen.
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 绑定手机号
 *
 */
public class BindMobileNumActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgCheckCodeView;
	private EditText mobileField;
	private EditText payPasswordField;
	private EditText imgCheckCodeField;
	private EditText smsCodeField;
	private Button getSmsCodeButton;
	private Button bindSaveButton;

	/**
	 * getClass() gives the runtime class's simple name.
	 */
	private String tag = this.getClass().getSimpleName();
	private OkHttpClient httpClient;
	private String sessionCookie = "";

	private HashMap params = new HashMap<>();

	/**
	 * Accepts an ImgCodeBeanResult under what 256, storing its session and showing its image, and
	 * a String under what 257.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 256:
				ImgCodeBeanResult bean = (ImgCodeBeanResult) msg.obj;
				sessionCookie = bean.getSession();// 获得sessionCode
				Bitmap bm = BitmapFactory.decodeByteArray(bean.getBytesImg(), 0, bean.getBytesImg().length);
				imgCheckCodeView.setImageBitmap(bm);
				break;
			case 257:
				String errorMsg = (String) msg.obj;
				break;
			default:
				break;
			}
		}
	};

	private void findViews() {
		mobileField = this.findViewById(R.id.etMobileNumM);
		payPasswordField = this.findViewById(R.id.etPayPwdM);

		imgCheckCodeField = this.findViewById(R.id.etImgCheckCodeM);
		imgCheckCodeView = this.findViewById(R.id.imgCheckCodeM);
		imgCheckCodeView.setOnClickListener(this);

		smsCodeField = this.findViewById(R.id.etSmsCheckCodeM);
		getSmsCodeButton = this.findViewById(R.id.btnGetSmsCheckCodeM);
		getSmsCodeButton.setOnClickListener(this);

		bindSaveButton = this.findViewById(R.id.btnBindMobileNumSaveM);
		bindSaveButton.setOnClickListener(this);
	}

	/**
	 * 初始化网络请求
	 */
	private void initHttpClient() {
		httpClient = new OkHttpClient();
	}

	/**
	 * 加载验证码图片，每次点击都重新加载一次
	 */
	private void loadCaptchaImage() {
		params.clear();
		params.put("codeType", "4");
		params.put("length", "4");
		params.put("type", "0");
		// A GET with three query parameters; the response arrives already decoded as a Bitmap.
		OkHttpUtils
		.get()
		.url("http://www.shop.example/api/ImageAPI/GetCodeImage")
		.addParams("codeType", "4")
		.addParams("length", "4")
		.addParams("type", "0")
		.build()
		.execute(new BitmapCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
			}
			
			@Override
			public void onResponse(Bitmap response, int id) {
				 imgCheckCodeView.setImageBitmap(response);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read untrimmed on every click, so leading or trailing spaces are sent as typed.
		final String mobileNo = mobileField.getText().toString();
		final String payPassword = payPasswordField.getText().toString();
		final String imgCheckCode = imgCheckCodeField.getText().toString();
		final String smsCaptcha = smsCodeField.getText().toString();
		switch (v.getId()) {
		case R.id.imgCheckCodeM://点击图片
			loadCaptchaImage();
			break;
		case R.id.btnGetSmsCheckCodeM://点击  获取短信验证码
			// One or more characters from digits, letters, space and !@#$%^~. For example "abc
			// 12!" passes, while "abc&1" fails because & is not in the set. An empty password also
			// fails.
			boolean passwordValid=payPassword.matches("[0-9 a-z A-Z \\!\\@\\#\\$\\%\\^\\~]+");
			// Checks run in order: mobile, then password, then captcha presence, then captcha
			// length. Only the first failing check shows its toast.
			if(TextUtils.isEmpty(mobileNo)){
				Toast.makeText(BindMobileNumActivity.this, "请确认您的手机号", Toast.LENGTH_SHORT).show();
			}else{
				if(!passwordValid){
					Toast.makeText(BindMobileNumActivity.this, "请确认您的密码，不能使用特殊字符。", Toast.LENGTH_SHORT).show();
				}else{
					if(!TextUtils.isEmpty(imgCheckCode)){
						// Exactly four characters, the same length requested for the image.
						if(imgCheckCode.length()==4){
							
							// Only the mobile and the captcha are sent; the pay password is
							// checked locally at this step and sent later on save.
							OkHttpUtils
							.post()
							.url("http://www.shop.example/api/SMSAPI/SendMobileBindCode")
							.addParams("mobile", mobileNo)
							.addParams("code", imgCheckCode)
							.build()
							.execute(new StringCallback() {
								
								@Override
								public void onError(Call call, Exception e, int id) {
								}
								
								@Override
								public void onResponse(String resp, int id) {
									CommonResultBean bean = new Gson().fromJson(resp, CommonResultBean.class);
									// Both branches show the server's msg; the outcome only
									// decides nothing else here.
									if(bean.getCode().equals("1")){
										Toast.makeText(BindMobileNumActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(BindMobileNumActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}else {
							Toast.makeText(BindMobileNumActivity.this, "请确认您的图形验证码", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(BindMobileNumActivity.this, "请确认您的图形验证码", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			break;
		// No local validation on save; the server's answer alone decides success.
		case R.id.btnBindMobileNumSaveM:
			OkHttpUtils
			.post()
			.url("https://www.shop.example/api/UserAPI/ChangeMobile")
			.addParams("mobile", mobileNo)
			.addParams("code", smsCaptcha)
			.addParams("paypwd", payPassword)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
				}
				
				@Override
				public void onResponse(String resp, int id) {
					CommonResultBean  bean = new Gson().fromJson(resp, CommonResultBean.class);
					if(bean.getCode().equals("1")){
						Toast.makeText(BindMobileNumActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
						// Closes only after code "1", after the server's msg is shown.
						BindMobileNumActivity.this.finish();
						
					}else{
						Toast.makeText(BindMobileNumActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views must exist before loadCaptchaImage's callback sets the image.
		this.setContentView(R.layout.activity_bind_mobile_num);

		findViews();

		initHttpClient();

		loadCaptchaImage();
	}

}
