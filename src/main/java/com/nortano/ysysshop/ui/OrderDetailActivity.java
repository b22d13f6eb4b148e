/*
 * Shows the detail screen for one order and lets the user act on it according to its state.
 * onCreate reads which launch extra is present (RIGHT, MIDST, LEFT, paySuccess or
 * SubmitOrderSuccessID). It then calls loadOrderDetail to fetch and render the order, and calls
 * one of the show…Status methods to label the three bottom buttons. onClick picks its action from
 * the clicked button's current label, so any method that changes a label also changes what that
 * button does. Network callbacks parse JSON with Gson and treat code "1" as success. On success
 * they post a plain String on the default EventBus and often finish. The fields filled by the
 * detail response (orderId, orderInfoList, partialShipment, evaluationBean) are read by later
 * clicks and keep their defaults until that response arrives.
 */
package com.nortano.ysysshop.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.EvaluationBean;
import com.nortano.ysysshop.bean.GoodsStateValueBean;
import com.nortano.ysysshop.bean.LogisticsValueBean;
import com.nortano.ysysshop.bean.MoreOrderReturnGoodsBean;
import com.nortano.ysysshop.bean.OrderDetailBean;
import com.nortano.ysysshop.customerview.ConfirmDialog;
import com.nortano.ysysshop.customerview.PayPasswordDialog;
import com.nortano.ysysshop.pay.PayManager;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.nortano.ysysshop.utils.TranslateFadeAnimations;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the PayPasswordDialog's input and cancel listener, which is the password
 * step before confirming receipt of a partially shipped order. It also registers as the click
 * listener for its buttons and for the pay popup's two images.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, PayPasswordDialog.DialogCancelListener, PayPasswordDialog.PasswordInputListener {
    private String TAG = OrderDetailActivity.class.getSimpleName();
    private ImageView headPicView;
    private TextView receiverNameText, mobileText, addressText, storeNameText;
    private ImageView storeLogoView;
    private RelativeLayout rootLayout;

    //单商品订单
    private ImageView goodsImageView;
    private RelativeLayout singleGoodsLayout;
    private TextView goodsNameText, propertyText, priceText, buyNumText;

    //多商品订单(最多四张图)
    private RelativeLayout multiGoodsLayout;
    /**
     * Filled in initViews in the order 01 to 04, so index i shows the thumbnail of order item i;
     * an order with more than four items shows only the first four.
     */
    private ImageView[] goodsImageViews;
    private ImageView goodsImage01, goodsImage02, goodsImage03, goodsImage04;

    private TextView totalText, voucherText, useXibiText, balanceText, shipperFeeText,
            factMoneyText, orderNumberText, createTimeText;//订单信息

    /**
     * The text on these buttons is the only record of which actions are offered, and onClick
     * compares against exact label strings, so a label change here must match the strings tested
     * in onClick.
     */
    private Button leftButton, midstButton, rightButton;

    /**
     * Replaced by the server list on every successful detail response and then filtered in place;
     * until then it is empty, and clicks that call get(0) depend on the response having arrived.
     */
    private List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList = new ArrayList<>();

    /**
     * When this is 1, refund, confirm receipt and logistics act on the whole order's orderId; any
     * other value sends those actions to per-item handling or to SmallOrderHandleActivity.
     */
    private int partialShipment;    //分批发货
    /**
     * Set to true only in onCreate's waitEvaluation branches, before the detail request is sent,
     * so that the response handler drops items whose isComment is not 0.
     */
    private boolean isEvaluating;   //是否为待评价状态

    /**
     * Rebuilt from each detail response and handed to SmallOrderHandleActivity when a multi-item
     * order is evaluated.
     */
    private EvaluationBean evaluationBean;

    private PayPasswordDialog payPasswordDialog;

    /**
     * Id taken from the launch bean and used to request the detail and to build the multi-item
     * return request; orderId below is the id the server returns.
     */
    private int detailOrderId;
    /**
     * Taken from the detail response and used for delete, close, refund, return, receipt,
     * logistics and payment requests; it stays 0 until the response arrives.
     */
    private int orderId;
    /**
     * State from the launch bean; it filters the shown items and is reused when the detail is
     * reloaded after a return succeeds.
     */
    private int orderState;

    /**
     * A new window is created on every showPayPopup call, while its content view (payPopupView) is
     * inflated once in initViews, so the payment image click listeners are set only once.
     */
    private PopupWindow payPopupWindow;
    private View payPopupView;
    private ImageView aliPayImage, weChatPayImage;
    /**
     * Built in onCreate with payHandler, which later receives its payment result messages.
     */
    private PayManager payHelper;   //支付结果返回处理
    /**
     * One reason list shared by the refund picker and the return picker; the chosen text is sent
     * verbatim as the reason parameter.
     */
    private String[] refundReasons;

    //请求订单详情
    private void loadOrderDetail(int detailOrderId, final int state) {
        // Asynchronous GET of the order by detail id; the callback fills the fields and views, so
        // anything that reads orderId or orderInfoList before the response arrives sees the
        // defaults.
        OkHttpUtils.get()
                .url("http://www.shop.example/api/OrderAPI/Get")
                .addParams("id", String.valueOf(detailOrderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;  //页面已销毁，不再显示（不能给销毁的页面加载图片）
                        // A response whose code is not "1" only shows the server message and
                        // leaves every field as it was.
                        OrderDetailBean orderDetailBean = new Gson().fromJson(response, OrderDetailBean.class);
                        if (orderDetailBean.getCode().equals("1")) {

                            OrderDetailBean.DataBean data = orderDetailBean.getData();
                            partialShipment = data.getPartialShipment();
                            orderInfoList = data.getOrderInfo();
                            // Built before the filtering below, from the full list and the shop
                            // name and logo.
                            evaluationBean = new EvaluationBean();
                            evaluationBean.setOrderInfoList(orderInfoList);
                            evaluationBean.setStoreName(data.getShopName());
                            evaluationBean.setStoreLogo(data.getShopLogo());

                            // State 1 keeps every item, which is also the value onCreate passes
                            // after order submission; for example, with state 3 and item states
                            // [3, 4, 3], the item in state 4 is dropped and two items remain.
                            if (state != 1) {
                                removeItemsNotInState(orderInfoList, state);
                            }
                            // Does nothing unless isEvaluating is true; otherwise removes every
                            // item already commented on.
                            removeCommentedItems(orderInfoList, isEvaluating);

                            //Logo
                            Glide.with(OrderDetailActivity.this)
                                    .load(data.getShopLogo())
                                    .error(R.mipmap.error_icon)
                                    .into(storeLogoView);

                            //店名
                            storeNameText.setText(data.getShopName());
                            //收货信息
                            receiverNameText.setText(data.getReceiver());
                            mobileText.setText(data.getMobile());
                            addressText.setText(data.getAddress());

                            // The item count after filtering decides the layout: exactly one item
                            // shows the single-goods row with its name, properties, price and
                            // quantity, and more than one shows thumbnails.
                            if (orderInfoList.size() == 1) {
                                singleGoodsLayout.setVisibility(View.VISIBLE);
                                multiGoodsLayout.setVisibility(View.INVISIBLE);
                                //订单中单个商品信息
                                goodsNameText.setText(orderInfoList.get(0).getProductTitle());
                                propertyText.setText(orderInfoList.get(0).getPropertys());
                                priceText.setText(String.valueOf(orderInfoList.get(0).getPrice()));
                                buyNumText.setText("x\t" + orderInfoList.get(0).getQuantity());
                                // When an evaluating order's only item is already commented on,
                                // the buttons switch to delete-only, the same result as the
                                // EvaluateSuccess event in getPayResult.
                                if (isEvaluating && orderInfoList.get(0).getIsComment() == 1) {
                                    rightButton.setText("删除订单");
                                    midstButton.setVisibility(View.GONE);
                                }
                                Glide.with(OrderDetailActivity.this)
                                        .load(orderInfoList.get(0).getImage())
                                        .error(R.mipmap.error_icon)
                                        .into(goodsImageView);
                            } else if (orderInfoList.size() > 0) {
                                singleGoodsLayout.setVisibility(View.INVISIBLE);
                                multiGoodsLayout.setVisibility(View.VISIBLE);
                                //订单中多个(最多四个)商品缩略图
                                for (int i = 0; i < orderInfoList.size(); i++) {
                                    // Caps the thumbnails at index 3 because goodsImageViews has
                                    // four slots; a fifth item would otherwise index past the
                                    // array.
                                    if (i <= 3) {
                                        Glide.with(OrderDetailActivity.this)
                                                .load(orderInfoList.get(i).getImage())
                                                .error(R.mipmap.error_icon)
                                                .into(goodsImageViews[i]);
                                    }
                                }
                            }

                            // From here on, action requests use this server-side id rather than
                            // detailOrderId.
                            orderId = data.getId();
                            // Always shows two decimals: 12.5 becomes "12.50" and 0 becomes
                            // "0.00".
                            DecimalFormat format = new DecimalFormat("######0.00");
                            //商品总价(不包括运费)
                            totalText.setText(format.format(data.getRealPayMoney() - data.getShipperFee()));
                            //实付款(包括运费)
                            factMoneyText.setText("¥\t" + format.format(data.getRealPayMoney()));
                            //优惠券
                            voucherText.setText("-\t" + format.format(data.getCouponValue()));
                            //使用喜币
                            useXibiText.setText("-\t" + format.format(data.getUseXibi()));
                            //使用余额
                            balanceText.setText("-\t" + format.format(data.getUseYuE()));
                            //运费
                            shipperFeeText.setText("+\t" + format.format(data.getShipperFee()));
                            //订单编号
                            orderNumberText.setText("订单编号：" + data.getOrderNumber());
                            //订单创建时间
                            createTimeText.setText("创建时间：" + data.getCreateTime());

                        } else {
                            Toast.makeText(OrderDetailActivity.this, orderDetailBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; the screen keeps its default texts and
                        // the order fields keep their previous values.
                        LogUtils.logError(TAG, "获取订单详情请求错误");
                    }
                });
    }

    //申请退款
    private void applyRefund(boolean isSmallOrder, final int orderId) {

        // Type 2 is sent for a single item and type 1 for the whole order; onClick passes an item
        // id with true and the order id with false.
        final int type = isSmallOrder ? 2 : 1;

        // No request is sent until the user picks a reason; dismissing the picker ends the flow
        // with nothing sent.
        OptionPicker picker = new OptionPicker(this, refundReasons);
        picker.setCycleDisable(false);
        picker.setLineVisible(false);
        picker.setShadowVisible(true);
        picker.setTextSize(11);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The picked text itself, not its index, is sent as the reason.
                OkHttpUtils
                        .post()
                        .url("http://www.shop.example/api/OrderAPI/OrderApplyRefund")
                        .addParams("id", String.valueOf(orderId))
                        .addParams("reason", item)
                        .addParams("type", String.valueOf(type))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                                if (commonResultBean.getCode().equals("1")) {
                                    Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    // Other screens subscribed to the default bus learn of the
                                    // refund through this string before this screen closes.
                                    EventBus.getDefault().post("ApplyRebateSuccess");
                                    finish();
                                } else {
                                    Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.logError(TAG, "仅一件产品进行申请退款" + e.getMessage());
                            }
                        });
            }
        });
        picker.show();
    }

    /**
     * 移除状态与给定状态不同的项
     */
    private boolean removeItemsNotInState(List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList, int state) {

        // Stays false through every path, so callers get nothing useful from the return value and
        // loadOrderDetail ignores it.
        boolean isRemovable = false;
        // Each removal restarts the scan by recursion from index 0, because remove shifts later
        // items down; for states [4, 3, 4] with state 3, two removals and three calls leave [3].
        for (int m = 0; m < orderInfoList.size(); m++) {
            if (orderInfoList.get(m).getState() != state) {
                orderInfoList.remove(m);
                return removeItemsNotInState(orderInfoList, state);
            }
        }
        return isRemovable;
    }

    /**
     * 对于待评价界面，移除已评价项，仅有未评价的待评价项显示
     */
    private boolean removeCommentedItems(List<OrderDetailBean.DataBean.OrderInfoBean> orderInfoList, boolean isEvaluating) {

        boolean isRemovable = false;
        if (isEvaluating) {
            // Same restart-after-remove scheme as removeItemsNotInState, keeping only items whose
            // isComment is 0.
            for (int n = 0; n < orderInfoList.size(); n++) {
                if (orderInfoList.get(n).getIsComment() != 0) {
                    orderInfoList.remove(n);
                    return removeCommentedItems(orderInfoList, true);
                }
            }
        }
        return isRemovable;
    }

    /**
     * Paid state: only a refund action is offered. This is used when the launch intent says
     * payment succeeded and after an Alipay success in payHandler.
     */
    private void showPaidStatus() {
        headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.payok_icon));
        midstButton.setVisibility(View.GONE);
        rightButton.setText("退款");
        rightButton.setTextColor(Color.parseColor("#F38308"));
    }

    /**
     * Evaluation state: the right button evaluates and the middle button deletes via deleteOrder.
     */
    private void showEvaluateStatus() {
        rightButton.setText("评价");
        rightButton.setTextColor(Color.parseColor("#F38308"));
        midstButton.setText("删除订单");
    }

    /**
     * Only this state makes the left button visible, because initViews hides it and the return
     * action exists only while goods are awaited.
     */
    private void showWaitReceiveStatus() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText("确认收货");
        midstButton.setText("查看物流");
        leftButton.setText("申请退货");
        rightButton.setTextColor(Color.parseColor("#F38308"));
        headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.send_goods_ok));
    }

    /**
     * Awaiting delivery: only a refund action is offered, and the header icon is set by onCreate
     * instead.
     */
    private void showWaitDeliveryStatus() {
        midstButton.setVisibility(View.GONE);
        rightButton.setText("退款");
        rightButton.setTextColor(Color.parseColor("#F38308"));
    }

    /**
     * Makes the middle button visible without setting its text.
     */
    private void showWaitPayStatus() {
        midstButton.setVisibility(View.VISIBLE);
        rightButton.setText("付款");
        rightButton.setTextColor(Color.parseColor("#F38308"));
    }

    //初始化退款理由
    private void initRefundReasons() {
        // The order of the reasons only sets their order in the picker, since the chosen string is
        // sent and not its index.
        refundReasons = new String[]{"一经退款，您使用的优惠券将无法退还", "订单不能按照预计事件送达", "配送信息有误",
                "忘记使用优惠券,喜币等", "商品买错了", "重复下单/误下单", "其他渠道价格更低", "卖家发错货", "产地/规格等描述不符",
                "不想买了", "其他原因"};
    }

    private void initViews() {
        // Inflated without a parent so that showPayPopup can use it as a popup's content; the
        // click listeners set on it route into onClick's imgAliPay and imgWechatPay cases.
        payPopupView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.pay_popupwindow_view_layout, null, false);
        aliPayImage = payPopupView.findViewById(R.id.imgAliPay);
        aliPayImage.setOnClickListener(this);
        weChatPayImage = payPopupView.findViewById(R.id.imgWechatPay);
        weChatPayImage.setOnClickListener(this);

        headPicView = findViewById(R.id.imgOrderHeadPic);
        //收货信息
        receiverNameText = findViewById(R.id.tvReceivePeopleName);
        mobileText = findViewById(R.id.tvMobileNum);
        addressText = findViewById(R.id.tvArea);
        //店名
        storeLogoView = findViewById(R.id.imgStoreLogo);
        storeNameText = findViewById(R.id.tvStoreName);
        //订单中单个商品信息
        goodsImageView = findViewById(R.id.imgGoodsPic);
        goodsNameText = findViewById(R.id.tvGoodsName);
        propertyText = findViewById(R.id.tvProperty);
        priceText = findViewById(R.id.tvGoodsPrice);
        buyNumText = findViewById(R.id.tvGoodsBuyNum);
        singleGoodsLayout = findViewById(R.id.rlSingleGoodsOfAOrder);
        //订单中多个商品缩略图
        multiGoodsLayout = findViewById(R.id.rlMoreGoodsOfAOrder);
        goodsImage01 = findViewById(R.id.imgGoods01);
        goodsImage02 = findViewById(R.id.imgGoods02);
        goodsImage03 = findViewById(R.id.imgGoods03);
        goodsImage04 = findViewById(R.id.imgGoods04);
        // Slot order fixes which item goes in which thumbnail in loadOrderDetail.
        goodsImageViews = new ImageView[]{goodsImage01, goodsImage02, goodsImage03, goodsImage04};
        //订单
        totalText = findViewById(R.id.tvGoodsTotal);
        voucherText = findViewById(R.id.tvGoodsVoucher);
        useXibiText = findViewById(R.id.tvGoodsUseXibi);
        balanceText = findViewById(R.id.tvGoodsUseBalance);
        shipperFeeText = findViewById(R.id.tvGoodsUsePossFee);
        factMoneyText = findViewById(R.id.tvFactMoney);
        orderNumberText = findViewById(R.id.tvOrderID);
        rootLayout = findViewById(R.id.activity_order_detail);
        createTimeText = findViewById(R.id.tvOrderCreateTime);

        midstButton = findViewById(R.id.btnMidst);
        midstButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        // Hidden until showWaitReceiveStatus shows it.
        leftButton.setVisibility(View.GONE);
    }

    //删除订单
    private void deleteOrder() {
        // Reached from the middle button in the evaluation state; it uses the server orderId, so
        // it only targets the right order once the detail has loaded.
        OkHttpUtils
                .post()
                .url("http://www.shop.example/api/OrderAPI/Delete")
                .addParams("id", String.valueOf(orderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (commonResultBean.getCode().equals("1")) {
                            Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            // This event name differs from the one posted by the right-button
                            // delete in onClick, so subscribers can tell which screen state the
                            // delete came from.
                            EventBus.getDefault().post("WaitEvaluation_DeleteOrderSuccess");
                            finish();
                        } else {
                            Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logError(TAG, "删除订单请求失败");
                    }
                });
    }

    /**
     * Builds a fresh full-width popup on each call, dims the activity window while it shows, and
     * relies on the dismiss listener to undo the dimming.
     */
    private void showPayPopup() {
        payPopupWindow = new PopupWindow(OrderDetailActivity.this);
        payPopupWindow.setContentView(payPopupView);
        payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        payPopupWindow.setBackgroundDrawable(null);
        payPopupWindow.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        payPopupWindow.setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Halves the whole window's alpha for the popup; without the dismiss listener below, the
        // screen would stay dimmed after the popup closes.
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        // Touches outside the focusable popup dismiss it, which also runs the alpha restore.
        payPopupWindow.setOutsideTouchable(true);
        payPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });

        payPopupWindow.getContentView().startAnimation(TranslateFadeAnimations.createTranslateFadeAnimation(OrderDetailActivity.this, Gravity.BOTTOM));
        // Anchors the popup to the bottom of the screen, using the token of a newly inflated copy
        // of the activity layout.
        payPopupWindow.showAtLocation(LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.activity_order_detail, null), Gravity.BOTTOM, 0, 0);
    }

    /**
     * After an order is closed, the right button is relabelled so that its next click deletes the
     * order.
     */
    private void showClosedStatus() {
        midstButton.setVisibility(View.GONE);
        headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.order_close_icon));
        rightButton.setText("删除订单");
    }

    //确认收货
    private void confirmReceive() {
        // Sends type 1 for the whole order; it is reached only after the pay password is accepted
        // in checkPayPassword.
        OkHttpUtils
                .post()
                .url("http://www.shop.example/api/OrderAPI/OrderReceive")
                .addParams("id", String.valueOf(orderId))
                .addParams("type", String.valueOf(1))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (commonResultBean.getCode().equals("1")) {
                            // On success, other screens are notified and this one closes; on
                            // failure, the server message is shown and the screen stays open.
                            EventBus.getDefault().post("ReceiveGoodsOk");
                            finish();
                        } else {
                            Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logError(TAG, "确认收货请求错误");
                    }
                });
    }

    @Override
    public void onDialogCancel() {
        // Closing the dialog leaves receipt unconfirmed; no request is sent.
        payPasswordDialog.dismiss();
    }

    @Override
    public void checkPayPassword(String password) {
        // An empty password is ignored and no request is made.
        if (!TextUtils.isEmpty(password)) {
            OkHttpUtils.post()
                    .url("https://www.shop.example/api/UserAPI/CheckPayPwd")
                    .addParams("pwd", password)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                            // Success is decided by the exact message text, not by the code field,
                            // so a change in server wording sends the flow to the failure branch.
                            if (commonResultBean.getMsg().equals("支付密码正确")) {
                                confirmReceive();
                                // The receipt request is sent before the dialog closes; its result
                                // arrives later in confirmReceive's callback.
                                payPasswordDialog.dismiss();
                            } else {
                                Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                // Clearing the field lets the user retry in the same dialog.
                                payPasswordDialog.setPassword("");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.logError(TAG, "验证支付密码请求失败");
                        }
                    });
        }
    }

    /**
     * Receives every String posted on the default bus while this activity is registered, including
     * strings this class posts itself, such as "支付成功" from payHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPayResult(String result) {
        // Both the Alipay success string and the WeChat success string lead to the same paid-state
        // buttons as showPaidStatus.
        if (result.equals("支付成功") || result.equals("WE_CHAT_PAY_SUCCESS")) {
            headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.payok_icon));
            midstButton.setVisibility(View.GONE);
            rightButton.setText("退款");
            rightButton.setTextColor(Color.parseColor("#F38308"));
        }
        if (result.equals("EvaluateSuccess")) {
            rightButton.setText("删除订单");
            midstButton.setVisibility(View.GONE);
        }

        if (result.equals("AcceptanceGoodsSuccess")) {
            finish();
        }

        // Reloads the detail with the saved launch id and state, so the item list and thumbnails
        // reflect the return, then restores the wait-receive buttons.
        if (result.equals("applyReturnGoodsSuccess")) {
            loadOrderDetail(detailOrderId, orderState);
            showWaitReceiveStatus();
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the button, and within each button the current label picks the action.
        switch (v.getId()) {
            case R.id.btnRight:
                if (rightButton.getText().equals("付款")) {
                    showPayPopup();
                } else if (rightButton.getText().equals("删除订单")) {
                    // Same delete request as deleteOrder, but it posts a different event and shows
                    // failures in a Snackbar anchored to this button.
                    OkHttpUtils
                            .post()
                            .url("http://www.shop.example/api/OrderAPI/Delete")
                            .addParams("id", String.valueOf(orderId))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                                    if (commonResultBean.getCode().equals("1")) {
                                        Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        EventBus.getDefault().post("删除订单成功");
                                        finish();
                                    } else {
                                        Snackbar.make(rightButton, commonResultBean.getMsg(), Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.logError(TAG, "删除订单请求失败");
                                }
                            });
                } else if (rightButton.getText().equals("退款")) {
                    // For example, a partially shipped order refunds the whole order as type 1, a
                    // single-item order refunds that item's id as type 2, and any other order goes
                    // to SmallOrderHandleActivity to choose items.
                    if (partialShipment == 1) {
                        applyRefund(false, this.orderId);
                    } else if (orderInfoList.size() == 1) {
                        applyRefund(true, orderInfoList.get(0).getId());
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, SmallOrderHandleActivity.class);
                        intent.putExtra("Batches_More", this.orderId);
                        startActivity(intent);
                    }
                } else if (rightButton.getText().toString().equals("申请退货")) {
                }else if (rightButton.getText().toString().equals("确认收货")) {
                    // A partially shipped order needs the pay password first, and the dialog's
                    // callbacks then reach checkPayPassword or onDialogCancel; other orders hand
                    // the receipt to SmallOrderHandleActivity.
                    if (partialShipment == 1) {
                        payPasswordDialog = new PayPasswordDialog(this);
                        payPasswordDialog.setPasswordInputListener(this);
                        payPasswordDialog.setDialogCancelListener(this);
                        payPasswordDialog.show();
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, SmallOrderHandleActivity.class);
                        intent.putExtra("AcceptanceGoods", this.orderId);
                        startActivity(intent);
                    }
                } else if (rightButton.getText().equals("评价")) {
                    // More than one remaining item sends the whole evaluationBean; a single item
                    // goes straight to EvaluationActivity, with its id stored in preferences under
                    // SmallOrderID.
                    if (orderInfoList.size() > 1) {
                        Intent intent = new Intent(OrderDetailActivity.this, SmallOrderHandleActivity.class);
                        intent.putExtra("多单评价", evaluationBean);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, EvaluationActivity.class);
                        OrderDetailBean.DataBean.OrderInfoBean specificOrderInfo = orderInfoList.get(0);
                        SharedPreferenceUtils.putPreference(this, "SmallOrderID", String.valueOf(specificOrderInfo.getId()));
                        intent.putExtra("单单评价", specificOrderInfo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnMidst:
                // No method in this class sets this label, so this branch only applies when the
                // middle button already carries it.
                if (midstButton.getText().toString().equals("取消订单")) {
                    // The dialog buttons are given as cancel then confirm, matching the onCancel
                    // and onConfirm callbacks below.
                    ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", "确认取消该订单吗?", "取消", "确定");
                    dialog.show();
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            OkHttpUtils.post()
                                    .url("http://www.shop.example/api/OrderAPI/OrderClose")
                                    .addParams("id", String.valueOf(orderId))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                                            if (commonResultBean.getCode().equals("1")) {
                                                Snackbar.make(rootLayout, "关闭订单成功", Snackbar.LENGTH_SHORT).show();
                                                EventBus.getDefault().post("关闭订单成功");
                                                // On a successful close, the screen switches to the
                                                // closed state in place instead of finishing.
                                                showClosedStatus();
                                            } else {
                                                Snackbar.make(rootLayout, commonResultBean.getMsg(), Snackbar.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            LogUtils.logError(TAG, "请求取消订单失败" + e.getMessage());
                                        }
                                    });
                            // The dialog closes as soon as the request is sent, without waiting
                            // for the response.
                            dialog.dismiss();
                        }
                    });
                } else if (midstButton.getText().toString().equals("查看物流")) {
                    // A partially shipped order shows logistics for the whole order; otherwise the
                    // number of items in state 3 decides between one item's logistics and a list
                    // screen.
                    if (partialShipment == 1) {
                        Intent intent = new Intent(OrderDetailActivity.this, LogisticsActivity.class);
                        LogisticsValueBean logisticsValueBean = new LogisticsValueBean();
                        logisticsValueBean.setId(String.valueOf(orderId));
                        intent.putExtra("SingleLogistics", logisticsValueBean);
                        startActivity(intent);
                    } else {

                        // For example, states [3, 5] give a count of 1 and open logistics
                        // directly, while [3, 3] give 2 and open SmallOrderHandleActivity.
                        int waitReceiveCount = 0;
                        for (int i = 0; i < orderInfoList.size(); i++) {
                            if (orderInfoList.get(i).getState() == 3) {
                                waitReceiveCount++;
                            }
                        }
                        if (waitReceiveCount == 1) {
                            Intent intent = new Intent(OrderDetailActivity.this, LogisticsActivity.class);
                            LogisticsValueBean logisticsValueBean = new LogisticsValueBean();
                            // Uses the first item in the list as the item whose logistics are
                            // shown.
                            logisticsValueBean.setId(String.valueOf(orderInfoList.get(0).getId()));//小单ID
                            intent.putExtra("MoreLogistics_Child", logisticsValueBean);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OrderDetailActivity.this, SmallOrderHandleActivity.class);
                            intent.putExtra("MoreLogistics", this.orderId);
                            startActivity(intent);
                        }
                    }
                } else if (midstButton.getText().equals("删除订单")) {
                    deleteOrder();
                }
                break;
            case R.id.btnLeft:
                if (leftButton.getText().toString().equals("申请退货")) {
                    // Counts items in state 3 to decide between an in-place return for exactly one
                    // item and a per-item return screen for any other count, including zero.
                    int waitReceiveCount = 0;
                    for (int i = 0; i < orderInfoList.size(); i++) {
                        if (orderInfoList.get(i).getState() == 3) {
                            waitReceiveCount++;
                        }
                    }
                    if (1 == waitReceiveCount) {
                        OptionPicker picker = new OptionPicker(this, refundReasons);
                        picker.setCycleDisable(false);
                        picker.setLineVisible(false);
                        picker.setShadowVisible(true);
                        picker.setTextSize(11);
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                // The return uses the whole order's orderId with type 1, the same
                                // reason list as refunds, and closes the screen on success.
                                OkHttpUtils
                                        .post()
                                        .url("http://www.shop.example/api/OrderAPI/OrderApplyReturn")
                                        .addParams("id", String.valueOf(orderId))
                                        .addParams("reason", item)
                                        .addParams("type", "1")
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(String response, int id) {
                                                CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                                                if (commonResultBean.getCode().equals("1")) {
                                                    Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    // getPayResult also subscribes to this string, and
                                                    // there it reloads the detail instead of closing.
                                                    EventBus.getDefault().post("applyReturnGoodsSuccess");
                                                    finish();
                                                } else {
                                                    Toast.makeText(OrderDetailActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                LogUtils.logError(TAG, "待收货界面申请退货失败");
                                            }
                                        });
                            }
                        });
                        picker.show();
                    } else {
                        // The multi-item return screen receives the launch id and the label text
                        // as its state.
                        MoreOrderReturnGoodsBean specificOrder = new MoreOrderReturnGoodsBean();
                        specificOrder.setState("申请退货");
                        specificOrder.setId(detailOrderId);
                        Intent intent = new Intent(OrderDetailActivity.this, SmallOrderHandleActivity.class);
                        intent.putExtra("smallOrderApplyReturnGoods", specificOrder);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.imgAliPay:
                // Both payment images call PayManager with their channel name and the server
                // orderId; the result returns through payHandler or as an EventBus string.
                payHelper.requestPayArgs("aliPay", "1", orderId);
                break;
            case R.id.imgWechatPay:
                payHelper.requestPayArgs("weChatPay", "1", orderId);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the messages PayManager sends to this handler; only what == 1 is read, and its obj
     * is cast to a String map.
     */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, String> aliPayResult = (Map<String, String>) msg.obj;
                for (Map.Entry<String, String> entry : aliPayResult.entrySet()) {
                    // Only the resultStatus entry is checked, and only the value 9000 takes the
                    // success path: it closes the popup, posts "支付成功" and switches to the paid
                    // state.
                    if (entry.getKey().equals("resultStatus")) {
                        if (entry.getValue().equals("9000")) {
                            payHelper.setPaying(true);
                            payPopupWindow.dismiss();
                            Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("支付成功");
                            showPaidStatus();
                        } else {
                            payHelper.setPaying(true);
                        }
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, and it is not
            // overridden here.
            return false;
        }
    });

    /**
     * Views and refund reasons must be set up before the extras are read, because the status
     * methods write to the buttons and header straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Checks registration first so that a repeated register call cannot throw; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        payHelper = new PayManager(OrderDetailActivity.this, payHandler, OrderDetailActivity.class.getSimpleName(), this);
        Intent intent = getIntent();

        initViews();
        initRefundReasons();

        // The launch extras RIGHT, MIDST and LEFT are checked in turn; each one that is present
        // overwrites detailOrderId and orderState and starts its own detail request.
        GoodsStateValueBean rightValueBean = intent.getParcelableExtra("RIGHT");
        if (rightValueBean != null) {
            detailOrderId = rightValueBean.getDataBean().getId();
            orderState = rightValueBean.getState();

            // The activity type picks the button layout. The status method runs right after the
            // request is sent, so the buttons are set before the detail arrives, and a
            // "DELETE_ORDER" type does nothing.
            switch (rightValueBean.getActivityType()) {
                case "waitPay":
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitPayStatus();
                    break;
                case "waitDelivery":
                    headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.payok_icon));
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitDeliveryStatus();
                    break;
                case "waitReceiveGoods":
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitReceiveStatus();
                    break;
                case "waitEvaluation":
                    // Set before the request so that the filter in the response handler also drops
                    // items already commented on.
                    isEvaluating = true;
                    headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.transaction_success));
                    loadOrderDetail(detailOrderId, orderState);
                    showEvaluateStatus();
                    break;
                case "DELETE_ORDER":
                    break;
            }
        }

        GoodsStateValueBean midstValueBean = intent.getParcelableExtra("MIDST");
        if (midstValueBean != null) {

            orderState = midstValueBean.getState();
            detailOrderId = midstValueBean.getDataBean().getId();
            switch (midstValueBean.getActivityType()) {
                case "waitPay":
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitPayStatus();
                    break;
                case "waitReceiveGoods":
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitReceiveStatus();
                    break;
                case "waitEvaluation":
                    isEvaluating = true;
                    headPicView.setImageDrawable(getResources().getDrawable(R.mipmap.transaction_success));
                    loadOrderDetail(detailOrderId, orderState);
                    showEvaluateStatus();
                    break;
            }
        }

        GoodsStateValueBean leftValueBean = intent.getParcelableExtra("LEFT");
        if (leftValueBean != null) {
            detailOrderId = leftValueBean.getDataBean().getId();
            orderState = leftValueBean.getState();
            // The left-button entry only handles the wait-receive type.
            switch (leftValueBean.getActivityType()) {
                case "waitReceiveGoods":
                    loadOrderDetail(detailOrderId, orderState);
                    showWaitReceiveStatus();
                    break;
            }
        }
        // Can combine with a launch bean above; when it does, the paid layout is applied on top of
        // the state layout.
        boolean paySuccess = intent.getBooleanExtra("paySuccess", false);
        if (paySuccess) {
            showPaidStatus();
        }

        String submitOrderSuccessID = intent.getStringExtra("SubmitOrderSuccessID");
        if (!TextUtils.isEmpty(submitOrderSuccessID)) {
            // The string is parsed as a decimal int, so a non-numeric value throws here. State 1
            // keeps every item, and the buttons keep their layout defaults.
            loadOrderDetail(Integer.parseInt(submitOrderSuccessID), 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in the wait-pay state does Back also post "关闭确认订单" and finish; the key is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && rightButton.getText().toString().equals("付款")) {
            EventBus.getDefault().post("关闭确认订单");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
