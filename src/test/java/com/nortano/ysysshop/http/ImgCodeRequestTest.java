package com.nortano.ysysshop.http;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.ImgCodeBeanResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import shopserver.ShopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 图形验证码：注册页的取法，图片和会话一起交给页面，会话随后能用来要注册短信
 */
public class ImgCodeRequestTest extends ShopTestBase {

    private final Object[] results = new Object[2];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 256 为验证码图片，257 为短信应答
            results[msg.what - 256] = msg.obj;
        }
    };

    @Test
    public void captchaComesWithItsSession() {
        OkHttpClient client = new OkHttpClient();
        HashMap<String, String> params = new HashMap<>();
        params.put("codeType", "1");
        params.put("length", "4");
        params.put("type", "0");
        new ImgCodeRequest(RuntimeEnvironment.getApplication(), handler, client)
                .fetchImgCode("https://www.shop.example/api/ImageAPI/GetCodeImage", params);
        waitFor("验证码图片", () -> results[0] != null);

        ImgCodeBeanResult captcha = (ImgCodeBeanResult) results[0];
        assertNotNull(BitmapFactory.decodeByteArray(captcha.getBytesImg(), 0, captcha.getBytesImg().length));
        assertTrue(captcha.getSession().startsWith("SessionId="));

        // 带着这个会话和图上的验证码要注册短信
        String mobile = "13912345678";
        new SmsCodeRequest(RuntimeEnvironment.getApplication(), handler).sendSmsCode(client, captcha.getSession(),
                "https://www.shop.example/api/SMSAPI/SendRegCode",
                new FormBody.Builder().add("mobile", mobile).add("code", ShopServer.lastCaptcha()).build());
        waitFor("短信应答", () -> results[1] != null);
        assertTrue((String) results[1], ((String) results[1]).contains("\"code\":\"1\""));
        assertNotNull(ShopServer.smsCode(mobile));
    }
}
