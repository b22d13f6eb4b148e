/*
 * Tests MainActivity's bottom tabs. startMain opens the activity the way the welcome page does,
 * and shown reports the one visible fragment. The first test logs a user in on the server, fills
 * their cart and then clears local data. This makes the cart tab send them to login, after which
 * the cart tab shows the item. The back key then only shows a warning toast. A second test
 * recreates the activity to check that the selected tab survives and that no duplicate home
 * fragment is added.
 */
package com.nortano.ysysshop.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.account.LoginTest;
import com.nortano.ysysshop.checkout.CartTest;
import com.nortano.ysysshop.fragment.framework_fragment.ClassifyFragment;
import com.nortano.ysysshop.fragment.framework_fragment.HomePageFragment;
import com.nortano.ysysshop.fragment.framework_fragment.ShoppingCartFragment;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主页面：四个标签切换碎片；购物车标签未登录时先去登录，登录后显示购物车；按返回键提示再按一次离开
 */
public class MainTabsTest extends ShopTestBase {

    /** 像欢迎页那样打开主页面 */
    static MainActivity startMain() {
        // setup takes the activity through create, start and resume, so it returns a visible
        // activity.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        waitFor("切换碎片", () -> true);
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // More than one visible fragment fails the test; the method returns null if none is
            // visible.
            if (fragment.isVisible()) {
                assertNull("只显示一个碎片", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchCartAsksLoginBackWarnsFirst() throws Exception {
        // 购物车里已有一件商品的用户，在本机还没登录
        String mobile = newUser();
        // The item is added while logged in, so it is held in the server-side cart for this user.
        login(mobile);
        CartTest.addToCart(106, 0, 2);
        // Clearing stored data logs the app out locally while the server keeps the cart.
        clearStoredData();

        MainActivity main = startMain();
        assertTrue(shown(main) instanceof HomePageFragment);
        main.findViewById(R.id.rbClassify).performClick();
        assertTrue(shown(main) instanceof ClassifyFragment);
        main.findViewById(R.id.rbShoppingCart).performClick();
        assertTrue(shown(main) instanceof ShoppingCartFragment);
        // Opening the cart tab while logged out starts LoginActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // 登录后购物车标签显示他的商品
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        LoginTest.type(login, R.id.etLoginMobileNum, mobile);
        LoginTest.type(login, R.id.etLoginPassword, PASSWORD);
        // The captcha value is read from the login page's own captcha image.
        LoginTest.type(login, R.id.etLoginCheckCode, LoginTest.captcha(login, R.id.imgLoginCheckCode));
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes LoginActivity.
        waitFor("登录后关闭", login::isFinishing);
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        waitFor("购物车", () -> list.getChildCount() == 2);
        // Row 1 holds the item, whose quantity shows the 2 added above.
        assertEquals("2", text(list.getChildAt(1), R.id.tvGoodsPayNumber));
        main.findViewById(R.id.rbHomePage).performClick();
        assertTrue(shown(main) instanceof HomePageFragment);

        // 第一次按返回键只提示（第二次会结束进程，这里不按）
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次离开示例商店", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rotationKeepsOneFragmentPerTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        controller.get().findViewById(R.id.rbClassify).performClick();
        assertTrue(shown(controller.get()) instanceof ClassifyFragment);
        // recreate destroys and rebuilds the activity, as on a configuration change; the classify
        // tab must still be the one shown.
        MainActivity main = controller.recreate().get();
        assertTrue(shown(main) instanceof ClassifyFragment);
        main.findViewById(R.id.rbHomePage).performClick();
        assertTrue(shown(main) instanceof HomePageFragment);
        // Exactly one HomePageFragment after recreation means the tab's fragment was reused and
        // not added again.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomePageFragment).count());
    }
}
