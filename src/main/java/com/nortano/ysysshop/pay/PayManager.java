/*
 * Fetches payment parameters for an order from the server, then launches Alipay or WeChat Pay and
 * reports the outcome to the caller's Handler. requestPayArgs posts the order id and type. On a
 * reply with code "1", aliPay runs the blocking Alipay call on a new thread, while weChatPay sends
 * a PayReq and parks this instance in a static field. The WeChat result arrives later through the
 * static onWeChatPayResult. Both paths end in sendResult, which sends nothing while paying is
 * true.
 */
package com.nortano.ysysshop.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nortano.ysysshop.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 支付管理：向服务器获取订单的支付参数，调起支付宝或微信支付。
 * 支付结果以 what=1、obj=Map&lt;String,String&gt; 的消息发给调用方的Handler，resultStatus为"9000"表示支付成功。
 */
public class PayManager {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String ALI_PAY_URL = "http://www.shop.example/api/PayAPI/AliPay";
    private static final String WE_CHAT_PAY_URL = "http://www.shop.example/api/PayAPI/WeChatPay";

    // 正在等待微信支付结果的PayManager，结果由WXPayEntryActivity送回
    private static PayManager weChatPayManager;

    private Context context;
    private Handler resultHandler;  //支付结果交给调用方的Handler
    private String sourceTag;       //发起支付的界面，用作日志标签
    private Activity activity;
    /**
     * requestPayArgs resets this to false; the caller can set it to true with setPaying so
     * sendResult drops any later result.
     */
    private boolean paying;         //调用方已处理本次支付的结果，之后再来的结果不再发送

    public PayManager(Context context, Handler resultHandler, String sourceTag, Activity activity) {
        this.context = context;
        this.resultHandler = resultHandler;
        this.sourceTag = sourceTag;
        this.activity = activity;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * 向服务器获取支付参数并调起支付
     *
     * @param channel "aliPay"或"weChatPay"
     * @param payType "1"单个订单，"3"合并支付
     * @param orderId 订单id
     */
    public void requestPayArgs(final String channel, String payType, int orderId) {
        // Each new request turns result delivery back on.
        paying = false;
        OkHttpUtils.post()
                .url(channel.equals("aliPay") ? ALI_PAY_URL : WE_CHAT_PAY_URL)
                .addParams("id", String.valueOf(orderId))
                .addParams("type", payType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only a log line is written; no toast appears and no
                        // message reaches the Handler.
                        LogUtils.error(sourceTag, "获取支付参数失败" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The channel decides which bean shape Gson parses the same response into.
                        if (channel.equals("aliPay")) {
                            AliPayArgsBean bean = new Gson().fromJson(response, AliPayArgsBean.class);
                            // Only code "1" counts as success; otherwise the server's msg is shown
                            // as a toast and no result is sent.
                            if (bean.code.equals("1")) {
                                aliPay(bean.data);
                            } else {
                                Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            WeChatPayArgsBean bean = new Gson().fromJson(response, WeChatPayArgsBean.class);
                            if (bean.code.equals("1")) {
                                weChatPay(bean.data);
                            } else {
                                Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 支付宝支付，payV2会阻塞，须在子线程调用
     */
    private void aliPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With true, payV2 shows Alipay's loading UI and blocks this thread until the user
                // finishes. Its result map, including resultStatus, is sent unchanged.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                sendResult(result);
            }
        }).start();
    }

    /**
     * 微信支付，结果由WXPayEntryActivity送回onWeChatPayResult
     */
    private void weChatPay(WeChatPayArgsBean.DataBean args) {
        // The API object is created and the app id registered again on every payment.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        wxApi.registerApp(WECHAT_APP_ID);
        PayReq req = new PayReq();
        req.appId = args.appid;
        req.partnerId = args.partnerid;
        req.prepayId = args.prepayid;
        req.packageValue = args.packageValue;
        req.nonceStr = args.noncestr;
        req.timeStamp = args.timestamp;
        req.sign = args.sign;
        // Stored before sendReq, so the result callback can always find this instance.
        weChatPayManager = this;
        wxApi.sendReq(req);
    }

    /**
     * WXPayEntryActivity收到微信支付结果后调用，errCode为0表示支付成功
     */
    public static void onWeChatPayResult(int errCode) {
        if (weChatPayManager != null) {
            Map<String, String> result = new HashMap<>();
            // Builds the same map shape Alipay returns: errCode 0 becomes "9000" and any other
            // code "6001", so the caller reads both channels the same way.
            result.put("resultStatus", errCode == 0 ? "9000" : "6001");
            weChatPayManager.sendResult(result);
            weChatPayManager = null;
        }
    }

    /**
     * The message is queued on the Handler's thread, so a result from the Alipay worker thread
     * reaches the caller there.
     */
    private void sendResult(Map<String, String> result) {
        if (!paying) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = result;
            resultHandler.sendMessage(message);
        }
    }

    /**
     * PayAPI/AliPay的返回：data为支付宝的订单信息串
     */
    private static class AliPayArgsBean {
        private String code;
        private String msg;
        private String data;
    }

    /**
     * PayAPI/WeChatPay的返回：data为微信支付参数
     */
    private static class WeChatPayArgsBean {
        private String code;
        private String msg;
        private DataBean data;

        private static class DataBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * The JSON key "package" is a Java keyword, so it is mapped onto packageValue.
             */
            @SerializedName("package")
            private String packageValue;
            private String noncestr;
            private String timestamp;
            private String sign;
        }
    }
}
