/*
 * Receives WeChat pay results: WeChat starts or re-delivers to this activity, the SDK parses the
 * intent and calls onResp, which passes the error code to PayManager, posts the success event on
 * EventBus for a successful payment and always closes the screen.
 */
package com.nortano.ysysshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortano.ysysshop.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调界面：微信支付完成后由微信打开，把结果交给PayManager，成功时发出"WE_CHAT_PAY_SUCCESS"
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, PayManager.WECHAT_APP_ID);
        // 不是微信送来的结果时直接关闭
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled; other response types just close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayManager.onWeChatPayResult(baseResp.errCode);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post("WE_CHAT_PAY_SUCCESS");
            }
        }
        finish();
    }
}
