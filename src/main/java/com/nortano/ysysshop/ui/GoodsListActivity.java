/*
 * Shows goods in a grid, either loaded page by page for one category or taken directly from a
 * search result passed in. onCreate picks the category id from the first category extra present,
 * builds the grid with an empty-state view, and wires the sort buttons. It then either shows the
 * search results or requests page 1 sorted by order 0. loadGoods only appends to the shared
 * goodsList. Tapping a sort button clears the list and restarts at page 1 with a new order code.
 * Stopping a scroll at the bottom requests the next page with the order last used.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.GoodsListAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.bean.GoodsListBean;
import com.nortano.ysysshop.bean.SearchResultData;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 二级分类列表
 *      二级、三级分类通过对象类型以及ID来回传数据
 *      搜索结果是通过对象类型区分标志
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, GoodsListAdapter.OnDetailMessageListener {
    private String logTag = GoodsListActivity.class.getSimpleName();
    private RadioGroup sortGroup;
    private GridView goodsGridView;
    private GoodsListAdapter goodsAdapter;
    /**
     * Shared with the adapter; loadGoods only appends, so any caller that starts over must clear
     * this list first, as onClick does.
     */
    private List<GoodsListBean> goodsList;
    private View emptyView;
    /**
     * Stays 0 when no category extra arrives, as for a search result, and 0 turns off loading more
     * in onScrollStateChanged.
     */
    private int categoryId;
    private RadioButton priceButton;
    private boolean priceAscending;
    /**
     * Starts at 0; onCreate increments it so the first request asks for page 1, and each load-more
     * adds one more.
     */
    private int page;
    private int order;    //当前的排序，加载更多时沿用
    /**
     * Recomputed on every scroll callback and read when scrolling stops.
     */
    private boolean atBottom;

    private void loadGoods(int cateId, int page, int pageSize, int order) {
        // Storing the order here lets a later load-more request the next page in the same sort.
        this.order = order;
        OkHttpUtils.get().url("http://www.shop.example/api/ProductAPI/GetProducts")
                .addParams("id", String.valueOf(cateId))
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("order", String.valueOf(order))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag,"请求网络数据错误");
                    }
                    private void handleResponse(String response, int id) {
                        // An empty reply skips both parsing and the adapter refresh.
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonElement rootElement = parser.parse(response);
                            JsonArray jsonArray = new JsonArray();    //不是数组（如出错的应答）时不添加商品
                            if (rootElement.isJsonArray()) {
                                jsonArray = rootElement.getAsJsonArray();
                            }
                            // Each array element becomes one GoodsListBean appended after the
                            // current items, so page 2 extends page 1 instead of replacing it.
                            for (JsonElement dataElement : jsonArray) {
                                GoodsListBean goodsListBean = gson.fromJson(dataElement, GoodsListBean.class);
                                goodsList.add(goodsListBean);
                            }
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                });
    }

    private void bindSortListeners() {
        goodsAdapter.setOnDetailMessageListener(this);
        for (int i = 0; i < sortGroup.getChildCount(); i++) {
            // The last child of the sort group is taken as the price button, whose icon onClick
            // swaps.
            if (i==(sortGroup.getChildCount()-1)) {
                priceButton = (RadioButton) sortGroup.getChildAt(i);
            }
            // Every child, including the price button, sends its clicks to onClick, which tells
            // them apart by view id.
            sortGroup.getChildAt(i).setOnClickListener(this);
        }
    }

    private void initViews() {
        goodsGridView = findViewById(R.id.gridViewGoodsList);
        goodsGridView.setOnScrollListener(this);
        sortGroup = findViewById(R.id.radioGroupSort);
    }

    private void initAdapter() {
        emptyView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.grid_empty_layout, null);
        goodsList = new ArrayList<>();
        // This separately inflated layout becomes the grid's empty view. It is added to the grid's
        // parent at full size and starts hidden, and setEmptyView then shows it in place of the
        // grid whenever the adapter has no items.
        ViewGroup emptyLayout = (ViewGroup) View.inflate(this, R.layout.grid_empty_layout, null);
        emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLayout.setVisibility(View.GONE);
        ((ViewGroup) goodsGridView.getParent()).addView(emptyLayout);
        goodsGridView.setEmptyView(emptyLayout);
        goodsAdapter = new GoodsListAdapter(GoodsListActivity.this, goodsList);
        goodsGridView.setAdapter(goodsAdapter);
    }

    /**
     * 跳转到普通商品详情页面
     */
    @Override
    public void detailMessage(View v) {
        GoodsListBean goodsBean = (GoodsListBean) v.getTag();
        Intent goodsDetailIntent = new Intent(this,GoodsDetailActivity.class);
        goodsDetailIntent.putExtra("GoodListData",goodsBean);
        startActivity(goodsDetailIntent);
    }

    /**
     * 排序栏的侦听事件
     */
    @Override
    public void onClick(View v) {
        // Clearing the list and resetting page comes before the request, so the new sort starts
        // from page 1. The codes sent are 0 for rbSortNew, 1 for rbSortSales and 2 or 3 for price.
        goodsList.clear();
        page = 1;
        switch (v.getId()) {
            case R.id.rbSortNew:
                loadGoods(categoryId, 1, 20, 0);
                break;
            case R.id.rbSortSales:
                loadGoods(categoryId, 1, 20, 1);
                break;
            case R.id.rbSortPrice:
                Resources resources = getResources();
                // Price taps alternate: the first sends order 2 and sets one icon, the next sends
                // 3 and sets the other, and so on, tracked by priceAscending.
                if (!priceAscending) {
                    loadGoods(categoryId, 1, 20, 2);
                    Drawable drawable = resources.getDrawable(R.mipmap.sort_price_l2h, null);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    priceAscending = true;
                } else {
                    loadGoods(categoryId, 1, 20, 3);
                    Drawable drawable = resources.getDrawable(R.mipmap.sort_price_h2l, null);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    priceAscending = false;
                }
                break;
            default:
                break;

        }
        // Refreshing right away shows the cleared grid, which displays the empty view, until the
        // reply fills it.
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // page goes from 0 to 1 before the first request.
        page++;
        //获取页面是通过哪个目录点击而跳转到不同的变量上面
        Intent intent = getIntent();
        /**
         * 从一级分类选中二级分类进来，拿取到当前的分类ID
         */
        CategoryBean.SubBeanX.SubBean goodsSubBean = intent.getParcelableExtra("goodsListData");
        /**
         * 从二级分类的目录进来，拿取到当前的分类ID
         */
        CategoryBean.SubBeanX level2SubBean = intent.getParcelableExtra("level2ClassifyData");
        /**
         * 从其他商品列表数据进来
         */
        GoodsDetailListBean.DataBean goodsDetailListData = intent.getParcelableExtra("outher2GoodsListData");
        /**
         * 搜索结果
         */
        SearchResultData searchResult = intent.getParcelableExtra("searchResult");
        // The first non-null extra wins, in the order goodsListData, level2ClassifyData,
        // outher2GoodsListData; with none of them, categoryId stays 0.
        if (goodsSubBean != null) {
            categoryId = goodsSubBean.getId();
        }else if (level2SubBean!=null) {
            categoryId = level2SubBean.getId();
        }else if (goodsDetailListData!=null) {
            //link 传回的是分类对应的ID
            categoryId = Integer.parseInt(goodsDetailListData.getLink());
        }
        initViews();
        initAdapter();
        bindSortListeners();
        // Search data is shown as passed and no request is made. When only search data came in,
        // categoryId stays 0, which also stops load-more.
        if (searchResult != null) {
            goodsList.addAll(searchResult.getmSearchBeanList());
            if (goodsList.size()>0) {
                goodsAdapter.notifyDataSetChanged();
            }
            return;    //搜索结果没有分类，没有结果时也不加载分类商品
        }
        loadGoods(categoryId, page, 20, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the page counter when the screen is destroyed.
        page = 0;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible item is the last item. For example, first 12 plus visible 8
        // equals total 20.
        atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (atBottom && categoryId != 0) {//搜索结果没有分类，不加载更多
            // Each time scrolling comes to rest at the bottom of a category list, one more page is
            // requested with the stored order, and its items are appended to the grid.
            if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                page++;
                loadGoods(categoryId, page, 20, order);
            }

        }
    }
}
