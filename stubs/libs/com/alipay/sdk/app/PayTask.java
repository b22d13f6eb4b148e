/*
 * notifyPaid runs before the result is built, so the notify_url server already holds the trade's
 * success when payV2 returns 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the Alipay SDK's PayTask (payV2). No payment can be made here: every call answers
 * unpaid (resultStatus "6001"). Only a test may make it answer paid ("9000") through
 * setAnswerPaid(true); then, as the provider does after a payment, it first posts the trade's
 * result to the notify_url that the shop put in the order info string.
 */
public class PayTask {

    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the following payV2 calls answer paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Returns the pay result: resultStatus, result (echoes orderInfo when paid) and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) notifyPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", answerPaid ? orderInfo : "");
        result.put("memo", answerPaid ? "" : "支付未完成");
        return result;
    }

    /** Posts out_trade_no, total_amount (from biz_content) and trade_status TRADE_SUCCESS to notify_url. */
    private static void notifyPaid(String orderInfo) {
        try {
            Map<String, String> args = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONObject biz = new JSONObject(args.get("biz_content"));
            FormBody body = new FormBody.Builder()
                    .add("out_trade_no", biz.getString("out_trade_no"))
                    .add("total_amount", biz.getString("total_amount"))
                    .add("trade_status", "TRADE_SUCCESS").build();
            new OkHttpClient().newCall(new Request.Builder().url(args.get("notify_url")).post(body).build()).execute().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
