/*
 * Exercises each profile editor reached from the settings screen: avatar upload through gallery
 * pick and clipping, birthday and anniversary dates, email, nickname, identity and mobile binding,
 * and the refusals for bad input. settings logs in, sets a known pay password and opens settings
 * from a loaded me tab, so every editor starts with real profile data. start then opens one row's
 * screen from that settings activity. Results are checked on both sides: the toasts the app shows
 * and the Shop.users fields the server changed.
 */
package com.nortano.ysysshop.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.ui.BindEmailActivity;
import com.nortano.ysysshop.ui.BindIdentityActivity;
import com.nortano.ysysshop.ui.BindMobileNumActivity;
import com.nortano.ysysshop.ui.BindNickNameActivity;
import com.nortano.ysysshop.ui.ClipImageActivity;
import com.nortano.ysysshop.ui.ModifyBirthdayActivity;
import com.nortano.ysysshop.ui.UserSetActivity;
import com.nortano.ysysshop.utils.FileUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import shopserver.Shop;
import shopserver.ShopServer;

import static com.nortano.ysysshop.account.LoginTest.captcha;
import static com.nortano.ysysshop.account.LoginTest.open;
import static com.nortano.ysysshop.account.LoginTest.type;
import static com.nortano.ysysshop.account.PersonalCenterTest.meTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 个人资料的修改：头像、生日纪念日、邮箱、手机号、用户名、实名认证，都从"我的"页的设置图标进去
 */
public class ProfileEditTest extends ShopTestBase {

    /** 登录（支付密码 123456），打开"我的"页等资料显示，再点设置图标 */
    private static UserSetActivity settings(String mobile) throws Exception {
        login(mobile);
        // The pay password is set straight on the server user because the email and mobile editors
        // ask for it; 123456 is typed back there.
        Shop.users.get(mobile).payPwd = "123456";
        // meTab(mobile) waits until the profile has loaded, so the settings Intent carries the
        // user data.
        return Robolectric.buildActivity(UserSetActivity.class, open(meTab(mobile), R.id.imgSetIcon)).setup().get();
    }

    private static Activity start(Activity from, int row, Class<? extends Activity> screen) {
        // Building the screen from the Intent that the row click started passes the same extras
        // the app would.
        return Robolectric.buildActivity(screen, open(from, row)).setup().get();
    }

