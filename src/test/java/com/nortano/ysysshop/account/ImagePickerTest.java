/*
 * Drives the image-selection library the way a calling page would: a plain Activity starts
 * ImageSelectActivity for a result, three images are put in the MediaStore, and storage permission
 * is granted on first use. The first picker answers the grant by starting a second picker, so the
 * tests work on that second one. Robolectric's recorded intents and receiveResult move results
 * between the pages by hand, with the second picker's answer returned through the first.
 */
package com.nortano.ysysshop.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.velrovo.library.bean.Media;
import com.velrovo.library.ui.ImageActivity;
import com.velrovo.library.ui.ImageSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 图片选择库：调用方按 README 的例子启动选择页，在表格里勾选、在预览页里改选，点完成拿回路径
 */
public class ImagePickerTest extends ShopTestBase {

    /** 调用方启动的选择页：第一次使用时它申请权限，允许后再开一个选择页 */
    private ImageSelectActivity first;
    /**
     * The request the first picker made to open the second; its intent is reused when the second
     * picker's result is handed back to the first.
     */
    private ShadowActivity.IntentForResult second;

    /** 媒体库里放三张图，调用方启动选择页（多选、最多 max 张、不显示拍照），第一次使用时允许读存储 */
    private ImageSelectActivity startPicker(int max) {
        // A bare Activity is enough as the caller; only its recorded startActivityForResult is
        // used.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, ImageSelectActivity.class);
        intent.putExtra("max_select_count", max);
        intent.putExtra("select_count_mode", 1);
        intent.putExtra("show_camera", false);
        caller.startActivityForResult(intent, 1);
        for (int i = 0; i < 3; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The images are inserted before the picker is built, so they are there when it loads
            // its grid.
            caller.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        first = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        String[] permissions = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The grant is recorded on the application first, then the callback is invoked directly
        // with a granted result.
        first.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        second = shadowOf(first).getNextStartedActivityForResult();
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, second.intent).setup().get();
        // grid() is null until the layout holds a GridView, so it is checked first; three children
        // means every inserted image is shown.
        waitFor("图片表格", () -> grid(picker) != null && grid(picker).getChildCount() == 3);
        return picker;
    }

    private static GridView grid(Activity picker) {
        // The GridView is the first child of the image_grid container, not the container itself.
        return (GridView) ((ViewGroup) picker.findViewById(R.id.image_grid)).getChildAt(0);
    }

    private static String path(Activity picker, int i) {
        return ((Media) grid(picker).getItemAtPosition(i)).path;
    }

    /** 点第 i 张图右上角的勾 */
    private static void check(Activity picker, int i) {
        ((ViewGroup) grid(picker).getChildAt(i)).getChildAt(1).performClick();
    }

    /** 点第 i 张图打开预览页，返回预览页 */
    private static ShadowActivity.IntentForResult preview(Activity picker, int i) {
        // Position and id are both i; the picker answers by starting ImageActivity for a result,
        // which is read back from the shadow.
        grid(picker).performItemClick(grid(picker).getChildAt(i), i, i);
        return shadowOf(picker).getNextStartedActivityForResult();
    }

    @Test
    public void picksImagesAndReturnsThem() {
        ImageSelectActivity picker = startPicker(2);
        Button done = picker.findViewById(R.id.commit);
        check(picker, 0);
        check(picker, 1);
        // The button shows selected/maximum, so two checks with max 2 read 完成(2/2).
        assertEquals("完成(2/2)", done.getText().toString());
        check(picker, 2);
        // A third check beyond max 2 is refused with this toast rather than selected.
        toast("已经达到最高选择数量");

        // 在预览页里取消第二张，回到表格
        ShadowActivity.IntentForResult request = preview(picker, 1);
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, request.intent).setup().get();
        ((CheckBox) image.findViewById(R.id.check_image)).performClick();
        // The preview page sets its result on back press; that result is delivered to the picker
        // by hand with the same request intent.
        image.onBackPressed();
        shadowOf(picker).receiveResult(request.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        // The deselection made in the preview shows up in the picker, 2 → 1, leaving room for
        // image 2.
        assertEquals("完成(1/2)", done.getText().toString());
        check(picker, 2);

        done.performClick();
        // 结果经第一个选择页交给调用方
        shadowOf(first).receiveResult(second.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // The returned paths are images 0 and 2 in that order, image 1 having been unchecked in
        // the preview.
        assertEquals(Arrays.asList(path(picker, 0), path(picker, 2)), shadowOf(first).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void previewCountsPreselectedImageOnce() {
        // 已选一张、最多两张：在预览页里取消再勾上，不算超过上限
        ImageSelectActivity picker = startPicker(2);
        check(picker, 0);
        ShadowActivity.IntentForResult request = preview(picker, 0);
        // Clears toasts from the earlier steps so the null check below only sees toasts raised in
        // the preview.
        ShadowToast.reset();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, request.intent).setup().get();
        CheckBox box = image.findViewById(R.id.check_image);
        box.performClick();
        box.performClick();
        // Unchecking and re-checking the preselected image keeps the count at 1 of 2, so no limit
        // toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
        // 翻到没选的第二张，点勾选中的是这一张
        ((ViewPager) image.findViewById(R.id.view_pager)).setCurrentItem(1);
        box.performClick();
        image.onBackPressed();
        // The preview returns its own list under image_select_list: the preselected image 0 plus
        // image 1 checked on page 1.
        assertEquals(Arrays.asList(path(picker, 0), path(picker, 1)), shadowOf(image).getResultIntent().getStringArrayListExtra("image_select_list"));
    }
}
