/*
 * Builds the shop's personal profile screen and keeps it in step with the server. On view creation
 * it first draws cached data: the login flag from shared preferences, the avatar PNG on external
 * storage, and the JSON held in the local user-info table. If the flag reads "Online", it then
 * fetches fresh JSON, replaces the cached row and parses it into the name and badge views. It also
 * starts an AsyncTask that downloads the avatar and hands the bitmap to a main-thread Handler,
 * which rounds it and writes it back to disk. EventBus events trigger a reload, an avatar swap or
 * a logout reset, and clicks open the matching activities.
 */
package com.nortano.ysysshop.fragment.framework_fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.EventBusBean;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DaoSession;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.database.DbUserInfoDao;
import com.nortano.ysysshop.imageloder.CircleCropTransformation;
import com.nortano.ysysshop.ui.BalancesActivity;
import com.nortano.ysysshop.ui.CustomerServiceActivity;
import com.nortano.ysysshop.ui.FollowGoodsActivity;
import com.nortano.ysysshop.ui.FootprintActivity;
import com.nortano.ysysshop.ui.GoodsStateActivity;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.SalesAfterActivity;
import com.nortano.ysysshop.ui.UserSetActivity;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.nortano.ysysshop.ui.XibiActivity;
import com.nortano.ysysshop.utils.BitmapUtils;
import com.nortano.ysysshop.utils.FileUtils;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus in onCreateView and unregistered in onDestroyView, so its subscriber
 * methods only receive events while a view exists. It is also the click listener for every
 * tappable row.
 */
public class PersonalDetailFragment extends BaseFragment implements View.OnClickListener{
    private String TAG=PersonalDetailFragment.class.getSimpleName();
    /**
     * Receives bitmaps posted by HeadBitmapLoadTask. All view and disk updates for a downloaded
     * avatar happen in its handleMessage.
     */
    public Handler handler;//处理头像
    /**
     * Written by HeadBitmapLoadTask on its worker thread. It holds the most recent download
     * result, which is null when that download failed.
     */
    private Bitmap headBitmap;
    private Context context;
    /**
     * loginType 登录方式
     */
    private int loginType=2;
    private ImageView imgUserHead;
    private TextView tvUserName;
    private RelativeLayout rlClickLogin;
    /**
     * Holds the latest parsed server response, whether or not its code is "1". It is null until
     * the first response arrives and is passed as an extra to UserSetActivity.
     */
    private CommonResultBean userInfo;
    /**
     * Created lazily by the first write in loadUserInfo's callback and then reused by later
     * responses.
     */
    private DaoMaster.OpenHelper dbHelper=null;
    private LinearLayout linearUserName;
    private ImageView imgPerMore;
    private RelativeLayout mRlWaitPay;
    private RelativeLayout mRlWaitDelivery;
    private RelativeLayout mRlWaitReciver;
    private RelativeLayout mRlWaitEvaluation;
    private RelativeLayout mRlGoodsService;
    private RelativeLayout mRlXiBi;
    private RelativeLayout mRlVoucher;
    private RelativeLayout mRlBalance;
    private RelativeLayout mRlGoodsFollow;
    private RelativeLayout mRlBrowsingRecord;
    private RelativeLayout mRlClientService;
    private ImageView imgSetIcon;
    private TextView tvXiBiValue;
    private ImageView imgXiBi;
    private ImageView imgGoodsFollow;
    private ImageView imgBrowseRecord;
    private TextView tvGoodsFollow;
    private TextView tvBrowseRecord;
    /**
     * Value of Message.what that handleMessage checks before casting message.obj to a Bitmap.
     */
    private final int messageWhatLoad=1;//下载头像Message标识

