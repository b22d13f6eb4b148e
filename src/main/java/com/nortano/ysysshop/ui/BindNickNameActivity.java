/*
 * Sets the user's display name with two chained requests. The name is first checked for
 * availability, and only when that reply has code "1" is a second request sent to bind it. An
 * empty name stops locally with a toast. Network errors are only logged, and a successful bind
 * closes the screen.
 */
package com.nortano.ysysshop.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 类说明  绑定用户名N
 */
public class BindNickNameActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText nickNameField; //用户名
    private Button saveButton;  //保存按钮
    
    private String tag = BindNickNameActivity.class.getSimpleName();  //获取当前类名
    
    /**
     * 绑定控件
     */
    private void findViews() {
        nickNameField = this.findViewById(R.id.etBindNickNameN);
        saveButton = this.findViewById(R.id.btnBindNickNameN);
        saveButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBindNickNameN:
                //判断输入是否为空
                final String nickName=nickNameField.getText().toString().trim();
                if(TextUtils.isEmpty(nickName)){
                    Toast.makeText(BindNickNameActivity.this, "请输入完整的信息", Toast.LENGTH_SHORT)
                    .show();
                }else{
                    //用户名判断是否可用
                    OkHttpUtils
                    .post()
                    .url("http://www.shop.example/api/UserAPI/CheckName")
                    .addParams("name", nickName)
                    .build()
                    .execute(new StringCallback() {
                        
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.error(tag, "检测用户名是否可用失败");
                        }
                        
                        @Override
                        public void onResponse(String resp, int id) {
                            // True only when the code equals "1"; every other code is treated as
                            // the name being taken.
                            boolean isOK=false;
                            CommonResultBean bean = new Gson().fromJson(resp, CommonResultBean.class);
                            if(bean.getCode().equals("1")){
                                isOK=true;
                            }else{
                                isOK=false;
                            }
                            if(isOK==false){
                                // Shows a fixed "already exists" text whatever msg the server
                                // returned.
                                Toast.makeText(BindNickNameActivity.this, "用户名已存在哦，请更换。", Toast.LENGTH_SHORT).show();
                            }else{
                                //用户名可用请求绑定用户名
                                OkHttpUtils
                                .post()
                                .url("http://www.shop.example/api/UserAPI/BindName")
                                .addParams("name", nickName)
                                .build()
                                .execute(new StringCallback() {
                                    
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Only logged; the user gets no message.
                                        LogUtils.error(tag, "绑定用户名失败");
                                    }
                                    
                                    @Override
                                    public void onResponse(String resp, int id) {
                                        CommonResultBean bean = new Gson().fromJson(resp, CommonResultBean.class);
                                        // A second, separate parse of the bind reply; code "1"
                                        // means the name is now set.
                                        if(bean.getCode().equals("1")){
                                            Toast.makeText(BindNickNameActivity.this, "恭喜您绑定成功。", Toast.LENGTH_SHORT).show();
                                            BindNickNameActivity.this.finish();
                                        }else{
                                            // The failure text ends with the server's msg.
                                            Toast.makeText(BindNickNameActivity.this, "绑定失败，请稍后再试,错误原因："+bean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                        
                                    }
                                });
                            }
                        }
                    });
                }
                
                break;
            
            default:
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews looks up the controls.
        super.onCreate(savedInstanceState);
        // 加载布局文件
        this.setContentView(R.layout.activity_bind_nick_name);
        //绑定控件
        findViews();
        
    }
    
}
