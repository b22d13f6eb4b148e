/*
 * Decides what the launch screen shows. It fetches a sorted list of image URLs, treats the last
 * one as an ad and the rest as guide pages, and shows the swipeable guide only when the joined URL
 * string differs from the one saved in preferences; otherwise it shows the ad with a three-second
 * countdown. A version check runs alongside and may open an update dialog whose confirm button
 * downloads, verifies and opens an APK. The countdown, the skip text and the home button all enter
 * MainActivity only while forceUpdate is false.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.UpdateAppBean;
import com.nortano.ysysshop.bean.WelcomeBean;
import com.nortano.ysysshop.customerview.CirclePageIndicator;
import com.nortano.ysysshop.customerview.UpdateDialog;
import com.nortano.ysysshop.utils.NetworkUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 欢迎页面：根据后台数据显示引导页或带倒计时的广告页，然后进入主页；没有网络时显示无网页面
 */
public class WelcomeActivity extends AutoLayoutActivity implements View.OnClickListener {

    //自定义的TAG，方便调试和Log等排除信息
    private String tag = WelcomeActivity.class.getSimpleName();
    //存储图片url的List
    private List<String> imageUrls = new ArrayList<>();
    //存储引导页图片的List
    private List<Bitmap> bitmaps = new ArrayList<>();
    //倒计时已经过的秒数
    private int countdownSeconds = 0;
    //引导页面的ViewPager适配器
    private BitmapPagerAdapter pagerAdapter;
    //广告页面倒计时的定时器，离开页面时取消
    private Timer countdownTimer;
    //定时器任务，用于广告页面的倒计时
    private TimerTask countdownTask;
    //是否倒计时完成
    private boolean countdownFinished;
    //是否强制更新
    private boolean forceUpdate;
    //动画
    private Animation fadeInAnimation;
    //判断服务器上图是否更新
    private boolean guideChanged;
    //跳过按钮
    private TextView skipText;
    //跳过按钮的秒数
    private TextView countdownText;
    //广告图片
    private ImageView adImage;
    //引导页面的ViewPager控件
    private ViewPager guidePager;
    //引导页面的ViewPager指示点控件
    private CirclePageIndicator pageIndicator;
    //进入主页的按钮
    private Button homeButton;
    //无网页面
    private RelativeLayout noNetLayout;