    /** 边长 size 的图片文件；noise 为随机像素（PNG 压不小） */
    private static File picture(int size, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise image identical on every run, so its size against the 50KB
        // limit is stable.
        Random random = new Random(1);
        // Pixels are filled row by row, with index i going to x = i % size and y = i / size.
        // OR-ing 0xff000000 makes the random pixels fully opaque. The solid colour compresses to a
        // tiny PNG, while 200 by 200 random pixels hold about 120000 bytes of colour that PNG
        // cannot squeeze below 50KB.
        for (int i = 0; i < size * size; i++) bitmap.setPixel(i % size, i / size, noise ? random.nextInt() | 0xff000000 : 0xff3366cc);
        // The file is written to the app's cache dir so the app can open it through the file Uri.
        File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void avatarFromGalleryIsClippedAndUploaded() throws Exception {
        String mobile = newUser();
        UserSetActivity set = settings(mobile);
        // The storage read permission is granted before the head row is clicked, so the gallery
        // path is taken straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        set.findViewById(R.id.rlModifyHead).performClick();
        // The head row opens a popup, and the gallery entry is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rlFromPhoto).performClick();
        // 在相册里选一张图，裁剪页打开
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        // Returning a file Uri as the gallery result makes the settings screen start the clipper
        // for a result.
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, false))));
        ShadowActivity.IntentForResult clip = shadowOf(set).getNextStartedActivityForResult();
        assertEquals("1", clip.intent.getStringExtra("type"));
        Activity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        clipper.findViewById(R.id.btnClipOk).performClick();
        // The clipper's result Intent carries the clipped file's Uri, which is later compared byte
        // for byte with the upload.
        Intent clipped = shadowOf(clipper).getResultIntent();
        File head = new File(FileUtils.getSdCardPath() + "ShopStore/headPic.png");
        // The cached head file is deleted first, so the later exists() check proves that this
        // upload wrote it.
        head.delete();
        // Handing the clipper's own result code and Intent back to settings mimics the system
        // returning from the clipper.
        shadowOf(set).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), clipped);

        Shop.User user = Shop.users.get(mobile);
        // The photo field changes to a server upload URL only once the upload has been stored.
        waitFor("头像上传", () -> user.photo.startsWith("http://www.shop.example/upload/"));
        // Outstanding responses are handled before the stored URL is read from preferences.
        waitForReplies();
        assertEquals(user.photo, SharedPreferenceUtils.getPreferenceString(set, "headIconUrl"));
        // 新头像的地址取回的是裁剪后的图片
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(user.photo).build()).execute()) {
            // A fresh OkHttpClient without the app's cookies fetches the URL. The bytes must equal
            // the clipped file, not the original 400px image.
            assertArrayEquals(Files.readAllBytes(new File(clipped.getData().getPath()).toPath()), served.body().bytes());
        }
        // "我的"页存下新头像，下次打开先显示它
        assertTrue(head.exists());

        // 超过 50KB 的不上传
        String photo = user.photo;
        // The result is sent as if it came from the clipper. A 200px noise PNG is above 50KB, so
        // it is refused before upload and the photo URL stays the same.
        shadowOf(set).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(200, true))));
        toast("头像最大50kb呦");
        assertEquals(photo, user.photo);
    }

    @Test
    public void birthdayPickedKeepsWeddingDay() throws Exception {
        String mobile = newUser();
        Shop.User user = Shop.users.get(mobile);
        // Server dates use the yyyy-MM-ddTHH:mm:ss form, but the screen shows only the date parts.
        user.birthDay = "1990-05-20T00:00:00";
        user.weddingDay = "2015-10-01T00:00:00";
        UserSetActivity set = settings(mobile);
        Activity dates = start(set, R.id.rlModifyBirthday, ModifyBirthdayActivity.class);
        // dates joins the six fields: birthday year, month and day, then anniversary year, month
        // and day.
        assertEquals("1990-05-20-2015-10-01", dates(dates));
        dates.findViewById(R.id.rlBirthday).performClick();
        // Confirming the birthday picker gives 2016-05-20 and leaves the anniversary fields
        // untouched.
        pressOk();
        assertEquals("2016-05-20-2015-10-01", dates(dates));
        dates.findViewById(R.id.btnModifyDay).performClick();
        toast("修改成功");
        assertTrue(dates.isFinishing());
        // The birthday changes on the server, and the wedding day is sent back unchanged with the
        // same time part.
        assertEquals("2016-05-20T00:00:00", user.birthDay);
        assertEquals("2015-10-01T00:00:00", user.weddingDay);
        // 刷新后的资料存回本地，再打开显示新日期
        DaoMaster master = new DaoMaster(new DaoMaster.OpenHelper(set, "userinfo.db", null).getReadableDatabase());
        // The app's local userinfo.db is opened through DaoMaster. Its first stored row must
        // contain the new date, which proves the refreshed profile was saved before the screen is
        // reopened.
        waitFor("资料刷新", () -> master.newSession().getDbUserInfoDao().queryBuilder().list().get(0).getUserInfo().contains("2016-05-20"));
        assertEquals("2016-05-20-2015-10-01", dates(start(set, R.id.rlModifyBirthday, ModifyBirthdayActivity.class)));
    }

    @Test
    public void datesNotSetYet() throws Exception {
        String mobile = newUser();
        // A birthday of null and a wedding day of "" both count as not set.
        Shop.users.get(mobile).birthDay = null;
        Shop.users.get(mobile).weddingDay = "";
        Activity dates = start(settings(mobile), R.id.rlModifyBirthday, ModifyBirthdayActivity.class);
        dates.findViewById(R.id.rlMemorialday).performClick();
        pressOk();
        dates.findViewById(R.id.btnModifyDay).performClick();
        toast("修改成功");
        // The unset birthday comes back as an empty string, while the memorial day gets the
        // picker's date.
        assertEquals("", Shop.users.get(mobile).birthDay);
        assertEquals("2016-05-20T00:00:00", Shop.users.get(mobile).weddingDay);
    }

    private static String dates(Activity activity) {
        int[] ids = {R.id.etModifyBirYear, R.id.etModifyBirMonth, R.id.etModifyBirDay,
                R.id.etModifyMemorialYear, R.id.etModifyMemorialMonth, R.id.etModifyMemorialDay};
        StringBuilder text = new StringBuilder();
        // The separator goes before every field but the first, which gives for example
        // 1990-05-20-2015-10-01.
        for (int id : ids) text.append(text.length() == 0 ? "" : "-").append(text(activity, id));
        return text.toString();
    }

    @Test
    public void bindEmailMobileNameAndIdentity() throws Exception {
        String mobile = newUser();
        UserSetActivity set = settings(mobile);
        Shop.User user = Shop.users.get(mobile);

        Activity email = start(set, R.id.rlModifyBindEmail, BindEmailActivity.class);
        // Each binding form reads its own captcha image first, and the typed code must match it.
        type(email, R.id.etImgCheckCodeE, captcha(email, R.id.imgCheckCodeE));
        String address = "u" + mobile + "@mail.example";
        type(email, R.id.etBindEmailE, address);
        type(email, R.id.etMobileNumE, mobile);
        type(email, R.id.etPayPasswordE, "123456");
        // The email code is issued only after the send button is pressed; ShopServer.emailCode
        // then reads it back for the address.
        email.findViewById(R.id.btnGetEmailCheckCodeE).performClick();
        toast("发送邮箱验证码成功");
        type(email, R.id.etEmailCheckCodeE, ShopServer.emailCode(address));
        email.findViewById(R.id.btnBindMobileNumSaveE).performClick();
        toast("恭喜您绑定成功");
        assertEquals(address, user.email);

        Activity nick = start(set, R.id.rlModifyNickname, BindNickNameActivity.class);
        // substring(7) keeps the last four digits of the 11-digit mobile, so the name is different
        // for each generated user.
        String name = "小明" + mobile.substring(7);
        type(nick, R.id.etBindNickNameN, name);
        nick.findViewById(R.id.btnBindNickNameN).performClick();
        toast("恭喜您绑定成功。");
        assertEquals(name, user.userName);

        Activity identity = start(set, R.id.rlModifyPersonalID, BindIdentityActivity.class);
        type(identity, R.id.etNameI, "张三");
        type(identity, R.id.etRealityIDI, "11010519491231002X");
        identity.findViewById(R.id.btnSaveIDI).performClick();
        toast("绑定成功。");
        assertEquals("11010519491231002X", user.idCard);

        Activity change = start(set, R.id.rlModifyMobleNum, BindMobileNumActivity.class);
        // "137" plus the last eight digits makes a new number of the same length.
        String newMobile = "137" + mobile.substring(3);
        type(change, R.id.etImgCheckCodeM, captcha(change, R.id.imgCheckCodeM));
        type(change, R.id.etMobileNumM, newMobile);
        type(change, R.id.etPayPwdM, "123456");
        change.findViewById(R.id.btnGetSmsCheckCodeM).performClick();
        toast("短信验证码已发送");
        type(change, R.id.etSmsCheckCodeM, ShopServer.smsCode(newMobile));
        change.findViewById(R.id.btnBindMobileNumSaveM).performClick();
        toast("手机号更换成功");
        // The same User object is re-keyed under the new number, and the old key is removed.
        assertSame(user, Shop.users.get(newMobile));
        assertNull(Shop.users.get(mobile));

        // A fresh GetUserInfo reply, fetched after the mobile change, must include every value
        // bound above.
        String info = reply(OkHttpUtils.get().url("http://api.shop.example/api/UserAPI/GetUserInfo").build());
        for (String value : new String[]{address, name, "张三", newMobile}) assertTrue(info, info.contains(value));
    }

    @Test
    public void bindRefusals() throws Exception {
        // A second user holds the name, so the nickname clashes.
        String taken = newUser();
        Shop.users.get(taken).userName = "已有的名字";
        String mobile = newUser();
        UserSetActivity set = settings(mobile);

        Activity nick = start(set, R.id.rlModifyNickname, BindNickNameActivity.class);
        type(nick, R.id.etBindNickNameN, "已有的名字");
        nick.findViewById(R.id.btnBindNickNameN).performClick();
        toast("用户名已存在哦，请更换。");

        Activity identity = start(set, R.id.rlModifyPersonalID, BindIdentityActivity.class);
        type(identity, R.id.etNameI, "张三");
        // Ten digits, too short to be accepted as an identity number.
        type(identity, R.id.etRealityIDI, "1101051949");
        identity.findViewById(R.id.btnSaveIDI).performClick();
        toast("请检查身份证号信息是否正确");

        // 邮箱：填的手机号须是本人的
        Activity email = start(set, R.id.rlModifyBindEmail, BindEmailActivity.class);
        // The other required fields get filler values, so only the mobile check can fail.
        for (int id : new int[]{R.id.etImgCheckCodeE, R.id.etPayPasswordE, R.id.etEmailCheckCodeE}) type(email, id, "1234");
        type(email, R.id.etBindEmailE, "a@mail.example");
        // taken belongs to the other user, so the email binding is refused.
        type(email, R.id.etMobileNumE, taken);
        email.findViewById(R.id.btnBindMobileNumSaveE).performClick();
        toast("请输入绑定的手机号");

        // 换手机号：支付密码不对时显示服务端的提示
        Activity change = start(set, R.id.rlModifyMobleNum, BindMobileNumActivity.class);
        // Only the new mobile and a wrong pay password are filled in. The refusal shown is the
        // server's pay-password message.
        type(change, R.id.etMobileNumM, "13700000000");
        type(change, R.id.etPayPwdM, "999999");
        change.findViewById(R.id.btnBindMobileNumSaveM).performClick();
        toast("支付密码错误");
        // None of the refused edits reached the server: the other user's name and this user's
        // mobile are unchanged.
        assertEquals("已有的名字", Shop.users.get(taken).userName);
        assertEquals(mobile, Shop.users.get(mobile).mobile);
    }
}
