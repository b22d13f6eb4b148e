/*
 * Shows a paged list of after-sales orders from the order API, filtered by a numeric state code
 * that a two-level tab bar selects. onCreate binds the views, then initList creates the shared
 * orderList and adapter and loads the first page, then bindListeners attaches the handlers. That
 * order matters because bindListeners uses the adapter that initList creates. Every filter change,
 * pull-to-refresh or successful delete clears orderList, resets page to 1 and reloads, while
 * scrolling to the end appends the next page to the same list; stateFilter and page are the state
 * every reload reads.
 */
package com.nortano.ysysshop.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.SalesAfterAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.SalesAfterBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 个人中心售后订单状态界面
 */

public class SalesAfterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener, SalesAfterAdapter.OnOrderClickListener {
    private static final String TAG = SalesAfterActivity.class.getSimpleName();
    /**
     * A 1-based page number sent to the server. It is reset to 1 on every filter change or refresh
     * and incremented when the list is scrolled to its end.
     */
    private int page = 1;
    /**
     * The state code sent with every list request. It starts at -1, the same value initList loads,
     * and the tab handlers replace it with a value from -1 to -6.
     */
    private int stateFilter = -1;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide when to load the next page.
     */
    private boolean atListEnd;
    private ListView listView;
    private SalesAfterAdapter adapter;
    /**
     * The backing list the adapter displays. Each response appends flattened orders here, so
     * callers must clear it before loading page 1 or the old rows stay in front.
     */
    private List<SalesAfterBean.DataBean.OrderInfoBean> orderList;

    private RadioGroup mainTypeGroup;
    private RadioGroup subTypeGroup;
    /**
     * The second row of sub-tabs, shown in place of subTypeGroup when the second main tab is
     * checked.
     */
    private RadioGroup subTypeGroupAlt;

