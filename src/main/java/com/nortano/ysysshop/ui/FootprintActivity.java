/*
 * Lists the user's browsing footprint records, where each row can be deleted or opened to its
 * product's detail page. onCreate finds the list view, wraps footprintList in the adapter,
 * requests the first page, and then routes the adapter's delete and detail callbacks to this
 * activity. A delete sends the record id, and on success posts a string on the default EventBus,
 * reloads the list and shows the server's message. A detail tap starts GoodsDetailActivity with
 * the product id.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.FootprintAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.FootprintBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的足迹
 */
public class FootprintActivity extends BaseActivity implements FootprintAdapter.OnDeleteClickListener, FootprintAdapter.OnDetailClickListener {

    private String logTag = FootprintActivity.class.getSimpleName();
    private ListView footprintListView;
    /**
     * Shared with the adapter by reference, so it is only changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<FootprintBean.DataBean> footprintList;
    private FootprintAdapter footprintAdapter;
    /**
     * Never changed, so the first load and every reload after a delete ask for page 1 with 20
     * items.
     */
    private int page = 1;
    private final int defaultPage = 1;

    private void loadFootprints(int page, int pageSize) {
        // Clearing first empties the rows on screen before the reply arrives; if the request fails
        // or the code is not "1", the list stays empty.
        footprintList.clear();
        footprintAdapter.notifyDataSetChanged();
        OkHttpUtils.get().url("http://www.shop.example/api/FootprintAPI/GetList")
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag,"请求足迹列表失败");
                    }

                    private void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        FootprintBean footprintBean = gson.fromJson(response, FootprintBean.class);
                        if (footprintBean.getCode().equals("1")) {
                            List<FootprintBean.DataBean> data = footprintBean.getData();
                            // Rows are appended, which relies on the clear at the start of this
                            // method for a fresh list.
                            footprintList.addAll(data);
                            // The layout is requested before notifyDataSetChanged, so the list is
                            // measured again to fit the new rows.
                            footprintListView.requestLayout();
                            footprintAdapter.notifyDataSetChanged();
                        }

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }


                });

    }

    private void bindAdapterListeners() {
        footprintAdapter.setOnDeleteListener(this);
        footprintAdapter.setOnDetailListener(this);
    }

    private void initViews() {
        footprintListView = findViewById(R.id.lvFootprint);
    }

    private void initAdapter() {
        footprintList = new ArrayList<>();
        footprintAdapter = new FootprintAdapter(this, footprintList);
        footprintListView.setAdapter(footprintAdapter);
    }

    /**
     * 请求删除足迹记录
     */
    @Override
    public void deleteFootprint(View v) {
        // The row's tag is taken as the footprint record id and sent as the "id" parameter.
        int footprintId = (int) v.getTag();
        OkHttpUtils.post().url("http://www.shop.example/api/FootprintAPI/Delete")
                .addParams("id", String.valueOf(footprintId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag,"请求删除足迹请求失败");
                    }
                    private void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                        // On success, the event is posted first, then the reload starts, then the
                        // server's message appears in a Snackbar on the list; on failure only the
                        // message is shown and the rows stay as they were.
                        if (commonResultBean.getCode().equals("1")) {
                            EventBus.getDefault().post("删除足迹记录成功");
                            loadFootprints(page, 20);
                            Snackbar.make(footprintListView,commonResultBean.getMsg(),Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(footprintListView,commonResultBean.getMsg(),Snackbar.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                });
    }

    /**
     * 跳转到商品详情页面
     */
    @Override
    public void detail(View v) {
        // The tag here is the product id, passed to the detail screen as the "FootprintId" extra.
        int productId = (int) v.getTag();
        Intent intent = new Intent(FootprintActivity.this,GoodsDetailActivity.class);
        intent.putExtra("FootprintId",productId);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        initViews();
        // The adapter needs the list view found by initViews, and loadFootprints needs the list
        // and adapter that initAdapter creates.
        initAdapter();
        loadFootprints(page, 20);
        bindAdapterListeners();
    }
}
