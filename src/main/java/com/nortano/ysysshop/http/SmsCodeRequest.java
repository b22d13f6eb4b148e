/*
 * Sends a request to an SMS code URL and passes the reply text to a Handler as a message with what
 * = 257. Which request goes out depends on the arguments. A non-null FormBody is posted through
 * the given OkHttpClient with the session id as a cookie header. With no body but a session id,
 * OkHttpUtils posts the session id as a form parameter named cookie. With neither, OkHttpUtils
 * sends an empty POST. The client argument is used only in the first case. Errors are logged, and
 * in the first case an unsuccessful status also shows a Toast.
 */
package com.nortano.ysysshop.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SmsCodeRequest {


    private String TAG = SmsCodeRequest.class.getSimpleName();
    private Context context;
    private Handler handler;
    private Request request;
    /**
     * Holds the last successful reply from the body branch and is replaced on each such reply.
     */
    String responseBody = "";

    public SmsCodeRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    /**
     *
     * 发送手机短信验证码
     * 发送使用计数或者短信验证绑定银行卡的验证码
     * 使用post请求
     */
    public void sendSmsCode(OkHttpClient client, String session_id, String smsUrl, FormBody body) {
        // A body takes priority: when it is present, session_id is not checked before the branch
        // runs.
        if (body != null) {
            request = new Request.Builder()
                    .addHeader("cookie", session_id)
                    .url(smsUrl)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.error(TAG, "发送短信验证码失败log");

                }

                /**
                 * 调用接口成功，
                 */
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Runs on an OkHttp worker thread; sendMessage hands the text to the
                        // handler's own thread.
                        responseBody = response.body().string();
                        Message msg = new Message();
                        msg.what = 257;
                        msg.obj = responseBody;
                        handler.sendMessage(msg);

                    } else {
                        LogUtils.error(TAG, "发送手机短信验证码失败");
                        // 回调在后台线程，Toast 需在主线程显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "发送手机短信验证码错误，请确认网络正确。", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The status message is logged after the Toast is posted, so it appears
                        // even before the Toast shows.
                        LogUtils.error(TAG, "onResponse: 短信验证码 msg:" + response.message());
                    }
                }
            });


        } else if (session_id != null) {
            // Here the session id travels as a form field named cookie, not as a header as in the
            // body branch.
            OkHttpUtils.post().url(smsUrl).addParams("cookie", session_id).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.error(TAG, "发送短信验证码请求失败");
                }

                @Override
                public void onResponse(String response, int id) {

                    handleResponse(response, id);
                }

                // Builds the same message shape as the body branch, so the handler cannot tell
                // which path produced the reply.
                public void handleResponse(String response, int id) {
                    Message msg = new Message();
                    msg.what = 257;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }

            });

        } else {
            // With neither a body nor a session id, the POST carries only the URL.
            OkHttpUtils.post().url(smsUrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Unlike the other failure logs, this one includes the exception's message.
                    LogUtils.error(TAG, "发送银行卡验证短信验证码请求失败" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {

                    handleResponse(response, id);
                }

                // Same what value and payload type as the other branches, so one handler case
                // serves all three.
                public void handleResponse(String response, int id) {
                    Message msg = new Message();
                    msg.what = 257;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }

            });


        }
    }

}
