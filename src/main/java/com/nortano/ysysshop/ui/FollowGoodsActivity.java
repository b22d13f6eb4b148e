/*
 * Shows the goods the user follows in a list, where each row can open the product's detail page or
 * cancel the follow. onCreate finds the list view, wraps the shared followList in the adapter,
 * requests the first page, and then routes the adapter's buy and cancel callbacks to this
 * activity. Each load clears followList and refills it from the server. A successful cancel starts
 * a fresh load of the same page, so after each change the list shows what the server returns.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.FollowListAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.FollowListBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注的宝贝列表
 */
public class FollowGoodsActivity extends BaseActivity implements FollowListAdapter.OnBuyClickListener, FollowListAdapter.OnCancelClickListener {

    private String logTag = FollowGoodsActivity.class.getSimpleName();
    private ListView followListView;
    /**
     * The same list object is given to the adapter, so it is changed only in place, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<FollowListBean.DataBean> followList;
    private FollowListAdapter followAdapter;
    /**
     * Never changed, so every load, including the reload after a cancel, asks for page 1.
     */
    private int page = 1;
    /**
     * 请求关注的宝贝列表
     */
    private void loadFollowList(int page, int pageSize) {
        // Clearing before the request empties the rows on screen at once. New rows appear only if
        // the reply carries code "1", so a failed or rejected request leaves the list empty.
        followList.clear();
        followAdapter.notifyDataSetChanged();
        OkHttpUtils.get().url("http://www.shop.example/api/CollectionAPI/GetList")
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag,"请求收藏列表数据错误");
                    }

                    private void handleResponse(String response, int id) {
                        Log.i(logTag, "onResponse: 关注数据" + response);
                        Gson gson = new Gson();
                        FollowListBean followListBean = gson.fromJson(response, FollowListBean.class);
                        // Replies with any other code are dropped without a message.
                        if (followListBean.getCode().equals("1")) {
                            EventBus.getDefault().post("删除该产品关注完成");
                            List<FollowListBean.DataBean> data = followListBean.getData();
                            // Rows are appended rather than replaced, which relies on the clear at
                            // the start of this method to avoid duplicates.
                            followList.addAll(data);
                            followAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                });

    }

    private void bindAdapterListeners() {
        followAdapter.setOnBuyClickListener(this);
        followAdapter.setOnCancelClickListener(this);
    }

    /**
     * initViews must already have found followListView, because the adapter is attached to it
     * here.
     */
    private void initAdapter() {
        followList = new ArrayList<>();
        followAdapter = new FollowListAdapter(this, followList);
        followListView.setAdapter(followAdapter);
    }

    private void initViews() {
        followListView = findViewById(R.id.lvFollow);
    }

    /**
     * 打开关注商品的详情页面
     */
    @Override
    public void buyFollow(View v) {
        // The clicked view's tag is cast to int and passed to the detail screen as the "followId"
        // extra.
        int productId = (int) v.getTag();
        Intent followIntent = new Intent(FollowGoodsActivity.this,GoodsDetailActivity.class);
        followIntent.putExtra("followId",productId);
        startActivity(followIntent);
    }

    /**
     * 取消关注商品，成功后重新加载关注列表
     */
    @Override
    public void cancelFollow(View v) {
        // The row's tag gives the product id, which is sent as "productID"; the follow is removed
        // by product, not by any record id.
        int productId = (int) v.getTag();
        OkHttpUtils.post().url("http://www.shop.example/api/CollectionAPI/DeleteByProduct")
                .addParams("productID",String.valueOf(productId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag,"删除收藏商品请求失败");
                    }
                    private void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                        // Both outcomes show the server's message; only success reloads, again
                        // with page 1 and 20 items.
                        if (commonResultBean.getCode().equals("1")) {
                            Snackbar.make(followListView,commonResultBean.getMsg(),Snackbar.LENGTH_SHORT).show();
                            loadFollowList(page,20);
                        }else {
                            Snackbar.make(followListView,commonResultBean.getMsg(),Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_goods);
        initViews();
        initAdapter();
        // The first request asks for page 1 with 20 items; listeners are bound after the load is
        // started.
        loadFollowList(page, 20);
        bindAdapterListeners();
    }


}
