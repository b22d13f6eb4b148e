/*
 * Shows the user's xibi balance and lets them share an amount of xibi through WeChat, Weibo, QQ or
 * Qzone. The balance is first read from the user-info row in the local database, then refreshed
 * from the server by fetchUserInfo, which rewrites that row. It is fetched again whenever
 * XibiRedeemActivity posts its success string on EventBus. Sharing takes two steps: the
 * ShareDialog hands an amount to shareXibi, which asks the server for a link and, when one comes
 * back, opens a bottom popup whose buttons send that link through the chosen SDK. The share texts
 * read the user name from the same local row, and the QQ shares point at an icon file that
 * prepareShareIcon writes to storage during onCreate.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.XibiShareLinkBean;
import com.nortano.ysysshop.customerview.ShareDialog;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DaoSession;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.database.DbUserInfoDao;
import com.nortano.ysysshop.utils.FileUtils;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.TranslateFadeAnimations;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XibiActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response, ShareDialog.ShareCountListener, ShareDialog.ShareDismissListener {

    /**
     * Used as the log tag by both request callbacks and by QQShareListener.
     */
    private String tag = XibiActivity.class.getSimpleName();
    private final String appName = "示例小店喜币分享";

    private RelativeLayout redeemLayout, sharePopupLayout, shareLayout;
    private ImageView wechatShareButton, wechatGroupShareButton, weiboShareButton, qqShareButton, qzoneShareButton;
    private TextView balanceView;
    private PopupWindow sharePopup;

    private View sharePopupView;
    private ShareDialog shareDialog;
    /**
     * Empty until shareXibi receives a link from the server; every share path sends this value,
     * and those paths are reachable only from the popup that opens after it is set.
     */
    private String shareUrl = "";
    /**
     * Set by shareXibi before it requests the link, so the share texts quote the amount the link
     * was made for.
     */
    private String shareXibiAmount = "";
    private String userName = "";

    /**
     * 和微信好友、朋友圈分享相关
     */
    private IWXAPI wxApi;
    /**
     * Decoded once from assets in onCreate; it is the WeChat thumbnail and the Weibo image, and
     * its saved copy is the QQ image.
     */
    private Bitmap shareIcon;
    /**
     * Holds the last bitmap decoded by loadAssetBitmap and is returned as is when a later decode
     * fails.
     */
    private Bitmap assetBitmap;

    private IWeiboShareAPI weiboShareApi;
    /**
     * Rebuilt on each Weibo button click, just before shareToWeibo reads it.
     */
    private ImageObject weiboImage;

    /**
     * QQ分享相关
     */
    private Tencent tencent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xibi);

        // Paired with the unregister call in onDestroy; while registered, every String posted on
        // the default bus reaches xibiRefresh.
        EventBus.getDefault().register(this);

        // 初始化微信分享sdk
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // The order matters: initData writes to balanceView, which initViews looks up, and
        // bindShareDialog needs the ShareDialog that initData creates.
        initViews();
        initData();
        //初始化喜币图标，并保存到本地，分享给qq的时候会用到
        prepareShareIcon();
        fetchUserInfo();
        //绑定dialog的按钮接口
        bindShareDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param eventData 喜币兑换成功后，刷新喜币tv
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void xibiRefresh(String eventData) {
        // fetchUserInfo posts its own "喜币改动成功" string, and that string also arrives here; only the
        // redeem screen's string matches, so a refresh does not trigger another refresh.
        switch (eventData) {
            case "兑换喜币成功":
                fetchUserInfo();
                break;
        }

    }

    /**
     * 绑定dialog的按钮接口
     */
    private void bindShareDialog() {
        // ShareDialog passes the typed amount to shareXibi and calls onShareDialogCancel on
        // cancel.
        shareDialog.setShareCountListener(this);//绑定发送
        shareDialog.setShareDismissListener(this);//绑定取消

    }

    /**
     * 初始化喜币图标，微信、微博分享用，并保存到本地，分享给qq的时候会用到
     */
    private void prepareShareIcon() {
        shareIcon = loadAssetBitmap("xibi_share_icon.png");
        try {
            // The separator is prepended because saveBitmap joins the name directly onto its
            // folder path. A failed write is swallowed, and WeChat and Weibo still work because
            // they use the in-memory bitmap.
            saveBitmap(shareIcon, File.separator + "xibiShare_Pic.png");
        } catch (IOException e) {
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        //喜币数量textview
        balanceView = findViewById(R.id.tvXibiBalance);
        //兑换喜币入口layout
        redeemLayout = findViewById(R.id.rlXibiRedeem);
        redeemLayout.setOnClickListener(this);
        //弹出输入喜币数量的dialog
        shareLayout = findViewById(R.id.rlXibiShare);
        shareLayout.setOnClickListener(this);

        //弹出分享的pop
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.share_popup_layout, null);
        qqShareButton = sharePopupView.findViewById(R.id.imgQQFriendShare);
        qqShareButton.setOnClickListener(this);
        qzoneShareButton = sharePopupView.findViewById(R.id.imgQzone);
        qzoneShareButton.setOnClickListener(this);
        wechatShareButton = sharePopupView.findViewById(R.id.imgWechatFriendShare);
        wechatShareButton.setOnClickListener(this);
        wechatGroupShareButton = sharePopupView.findViewById(R.id.imgWechatGroupShare);
        wechatGroupShareButton.setOnClickListener(this);
        weiboShareButton = sharePopupView.findViewById(R.id.imgSinaWeiboShare);
        weiboShareButton.setOnClickListener(this);
    }

    /**
     * 一些初始化工作，喜币余额来自本地数据库，分享接口初始化
     */
    private void initData() {
        // Shows the cached balance before fetchUserInfo's network reply arrives. Only the first
        // row is read, and with no row the text view keeps its layout value.
        List<DbUserInfo> items = getUserInfoEntities();
        if (items.size() > 0) {
            String jsonStr = items.get(0).getUserInfo();
            Gson gsonInstance = new Gson();
            CommonResultBean item = gsonInstance.fromJson(jsonStr, CommonResultBean.class);
            // A stored response with no data part leaves the balance text unchanged.
            if (item.getData() != null) balanceView.setText(String.valueOf(item.getData().getXibi()));
        }

        shareDialog = new ShareDialog(this);

        //初始化qq分享sdk
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        //初始化微博分享
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.registerApp();
    }

    /**
     * Each call opens userinfo.db through a new helper; getUserInfoEntities reads through this
     * method and fetchUserInfo writes through getWritableDb.
     */
    private SQLiteDatabase getReadableDb() {
        SQLiteDatabase db = null;
        DaoMaster.OpenHelper helper = null;
        if (db == null) {
            helper = new DaoMaster.OpenHelper(this, "userinfo.db", null);
            db = helper.getReadableDatabase();
        }

        return db;
    }

    private SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = null;
        DaoMaster.OpenHelper helper = null;
        if (db == null) {
            helper = new DaoMaster.OpenHelper(this, "userinfo.db", null);
            db = helper.getWritableDatabase();
        }

        return db;
    }

    /**
     * 获取用户信息，拿到喜币余额，存储在本地
     */
    private void fetchUserInfo() {
        // When the code is "1", the response replaces the local row and the balance text, and then
        // "喜币改动成功" is posted. Any other code shows the server's message, and a network failure is
        // only logged.
        OkHttpUtils.get().url("https://api.shop.example/api/UserAPI/GetUserInfo").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                if (commonResultBean.getCode().equals("1")) {
                    SQLiteDatabase db = getWritableDb();
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();

                    //db entity
                    DbUserInfo dbItem = new DbUserInfo();
                    //将用户信息保存到本地数据库
                    DbUserInfoDao dao = daoSession.getDbUserInfoDao();
                    dao.delete(dbItem);
                    // The whole response JSON is stored, not just its data part. initData and
                    // getUserName parse it back as CommonResultBean.
                    dbItem.setUserInfo(response);
                    dao.insert(dbItem);

                    balanceView.setText(String.valueOf(commonResultBean.getData().getXibi()));
                    EventBus.getDefault().post("喜币改动成功");

                } else {

                    Toast.makeText(XibiActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error(tag, "请求个人信息失败" + e.getMessage());
            }
        });
    }

    /**
     * @return 本地数据库中的用户信息
     */
    public List<DbUserInfo> getUserInfoEntities() {

        // Returns every stored row, but callers read only index 0.
        SQLiteDatabase db = getReadableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        DbUserInfoDao dao = daoSession.getDbUserInfoDao();
        List<DbUserInfo> userInfoList = dao.queryBuilder().list();
        return userInfoList;
    }

    /**
     * 每个控件的监听事件
     */
    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();
        // This is the same path saveBitmap writes in prepareShareIcon: storage dir plus
        // /ExampleStore/xibiShare_Pic.png. The QQ branches pass this file path instead of a
        // bitmap.
        File newFile = new File(FileUtils.getStorageDir() + File.separator + "ExampleStore" + File.separator + "xibiShare_Pic.png");
        switch (v.getId()) {
            //兑换喜币
            case R.id.rlXibiRedeem:
                startActivity(new Intent(this, XibiRedeemActivity.class));
                break;
            //分享喜币
            case R.id.rlXibiShare:
                // Opens the amount dialog; the share buttons handled below live in the popup, so
                // they can be clicked only after shareXibi has stored a link and created
                // sharePopup.
                shareDialog.show();
                break;
            //微信好友分享
            case R.id.imgWechatFriendShare:
                // Scene 0 is a one-to-one chat.
                shareToWeChat(0, shareIcon);
                sharePopup.dismiss();
                break;
            //微信朋友圈分享
            case R.id.imgWechatGroupShare:
                // Scene 1 is the timeline.
                shareToWeChat(1, shareIcon);
                sharePopup.dismiss();
                break;
            //qq好友分享
            case R.id.imgQQFriendShare:
                params.putInt("req_type", 1);
                params.putString("title", "示例小店喜币分享");
                // shareXibiAmount was set in shareXibi. If no local user row exists, getUserName
                // shows a toast and the share still goes out with an empty name.
                params.putString("summary", "商城会员" + getUserName() + "分享给您" + shareXibiAmount + "喜币，点击领取");
                params.putString("targetUrl", shareUrl);
                params.putString("imageUrl", newFile.getPath());
                params.putString("appName", "示例小店");
                params.putInt("cflag", 0x00);
                // Each share gets a new QQShareListener, which logs only a completed share.
                tencent.shareToQQ(this, params, new QQShareListener());
                sharePopup.dismiss();
                break;
            //qq空间分享
            case R.id.imgQzone:
                params.putString("title", "示例小店喜币分享");
                params.putString("summary", "商城会员" + getUserName() + "分享给您" + shareXibiAmount + "喜币，点击领取");
                params.putString("targetUrl", shareUrl);
                ArrayList<String> imagePaths = new ArrayList<>();
                imagePaths.add(newFile.getPath());
                // Qzone takes the image as a list of paths under the same key, unlike the single
                // string that the QQ branch uses.
                params.putStringArrayList("imageUrl", imagePaths);
                tencent.shareToQzone(this, params, new QQShareListener());
                sharePopup.dismiss();
                break;

            //微博分享
            case R.id.imgSinaWeiboShare:
                weiboImage = new ImageObject();
                weiboImage.setImageObject(shareIcon);
                shareToWeibo(true, true);
                sharePopup.dismiss();

                break;

        }
    }

    /**
     * @param transactionScene 微信分享
     * @param thumbImage
     */
    private void shareToWeChat(int transactionScene, Bitmap thumbImage) {
        // Builds a webpage card that links to shareUrl, with a fixed title and the given bitmap as
        // thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例小店喜币分享";
        msg.setThumbImage(thumbImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 maps to WXSceneSession, and any other value maps to WXSceneTimeline; onClick
        // passes 0 or 1.
        req.scene = (transactionScene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    /**
     * @param hasText  微博分享
     * @param hasImage
     */
    private void shareToWeibo(boolean hasText, boolean hasImage) {
        // The flags choose which parts go into the message; the only caller passes true for both,
        // so it carries the text from buildWeiboText and the weiboImage set in onClick.
        WeiboMultiMessage weibomessage = new WeiboMultiMessage();
        // 添加文字
        if (hasText) {
            weibomessage.textObject = buildWeiboText();
        }
        if (hasImage) {
            weibomessage.imageObject = weiboImage;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        //用当前时间区分请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weibomessage;
        // The Weibo client's answer comes back through onNewIntent, which hands it to onResponse.
        weiboShareApi.sendRequest(this, request);

    }

    /***
     *
     * @return 微博分享文字
     */
    private TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        // For an amount of "10", the text has the title, a newline, then the member name, 10 and
        // the link placed after 点击. The name is empty when no local row exists.
        textObject.text = "示例小店喜币分享" + "\n" + "商城会员" + getUserName() + "分享给您" + shareXibiAmount + "喜币，点击" + shareUrl + "领取。";
        return textObject;
    }

    /**
     * 显示分享的弹窗
     */
    private void showSharePopup() {
        // A new PopupWindow is built on each call, and every one reuses the single sharePopupView.
        sharePopup = new PopupWindow(this);
        sharePopup.setContentView(sharePopupView);
        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupwindow外部可触发消失
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setFocusable(true);


        ColorDrawable cd = new ColorDrawable(Color.parseColor("#FFFFFF"));
        // This white drawable replaces the null set above and is the background that stays.
        sharePopup.setBackgroundDrawable(cd);

        final Animation showAnimation = TranslateFadeAnimations.createTranslateFadeAnimation(this, Gravity.BOTTOM);
        //设置背景变化
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener below sets it back to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        sharePopup.setOutsideTouchable(true);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);

            }
        });

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_xibi, null);
        sharePopup.getContentView().startAnimation(showAnimation);
        sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 取消dialog
     */
    @Override
    public void onShareDialogCancel() {
        shareDialog.dismiss();

    }

    /**
     * @param value bitmap转换为图片
     * @throws IOException 为分享到QQ好友，将喜币图标保存到本地
     */
    public void saveBitmap(Bitmap value, String fileName) throws IOException {
        // fileName must start with a separator because it is joined straight onto destDir. mkdir
        // creates only the last folder, so the storage dir itself must already exist.
        String destDir = FileUtils.getStorageDir() + File.separator + "ExampleStore";
        File destFolder = new File(destDir);
        if (!destFolder.exists()) {
            destFolder.mkdir();
        }
        File destFile = new File(destDir + fileName);

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
        value.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

    }

    /**
     * @param data 微博分享的返回结果
     */
    @Override
    public void onResponse(BaseResponse data) {
        switch (data.errCode) {

        }

    }

    /**
     * @param shareXibi dialog发送的回调，获取分享的喜币数量
     */
    @Override
    public void shareXibi(String shareXibi) {
        // The amount must be non-empty and parse to a number above 0. "0" and negatives are
        // refused, and a decimal such as "0.5" passes. The input takes digits and a decimal
        // point, so a lone point counts as empty.
        if (TextUtils.isEmpty(shareXibi.replace(".", ""))) {
            Toast.makeText(this, "请填写分享喜币数量", Toast.LENGTH_SHORT).show();
        } else {
            if (Double.parseDouble(shareXibi) <= 0) {
                Toast.makeText(this, "不能分享0喜币呦", Toast.LENGTH_SHORT).show();
            } else {
                // Stored before the request is sent, so every share text built after the link
                // arrives uses this amount.
                shareXibiAmount = shareXibi;
                //请求服务器获取分享链接
                OkHttpUtils.post().url("https://api.shop.example/api/XibiShareAPI/Add").addParams("xibi", shareXibi).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        XibiShareLinkBean shareLinkBean = gson.fromJson(response, XibiShareLinkBean.class);
                        if (shareLinkBean.getCode().equals("1")) {
                            shareUrl = shareLinkBean.getData();
                            showSharePopup();
                        } else {

                            Toast.makeText(XibiActivity.this, shareLinkBean.getMsg(), Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(tag, "获取分享喜币失败链接" + e.getMessage());
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the reply,
                // so a failed request leaves neither the dialog nor the popup on screen.
                shareDialog.dismiss();
            }
        }

    }


    /**
     * @param strFileName 获取本地assets的文件的bitmap，用于分享用
     * @return
     */
    public Bitmap loadAssetBitmap(String strFileName) {
        try {
            // Any failure to open or decode is swallowed, so the caller gets null on a first
            // failure or the bitmap from an earlier call.
            InputStream inputStream = getResources().getAssets().open(strFileName);
            assetBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
        }


        return assetBitmap;
    }

    /*
     * 定义自己的QQ分享回调处理类
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Only completed shares are logged; errors and cancels do nothing.
            Log.i(tag, "onComplete: " + response.toString());
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从微博客户端返回时，接收微博返回的分享结果
        weiboShareApi.handleWeiboResponse(intent, this);

    }

    /**
     * Each call re-reads and re-parses the first local row and stores the name in userName as a
     * side effect.
     */
    private String getUserName() {
        List<DbUserInfo> items = getUserInfoEntities();
        if (items.size() > 0) {
            String jsonStr = items.get(0).getUserInfo();
            Gson gsonInstance = new Gson();
            CommonResultBean item = gsonInstance.fromJson(jsonStr, CommonResultBean.class);
            userName = item.getData().getUserName();
            return userName;
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            return "";
        }
    }
}
