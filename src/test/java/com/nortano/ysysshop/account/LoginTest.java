/*
 * Runs the account pages against the shop server: login, registration, login-password reset and
 * pay-password reset. Accounts are mostly made with newUser() outside the app, and captcha text
 * and SMS codes are read back from ShopServer right after the app shows or requests them, as a
 * user would read them. Some tests swap a server route with ShopServer.route to make a request
 * fail or change its reply, and call AccountApi.register() in a finally block afterwards. Outcomes
 * are checked through toasts, finished pages, stored preferences and the server's Shop.users
 * records.
 */
package com.nortano.ysysshop.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.RegisterActivity;
import com.nortano.ysysshop.ui.ResetLoginPwdActivity;
import com.nortano.ysysshop.ui.ResetPayPwdActivity;
import com.nortano.ysysshop.ui.UserSetActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import shopserver.AccountApi;
import shopserver.Shop;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录、注册、找回登录密码、重置支付密码：验证码、短信验证码都取自服务端，像用户看图、看短信那样填写
 */
public class LoginTest extends ShopTestBase {

    /**
     * Sets the whole text at once, as pasting would, unlike the per-character append used in
     * loginRefusesWrongInput.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 等图形验证码显示出来，返回图上的字 */
    public static String captcha(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        // The returned text is whatever captcha the server generated last; waiting for the
        // drawable first means this page's request has been answered.
        waitFor("图形验证码", () -> image.getDrawable() != null);
        return ShopServer.lastCaptcha();
    }

    /** 点一下，返回由此打开的页面 */
    static Intent open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity also removes the intent from the record, so consecutive calls
        // report successive pages.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginStoresStateAndCloses() throws Exception {
        String mobile = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captcha(login, R.id.imgLoginCheckCode);
        // 点图换一张，登录用的是新的那张
        ImageView image = login.findViewById(R.id.imgLoginCheckCode);
        // Clearing the drawable makes the next captcha() wait for the replacement image instead of
        // returning at once on the old one.
        image.setImageDrawable(null);
        image.performClick();
        captcha(login, R.id.imgLoginCheckCode);
        // Opening these pages only records their intents; the login page stays current for the
        // steps below.
        assertEquals(RegisterActivity.class.getName(), open(login, R.id.tvRegister).getComponent().getClassName());
        assertEquals(ResetLoginPwdActivity.class.getName(), open(login, R.id.tvForgetPwd).getComponent().getClassName());