    private RadioButton rebateRadio;
    private RadioButton overRadio;

    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;
    private TextView tab1AltText;
    private TextView tab2AltText;
    private TextView tab3AltText;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Requests one page asynchronously. The callback runs later and appends to whatever orderList
     * holds at that moment. A code of "1" counts as success; any other code shows the server's
     * message instead.
     */
    private void loadOrders(int state, int pageNumber, int pageSize) {
        OkHttpUtils
                .get()
                .url("http://www.shop.example/api/OrderAPI/GetList")
                .addParams("state", String.valueOf(state))
                .addParams("page", String.valueOf(pageNumber))
                .addParams("pageSize", String.valueOf(pageSize))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Stops the spinner only if one is showing, because both pull-to-refresh
                        // and tab loads end here.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        Gson gson = new Gson();
                        SalesAfterBean salesAfterBean = gson.fromJson(response, SalesAfterBean.class);
                        if (salesAfterBean.getCode().equals("1")) {
                            showOrders(salesAfterBean);
                        } else {
                            Toast.makeText(SalesAfterActivity.this, salesAfterBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(SalesAfterActivity.this, "请求订单列表失败", Toast.LENGTH_SHORT).show();
                        LogUtils.error(TAG, "请求订单列表失败");
                    }
                });
    }

    /**
     * Flattens the nested response. Each data entry carries a shop's name, logo, seller ID and id,
     * and these are copied onto every order under it before the order is appended. For example,
     * two entries with 3 and 2 orders add 5 rows, in entry order.
     */
    private void showOrders(SalesAfterBean salesAfterBean) {
        for (int i = 0; i < salesAfterBean.getData().size(); i++) {
            for (int j = 0; j < salesAfterBean.getData().get(i).getOrderInfo().size(); j++) {
                SalesAfterBean.DataBean.OrderInfoBean info = salesAfterBean.getData().get(i).getOrderInfo().get(j);
                info.setStoreName(salesAfterBean.getData().get(i).getShopName());
                info.setStoreLogo(salesAfterBean.getData().get(i).getShopLogo());
                info.setStoreID(String.valueOf(salesAfterBean.getData().get(i).getSellerID()));
                info.setTotalOrdeID(salesAfterBean.getData().get(i).getId());
                orderList.add(info);
            }
        }
        // Notifies once after the whole batch, so the list redraws a single time.
        adapter.notifyDataSetChanged();

    }

    private void initList() {
        orderList = new ArrayList<>();
        adapter = new SalesAfterAdapter(this, orderList);
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.__, R.color.rolor);
        // The first load uses state -1 and a page size of 15, which match the initial stateFilter
        // and the first sub-tab highlighted on the next line.
        loadOrders(-1, page, 15);
        tab1Text.setTextColor(Color.parseColor("#fe1952"));
    }

    private void bindListeners() {
        mainTypeGroup.setOnCheckedChangeListener(this);
        listView.setOnScrollListener(this);
        adapter.setOnOrderClickListener(this);
    }

    private void bindViews() {
        listView = findViewById(R.id.lvSelesAfterListView);
        mainTypeGroup = findViewById(R.id.radioGroupClass1);
        subTypeGroup = findViewById(R.id.radioGroupClass2);
        subTypeGroupAlt = findViewById(R.id.radioGroupClass2_);

        rebateRadio = findViewById(R.id.rbClass1Rebate);
        overRadio = findViewById(R.id.rbClass1Over);

        tab1Text = findViewById(R.id.rbClass2_1);
        tab1Text.setOnClickListener(this);
        tab2Text = findViewById(R.id.rbClass2_2);
        tab2Text.setOnClickListener(this);
        tab3Text = findViewById(R.id.rbClass2_3);
        tab3Text.setOnClickListener(this);
        tab1AltText = findViewById(R.id.rbClass2_1_);
        tab1AltText.setOnClickListener(this);
        tab2AltText = findViewById(R.id.rbClass2_2_);
        tab2AltText.setOnClickListener(this);
        tab3AltText = findViewById(R.id.rbClass2_3_);
        tab3AltText.setOnClickListener(this);

        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Clears the highlight from all six sub-tabs so that the caller can then colour exactly one of
     * them.
     */
    private void resetTabColors() {
        tab1Text.setTextColor(Color.parseColor("#000000"));
        tab2Text.setTextColor(Color.parseColor("#000000"));
        tab3Text.setTextColor(Color.parseColor("#000000"));
        tab1AltText.setTextColor(Color.parseColor("#000000"));
        tab2AltText.setTextColor(Color.parseColor("#000000"));
        tab3AltText.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner on until the callback in loadOrders turns it off.
        refreshLayout.setRefreshing(true);
        // Restarts the current filter from its first page, dropping the rows already shown so they
        // are not duplicated.
        page = 1;
        orderList.clear();
        loadOrders(stateFilter, 1, 15);
    }

    /**
     * Adapter callback that posts a delete for the given order id. On success it reloads page 1
     * under state -6 and colours the third tab of the second row, the same tab onClick maps to -6.
     */
    @Override
    public void onOrderClick(int id) {
        OkHttpUtils
                .post()
                .url("http://www.shop.example/api/OrderAPI/Delete")
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);
                        if (bean.getCode().equals("1")) {
                            Toast.makeText(SalesAfterActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            orderList.clear();
                            page = 1;
                            stateFilter = -6;
                            loadOrders(stateFilter, page, 15);
                            tab3AltText.setTextColor(Color.parseColor("#fe1952"));
                        } else {
                            Toast.makeText(SalesAfterActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "删除订单请求失败");
                    }
                });

    }

    /**
     * Handles a main-tab switch. It resets paging and colours, swaps which sub-tab row is visible,
     * and loads that row's first sub-tab: -1 for the first main tab and -2 for any other.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        page = 1;
        resetTabColors();
        adapter.setStatus("订单管理");
        // Any checked id other than the first radio button takes the else branch.
        if (checkedId == R.id.rbClass1Rebate) {
            orderList.clear();
            stateFilter = -1;
            subTypeGroup.setVisibility(View.VISIBLE);
            subTypeGroupAlt.setVisibility(View.INVISIBLE);
            loadOrders(stateFilter, page, 15);
            tab1Text.setTextColor(Color.parseColor("#fe1952"));
        } else {
            orderList.clear();
            subTypeGroup.setVisibility(View.INVISIBLE);
            subTypeGroupAlt.setVisibility(View.VISIBLE);
            stateFilter = -2;
            loadOrders(stateFilter, page, 15);
            tab1AltText.setTextColor(Color.parseColor("#fe1952"));
        }
    }

    /**
     * Handles a sub-tab click. Each of the six tab views maps to one state code from -1 to -6, and
     * the chosen tab is recoloured. The request starts before the adapter status is set, but its
     * reply arrives later, so the status set below is already in place when the rows come in.
     */
    @Override
    public void onClick(View view) {
        orderList.clear();
        page = 1;
        resetTabColors();
        switch (view.getId()) {
            case R.id.rbClass2_1:
                stateFilter = -1;
                loadOrders(stateFilter, page, 15);
                tab1Text.setTextColor(Color.parseColor("#fe1952"));
                break;
            case R.id.rbClass2_2:
                stateFilter = -3;
                loadOrders(stateFilter, page, 15);
                tab2Text.setTextColor(Color.parseColor("#fe1952"));
                break;
            case R.id.rbClass2_3:
                stateFilter = -4;
                loadOrders(stateFilter, page, 15);
                tab3Text.setTextColor(Color.parseColor("#fe1952"));
                break;
            case R.id.rbClass2_1_:
                // Only this tab sets the adapter hint; the other tabs leave the last hint
                // unchanged.
                adapter.setHint("退款成功");
                stateFilter = -2;
                loadOrders(stateFilter, page, 15);
                tab1AltText.setTextColor(Color.parseColor("#fe1952"));
                break;
            case R.id.rbClass2_2_:
                stateFilter = -5;
                loadOrders(stateFilter, page, 15);
                tab2AltText.setTextColor(Color.parseColor("#fe1952"));
                break;
            case R.id.rbClass2_3_:
                stateFilter = -6;
                loadOrders(stateFilter, page, 15);
                tab3AltText.setTextColor(Color.parseColor("#fe1952"));
            // The -6 case has no break and runs into default, which only breaks.
            default:
                break;
        }
        // The adapter status depends on the final stateFilter; only -6 gets the second label.
        if (stateFilter == -6) {
            adapter.setStatus("订单关闭");
        } else {
            adapter.setStatus("订单管理");
        }
        // Redraws at once, so the cleared list shows empty until the new page arrives.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_after);
        bindViews();
        initList();
        bindListeners();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item is visible. For example, a first item of 10 with 5 visible and
        // 15 in total gives 10 + 5 = 15, so this is true. An empty list (0 + 0 == 0) also counts
        // as being at the end.
        atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only once scrolling has stopped with the end in view; a fling past
        // the end loads nothing until the list is idle.
        if (scrollState == SCROLL_STATE_IDLE && atListEnd) {
            page++;
            loadOrders(stateFilter, page, 15);
        }
    }
}
