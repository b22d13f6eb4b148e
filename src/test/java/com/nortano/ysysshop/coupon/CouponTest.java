/*
 * Covers the coupon center XiCouponActivity in its claiming mode and in its usable-coupons mode.
 * open builds the activity and waits until the category tabs, which follow Shop.data categories,
 * reach the expected count. couponList then finds the page whose index argument equals a category
 * id and waits for its rows. Tests click rows and check both the UI (fireworks, toasts) and the
 * buyer's coupon list on the server.
 */
package com.nortano.ysysshop.coupon;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.obrolio.firework_core.FireWorkView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 领券中心、我的可用优惠券
 */
public class CouponTest extends ShopTestBase {

    /** 像首页的优惠券入口那样打开领券中心（canUse 为 true 时像“我的”里的入口），等到分类标签出齐 */
    private static XiCouponActivity open(boolean canUse, int tabs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiCouponActivity.class);
        // This extra switches the activity to usable-coupons mode, where the title view is visible
        // and clicking a row does not claim again.
        if (canUse) intent.putExtra("CanUserCoupon", "CanUserCoupon");
        XiCouponActivity activity = Robolectric.buildActivity(XiCouponActivity.class, intent).setup().get();
        TabLayout tabLayout = activity.findViewById(R.id.tabLayoutCoupon);
        // Nine tabs appear normally; the test that adds a category expects ten.
        waitFor("分类标签", () -> tabLayout.getTabCount() == tabs);
        return activity;
    }

    /** 分类 categoryId 那一页的券列表，等到有 rows 行 */
    private static ListView couponList(XiCouponActivity activity, int categoryId, int rows) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their index argument, which holds the category id (for example
            // 26 for the home category, 0 for the general page). Their order in the fragment
            // manager does not matter.
            if (page.getArguments().getInt("index") != categoryId) continue;
            ListView list = page.getView().findViewById(R.id.lvCoupon);
            waitFor("券列表", () -> list.getChildCount() == rows);
            return list;
        }
        // Throwing stops a wrong category id from silently returning null.
        throw new AssertionError("没有分类 " + categoryId + " 的页");
    }

    @Test
    public void collectCouponPlaysFireworks() throws Exception {
        String mobile = newUser();
        login(mobile);
        // 临时多一个分类：标签页与各页的券都跟着服务端的分类走
        JsonObject extra = new JsonObject();
        extra.addProperty("id", 300);
        extra.addProperty("name", "母婴");
        JsonArray categories = Shop.data.getAsJsonArray("categories");
        categories.add(extra);
        XiCouponActivity activity;
        // The extra category is removed in finally once the tabs exist, so Shop.data is restored
        // even if open times out.
        try {
            activity = open(false, 10);
        } finally {
            categories.remove(extra);
        }
        TabLayout tabLayout = activity.findViewById(R.id.tabLayoutCoupon);
        assertEquals("家居", tabLayout.getTabAt(2).getText().toString());
        assertEquals("母婴", tabLayout.getTabAt(9).getText().toString());
        tabLayout.getTabAt(2).select();

        ListView list = couponList(activity, 26, 1);
        View row = list.getChildAt(0);
        assertEquals("家居", text(row, R.id.tvCouponClassName));
        // 烟花放着时主线程一直在跑动画帧，所以记下加进来的烟花，等它 5 秒后停下并移走
        ViewGroup fireworks = ((View) list.getParent()).findViewById(R.id.linearLayout);
        // The listener records every view added, since the firework removes itself after playing
        // and would otherwise leave nothing to check.
        List<View> played = new ArrayList<>();
        fireworks.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                played.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        row.performClick();
        // Exactly one view was added and none remain, so a single firework played and was then
        // removed.
        waitFor("烟花停止", () -> played.size() == 1 && fireworks.getChildCount() == 0);
        assertTrue(played.get(0) instanceof FireWorkView);
        assertEquals(1, Shop.users.get(mobile).coupons.size());
        // Claiming the category 26 row gives the buyer coupon 4.
        assertEquals(4, Shop.users.get(mobile).coupons.get(0).get("id").getAsInt());

        // Snapshot of live threads before the repeat click; any new thread named Timer- afterwards
        // would mean a timer started for a claim that failed.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        row.performClick();
        toast("您已经领取过啦(*＾-＾*)");
        assertEquals(1, Shop.users.get(mobile).coupons.size());
        // 没领到时不开定时器线程
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), threads.contains(thread) || !thread.getName().startsWith("Timer-"));
        }
    }

    @Test
    public void usableCouponsListedAndNotReceivedAgain() throws Exception {
        String mobile = newUser();
        login(mobile);
        for (String id : new String[]{"1", "2"}) {
            reply(OkHttpUtils.get().url("http://www.shop.example/api/UserCouponAPI/Receive").addParams("id", id).build());
        }
        // 第二张已经用掉
        Shop.users.get(mobile).coupons.get(1).addProperty("useTime", "2017-06-01 10:00:00");

        // Setting useTime marks the second coupon used, so the usable list below shows only one
        // row.
        XiCouponActivity activity = open(true, 9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCouponTitle).getVisibility());
        ListView list = couponList(activity, 0, 1);
        View row = list.getChildAt(0);
        assertEquals("全场通用券", text(row, R.id.tvClassName));
        // The claim-all image is hidden in usable mode.
        assertEquals(View.GONE, row.findViewById(R.id.imgCollectAll).getVisibility());

        row.performClick();
        ViewGroup fireworks = ((View) list.getParent()).findViewById(R.id.linearLayout);
        // 若点击又去领取，等它的应答回来
        waitForReplies();
        // No toast, no firework and still two coupons show that the click did not claim anything.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, fireworks.getChildCount());
        assertEquals(2, Shop.users.get(mobile).coupons.size());
    }
}
