/*
 * Tests WelcomeActivity. launch starts it from the launcher intent. imageSet builds the string the
 * app keeps under "CurrGuidePageContent"; storing it beforehand marks the images as unchanged, so
 * the welcome page shows the advert and countdown instead of the guide. Other tests reorder and
 * break the "503" adverts to check guide order and a server refusal, and turn the network off to
 * check the no-network overlay and its retry.
 */
package com.nortano.ysysshop.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.ui.WelcomeActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Shop;
import shopserver.ShopServer;
import shopserver.StartApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 欢迎页：图片没变时显示广告图并倒计时 3 秒（引导页见 StartTest）；没有网络时显示无网页面，点击重试
 */
public class SplashTest extends ShopTestBase {

    /** 像桌面启动器那样启动应用 */
    static WelcomeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent is what a home screen launcher would send.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** 服务端 503 广告的图片地址连在一起（按 sort 排好），最后一张是广告图 */
    public static String imageSet() {
        StringBuilder urls = new StringBuilder();
        // Uses the fixture's array order, so it matches the app's stored value only when that
        // order already follows sort.
        for (JsonElement advert : Shop.data.getAsJsonObject("adverts").getAsJsonArray("503")) {
            urls.append(advert.getAsJsonObject().get("image").getAsString());
        }
        return urls.toString();
    }

    private static String nextActivity(WelcomeActivity welcome) {
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void advertWithCountdownWhenImagesUnchanged() {
        // 上次启动已存下这组图片：广告图、跳过和倒计时，到 0s 进入主页
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putPreference(context, "CurrGuidePageContent", imageSet());
        // 倒计时中离开的欢迎页（它的倒计时先开始）不再进入主页
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        TextView leftCountdown = left.get().findViewById(R.id.tvCountdowm);
        waitFor("倒计时", () -> leftCountdown.getText().length() > 0);
        left.pause().stop().destroy();
        WelcomeActivity advert = launch();
        TextView countdown = advert.findViewById(R.id.tvCountdowm);
        waitFor("倒计时", () -> countdown.getText().length() > 0);
        assertEquals(View.VISIBLE, advert.findViewById(R.id.tvSkip).getVisibility());
        assertEquals(View.GONE, advert.findViewById(R.id.welcomeViewPager).getVisibility());
        // The advert page finishes itself when the countdown ends.
        waitFor("倒计时结束", advert::isFinishing);
        assertEquals("0s", countdown.getText().toString());
        assertEquals(MainActivity.class.getName(), nextActivity(advert));
        // The destroyed page started nothing, so its countdown did not open the main page after
        // destroy.
        assertNull(nextActivity(left.get()));
    }

    @Test
    public void guideFollowsSortSurvivesMissingPictureAndRefusal() {
        JsonArray adverts = Shop.data.getAsJsonObject("adverts").getAsJsonArray("503");
        JsonArray saved = adverts.deepCopy();
        try {
            // sort 倒序且从 1 开始：最后一项排最前，它的图片取不到；第一项是广告图
            StringBuilder sorted = new StringBuilder();
            for (int i = 0; i < adverts.size(); i++) {
                // sort is size - i; with 3 adverts the sorts are 3, 2 and 1, so the last item,
                // with sort 1, comes first.
                adverts.get(i).getAsJsonObject().addProperty("sort", adverts.size() - i);
                if (i == adverts.size() - 1) adverts.get(i).getAsJsonObject().addProperty("image", "http://www.shop.example/img/none.png");
                // Inserting at 0 builds the concatenation in reverse array order, which is
                // ascending sort order.
                sorted.insert(0, adverts.get(i).getAsJsonObject().get("image").getAsString());
            }
            WelcomeActivity guide = launch();
            ViewPager pager = guide.findViewById(R.id.welcomeViewPager);
            waitFor("引导页", () -> pager.getAdapter() != null);
            // Only the advert entry is left out of the guide, so the entry whose picture cannot be
            // loaded still gets a page.
            assertEquals(adverts.size() - 1, pager.getAdapter().getCount());
            assertEquals(sorted.toString(), SharedPreferenceUtils.getPreferenceString(guide, "CurrGuidePageContent"));

            // 后台拒绝：留在欢迎页，记下的图片不变
            ShopServer.route("/api/AdvertAPI/GetList", req -> ShopServer.fail("系统繁忙"));
            WelcomeActivity refused = launch();
            waitForReplies();
            assertFalse(refused.isFinishing());
            // The stored image set still equals the one saved by the previous launch.
            assertEquals(sorted.toString(), SharedPreferenceUtils.getPreferenceString(refused, "CurrGuidePageContent"));
        } finally {
            // Restores the original adverts and default routes whatever the outcome.
            Shop.data.getAsJsonObject("adverts").add("503", saved);
            StartApi.register();
        }
    }

    @Test
    public void noNetworkOverlayRetriesOnTapThenSkip() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putPreference(context, "CurrGuidePageContent", imageSet());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored mid-test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        WelcomeActivity welcome = launch();
        View noNet = welcome.findViewById(R.id.rlNoNet);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertEquals("请确认您的网络连接", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Once the network is back, tapping the overlay retries and hides it.
        noNet.performClick();
        assertEquals(View.GONE, noNet.getVisibility());
        View skip = welcome.findViewById(R.id.tvSkip);
        // The skip button appears once the advert page shows, which follows from the image set
        // stored above.
        waitFor("广告页", () -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(welcome));
    }
}
