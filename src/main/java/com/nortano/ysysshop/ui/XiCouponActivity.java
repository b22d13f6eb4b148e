/*
 * Shows coupons as one tab per product category. After reading a state from the launching intent,
 * it fetches the category list, puts a default category with id 0 in front, and builds one
 * CollectCouponFragment per category for a ViewPager tied to a TabLayout. Each fragment gets the
 * full category list, its own category id and the state. initDefaultTab must run before
 * loadCategories, because it creates the lists and the parser that loadCategories uses.
 */
package com.nortano.ysysshop.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.CouponPagerAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.bean.FragmentValueBean;
import com.nortano.ysysshop.category.CategoryParser;
import com.nortano.ysysshop.fragment.CollectCouponFragment;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * <li>领取并使用优惠券的主页面</li>
 */
public class XiCouponActivity extends BaseActivity {

    private List<String> titles;
    private List<CategoryBean> categories;
    private List<BaseFragment> fragments;
    private CategoryParser categoryParser;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CouponPagerAdapter pagerAdapter;
    private FragmentValueBean fragmentValue;
    private String TAG = XiCouponActivity.class.getSimpleName();

    /**
     * Set from the intent in onCreate and copied into the arguments of every fragment.
     */
    private int state;

    /**
     * The state constants are plain static ints. 0 is also the field default, so state reads as
     * STATE_CAN_USE until onCreate changes it.
     */
    public static int STATE_CAN_USE = 0;

    private ImageView couponImage;
    private TextView titleText;

    public static int STATE_COLLECT = 1;

    private void initViews() {
        viewPager = findViewById(R.id.viewPagerCoupon);
        tabLayout = findViewById(R.id.tabLayoutCoupon);
        couponImage = findViewById(R.id.imgCouponPic);
        titleText = findViewById(R.id.tvCouponTitle);
    }

    private void initDefaultTab() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        categories = new ArrayList<>();
        //先添加一个默认的优惠券Fragment
        CollectCouponFragment baseFragment = new CollectCouponFragment();
        Bundle defaultBundle = new Bundle();
        defaultBundle.putInt("index", -1);
        baseFragment.setArguments(defaultBundle);
        fragments.add(baseFragment);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The parser is given the same titles list that the adapter later uses for tab labels.
        categoryParser = new CategoryParser(XiCouponActivity.this, titles);
    }


    private void loadCategories() {
        titles.clear();
        fragments.clear();
        // The first title pairs with the default category.
        titles.add("通用");
        // On error only a log line is written and no adapter is set, so the pager stays empty.
        OkHttpUtils.get().url("http://www.shop.example/api/ProductAPI/GetCategorys").addParams("parentid", "0").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error(TAG, "请求领券分类请求错误");
            }

            @Override
            public void onResponse(String response, int id) {
                onCategoriesLoaded(response, id);
            }

            private void onCategoriesLoaded(String response, int id) {
                // This local list shadows the categories field; the field is reached through
                // XiCouponActivity.this.
                List<CategoryBean> categories = categoryParser.parseCategories(response);
                CategoryBean categoryBean = new CategoryBean();
                //添加一个0作为默认的通用界面
                categoryBean.setId(0);
                categoryBean.setName("通用");
                // Example: three parsed categories become four, with the id 0 entry first, and
                // give four fragments.
                categories.add(0, categoryBean);
                XiCouponActivity.this.categories.addAll(categories);
                // The field is non-null and holds at least the id 0 entry, so this block runs
                // whenever parsing returns a list.
                if (XiCouponActivity.this.categories != null && XiCouponActivity.this.categories.size() != 0) {
                    // This limit is replaced by the number of titles a few lines below, before the
                    // adapter is set.
                    viewPager.setOffscreenPageLimit(categories.size() + 1);
                    for (int i = 0; i < XiCouponActivity.this.categories.size(); i++) {
                        CollectCouponFragment baseFragment = new CollectCouponFragment();
                        Bundle bundle = new Bundle();
                        // Each bundle gets its own FragmentValueBean, but all of them hold the
                        // same category list; only index and state tell the fragments apart.
                        fragmentValue = new FragmentValueBean();
                        fragmentValue.setCategoryBeanList(XiCouponActivity.this.categories);
                        bundle.putParcelable("data", fragmentValue);
                        bundle.putInt("index", XiCouponActivity.this.categories.get(i).getId());
                        bundle.putInt("state", state);
                        baseFragment.setArguments(bundle);
                        fragments.add(baseFragment);
                    }

                    viewPager.setOffscreenPageLimit(titles.size());
                    // Tabs pair titles and fragments by position, so the labels line up only if
                    // titles holds 通用 followed by one entry per parsed category.
                    pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager(), titles, fragments);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_collect);
        initViews();
        String canUserCoupon = getIntent().getStringExtra("CanUserCoupon");
        //获得当前的状态，判断是从什么入口进来的
        if (canUserCoupon != null) {
            // Any other non-null value leaves state at its default of 0 and both views at their
            // layout visibility.
            if (canUserCoupon.equals("CanUserCoupon")) {
                state = STATE_CAN_USE;
                couponImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
        } else {
            // With no extra the page opens in collect mode, showing the coupon image and hiding
            // the title.
            state = STATE_COLLECT;
            couponImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        //初始化页面ViewPager
        initDefaultTab();
        //加载类目，ViewPager需要根据分类进行切换
        loadCategories();
    }

}
