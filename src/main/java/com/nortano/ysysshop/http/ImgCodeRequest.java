/*
 * Fetches an image verification code with an asynchronous GET and passes the image bytes plus the
 * server's session cookie to a Handler. fetchImgCode turns the parameter map into a query string
 * and enqueues the call on the supplied OkHttpClient. On a successful reply it packs the bytes and
 * the session into an ImgCodeBeanResult and sends it with what = 256. The session field keeps the
 * most recent cookie. Failures are only logged, so the handler gets no message then.
 */
package com.nortano.ysysshop.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nortano.ysysshop.bean.ImgCodeBeanResult;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImgCodeRequest {


    private String TAG = ImgCodeRequest.class.getSimpleName();
    private Context context;
    private Handler handler;
    private OkHttpClient client;
    private String session = "";

    public ImgCodeRequest(Context context, Handler handler, OkHttpClient client) {
        this.context = context;
        this.handler = handler;
        this.client = client;
    }


    public void fetchImgCode(String url, HashMap<String, String> map) {


        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        // Example: url "a/b" with {k=v} builds "a/b?k=v&", and trimming the last character gives
        // "a/b?k=v"; an empty map leaves "a/b". Values are appended unencoded, in HashMap
        // iteration order, which is unspecified.
        StringBuilder stringBuilder = new StringBuilder(url + "?");
        while (iterator.hasNext()) {
            Map.Entry<String, String> parameters = iterator.next();
            stringBuilder.append(parameters.getKey() + "=" + parameters.getValue() + "&");
        }
        // 去掉末尾多余的 "&" 或 "?"
        String requestUrl = stringBuilder.toString().trim().substring(0,
                stringBuilder.toString().trim().length() - 1);

        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        OkHttpUtils.get()
                .url(requestUrl)
                .build();

        // The request runs on the injected client, so that client's settings apply to this call.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                LogUtils.error(TAG, "请求图像验证码数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; the Handler then delivers the message on its
                // own looper's thread.
                if (response.isSuccessful()) {

                    //请求验证到成功后，拿到session
                    byte[] bytes = response.body().bytes();
                    // obtainMessage reuses a pooled Message already targeted at this handler.
                    Message message = handler.obtainMessage();
                    message.what = 256;

                    // The first Set-Cookie header up to its first ';': "SID=x; Path=/" and "SID=x"
                    // both yield "SID=x"; a reply without one yields "".
                    List<String> cookies = response.headers().values("Set-Cookie");
                    String cookie = (cookies.isEmpty() ? "" : cookies.get(0)) + ";";
                    session = cookie.substring(0, cookie.indexOf(";"));


                    ImgCodeBeanResult result = new ImgCodeBeanResult();
                    result.setBytesImg(bytes);
                    result.setSession(session);
                    message.obj = result;
                    handler.sendMessage(message);

                } else {
                    // A non-2xx reply is only logged; no message reaches the handler.
                    LogUtils.error(TAG, "请求图形验证码失败");
                }
            }
        });
    }

}
