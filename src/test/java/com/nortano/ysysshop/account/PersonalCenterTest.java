/*
 * Drives the "me" tab of MainActivity and the settings screen under Robolectric against the
 * in-process Shop server, checking the profile display, where each row leads, and logout. meTab is
 * the shared way in, and ProfileEditTest reuses it: it builds the activity, clicks the tab and
 * blocks until the name view is ready. Tests change Shop.users fields directly and then read the
 * screens, so server state and UI are compared without mocks. Logout is checked on a MainActivity
 * that has already shown the cart tab, because logout must empty that tab as well.
 */
package com.nortano.ysysshop.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.checkout.CartTest;
import com.nortano.ysysshop.ui.BalancesActivity;
import com.nortano.ysysshop.ui.BindEmailActivity;
import com.nortano.ysysshop.ui.BindIdentityActivity;
import com.nortano.ysysshop.ui.BindMobileNumActivity;
import com.nortano.ysysshop.ui.BindNickNameActivity;
import com.nortano.ysysshop.ui.CustomerServiceActivity;
import com.nortano.ysysshop.ui.FollowGoodsActivity;
import com.nortano.ysysshop.ui.FootprintActivity;
import com.nortano.ysysshop.ui.GoodsStateActivity;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.ui.ManageAddressActivity;
import com.nortano.ysysshop.ui.ManageBlankCardActivity;
import com.nortano.ysysshop.ui.ModifyBirthdayActivity;
import com.nortano.ysysshop.ui.ResetLoginPwdActivity;
import com.nortano.ysysshop.ui.ResetPayPwdActivity;
import com.nortano.ysysshop.ui.SalesAfterActivity;
import com.nortano.ysysshop.ui.UserSetActivity;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.nortano.ysysshop.ui.XibiActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import shopserver.Shop;

import static com.nortano.ysysshop.account.LoginTest.captcha;
import static com.nortano.ysysshop.account.LoginTest.open;
import static com.nortano.ysysshop.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * "我的"页、设置页与退出登录（"我的"页和购物车清空）
 */
public class PersonalCenterTest extends ShopTestBase {

    /** 像用户那样打开主页，点"我的"；已登录时等资料显示出来 */
    static MainActivity meTab(String userName) {
        // setup() runs the lifecycle through resume, so the tab buttons exist and can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbPersonalDetail).performClick();
        // With userName null the wait ends as soon as the name view is inflated, which suits a
        // logged-out user; otherwise it waits until the fetched profile has filled in the name.
        waitFor("用户名", () -> main.findViewById(R.id.tvUserName) != null
                && (userName == null || userName.equals(text(main, R.id.tvUserName))));
        return main;
    }

