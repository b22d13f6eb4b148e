/*
 * Checks the launcher path end to end: the manifest's launcher is WelcomeActivity, a first launch
 * shows the guide whose "进入主页" button appears only on its last page, and the main page that button
 * opens shows tabs and products matching the shop server's data. Expected tab names and the first
 * product title are read from Shop.data rather than written into the test.
 */
package com.nortano.ysysshop;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.nortano.ysysshop.home.SplashTest;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.ui.WelcomeActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：桌面启动器打开欢迎页，首次启动翻完引导页点"进入主页"，主页的首页显示服务端的分类和商品
 */
public class StartTest extends ShopTestBase {

    @Test
    public void launcherReachesHomeWithServerCategoriesAndGoods() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager guide = welcome.findViewById(R.id.welcomeViewPager);
        waitFor("引导页", () -> guide.getAdapter() != null);
        // 记下这组图片；"进入主页"到最后一页才显示
        assertEquals(SplashTest.imageSet(), SharedPreferenceUtils.getPreferenceString(welcome, "CurrGuidePageContent"));
        assertEquals(View.GONE, welcome.findViewById(R.id.buttonHome).getVisibility());
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.buttonHome).getVisibility());
        welcome.findViewById(R.id.buttonHome).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayoutSwitch);
        GridView goods = main.findViewById(R.id.homeGridView);
        // 表格的第一行是头部（列数个位置），后面才是商品
        waitFor("首页分类与商品", () -> tabs.getTabCount() > 1 && goods.getCount() > goods.getNumColumns());
        List<String> expected = new ArrayList<>();
        // The first tab is fixed text; the rest must be the server's category names in their JSON
        // order.
        expected.add("首页");
        for (JsonElement category : Shop.data.getAsJsonArray("categories")) {
            expected.add(category.getAsJsonObject().get("name").getAsString());
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null", which fails the comparison
            // instead of throwing.
            shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(expected, shown);

        goods.setSelection(goods.getNumColumns());
        // The wait ends once the first visible child after scrolling has a tvHomeGoodsName view.
        waitFor("商品行", () -> goods.getChildAt(0).findViewById(R.id.tvHomeGoodsName) != null);
        // The first product shown must be the one referenced by the first entry of the "502"
        // advert list in Shop.data, compared by title.
        int first = Shop.data.getAsJsonObject("adverts").getAsJsonArray("502").get(0).getAsJsonObject().get("product").getAsInt();
        assertEquals(Shop.product(first).get("title").getAsString(),
                text(goods.getChildAt(0), R.id.tvHomeGoodsName));
    }
}