        type(login, R.id.etLoginMobileNum, mobile);
        type(login, R.id.etLoginPassword, PASSWORD);
        // The code of the second image is used, so a successful login shows the click also
        // replaced the server-side code.
        type(login, R.id.etLoginCheckCode, ShopServer.lastCaptcha());
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("登录后关闭", login::isFinishing);
        assertEquals("Online", SharedPreferenceUtils.getPreferenceString(login, "loginState"));
        // GetUserInfo goes through the app's OkHttpUtils client, so finding the mobile in the
        // reply shows the app's cookie jar now holds a logged-in session.
        assertTrue(reply(OkHttpUtils.get().url("http://api.shop.example/api/UserAPI/GetUserInfo").build()).contains(mobile));
    }

    @Test
    public void loginRefusesWrongInput() throws Exception {
        String mobile = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = captcha(login, R.id.imgLoginCheckCode);
        // Each attempt below fixes one field and leaves one wrong, so each toast belongs to one
        // mistake: the number, then the password, then the captcha with a 0 appended.
        type(login, R.id.etLoginMobileNum, "12345678901");
        type(login, R.id.etLoginPassword, "wrong1");
        type(login, R.id.etLoginCheckCode, code);
        login.findViewById(R.id.btnLogin).performClick();
        toast("请填写正确的手机号");
        // 服务端的提示照原样显示
        type(login, R.id.etLoginMobileNum, mobile);
        login.findViewById(R.id.btnLogin).performClick();
        toast("密码错误");
        type(login, R.id.etLoginPassword, PASSWORD);
        type(login, R.id.etLoginCheckCode, code + "0");
        login.findViewById(R.id.btnLogin).performClick();
        toast("验证码错误");
        assertFalse(login.isFinishing());
        // The stored login state reads as the string "null", so no login was recorded.
        assertEquals("null", SharedPreferenceUtils.getPreferenceString(login, "loginState"));

        // 逐位输好手机号后改掉中间一位：号码不合法了，不能要短信验证码
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, open(login, R.id.tvRegister)).setup();
        type(register.get(), R.id.etRegisterCheckCode, "1234");
        EditText mobileInput = register.get().findViewById(R.id.etRegisterMobileNum);
        // Appending digit by digit runs the input's text handling once per character, unlike
        // type().
        for (char digit : mobile.toCharArray()) mobileInput.append(String.valueOf(digit));
        // Replacing the second character turns, e.g., 13801234567 into 12801234567, and the SMS
        // request must then be refused.
        mobileInput.getText().replace(1, 2, "2");
        register.get().findViewById(R.id.btnGetSmsCheckCode).performClick();
        toast("请检查手机号和验证码是否正确");
        // Cleared so register() can paste the number afresh.
        mobileInput.setText("");
        // 已注册的手机号不能再注册
        register(register.get(), mobile);
        toast("手机号已被注册不可用");
        // The refused registration leaves the existing account's password unchanged.
        assertEquals(PASSWORD, Shop.users.get(mobile).pwd);
        // 查手机号的请求出错：等待框关掉并提示
        ShopServer.route("/api/UserAPI/CheckMobile", req -> {
            throw new Exception("down");
        });
        try {
            register.get().findViewById(R.id.btnRegister).performClick();
            toast("注册失败，请检查网络");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // AccountApi.register() runs whether or not the assertions above pass.
            AccountApi.register();
        }
        register.destroy();
    }

    @Test
    public void registerThenLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captcha(login, R.id.imgLoginCheckCode);
        // 验证码的应答不带 Cookie 时，图照样显示；点图再换一张
        ShopServer.route("/api/ImageAPI/GetCodeImage", req -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 60 × 20 PNG sent with no Set-Cookie header, so the page has to display a
            // captcha that carries no session.
            ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            return png.toByteArray();
        });
        ActivityController<RegisterActivity> register;
        try {
            register = Robolectric.buildActivity(RegisterActivity.class, open(login, R.id.tvRegister)).setup();
            captcha(register.get(), R.id.imgRegisterCheckCode);
        } finally {
            // The route is set back right after the image has shown, before any other captcha is
            // fetched.
            AccountApi.register();
        }
        ImageView image = register.get().findViewById(R.id.imgRegisterCheckCode);
        image.setImageDrawable(null);
        // This click fetches a captcha from the normal route again; register() waits for it
        // because the drawable was cleared.
        image.performClick();
        // The "139" prefix keeps this number apart from the "138" numbers newUser registers.
        String mobile = "139" + String.format("%08d", (long) (Math.random() * 1e8));
        register(register.get(), mobile);
        toast("恭喜您注册成功");
        // A successful registration opens the login page.
        assertEquals(LoginActivity.class.getName(), shadowOf(register.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PASSWORD, Shop.users.get(mobile).pwd);
        login(mobile);
        register.destroy();
    }

    /** 在注册页上粘贴手机号，要短信验证码，填好后点注册 */
    private static void register(RegisterActivity register, String mobile) {
        type(register, R.id.etRegisterCheckCode, captcha(register, R.id.imgRegisterCheckCode));
        EditText mobileInput = register.findViewById(R.id.etRegisterMobileNum);
        mobileInput.setText(mobile);
        register.findViewById(R.id.btnGetSmsCheckCode).performClick();
        // A visible countdown button shows the SMS request went through; the test also requires
        // the mobile field to be disabled from then on.
        waitFor("短信倒计时", () -> register.findViewById(R.id.btnCountdown).getVisibility() == View.VISIBLE);
        assertFalse(mobileInput.isEnabled());
        type(register, R.id.etRegisterMobileCheckCode, ShopServer.smsCode(mobile));
        type(register, R.id.etRegisterPassword, PASSWORD);
        type(register, R.id.etRegisterRepeatPassword, PASSWORD);
        register.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void resetLoginPasswordThenLogin() throws Exception {
        String mobile = newUser();
        // The server-side password is changed so the later login with PASSWORD can pass only if
        // the reset worked.
        Shop.users.get(mobile).pwd = "old999";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captcha(login, R.id.imgLoginCheckCode);
        Activity reset = Robolectric.buildActivity(ResetLoginPwdActivity.class, open(login, R.id.tvForgetPwd)).setup().get();
        type(reset, R.id.etImgCheckCodeLP, captcha(reset, R.id.imgCheckCodeLP));
        type(reset, R.id.etBindMobileNumLP, mobile);
        type(reset, R.id.etNewPwdLP, PASSWORD);
        type(reset, R.id.etRepeatPwdLP, PASSWORD);
        // All fields are filled before the SMS code is requested.
        reset.findViewById(R.id.btnGetSMSCheckCodeLP).performClick();
        toast("短信验证码已发送");
        type(reset, R.id.etSMSCheckCodeLP, ShopServer.smsCode(mobile));
        reset.findViewById(R.id.btnModifyLoginPwdLP).performClick();
        toast("修改密码成功");
        assertTrue(reset.isFinishing());
        login(mobile);
    }

    @Test
    public void resetPayPasswordThenCheck() throws Exception {
        String mobile = newUser();
        // Logged in first; the pay-password page is reached from UserSetActivity, which is built
        // directly.
        login(mobile);
        Activity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        Activity reset = Robolectric.buildActivity(ResetPayPwdActivity.class, open(set, R.id.rlModifyPayPassword)).setup().get();
        captcha(reset, R.id.imgCheckCodeP);
        // The SMS code is requested before the mobile field is filled; the test expects it sent
        // anyway and later reads the code stored for this mobile.
        reset.findViewById(R.id.btnGetSMSCheckCodeP).performClick();
        toast("发送成功，请稍等。");
        type(reset, R.id.etMobileNumP, mobile);
        type(reset, R.id.etPayPasswordP, "654321");
        type(reset, R.id.etConfirmPayPasswordP, "654321");
        // A wrong SMS code first, to see the refusal, then the real one.
        type(reset, R.id.etSMSCheckCodeP, "x");
        reset.findViewById(R.id.btnModifyPayPwdSaveP).performClick();
        toast("短信验证码错误");
        type(reset, R.id.etSMSCheckCodeP, ShopServer.smsCode(mobile));
        reset.findViewById(R.id.btnModifyPayPwdSaveP).performClick();
        toast("支付密码设置成功");
        assertTrue(reset.isFinishing());
        // CheckPayPwd goes through the app's client with the logged-in session and must accept the
        // new password.
        assertTrue(reply(OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/CheckPayPwd")
                .addParams("pwd", "654321").build()).contains("支付密码正确"));
    }
}
