/*
 * Shared JUnit base for the Robolectric tests that drive the app against the in-process shop
 * server. The custom runner loads the server and Gson outside the per-test sandbox, so every test
 * talks to one server instance, which @BeforeClass starts. Before each test the app's cookies and
 * preferences are wiped, and after it any outstanding HTTP calls are waited out. OkHttpUtils
 * callbacks land on the main Looper, so every wait helper idles that Looper while it polls, and
 * reply, newUser and login build on those waits.
 */
package com.nortano.ysysshop;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：每个 JVM 启动一次商城后台替身（stubs/server），每个测试前清掉应用存下的 Cookie 和偏好设置，
 * 并等待在主线程 Looper 上到达的应答（OkHttpUtils 的回调都发到主线程）。
 */
@RunWith(ShopTestBase.Runner.class)
public abstract class ShopTestBase {

    /** 测试用户的登录密码 */
    protected static final String PASSWORD = "abc123";

    /** 后台替身与 Gson 由 JVM 的类加载器加载，不进 Robolectric 的沙箱：各沙箱共用同一个服务端和它的状态 */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default sandbox configuration and adds two exclusions, so classes
            // under shopserver and com.google.gson come from the ordinary class loader; JSON
            // objects a test reads from Shop.data are then the same Gson classes the server uses.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("shopserver")
                    .doNotAcquirePackage("com.google.gson")
                    .build();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServer.start();
    }

    @Before
    public void clearStoredData() {
        Context context = RuntimeEnvironment.getApplication();
        ((ClearableCookieJar) OkHttpUtils.getInstance().getOkHttpClient().cookieJar()).clear();
        // listFiles returns null when the shared_prefs directory does not exist yet, and then
        // there is nothing to clear.
        File[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs == null) return;
        for (File file : prefs) {
            // Each file name minus ".xml" is the preference name; commit writes synchronously, so
            // the cleared state holds before the test body starts.
            context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** 测试结束前等它发出的请求答复完，免得迟到的回调落进下一个测试 */
    @After
    public void finishReplies() {
        waitForReplies();
    }

    /** 一边执行主线程 Looper 上的任务一边等条件成立，10 秒不成立则测试失败 */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 000 ms from now; the condition is checked before the deadline, so a
        // condition that turns true on the last poll still passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Running queued main-thread tasks first lets callbacks and UI updates posted by
            // background threads take effect before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("等待超时：" + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 等应用发出的请求都答复完，再执行主线程上的回调 */
    protected static void waitForReplies() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Both counts must be zero: a queued call has not started yet, so checking running calls
        // alone could pass too early.
        waitFor("应答", () -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        // The last call may have posted its callback just as the dispatcher emptied; one more idle
        // delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等到最后一条 Toast 是 text */
    protected static void toast(String text) {
        // Only the latest toast is compared, so the same text shown earlier satisfies the wait at
        // once.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** root（页面或视图）里 id 那个 TextView 的文字 */
    protected static String text(Object root, int id) {
        View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** 点最后弹出的对话框里的"确定" */
    protected static void pressOk() {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains "确定", ignoring case; the next
        // line keeps exact matches, and get(0) throws if none is left.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals("确定"));    // 提示里含"确定"二字的不算
        found.get(0).performClick();
    }

    /** 执行 OkHttpUtils 的请求，等回调到达主线程，返回应答正文；请求出错则测试失败 */
    protected static String reply(RequestCall call) {
        // One-element arrays let the callback store results that the waiting lambda reads; both
        // run on the test thread while the main Looper is idled.
        final String[] body = new String[1];
        final Exception[] error = new Exception[1];
        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                error[0] = e;
            }

            @Override
            public void onResponse(String response, int id) {
                body[0] = response;
            }
        });
        waitFor("应答", () -> body[0] != null || error[0] != null);
        if (error[0] != null) throw new AssertionError("请求失败", error[0]);
        return body[0];
    }

    /** 经服务端接口注册一个新手机号（密码 PASSWORD），返回手机号 */
    protected static String newUser() throws Exception {
        // Eight random digits padded with zeros: 0.01234567 × 1e8 gives 1234567, formatted
        // "01234567", giving mobile "13801234567".
        String mobile = "138" + String.format("%08d", (long) (Math.random() * 1e8));
        // A separate client with no cookie jar, so setting up the account leaves the app's cookies
        // alone; the captcha session cookie is passed by hand instead.
        OkHttpClient client = new OkHttpClient();
        try (Response captcha = client.newCall(new Request.Builder()
                .url("https://www.shop.example/api/ImageAPI/GetCodeImage?codeType=1&length=4&type=0").build()).execute()) {
            String cookie = captcha.header("Set-Cookie");
            // Only the name=value part before the first ';' of Set-Cookie is sent back, which ties
            // the SMS request to the captcha just generated.
            post(client, "https://www.shop.example/api/SMSAPI/SendRegCode", cookie.substring(0, cookie.indexOf(';')),
                    new FormBody.Builder().add("mobile", mobile).add("code", ShopServer.lastCaptcha()).build());
        }
        post(client, "https://www.shop.example/api/UserAPI/Register", null,
                new FormBody.Builder().add("mobile", mobile).add("code", ShopServer.smsCode(mobile)).add("pwd", PASSWORD).build());
        return mobile;
    }

    /** 像登录页那样登录：经应用的 OkHttpUtils 取图形验证码（会话 Cookie 进应用的 Cookie 罐），提交登录，记下登录状态 */
    protected static void login(String mobile) {
        reply(OkHttpUtils.get().url("http://www.shop.example/api/ImageAPI/GetCodeImage")
                .addParams("codeType", "11").addParams("length", "4").addParams("type", "0").build());
        String result = reply(OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/Login").addParams("mobile", mobile)
                .addParams("code", ShopServer.lastCaptcha()).addParams("pwd", PASSWORD).build());
        assertTrue(result, result.contains("\"code\":\"1\""));
        // Writes the loginState value that loginStoresStateAndCloses expects a real login through
        // LoginActivity to leave behind.
        SharedPreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "loginState", "Online");
    }

    private static void post(OkHttpClient client, String url, String cookie, FormBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (cookie != null) request.header("cookie", cookie);
        try (Response response = client.newCall(request.build()).execute()) {
            String result = response.body().string();
            assertTrue(result, result.contains("\"code\":\"1\""));
        }
    }
}
