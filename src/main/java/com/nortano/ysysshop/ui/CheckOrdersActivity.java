/*
 * Runs the checkout screen. It builds a cart query from the intent extras (items picked in the
 * cart, or one goods id), loads those items, and sums goods and freight per group and overall. It
 * then loads the user's xibi and cash balances and the coupons that fit the order. The coupon,
 * xibi and balance switches write their deductions into footer text views, and recalcPayable
 * parses those views back into payableAmount, so the views are the shared record of every amount.
 * Submitting asks for the pay password, creates the order, and then either leaves the screen or
 * shows the pay-method popup, whose result returns through payHandler. onCreate must call
 * initViews, initCategoryIcons and setupCartAdapter before loadCartItems and bindListeners,
 * because those later steps use the views, lists and adapter that the earlier ones create.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.suke.widget.SwitchButton;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.callback.AddressChangeListener;
import com.nortano.ysysshop.adapter.CartAdapter;
import com.nortano.ysysshop.adapter.UserCouponAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.AddressBean;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.SubmitOrderSuccessBean;
import com.nortano.ysysshop.bean.TotalOrderBean;
import com.nortano.ysysshop.bean.UserCouponBean;
import com.nortano.ysysshop.customerview.PayPasswordDialog;
import com.nortano.ysysshop.listener.OrderActionListener;
import com.nortano.ysysshop.pay.PayManager;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SerializableHashMap;
import com.nortano.ysysshop.utils.TranslateFadeAnimations;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Acts as the listener for its own views, the three switches, the address screen, the coupon
 * adapter, the password dialog and the cart adapter, so each callback below reads and writes the
 * same fields.
 */
public class CheckOrdersActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener, SwitchButton.OnCheckedChangeListener, AddressChangeListener, UserCouponAdapter.CollectListener, PayPasswordDialog.DialogCancelListener, PayPasswordDialog.PasswordInputListener, OrderActionListener {

