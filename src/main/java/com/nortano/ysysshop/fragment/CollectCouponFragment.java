/*
 * Shows the coupons for one coupon category in one of two modes, chosen by the "state" argument.
 * In collect mode it loads the coupons the category offers, and a tap claims one. In can-use mode
 * it loads the user's own coupons for the category. Both loads parse the JSON reply into
 * CouponBean and append its data to the shared coupons list that CouponAdapter draws. A successful
 * claim plays a firework view inside emptyLayout, and a Timer posts a message after five seconds
 * so that fireWorkHandler stops and removes it.
 */
package com.nortano.ysysshop.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrolio.firework_core.FireWorkView;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.CouponAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.CouponBean;
import com.nortano.ysysshop.bean.FragmentValueBean;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * @功能描述 优惠券领取界面
 */

public class CollectCouponFragment extends BaseFragment implements CouponAdapter.OnItemClickListener {

    private String TAG = CollectCouponFragment.class.getSimpleName();

    private FragmentValueBean valueBean;
    private ListView listView;
    /**
     * Backing list owned by this fragment and handed to CouponAdapter; network callbacks append to
     * it and then notify the adapter, so it must exist before any request starts.
     */
    private List<CouponBean.DataBean> coupons;
    private CouponAdapter couponAdapter;
    /**
     * Holds only the most recently created firework view; the handler stops and removes whichever
     * view this field points to when its message arrives.
     */
    private FireWorkView fireWorkView;
    private LinearLayout emptyLayout;
    private Bundle arguments;
    /**
     * Read from the fragment arguments in initData; index is sent as the categoryID of both list
     * requests and is also passed to the adapter as the coupon type.
     */
    private int index;
    private int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.coupon_centre_layout, null, false);
        // The fragment must be created with arguments, because initData reads "data", "index" and
        // "state" from this bundle before any mode is chosen.
        arguments = getArguments();

        //初始化view
        initViews(view);
        //初始化数据
        initData();
        // Only collect mode turns on the adapter's collect button and registers this fragment as
        // its click listener, so in can-use mode taps never reach onItemClick; any other state
        // value loads nothing and leaves the list empty.
        if (state == XiCouponActivity.STATE_COLLECT) {
            //请求数据
            requestCouponsByCategory(index, 1);
            couponAdapter.setShowCollect(true);
            bindAdapterListener();
        } else if (state == XiCouponActivity.STATE_CAN_USE) {
            // Fetches the user's coupons for this category as state 2, order 1, first page of at
            // most 15 items; no later page is ever requested here.
            requestCouponList(index, 2, 1, 1, 15);
        }

        return view;
    }


    private void bindAdapterListener() {
        // 注册监听事件
        couponAdapter.setOnItemClickListener(this);
    }


    /**
     * Data is used only when the reply's code equals "1", otherwise the reply is dropped without
     * notice; each call appends to whatever coupons already holds rather than replacing it.
     */
    private void requestCouponList(int categoryID, int state, int order, int page, int pageSize) {
        OkHttpUtils.get().url("http://www.shop.example/api/UserCouponAPI/GetList")
                .addParams("categoryID", String.valueOf(categoryID))
                .addParams("state", String.valueOf(state))
                .addParams("order", String.valueOf(order))
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; the list stays as it was and the user
                        // sees no message.
                        LogUtils.error(TAG, "用户获取喜券请求失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CouponBean couponBean = gson.fromJson(response, CouponBean.class);
                        if (couponBean.getCode().equals("1")) {
                            //获得data数组
                            List<CouponBean.DataBean> dataBeen = couponBean.getData();
                            coupons.addAll(dataBeen);
                            // 代表第index个界面，也就是优惠券种类的标识
                            couponAdapter.setCouponType(index);
                            // 通知更新UI
                            couponAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Must run after initViews because it attaches the adapter to listView, and before any request
     * because the callbacks append to coupons and notify couponAdapter.
     */
    private void initData() {
        coupons = new ArrayList<>();
        valueBean = arguments.getParcelable("data");
        index = arguments.getInt("index");
        state = arguments.getInt("state");

        // 初始化背景图、按钮图标、类别图标等的信息
        fillImageMaps();

        // The adapter receives the three image maps only after fillImageMaps has put the same nine
        // keys into each of them.
        couponAdapter = new CouponAdapter(coupons,
                getActivity(),
                backImages,
                buttonImages,
                iconImages);

        listView.setAdapter(couponAdapter);
    }

    /**
     * Like requestCouponList it appends only when the code is "1", and it tags the adapter with
     * the fragment's index rather than the categoryId parameter; onCreateView passes index, so
     * both are the same value.
     */
    private void requestCouponsByCategory(int categoryId, int order) {
        OkHttpUtils.get().url("http://www.shop.example/api/CouponAPI/GetList")
                .addParams("categoryID", String.valueOf(categoryId))
                .addParams("order", String.valueOf(order))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "请求优惠券列表失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CouponBean couponBean = gson.fromJson(response, CouponBean.class);
                        if (couponBean.getCode().equals("1")) {
                            //获得data数组
                            List<CouponBean.DataBean> dataBeen = couponBean.getData();
                            coupons.addAll(dataBeen);
                            couponAdapter.setCouponType(index);
                            couponAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    // 初始化控件
    private void initViews(View view) {
        listView = view.findViewById(R.id.lvCoupon);
        // emptyLayout later hosts the firework view that is added after a successful claim.
        emptyLayout = view.findViewById(R.id.linearLayout);

    }



    // 每种类型的优惠券所对应的背景、图标
    private HashMap<Integer, Integer> backImages = new HashMap<>();
    private HashMap<Integer, Integer> buttonImages = new HashMap<>();
    private HashMap<Integer, Integer> iconImages = new HashMap<>();

    /**
     * Puts the same nine keys into all three maps, so a type key found in one map is found in all,
     * and a key outside these nine has no entry in any; calling it again only overwrites the same
     * entries.
     */
    private void fillImageMaps() {
        backImages.put(0, R.mipmap.coupon_general_back);
        backImages.put(1, R.mipmap.coupon_booze_back);
        backImages.put(26, R.mipmap.coupon_home_back);
        backImages.put(27, R.mipmap.coupon_life_back);
        backImages.put(28, R.mipmap.coupon_food_back);
        backImages.put(67, R.mipmap.coupon_dress_back);
        backImages.put(90, R.mipmap.coupon_electrical_back);
        backImages.put(125, R.mipmap.coupon_wedding_back);
        backImages.put(266, R.mipmap.coupon_jewelry_back);

        buttonImages.put(0, R.mipmap.coupon_general_button);
        buttonImages.put(1, R.mipmap.coupon_booze_button);
        buttonImages.put(26, R.mipmap.coupon_home_button);
        buttonImages.put(27, R.mipmap.coupon_life_button);
        buttonImages.put(28, R.mipmap.coupon_food_button);
        buttonImages.put(67, R.mipmap.coupon_dress_button);
        buttonImages.put(90, R.mipmap.coupon_electrical_button);
        buttonImages.put(125, R.mipmap.coupon_wedding_button);
        buttonImages.put(266, R.mipmap.coupon_jewelry_button);

        iconImages.put(0, R.mipmap.general_icon);
        iconImages.put(1, R.mipmap.booze_icon);
        iconImages.put(26, R.mipmap.home__icon);
        iconImages.put(27, R.mipmap.life_icon);
        iconImages.put(28, R.mipmap.food_icon);
        iconImages.put(67, R.mipmap.dress_icon);
        iconImages.put(90, R.mipmap.electrical_icon);
        iconImages.put(125, R.mipmap.wedding_icon);
        iconImages.put(266, R.mipmap.jewelry_icon);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 获取优惠券
    @Override
    public void onItemClick(View v) {
        // The clicked view's tag must hold the CouponBean.DataBean for its row; its id is the only
        // value sent to claim the coupon.
        CouponBean.DataBean collectBean = (CouponBean.DataBean) v.getTag();
        int id = collectBean.getId();
        // 用户领取优惠券
        OkHttpUtils.get().url("http://www.shop.example/api/UserCouponAPI/Receive")
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new StringCallback() {
                    // 每次领取使用新的定时器，5秒后停止烟花
                    Timer timer;
                    // Each callback object makes its own TimerTask, which is needed because a
                    // java.util.TimerTask can be scheduled only once. The task runs on the Timer's
                    // thread and touches no views: it posts what=1 to fireWorkHandler and then
                    // cancels its own Timer so that thread ends.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = fireWorkHandler.obtainMessage();
                            msg.what = 1;
                            fireWorkHandler.sendMessage(msg);
                            timer.cancel();
                        }
                    };

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "用户领取代金券请求失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean resultBean = gson.fromJson(response, CommonResultBean.class);
                        // Code "1" means the claim succeeded; every other code shows the
                        // already-claimed toast, whatever the server's reason.
                        if (resultBean.getCode().equals("1")) {
                            // 调用烟花效果
                            pendingFireWork = true;
                            // The pending flag is set just before this so the later handler
                            // message knows there is a view to remove; the view fills emptyLayout
                            // and starts at once.
                            fireWorkView = new FireWorkView(getActivity(), R.mipmap.lihua);
                            LinearLayout.LayoutParams params = new LinearLayout
                                    .LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.FILL_PARENT);
                            emptyLayout.addView(fireWorkView, params);
                            fireWorkView.startFirework();
                            // The Timer is created only on success and before scheduling, so timer
                            // is already set when timerTask runs and cancels it; the task fires
                            // once after 5000 ms.
                            timer = new Timer();
                            timer.schedule(timerTask, 5000);
                        } else {
                            Toast.makeText(getActivity(), "您已经领取过啦(*＾-＾*)", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs the fragment; the firework view is stopped and removed there instead of on
     * the Timer thread.
     */
    public Handler fireWorkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The flag stops a second removal: after one removal it stays false until the next
                // successful claim sets it again.
                if (pendingFireWork) {

                    fireWorkView.stopFirework();
                    emptyLayout.removeView(fireWorkView);
                    pendingFireWork = false;

                }
            }
        }
    };
    /**
     * Starts true, but fireWorkView is created only by a successful claim, so the handler depends
     * on what=1 arriving only from a scheduled task.
     */
    private boolean pendingFireWork = true;
}
