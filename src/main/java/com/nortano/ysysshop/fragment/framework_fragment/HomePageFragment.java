/*
 * Shows the shop's home screen as a swipeable tab strip: a fixed home page comes first, and the
 * other pages come from categories fetched over HTTP. onCreateView binds the views, prepares empty
 * lists and the tab style, and registers a connectivity receiver before requesting the categories.
 * The response builds one child fragment per category and attaches all pages to the ViewPager and
 * TabLayout. The shared boolean preference "firstLoad" and the field canReload together decide
 * when the receiver may retry the request. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so the two calls must stay paired.
 */
package com.nortano.ysysshop.fragment.framework_fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.HomeViewPagerAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.bean.FragmentValueBean;
import com.nortano.ysysshop.category.CategoryParser;
import com.nortano.ysysshop.customerview.LoadingView;
import com.nortano.ysysshop.fragment.home_inner_fragment.HomeInnerFragment;
import com.nortano.ysysshop.fragment.home_inner_fragment.OutherInnerFragment;
import com.nortano.ysysshop.ui.SearchActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.NetworkUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.nortano.ysysshop.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomePageFragment extends BaseFragment implements View.OnClickListener{

    private String tag=HomePageFragment.class.getCanonicalName();
    private ViewPager viewPager;
    /**
     * Tab titles, shared by reference with categoryParser and the adapter; index 0 is always the
     * home tab's title.
     */
    private List<String> categoryNames;
    /**
     * Pages in tab order: the HomeInnerFragment at index 0, then one OutherInnerFragment per
     * parsed category.
     */
    private List<BaseFragment> fragments;
    private List<CategoryBean> categoryBeans;
    private TabLayout tabLayout;
    private CategoryParser categoryParser;
    //分类碎片的各自的适配器
    private HomeViewPagerAdapter viewPagerAdapter;
    /**
     * Holds the whole parsed category list, which goes to every category page as a Parcelable.
     */
    private FragmentValueBean fragmentValue;
    private ImageView searchImage;
    private Context context;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private ImageView noNetImage;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Stays true until the first successful response; after that the receiver never triggers
     * another load.
     */
    private boolean canReload=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_fragment_layout, null);
        context=getActivity();
        initViews(view);
        setupTabs();
        // Registration must come before loadCategories, so that a network drop during the first
        // request still reaches the receiver.
        registerConnectionReceiver();
        loadCategories();
        return view;
    }
    /**
     * Uses the same context that registerConnectionReceiver used; calling it without a prior
     * registration would fail.
     */
    private void unregisterConnectionReceiver() {
        context.unregisterReceiver(connectionReceiver);
    }
    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver =new ConnectionChangeReceiver();
        context.registerReceiver(connectionReceiver,filter);
    }
    /**
     *初始化布局控件
     */
    private void initViews(View view){
        emptyLayout=view.findViewById(R.id.rlEmptyLayout);
        tabLayout=view.findViewById(R.id.tabLayoutSwitch);
        viewPager = view.findViewById(R.id.viewPagerHome);
        searchImage=view.findViewById(R.id.imgSearch);
        searchImage.setOnClickListener(this);
        loadingView=view.findViewById(R.id.loadingView);
        // The spinner runs until onResponse stops it; on error or with no network it keeps
        // running.
        loadingView.start();
        noNetImage=view.findViewById(R.id.imgNoNet);
    }
    /**
     * 初始化选项卡
     */
    private void setupTabs(){
        //第一次加载
        SharedPreferenceUtils.putPreference(context,"firstLoad",true);
        // Hidden until categories arrive, so a half-built tab bar never shows.
        tabLayout.setVisibility(View.GONE);
        //设置tabText的颜色
        tabLayout.setTabTextColors(Color.parseColor("#4d4d4d"),Color.parseColor("#fe1952"));
        //设置下划线颜色
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fe1952"));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        categoryNames=new ArrayList<>();
        fragments=new ArrayList<>();
        categoryBeans=new ArrayList<>();
        // The home page is added once here; loadCategories only appends category pages after it.
        fragments.add(new HomeInnerFragment());
        // The parser gets the same categoryNames list that the adapter later reads titles from.
        categoryParser = new CategoryParser(getActivity(),categoryNames);
    }
    public void loadCategories(){
        // Resets the name and bean lists so a retry starts from the home title alone.
        categoryBeans.clear();
        categoryNames.clear();
        categoryNames.add("首页");
        // Marks a load as in progress; the receiver only retries when this flag is false.
        SharedPreferenceUtils.putPreference(context,"firstLoad",true);
        // Without a network no request is sent; the user is offered the system network settings
        // instead, and the receiver can retry later.
        if(!NetworkUtils.isNetworkAvailable(context)){
            noNetImage.setVisibility(View.VISIBLE);
            new AlertDialog.Builder(context).setTitle("亲，网络不可用⊙﹏⊙‖∣°")
                    .setMessage("是否设置网络？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkUtils.openNetworkSettings(getActivity());
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();;
        }else{
            OkHttpUtils
                    .get()
                    .url("http://api.shop.example/api/ProductAPI/GetCategorys")
                    .addParams("parentid", "0")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ToastUtil.show2(context, "请求数据错误"+e.getMessage(), Toast.LENGTH_SHORT);
                            LogUtils.e(tag, "请求数据错误"+e.getMessage());
                            // Clearing the flag after a failure lets the receiver retry once
                            // connectivity returns.
                            SharedPreferenceUtils.putPreference(context,"firstLoad",false);
                        }
                        @Override
                        public void onResponse(String response, int i) {
                            // 视图已销毁（已离开页面）时不再更新
                            if (getView() == null) return;
                            // Disables retries from the receiver once data has arrived, even
                            // before parsing.
                            canReload=false;
                            SharedPreferenceUtils.putPreference(context,"firstLoad",false);
                            loadingView.stop();
                            tabLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            categoryBeans = categoryParser.parseCategories(response);
                            // A null parse result leaves only the home tab's fragment and no
                            // adapter, with the tab bar still visible.
                            if (categoryBeans == null) return;
                            fragmentValue = new FragmentValueBean();
                            fragmentValue.setCategoryBeanList(categoryBeans);
                            // With 3 parsed categories the loop adds pages at positions 1 to 3,
                            // and each one receives the full list plus its own index 0, 1 or 2, so
                            // it can pick out its category.
                            for (int j = 0; j < categoryBeans.size(); j++) {
                                //给每个碎片传递值
                                OutherInnerFragment fragment = new OutherInnerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("data", fragmentValue);
                                bundle.putInt("index", j);
                                fragment.setArguments(bundle);
                                fragments.add(fragment);
                            }
                            // Keeps every tab's page alive, so swiping back does not rebuild a
                            // page; the limit grows with the number of titles.
                            viewPager.setOffscreenPageLimit(categoryNames.size());
                            // The child fragment manager ties the pages' lifecycle to this
                            // fragment rather than to the activity.
                            viewPagerAdapter = new HomeViewPagerAdapter(getChildFragmentManager(), categoryNames, fragments);
                            viewPager.setAdapter(viewPagerAdapter);
                            // Must follow setAdapter, because TabLayout builds its tabs from the
                            // adapter's page titles.
                            tabLayout.setupWithViewPager(viewPager);
                        }
                    });
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgSearch:
                startActivity(new Intent(context, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterConnectionReceiver();
        // Restores the flag, so a receiver event after this view is gone will not start a retry.
        SharedPreferenceUtils.putPreference(context,"firstLoad",true);
    }

    /**
     * Reacts to connectivity broadcasts: on loss it warns the user and clears the flag; on
     * recovery it reloads only if no load is pending and none has succeeded.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo2G3G=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo netWorkInfoWifi=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only mobile and Wi-Fi are checked; a missing NetworkInfo counts as not connected.
            boolean is2g3g=netWorkInfo2G3G!=null&&netWorkInfo2G3G.isConnected();
            if(is2g3g==false&&(netWorkInfoWifi==null||netWorkInfoWifi.isConnected()==false)){
                Toast.makeText(context,"您的网络开小差了Σ( ° △ °|||)︴",Toast.LENGTH_SHORT).show();
                // Uses the fragment's context rather than the broadcast's, so both read and write
                // the same preference store.
                SharedPreferenceUtils.putPreference(HomePageFragment.this.context,"firstLoad",false);
                noNetImage.setVisibility(View.VISIBLE);
            }else if(!SharedPreferenceUtils.getPreferenceBoolean(HomePageFragment.this.context,"firstLoad")&&canReload){
                //网络恢复且分类尚未加载成功时重新加载
                noNetImage.setVisibility(View.GONE);
                // Trace: a drop sets firstLoad false, and a later reconnect with canReload still
                // true lands here and starts a fresh request.
                loadCategories();
            }
        }
    }
}
