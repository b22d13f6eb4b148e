/*
 * Lets the user redeem a xibi card. onClick trims the card number and code, refuses to continue if
 * either is empty, and posts both to the recharge endpoint. A reply with code "1" shows the
 * credited amount and posts the string that XibiActivity waits for to refetch the balance; any
 * other code shows the server's message.
 */
package com.nortano.ysysshop.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.XibiRedeemBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class XibiRedeemActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardNumberInput, redeemCodeInput;
    private Button redeemButton;
    private String tag = XibiRedeemActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xibi_redeem);

        initViews();
    }

    private void initViews() {
        cardNumberInput = findViewById(R.id.etCardNum);
        redeemCodeInput = findViewById(R.id.etRedeemPwd);
        redeemButton = findViewById(R.id.btnRedeemXibi);
        redeemButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        String cardNumber = cardNumberInput.getText().toString().trim();
        String redeemCode = redeemCodeInput.getText().toString().trim();

        // The fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(redeemCode)) {
            Toast.makeText(this, "请完整信息", Toast.LENGTH_SHORT).show();
        } else {

            OkHttpUtils.post().url("https://api.shop.example/api/XibiCardAPI/Recharge").addParams("number", cardNumber).addParams("code", redeemCode).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Log.i(tag, "onResponse: " + response);
                    Gson gsonInstance = new Gson();
                    XibiRedeemBean xibiRedeemBean = gsonInstance.fromJson(response, XibiRedeemBean.class);
                    if (xibiRedeemBean.getCode().equals("1")) {
                        Snackbar.make(redeemCodeInput, "恭喜您兑换成功，获得" + xibiRedeemBean.getData().getPrice() + "喜币", Snackbar.LENGTH_SHORT).show();
                        cardNumberInput.setText("");
                        redeemCodeInput.setText("");
                        // The exact text matters: XibiActivity compares the posted string against
                        // it in a switch before refreshing.
                        EventBus.getDefault().post("兑换喜币成功");

                    }else {

                        Snackbar.make(redeemButton, xibiRedeemBean.getMsg(), Snackbar.LENGTH_SHORT).show();
                        // Both outcomes clear the fields, so a rejected code has to be typed
                        // again.
                        cardNumberInput.setText("");
                        redeemCodeInput.setText("");
                    }


                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network errors are only logged; the fields keep their text and no message is
                    // shown.
                    LogUtils.error(tag, "兑换喜币请求错误" + e.getMessage());
                }

            });
        }

    }
}