    private String TAG = CheckOrdersActivity.class.getSimpleName();
    private ExpandableListView expandableLv;
    private RelativeLayout rlAddress;
    private TextView tvDetailAddress;
    private TextView tvArea;
    private TextView tvMobile;
    private TextView tvReceiveName;
    /**
     * Server groups of cart items. setupCartAdapter hands this same list to CartAdapter, so the
     * later addAll in loadCartItems is what the adapter shows.
     */
    private List<CartBean.DataBean> cartGroups;
    /**
     * Child index for each selected entry of the cart-page map, filled in onCreate in the map's
     * iteration order.
     */
    private List<Integer> childIndexList = new ArrayList<>();
    private List<Integer> groupPositionList = new ArrayList<>();
    /**
     * Cart item ids taken from the cart-page selection; loadCartItems writes them into the query
     * string as id[0], id[1] and so on.
     */
    private List<Integer> cartIdSource = new ArrayList<>();
    /**
     * One goods subtotal per group, in response order, handed to CartAdapter as settlement prices.
     */
    private List<Double> groupGoodsPrices = new ArrayList<>();
    /**
     * One freight subtotal per group, in response order, handed to CartAdapter as postage fees.
     */
    private List<Double> groupShipperFees = new ArrayList<>();
    /**
     * Sum of price times count over every returned item, without freight; updateVoucherState
     * compares each coupon's minimum spend against it.
     */
    private double allGoodsPrice = 0;
    /**
     * Sum of the group freight subtotals; loadCartItems adds to its current value, which starts at
     * 0.0.
     */
    private Double allShipperFee = 0.0;
    private CartAdapter cartAdapter;
    private Button btnSubmitOrder;
    private TextView tvTotalPrice;
    private View footView;
    private TextView tvVoucher;
    private TextView tvAvailableXibi;
    private TextView tvAvailableBalance;
    private TextView tvVoucherDetail;
    private SwitchButton swiBtnVoucher;
    private SwitchButton swiBtnAvailableXibi;
    private SwitchButton swiBtnAvailableBalance;
    private TextView tvOrderTotalPrice;
    private TextView tvCouponPrice;
    private TextView tvXibiPrice;
    private TextView tvBalancePrice;
    private TextView tvFreightPrice;
    private double couponAmount = 0;        //优惠券金额
    /**
     * Stays -1 while no coupon is applied, and is sent as couponID in the create-order request.
     */
    private int couponId = -1;              //优惠券Id
    /**
     * Set from the server's mergePay after the order is created. The pay buttons send "3" when it
     * is 1 and "1" otherwise.
     */
    private int payType = -1;               //支付方式
    /**
     * Number of sub-orders in the create response; jumpAfterPay goes to the list screen only when
     * it is greater than 1.
     */
    private int orderCount = -1;            //订单数量（用于提交订单后的跳转）
    private int mergePay = -1;              //支付后是否合并支付
    private PayManager payManager;
    /**
     * Set when the pay popup opens and cleared by the close button.
     */
    private boolean payPopupShown;
    /**
     * Order number from the create response, passed to the order detail screen.
     */
    private String submitOrderNo;
    /**
     * Id of the first sub-order in the create response, passed to PayManager with the chosen pay
     * channel.
     */
    private int submitOrderId;
    /**
     * Captured from tvXibiPrice just before the xibi deduction is cleared, so that amount can be
     * moved onto the balance deduction.
     */
    private double xibiUsedAmount;          //实际使用的喜币金额
    private double xibiBalance = 0;         //用户拥有的喜币余额
    private double cashBalance = 0;         //用户现金余额
    private boolean xibiChecked = false;    //是否选择使用喜币支付
    private boolean balanceChecked = false; //是否选择使用现金支付
    /**
     * Read only in the xibi-off branch. Turning xibi on sets it true, and moving the xibi amount
     * onto the balance sets it false.
     */
    private boolean needRestoreBalance;     //是否需要恢复现金数值
    private boolean xibiCovers;             //喜币是否完全覆盖订单
    private boolean balanceCovers;          //余额是否覆盖订单
    /**
     * Derived by recalcPayable as total minus the coupon, xibi and balance deductions parsed from
     * their text views; it is never assigned directly.
     */
    private double payableAmount;           //实际应付金额
    /**
     * Ids of the cart items actually returned by the server, as strings; submitOrder parses them
     * back to ints for cartIDs.
     */
    private List<String> cartIdList;        //购物车id集合
    /**
     * Limited to two fraction digits in onCreate, so 28.456 prints as 28.46. Unlike the "%.2f" and
     * DecimalFormat output elsewhere, it drops trailing zeros and may add grouping separators.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private PopupWindow payPopup;
    private View payPopupView;
    private ImageView imgAliPay;
    private ImageView imgWechatPay;
    private ImageView imgClose;
    /**
     * Passed to PayManager in onCreate. A message with what == 1 must carry a String-to-String
     * map. The screen is treated as paid only when that map holds "resultStatus" equal to "9000".
     */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Checks every entry, so entries that do not match are skipped and only the one
                // matching pair does anything.
                for (Map.Entry<String, String> entry : ((Map<String, String>) msg.obj).entrySet()) {
                    if (entry.getKey().equals("resultStatus") && entry.getValue().equals("9000")) {
                        // Marks the payment as done before the dismiss below, which also runs the
                        // popup's dismiss listener and so jumpAfterPay.
                        payManager.setPaying(true);
                        //支付成功后, 关闭支付方式选择popup
                        payPopup.dismiss();
                        // Posts a plain string on EventBus. setActivityState here ignores this
                        // string, so only other subscribers act on it.
                        EventBus.getDefault().post("支付成功");
                        Toast.makeText(CheckOrdersActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });
    /**
     * Mirrors whether updateVoucherState found at least one coupon; it drives whether the voucher
     * switch is enabled.
     */
    private boolean hasAvailableCoupon = false;
    /**
     * True only when onCreate got no cart map but did get a non-empty goodsID extra.
     */
    private boolean isSingleGoods;
    private String goodsId;
    private HashMap<Integer, Integer> categoryTitleIcons = new HashMap<>();
    private HashMap<Integer, Integer> categoryButtonIcons = new HashMap<>();
    private HashMap<Integer, Integer> categoryBackIcons = new HashMap<>();
    /**
     * Group index to note text. onRemarkMapChanged replaces it with the adapter's map, and the
     * submit click copies each note onto the group at that index.
     */
    private HashMap<Integer, String> remarkMap;
    /**
     * One note per group, in group order, rebuilt on each submit click and sent as the mark array.
     */
    private List<String> remarkList;
    /**
     * Id of the first address returned by the address list. It stays 0 when the list is empty or
     * has not loaded.
     */
    private int addressId;
    private View couponPopupView;
    private PopupWindow couponPopup;
    private ListView lvCouponSelect;
    private UserCouponAdapter couponAdapter;
    private List<UserCouponBean.DataBean> couponList;               //用户优惠券集合
    private List<UserCouponBean.DataBean> availableCoupons;         //用户可用优惠券集合
    private UserCouponBean.DataBean selectedCoupon = null;          //被选中的优惠券
    /**
     * Payable amount minus the chosen coupon, as shown in tvTotalPrice right after a coupon is
     * picked.
     */
    private double priceAfterCoupon = 0;
    private PayPasswordDialog payPasswordDialog;    //支付密码验证码框
    /**
     * Scratch sum for one group inside loadCartItems, reset to 0 after each group.
     */
    private double totalGoodsPrice;
    /**
     * Scratch freight sum for one group inside loadCartItems, reset to 0 after each group.
     */
    private double totalShipperFee;


    /**
     * Only finds the list view; initCategoryIcons attaches the coupon adapter to it later.
     */
    private void initCouponListView(View popupView) {
        lvCouponSelect = popupView.findViewById(R.id.lvCouponSelect);
    }

    /**
     * 获取该用户全部优惠券
     */
    private void loadAvailableCoupons(final List<CartBean.DataBean> lists) {
        // Fetches a single page of up to 500 coupons with state "2". lists is the cart group data
        // from the same checkout load and is passed on for category matching.
        OkHttpUtils.get()
                .url("https://www.shop.example/api/UserCouponAPI/GetList")
                .addParams("state", "2")
                .addParams("page", "1")
                .addParams("pageSize", "500")
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        UserCouponBean userCouponBean = gson.fromJson(response, UserCouponBean.class);
                        // Code "1" marks success in each response parsed in this class; any other
                        // code shows the server message instead.
                        if (userCouponBean.getCode().equals("1")) {
                            couponList = userCouponBean.getData();
                            updateVoucherState(couponList, lists);
                        } else {
                            Toast.makeText(CheckOrdersActivity.this, userCouponBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged, so the voucher text keeps whatever it
                        // showed before.
                        LogUtils.error(TAG, "用户加载优惠券信息失败");
                    }
                });
    }

    /**
     * 筛选当前订单可用的优惠券
     */
    private void updateVoucherState(List<UserCouponBean.DataBean> couponList, List<CartBean.DataBean> lists) {
        // availableCoupons is the list the coupon adapter holds, so it is emptied and refilled in
        // place rather than replaced.
        availableCoupons.clear();
        int type = -1;
        //首先判断是否属于同一类商品（判定购物车商品是否属于同一类）
        boolean belongSameCategory = true;
        // Takes the parent category of the very first item and clears the flag on any item that
        // differs. For example, categories 26, 26, 28 give false. With no items, type stays -1 and
        // the flag stays true.
        for (int i = 0; i < lists.size(); i++) {
            for (int j = 0; j < lists.get(i).getCarts().size(); j++) {
                if (i == 0 && j == 0) {
                    type = lists.get(i).getCarts().get(j).getParentCategoryID();
                } else {
                    if (lists.get(i).getCarts().get(j).getParentCategoryID() != type) {
                        belongSameCategory = false;
                    }
                }
            }
        }
        // A single-category cart gets coupons of that category first and general coupons (category
        // 0) after them. A mixed cart gets general coupons only.
        if (belongSameCategory) {
            //属于同一类商品，购物车属于同一类商品
            for (int i = 0; i < couponList.size(); i++) {
                if (couponList.get(i).getCategoryID() == type) {
                    UserCouponBean.DataBean coupon = couponList.get(i);
                    // The minimum spend must be strictly below the goods total, which excludes
                    // freight. A coupon with minimum 100 is left out when goods come to exactly
                    // 100.
                    if (coupon.getMinSpend() < allGoodsPrice) {
                        availableCoupons.add(coupon);
                    }
                }
            }
            //还要添加商家通用的优惠券
            for (int i = 0; i < couponList.size(); i++) {
                if (couponList.get(i).getCategoryID() == 0) {
                    if (couponList.get(i).getMinSpend() < allGoodsPrice) {
                        availableCoupons.add(couponList.get(i));
                    }
                }
            }
        } else {
            //不属于同一类商品购物车
            //只考虑商家优惠券
            for (int i = 0; i < couponList.size(); i++) {
                if (couponList.get(i).getCategoryID() == 0) {
                    if (couponList.get(i).getMinSpend() < allGoodsPrice) {
                        availableCoupons.add(couponList.get(i));
                    }
                }
            }
        }
        // The label shows the count of matching coupons, and the voucher switch below is enabled
        // only when there is at least one.
        if (availableCoupons.size() > 0) {
            tvVoucher.setText("您有" + availableCoupons.size() + "张可用优惠券");
            hasAvailableCoupon = true;
        } else {
            tvVoucher.setText("您暂时没有可用优惠券");
            hasAvailableCoupon = false;
        }
        couponAdapter.notifyDataSetChanged();
        if (hasAvailableCoupon) {
            swiBtnVoucher.setEnabled(true);
        } else {
            swiBtnVoucher.setEnabled(false);
        }
    }

