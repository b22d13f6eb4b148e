/*
 * Shows the items of one order in a list and lets the user act on a single item: confirm receipt,
 * apply for a return, view logistics, apply for a refund, or open the evaluation screen. onCreate
 * checks which intent extra is present. The evaluation extra fills the list directly. Every other
 * extra calls loadOrderDetail, which fetches the order, filters its items by state and builds an
 * OrderItemAdapter wired to exactly one listener. The adapter calls back into this activity. The
 * activity then posts to the server and, when the code is "1", broadcasts a result string over
 * EventBus and finishes. Receipt confirmation is sent only after the server accepts the password
 * typed into PayPasswordDialog.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.OrderItemAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.EvaluationBean;
import com.nortano.ysysshop.bean.LogisticsValueBean;
import com.nortano.ysysshop.bean.MoreOrderReturnGoodsBean;
import com.nortano.ysysshop.bean.OrderDetailBean;
import com.nortano.ysysshop.customerview.PayPasswordDialog;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单内商品单个处理：1.确认收货 2.退货退款 3.物流信息 4.退款(待发货商品) 5.评价
 */

public class SmallOrderHandleActivity extends BaseActivity implements OrderItemAdapter.ConfirmReceiptListener, OrderItemAdapter.ApplyReturnListener, OrderItemAdapter.LogisticsListener, OrderItemAdapter.RefundListener, OrderItemAdapter.CommentListener,
        PayPasswordDialog.DialogCancelListener, PayPasswordDialog.PasswordInputListener {
    private ListView listView;
    private OrderItemAdapter adapter;
    private TextView titleView;

    private String TAG = SmallOrderHandleActivity.class.getSimpleName();
    private String shopName = "";
    private String shopLogo = "";

    /**
     * Backing list given to every adapter. loadOrderDetail appends fetched items to it, while the
     * evaluation path replaces it with the list carried by the bean.
     */
    private List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList;

    private String[] refundReasons;
    /**
     * Id of the item whose receipt is being confirmed. onConfirmReceipt sets it before the
     * password dialog opens, and confirmReceive reads it later, because the password callback
     * receives only the password.
     */
    private int itemId;
    private PayPasswordDialog payDialog;
    private RelativeLayout loadView;
    /**
     * Copied from the order detail response. onRefund treats the value 1 as "refund the whole
     * order by orderId" and any other value as "refund the single item".
     */
    private int partialShipment;
    private int orderId;
    /**
     * Selects the item filter in loadOrderDetail: WAIT_RECEIVER keeps items with state 3, and
     * WAIT_SEND_GOODS keeps items with state 2. The evaluation value applies no filter.
     */
    private String orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_order_hander);
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // second registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // Views and the empty list must exist before the branches below, because each branch
        // writes to loadView, titleView, orderInfoList or listView.
        initViews();
        initData();

        // The evaluation path needs no request, because the bean already carries the store name,
        // logo and items. For that reason the loading view is hidden at once.
        EvaluationBean evaluationBean = intent.getParcelableExtra("多单评价");

        if (evaluationBean != null) {
            loadView.setVisibility(View.GONE);
            orderStatus = "SmallOrderEvaluation";
            titleView.setText("待评价");
            orderInfoList = evaluationBean.getOrderInfoList();
            // If the bean's item list is empty, no adapter is set and the list stays blank.
            if (orderInfoList.size() > 0) {
                shopName = evaluationBean.getStoreName();
                shopLogo = evaluationBean.getStoreLogo();
                adapter = new OrderItemAdapter(this, "待评价", "等待买家评价", shopName, shopLogo, orderInfoList);
                adapter.setCommentListener(this);
                listView.setAdapter(adapter);
            }
        }

        // Each extra below carries an order id, and the handle-type string tells loadOrderDetail
        // which adapter mode and listener to install. For the int extras, -1 is the default
        // returned when the extra is absent.
        MoreOrderReturnGoodsBean moreOrderReturnGoodsBean = intent.getParcelableExtra("smallOrderApplyReturnGoods");
        if (moreOrderReturnGoodsBean != null) {
            orderStatus = "WAIT_RECEIVER";
            int returnOrderId = moreOrderReturnGoodsBean.getId();
            loadOrderDetail(returnOrderId, "退货");
        }
        int logisticsOrderId = intent.getIntExtra("MoreLogistics", -1);
        if (logisticsOrderId != -1) {
            orderStatus = "WAIT_RECEIVER";
            loadOrderDetail(logisticsOrderId, "物流");
        }
        int moreAcceptance = intent.getIntExtra("AcceptanceGoods", -1);
        if (moreAcceptance != -1) {
            orderStatus = "WAIT_RECEIVER";
            loadOrderDetail(moreAcceptance, "确认收货");
        }

        int refundOrderId = intent.getIntExtra("Batches_More", -1);
        if (refundOrderId != -1) {
            orderStatus = "WAIT_SEND_GOODS";
            loadOrderDetail(refundOrderId, "分批发货商品退款");
        }
    }

    private void initData() {
        orderInfoList = new ArrayList<>();
        // Options shown by both pickers. The chosen text itself is sent to the server as the
        // reason parameter.
        refundReasons = new String[]{"不想要了", "买错了", "没收到货", "与说明不符", "其他原因"};
    }

    private void initViews() {
        listView = findViewById(R.id.lvListViewSmall);
        titleView = findViewById(R.id.tvTitle);
        loadView = findViewById(R.id.rlLoadView);
    }

    // 先获取订单详情，然后渲染数据
    private void loadOrderDetail(int id, final String handleType) {
        // The request runs asynchronously and the callback fills the fields and views. Until a
        // successful response arrives, partialShipment and orderId keep their default of zero.
        OkHttpUtils.get().url("http://www.shop.example/api/OrderAPI/Get").addParams("id", String.valueOf(id)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a log line is written. The loading view stays visible
                        // and no adapter is set.
                        LogUtils.logError(TAG, "待收货小单处理请求商品详情失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The loading view is hidden for any response, before the code is checked.
                        // A non-success code therefore leaves an empty list with no spinner.
                        loadView.setVisibility(View.GONE);
                        OrderDetailBean orderDetailBean = new Gson().fromJson(response, OrderDetailBean.class);
                        if (orderDetailBean.getCode().equals("1")) {
                            // These fields are kept for later: onRefund reads partialShipment and
                            // orderId when the user taps refund on an item.
                            partialShipment = orderDetailBean.getData().getPartialShipment();
                            orderId = orderDetailBean.getData().getId();
                            shopName = orderDetailBean.getData().getShopName();
                            shopLogo = orderDetailBean.getData().getShopLogo();
                            List<OrderDetailBean.DataBean.OrderInfoBean> orderInfos = orderDetailBean.getData()
                                    .getOrderInfo();
                            // Filtering happens in place on the fetched list before it is copied.
                            // For example, with states [3, 2, 3] and WAIT_RECEIVER, only the two
                            // state-3 items reach orderInfoList.
                            if (orderStatus == "WAIT_RECEIVER") {
                                removeOrdersNotInState(orderInfos, 3);
                            }
                            if (orderStatus == "WAIT_SEND_GOODS") {
                                removeOrdersNotInState(orderInfos, 2);
                            }
                            // Items are appended rather than replacing the list, so anything
                            // already in orderInfoList is kept.
                            orderInfoList.addAll(orderInfos);
                            // The handle type picks the adapter's mode and status labels and
                            // attaches exactly one listener. The return branch leaves the title
                            // unchanged, while the other branches set it.
                            if (handleType.equals("退货")) {
                                adapter = new OrderItemAdapter(SmallOrderHandleActivity.this, "待收货",
                                        "卖家已发货", shopName, shopLogo, orderInfoList);
                                adapter.setApplyReturnListener(SmallOrderHandleActivity.this);
                            } else if (handleType.equals("物流")) {
                                titleView.setText("查看物流");
                                adapter = new OrderItemAdapter(SmallOrderHandleActivity.this, "物流信息",
                                        "卖家已发货", shopName, shopLogo, orderInfoList);
                                adapter.setLogisticsListener(SmallOrderHandleActivity.this);
                            } else if (handleType.equals("确认收货")) {
                                titleView.setText("确认收货");
                                adapter = new OrderItemAdapter(SmallOrderHandleActivity.this, "确认收货",
                                        "卖家已发货", shopName, shopLogo, orderInfoList);
                                adapter.setConfirmReceiptListener(SmallOrderHandleActivity.this);
                            } else if (handleType.equals("分批发货商品退款")) {
                                titleView.setText("退款");
                                adapter = new OrderItemAdapter(SmallOrderHandleActivity.this, "退款",
                                        "等待卖家发货", shopName, shopLogo, orderInfoList);
                                adapter.setRefundListener(SmallOrderHandleActivity.this);
                            }
                            listView.setAdapter(adapter);
                        }
                    }
                });
    }

    // 递归删除状态与给定状态不一致的对象
    private boolean removeOrdersNotInState(List<OrderDetailBean.DataBean.OrderInfoBean> orderInfos, int state) {
        boolean isFound = false;
        for (int i = 0; i < orderInfos.size(); i++) {
            if (orderInfos.get(i).getState() != state) {
                orderInfos.remove(i);
                isFound = removeOrdersNotInState(orderInfos, state);
                break;
            }
        }
        return isFound;
    }

    // 订单确认收货
    private void confirmReceive() {
        // Confirms receipt of the single item in itemId. This method is reached only from
        // checkPayPassword, after the server has accepted the password.
        OkHttpUtils.post().url("http://www.shop.example/api/OrderAPI/OrderReceive").addParams("id", String.valueOf(itemId))
                .addParams("type", String.valueOf(2)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logError(TAG, "确认收货请求错误");
            }

            @Override
            public void onResponse(String response, int id) {
                CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                if (bean.getCode().equals("1")) {
                    Toast.makeText(SmallOrderHandleActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + bean.getMsg());
                    // Other subscribers refresh on this string. finish then closes the screen so
                    // the confirmed item is not shown again.
                    EventBus.getDefault().post("AcceptanceGoodsSuccess");
                    finish();
                } else {
                    Toast.makeText(SmallOrderHandleActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 确认收货
    @Override
    public void onConfirmReceipt(OrderDetailBean.DataBean.OrderInfoBean orderInfoBean) {
        itemId = orderInfoBean.getId();
        // A new dialog is created on every tap. This activity is attached as both the password and
        // cancel listener so that checkPayPassword and onDialogCancel receive its events.
        payDialog = new PayPasswordDialog(this);
        payDialog.setPasswordInputListener(this);
        payDialog.setDialogCancelListener(this);
        payDialog.show();
    }

    @Override
    public void onDialogCancel() {
        payDialog.dismiss();
    }

    @Override
    public void onApplyReturn(OrderDetailBean.DataBean.OrderInfoBean orderInfo) {
        // The selected reason string is sent together with this item's id. The picker is built the
        // same way as in applyRefund.
        OptionPicker picker = new OptionPicker(this, refundReasons);
        picker.setCycleDisable(false);
        picker.setLineVisible(false);
        picker.setShadowVisible(true);
        picker.setTextSize(11);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

            @Override
            public void onOptionPicked(int index, String returnReason) {
                OkHttpUtils.post().url("http://www.shop.example/api/OrderAPI/OrderApplyReturn")
                        .addParams("id", String.valueOf(orderInfo.getId()))
                        .addParams("reason", returnReason).addParams("type", "2").build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.logError(TAG, "待收货界面申请退货失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                                if (bean.getCode().equals("1")) {
                                    Toast.makeText(SmallOrderHandleActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                    // Subscribers listening for this string learn that the return
                                    // request succeeded. The screen then closes. On failure the
                                    // server's message is shown and the screen stays open so the
                                    // user can try again.
                                    EventBus.getDefault().post("applyReturnGoodsSuccess");
                                    finish();
                                } else {
                                    Toast.makeText(SmallOrderHandleActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        picker.show();
    }

    @Override
    public void checkPayPassword(String password) {
        // An empty password sends no request and leaves the dialog open.
        if (!TextUtils.isEmpty(password)) {
            OkHttpUtils.post().url("https://www.shop.example/api/UserAPI/CheckPayPwd").addParams("pwd", password).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.logError(TAG, "验证支付密码请求失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                            // Success is recognised by this exact message text, not by the code
                            // field. Only then is receipt confirmed for the stored itemId and the
                            // dialog closed.
                            if (bean.getMsg().equals("支付密码正确")) {
                                confirmReceive();
                                payDialog.dismiss();
                            } else {
                                Toast.makeText(SmallOrderHandleActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                // Clears the typed password so the user can retry in the same
                                // dialog.
                                payDialog.setPassword("");
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewLogistics(OrderDetailBean.DataBean.OrderInfoBean orderInfoBean) {
        Intent intent = new Intent(SmallOrderHandleActivity.this, LogisticsActivity.class);
        LogisticsValueBean logisticsValueBean = new LogisticsValueBean();
        // LogisticsActivity receives only the item id, converted to a string inside the bean,
        // under the MoreLogistics_Child key.
        logisticsValueBean.setId(String.valueOf(orderInfoBean.getId()));
        intent.putExtra("MoreLogistics_Child", logisticsValueBean);
        startActivity(intent);
    }

    @Override
    public void onRefund(OrderDetailBean.DataBean.OrderInfoBean orderInfo) {
        // With partialShipment 1 the refund uses type 1 and the whole-order id from the detail
        // response. Otherwise it uses type 2 and the tapped item's own id. For example, for order
        // 40 with item 7 and partialShipment 1, the request sends id 40 and type 1.
        if (partialShipment == 1) {
            applyRefund(1, orderId);
        } else {
            applyRefund(2, orderInfo.getId());
        }

    }

    /**
     * Shows the reason picker and, once a reason is chosen, posts the refund with the given type
     * and id. Both values are final so the nested callbacks can read them.
     */
    private void applyRefund(final int type, final int id) {
        OptionPicker picker = new OptionPicker(this, refundReasons);
        picker.setCycleDisable(false);
        picker.setLineVisible(false);
        picker.setShadowVisible(true);
        picker.setTextSize(11);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

            @Override
            public void onOptionPicked(int index, String returnReason) {
                OkHttpUtils.post().url("http://www.shop.example/api/OrderAPI/OrderApplyRefund").addParams("id", String.valueOf(id))
                        .addParams("reason", returnReason).addParams("type", String.valueOf(type)).build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.logError(TAG, "仅一件产品进行申请退款" + e.getMessage());

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.i(TAG, "onResponse: 退款信息" + response);
                                CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                                if (commonResultBean.getCode().equals("1")) {
                                    Toast.makeText(SmallOrderHandleActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    // Subscribers listening for this string learn that the refund
                                    // request succeeded, and the screen then closes. On failure
                                    // only the server's message is shown.
                                    EventBus.getDefault().post("ApplyRebateSuccess");
                                    finish();
                                } else {
                                    Toast.makeText(SmallOrderHandleActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        picker.show();
    }

    @Override
    public void onComment(OrderDetailBean.DataBean.OrderInfoBean orderInfo) {
        Intent intent = new Intent(SmallOrderHandleActivity.this, EvaluationActivity.class);
        // The item id is written to shared preferences under MoreEvaluateOrderID, and the whole
        // item is also passed as the MoreEvaluate extra to EvaluationActivity.
        SharedPreferenceUtils.putPreference(SmallOrderHandleActivity.this, "MoreEvaluateOrderID",
                String.valueOf(orderInfo.getId()));
        intent.putExtra("MoreEvaluate", orderInfo);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusResult(String state) {
        if (state.equals("EvaluateSuccess")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the guarded register in onCreate, so the destroyed activity
        // stops receiving EventBus strings.
        EventBus.getDefault().unregister(this);
    }

}
