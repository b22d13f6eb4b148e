/*
 * Drives the checkout screen end to end against the Shop server data held in the same process.
 * Each test creates a logged-in buyer, fills the cart, and opens CheckOrdersActivity. It then
 * asserts both on the rendered views and on the buyer's server record. newBuyer must run first,
 * because every other helper reads the shared user field, and openCheckout must finish before any
 * view lookup on checkout. Submitting always passes the pay-password dialog, which leads to a
 * popup offering Alipay or WeChat. PayTask.setAnswerPaid(true) is only ever switched on inside
 * try/finally, so later tests start with unpaid answers.
 */
package com.nortano.ysysshop.checkout;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.CheckOrdersActivity;
import com.nortano.ysysshop.ui.GoodsStateActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.ui.ManageAddressActivity;
import com.nortano.ysysshop.ui.OrderDetailActivity;
import com.nortano.ysysshop.wallet.AddressTest;
import com.nortano.ysysshop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 结算页：商品、地址、优惠券与抵扣，提交订单，支付宝（两个店铺合并支付）与微信支付
 */
public class CheckoutTest extends ShopTestBase {

    /**
     * Server-side buyer record shared by all helpers and set by newBuyer. Tests change its
     * balance, xibi and addresses directly and read its orders and cart to check results.
     */
    private Shop.User user;
    /**
     * Activity opened by openCheckout; submit, payPopup and every assertion read their views from
     * it.
     */
    private CheckOrdersActivity checkout;

    /** 新用户登录：支付密码 123456，余额 cash，一个收货地址 */
    private void newBuyer(double cash) throws Exception {
        String mobile = newUser();
        login(mobile);
        user = Shop.users.get(mobile);
        user.payPwd = "123456";
        user.cash = cash;
        // Every buyer gets one address, so checkout has a default to show; a test that needs none
        // clears user.addresses before opening checkout.
        AddressTest.address(user, "张三");
    }

    /** 用 intent 打开结算页，等商品、余额和优惠券都出来 */
    private void openCheckout(Intent intent) {
        checkout = Robolectric.buildActivity(CheckOrdersActivity.class, intent).setup().get();
        // Waits for three separately loaded pieces (coupon count, available balance and address
        // area), so later assertions never read views that are not filled yet.
        waitFor("结算页", () -> text(checkout, R.id.tvVoucher).contains("优惠券") && text(checkout, R.id.tvAvailableBalance).contains("余额")
                && !text(checkout, R.id.tvArea).isEmpty());
    }

    /** 像商品页的"立即购买"那样：加入购物车，带着购物车 id 打开结算页 */
    private void buyNow(int productId, int skuId, int count) {
        // The cart id comes from the first cart entry, so this relies on the buyer's cart being
        // empty before the call.
        CartTest.addToCart(productId, skuId, count);
        openCheckout(new Intent(RuntimeEnvironment.getApplication(), CheckOrdersActivity.class)
                .putExtra("goodsID", user.carts.get(0).get("id").getAsString()));
    }

    /** 提交订单，在支付密码框里输入 password 并确定 */
    private void submit(String password) {
        checkout.findViewById(R.id.btnSubmitOrder).performClick();
        enterPassword(password);
    }

    private static void enterPassword(String password) {
        // Takes the most recently shown dialog, so it must be called right after the click that
        // opens the password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPayPassword)).setText(password);
        dialog.findViewById(R.id.btnPayPasswordOk).performClick();
    }