    /**
     * 初始化优惠券，喜币等价格布局
     */
    private void initPriceViews(View footView) {
        // Every lookup is in the footer view, which initViews inflates before it calls this
        // method.
        tvVoucher = footView.findViewById(R.id.tvVoucher);
        tvAvailableXibi = footView.findViewById(R.id.tvAvailableXibi);
        tvAvailableBalance = footView.findViewById(R.id.tvAvailableBalance);
        tvVoucherDetail = footView.findViewById(R.id.tvVoucherDetail);
        swiBtnVoucher = footView.findViewById(R.id.swiBtnVoucher);
        // All three switches report to onCheckedChanged, which tells them apart by view id.
        swiBtnVoucher.setOnCheckedChangeListener(this);
        swiBtnAvailableXibi = footView.findViewById(R.id.swiBtnAvailableXibi);
        swiBtnAvailableXibi.setOnCheckedChangeListener(this);
        swiBtnAvailableBalance = footView.findViewById(R.id.swiBtnAvailableBalance);
        swiBtnAvailableBalance.setOnCheckedChangeListener(this);
        tvOrderTotalPrice = footView.findViewById(R.id.tvOrderTotalPrice);
        tvCouponPrice = footView.findViewById(R.id.tvCouponPrice);
        // Each deduction view must start as a number behind a "-" prefix, because recalcPayable
        // strips the "-", trims the tab and parses the rest. "-\t0.0" becomes 0.0.
        tvCouponPrice.setText("-\t0.0");
        tvXibiPrice = footView.findViewById(R.id.tvXibiPrice);
        tvXibiPrice.setText("-\t0.0");
        tvBalancePrice = footView.findViewById(R.id.tvBalancePrice);
        tvBalancePrice.setText("-\t0.0");
        tvFreightPrice = footView.findViewById(R.id.tvFreightPrice);
    }

