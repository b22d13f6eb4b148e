/*
 * Saves the user's real name and ID card number. The save button checks that both are filled and
 * that the ID has at least 18 characters, then posts both. Code "1" shows success and closes the
 * screen; any other code shows the server's message, and network errors are only logged.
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

public class BindIdentityActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText nameField;
    //绑定身份
    private EditText idCardField;
    //保存实名绑定I
    private Button saveButton;
    //获取当前类名
    private String tag=BindIdentityActivity.class.getSimpleName();
    /**
     * 绑定控件
     */
    private void findViews(){
        nameField=this.findViewById(R.id.etNameI);
        idCardField=this.findViewById(R.id.etRealityIDI);
        saveButton=this.findViewById(R.id.btnSaveIDI);
        saveButton.setOnClickListener(this);
        
    }
    @Override
    public void onClick(View v) {
        // Read on every click and trimmed, so a field holding only spaces counts as empty.
        String realName=nameField.getText().toString().trim();
        String idCard=idCardField.getText().toString().trim();
        switch (v.getId()){
            case R.id.btnSaveIDI:
                if(!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(idCard)){
                    // Only a lower bound is enforced: a 17-character ID is rejected, while 18 or
                    // more characters pass with no check of the content.
                    if(idCard.length()<18){
                        
                        Toast.makeText(this, "请检查身份证号信息是否正确", Toast.LENGTH_SHORT).show();
                        
                    }else{
                        OkHttpUtils.post()
                        .url("https://www.shop.example/api/UserAPI/SetIdentity")
                        .addParams("realName", realName)
                        .addParams("idCard", idCard)
                        .build()
                        .execute(new StringCallback() {
                            
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Only logged; no message reaches the user.
                                LogUtils.error(tag, "绑定用户真实信息请求错误");
                            }
                            
                            @Override
                            public void onResponse(String resp, int id) {
                                CommonResultBean bean = new Gson().fromJson(resp, CommonResultBean.class);
                                // Success is the string "1"; anything else falls to the failure
                                // toast.
                                if(bean.getCode().equals("1")){
                                    Toast.makeText(BindIdentityActivity.this, "绑定成功。", Toast.LENGTH_SHORT).show();
                                    BindIdentityActivity.this.finish();
                                }else {
                                    // The server's msg is appended after a tab.
                                    Toast.makeText(BindIdentityActivity.this, "绑定失败\t"+bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                
                            }
                        });
                    }
                }else {
                    Toast.makeText(BindIdentityActivity.this, "请完整信息", Toast.LENGTH_SHORT).show();
                }
                break;
    
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The layout must be set before findViews looks up the controls.
         this.setContentView(R.layout.activity_bind_identity);
        findViews();
    }
}