    public PersonalDetailFragment() {
        // A Handler built without a Looper binds to the Looper of the thread running this
        // constructor, so the fragment must be constructed on the main thread for handleMessage to
        // touch views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what){
                    case messageWhatLoad://头像下载完成
                        Bitmap bitmapHead=(Bitmap) message.obj;
                        // A failed download arrives here as null, so the shown avatar and the file
                        // on disk stay as they were.
                        if(bitmapHead!=null){
                            imgUserHead.setImageBitmap(BitmapUtils.toRoundBitmap(bitmapHead));
                            // Overwrites the headPic.png that showCachedUserInfo reads the next
                            // time the view is created.
                            saveHeadPic(bitmapHead,FileUtils.getSdCardPath());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 更新喜币、关注和足迹数量角标
     * @param commonResultBean
     */
    private void updateBadges(CommonResultBean commonResultBean) {
        /**
         * 更新喜币数量
         */
        double xiBiValue=commonResultBean.getData().getXibi();
        // Each badge follows the same rule: a positive value shows the number and hides the icon,
        // while zero or a negative value shows the icon. Because xibi is a double, a value of 12
        // is shown as "12.0".
        if(xiBiValue>0){
            tvXiBiValue.setVisibility(View.VISIBLE);
            imgXiBi.setVisibility(View.INVISIBLE);
            tvXiBiValue.setText(String.valueOf(xiBiValue));
        }else{
            imgXiBi.setVisibility(View.VISIBLE);
            tvXiBiValue.setVisibility(View.INVISIBLE);
        }
        // Same show-number-or-icon rule as above, applied to the integer follow count.
        int countCollection=commonResultBean.getData().getCollectionCount();
        if(countCollection>0){
            imgGoodsFollow.setVisibility(View.INVISIBLE);
            tvGoodsFollow.setVisibility(View.VISIBLE);
            tvGoodsFollow.setText(String.valueOf(countCollection));
        }else{
            imgGoodsFollow.setVisibility(View.VISIBLE);
            tvGoodsFollow.setVisibility(View.INVISIBLE);
        }

        // Same rule again, for the footprint (browsing record) count.
        int countFootprint=commonResultBean.getData().getFootprintCount();
        if(countFootprint>0){
            imgBrowseRecord.setVisibility(View.INVISIBLE);
            tvBrowseRecord.setVisibility(View.VISIBLE);
            tvBrowseRecord.setText(String.valueOf(countFootprint));
        }else{
            imgBrowseRecord.setVisibility(View.VISIBLE);
            tvBrowseRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        OkHttpUtils.get().url("http://api.shop.example/api/UserAPI/GetUserInfo")
                .build().execute(new StringCallback() {
            // Stores the helper in the fragment field, so every response after the first reuses
            // the same OpenHelper.
            private SQLiteDatabase getWritableDb() {
                if(dbHelper==null){
                    dbHelper = new DaoMaster.OpenHelper(getContext(), "userinfo.db", null);
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return db;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request is only logged. The views keep whatever showCachedUserInfo or
                // an earlier response put there.
                LogUtils.error(TAG,"请求用户信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            public void handleResponse(String response, int id) {
                // An empty body is ignored. Any other body is stored as raw JSON before parsing,
                // so the cache keeps the response even when its code is not "1".
                if (!TextUtils.isEmpty(response)) {
                    DaoMaster daoMaster = new DaoMaster(getWritableDb());
                    DaoSession daoSession = daoMaster.newSession();
                    DbUserInfo dbUserInfo=new DbUserInfo();
                    DbUserInfoDao dbUserInfoDao=daoSession.getDbUserInfoDao();
                    dbUserInfoDao.delete(dbUserInfo);
                    // The whole response string becomes one row. showCachedUserInfo later
                    // re-parses the first row it finds.
                    dbUserInfo.setUserInfo(response);
                    dbUserInfoDao.insert(dbUserInfo);
                    // Parsing runs after the row is written, so the cache is already updated when
                    // the views change.
                    parseUserInfo(response);
                }
            }
        });
    }

    /**
     * 显示本地数据库中缓存的用户信息
     */
    private void showCachedUserInfo() {
        String strLoginState= SharedPreferenceUtils.getString(context,"loginState");
        // Any state other than "Online" leaves the layout defaults, including the login prompt,
        // untouched.
        if(strLoginState.equals("Online")){//用户处于登录状态

            //获取头像
            String headPicDir=FileUtils.getSdCardPath()+"ShopStore"+ File.separator+"headPic.png";
            File file = new File(headPicDir);
            if(file.exists()){
                Bitmap bitmapHead=BitmapFactory.decodeFile(file.getPath());
                if(bitmapHead!=null){
                    imgUserHead.setImageBitmap(BitmapUtils.toRoundBitmap(bitmapHead));
                }
            }
            // Only the first row is used, whatever the table holds.
            List<DbUserInfo> listUserInfo=queryUserInfoList();
            if(listUserInfo.size()>0){
                Gson gson=new Gson();
                String returnJsonData=listUserInfo.get(0).getUserInfo();
                CommonResultBean commonResultBean=gson.fromJson(returnJsonData,CommonResultBean.class);
                // The name row is swapped for the name text only when the cached name is
                // non-empty, but the text itself is set either way.
                if(!TextUtils.isEmpty(commonResultBean.getData().getUserName())){
                    linearUserName.setVisibility(View.GONE);
                    tvUserName.setVisibility(View.VISIBLE);
                }
                tvUserName.setText(commonResultBean.getData().getUserName());
                updateBadges(commonResultBean);
            }
        }
    }

    /**
     * Must run before showCachedUserInfo, updateBadges or any subscriber, because those methods
     * dereference the view fields assigned here.
     */
    private void initViews(View view) {
        rlClickLogin=(RelativeLayout)view. findViewById(R.id.rlClickLogin);
        rlClickLogin.setOnClickListener(this);//登录按钮
        imgUserHead=view.findViewById(R.id.imgUserHead);
        imgUserHead.setOnClickListener(this);
        imgSetIcon=view.findViewById(R.id.imgSetIcon);
        imgSetIcon.setOnClickListener(this);
        linearUserName=view.findViewById(R.id.linearLUserName);
        tvUserName=view.findViewById(R.id.tvUserName);
        imgPerMore=view.findViewById(R.id.imgPerMore);
        mRlWaitPay = (RelativeLayout)view. findViewById(R.id.mRlWaitPay);
        mRlWaitPay.setOnClickListener(this);
        mRlWaitDelivery = (RelativeLayout)view. findViewById(R.id.mRlWaitDelivery);
        mRlWaitDelivery.setOnClickListener(this);
        mRlWaitReciver = (RelativeLayout)view. findViewById(R.id.mRlWaitReciver);
        mRlWaitReciver.setOnClickListener(this);
        mRlWaitEvaluation = (RelativeLayout)view. findViewById(R.id.mRlWaitEvaluation);
        mRlWaitEvaluation.setOnClickListener(this);
        mRlGoodsService = (RelativeLayout)view. findViewById(R.id.mRlGoodsService);
        mRlGoodsService.setOnClickListener(this);
        mRlXiBi = (RelativeLayout)view. findViewById(R.id.mRlXiBi);
        mRlXiBi.setOnClickListener(this);
        mRlVoucher = (RelativeLayout)view. findViewById(R.id.mRlVoucher);
        mRlVoucher.setOnClickListener(this);
        mRlBalance = (RelativeLayout)view. findViewById(R.id.mRlBalance);
        mRlBalance.setOnClickListener(this);
        mRlGoodsFollow = (RelativeLayout)view. findViewById(R.id.mRlGoodsFollow);
        mRlGoodsFollow.setOnClickListener(this);
        mRlBrowsingRecord = (RelativeLayout)view. findViewById(R.id.mRlBrowsingRecord);
        mRlBrowsingRecord.setOnClickListener(this);
        mRlClientService = (RelativeLayout) view. findViewById(R.id.mRlClientService);
        mRlClientService.setOnClickListener(this);
        //角标
        imgXiBi=view.findViewById(R.id.imgXiBi);
        imgGoodsFollow=view.findViewById(R.id.imgGoodsFollow);
        imgBrowseRecord=view.findViewById(R.id.imgBrowseRecord);
        tvXiBiValue=view.findViewById(R.id.tvXiBiValue);
        tvGoodsFollow = view.findViewById(R.id.tvGoodsFollow);
        tvBrowseRecord = view.findViewById(R.id.tvBrowseRecord);
    }

    /**
     * Opens a new helper on every call and returns a readable handle to the same "userinfo.db"
     * that loadUserInfo writes.
     */
    private SQLiteDatabase openReadableDb() {
        SQLiteDatabase db;
        DaoMaster.OpenHelper readHelper=null;
        if(readHelper==null){
            readHelper = new DaoMaster.OpenHelper(getActivity(), "userinfo.db", null);
        }
        db = readHelper.getReadableDatabase();
        return db;
    }

    /**
     * 解析Json数据显示用户信息
     * @param response
     */
    private void parseUserInfo(String response) {
        Gson gson=new Gson();
        userInfo=gson.fromJson(response,CommonResultBean.class);
        // The code is compared as the string "1". Any other code leaves the views and preferences
        // unchanged, although userInfo has already been replaced.
        if(userInfo.getCode().equals("1")){//请求成功
            linearUserName.setVisibility(View.GONE);
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText(userInfo.getData().getUserName());
            //保存头像地址
            SharedPreferenceUtils.putString(context,"headIconUrl",userInfo.getData().getPhoto());
            downloadHeadPic(userInfo.getData().getPhoto());
            /**
             * 更新角标
             */
            updateBadges(userInfo);
        }
    }

    private void downloadHeadPic(String headUrl) {
        // Skips the download when external storage is unavailable, because the result is written
        // there.
        if (FileUtils.isSdCardAvailable()) {
            HeadBitmapLoadTask headTask=new HeadBitmapLoadTask();
            headTask.execute(headUrl);
        }
    }

    /**
     * 头像
     */
    private Bitmap downloadBitmap(String url) {
        // 初始化Bitmap
        Bitmap bm = null;
        // Runs on HeadBitmapLoadTask's worker thread. Any exception (malformed URL, connect
        // timeout after 6000 ms, I/O error) is printed and null is returned. BitmapFactory also
        // returns null for data it cannot decode.
        try {
            // 创建URL
            URL iconUrl = new URL(url);
            // 获取连接
            HttpURLConnection conn = (HttpURLConnection) iconUrl.openConnection();
            // 超时时间为6秒
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);//允许输入流
            conn.setUseCaches(false);//不使用缓存
            InputStream is = conn.getInputStream();//获得图片的数据流
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 返回Bitmap对象
        return bm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment container does not supply layout parameters
        // for the root view.
        View view = inflater.inflate(R.layout.personaldetail_fragment_layout, null);
        // Cached here because the click handler and cache loader use it after creation.
        context=getActivity();

        // EventBus throws if the same subscriber registers twice. The guard lets a recreated view
        // register again without error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views must exist before the cache is drawn.
        initViews(view);
        /**
         * 显示缓存中的用户数据
         */
        showCachedUserInfo();
        String strLoginState= SharedPreferenceUtils.getString(getActivity(),"loginState");
        // The network refresh starts after the cached data is drawn, and its response overwrites
        // those views when it arrives.
        if(strLoginState.equals("Online")){//用户处于登录状态
            loadUserInfo();
        }
        return view;
    }

    /**
     * 查询db中的用户信息
     * @return
     */
    public List<DbUserInfo> queryUserInfoList(){
        SQLiteDatabase readableDb=openReadableDb();
        DaoMaster daoMaster=new DaoMaster(readableDb);
        DaoSession daoSession=daoMaster.newSession();
        DbUserInfoDao userInfoDao=daoSession.getDbUserInfoDao();
        // Returns every row in the user-info table. An empty table yields an empty list.
        List<DbUserInfo> userInfoList=userInfoDao.queryBuilder().list();
        return userInfoList;
    }

    /**
     * 保存头像到sd中
     * @param headBitmap
     */
    public void saveHeadPic(Bitmap headBitmap, String path) {
        // Deletes the old file, creates the single "ShopStore" directory (mkdir does not create
        // parents), then writes the bitmap as PNG. PNG is lossless, so the quality value 100 has
        // no effect.
        File fileDir=new File(path+"ShopStore");
        File filePic=new File(path+"ShopStore"+File.separator+"headPic.png");
        if(filePic.exists()){//删除图片
            filePic.delete();
        }

        if(!fileDir.exists()){
            fileDir.mkdir();
        }
        // Errors are swallowed. A failed write leaves no avatar file, and showCachedUserInfo then
        // keeps the default image.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileDir.getPath() + File.separator + "headPic.png");
            headBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {

        }
    }
    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. The bitmap then
     * travels through handler, so it is shown on a later pass of the main loop.
     */
    private class HeadBitmapLoadTask extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is read. downloadHeadPic always passes exactly one URL.
            String headUrl=params[0];
            return loadBitmap(headUrl);
        }

        private Bitmap loadBitmap(String headUrl) {
            // Assigns the outer field from the worker thread as well as returning the bitmap.
            headBitmap=downloadBitmap(headUrl);
            return headBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap headBitmap) {
            deliverBitmap(headBitmap);
        }

        private void deliverBitmap(Bitmap headBitmap) {
            // obtainMessage takes a Message from the pool and targets it at this handler.
            Message message = handler.obtainMessage();
            message.obj = headBitmap;
            message.what = messageWhatLoad;
            handler.sendMessage(message);
        }
    }

    /**
     * Scans every installed package and returns true on the first case-insensitive match with
     * either of the two package names. A null list or no match returns false.
     */
    public boolean isQqInstalled(Context context)//判断 用户是否安装QQ客户端
    {
        boolean isQQ = false;
        //获取android上的所有安装包
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null)
        {
            for (int i = 0; i < packageInfoList.size(); i++)
            {
                String packageName = packageInfoList.get(i).packageName;
                if((packageName.equalsIgnoreCase("com.tencent.qqlite"))
                        || (packageName.equalsIgnoreCase("com.tencent.mobileqq")))
                {
                    isQQ = true;
                    break;
                }
            }
        }
        return isQQ;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusHead(EventBusBean eventBusBean) {//更换头像
        // Only events with an empty refresh field are treated as avatar changes. The new bytes are
        // decoded and saved to disk, and Glide loads the same bytes with a circle crop into the
        // avatar view.
        if (eventBusBean != null && TextUtils.isEmpty(eventBusBean.getRefresh())) {
            byte[] buffnewPic = eventBusBean.getHeadPic();
            Bitmap bitmapNew = BitmapFactory.decodeByteArray(buffnewPic, 0, buffnewPic.length);
            saveHeadPic(bitmapNew,FileUtils.getSdCardPath());
            Glide.with(this).load(eventBusBean.getHeadPic()).bitmapTransform(new Transformation[]{new CircleCropTransformation(getContext())}).into(imgUserHead);
        }
    }

    /**
     * 登录成功更新数据
     * @param strMsg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusLoginOver(String strMsg){
        // Every String posted on EventBus reaches both this method and refreshUserInfo. This one
        // reacts only to the exact login-success text, and only when the stored state is "Online".
        if(strMsg.equals("登录成功刷新数据")){
            String strLoginState= SharedPreferenceUtils.getString(getActivity(),"loginState");
            if(strLoginState.equals("Online")) {//用户处于登录状态
                loadUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for view ids that have no case below.
        Intent intent=null;
        switch (v.getId()){
            case (R.id.imgSetIcon):
                // Settings open only when the stored state is "Online". userInfo is null until a
                // server response is parsed, so the extra may be empty.
                String strLoginState= SharedPreferenceUtils.getString(getActivity(),"loginState");
                if(strLoginState.equals("Online")){//用户处于登录状态
                    intent=new Intent(getActivity(),UserSetActivity.class);
                    intent.putExtra("userInfoData",userInfo);
                    startActivity(intent);
                }else{
                    Toast.makeText(context, "请您先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.rlClickLogin://点击登录按钮
                String strLoginState1= SharedPreferenceUtils.getString(getActivity(),"loginState");
                // When the user is already logged in, the tap does nothing.
                if(!strLoginState1.equals("Online")){//用户未登录
                    intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.mRlWaitPay://待付款
                // All four order rows open GoodsStateActivity, and the "activity" extra tells it
                // which list to show.
                intent = new Intent(context, GoodsStateActivity.class);
                intent.putExtra("activity","waitPayActivity");
                startActivity(intent);
                break;
            case R.id.mRlWaitDelivery://待发货
                intent = new Intent(context, GoodsStateActivity.class);
                intent.putExtra("activity","waitDeliveryActivity");
                startActivity(intent);
                break;
            case R.id.mRlWaitReciver://待收货
                intent = new Intent(context, GoodsStateActivity.class);
                intent.putExtra("activity","waitReceiveGoods");
                startActivity(intent);
                break;
            case R.id.mRlWaitEvaluation://待评价
                intent = new Intent(context, GoodsStateActivity.class);
                intent.putExtra("activity","waitEvaluation");
                startActivity(intent);
                break;
            case R.id.mRlGoodsService://退换货服务
                intent = new Intent(getActivity(), SalesAfterActivity.class);
                startActivity(intent);
                break;
            case R.id.mRlXiBi://喜币
                intent = new Intent(getActivity(), XibiActivity.class);
                startActivity(intent);
                break;
            case R.id.mRlVoucher://喜卷
                intent = new Intent(getActivity(), XiCouponActivity.class);
                intent.putExtra("CanUserCoupon","CanUserCoupon");
                startActivity(intent);
                break;
            case R.id.mRlBalance://余额
                intent = new Intent(getActivity(), BalancesActivity.class);
                startActivity(intent);
                break;
            case R.id.mRlGoodsFollow://产品关注
                intent = new Intent(getActivity(), FollowGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.mRlBrowsingRecord://浏览记录
                intent = new Intent(getActivity(), FootprintActivity.class);
                startActivity(intent);
                break;
            case R.id.mRlClientService://联系客服
                // Customer service opens only when one of the two client packages is installed.
                // Otherwise a toast asks the user to install it.
                boolean isInstalled = isQqInstalled(getActivity());
                if (isInstalled) {
                    intent = new Intent(getActivity(), CustomerServiceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 刷新用户信息
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(String msg){
        // Any of these five notices triggers a full reload of user info. Other Strings, such as
        // the login-success text, are ignored here.
        if (msg.equals("添加足迹成功") || msg.equals("取消或者添加关注完成")|| msg.equals("删除该产品关注完成")|| msg.equals("喜币改动成功")||msg.equals("删除足迹记录成功")) {
            loadUserInfo();
        } else if(msg.equals("LogOut")){//退出登录
            // Logout resets every badge to its icon and restores the default avatar. It uses GONE,
            // while updateBadges uses INVISIBLE, and a later updateBadges call sets the visibility
            // explicitly again.
            imgXiBi.setVisibility(View.VISIBLE);
            tvXiBiValue.setVisibility(View.GONE);
            imgGoodsFollow.setVisibility(View.VISIBLE);
            tvBrowseRecord.setVisibility(View.GONE);
            tvGoodsFollow.setVisibility(View.GONE);
            imgBrowseRecord.setVisibility(View.VISIBLE);
            imgUserHead.setImageDrawable(getResources().getDrawable(R.mipmap.user_defhead_icon));
            tvUserName.setText("点击登录");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
