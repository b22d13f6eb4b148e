/*
 * Tests the version update prompt on the welcome page. @Before raises the server's version entry
 * "2" to "1.1" with a description, and @After restores it, so each test opens the welcome page to
 * an update dialog. The download test first has the app delete a file that does not match the
 * app's package and signature. It then gives the app and the archive the same signature through
 * the shadow package manager and expects an install intent. The forced-update test keeps the user
 * on the welcome page even after the countdown ends.
 */
package com.nortano.ysysshop.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.WelcomeActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import shopserver.Shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 版本更新：服务端版本比本应用新时在欢迎页提示；下载安装包并交给系统安装，强制更新时留在欢迎页
 */
public class UpdateTest extends ShopTestBase {

    /**
     * The version entry as it was before this test changed it.
     */
    private JsonObject saved;

    /** 服务端发布一个新版本 */
    @Before
    public void publishNewVersion() {
        JsonObject version = Shop.data.getAsJsonObject("version").getAsJsonObject("2");
        saved = version.deepCopy();
        version.addProperty("systemNumber", "1.1");
        version.addProperty("description", "购物车支持批量结算");
    }

    @After
    public void restoreVersion() {
        Shop.data.getAsJsonObject("version").add("2", saved);
    }

    private static Dialog updateDialog() {
        // Waits until any dialog has been shown; the latest one is taken to be the update dialog.
        waitFor("更新提示", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadInstallsOnlyThisAppsPackage() throws Exception {
        // Mounted external storage is needed for the file under the external storage directory
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity welcome = SplashTest.launch();
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("购物车支持批量结算", ((TextView) dialog.findViewById(R.id.tvUpdateMessage)).getText().toString());

        // 包名和签名与本应用不一致的安装包下载后删掉，不安装
        File apk = new File(Environment.getExternalStorageDirectory(), "ysysshop.apk");
        // The file is created first, so its deletion after the tap can be observed.
        assertTrue(apk.createNewFile());
        dialog.findViewById(R.id.btnUpdateRight).performClick();
        waitFor("删掉安装包", () -> !apk.exists());
        // No archive info is registered for this file, so it is deleted and no install intent is
        // started.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // 本应用签名的安装包交给系统安装
        Signature signature = new Signature("5ee1");
        PackageManager packageManager = welcome.getPackageManager();
        // The app's own package info and the archive info below are given the same package name
        // and signature.
        shadowOf(packageManager).getInternalMutablePackageInfo(welcome.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = welcome.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(packageManager).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        dialog.findViewById(R.id.btnUpdateRight).performClick();
        waitFor("安装", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must hold exactly the bytes of target/resources.ap_.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")), Files.readAllBytes(apk.toPath()));

        // 以后再说：不是强制更新，关闭提示
        dialog.findViewById(R.id.btnUpdateLeft).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateKeepsUserOnSplash() {
        // updateType "2" is the value this test treats as a forced update.
        Shop.data.getAsJsonObject("version").getAsJsonObject("2").addProperty("updateType", "2");
        // 广告页：不点提示框，倒计时走完也留在欢迎页
        SharedPreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "CurrGuidePageContent", SplashTest.imageSet());
        WelcomeActivity welcome = SplashTest.launch();
        Dialog dialog = updateDialog();
        TextView countdown = welcome.findViewById(R.id.tvCountdowm);
        waitFor("倒计时结束", () -> "0s".equals(countdown.getText().toString()));
        // Even after the countdown ends at "0s", the welcome page neither finishes nor starts
        // another activity.
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // With a forced update, the left button only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btnUpdateLeft).performClick();
        assertEquals("此次更新为必更新版本，请您更新。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