    /** 提交后等支付方式弹窗 */
    private View payPopup() {
        submit("123456");
        // The latest popup may be null or already dismissed, so the wait needs both conditions
        // before the content view is returned.
        waitFor("支付弹窗", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private int state(JsonObject order) {
        // Reads state from the first orderInfo entry; the tests treat 1 as awaiting payment and 2
        // as paid.
        return order.getAsJsonArray("orderInfo").get(0).getAsJsonObject().get("state").getAsInt();
    }

    @Test
    public void checkoutShowsCartLinesAddressCouponsAndAmounts() throws Exception {
        newBuyer(100);
        user.xibi = 50;
        AddressTest.address(user, "李四");
        // Coupons 1, 4 and 5 are claimed through the app's own receive call, so they land on the
        // buyer as a real claim would.
        for (String coupon : new String[]{"1", "4", "5"}) {
            reply(OkHttpUtils.get().url("http://www.shop.example/api/UserCouponAPI/Receive").addParams("id", coupon).build());
        }
        CartTest.addToCart(101, 502, 1);
        CartTest.addToCart(102, 0, 1);
        MainActivity main = CartTest.openCartTab(3);
        ((ExpandableListView) main.findViewById(R.id.expandableListView)).getChildAt(0).findViewById(R.id.imgCheckStore).performClick();
        // Only the first cart group's store was checked, so only that shop's goods reach checkout.
        openCheckout(CartTest.settle(main));
        assertEquals("张三", text(checkout, R.id.tvReceivePeopleName));

        // 店铺行和最后一件商品行（带店铺的运费与小计）
        ExpandableListView lines = checkout.findViewById(R.id.expandableLv);
        View shop = lines.getExpandableListAdapter().getGroupView(0, true, null, lines);
        View last = lines.getExpandableListAdapter().getChildView(0, 1, true, null, lines);
        assertEquals("示例网店", text(shop, R.id.tvStoreName));
        assertEquals("快递费：80.0", text(last, R.id.tvPostWay));
        assertEquals("2,498", text(last, R.id.tvSettlementPrice));
        // The total is the shop subtotal plus freight: 2,498 + 80 = 2,578.
        assertEquals("¥2,578", text(checkout, R.id.tvTotalPrice));
        // 家居的两件：家居券和通用券可用，服饰券不可用
        assertEquals("您有2张可用优惠券", text(checkout, R.id.tvVoucher));

        // 弹出的优惠券行：分类券显示分类名，通用券显示券名
        checkout.findViewById(R.id.swiBtnVoucher).performClick();
        ListView coupons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCouponSelect);
        waitFor("优惠券行", () -> coupons.getChildCount() == 2);
        assertEquals("家居", text(coupons.getChildAt(0), R.id.tvCouponClassName));
        assertEquals("全场通用券", text(coupons.getChildAt(1), R.id.tvClassName));
        coupons.getChildAt(0).performClick();
        assertEquals("使用家居抵100.0", text(checkout, R.id.tvVoucherDetail));
        // Choosing the category coupon takes its 100 off: 2,578 − 100 = 2,478.
        assertEquals("¥\t2,478", text(checkout, R.id.tvTotalPrice));
        checkout.findViewById(R.id.swiBtnAvailableBalance).performClick();
        assertEquals("-\t100.00", text(checkout, R.id.tvBalancePrice));
        // The balance switch deducts the buyer's whole balance of 100: 2,478 − 100 = 2,378. From
        // here the total is shown with two decimals and no grouping.
        assertEquals("¥\t2378.00", text(checkout, R.id.tvTotalPrice));
        checkout.findViewById(R.id.swiBtnAvailableXibi).performClick();
        assertEquals("-\t50.00", text(checkout, R.id.tvXibiPrice));
        // The xibi switch deducts the 50 set above: 2,378 − 50 = 2,328.
        assertEquals("¥\t2328.00", text(checkout, R.id.tvTotalPrice));

        // 换地址：地址管理里把李四设为默认
        checkout.findViewById(R.id.rlOrdersAddress).performClick();
        Intent intent = shadowOf(checkout).getNextStartedActivity();
        ManageAddressActivity manage = Robolectric.buildActivity(ManageAddressActivity.class, intent).setup().get();
        ListView addresses = manage.findViewById(R.id.lvAddress);
        waitFor("地址列表", () -> addresses.getChildCount() == 2);
        addresses.getChildAt(1).findViewById(R.id.rbtnDefAddress).performClick();
        // Setting the default in the address manager updates the still-open checkout without
        // reopening it, so the test only waits for the receiver name to change.
        waitFor("默认地址", () -> text(checkout, R.id.tvReceivePeopleName).equals("李四"));
    }

    @Test
    public void submitPaidByBalanceOpensOrderDetail() throws Exception {
        newBuyer(1000);
        buyNow(106, 0, 2);
        ExpandableListView lines = checkout.findViewById(R.id.expandableLv);
        View line = lines.getExpandableListAdapter().getChildView(0, 0, true, null, lines);
        ((EditText) line.findViewById(R.id.etMessage)).setText("请尽快发货");
        checkout.findViewById(R.id.swiBtnAvailableBalance).performClick();
        // A balance of 1000 covers the whole order, so nothing is left to pay.
        assertEquals("¥\t0.0", text(checkout, R.id.tvTotalPrice));
        // A wrong password only shows a toast and creates no order; the right password is then
        // entered into the latest dialog.
        submit("111111");
        toast("支付密码错误");
        assertTrue(user.orders.isEmpty());
        enterPassword("123456");
        waitFor("订单详情", () -> shadowOf(checkout).peekNextStartedActivity() != null);

        Intent intent = shadowOf(checkout).getNextStartedActivity();
        JsonObject order = user.orders.get(0);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(order.get("id").getAsString(), intent.getStringExtra("SubmitOrderSuccessID"));
        assertTrue(intent.getBooleanExtra("paySuccess", false));
        assertEquals(2, state(order));
        // Two of product 106 cost 936, all taken from the balance, which leaves 1000 − 936 = 64.
        assertEquals(936, order.get("useYuE").getAsDouble(), 0.001);
        assertEquals("请尽快发货", order.get("mark").getAsString());
        assertEquals(64, user.cash, 0.001);
        // Paid goods are removed from the cart.
        assertTrue(user.carts.isEmpty());
    }

    @Test
    public void submitWithoutAddressIsRefused() throws Exception {
        newBuyer(0);
        user.addresses.clear();
        buyNow(106, 0, 1);
        // Without an address, the area shows the add-address prompt; submitting is refused before
        // any order is made or the cart changes.
        assertEquals("未填写地址，点击添加。", text(checkout, R.id.tvArea));
        submit("123456");
        toast("请选择收货地址");
        assertTrue(user.orders.isEmpty());
        assertEquals(1, user.carts.size());
    }

    @Test
    public void twoShopsFromTheCartArePaidTogetherByAlipay() throws Exception {
        newBuyer(0);
        CartTest.addToCart(106, 0, 2);
        CartTest.addToCart(109, 518, 1);
        // 购物车：两个店铺各一组，勾选一个店铺和另一店铺的商品去结算
        MainActivity main = CartTest.openCartTab(4);
        ExpandableListView cart = main.findViewById(R.id.expandableListView);
        // Cart child views are in display order. Index 0 is the first shop's header, 2 is the
        // second shop's header and 3 is that shop's goods row.
        assertEquals("自营", text(cart.getChildAt(0), R.id.tvStoreName));
        assertEquals("优选小铺", text(cart.getChildAt(2), R.id.tvStoreName));
        assertEquals("颜色:浅蓝", text(cart.getChildAt(3), R.id.tvProperty));
        cart.getChildAt(0).findViewById(R.id.imgCheckStore).performClick();
        cart.getChildAt(3).findViewById(R.id.ivCheckGood).performClick();
        openCheckout(CartTest.settle(main));

        // 结算页两组，各有运费、小计和留言
        ExpandableListView lines = checkout.findViewById(R.id.expandableLv);
        assertEquals(2, lines.getExpandableListAdapter().getGroupCount());
        View first = lines.getExpandableListAdapter().getChildView(0, 0, true, null, lines);
        View second = lines.getExpandableListAdapter().getChildView(1, 0, true, null, lines);
        assertEquals("示例网店", text(lines.getExpandableListAdapter().getGroupView(0, true, null, lines), R.id.tvStoreName));
        assertEquals("优选小铺", text(lines.getExpandableListAdapter().getGroupView(1, true, null, lines), R.id.tvStoreName));
        assertEquals("包邮", text(first, R.id.tvPostWay));
        assertEquals("快递费：10.0", text(second, R.id.tvPostWay));
        assertEquals("139", text(second, R.id.tvSettlementPrice));
        // The total adds both groups: 936 with free shipping plus 139 + 10 freight gives 1,085.
        assertEquals("¥1,085", text(checkout, R.id.tvTotalPrice));
        ((EditText) first.findViewById(R.id.etMessage)).setText("周末送货");
        ((EditText) second.findViewById(R.id.etMessage)).setText("衬衫要L码");

        // 提交：每个店铺一个订单，合并支付两单
        View popup = payPopup();
        assertEquals(2, user.orders.size());
        // PayTask answers paid only inside this try. The finally block resets it, so a failed
        // assertion cannot leave a paid answer for other tests.
        PayTask.setAnswerPaid(true);
        try {
            popup.findViewById(R.id.imgAliPay).performClick();
            toast("支付成功");
        } finally {
            PayTask.setAnswerPaid(false);
        }
        JsonObject own = user.orders.get(0);
        JsonObject other = user.orders.get(1);
        assertEquals(1, own.get("sellerID").getAsInt());
        assertEquals(2, other.get("sellerID").getAsInt());
        assertEquals("周末送货", own.get("mark").getAsString());
        assertEquals("衬衫要L码", other.get("mark").getAsString());
        assertEquals(936, own.get("realPayMoney").getAsDouble(), 0.001);
        // Each order's realPayMoney includes its own freight: 139 + 10 = 149.
        assertEquals(149, other.get("realPayMoney").getAsDouble(), 0.001);
        assertEquals(2, state(own));
        assertEquals(2, state(other));
        // One tradeNo on both orders shows that they were paid in a single Alipay transaction.
        assertEquals(own.get("tradeNo"), other.get("tradeNo"));
        assertTrue(user.carts.isEmpty());

        // 两个子订单：选支付方式关掉弹窗时打开待付款的订单列表，付款后其中已没有订单
        Intent intent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(GoodsStateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("waitPay", intent.getStringExtra("activity"));
        GoodsStateActivity list = Robolectric.buildActivity(GoodsStateActivity.class, intent).setup().get();
        assertEquals("待付款", text(list, R.id.tvTitle));
        // The list started after payment is the waitPay one; its empty view shows because both
        // orders are now paid.
        waitFor("待付款列表", () -> list.findViewById(R.id.rlEmptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recycledFooterShowsItsOwnShopsMessage() throws Exception {
        newBuyer(0);
        CartTest.addToCart(106, 0, 2);
        CartTest.addToCart(109, 518, 1);
        MainActivity main = CartTest.openCartTab(4);
        main.findViewById(R.id.imgSelectAll).performClick();
        openCheckout(CartTest.settle(main));
        ExpandableListView lines = checkout.findViewById(R.id.expandableLv);
        View footer = lines.getExpandableListAdapter().getChildView(0, 0, true, null, lines);
        EditText message = footer.findViewById(R.id.etMessage);
        message.setText("周末送货");
        // 列表把第一个店铺的末行复用给第二个店铺，再复用回来
        lines.getExpandableListAdapter().getChildView(1, 0, true, footer, lines);
        // Passing footer as convertView mimics list recycling. The message must follow the shop
        // group, not the view, so the second group shows empty and the first gets its text back.
        assertEquals("", message.getText().toString());
        message.setText("衬衫要L码");
        lines.getExpandableListAdapter().getChildView(0, 0, true, footer, lines);
        assertEquals("周末送货", message.getText().toString());
    }

    @Test
    public void unpaidOrderIsPaidFromItsDetail() throws Exception {
        newBuyer(0);
        buyNow(106, 0, 1);
        // Closing the popup without paying leaves the order in state 1.
        payPopup().findViewById(R.id.imgClose).performClick();
        // 关掉支付弹窗：只打开一次订单详情，订单待付款
        Intent intent = shadowOf(checkout).getNextStartedActivity();
        // Null here proves that the detail page was started only once.
        assertNull(shadowOf(checkout).getNextStartedActivity());
        JsonObject order = user.orders.get(0);
        assertEquals(1, state(order));

        // 支付替身答未支付：订单仍待付款
        OrderDetailActivity first = aliPayFromDetail(intent);
        // tradeNo appears on the order once the Alipay request has reached the server.
        waitFor("支付宝交易", () -> order.has("tradeNo"));
        // 等支付线程把未支付的结果送回这个详情页，再让替身答已支付
        waitFor("未支付的结果", () -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(first, "payHelper"), "paying"));
        assertEquals(1, state(order));

        // 再打开订单详情付款（未支付的结果由另一线程送回前一个详情页，不干扰这一次）
        PayTask.setAnswerPaid(true);
        try {
            // A second detail page for the same order pays it; the state check below shows the
            // earlier unpaid result did not undo this.
            aliPayFromDetail(intent);
            toast("支付成功");
        } finally {
            PayTask.setAnswerPaid(false);
        }
        assertEquals(2, state(order));
    }

    /** 打开订单详情，点"付款"，选支付宝 */
    private static OrderDetailActivity aliPayFromDetail(Intent intent) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The order id text is filled only after the detail has loaded, so the pay button is
        // clicked only after that.
        waitFor("订单详情", () -> text(detail, R.id.tvOrderID).length() > 0);
        detail.findViewById(R.id.btnRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgAliPay).performClick();
        return detail;
    }

    @Test
    public void weChatResultComesBackThroughEntryActivity() throws Exception {
        newBuyer(0);
        buyNow(106, 0, 1);
        payPopup().findViewById(R.id.imgWechatPay).performClick();
        JsonObject order = user.orders.get(0);
        waitFor("微信预支付", () -> order.has("tradeNo"));
        // Lets all pending server replies finish, so the prepay step is complete before the result
        // is delivered.
        waitForReplies();
        // 微信付款后打开应用的 WXPayEntryActivity 送回结果
        PayResp resp = new PayResp();
        // errCode 0 reports success, and prepayId is set to the tradeNo that the prepay step
        // stored on the order.
        resp.errCode = 0;
        resp.prepayId = order.get("tradeNo").getAsString();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresponse";
        args.bundle = bundle;
        // send only records a started intent under Robolectric, so the next line builds
        // WXPayEntryActivity from that recorded intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        toast("支付成功");
    }
}