    /**
     * 查询用户喜币余额及现金余额
     */
    private void loadUserBalance() {
        // Reads xibi and cash from the user info response, with no check of the response code.
        OkHttpUtils.get()
                .url("https://www.shop.example/api/UserAPI/GetUserInfo")
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean userInfoBean = gson.fromJson(response, CommonResultBean.class);
                        xibiBalance = userInfoBean.getData().getXibi();
                        cashBalance = userInfoBean.getData().getCash();
                        // A zero balance disables its switch, so onCheckedChanged never sees that
                        // switch turned on.
                        if (xibiBalance > 0) {
                            tvAvailableXibi.setText("现有喜币" + xibiBalance);
                            swiBtnAvailableXibi.setEnabled(true);
                        } else {
                            tvAvailableXibi.setText("您暂没有可用喜币");
                            swiBtnAvailableXibi.setEnabled(false);
                        }
                        if (cashBalance > 0) {
                            tvAvailableBalance.setText("现有余额" + cashBalance);
                            swiBtnAvailableBalance.setEnabled(true);
                        } else {
                            tvAvailableBalance.setText("您暂没有可用余额");
                            swiBtnAvailableBalance.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "加载喜币余额信息失败（个人信息）");
                    }
                });
    }


    /**
     * Expands every group present at call time; with an empty list it does nothing.
     */
    private void expandAllGroups() {
        for (int i = 0; i < cartGroups.size(); i++) {
            expandableLv.expandGroup(i);
        }
    }

    /**
     * Must run before loadCartItems, whose callback calls setPostageFees, setSettlementPrices and
     * notifyDataSetChanged on this adapter.
     */
    private void setupCartAdapter() {
        cartAdapter = new CartAdapter(this, cartGroups);
        expandableLv.setAdapter(cartAdapter);
        //删除父项展开图标
        expandableLv.setGroupIndicator(null);
        //展开所有父项
        expandAllGroups();
    }

    /**
     * Builds a query with one id[i]=value pair per id, each followed by "&", then drops the last
     * character. Ids 12 and 15 give "GetList?id[0]=12&id[1]=15". With no ids the trailing "?" is
     * the character dropped.
     */
    private void loadCartItems() {
        cartGroups.clear();
        //加载单个商品和加载购物车详情区分开
        StringBuilder sb = new StringBuilder("https://www.shop.example/api/CartAPI/GetList?");
        if (!isSingleGoods) {
            //从购物车页面跳转
            for (int i = 0; i < cartIdSource.size(); i++) {
                sb.append("id[" + i + "]=" + String.valueOf(cartIdSource.get(i)) + "&");
            }
        } else {
            //单个商品到此页面
            sb.append("id[" + 0 + "]=" + goodsId + "&");
        }
        String url = sb.toString().substring(0, sb.toString().length() - 1);

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Cleared inside the callback, so the ids always match the latest
                        // successful response.
                        cartIdList.clear();
                        Gson gson = new Gson();
                        CartBean cartBean = gson.fromJson(response, CartBean.class);
                        if (cartBean.getCode().equals("1")) {
                            // Balances load only after the cart loads successfully.
                            loadUserBalance();    //加载用户喜币及现金信息
                            EventBus.getDefault().post("结算返回");

                            // Each group's subtotals are summed from zero. For items (price 10,
                            // count 2, fee 5) and (price 3, count 1, fee 0), the group gets goods
                            // 23 and freight 5.
                            totalGoodsPrice = 0;
                            totalShipperFee = 0;
                            groupGoodsPrices.clear();
                            groupShipperFees.clear();
                            for (int i = 0; i < cartBean.getData().size(); i++) {
                                //添加下一次计算前必须将此处重置为0
                                for (int j = 0; j < cartBean.getData().get(i).getCarts().size(); j++) {
                                    totalGoodsPrice = totalGoodsPrice + cartBean.getData().get(i).getCarts().get(j).getPrice() * cartBean.getData().get(i).getCarts().get(j).getCount();

                                    totalShipperFee = totalShipperFee + cartBean.getData().get(i).getCarts().get(j).getShipperFee();
                                }
                                groupGoodsPrices.add(totalGoodsPrice);
                                groupShipperFees.add(totalShipperFee);
                                totalShipperFee = 0;
                                totalGoodsPrice = 0;
                            }
                            // The adapter gets the per-group lists before the groups themselves
                            // are added, and notifyDataSetChanged at the end redraws with both.
                            cartAdapter.setPostageFees(groupShipperFees);
                            cartAdapter.setSettlementPrices(groupGoodsPrices);
                            //添加到购物车数组内
                            cartGroups.addAll(cartBean.getData());

                            for (int i = 0; i < groupShipperFees.size(); i++) {
                                allShipperFee = allShipperFee + groupShipperFees.get(i);
                            }
                            // Goods total without freight, summed over every item again. It must
                            // be ready before loadAvailableCoupons, whose filter compares minimum
                            // spend against it.
                            for (int i = 0; i < cartGroups.size(); i++) {
                                for (int j = 0; j < cartGroups.get(i).getCarts().size(); j++) {
                                    allGoodsPrice = allGoodsPrice + cartGroups.get(i).getCarts().get(j).getPrice() * cartGroups.get(i).getCarts().get(j).getCount();
                                }
                            }
                            // The footer total uses "%.2f" because recalcPayable parses it after
                            // stripping "¥". Goods 23 plus freight 5 gives "¥28.00".
                            tvTotalPrice.setText("¥" + numberFormat.format(allGoodsPrice + allShipperFee));
                            tvOrderTotalPrice.setText("¥" + new Formatter().format("%.2f", allGoodsPrice + allShipperFee));

                            tvFreightPrice.setText("¥" + numberFormat.format(allShipperFee));
                            // Every deduction view still holds 0 here, so payableAmount equals the
                            // order total.
                            recalcPayable();

                            // These ids, not cartIdSource, are what submitOrder sends, so only
                            // items the server returned get ordered.
                            for (int i = 0; i < cartGroups.size(); i++) {
                                for (int j = 0; j < cartGroups.get(i).getCarts().size(); j++) {
                                    cartIdList.add(String.valueOf(cartGroups.get(i).getCarts().get(j).getId()));
                                }
                            }
                            // Groups are expanded again because expandAllGroups ran in
                            // setupCartAdapter while the list was still empty.
                            for (int i = 0; i < cartGroups.size(); i++) {
                                expandableLv.expandGroup(i);
                            }
                            // Coupon filtering needs allGoodsPrice, which is set above, and the
                            // raw groups for the category check.
                            loadAvailableCoupons(cartBean.getData());
                            cartAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(CheckOrdersActivity.this, cartBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed cart request leaves the list empty and shows no message.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }


    /**
     * The keys are category ids as matched against coupon CategoryID. Category 0 is the general
     * coupon. Each of the three maps must hold the same keys for UserCouponAdapter to find all three
     * images.
     */
    private void initCategoryIcons() {
        categoryBackIcons.put(0, R.mipmap.coupon_general_back);
        categoryBackIcons.put(1, R.mipmap.coupon_booze_back);
        categoryBackIcons.put(26, R.mipmap.coupon_home_back);
        categoryBackIcons.put(27, R.mipmap.coupon_life_back);
        categoryBackIcons.put(28, R.mipmap.coupon_food_back);
        categoryBackIcons.put(67, R.mipmap.coupon_dress_back);
        categoryBackIcons.put(90, R.mipmap.coupon_electrical_back);
        categoryBackIcons.put(125, R.mipmap.coupon_wedding_back);
        categoryBackIcons.put(266, R.mipmap.coupon_jewelry_back);

        categoryButtonIcons.put(0, R.mipmap.coupon_general_button);
        categoryButtonIcons.put(1, R.mipmap.coupon_booze_button);
        categoryButtonIcons.put(26, R.mipmap.coupon_home_button);
        categoryButtonIcons.put(27, R.mipmap.coupon_life_button);
        categoryButtonIcons.put(28, R.mipmap.coupon_food_button);
        categoryButtonIcons.put(67, R.mipmap.coupon_dress_button);
        categoryButtonIcons.put(90, R.mipmap.coupon_electrical_button);
        categoryButtonIcons.put(125, R.mipmap.coupon_wedding_button);
        categoryButtonIcons.put(266, R.mipmap.coupon_jewelry_button);

        //分类图标
        categoryTitleIcons.put(0, R.mipmap.general_icon);
        categoryTitleIcons.put(1, R.mipmap.booze_icon);
        categoryTitleIcons.put(26, R.mipmap.home__icon);
        categoryTitleIcons.put(27, R.mipmap.life_icon);
        categoryTitleIcons.put(28, R.mipmap.food_icon);
        categoryTitleIcons.put(67, R.mipmap.dress_icon);
        categoryTitleIcons.put(90, R.mipmap.electrical_icon);
        categoryTitleIcons.put(125, R.mipmap.wedding_icon);
        categoryTitleIcons.put(266, R.mipmap.jewelry_icon);

        // Creates the lists shared with the adapters. It must run after initViews, because it uses
        // expandableLv, footView and lvCouponSelect.
        availableCoupons = new ArrayList<>();

        cartGroups = new ArrayList<>();
        cartIdList = new ArrayList<>();
        remarkMap = new HashMap<>();
        remarkList = new ArrayList<>();

        // The footer is added before setupCartAdapter sets the adapter, which older platform
        // versions require for ListView footers.
        expandableLv.addFooterView(footView);

        // Gives couponPopup a value before first use; showCouponPopup builds a fresh one each time
        // it opens.
        couponPopup = new PopupWindow(this);

        // The adapter keeps this exact availableCoupons list, which updateVoucherState later
        // empties and refills.
        couponAdapter = new UserCouponAdapter(availableCoupons, this, categoryBackIcons, categoryButtonIcons, categoryTitleIcons);
        lvCouponSelect.setAdapter(couponAdapter);
        // Picking a coupon in the popup calls collectResult.
        couponAdapter.setCollectListener(this);

    }

    /**
     * Must run after setupCartAdapter, because cartAdapter is null before then.
     */
    private void bindListeners() {
        // A static setter on the address screen makes onValue here receive its results.
        ManageAddressActivity.setAddressChangeListener(this);
        expandableLv.setOnGroupClickListener(this);
        // Note edits in the cart list arrive through onRemarkMapChanged.
        cartAdapter.setChangeListener(this);
    }

    private void initViews() {
        // The pay popup content is inflated once and reused by every showPayPopup.
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pay_popupwindow_view_layout, null, false);
        imgAliPay = payPopupView.findViewById(R.id.imgAliPay);
        imgAliPay.setOnClickListener(this);
        imgWechatPay = payPopupView.findViewById(R.id.imgWechatPay);
        imgWechatPay.setOnClickListener(this);
        imgClose = payPopupView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        tvReceiveName = findViewById(R.id.tvReceivePeopleName);
        tvMobile = findViewById(R.id.tvMobileNum);
        tvArea = findViewById(R.id.tvArea);
        tvDetailAddress = findViewById(R.id.tvDetailAddress);
        rlAddress = findViewById(R.id.rlOrdersAddress);
        rlAddress.setOnClickListener(this);
        expandableLv = findViewById(R.id.expandableLv);
        btnSubmitOrder = findViewById(R.id.btnSubmitOrder);
        btnSubmitOrder.setOnClickListener(this);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        // The footer holds the coupon, xibi, balance and price rows and is appended to the cart
        // list in initCategoryIcons.
        footView = LayoutInflater.from(this).inflate(R.layout.checkorder_foot_layout, null, false);
        initPriceViews(footView);
        couponPopupView = LayoutInflater.from(this).inflate(R.layout.coupon_popup_item_view, null, false);
        initCouponListView(couponPopupView);
    }

    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {
        //查询用户默认地址
        OkHttpUtils.get()
                .url("https://www.shop.example/api/AddressAPI/GetList")
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        AddressBean addressBean = gson.fromJson(response, AddressBean.class);
                        if (addressBean.getCode().equals("1")) {
                            // An empty address list shows a prompt in larger text and leaves
                            // addressId unchanged.
                            if (addressBean.getData().size() == 0) {
                                tvArea.setTextSize(17);
                                tvArea.setText("未填写地址，点击添加。");
                            } else {
                                // The first entry in the list is taken as the default address.
                                AddressBean.DataBean addressBeanData = addressBean.getData().get(0);
                                tvReceiveName.setText(addressBeanData.getConsignee());
                                tvMobile.setText(addressBeanData.getPhone());
                                tvArea.setText(addressBeanData.getProvice() + "\t" + addressBeanData.getCity() + "\t" + addressBeanData.getAreas());
                                tvDetailAddress.setText(addressBeanData.getStreet());
                                addressId = addressBeanData.getId();
                            }
                        } else {
                            Toast.makeText(CheckOrdersActivity.this, addressBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "加载请求默认地址失败");

                    }
                });
    }


    /**
     * 支付完成后调整跳转页面
     */
    private void jumpAfterPay() {
        // Runs from the pay popup's dismiss listener. When orderCount was never set it is -1, so
        // this falls through to the detail screen with submitOrderNo.
        if (orderCount > 1) {
            //多订单的话到已支付跳转
            Intent intent = new Intent(this, GoodsStateActivity.class);
            intent.putExtra("activity", "waitPay");
            startActivity(intent);
        } else {
            //单个子订单的话直接跳转订单详情界面
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("SubmitOrderSuccessID", submitOrderNo);
            startActivity(intent);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Ids are parsed back to ints because cartIdList holds the String.valueOf form of each id.
        int[] cartID = new int[cartIdList.size()];
        String[] userMark = new String[remarkList.size()];
        for (int i = 0; i < cartIdList.size(); i++) {
            cartID[i] = Integer.parseInt(cartIdList.get(i));
        }
        for (int i = 0; i < remarkList.size(); i++) {
            userMark[i] = remarkList.get(i);
        }

        // Gson writes the int and String arrays as JSON arrays. couponID is -1 when no coupon is
        // applied.
        Map<String, Object> map = new HashMap<>();
        map.put("cartIDs", cartID);
        map.put("addressID", addressId);
        map.put("couponID", couponId);
        // The balance and xibi amounts are sent as the text shown, with "-" and the tab removed,
        // so "-\t12.50" becomes "12.50".
        map.put("yuE", tvBalancePrice.getText().toString().replace("-", "").trim());
        map.put("xibi", tvXibiPrice.getText().toString().replace("-", "").trim());
        map.put("mark", userMark);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        OkHttpUtils
                .postString()
                .url("https://www.shop.example/api/OrderAPI/CreateOrder")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        TotalOrderBean totalOrderBean = gson.fromJson(response, TotalOrderBean.class);
                        if (totalOrderBean.getCode().equals("1")) {
                            // The same response is parsed into two bean types. The sub-order id
                            // comes from the first list element, and the order number, count and
                            // merge flag come from the second parse.
                            submitOrderId = totalOrderBean.getData().getList().get(0).getId();
                            SubmitOrderSuccessBean data = gson.fromJson(response, SubmitOrderSuccessBean.class);
                            submitOrderNo = data.getData().getId();
                            orderCount = data.getData().getList().size();
                            mergePay = data.getData().getMergePay();
                            // When needPay is 0, the order needs no further payment step and the
                            // screen navigates at once; otherwise the pay-method popup opens.
                            int needPay = data.getData().getNeedPay();
                            payType = data.getData().getMergePay();
                            // If mergePay comes back as -1, nothing below runs, including the
                            // completion event.
                            if (payType != -1) {
                                if (needPay == 0) {
                                    if (orderCount > 1) {
                                        //多订单的话到已支付跳转
                                        Intent intent = new Intent(CheckOrdersActivity.this, GoodsStateActivity.class);
                                        intent.putExtra("activity", "waitDeliveryActivity");
                                        startActivity(intent);
                                    } else {
                                        //单个子订单的话直接跳转订单详情界面
                                        Intent intent = new Intent(CheckOrdersActivity.this, OrderDetailActivity.class);
                                        intent.putExtra("SubmitOrderSuccessID", submitOrderNo);
                                        intent.putExtra("paySuccess", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    showPayPopup();
                                }

                                // The event goes out after navigation starts or the popup is
                                // shown; setActivityState here does not react to this string.
                                EventBus.getDefault().post("订单提交完成");             //提交订单完成
                            }
                        } else {
                            Toast.makeText(CheckOrdersActivity.this, totalOrderBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error is only logged and the user sees no message.
                        Log.e(TAG, "onError: 创建订单请求失败" + e.getMessage());
                    }
                });

    }

    /**
     * 显示支付密码框并验证
     */
    private void showPayPasswordDialog() {
        //显示支付密码框，并校验支付密码是否正确

        payPasswordDialog = new PayPasswordDialog(this);
        // Confirmed input goes to checkPayPassword and cancel goes to onDialogCancel, so the order
        // is created only after the password check.
        payPasswordDialog.setPasswordInputListener(this);
        payPasswordDialog.setDialogCancelListener(this);
        payPasswordDialog.show();
    }


    /**
     * Dims the window to half opacity while the popup is open. Its dismiss listener restores it
     * and always calls jumpAfterPay, whether dismissal came from a pay button, the close button,
     * an outside tap or payHandler.
     */
    private void showPayPopup() {
        payPopup = new PopupWindow(this);
        payPopup.setContentView(payPopupView);
        payPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);                       //设置宽度
        payPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);                       //设置高度
        payPopup.setBackgroundDrawable(null);
        payPopup.setFocusable(true);
        // The null background set above is replaced here by a white one.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        payPopup.setBackgroundDrawable(colorDrawable);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        payPopup.setOutsideTouchable(true);
        payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                jumpAfterPay();
                getWindow().setAttributes(params);

            }
        });
        Animation animation = TranslateFadeAnimations.createTranslateFadeAnimation(this, Gravity.BOTTOM);
        payPopup.getContentView().startAnimation(animation);
        payPopup.showAtLocation(LayoutInflater.from(this).inflate(R.layout.activity_check_orders, null), Gravity.BOTTOM, 0, 0);
        payPopupShown = true;

    }


    /**
     * 重新计算待支付金额
     */
    private void recalcPayable() {
        // Parses all four footer views. Total "¥28.00", coupon "-\t5.0", xibi "-\t0.0" and balance
        // "-\t10.00" give 13.0. Each view must hold a plain number once "¥" or "-" is removed and
        // it is trimmed.
        payableAmount = Double.parseDouble(tvOrderTotalPrice.getText().toString().replace("¥", "").trim())
                - Double.parseDouble(tvCouponPrice.getText().toString().replace("-", "").trim())
                - Double.parseDouble(tvXibiPrice.getText().toString().replace("-", "").trim())
                - Double.parseDouble(tvBalancePrice.getText().toString().replace("-", "").trim());
    }


    /**
     * Built like the pay popup, but its dismiss listener calls onCouponPopupDismiss, which turns
     * the voucher switch back off when no coupon was picked.
     */
    private void showCouponPopup() {
        couponPopup = new PopupWindow(this);
        couponPopup.setContentView(couponPopupView);                                    //设置内容
        couponPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);                       //设置宽度
        couponPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);                       //设置高度
        couponPopup.setBackgroundDrawable(null);
        couponPopup.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        couponPopup.setBackgroundDrawable(colorDrawable);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        couponPopup.setOutsideTouchable(true);
        couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                onCouponPopupDismiss();
                getWindow().setAttributes(params);
            }
        });
        Animation animation = TranslateFadeAnimations.createTranslateFadeAnimation(this, Gravity.BOTTOM);
        couponPopup.getContentView().startAnimation(animation);
        couponPopup.showAtLocation(LayoutInflater.from(this).inflate(R.layout.activity_check_orders, null), Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onDialogCancel() {
        // Only closes the dialog; no order is created.
        payPasswordDialog.dismiss();
    }


    /**
     * Clearing selectedCoupon on every switch change means that turning the voucher switch on
     * starts with no selection, so closing the popup without picking unchecks it again.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        //选中优惠券后重新计算优惠券金额及折后价格
        //取消选定优惠券后需要恢复价格
        selectedCoupon = null;
        // Always prints two decimals with no grouping separator, so 7.5 becomes "7.50".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");

        switch (view.getId()) {
            case R.id.swiBtnAvailableBalance:                          //点击开关后更新支付余额
                balanceChecked = isChecked;
                if (isChecked) {
                    // When cash strictly exceeds the payable amount, the balance covers it all.
                    // For payable 28 and cash 50, the balance shows "-\t28.00" and payable becomes
                    // 0. With cash 20 the whole 20 is used and 8.00 remains.
                    if (cashBalance > payableAmount) {
                        tvAvailableBalance.setText("现有余额" + cashBalance + "使用" + decimalFormat.format(payableAmount));
                        balanceCovers = true;
                        tvBalancePrice.setText("-\t" + decimalFormat.format(payableAmount));
                        // The xibi switch stays usable only if it is already on, because nothing
                        // remains for xibi to pay.
                        if (!swiBtnAvailableXibi.isChecked()) {
                            swiBtnAvailableXibi.setEnabled(false);
                        } else {
                            swiBtnAvailableXibi.setEnabled(true);
                        }
                        recalcPayable();
                        tvTotalPrice.setText("¥\t0.0");
                        if (!swiBtnAvailableXibi.isChecked()) {
                            swiBtnAvailableXibi.setEnabled(false);
                        }
                    } else {
                        tvAvailableBalance.setText("现有余额" + cashBalance + "使用" + decimalFormat.format(cashBalance));
                        swiBtnAvailableXibi.setEnabled(true);
                        balanceCovers = false;
                        tvBalancePrice.setText("-\t" + decimalFormat.format(cashBalance));
                        recalcPayable();
                        tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                    }
                } else {
                    // With the balance off, xibi is offered again only when the user has some.
                    if (xibiBalance > 0) {
                        swiBtnAvailableXibi.setEnabled(true);
                    } else {
                        swiBtnAvailableXibi.setEnabled(false);
                    }
                    tvBalancePrice.setText("-\t0.0");
                    tvAvailableBalance.setText("现有余额" + decimalFormat.format(cashBalance));
                    recalcPayable();
                    tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                    //现款取消后喜币的逻辑
                    if (!needRestoreBalance) {
                        tvBalancePrice.setText("-\t0.0");
                        recalcPayable();
                        tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                        needRestoreBalance = true;
                    }
                }
                break;
            case R.id.swiBtnAvailableXibi:
                xibiChecked = isChecked;
                if (isChecked) {
                    // Xibi strictly above the payable amount covers it in full. For payable 13 and
                    // xibi 20, the xibi view shows "-\t13.00" and payable becomes 0. Otherwise the
                    // whole xibi balance is deducted.
                    if (xibiBalance > payableAmount) {               //喜币可全额支付
                        if (payableAmount == 0) {
                            tvAvailableXibi.setText("现有喜币" + xibiBalance);
                        } else {
                            tvAvailableXibi.setText("现有喜币" + xibiBalance + "使用" + payableAmount);
                        }
                        xibiCovers = true;
                        tvTotalPrice.setText("¥\t0.00");
                        tvXibiPrice.setText("-\t" + decimalFormat.format(payableAmount));
                        //现金是否被选中
                        if (!swiBtnAvailableBalance.isChecked()) {
                            // If the balance is not already in use, it is disabled, since nothing
                            // is left to pay.
                            swiBtnAvailableBalance.setEnabled(false);
                        } else {
                            swiBtnAvailableBalance.setEnabled(true);
                        }
                        //重新计算订单总额(减去喜币金额)
                        recalcPayable();
                    } else {
                        if (xibiBalance == 0) {
                            tvAvailableXibi.setText("现有喜币" + xibiBalance);
                        } else {
                            tvAvailableXibi.setText("现有喜币" + xibiBalance + "使用" + xibiBalance);
                        }
                        swiBtnAvailableBalance.setEnabled(true);
                        tvXibiPrice.setText("-\t" + decimalFormat.format(xibiBalance));
                        xibiCovers = false;
                        //重新计算订单总额
                        recalcPayable();
                        tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                    }
                    needRestoreBalance = true;
                } else {                //取消选定后（此处需要判定余额是否被选中，和选中的余额是否覆盖订单
                    tvAvailableXibi.setText("现有喜币" + xibiBalance);
                    // Saves the xibi amount in use before its view is reset, for the balance
                    // hand-over below.
                    xibiUsedAmount = Double.parseDouble(tvXibiPrice.getText().toString().replace("-", "").trim());
                    tvXibiPrice.setText("-\t0.0");
                    if (!swiBtnAvailableXibi.isChecked()) {
                        if (cashBalance > 0) {
                            swiBtnAvailableBalance.setEnabled(true);
                        } else {
                            swiBtnAvailableBalance.setEnabled(false);
                        }
                    }
                    recalcPayable();
                    //取消被选定后，需要也判断余额是否被选中，和选定后是否覆盖订单
                    if (balanceCovers) {
                        // If the balance had covered the order and its unused cash can take the
                        // freed xibi amount, that amount moves onto the balance. For cash 50,
                        // balance used 20 and xibi 8: 8 ≤ 30, so the balance becomes 28.00.
                        if (xibiUsedAmount <= (cashBalance - Double.parseDouble(tvBalancePrice.getText().toString().replace("-", "").trim()))) {
                            tvBalancePrice.setText("-\t" + decimalFormat.format(Double.parseDouble(tvBalancePrice.getText().toString().replace("-", "").trim()) + xibiUsedAmount));
                            if (!swiBtnAvailableXibi.isChecked()) {
                                if (swiBtnAvailableBalance.isChecked()) {
                                    swiBtnAvailableXibi.setEnabled(false);
                                }
                            }
                            // After xibi was turned on, a balance whose switch is off is zeroed
                            // instead of keeping the moved amount.
                            if (needRestoreBalance) {
                                if (!swiBtnAvailableBalance.isChecked()) {
                                    tvBalancePrice.setText("-\t0.0");
                                }
                            }
                            recalcPayable();
                            tvAvailableXibi.setText("现有喜币" + xibiBalance);
                            String tvBalanceValue = decimalFormat.format(Double.valueOf(tvBalancePrice.getText().toString().replace("-", "").trim()));
                            // The balance label shows a used amount only when the deduction is not
                            // zero.
                            if (tvBalanceValue.equals("0.00")) {
                                tvAvailableBalance.setText("现有余额" + cashBalance);
                            } else {
                                tvAvailableBalance.setText("现有余额" + cashBalance + "使用" + tvBalanceValue);
                            }
                            needRestoreBalance = false;
                        }
                    }
                    // Whichever path ran above, the bottom total shows the recalculated payable
                    // amount.
                    tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                }
                break;
            case R.id.swiBtnVoucher:
                //显示优惠券集合(是否可用优惠券是优惠券的条件)
                if (isChecked) {
                    // Turning the switch on only opens the popup; the coupon is applied in
                    // collectResult.
                    showCouponPopup();
                } else {
                    //取消被选定后（分两种情况，价格是显示商品原价还是折后价格）
                    tvVoucherDetail.setVisibility(View.GONE);
                    // The coupon deduction is cleared only when a coupon amount was recorded,
                    // which resets couponId to -1 and restores the payable amount.
                    if (couponAmount > 0) {//之前用过优惠券
                        couponId = -1;
                        tvCouponPrice.setText("-\t" + "0.00");
                        recalcPayable();
                        tvTotalPrice.setText("¥\t" + decimalFormat.format(payableAmount));
                    }
                }
                break;
            default:
                break;

        }

        //余额和喜币均没被选中的情况下，打开优惠券开关
        if (!xibiChecked && !balanceChecked) {

            swiBtnVoucher.setEnabled(true);

        } else {
            swiBtnVoucher.setEnabled(false);
        }

    }


    /**
     * 设置默认地址后重新加载默认地址
     */
    @Override
    public void onValue(String value) {
        //用于监听默认地址界面返回
        if (value.equals("设置默认地址")) {
            loadDefaultAddress();
        }
    }

    /**
     * 监听结算返回的订单备注信息
     */
    @Override
    public void onRemarkMapChanged(HashMap<Integer, String> remarkMap) {
        // Keeps the adapter's map itself, keyed by group index; the submit click reads it.
        this.remarkMap = remarkMap;
    }

    /**
     * 此处验证支付密码，验证通过后提交订单
     */
    @Override
    public void checkPayPassword(String password) {
        // An empty password sends no request and leaves the dialog open.
        if (!TextUtils.isEmpty(password)) {
            OkHttpUtils.post()
                    .url("https://www.shop.example/api/UserAPI/CheckPayPwd")
                    .addParams("pwd", password)
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                            // Success is judged by comparing the response message with this exact
                            // text, not by a response code. On success the order is submitted and
                            // the dialog closed; otherwise the input is cleared.
                            if (commonResultBean.getMsg().equals("支付密码正确")) {
                                submitOrder();
                                payPasswordDialog.dismiss();
                            } else {
                                Toast.makeText(CheckOrdersActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                payPasswordDialog.setPassword("");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.error(TAG, "验证支付密码请求失败");
                        }
                    });
        }
    }

    /**
     * 选择并使用优惠券，更新优惠金额及应付金额
     */
    @Override
    public void collectResult(View view) {
        tvVoucherDetail.setVisibility(View.VISIBLE);
        // The tapped view's tag is cast to the coupon bean, and selectedCoupon is set before the
        // popup closes. That order lets onCouponPopupDismiss see a selection and keep the switch
        // on.
        selectedCoupon = (UserCouponBean.DataBean) view.getTag();
        couponId = selectedCoupon.getId();
        couponPopup.dismiss();
        couponAmount = selectedCoupon.getPrice();
        // Written from the raw double, for example "-\t10.0", which recalcPayable can still parse.
        tvCouponPrice.setText("-\t" + couponAmount);

        // Uses the payable amount from before this coupon. Payable 28 with a 10 coupon shows 18,
        // and recalcPayable then also gives 18.
        priceAfterCoupon = payableAmount - couponAmount;
        tvTotalPrice.setText("¥\t" + numberFormat.format(priceAfterCoupon));
        tvVoucherDetail.setText("使用" + selectedCoupon.getCategory() + "抵" + selectedCoupon.getPrice());
        recalcPayable();
    }

    /**
     * 优惠券弹窗关闭时，未选择优惠券则关闭优惠券开关
     */
    public void onCouponPopupDismiss() {
        // Unchecks the voucher switch when the popup closes with no coupon picked.
        if (selectedCoupon == null) {
            swiBtnVoucher.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // On submit, notes are reset and then copied from remarkMap by group index. For 3 groups
        // and map {1: "a"}, remarkList becomes ["", "a", ""]. Every key must be a valid group
        // index. The order itself is created only after the password check.
        switch (v.getId()) {
            case R.id.btnSubmitOrder:
                //提交订单
                //确认提交订单，执行支付
                remarkList.clear();
                for (int j = 0; j < cartGroups.size(); j++) {
                    cartGroups.get(j).setNote("");
                }
                Set<Map.Entry<Integer, String>> entrySet = remarkMap.entrySet();
                for (Map.Entry<Integer, String> entry : entrySet) {
                    cartGroups.get(entry.getKey()).setNote(entry.getValue());
                }
                for (int j = 0; j < cartGroups.size(); j++) {
                    remarkList.add(cartGroups.get(j).getNote());
                }
                showPayPasswordDialog();
                break;
            case R.id.rlOrdersAddress:
                Intent intent = new Intent(CheckOrdersActivity.this, ManageAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.imgClose:
                // Closing also runs the dismiss listener and with it jumpAfterPay.
                payPopup.dismiss();
                if (payPopupShown) {
                    payPopupShown = false;
                }
                break;
            case R.id.imgAliPay:
                //根据后台返回的mergePay决定向PayManager传入的数值
                payPopup.dismiss();
                // The dismiss runs jumpAfterPay as the pay request is made, and the channel value
                // is "3" when mergePay was 1 and "1" otherwise.
                payManager.requestPayArgs("aliPay", String.valueOf(payType == 1 ? 3 : 1), submitOrderId);
                break;
            case R.id.imgWechatPay:
                payPopup.dismiss();
                payManager.requestPayArgs("weChatPay", String.valueOf(payType == 1 ? 3 : 1), submitOrderId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_orders);
        // 设置最多显示的小数位
        numberFormat.setMaximumFractionDigits(2);
        // PayManager reports results through payHandler.
        payManager = new PayManager(this, payHandler, CheckOrdersActivity.class.getSimpleName(), this);
        // The check avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsID");
        // 从购物车跳转
        SerializableHashMap serializableHashMap = (SerializableHashMap) intent.getSerializableExtra("selectCartBean");
        //单个商品
        if (serializableHashMap == null) {
            if (!TextUtils.isEmpty(goodsId)) {
                isSingleGoods = true;
            }
        } else {
            //从购物车页面过来批量购买
            isSingleGoods = false;
            List<CartBean.DataBean> shopCartList = serializableHashMap.getShopCartList();
            Map<String, Integer> goodsPosition = serializableHashMap.getMap();
            Set<Map.Entry<String, Integer>> entrySet = goodsPosition.entrySet();
            // Each entry maps a key of the form "prefix*child" to a group index. For value 1 and
            // key "x*2", the id of child 2 in group 1 of the passed cart list is added.
            for (Map.Entry<String, Integer> entry : entrySet) {
                groupPositionList.add(entry.getValue());
                String[] keyParts = entry.getKey().split("\\*");
                childIndexList.add(Integer.parseInt(keyParts[1]));
                int cartsBeanID = shopCartList.get(entry.getValue()).getCarts().get(Integer.parseInt(entry.getKey().split("\\*")[1])).getId();
                cartIdSource.add(cartsBeanID);
            }
        }
        // initViews must run first, because initCategoryIcons uses the views it creates.
        initViews();
        initCategoryIcons();
        //加载购物车商品
        setupCartAdapter();
        loadCartItems();
        bindListeners();
        //加载默认地址
        loadDefaultAddress();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group clicks, so the expanded groups cannot be collapsed.
        return true;
    }

    /**
     * Runs on the main thread and closes the screen on any of the three listed strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setActivityState(String state) {
        if (state.equals("删除订单成功") || state.equals("关闭确认订单")) {
            finish();
        }
        if (state.equals("ApplyRebateSuccess")) {
            finish();
        }
    }
}
