package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (payV2). No payment can be made here: every call answers
 * unpaid (resultStatus "6001"). Only a test may make it answer paid ("9000") through
 * setAnswerPaid(true).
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
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", answerPaid ? orderInfo : "");
        result.put("memo", answerPaid ? "" : "支付未完成");
        return result;
    }
}
