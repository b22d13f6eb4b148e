/*
 * Shows a paged list of the user's orders for one status, picked from the "activity" string extra,
 * and keeps that list current. onCreate registers for EventBus and finds the views. It then calls
 * initData, which creates orderList, sets the title, orderState and stateCode and sends the first
 * request. Next, initAdapter wraps that same list in OrderAdapter. Every full reload resets
 * pageNum to 1, clears orderList and calls loadOrders, which appends the server's orders and
 * notifies the adapter; scrolling to the bottom appends the next page instead. The adapter's row
 * buttons open OrderDetailActivity or delete an order, and string events posted elsewhere trigger
 * reloads of the matching status.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.OrderAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.GoodsStateValueBean;
import com.nortano.ysysshop.bean.OrderBean;
import com.nortano.ysysshop.customerview.VerticalSwipeRefreshLayout;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  这个类加载商品各种状态下的订单数据.展示给用户.显示为ListView
 */
public class GoodsStateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener,
        OrderAdapter.OnRefundClickListener, OrderAdapter.OnCancelClickListener,
        OrderAdapter.OnActionClickListener {
    private String TAG = GoodsStateActivity.class.getSimpleName();
    private TextView titleView;
    // 数据
    private List<OrderBean.DataBean> orderList;
    /**
     * Built once over orderList; every load mutates that same list and then calls
     * notifyDataSetChanged, so orderList must not be reassigned after initAdapter.
     */
    private OrderAdapter orderAdapter;
    /**
     * Set by onScroll whenever the last item is visible and read by onScrollStateChanged to decide
     * whether to fetch the next page.
     */
    private boolean isScrolledToBottom;
    private String sourceActivity;
    /**
     * One of waitPay, waitDelivery, waitReceiveGoods or waitEvaluation; passed to OrderAdapter and
     * mapped to stateCode at the end of initData.
     */
    private String orderState;
    /**
     * 1-based page for the next request; every full reload resets it to 1 and the scroll handler
     * increments it.
     */
    private int pageNum = 1;
    /**
     * Used by onRefresh, by paging and by some event reloads; other reload paths pass a fixed
     * state instead.
     */
    private int stateCode; // 请求订单列表的状态参数。 1 待付款，2 待发货，3 待收货，4 待评价
    // 控件
    private RelativeLayout emptyView;
    private RelativeLayout loadView;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * 根据不同参数请求不同状态的订单数据。
     *
     * @param state 1 待付款 2待发货 3待收货 4待评价
     */
    private void loadOrders(final int state, final int page, int pagesize) {
        // Results are always appended to orderList and never replace it, so callers that want a
        // fresh list clear it and reset pageNum first. Example: initData for waitDeliveryActivity
        // sends state=2, page=1, pageSize=15.
        OkHttpUtils.get().url("http://www.shop.example/api/OrderAPI/GetList")
                .addParams("state", String.valueOf(state))
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(pagesize)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure both the pull-to-refresh spinner and the loading overlay are turned
                // off so neither stays on screen.
                swipeRefreshLayout.setRefreshing(false);
                loadView.setVisibility(View.GONE);
                Toast.makeText(GoodsStateActivity.this, "请求订单数据失败", Toast.LENGTH_SHORT).show();
                LogUtils.error(TAG, "请求订单数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // The spinner is only on when the load came from onRefresh; other paths never
                // start it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Gson gson = new Gson();
                OrderBean orderBean = gson.fromJson(response, OrderBean.class);
                // The server signals success with the string code "1"; any other code shows the
                // server's msg as a toast.
                if (orderBean.getCode().equals("1")) {
                    loadView.setVisibility(View.GONE);
                    // The empty view appears only when the first page is empty; an empty later
                    // page means there is nothing more to append. Example: page 3 returning 0
                    // orders keeps the list visible.
                    if (orderBean.getData().size() == 0 && page <= 1) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                    List<OrderBean.DataBean> orders = orderBean.getData();
                    // 当服务器返回的订单没有商品时，删除这个订单。
                    // removeEmptyOrders 方法执行以后：orders的值已经是处理以后的数据
                    removeEmptyOrders(orders);
                    // Appended after filtering, so orders with no items never reach the adapter.
                    orderList.addAll(orders);
                    orderAdapter.notifyDataSetChanged();
                } else {
                    loadView.setVisibility(View.GONE);
                    Toast.makeText(GoodsStateActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 当服务器返回的订单没有商品时，删除这个订单。递归处理。
     *
     * @return 总是返回false，调用者不读它。
     */
    private boolean removeEmptyOrders(List<OrderBean.DataBean> orders) {
        boolean result = false;
        // Removes the first order whose getOrderInfo list is empty, then recurses on the now
        // shorter list so the scan restarts at index 0. Example: item counts [0,2,0] → the first
        // call removes index 0, leaving [2,0]; the recursive call removes index 1, leaving [2];
        // the last call finds nothing and returns false. Recursion depth equals the number of
        // removed orders.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrderInfo().size() <= 0) {
                orders.remove(i);
                result = removeEmptyOrders(orders);
                break;
            }
        }
        // Only the innermost call, which found nothing to remove, decides the value, so this is
        // false however many orders were removed.
        return result;
    }

    /**
     * 显示 空数据界面
     *
     * @param isShow
     */
    private void showEmptyView(boolean isShow) {
        // The list and the empty view are switched together so exactly one of them is shown.
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据intent传递的值。进行数据初始化
     */

    private void initData() {
        // The list is created here because initAdapter hands this same instance to OrderAdapter,
        // so initData must run first.
        orderList = new ArrayList<>();
        // The extra chooses both the title and the requested status; waitPay and waitPayActivity
        // lead to the same state.
        sourceActivity = getIntent().getStringExtra("activity");
        if (sourceActivity != null) {
            // The overlay stays until the loadOrders response or error hides it.
            loadView.setVisibility(View.VISIBLE);
            if (sourceActivity.equals("waitPay")) {
                orderState = "waitPay";
                titleView.setText("待付款");
                loadOrders(1, pageNum, 15);
            } else {
                if (sourceActivity.equals("waitPayActivity")) {
                    orderState = "waitPay";
                    titleView.setText("待付款");
                    loadOrders(1, pageNum, 15);
                }
                if (sourceActivity.equals("waitDeliveryActivity")) {
                    orderState = "waitDelivery";
                    titleView.setText("待发货");
                    loadOrders(2, pageNum, 15);
                }
                if (sourceActivity.equals("waitReceiveGoods")) {
                    orderState = "waitReceiveGoods";
                    titleView.setText("待收货");
                    loadOrders(3, pageNum, 15);
                }
                if (sourceActivity.equals("waitEvaluation")) {
                    orderState = "waitEvaluation";
                    titleView.setText("待评价");
                    // The to-evaluate list asks for 100 orders in one page, and
                    // onScrollStateChanged never requests further pages for this state.
                    loadOrders(4, pageNum, 100);
                }
            }
        }
        // 设置不同的状态
        switch (orderState) {
            case "waitPay":
                stateCode = 1;
                break;
            case "waitDelivery":
                stateCode = 2;
                break;
            case "waitReceiveGoods":
                stateCode = 3;
                break;
            case "waitEvaluation":
                stateCode = 4;
                break;
        }
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // The adapter reports its three row buttons back to this activity's callbacks.
        orderAdapter.setCancelListener(this);
        orderAdapter.setActionListener(this);
        orderAdapter.setRefundListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // orderState tells the adapter which status it is rendering; nothing changes it after
        // initData.
        orderAdapter = new OrderAdapter(this, orderList, orderState);
        listView.setAdapter(orderAdapter);
    }

    /**
     * 重新加载数据。当点击退款以后，调用这个方法。当退款成功时刷新界面
     */
    private void reloadAfterRefund() {
        // Always reloads status 2, whatever stateCode this screen shows.
        pageNum = 1;
        orderList.clear();
        loadOrders(2, pageNum, 15);
    }

    /**
     * 重新加载数据。当点击收货成功以后，调用这个方法。
     */
    private void reloadAfterReceive() {
        // Always reloads status 3, whatever stateCode this screen shows.
        pageNum = 1;
        orderList.clear();
        loadOrders(3, pageNum, 15);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        listView = findViewById(R.id.lvListView);
        emptyView = findViewById(R.id.rlEmptyView);
        loadView = findViewById(R.id.rlLoadView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshGoodsState);
        swipeRefreshLayout.setOnRefreshListener(this);
        //   设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.__,
                R.color.rolor);
    }

    @Override
    public void onRefresh() {// 下拉刷新时重新加载数据
        // A pull gesture already shows the spinner; this turns it on when onRefresh is reached
        // without one.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        pageNum = 1;
        orderList.clear();
        // Page 1 is passed directly, which matches the reset pageNum.
        loadOrders(stateCode, 1, 15);
    }

    /**
     * 当用户点击左边的按钮。跳转到订单详情界面
     *
     * @param childBean GoodsStateValueBean
     */
    @Override
    public void onRefundClick(GoodsStateValueBean childBean) {
        // The three button handlers differ only in the extra key (LEFT, MIDST or RIGHT), each
        // carrying the same row bean.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("LEFT", childBean);
        startActivity(intent);
    }

    /**
     * 当用户点击中间的按钮时，去订单的详情界面。
     *
     * @param childBean 这子项目的所有数据
     */
    @Override
    public void onCancelClick(GoodsStateValueBean childBean) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("MIDST", childBean);
        startActivity(intent);
    }

    /**
     * 当点击右边按钮时，根据不同的activityType 进入不同的界面
     *
     * @param childBean GoodsStateValueBean
     */
    @Override
    public void onActionClick(GoodsStateValueBean childBean) {
        // 删除订单
        if (childBean.getActivityType().equals("DELETE_ORDER")) {
            // Deleting posts the order id. On success the list is reloaded as status 4 with 100
            // per page, the same request initData makes for the to-evaluate screen.
            int orderId = childBean.getDataBean().getId();
            OkHttpUtils.post().url("http://www.shop.example/api/OrderAPI/Delete").addParams("id", String.valueOf(orderId))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed delete is only logged, and the list is left as it is.
                    LogUtils.error(TAG, "删除订单失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                    if (commonResultBean.getCode().equals("1")) {
                        // 删除成功
                        Toast.makeText(GoodsStateActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // 当用户删除订单以后。刷新页面
                        pageNum = 1;
                        orderList.clear();
                        loadOrders(4, pageNum, 100);
                    } else {
                        Toast.makeText(GoodsStateActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("RIGHT", childBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_state_layout);
        // Registered before any loading so string events from other screens reach refreshOrderList
        // while this screen lives; the check avoids registering the same instance twice, and
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initData();
        initAdapter();
        initListeners();
    }

    /**
     * 生命周期结束，注销EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * expandlistview的group点击事件，不进行任何操作，因此返回true
     *
     * @return true
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        // Returning true consumes the click, so an expandable list will not expand or collapse the
        // group.
        return true;
    }

    /**
     * listview 滚动的时候判断是不是滚动到底部。当滚动的时候这个方法被调用。判断页面是否滚动到底部
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: 20 items, first visible 12, 8 visible → 12+8=20, so the bottom has been
        // reached.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            isScrolledToBottom = true;
        } else {
            isScrolledToBottom = false;
        }
    }

    /**
     * listview 滚动的时候。。如果滚动状态停止 并且 已经滚动到底部了，加载下一页
     *
     * @param view
     * @param scrollState 状态改变的时候调用这个方法
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging fires only once scrolling has stopped at the bottom; pageNum is advanced before
        // the request, so page 2 follows page 1.
        if (isScrolledToBottom && scrollState == SCROLL_STATE_IDLE) {
            pageNum++;
            // Status 4 loads up to 100 orders at once and is not paged here, even though pageNum
            // still advances.
            if (stateCode != 4) {// 只有状态不等于4的时候才刷新
                loadOrders(stateCode, pageNum, 15);
            }
        }
    }

    /**
     * 订阅者方法。根据收到的事件刷新对应状态的订单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrderList(String result) {
        // Events are plain strings matched by exact text; each one selects which status list to
        // reload from page 1.
        if (result.equals("申请退款成功")) {
            reloadAfterRefund();
        } else if (result.equals("EvaluateSuccess") || result.equals("WaitEvaluation_DeleteOrderSuccess")) {
            // Evaluation events reload status 4 at 15 per page, unlike initData's 100.
            pageNum = 1;
            orderList.clear();
            loadOrders(4, pageNum, 15);
        } else if (result.equals("删除订单成功") || result.equals("关闭订单成功")) {
            pageNum = 1;
            orderList.clear();
            // Delete and close results reload whatever status this screen shows.
            loadOrders(stateCode, pageNum, 15);
        } else if (result.equals("applyReturnGoodsSuccess")) {
            // 申请退货成功，刷新此页面
            reloadAfterReceive();
        } else if (result.equals("AcceptanceGoodsSuccess")) {
            reloadAfterReceive();
        } else if (result.equals("ApplyRebateSuccess")) {
            reloadAfterRefund();
        } else if (result.equals("ReceiveGoodsOk")) {
            reloadAfterReceive();
        }
    }
}
