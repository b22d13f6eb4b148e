/*
 * Shows one category tab of the shop home screen: a list of goods topped by a header holding an ad
 * banner and four category tiles. onCreateView binds the views, then initData reads the category
 * list and index from the arguments and starts three requests to the same advert endpoint that
 * differ only in their type code. Each callback fills its own list: banner ads, tile items, or
 * goods for the adapter. Pull-to-refresh reloads only the goods. Clicks open a web page, goods
 * detail or goods list depending on the item's link or tile.
 */
package com.nortano.ysysshop.fragment.home_inner_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.ClassifyAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.bean.FragmentValueBean;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.customerview.VerticalSwipeRefreshLayout;
import com.nortano.ysysshop.imageloder.GlideImageLoder;
import com.nortano.ysysshop.ui.GoodsDetailActivity;
import com.nortano.ysysshop.ui.GoodsListActivity;
import com.nortano.ysysshop.ui.WebViewActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OutherInnerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ClassifyAdapter.OnClassifyClickListener {

    /**
     * Lives in the list header, not the fragment layout; bound in bindHeadViews.
     */
    private Banner banner;

    private RelativeLayout classifyLayout0;
    private RelativeLayout classifyLayout1;
    private RelativeLayout classifyLayout2;
    private RelativeLayout classifyLayout3;
    private ImageView classifyImage0;
    private ImageView classifyImage1;
    private ImageView classifyImage2;
    private ImageView classifyImage3;
    private TextView classifyText0;
    private TextView classifyText1;
    private TextView classifyText2;
    private TextView classifyText3;


    private ListView listView;

    private LinearLayout classifyContainer;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;


    //    定义组件
    private View headView;//listview头
    /**
     * Backing list shared with the adapter. It is only appended to or cleared, so
     * adapter.notifyDataSetChanged must follow a change.
     */
    private List<GoodsDetailListBean.DataBean> goodsList;//加载了的列表
    /**
     * Kept index-aligned with imageUrls so a banner click can find the ad behind the clicked
     * image.
     */
    private List<GoodsDetailListBean.DataBean> bannerList;//轮播图数据集合
    /**
     * Filled by loadClassifyAdverts. Its size decides which of the four tiles respond to clicks.
     */
    private List<GoodsDetailListBean.DataBean> classifyItems;//分类条目数据
    private List<String> imageUrls;//图片地址集合
    private ClassifyAdapter adapter;
    private FragmentValueBean valueBean;
    private Context context;

    /**
     * Used as the log tag in every onError.
     */
    private String className = OutherInnerFragment.class.getCanonicalName();
    /**
     * These arrays capture the fields' values at construction, which are all null. bindHeadViews
     * writes the found views into the array slots, so the rest of the code must read the arrays,
     * not the single fields.
     */
    private RelativeLayout[] classifyLayouts = new RelativeLayout[]{classifyLayout0, classifyLayout1, classifyLayout2, classifyLayout3};
    private ImageView[] classifyImages = new ImageView[]{classifyImage0, classifyImage1, classifyImage2, classifyImage3};
    private TextView[] classifyTexts = new TextView[]{classifyText0, classifyText1, classifyText2, classifyText3};
    /**
     * Index-aligned with the view arrays: slot i of each id array belongs to tile i.
     */
    private int[] classifyLayoutIds = new int[]{R.id.rLClassift_0, R.id.rLClassift_1, R.id.rLClassift_2, R.id.rLClassift_3};
    private int[] classifyImageIds = new int[]{R.id.img_Classify_0, R.id.img_Classify_1, R.id.img_Classify_2, R.id.img_Classify_3};
    private int[] classifyTextIds = new int[]{R.id.tvClassify_0, R.id.tvClassify_1, R.id.tvClassify_2, R.id.tvClassify_3};
    /**
     * Position in the category list from the arguments. Its id is the prefix of every request
     * type.
     */
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.outher_classify_layout, null);
        context = getActivity();
        // The order matters: initData needs the views bound here, and setListeners needs the
        // adapter and tile views created in initData.
        initViews(view);
        initData();
        setListeners();
        return view;
    }

    //    加载广告列表数据
    private void loadBanners(String type, int page, int count) {
        // Appends every returned ad to bannerList and imageUrls, then restarts the banner with the
        // whole url list. Runs only from initData, once per view creation.
        OkHttpUtils.get().url("http://www.shop.example/api/AdvertAPI/GetList").addParams("type", type).addParams("page", String.valueOf(page)).addParams("count", String.valueOf(count)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
//                视图已销毁（已离开页面）时不再加载图片
                if (getView() == null) return;
                if (!TextUtils.isEmpty(response)) {
                    GoodsDetailListBean goodsDetailListBean = new Gson().fromJson(response, GoodsDetailListBean.class);
                    // Only a code of "1" counts as success. Other codes leave the banner empty.
                    if (goodsDetailListBean.getCode().equals("1")) {
//                        保存轮播图数据集合
                        List<GoodsDetailListBean.DataBean> dataBeanList = goodsDetailListBean.getData();
//                        保存轮播图图像集合
                        for (int i = 0; i < dataBeanList.size(); i++) {
                            bannerList.add(dataBeanList.get(i));
                            imageUrls.add(dataBeanList.get(i).getImage());
                        }
                        banner.setImages(imageUrls);
                        banner.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logError(className, "请求网络数据出错" + e.getMessage());
            }
        });
    }

    //    加载分类列表页面广告
    private void loadClassifyAdverts(String type, int page, int count) {
        // Requests up to four tile ads, then writes each into the tile whose slot matches its sort
        // value.
        OkHttpUtils.get().url("http://www.shop.example/api/AdvertAPI/GetList").addParams("type", type).addParams("page", String.valueOf(page)).addParams("count", String.valueOf(count)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
//                视图已销毁（已离开页面）时不再加载图片
                if (getView() == null) return;
                if (!TextUtils.isEmpty(response)) {
                    GoodsDetailListBean goodsDetailListBean = new Gson().fromJson(response, GoodsDetailListBean.class);
                    if (goodsDetailListBean.getCode().equals("1")) {
                        // Sets the tile row's weight sum to the number of returned items, so the
                        // row's layout weights are shared among that count.
                        classifyContainer.setWeightSum(goodsDetailListBean.getData().size());
                        for (int i = 0; i < goodsDetailListBean.getData().size(); i++) {
                            classifyItems.add(goodsDetailListBean.getData().get(i));
                        }
                    }
                }
                // Runs even when the response is empty or unsuccessful, then using whatever
                // classifyItems already holds.
                for (int j = 0; j < classifyItems.size(); j++) {
                    // An item fills tile j only when its sort equals its list position. With sorts
                    // 0, 2, 1, only the first item is shown, and tiles 1 and 2 keep their layout
                    // defaults.
                    if (j == classifyItems.get(j).getSort()) {
                        Glide.with(context).load(classifyItems.get(j).getImage()).into(classifyImages[j]);
                        classifyTexts[j].setText(classifyItems.get(j).getTitle().toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logError(className, "请求网络数据" + e.getMessage());
            }
        });
    }

    //    加载商品列表
    private void loadGoods(String type, int page, int count) {
        // Appends a page of goods to goodsList and hides the refresh spinner.
        OkHttpUtils.get().url("http://www.shop.example/api/AdvertAPI/GetList").addParams("type", type).addParams("page", String.valueOf(page)).addParams("count", String.valueOf(count)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    GoodsDetailListBean goodsDetailListBean = new Gson().fromJson(response, GoodsDetailListBean.class);
                    if (goodsDetailListBean.getCode().equals("1")) {
                        // The spinner is cleared on success, on an empty body and on error. For a
                        // non-empty body whose code is not "1", it keeps spinning.
                        swipeRefreshLayout.setRefreshing(false);
//                        商品列表
                        List<GoodsDetailListBean.DataBean> dataBeanList = new ArrayList<>();
//                        将商品信息拷贝进列表中
                        for (int i = 0; i < goodsDetailListBean.getData().size(); i++) {
                            dataBeanList.add(goodsDetailListBean.getData().get(i));
                        }
                        // Appends rather than replaces. onRefresh clears the list first, so a
                        // refresh shows only the new page.
                        goodsList.addAll(dataBeanList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logError(className, "请求网络数据错误" + e.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setListeners() {
        //        轮播图的点击
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The banner position is read as one-based, so position 1 maps to bannerList[0].
                // Ads without a link do nothing.
                if (!TextUtils.isEmpty(bannerList.get(position - 1).getLink())) {
                    String url = bannerList.get(position - 1).getLink();
//                    判断url是否以http开头
                    if (url.startsWith("http")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("loopAdLink_url", url);
                        startActivity(intent);
//                        判断url是否为商品的id
                    } else if (url.matches("[0-9]+")) {
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        GoodsDetailListBean.DataBean dataBean = new GoodsDetailListBean.DataBean();
                        dataBean.setLink(url);
                        intent.putExtra("goodsData", dataBean);
                        startActivity(intent);
                    } else {
                        // Any other non-empty link is passed under the loopAdLink_html key instead
                        // of loopAdLink_url.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("loopAdLink_html", url);
                        startActivity(intent);
                    }
                }
            }
        });
        //        分类的中四个条目的点击
        for (int i = 0; i < classifyLayouts.length; i++) {
            // All four tiles are shown at once, before any data arrives. The size check below
            // keeps empty tiles from reacting to clicks.
            classifyLayouts[i].setVisibility(View.VISIBLE);
            // A final copy of i is needed for the anonymous listener to capture.
            final int position = i;
            classifyLayouts[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //数据未到或不足四个时不响应
                    if (position >= classifyItems.size()) return;
                    Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                    // The whole tile DataBean is passed on, so GoodsListActivity receives the item
                    // the tile displays.
                    intent.putExtra("outher2GoodsListData", classifyItems.get(position));
                    startActivity(intent);
                }
            });
        }
//        设置商品条目的点击监听
        adapter.setOnItemClickListener(this);
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.lvOutherClassify);
        swipeRefreshLayout = view.findViewById(R.id.swipRefreshLayoutOuther);
        swipeRefreshLayout.setOnRefreshListener(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated separately and attached to the list in initData through
        // addHeaderView.
        headView = inflater.inflate(R.layout.outherclassify_head_layout, null);
        bindHeadViews(headView);
    }

    private void bindHeadViews(View view) {
        classifyContainer = view.findViewById(R.id.llOutherclassify);
//        设置分类布局
        for (int i = 0; i < classifyLayouts.length; i++) {
            // Fills the array slots by position using the matching id arrays.
            classifyLayouts[i] = view.findViewById(classifyLayoutIds[i]);
            classifyImages[i] = view.findViewById(classifyImageIds[i]);
            classifyTexts[i] = view.findViewById(classifyTextIds[i]);
        }
//        设置轮播图banner
        banner = view.findViewById(R.id.bannerOutherClassify);
    }

    private void initData() {
        goodsList = new ArrayList<>();
        bannerList = new ArrayList<>();
        imageUrls = new ArrayList<>();
        classifyItems = new ArrayList<>();
        // Shows the spinner at once. The loadGoods callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.__, R.color.rolor);
//        通过bundle获取数据
        Bundle bundle = getArguments();
        // Requires arguments holding a parcelable "data" and an int "index". The category list
        // must have an entry at index.
        valueBean = bundle.getParcelable("data");
        index = bundle.getInt("index");
//        加载网络数据
//        获取商品数据
        loadGoods(valueBean.getCategoryBeanList().get(index).getId() + "002", 1, 10);
//        获取广告轮播数据
        loadBanners(valueBean.getCategoryBeanList().get(index).getId() + "001", 1, 5);
//        获取4个分类列表页面广告
        loadClassifyAdverts(valueBean.getCategoryBeanList().get(index).getId() + "003", 1, 4);
        // The adapter shares goodsList, so later appends become visible through
        // notifyDataSetChanged.
        adapter = new ClassifyAdapter(context, goodsList);
        listView.setAdapter(adapter);
        listView.addHeaderView(headView);
        //            设置轮播图图片加载器
        banner.setImageLoader(new GlideImageLoder());
    }

    //    加载数据,刷新数据
    @Override
    public void onRefresh() {
        // The list is cleared but the adapter is not notified until the new page arrives in
        // loadGoods.
        goodsList.clear();
        swipeRefreshLayout.setRefreshing(true);
//        获取商品数据
        loadGoods(valueBean.getCategoryBeanList().get(index).getId() + "002", 1, 10);

    }

    //    商品条目点事件
    @Override
    public void onItemClick(View view) {
        // The clicked view's tag must hold the item's DataBean. Items with an empty link are
        // ignored.
        GoodsDetailListBean.DataBean dataBean = (GoodsDetailListBean.DataBean) view.getTag();
        if (!TextUtils.isEmpty(dataBean.getLink())) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goodsData", dataBean);
            startActivity(intent);
        }
    }

}
