/*
 * Shows the carrier, tracking number and tracking steps for an order or a sub-order. onCreate
 * builds the views and the adapter over infoList. It then reads a LogisticsValueBean from the
 * SingleLogistics extra (type 1) and from the MoreLogistics_Child extra (type 2), requesting
 * tracking data for each id found. Each response fills the two header texts and appends its steps
 * to infoList, which the adapter displays.
 */
package com.nortano.ysysshop.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.LogisticsAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.LogisticsBean;
import com.nortano.ysysshop.bean.LogisticsValueBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 查看物流信息
 */
public class LogisticsActivity extends BaseActivity {
    private ListView logisticsList;
    private TextView shipperText;
    private TextView logisticNumberText;
    /**
     * Shared with LogisticsAdapter; it is only cleared and appended to, never replaced after
     * initAdapter.
     */
    private List<LogisticsBean.DataBean.InfoBean> infoList;
    private LogisticsAdapter logisticsAdapter;
    private String TAG = LogisticsActivity.class.getSimpleName();

    /**
     * @param orderID 订单Id
     * @param type 1订单/2子订单
     */
    private void loadLogistics(int orderID, final int type) {
        // Cleared when the request is sent, not when the response arrives.
        infoList.clear();
        OkHttpUtils.get().url("http://www.shop.example/api/LogisticsAPI/Get")
                .addParams("orderID", String.valueOf(orderID)).addParams("type", String.valueOf(type)).build().execute
                (new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "获取物流信息失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: " + response);
                        Gson gson = new Gson();
                        LogisticsBean logisticsBean = gson.fromJson(response, LogisticsBean.class);
                        // Nothing changes unless the code is "1" and info is present; when both
                        // hold, the header texts are set even if the step list is empty.
                        if (logisticsBean.getCode().equals("1") && logisticsBean.getData().getInfo() != null) {
                            List<LogisticsBean.DataBean.InfoBean> info = logisticsBean.getData().getInfo();
                            infoList.addAll(info);
                            shipperText.setText(logisticsBean.getData().getShipper());
                            logisticNumberText.setText(logisticsBean.getData().getLogisticNumber());
                            // The adapter is notified only when at least one step is present.
                            if (infoList.size() > 0) {
                                logisticsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        infoList = new ArrayList<>();// 将info初始化.主要为去掉空指针情况
        logisticsAdapter = new LogisticsAdapter(this, infoList);
        logisticsList.setAdapter(logisticsAdapter);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        logisticsList = findViewById(R.id.lvLogistics);
        shipperText = findViewById(R.id.tvLogisticsName);
        logisticNumberText = findViewById(R.id.tvLogisticeNun);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        initViews();
        initAdapter();

        // Each extra is checked on its own; the id string is parsed with Integer.parseInt, so it
        // must hold a decimal integer or the call throws.
        LogisticsValueBean logisticsValueBean = getIntent().getParcelableExtra("SingleLogistics");
        if (logisticsValueBean != null) {
            loadLogistics(Integer.parseInt(logisticsValueBean.getId()), 1);
        }

        LogisticsValueBean childLogisticsValueBean = getIntent().getParcelableExtra("MoreLogistics_Child");
        if (childLogisticsValueBean != null) {
            // Type 2 requests tracking for a sub-order rather than a whole order.
            loadLogistics(Integer.parseInt(childLogisticsValueBean.getId()), 2);
        }
    }
}