    /**
     * 比较后台返回的图片地址和本地缓存的地址：有变化时显示引导页，否则显示广告页并倒计时；
     * 最后保存本次的图片地址并下载引导页图片。最后一个地址为广告页图片。
     */
    private void loadGuidePages(final List<String> imageUrls) {
        // 将动态获取回来的图片url连接到一起
        StringBuilder stringBuilder = new StringBuilder("");
        // Joining every URL, the ad included, gives one string that changes when any URL or their
        // order changes; it is compared with the string saved on the previous launch.
        for (int i = 0; i < imageUrls.size(); i++) {
            stringBuilder.append(imageUrls.get(i));
        }
        //从SharedPreference获取本地缓存的url字符串
        String preUrls = SharedPreferenceUtils.getPreferenceString(this, "CurrGuidePageContent");
        //判断拉取的url是否和本地缓存的url一致，不一致则显示引导页
        if (!stringBuilder.toString().equals(preUrls)) {
            // This only records the choice. The guide pager is shown later by addBitmap once every
            // guide image has come back, and no countdown timer is created on this path.
            guideChanged = true;
        } else {
            // The skip text becomes visible here, just before countdownTask is created, so its
            // click handler always finds a task to cancel.
            skipText.setVisibility(View.VISIBLE);
            //加载最后一个地址对应的广告图片
            OkHttpUtils.get().url(imageUrls.get(imageUrls.size() - 1)).build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    //显示广告图片
                    showAdImage(response, id);
                }
            });
            //创建定时器，进行倒计时操作
            countdownTimer = new Timer();
            //创建定时器的任务
            countdownTask = new TimerTask() {
                // Runs on the Timer's own thread, so it never touches views; it only hands the
                // elapsed count to countdownHandler.
                @Override
                public void run() {
                    //如果倒计时已经完成则不再发送消息
                    if (countdownFinished) return;
                    // The first run fires at once with arg1 0, then with 1, 2 and 3 one second
                    // apart, so the handler reaches 0s and opens the home screen about three
                    // seconds after the timer starts.
                    Message message = new Message();
                    //设置message的秒数
                    message.arg1 = countdownSeconds;
                    //自加方便下一次调用
                    countdownSeconds++;
                    //将消息发出去
                    countdownHandler.sendMessage(message);
                }
            };
            //立即启动定时器，每秒执行一次
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
        //保存本次的图片地址
        StringBuilder stringBuilderForGuide = new StringBuilder("");
        // The same string as above is rebuilt and saved even when it is unchanged, so the next
        // launch shows the ad unless the server list changes again.
        for (int i = 0; i < imageUrls.size(); i++) {
            //拼接图片链接
            stringBuilderForGuide.append(imageUrls.get(i));
        }
        SharedPreferenceUtils.putPreference(this, "CurrGuidePageContent", stringBuilderForGuide.toString());
        //由于获取回来的链接最后一个url为广告页图片，所以将广告页的位置进行移除
        imageUrls.remove(imageUrls.size() - 1);


        // Downloads run even when the guide is unchanged, and results are stored in arrival order.
        // A failed download adds an empty page, so the count still reaches the URL count and the
        // guide shows.
        for (int i = 0; i < imageUrls.size(); i++) {
            // imageUrls is the activity's own field, passed in by parseAdverts, so removing the ad
            // URL above also shrinks the list that addBitmap measures against. Example: four URLs
            // give three downloads, and the guide appears on the third callback. With a single URL
            // nothing is downloaded.
            OkHttpUtils.get().url(imageUrls.get(i)).build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    addBitmap(null, id);
                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    addBitmap(response, id);
                }
            });
        }
    }

    /**
     * 定时器消息处理Handler
     */
    public Handler countdownHandler = new Handler() {
        // Built with no Looper argument, it uses the looper of the thread that constructs the
        // activity, so handleMessage can update countdownText.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //获取消息中的arg1参数
            int elapsedSeconds = msg.arg1;
            // A value above 3 can arrive only if the task ran once more before it was cancelled;
            // such messages are ignored, so navigation happens once.
            if (elapsedSeconds <= 3) {
                //默认从3秒开始减，减到0的时候结束，将剩余的时间显示到控件上
                int showTime = 3 - elapsedSeconds;
                // Example: arg1 0 shows 3s, 1 shows 2s, 2 shows 1s and 3 shows 0s.
                countdownText.setText(showTime + "s");
                if (showTime == 0) {
                    //取消定时任务，进入主页
                    countdownFinished = true;
                    // countdownFinished is set first so that a run already in progress posts
                    // nothing more, and cancel stops future runs; the Timer itself is cancelled
                    // only in onDestroy.
                    countdownTask.cancel();
                    // If the version response has already set forceUpdate, the countdown stops at
                    // 0s and the user stays with the update dialog; a response that arrives after
                    // this point cannot stop the navigation.
                    if (!forceUpdate) {
                        WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        WelcomeActivity.this.finish();
                    }
                }
            }
        }
    };


    /**
     * 请求广告和引导页的图片地址，并检查更新
     */
    private void loadAdverts() {
        // Hidden until loadGuidePages takes the ad path.
        skipText.setVisibility(View.GONE);
        //url配置
        String url = "http://www.shop.example/api/AdvertAPI/GetList";
        // On error nothing is shown and no countdown starts, so the screen stays as it is while
        // the version check continues.
        OkHttpUtils.get().url(url).addParams("type", "503").build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                parseAdverts(response, id);
            }

            private void parseAdverts(String response, int id) {
                WelcomeBean adsBean = new Gson().fromJson(response, WelcomeBean.class);
                // Only code "1" fills the list; the URLs are appended to the imageUrls field
                // itself.
                if (adsBean.getCode().equals("1")) {
                    // 按 sort 从小到大排好：后台的 sort 可能乱序，也可能不从 0 开始
                    Collections.sort(adsBean.getData(), new Comparator<WelcomeBean.DataBean>() {
                        @Override
                        public int compare(WelcomeBean.DataBean a, WelcomeBean.DataBean b) {
                            // The subtraction is negative when a should come first. Example: sort
                            // values 2, 0, 1 become 0, 1, 2, so the image with sort 2 ends up last
                            // and is used as the ad.
                            return a.getSort() - b.getSort();
                        }
                    });
                    for (int i = 0; i < adsBean.getData().size(); i++) {
                        // Items go in by ascending sort value, so the last one is the ad image.
                        imageUrls.add(adsBean.getData().get(i).getImage());
                    }
                }
                // 失败的应答或没有图片时，没有引导页和广告页可显示
                if (!imageUrls.isEmpty()) {
                    loadGuidePages(imageUrls);
                }
            }

        });
        // The version check starts alongside the advert request, not after it.
        checkUpdate();
    }

    /**
     * 校验应用版本是否和后台版本一致
     */
    private void checkUpdate() {
        // An error is only logged and leaves forceUpdate false, so the countdown or the buttons
        // enter the home page as usual.
        OkHttpUtils.get().url("http://www.shop.example/api/SystemAPI/GetVersion").addParams("client", "2").build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(tag, "onError: 请求更新接口错误" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                parseVersion(response, id);
            }

            private void parseVersion(String response, int id) {
                // getVersionName returns an empty string on failure, and that differs from any
                // non-empty server version, so the dialog then appears.
                String localVersion = getVersionName();
                final UpdateAppBean updateAppBean = new Gson().fromJson(response, UpdateAppBean.class);
                if (updateAppBean.getCode().equals("1")) {
                    String updateVersion = updateAppBean.getData().getSystemNumber();
                    // The strings are compared exactly, not as version numbers, so any difference,
                    // newer or older, counts as an update.
                    if (!updateVersion.equals(localVersion)) {
                        // 强制更新：应答一到就不再进入主页
                        forceUpdate = updateAppBean.getData().getUpdateType().equals("2");
                        final UpdateDialog updateDialog = new UpdateDialog(WelcomeActivity.this);
                        updateDialog.setMessage(updateAppBean.getData().getDescription());
                        updateDialog.setOnLeftButtonListener(new UpdateDialog.OnLeftButtonListener() {
                            @Override
                            public void onLeftButtonClick() {
                                // For a forced update the cancel button leaves the dialog open and
                                // forceUpdate true, so none of the paths to MainActivity can run;
                                // for other update types it only closes the dialog.
                                if (updateAppBean.getData().getUpdateType().equals("2")) {
                                    Toast.makeText(WelcomeActivity.this, "此次更新为必更新版本，请您更新。", Toast.LENGTH_SHORT).show();
                                    forceUpdate = true;
                                } else {
                                    updateDialog.dismiss();
                                }
                            }
                        });
                        updateDialog.setOnRightButtonListener(new UpdateDialog.OnRightButtonListener() {
                            @Override
                            public void onRightButtonClick() {
                                // The dialog is not closed here; nothing is reported if the
                                // download fails.
                                String downloadUrl = updateAppBean.getData().getLink();
                                downloadApk(downloadUrl);
                            }
                        });
                        updateDialog.show();
                    }

                }
            }
        });
    }

    /**
     * 获取软件的版本名称，获取失败时返回空字符串
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // packInfo and version start empty so that the empty string is returned when the lookup
        // throws.
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo("com.nortano.ysysshop", 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * 下载更新应用逻辑
     */
    private void downloadApk(String apkUrl) {//custom download
        // The file is saved under a fixed name at the root of external storage.
        OkHttpUtils.get().url(apkUrl).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "ysysshop.apk") {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                installDownloadedFile(response, id);
            }

            public void installDownloadedFile(File apk, int id) {
                // The install step runs only while external storage is mounted; otherwise the
                // downloaded file is left where it is.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    installApk(apk);
                }
            }
        });
    }

    /**
     * 安装应用
     *
     * @param f 下载好的安装包
     */
    private void installApk(File f) {
        Log.e("OpenFile", f.getName());
        // The file is opened only if it declares this app's package and carries the same
        // signatures; anything else is deleted so that it is never offered for install.
        if (!isSignedAsThisApp(f)) {
            Log.e(tag, "installApk: 安装包与当前应用的包名或签名不一致");
            f.delete();
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets the installer start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file Uri together with the APK MIME type makes ACTION_VIEW resolve to the package
        // installer.
        Uri uri = Uri.fromFile(f);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 判断安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(File apk) {
        try {
            PackageManager packageManager = getPackageManager();
            // A null result means the file could not be read as a package, and it is rejected.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals needs the same number of signatures, equal and in the same order. An
            // archive without signatures is rejected even if the installed app also has none.
            return archiveSignatures != null && archiveSignatures.length > 0
                    && installedSignatures != null && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            // Any failure, such as the installed package not being found, counts as a mismatch, so
            // the APK is deleted rather than opened.
            return false;
        }
    }

    /**
     * 引导页数据填充的Adapter
     */
    private class BitmapPagerAdapter extends PagerAdapter {
        // 设置数目
        @Override
        public int getCount() {
            // Reads the activity's bitmaps list directly; the adapter is set only after that list
            // has reached its full size.
            return bitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        // 设置Item
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new ImageView is built each time a page is created and removed again in
            // destroyItem, so views are not reused between positions.
            ImageView imageView = new ImageView(WelcomeActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmaps.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        adImage = findViewById(R.id.imageViewPager);
        guidePager = findViewById(R.id.welcomeViewPager);
        pageIndicator = findViewById(R.id.circlePageIndicator);
        homeButton = findViewById(R.id.buttonHome);
        // Kept hidden until the last guide page is selected.
        homeButton.setVisibility(View.GONE);
        skipText = findViewById(R.id.tvSkip);
        skipText.setOnClickListener(this);
        countdownText = findViewById(R.id.tvCountdowm);
        noNetLayout = findViewById(R.id.rlNoNet);
    }

    /**
     * 保存下载好的引导页图片，全部下载完成且引导页有变化时显示引导页
     */
    private void addBitmap(Bitmap bitmap, int id) {
        bitmaps.add(bitmap);
        // The pager is set up on the callback that fills the list, whatever mix of images and
        // nulls has arrived. When the guide is unchanged the downloads still finish, but nothing
        // is shown.
        if (bitmaps.size() == imageUrls.size() && guideChanged) {
            initGuidePager(bitmaps);
            showGuideButton();
        }
    }

    /**
     * 控件显示广告图片
     */
    private void showAdImage(final Bitmap bitmap, int id) {
        adImage.setImageBitmap(bitmap);
    }

    /**
     * 初始化ViewPager数据填充逻辑
     *
     * @param bitmapList 引导页图片
     */
    private void initGuidePager(final List<Bitmap> bitmapList) {
        pagerAdapter = new BitmapPagerAdapter();
        guidePager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(guidePager);
        // Selecting the last page fades the home button in, and moving back hides it again.
        // fadeInAnimation is loaded in showGuideButton, which addBitmap calls right after this
        // method and before any page can be selected.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == bitmapList.size() - 1) {
                    homeButton.setVisibility(View.VISIBLE);
                    homeButton.startAnimation(fadeInAnimation);
                } else {
                    homeButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 控件显示进入主页按钮和滑动指示器
     */
    private void showGuideButton() {
        fadeInAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.fadein);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countdownTask is null on the guide path because no timer is created there, hence
                // the check.
                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                if (!forceUpdate) {
                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    WelcomeActivity.this.finish();
                }
            }
        });
        // The indicator and pager become visible only now, after the adapter has been set.
        pageIndicator.setVisibility(View.VISIBLE);
        guidePager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // There is no null check here because this listener is set only on the skip text, which
        // loadGuidePages makes visible just before it creates countdownTask.
        countdownTask.cancel();
        if (!forceUpdate) {
            WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            WelcomeActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because a window feature must be
        // requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//定义全屏参数
        setContentView(R.layout.activity_welcome);
        initViews();
        // Without a network nothing is requested and no timer runs; the click handler below
        // retries the same start-up.
        if (NetworkUtils.isNetworkAvailable(WelcomeActivity.this)) {
            loadAdverts();
            noNetLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "请确认您的网络连接", Toast.LENGTH_SHORT).show();
            noNetLayout.setVisibility(View.VISIBLE);
        }
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each successful retry calls loadAdverts, which starts both requests, and then
                // hides the layout so it takes no more taps.
                if (NetworkUtils.isNetworkAvailable(WelcomeActivity.this)) {
                    loadAdverts();
                    noNetLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(WelcomeActivity.this, "请确认您的网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止广告倒计时，已发出的倒计时消息也不再处理，不会在退出后进入主页
        if (countdownTimer != null) {
            // Cancelling the Timer ends its thread as well as its task. countdownTimer is null
            // when the guide path ran or when no request was made.
            countdownTimer.cancel();
        }
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
