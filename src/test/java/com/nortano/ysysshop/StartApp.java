/*
 * Launches the app twice from its launcher intent against the shop server and, for each page
 * reached, prints the visible view tree and saves a PNG of the window. The first launch shows the
 * guide because stored preferences were just cleared; the second, within the same test, keeps what
 * the first stored and so passes through the advert page to the main page. Every step waits with
 * waitFor for server data and images before show() captures the page.
 */
package com.nortano.ysysshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortano.ysysshop.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（mvn test -Dtest=StartApp，普通测试不跑）：启动商城后台替身，像桌面启动器那样打开应用，
 * 打印每个页面显示的内容，并把页面画成 target/start/*.png。
 * 第一次启动显示引导页，翻到最后一页点"进入主页"；第二次启动显示广告页，倒计时 3 秒后自己进入主页。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopTestBase {

    @Test
    public void start() throws Exception {
        // 第一次启动：引导页
        Activity guidePage = launch();
        ViewPager guide = guidePage.findViewById(R.id.welcomeViewPager);
        // getAdapter() is used right after, so the wait must end with an adapter set.
        waitFor("引导页", () -> guide.getAdapter() != null);
        // 翻到最后一页
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        show(guidePage, "1-guide");
        guidePage.findViewById(R.id.buttonHome).performClick();
        // Only the class name of the started intent is printed; the main page is built later from
        // the advert page's intent.
        System.out.println("点\"进入主页\"后打开：" + shadowOf(guidePage).getNextStartedActivity().getComponent().getClassName());

        // 第二次启动：广告页与倒计时，然后主页
        Activity adPage = launch();
        TextView countdown = adPage.findViewById(R.id.tvCountdowm);
        ImageView ad = adPage.findViewById(R.id.imageViewPager);
        waitFor("广告图", () -> ad.getDrawable() != null && countdown.getText().length() > 0);
        show(adPage, "2-advert");
        // The advert page finishes itself after its countdown; the intent it started is then read
        // back and built into the main page.
        waitFor("倒计时结束", adPage::isFinishing);
        Intent next = shadowOf(adPage).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayoutSwitch);
        GridView goods = main.findViewById(R.id.homeGridView);
        ImageView recommend = main.findViewById(R.id.imgHomeRecommentSort04);
        // The banner's first child holds one ImageView per page; the wait below needs every one of
        // them to have a drawable.
        ViewGroup bannerPages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // 表格的前一行（列数个位置）是头部，后面才是商品；图片由 Glide 在后台线程下载
        waitFor("首页分类、轮播图、推荐与商品", () -> {
            for (int i = 0; i < bannerPages.getChildCount(); i++) {
                if (((ImageView) bannerPages.getChildAt(i)).getDrawable() == null) return false;
            }
            // goods.getCount() must exceed the column count because the first row is header: with
            // 2 columns, a count of 3 means at least one product.
            return bannerPages.getChildCount() > 0 && tabs.getTabCount() > 1 && goods.getCount() > goods.getNumColumns()
                    && recommend.getDrawable() != null;
        });
        show(main, "3-home");
        // 往下翻到商品列表
        goods.setSelection(goods.getNumColumns());
        waitFor("商品图片", () -> {
            for (int i = 0; i < goods.getChildCount(); i++) {
                ImageView image = goods.getChildAt(i).findViewById(R.id.imgHomeGoods);
                if (image == null || image.getDrawable() == null) return false;
            }
            return true;
        });
        show(main, "4-home-goods");
    }

    /** 从清单里找 MAIN/LAUNCHER 的活动，像桌面启动器那样启动它 */
    @SuppressWarnings("unchecked")
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is read from the manifest at run time; the cast is unchecked, hence
        // the suppression.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("启动 " + launcher.getName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** 打印页面的视图树（只列显示出来的视图和文字），并把整个窗口画成 PNG */
    private static void show(Activity activity, String name) throws Exception {
        // Pending main-thread work runs first so the latest layout and callbacks apply before the
        // tree is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        walk(activity.findViewById(android.R.id.content), "", tree);
        // The bitmap matches the laid-out window; the qualifier gives a 360 × 640 dp screen at
        // xhdpi, i.e. 2 pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // mkdirs creates target/start when missing; the quality argument is ignored because PNG is
        // lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + " -> " + file.getPath() + "\n" + tree);
    }

    private static void walk(View view, String indent, StringBuilder tree) {
        // 隐藏的和在屏幕外的（如 ViewPager 的其他页）不列
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        tree.append(indent).append(view.getClass().getSimpleName());
        try {
            // NO_ID is -1, so only positive ids are looked up; ids without a resource entry throw
            // NotFoundException and stay unnamed.
            if (view.getId() > 0) tree.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        } catch (Resources.NotFoundException ignored) {
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            tree.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // The marker appears only once a drawable is set, so the printout shows which images have
        // loaded.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) tree.append(" [图片]");
        tree.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented by two more spaces.
                walk(((ViewGroup) view).getChildAt(i), indent + "  ", tree);
            }
        }
    }
}
