/*
 * Runs the account settings screen: each settings row opens another activity, the avatar row opens
 * a bottom popup for camera or gallery, and the logout row asks for confirmation and then clears
 * local and server login state. An avatar is chosen in several steps: a permission check, then
 * takePhoto or pickImageFromGallery, then onActivityResult with REQUEST_CODE + 3 or + 4, then
 * startImageClip, and then REQUEST_CODE + 11. That last step decodes the cropped image, broadcasts
 * it, shows it and uploads it. The tempFile field is shared by onCreate, takePhoto,
 * onActivityResult and onSaveInstanceState. On start the avatar comes from the first stored user
 * row, and the intent's "userInfoData" may then replace it.
 */
package com.nortano.ysysshop.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.gson.Gson;
import com.mylhyl.superdialog.SuperDialog;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.EventBusBean;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.imageloder.RoundedCornersTransformation;
import com.nortano.ysysshop.utils.CacheUtils;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView headImage;
    /**
     * Built anew by each showAvatarPopup call; the camera, gallery and cancel cases in onClick
     * dismiss it, so they rely on the popup having been shown first.
     */
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Camera output target: set by initTempFile, passed to the camera as EXTRA_OUTPUT, read back
     * in result case REQUEST_CODE + 3, and saved under "tempFile" across recreation.
     */
    private File tempFile;

    private RelativeLayout modifyHeadLayout, modifyBirthdayLayout,
            modifyBindEmailLayout, modifyPayPasswordLayout,
            modifyMobileNumLayout, modifyPasswordLayout,
            modifyNicknameLayout, modifyPersonalIdLayout,
            modifyAddressLayout, logoutLayout, bindBankLayout;

    /**
     * 用于标记拍照或者打开相册功能
     */
    private final int REQUEST_CODE = 0x105;
    /**
     * Log tag used when the avatar upload fails.
     */
    private String tag = UserSetActivity.class.getSimpleName();

    /**
     * One handler serves both the settings rows wired in bindViews and the three popup rows wired
     * in showAvatarPopup, telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlModifyHead:
                showAvatarPopup();
                break;
            case R.id.rlModifyBirthday:
                startActivity(new Intent(this, ModifyBirthdayActivity.class));
                break;
            case R.id.rlModifyBindEmail:
                startActivity(new Intent(this, BindEmailActivity.class));
                break;
            case R.id.rlModifyMobleNum:
                startActivity(new Intent(this, BindMobileNumActivity.class));
                break;
            case R.id.rlModifyAddress:
                startActivity(new Intent(this, ManageAddressActivity.class));
                break;
            case R.id.rlModifyPassword:
                startActivity(new Intent(this, ResetLoginPwdActivity.class));
                break;
            case R.id.rlModifyPayPassword:
                startActivity(new Intent(this, ResetPayPwdActivity.class));
                break;
            case R.id.rlModifyNickname:
                startActivity(new Intent(this, BindNickNameActivity.class));
                break;
            case R.id.rlModifyPersonalID:
                startActivity(new Intent(this, BindIdentityActivity.class));
                break;
            case R.id.rlBindBank:
                startActivity(new Intent(this, ManageBlankCardActivity.class));
                break;
            case R.id.rlLogout:
                // On confirm, local state is cleared first (the login preference, the user table,
                // the LogOut event and the cache), so the device is offline even if the server
                // call then fails; shared_prefs, the cookie jar and finish() happen only once the
                // server answers.
                new SuperDialog.Builder(UserSetActivity.this)
                        .setRadius(10)
                        .setTitle("(O_O)?")
                        .setMessage("您真的要退出吗？")
                        .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                            @Override
                            public void onClick(View v) {
                                //更改登录状态为离线
                                SharedPreferenceUtils.putPreference(getApplicationContext(), "loginState", "Offline");
                                //用户信息置空
                                new DaoMaster(getReadableDb()).newSession().getDbUserInfoDao().deleteAll();

                                // Posted as a plain String, so only subscribers that accept String
                                // events receive it.
                                EventBus.getDefault().post("LogOut");

                                clearCache(); // 清空缓存

                                // 登录的会话Cookie由应用的Cookie罐带上
                                OkHttpUtils
                                        .post()
                                        .url("http://www.shop.example/api/UserAPI/Logout")
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(String response, int id) {
                                                clearSharedPrefs(UserSetActivity.this);
                                                // 清掉应用自己的Cookie罐，会话Cookie随之删除
                                                ClearableCookieJar cookieJar = (ClearableCookieJar) OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
                                                cookieJar.clear();
                                                cookieJar.clearSession();
                                                CacheUtils.clearAllCache(UserSetActivity.this);
                                                clearCache(); //清空缓存
                                                // Reached only from onResponse; if the request
                                                // errors, the activity stays open with local state
                                                // already cleared.
                                                finish();//销毁本activity
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {

                                            }
                                        });
                            }
                        })
                        .setNegativeButton("再看看", new SuperDialog.OnClickNegativeListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).build();
                break;
            case R.id.rlFromCamera:
                // The camera writes into tempFile on external storage, hence the write permission.
                // If the permission is missing, onRequestPermissionsResult resumes with
                // REQUEST_CODE + 1.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE + 1);
                } else {
                    takePhoto();
                }
                // The popup closes straight away on both branches, so the permission dialog or the
                // camera appears without it.
                popupWindow.dismiss();
                break;
            case R.id.rlFromPhoto:
                // If the permission is missing, onRequestPermissionsResult resumes with
                // REQUEST_CODE + 2.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE + 2);
                } else {
                    pickImageFromGallery();
                }
                popupWindow.dismiss();
                break;
            case R.id.rlFromCancel:
                popupWindow.dismiss();
                break;
        }

    }

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        context = this;
        bindViews();
        loadLocalAvatar();
        Intent intent = getIntent();
        if (intent != null) {
            CommonResultBean commonResultBean = intent.getParcelableExtra("userInfoData");
            if (commonResultBean != null)
                loadAvatar(commonResultBean);
        }
        // Restoring the saved path matters when the activity is recreated while the camera is
        // open: result case REQUEST_CODE + 3 must read the same file the camera wrote.
        initTempFile(savedInstanceState);
    }

    /**
     * Cookie jar that stores nothing: the clear methods and saveFromResponse do nothing, and
     * loadForRequest returns null.
     */
    private class NoOpCookieJar implements ClearableCookieJar {
        @Override
        public void clearSession() {

        }

        @Override
        public void clear() {

        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return null;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        }
    }


    /**
     * Builds the app's private shared_prefs folder path from the package name, e.g.
     * /data/data/<package>/shared_prefs, and hands it to deleteFile.
     */
    public static void clearSharedPrefs(Context context) {
        File dir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
        deleteFile(dir);
    }

    /**
     * A path that does not exist is skipped, so calling this twice is harmless.
     */
    private static void deleteFile(File file) {
        if (file.exists())
            file.delete();
    }

    /**
     * Reads the first stored user row. No row yet, or an empty stored string, skips loading and
     * leaves the view as laid out.
     */
    private void loadLocalAvatar() {
        List<DbUserInfo> userInfos = queryUserInfos();
        if (userInfos.size() > 0 && !TextUtils.isEmpty(userInfos.get(0).getUserInfo())) {
            CommonResultBean userInfoData = new Gson().fromJson(userInfos.get(0).getUserInfo(), CommonResultBean.class);
            // The stored row holds the server's user result as JSON; its photo field is the URL
            // that Glide loads.
            String headUrl = userInfoData.getData().getPhoto();
            Glide
                    .with(context)
                    .load(headUrl)
                    .bitmapTransform(new RoundedCornersTransformation(context))
                    .into(headImage);

        }
    }

    /**
     * Either restores the path saved by onSaveInstanceState or makes a new one named from the
     * current millisecond count, e.g. 123456 gives <external storage>/image/123456.jpg.
     */
    private void initTempFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        }
    }

    /**
     * When the server's photo equals its fixed placeholder URL, the bundled default drawable is
     * shown. Otherwise the URL comes from the "headIconUrl" preference that a previous upload
     * stored, not from the bean itself.
     */
    private void loadAvatar(CommonResultBean commonResultBean) {
        if (commonResultBean.getData().getPhoto().equals("http://www.demoshop.example/content/template/main/images/getAvatar.do.jpg")) {
            int resourceId = R.drawable.ysys_icon_head_default;
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resourceId);
            Glide
                    .with(context)
                    .load(uri)
                    .bitmapTransform(new RoundedCornersTransformation(context))
                    .into(headImage);
        } else {
            String headUrl = SharedPreferenceUtils.getPreferenceString(UserSetActivity.this, "headIconUrl");
            Glide
                    .with(context)
                    .load(headUrl)
                    .bitmapTransform(new RoundedCornersTransformation(context))
                    .into(headImage);
        }
    }


    /**
     * Each call builds a new OpenHelper on "userinfo.db" and opens it for reading.
     */
    private SQLiteDatabase getReadableDb() {
        DaoMaster.OpenHelper helper = null;
        if (null == helper) {
            helper = new DaoMaster.OpenHelper(UserSetActivity.this, "userinfo.db", null);
        }
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        return sqLiteDatabase;
    }

    /**
     * Returns every DbUserInfo row; loadLocalAvatar looks only at the first one.
     */
    public List<DbUserInfo> queryUserInfos() {
        DaoMaster master = new DaoMaster(getReadableDb());
        List<DbUserInfo> list = master.newSession().getDbUserInfoDao().queryBuilder().list();
        return list;
    }

    /**
     * headImage gets no listener; the avatar popup opens from the surrounding rlModifyHead row
     * instead.
     */
    private void bindViews() {
        logoutLayout = findViewById(R.id.rlLogout);
        logoutLayout.setOnClickListener(this);

        headImage = findViewById(R.id.imgSetHeadPic);

        modifyHeadLayout = findViewById(R.id.rlModifyHead);
        modifyHeadLayout.setOnClickListener(this);

        modifyBirthdayLayout = findViewById(R.id.rlModifyBirthday);
        modifyBirthdayLayout.setOnClickListener(this);

        modifyBindEmailLayout = findViewById(R.id.rlModifyBindEmail);
        modifyBindEmailLayout.setOnClickListener(this);

        modifyPayPasswordLayout = findViewById(R.id.rlModifyPayPassword);
        modifyPayPasswordLayout.setOnClickListener(this);

        modifyMobileNumLayout = findViewById(R.id.rlModifyMobleNum);
        modifyMobileNumLayout.setOnClickListener(this);

        modifyPasswordLayout = findViewById(R.id.rlModifyPassword);
        modifyPasswordLayout.setOnClickListener(this);

        modifyNicknameLayout = findViewById(R.id.rlModifyNickname);
        modifyNicknameLayout.setOnClickListener(this);

        modifyPersonalIdLayout = findViewById(R.id.rlModifyPersonalID);
        modifyPersonalIdLayout.setOnClickListener(this);

        modifyAddressLayout = findViewById(R.id.rlModifyAddress);
        modifyAddressLayout.setOnClickListener(this);

        bindBankLayout = findViewById(R.id.rlBindBank);
        bindBankLayout.setOnClickListener(this);
    }

    private void clearCache() {
        CacheUtils.clearAllCache(this);
    }

    /**
     * 弹出头像选择窗口
     */
    private void showAvatarPopup() {
        // The popup layout supplies rows with ids rlFromCamera, rlFromPhoto and rlFromCancel,
        // which onClick handles.
        View popupView = LayoutInflater.from(this).inflate(R.layout.headicon_select_pw_layout, null);
        RelativeLayout rlFromCamera = popupView.findViewById(R.id.rlFromCamera);
        RelativeLayout rlFromPhoto = popupView.findViewById(R.id.rlFromPhoto);
        RelativeLayout rlFromCancel = popupView.findViewById(R.id.rlFromCancel);
        rlFromCamera.setOnClickListener(this);
        rlFromPhoto.setOnClickListener(this);
        rlFromCancel.setOnClickListener(this);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_user_set, null);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to 50% while the popup shows. The dismiss listener restores
        // 1.0, so every way of closing the popup, whether a row or an outside touch, undoes the
        // dimming.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * 打开相册获取图片
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent = Intent.createChooser(intent, "请选择图片");
        // Result arrives in onActivityResult as REQUEST_CODE + 4, with the chosen image's uri in
        // data.
        startActivityForResult(intent, REQUEST_CODE + 4);
    }

    /**
     * 调用相机
     */
    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the image goes to tempFile. The result handler therefore reads
        // tempFile rather than the returned intent. Its folder is made again here, because
        // onCreate may have run before the storage permission was granted.
        ensureDirectory(tempFile.getParent());
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(takePhotoIntent, REQUEST_CODE + 3);
    }

    /**
     * A null uri does nothing. Otherwise ClipImageActivity gets the uri as data and type "1", and
     * its result returns as REQUEST_CODE + 11, which is 0x105 + 11 = 272.
     */
    public void startImageClip(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent();
            intent.setClass(UserSetActivity.this, ClipImageActivity.class);
            intent.putExtra("type", "1");
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE + 11);
        }
    }

    /**
     * With REQUEST_CODE = 0x105 = 261, the codes are 264 for the camera, 265 for the gallery and
     * 272 for the crop; results other than RESULT_OK are ignored in each case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE + 3: {
                if (resultCode == RESULT_OK) {
                    // The camera returns no image in the intent, because EXTRA_OUTPUT was set, so
                    // the crop is fed from tempFile.
                    startImageClip(Uri.fromFile(tempFile));
                }
                break;
            }
            case REQUEST_CODE + 4: {
                if (resultCode == RESULT_OK) {
                    startImageClip(data.getData());
                }
                break;
            }

            case REQUEST_CODE + 11: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The cropped image's uri is turned into a file path, from either the file
                        // scheme or the content scheme.
                        String path = getPathFromUri(getApplicationContext(), uri);

                        Bitmap bitmap = null;
                        bitmap = BitmapFactory.decodeFile(path);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Re-encoded as PNG; PNG is lossless, so the quality argument of 100 has
                        // no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();

                        //发送头像变化的消息
                        EventBusBean eventBusBean = new EventBusBean();
                        // Other screens receive the new avatar as raw bytes through EventBus, and
                        // the same bytes are drawn here at once.
                        eventBusBean.setHeadPic(bytes);
                        EventBus.getDefault().post(eventBusBean);

                        Glide
                                .with(context)
                                .load(bytes)
                                .bitmapTransform(new RoundedCornersTransformation(context))
                                .into(headImage);

                        File file = new File(path);
                        long fileSize = file.length();
                        // The limit is 50 * 1024 = 51200 bytes, measured on the cropped file
                        // rather than on the PNG bytes. The preview and the event above have
                        // already happened, so an oversized image still shows locally but is not
                        // uploaded.
                        if (fileSize > 50 * 1024) {
                            Toast.makeText(context, "头像最大50kb呦", Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // Sent as a multipart form field named "file", under the file's own name.
                        OkHttpUtils.post()
                                .addFile("file", file.getName(), file)
                                .url("http://www.shop.example/api/UserAPI/UpdatePhoto")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        LogUtils.e(tag, "上传头像post错误");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        if (!TextUtils.isEmpty(response)) {
                                            Gson gson = new Gson();
                                            CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                                            // The result's msg field is stored as the new avatar
                                            // URL, which loadAvatar reads on later visits.
                                            SharedPreferenceUtils.putPreference(UserSetActivity.this, "headIconUrl", commonResultBean.getMsg());
                                        }
                                    }
                                });
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Each request asks for exactly one permission, so grantResults[0] holds its outcome; success
     * resumes the action that onClick could not start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE + 1) {// 拍照权限回调
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(context, "您拒绝此权限，故此功能不能使用", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE + 2) {// 访问相册权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                Toast.makeText(context, "您拒绝此权限，故此功能不能使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with initTempFile, which reads the "tempFile" key back on recreation.
        outState.putSerializable("tempFile", tempFile);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * An empty or null path returns "" without touching disk. Otherwise the folder and its parents
     * are created if missing, and the same path is returned, so it can be used inline as a parent
     * folder.
     */
    private static String ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }
}
