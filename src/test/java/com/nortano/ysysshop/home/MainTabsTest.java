package com.nortano.ysysshop.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.fragment.framework_fragment.ClassifyFragment;
import com.nortano.ysysshop.fragment.framework_fragment.HomePageFragment;
import com.nortano.ysysshop.fragment.framework_fragment.ShoppingCartFragment;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主页面：四个标签切换碎片；购物车标签未登录时先去登录，并通过购物车监听刷新；连按两次返回键离开
 */
public class MainTabsTest extends ShopTestBase {

    /** 像欢迎页那样打开主页面 */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        waitFor("切换碎片", () -> true);
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertNull("只显示一个碎片", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchCartAsksLoginBackTwiceLeaves() {
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof HomePageFragment);
        main.findViewById(R.id.rbClassify).performClick();
        assertTrue(shown(main) instanceof ClassifyFragment);
        main.findViewById(R.id.rbShoppingCart).performClick();
        assertTrue(shown(main) instanceof ShoppingCartFragment);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rbHomePage).performClick();
        assertTrue(shown(main) instanceof HomePageFragment);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次离开示例商店", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 第二次在 2 秒内：应用退出进程（这里拦下 System.exit）
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        };
        System.setSecurityManager(noExit);
        try {
            main.dispatchKeyEvent(back);
            fail("没有退出");
        } catch (SecurityException exit) {
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertTrue(SharedPreferenceUtils.getPreferenceBoolean(main, "firstLoad"));
    }

    @Test
    public void cartTabRefreshesThroughCartListener() throws Exception {
        String mobile = newUser();
        login(mobile);
        MainActivity main = startMain();
        main.findViewById(R.id.rbShoppingCart).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor("空购物车", () -> main.findViewById(R.id.rlCartEmpty).isShown());
        ExpandableListView cart = main.findViewById(R.id.expandableListView);

        // 在别处加入购物车后回到购物车标签：列表经监听重新加载
        reply(OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/Add")
                .addParams("productID", "102").addParams("count", "2").build());
        assertEquals(1, Shop.users.get(mobile).carts.size());
        main.findViewById(R.id.rbHomePage).performClick();
        main.findViewById(R.id.rbShoppingCart).performClick();
        waitFor("购物车刷新", () -> cart.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, Shop.users.get(mobile).carts.get(0).get("count").getAsInt());
    }
}