    @Test
    public void meTabShowsProfileAndOpensRows() throws Exception {
        String mobile = newUser();
        Shop.User user = Shop.users.get(mobile);
        user.xibi = 12.5;
        // Indexes 0 to 2 go to follows and 3 to 4 go to footprints, so the counters checked below
        // must read 3 and 2.
        for (int i = 0; i < 5; i++) (i < 3 ? user.follows : user.footprints).add(new JsonObject());
        // 没登录时点头像一栏去登录，登录成功后"我的"页自己刷新
        MainActivity main = meTab(null);
        // open gives the Intent that the click started, so the login screen is built exactly as
        // this MainActivity asked for it.
        Activity login = Robolectric.buildActivity(LoginActivity.class, open(main, R.id.rlClickLogin)).setup().get();
        // The captcha is read from the image view and typed back before the other fields.
        type(login, R.id.etLoginCheckCode, captcha(login, R.id.imgLoginCheckCode));
        type(login, R.id.etLoginMobileNum, mobile);
        type(login, R.id.etLoginPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The tab is not reopened, so this wait proves the existing MainActivity refreshes itself
        // after login.
        waitFor("用户名", () -> mobile.equals(text(main, R.id.tvUserName)));
        assertEquals("12.5", text(main, R.id.tvXiBiValue));
        assertEquals("3", text(main, R.id.tvGoodsFollow));
        assertEquals("2", text(main, R.id.tvBrowseRecord));
        // 别处改了喜币，发来通知后重新加载
        user.xibi = 20;
        EventBus.getDefault().post("喜币改动成功");
        // xibi is a double, so the new value 20 is shown as 20.0.
        waitFor("喜币", () -> "20.0".equals(text(main, R.id.tvXiBiValue)));

        // rows and screens are parallel arrays. The first four rows all open GoodsStateActivity
        // and differ only by the "activity" extra listed in states.
        int[] rows = {R.id.mRlWaitPay, R.id.mRlWaitDelivery, R.id.mRlWaitReciver, R.id.mRlWaitEvaluation, R.id.mRlGoodsService,
                R.id.mRlXiBi, R.id.mRlVoucher, R.id.mRlBalance, R.id.mRlGoodsFollow, R.id.mRlBrowsingRecord};
        Class<?>[] screens = {GoodsStateActivity.class, GoodsStateActivity.class, GoodsStateActivity.class, GoodsStateActivity.class,
                SalesAfterActivity.class, XibiActivity.class, XiCouponActivity.class, BalancesActivity.class,
                FollowGoodsActivity.class, FootprintActivity.class};
        String[] states = {"waitPayActivity", "waitDeliveryActivity", "waitReceiveGoods", "waitEvaluation"};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = open(main, rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // states is shorter than rows, so the extra is checked only for the four order-state
            // rows.
            if (i < states.length) assertEquals(states[i], intent.getStringExtra("activity"));
        }
        assertEquals("CanUserCoupon", open(main, R.id.mRlVoucher).getStringExtra("CanUserCoupon"));
        // 客服要装了 QQ 才打开
        assertNull(open(main, R.id.mRlClientService));
        toast("请安装QQ");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package on the shadow PackageManager is enough for the app's check to
        // pass and the service screen to open.
        org.robolectric.Shadows.shadowOf(main.getPackageManager()).installPackage(qq);
        assertEquals(CustomerServiceActivity.class.getName(), open(main, R.id.mRlClientService).getComponent().getClassName());

        // 服务端拿不到资料时（会话没了），再打开"我的"页仍显示本地缓存的资料
        ((ClearableCookieJar) OkHttpUtils.getInstance().getOkHttpClient().cookieJar()).clear();
        // The cookie jar was just cleared, so the server session is gone and the profile request
        // cannot succeed. The 20.0 shown on the new tab must therefore come from the local cache
        // written while the session was alive.
        MainActivity again = meTab(mobile);
        assertEquals("20.0", text(again, R.id.tvXiBiValue));
    }

    @Test
    public void settingsOpensEachEditor() throws Exception {
        // 没登录：设置图标提示先登录
        MainActivity offline = meTab(null);
        // While logged out, the settings icon leads to login instead of settings.
        assertEquals(LoginActivity.class.getName(), open(offline, R.id.imgSetIcon).getComponent().getClassName());
        toast("请您先登录");

        String mobile = newUser();
        // Logged in, but no me tab has been opened yet, so no profile has been fetched. The
        // settings screen built next has no Intent extras and must still start.
        login(mobile);
        // 还没取到用户资料时也能打开设置页
        Robolectric.buildActivity(UserSetActivity.class).setup();
        MainActivity main = meTab(mobile);
        Intent intent = open(main, R.id.imgSetIcon);
        // The settings Intent carries the loaded profile as a parcelable extra, which is why the
        // tab had to finish loading first.
        assertEquals(mobile, intent.<CommonResultBean>getParcelableExtra("userInfoData").getData().getMobile());
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class, intent).setup().get();
        // rows and editors are parallel arrays: each settings row must open the editor at the same
        // index.
        int[] rows = {R.id.rlModifyBirthday, R.id.rlModifyBindEmail, R.id.rlModifyMobleNum, R.id.rlModifyAddress,
                R.id.rlModifyPassword, R.id.rlModifyPayPassword, R.id.rlModifyNickname, R.id.rlModifyPersonalID, R.id.rlBindBank};
        Class<?>[] editors = {ModifyBirthdayActivity.class, BindEmailActivity.class, BindMobileNumActivity.class,
                ManageAddressActivity.class, ResetLoginPwdActivity.class, ResetPayPwdActivity.class, BindNickNameActivity.class,
                BindIdentityActivity.class, ManageBlankCardActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(editors[i].getName(), open(set, rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsSessionMeTabAndCart() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.users.get(mobile).xibi = 5;
        // Product 102 with sku 0 and quantity 1 gives a cart tab of two rows: the shop row and one
        // goods row.
        CartTest.addToCart(102, 0, 1);
        // 同一个主页面里先看过购物车，再到"我的"
        MainActivity main = CartTest.openCartTab(2);
        main.findViewById(R.id.rbPersonalDetail).performClick();
        waitFor("用户名", () -> main.findViewById(R.id.tvUserName) != null && mobile.equals(text(main, R.id.tvUserName)));
        ClearableCookieJar jar = (ClearableCookieJar) OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
        // The first cookie's value is the key of the server session. It is kept so the logout can
        // be checked on the server side.
        List<Cookie> cookies = jar.loadForRequest(HttpUrl.get("http://www.shop.example/"));
        Shop.Session session = Shop.sessions.get(cookies.get(0).value());

        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class, open(main, R.id.imgSetIcon)).setup().get();
        set.findViewById(R.id.rlLogout).performClick();
        // Logout asks for confirmation, and pressOk answers the dialog.
        pressOk();
        waitFor("退出后关闭设置页", set::isFinishing);
        // The server session stays in the map but loses its user, and the client cookie jar is
        // emptied as well.
        assertNull(session.user);
        assertTrue(jar.loadForRequest(HttpUrl.get("http://www.shop.example/")).isEmpty());
        assertEquals("Offline", SharedPreferenceUtils.getPreferenceString(set, "loginState"));
        assertEquals("点击登录", text(main, R.id.tvUserName));
        assertEquals(View.GONE, main.findViewById(R.id.tvXiBiValue).getVisibility());
        // 购物车页清空（服务端的购物车还在）
        assertEquals(View.GONE, main.findViewById(R.id.expandableListView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCartEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlBottomBar).getVisibility());
        // Only the local cart view was reset; the server still holds the single line added before.
        assertEquals(1, Shop.users.get(mobile).carts.size());
    }
}
