/*
 * Tests for the order screens, run against an in-process test server whose signed-in user gets
 * JSON orders placed straight into its orders list by seed. Each test opens screens with
 * Robolectric, clicks their buttons, and polls with waitFor until the asynchronous OkHttp replies
 * update the views. It then checks the server-side JSON, meaning each item's state and whether the
 * order is still in the list. Every screen opened through start is kept in opened, and
 * closeScreens destroys it only after outstanding replies have arrived. Tests that replace a
 * server route restore the routes with OrderApi.register in a finally block, and the HTTPS test
 * puts the original OkHttp client back the same way.
 */
package com.nortano.ysysshop.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.EvaluationBean;
import com.nortano.ysysshop.bean.GoodsStateValueBean;
import com.nortano.ysysshop.bean.OrderBean;
import com.nortano.ysysshop.bean.OrderDetailBean;
import com.nortano.ysysshop.ui.EvaluationActivity;
import com.nortano.ysysshop.ui.GoodsStateActivity;
import com.nortano.ysysshop.ui.LogisticsActivity;
import com.nortano.ysysshop.ui.OrderDetailActivity;
import com.nortano.ysysshop.ui.SalesAfterActivity;
import com.nortano.ysysshop.ui.SmallOrderHandleActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import shopserver.OrderApi;
import shopserver.Shop;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 订单：各状态的订单列表、订单详情与其中的取消、删除、退款、确认收货、退货、物流、评价，以及售后列表。
 * 订单直接放进服务端用户的 orders（CreateOrder 存下的形状），已发货的直接给状态 3。
 */
public class OrderTest extends ShopTestBase {

    /**
     * Controllers of every screen opened through start, destroyed in closeScreens; screens built
     * directly with Robolectric are not in it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** 等页面发出的请求答复完再关掉页面（否则关掉后才到的应答会在下一个测试里给已关掉的页面加载图片） */
    @After
    public void closeScreens() {
        // Waiting must come first: destroying before the replies land is the case the comment
        // above describes.
        waitForReplies();
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    @Test
    public void orderListsByStatePageRefreshAndOpenTheDetail() throws Exception {
        Shop.User user = signIn();
        // Sixteen one-item shipped orders plus the two-item order below make 17 orders in state 3;
        // the state 1 order is there only so the list has to leave it out.
        for (int i = 0; i < 16; i++) seed(user, 1, 3);
        JsonObject newest = seed(user, 0, 3, 3);
        seed(user, 1, 1);
        GoodsStateActivity list = list("waitReceiveGoods");
        ListView listView = list.findViewById(R.id.lvListView);
        // Pages hold 15 orders: the first load shows 15, scrolling to the end adds the other 2 for
        // 17, and a refresh must reset to the first page rather than keep or duplicate rows.
        waitFor("待收货第一页", () -> listView.getAdapter().getCount() == 15);
        assertEquals("待收货", text(list, R.id.tvTitle));
        scrollToEnd(list, listView);
        waitFor("第二页", () -> listView.getAdapter().getCount() == 17);
        // Called directly, as the SwipeRefreshLayout listener would on a pull.
        list.onRefresh();
        waitFor("刷新", () -> listView.getAdapter().getCount() == 15);
        scrollToEnd(list, listView);
        waitFor("刷新后的第二页", () -> listView.getAdapter().getCount() == 17);

        // Row 0 is the order seeded last, so the list is newest first; its two items give the
        // count of 2.
        View row = row(listView, 0);
        assertEquals("共计2件", text(row, R.id.tvTotalBuyNum));
        int[] buttons = {R.id.btnLeft, R.id.btnMidst, R.id.btnRight};
        String[] extras = {"LEFT", "MIDST", "RIGHT"};
        for (int i = 0; i < 3; i++) {
            row.findViewById(buttons[i]).performClick();
            // Each button starts an intent carrying the order bean under its own extra key, and
            // the intent is read before the next click so the three intents don't mix.
            GoodsStateValueBean bean = shadowOf(list).getNextStartedActivity().getParcelableExtra(extras[i]);
            assertEquals(newest.get("id").getAsInt(), bean.getDataBean().getId());
            assertEquals("waitReceiveGoods", bean.getActivityType());
            assertEquals(3, bean.getState());
        }
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnOrder() throws Exception {
        Shop.User user = signIn();
        // The first seed argument is partialShipment, not a state, so this order has two unpaid
        // items and the next one has four.
        seed(user, 1, 1, 1);
        seed(user, 1, 1, 1, 1, 1);
        ListView listView = list("waitPayActivity").findViewById(R.id.lvListView);
        View row = row(listView, 0);
        ImageView fourth = row.findViewById(R.id.imgGoods04);
        // Waiting for the fourth image proves slots 3 and 4 were filled before the row is reused,
        // so the null checks below show they were cleared.
        waitFor("四件商品的图片", () -> fourth.getDrawable() != null);
        // 列表把四件商品的一行复用给两件商品的订单：后两格不再是前一个订单的商品
        listView.getAdapter().getView(1, row, listView);
        assertEquals("共计2件", text(row, R.id.tvTotalBuyNum));
        assertNull(((ImageView) row.findViewById(R.id.imgGoods03)).getDrawable());
        assertNull(fourth.getDrawable());
    }

    @Test
    public void deleteFinishedOrderFromTheList() throws Exception {
        Shop.User user = signIn();
        JsonObject older = seed(user, 1, 4);
        JsonObject newer = seed(user, 1, 4);
        // The seeded objects are the ones in user.orders, so marking them reviewed here changes
        // what the server returns.
        item(older, 0).addProperty("isComment", 1);
        item(newer, 0).addProperty("isComment", 1);
        GoodsStateActivity list = list("waitEvaluation");
        ListView listView = list.findViewById(R.id.lvListView);
        View row = row(listView, 0);
        assertEquals("删除订单", text(row, R.id.btnRight));
        row.findViewById(R.id.btnRight).performClick();
        // Both conditions are needed: the server removing the order and the list reloading to one
        // row.
        waitFor("删除后重新加载", () -> !user.orders.contains(newer) && listView.getAdapter().getCount() == 1);
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(older.get("id").getAsInt(), ((OrderBean.DataBean) listView.getAdapter().getItem(0)).getId());
    }

    @Test
    public void orderDetailShowsReceiverItemsMoneyAndButtons() throws Exception {
        Shop.User user = signIn();
        // One item at 79 plus shipping 10 gives realPayMoney 89, which the detail shows as the
        // paid amount, with the order number built by seed.
        JsonObject order = seed(user, 1, 2);
        // An unshipped order's right button in the waiting-for-delivery list opens its detail.
        OrderDetailActivity detail = detail(list("waitDeliveryActivity"), R.id.btnRight);
        assertEquals("张三", text(detail, R.id.tvReceivePeopleName));
        assertEquals("13800000000", text(detail, R.id.tvMobileNum));
        assertEquals("北京市东城区长安街1号", text(detail, R.id.tvArea));
        assertEquals("自营", text(detail, R.id.tvStoreName));
        assertEquals("T恤1", text(detail, R.id.tvGoodsName));
        assertEquals("x\t1", text(detail, R.id.tvGoodsBuyNum));
        assertEquals("79.00", text(detail, R.id.tvGoodsTotal));
        assertEquals("+\t10.00", text(detail, R.id.tvGoodsUsePossFee));
        assertEquals("¥\t89.00", text(detail, R.id.tvFactMoney));
        assertEquals("订单编号：" + order.get("orderNumber").getAsString(), text(detail, R.id.tvOrderID));
        assertEquals("退款", text(detail, R.id.btnRight));
        // Only the right button (refund) is offered for this state.
        assertEquals(View.GONE, detail.findViewById(R.id.btnMidst).getVisibility());
    }

    @Test
    public void cancelUnpaidOrderThenDeleteIt() throws Exception {
        Shop.User user = signIn();
        // Two unpaid items; cancelling the order moves every item to state -6.
        JsonObject order = seed(user, 1, 1, 1);
        GoodsStateActivity list = list("waitPayActivity");
        OrderDetailActivity detail = detail(list, R.id.btnMidst);
        assertEquals("取消订单", text(detail, R.id.btnMidst));
        detail.findViewById(R.id.btnMidst).performClick();
        // The latest dialog is the confirmation just opened by the cancel button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmOk).performClick();
        // The detail reloads after the cancel and turns its right button into delete.
        waitFor("订单关闭", () -> "删除订单".equals(text(detail, R.id.btnRight)));
        assertEquals(-6, state(order, 0));
        assertEquals(-6, state(order, 1));
        // The list screen is still open underneath and reloads too, dropping the cancelled order.
        waitFor("待付款列表刷新", () -> ((ListView) list.findViewById(R.id.lvListView)).getAdapter().getCount() == 0);

        detail.findViewById(R.id.btnRight).performClick();
        // Deleting from the detail finishes the screen.
        waitFor("删除订单", detail::isFinishing);
        assertFalse(user.orders.contains(order));
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refundPaidOrderOrOneItem() throws Exception {
        Shop.User user = signIn();
        // With partialShipment 1 the refund covers the whole order; the reason at wheel index 4 is
        // saved on each item.
        JsonObject whole = seed(user, 1, 2, 2);
        GoodsStateActivity list = list("waitDeliveryActivity");
        OrderDetailActivity detail = detail(list, R.id.btnRight);
        detail.findViewById(R.id.btnRight).performClick();
        pick(4);
        waitFor("整单退款", detail::isFinishing);
        assertEquals("申请退款成功，请等待卖家处理", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, state(whole, 0));
        assertEquals(-1, state(whole, 1));
        assertEquals("商品买错了", item(whole, 0).get("reason").getAsString());
        waitFor("待发货列表刷新", () -> ((ListView) list.findViewById(R.id.lvListView)).getAdapter().getCount() == 0);

        // 分批发货的订单逐件退款
        JsonObject batches = seed(user, 0, 2, 2);
        detail = detail(list("waitDeliveryActivity"), R.id.btnRight);
        detail.findViewById(R.id.btnRight).performClick();
        // The started intent is only recorded, so the test builds the item-list screen from it.
        SmallOrderHandleActivity items = start(SmallOrderHandleActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView listView = items.findViewById(R.id.lvListViewSmall);
        // The adapter stays null until the item reply arrives, so it is checked before counting.
        waitFor("待发货商品", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        assertEquals(View.GONE, items.findViewById(R.id.rlLoadView).getVisibility());
        // Row 1 is the second item, and only that item's state changes to -1 below.
        row(listView, 1).findViewById(R.id.btnRight).performClick();
        pick(0);
        waitFor("单件退款", items::isFinishing);
        assertEquals(2, state(batches, 0));
        assertEquals(-1, state(batches, 1));
    }

    @Test
    public void confirmReceiptWithThePayPassword() throws Exception {
        Shop.User user = signIn();
        // The server checks the typed password against this value.
        user.payPwd = "123456";
        // A state 2 order, not listed, and two shipped orders; the last one seeded is row 0 and is
        // the one opened.
        seed(user, 1, 2);
        JsonObject other = seed(user, 1, 3);
        JsonObject order = seed(user, 1, 3, 3);
        GoodsStateActivity list = list("waitReceiveGoods");
        OrderDetailActivity detail = detail(list, R.id.btnRight);
        assertEquals("确认收货", text(detail, R.id.btnRight));
        detail.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.etPayPassword);
        password.setText("654321");
        dialog.findViewById(R.id.btnPayPasswordOk).performClick();
        // A wrong password clears the field and leaves the dialog open with the item still in
        // state 3.
        waitFor("密码错误", () -> password.getText().length() == 0);
        assertEquals(3, state(order, 0));

        // The same dialog is reused for the second attempt.
        password.setText("123456");
        dialog.findViewById(R.id.btnPayPasswordOk).performClick();
        waitFor("确认收货", detail::isFinishing);
        assertEquals(4, state(order, 0));
        assertEquals(4, state(order, 1));
        ListView listView = list.findViewById(R.id.lvListView);
        // Only the other shipped order is left after the reload.
        waitFor("待收货列表刷新", () -> listView.getAdapter().getCount() == 1);
        assertEquals(other.get("id").getAsInt(), ((OrderBean.DataBean) listView.getAdapter().getItem(0)).getId());
    }

    @Test
    public void applyReturnForTheOnlyItemOrOneOfSeveral() throws Exception {
        Shop.User user = signIn();
        // A single shipped item with partialShipment 1 is returned as a whole; the reason at wheel
        // index 2 is saved on the item.
        JsonObject single = seed(user, 1, 3);
        OrderDetailActivity detail = detail(list("waitReceiveGoods"), R.id.btnLeft);
        detail.findViewById(R.id.btnLeft).performClick();
        pick(2);
        waitFor("整单退货", detail::isFinishing);
        assertEquals(-3, state(single, 0));
        assertEquals("配送信息有误", item(single, 0).get("reason").getAsString());

        // Two shipped items with partialShipment 0 send the left button to the item list, so one
        // item can be returned on its own.
        JsonObject several = seed(user, 0, 3, 3);
        OrderDetailActivity severalDetail = detail(list("waitReceiveGoods"), R.id.btnLeft);
        severalDetail.findViewById(R.id.btnLeft).performClick();
        SmallOrderHandleActivity items = start(SmallOrderHandleActivity.class, shadowOf(severalDetail).getNextStartedActivity());
        ListView listView = items.findViewById(R.id.lvListViewSmall);
        waitFor("已发货商品", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        assertEquals(View.GONE, items.findViewById(R.id.rlLoadView).getVisibility());
        row(listView, 0).findViewById(R.id.btnRight).performClick();
        pick(1);
        waitFor("单件退货", items::isFinishing);
        assertEquals(-3, state(several, 0));
        // Only item 0 was returned; item 1 stays shipped.
        assertEquals(3, state(several, 1));
        // 详情重新加载，只剩另一件待收货的商品
        waitFor("详情刷新", () -> severalDetail.findViewById(R.id.rlSingleGoodsOfAOrder).getVisibility() == View.VISIBLE);
        assertEquals("T恤2", text(severalDetail, R.id.tvGoodsName));
    }

    @Test
    public void logisticsOfTheOneShippedItem() throws Exception {
        Shop.User user = signIn();
        // Only item 0 is shipped (state 3), so the tracking number is built from the order number
        // and that item's id.
        JsonObject order = seed(user, 0, 3, 4);
        OrderDetailActivity detail = detail(list("waitReceiveGoods"), R.id.btnMidst);
        assertEquals("查看物流", text(detail, R.id.btnMidst));
        detail.findViewById(R.id.btnMidst).performClick();
        LogisticsActivity logistics = start(LogisticsActivity.class, shadowOf(detail).getNextStartedActivity());
        waitFor("物流", () -> "顺丰速运".equals(text(logistics, R.id.tvLogisticsName)));
        assertEquals("SF" + order.get("orderNumber").getAsString() + "-" + item(order, 0).get("id").getAsInt(),
                text(logistics, R.id.tvLogisticeNun));
        ListView steps = logistics.findViewById(R.id.lvLogistics);
        // The server answers with four tracking steps, newest first in row 0.
        assertEquals(4, steps.getAdapter().getCount());
        assertEquals("您的订单已出库", text(row(steps, 0), R.id.tvLogisticsDetailAddress));
        assertEquals("2017-06-01 16:00:00", text(row(steps, 0), R.id.tvLogisticsDetailTime));
    }

    @Test
    public void reviewOneItemStraightOrSeveralThroughTheItemList() throws Exception {
        Shop.User user = signIn();
        // Three finished items, the first already reviewed, leave two to review; the next order
        // leaves only item 1.
        JsonObject several = seed(user, 0, 4, 4, 4);
        item(several, 0).addProperty("isComment", 1);
        JsonObject one = seed(user, 0, 4, 4);
        item(one, 0).addProperty("isComment", 1);
        // 列表中间的按钮打开待评价的详情：已评价的商品不再列出，只剩一件则直接评价
        GoodsStateActivity list = list("waitEvaluation");
        ListView listView = list.findViewById(R.id.lvListView);
        // Row 0 is the newer order, which has one item left, so its detail evaluates that item
        // directly.
        OrderDetailActivity detail = detail(list, R.id.btnMidst);
        assertEquals("评价", text(detail, R.id.btnRight));
        detail.findViewById(R.id.btnRight).performClick();
        Intent evaluate = shadowOf(detail).getNextStartedActivity();
        int itemId = item(one, 1).get("id").getAsInt();
        assertEquals(itemId, ((OrderDetailBean.DataBean.OrderInfoBean) evaluate.getParcelableExtra("单单评价")).getId());
        // The item id is also saved in preferences under SmallOrderID, alongside the intent extra.
        assertEquals(String.valueOf(itemId), SharedPreferenceUtils.getPreferenceString(detail, "SmallOrderID"));
        EvaluationActivity evaluation = start(EvaluationActivity.class, evaluate);
        ((EditText) evaluation.findViewById(R.id.etEvaluationContent)).setText("很合身");
        evaluation.findViewById(R.id.btnSubmitEvaluation).performClick();
        // After the review the detail reloads with delete, and both orders remain in the list.
        waitFor("评价完成", () -> "删除订单".equals(text(detail, R.id.btnRight)) && listView.getAdapter().getCount() == 2);
        assertEquals(1, item(one, 1).get("isComment").getAsInt());
        detail.findViewById(R.id.btnRight).performClick();
        waitFor("删除后待评价列表刷新", () -> !user.orders.contains(one) && listView.getAdapter().getCount() == 1);

        // 多件待评价的商品经商品列表逐件评价
        OrderDetailActivity severalDetail = detail(list, R.id.btnRight);
        severalDetail.findViewById(R.id.btnRight).performClick();
        Intent handle = shadowOf(severalDetail).getNextStartedActivity();
        // Only the two unreviewed items are passed on.
        assertEquals(2, ((EvaluationBean) handle.getParcelableExtra("多单评价")).getOrderInfoList().size());
        SmallOrderHandleActivity items = start(SmallOrderHandleActivity.class, handle);
        ListView itemList = items.findViewById(R.id.lvListViewSmall);
        assertEquals(2, itemList.getAdapter().getCount());
        assertEquals("待评价", text(items, R.id.tvTitle));
        // The reviewed item 0 is left out, so row 1 of the item list is item 2 of the order.
        row(itemList, 1).findViewById(R.id.btnRight).performClick();
        evaluate = shadowOf(items).getNextStartedActivity();
        itemId = item(several, 2).get("id").getAsInt();
        assertEquals(itemId, ((OrderDetailBean.DataBean.OrderInfoBean) evaluate.getParcelableExtra("MoreEvaluate")).getId());
        assertEquals(String.valueOf(itemId), SharedPreferenceUtils.getPreferenceString(items, "MoreEvaluateOrderID"));
    }

    @Test
    public void afterSalesListByStatePageRefreshAndDeleteClosedOrder() throws Exception {
        Shop.User user = signIn();
        // One refunding order, 16 returning orders and one closed order with two closed items fill
        // the three after-sales tabs.
        seed(user, 1, -1);
        for (int i = 0; i < 16; i++) seed(user, 1, -3);
        JsonObject closed = seed(user, 1, -6, -6);
        // The screen opens on the refunding tab, which holds the single state -1 order.
        SalesAfterActivity afterSales = start(SalesAfterActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalesAfterActivity.class));
        ListView listView = afterSales.findViewById(R.id.lvSelesAfterListView);
        waitFor("退款中", () -> listView.getAdapter().getCount() == 1);
        afterSales.onRefresh();
        waitFor("刷新退款中", () -> listView.getAdapter().getCount() == 1);

        TextView returning = afterSales.findViewById(R.id.rbClass2_2);
        returning.performClick();
        // Sixteen returning orders page as 15, then 16 after scrolling.
        waitFor("退货中第一页", () -> listView.getAdapter().getCount() == 15);
        scrollToEnd(afterSales, listView);
        waitFor("退货中第二页", () -> listView.getAdapter().getCount() == 16);
        // The selected tab's text is coloured to show it is active.
        assertEquals(Color.parseColor("#fe1952"), returning.getCurrentTextColor());

        afterSales.findViewById(R.id.rbClass2_3_).performClick();
        // The closed tab shows two rows for the one closed order, matching its two closed items.
        waitFor("订单关闭", () -> listView.getAdapter().getCount() == 2);
        View row = row(listView, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlButton).getVisibility());
        row.findViewById(R.id.btnRight).performClick();
        waitFor("删除关闭的订单", () -> !user.orders.contains(closed) && listView.getAdapter().getCount() == 0);
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRequestsShowTheServerMessage() throws Exception {
        // Before any sign-in the list request is refused and its message is shown as a toast.
        GoodsStateActivity list = list("waitPayActivity");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Shop.User user = signIn();
        // One finished item, already reviewed, puts the order in the waiting-for-review list, but
        // the server refuses to delete it while item 1 is still shipped.
        JsonObject order = seed(user, 0, 4, 3);
        item(order, 0).addProperty("isComment", 1);
        list = list("waitEvaluation");
        row(list.findViewById(R.id.lvListView), 0).findViewById(R.id.btnRight).performClick();
        toast("订单还未完成，不能删除");
        assertTrue(user.orders.contains(order));
    }

    @Test
    public void payPasswordForTheReceiptGoesOverHttps() throws Exception {
        Shop.User user = signIn();
        user.payPwd = "123456";
        JsonObject order = seed(user, 1, 3);
        OrderDetailActivity detail = detail(list("waitReceiveGoods"), R.id.btnRight);
        // The client is wrapped with an interceptor recording every URL; the list is copy-on-write
        // because OkHttp threads add to it while the test reads it.
        OkHttpClient app = OkHttpUtils.getInstance().getOkHttpClient();
        List<String> sent = new CopyOnWriteArrayList<>();
        OkHttpUtils.initClient(app.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        try {
            detail.findViewById(R.id.btnRight).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etPayPassword)).setText("123456");
            dialog.findViewById(R.id.btnPayPasswordOk).performClick();
            waitFor("确认收货", detail::isFinishing);
        } finally {
            // Restoring the original client keeps the wrapper out of later tests even if the steps
            // above fail.
            OkHttpUtils.initClient(app);
        }
        assertEquals(4, state(order, 0));
        assertTrue(sent.toString(), sent.contains("https://www.shop.example/api/UserAPI/CheckPayPwd"));
    }

    @Test
    public void lateOrEmptyDetailRepliesLeaveTheScreensStanding() throws Exception {
        Shop.User user = signIn();
        JsonObject order = seed(user, 0, 2, 2);
        GoodsStateActivity list = list("waitDeliveryActivity");
        OrderDetailActivity detail = detail(list, R.id.btnRight);
        // 详情的应答到达前用户已返回
        CountDownLatch gate = new CountDownLatch(1);
        // The detail route now blocks until the gate opens (at most 10 seconds), so the reply
        // arrives after the screen is gone.
        ShopServer.route("/api/OrderAPI/Get", req -> {
            gate.await(10, TimeUnit.SECONDS);
            return ShopServer.ok("", order);
        });
        try {
            row(list.findViewById(R.id.lvListView), 0).findViewById(R.id.btnRight).performClick();
            ActivityController<OrderDetailActivity> left = Robolectric.buildActivity(OrderDetailActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup();
            left.get().onBackPressed();
            // The screen is destroyed before the gate opens, and waitForReplies then lets the late
            // reply land on it; the test fails only if that throws.
            left.pause().stop().destroy();
            gate.countDown();
            waitForReplies();
        } finally {
            // A second countDown does no harm once the count is zero, and it releases the handler
            // if the steps above failed early.
            gate.countDown();
            OrderApi.register();
        }
        // 订单已在别处删除：商品列表的应答没有数据
        detail.findViewById(R.id.btnRight).performClick();
        // Removing the order before the item list starts means its request finds no data, yet the
        // loading view must still be hidden.
        user.orders.remove(order);
        SmallOrderHandleActivity items = start(SmallOrderHandleActivity.class, shadowOf(detail).getNextStartedActivity());
        waitForReplies();
        assertEquals(View.GONE, items.findViewById(R.id.rlLoadView).getVisibility());
    }

    @Test
    public void failedListRequestsStopTheSpinnersAndSaySo() throws Exception {
        // Every list request now fails on the server, so both list screens must show their failure
        // toast and stop their spinners.
        ShopServer.route("/api/OrderAPI/GetList", req -> {
            throw new Exception("down");
        });
        try {
            GoodsStateActivity list = list("waitPayActivity");
            toast("请求订单数据失败");
            list.onRefresh();
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshGoodsState);
            waitFor("刷新失败", () -> !swipe.isRefreshing());
            SalesAfterActivity afterSales = start(SalesAfterActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalesAfterActivity.class));
            toast("请求订单列表失败");
            afterSales.onRefresh();
            SwipeRefreshLayout refresh = afterSales.findViewById(R.id.swipeRefresh);
            waitFor("售后刷新失败", () -> !refresh.isRefreshing());
        } finally {
            OrderApi.register();
        }
    }

    /** 注册并登录一个新用户，返回服务端的用户 */
    private static Shop.User signIn() throws Exception {
        // newUser and login come from the base class; the server keys its users by mobile number.
        String mobile = newUser();
        login(mobile);
        return Shop.users.get(mobile);
    }

    /** 在用户的订单里放一个订单，每件商品一个状态（T恤 79 元各 1 件，运费 10），返回订单 */
    private static JsonObject seed(Shop.User user, int partialShipment, int... states) {
        // Order and item ids share one counter, and orderNumber is the id with a fixed prefix.
        int id = Shop.nextId();
        JsonObject order = JsonParser.parseString("{\"sellerID\":1,\"shopName\":\"自营\",\"shopLogo\":\"http://www.shop.example/img/fe1952_80x80.png\","
                + "\"receiver\":\"张三\",\"mobile\":\"13800000000\",\"address\":\"北京市东城区长安街1号\",\"shipperFee\":10.0,\"couponValue\":0.0,"
                + "\"useXibi\":0.0,\"useYuE\":0.0,\"createTime\":\"2017-06-01 10:00:00\",\"orderInfo\":[]}").getAsJsonObject();
        order.addProperty("id", id);
        order.addProperty("orderNumber", "2017" + id);
        order.addProperty("partialShipment", partialShipment);
        // Each item is 79 with shipping 10 added once, so three items give 79*3+10 = 247.
        order.addProperty("realPayMoney", 79.0 * states.length + 10);
        JsonArray items = order.getAsJsonArray("orderInfo");
        // Item titles are numbered from 1 by position, so the first item is always T恤1.
        for (int state : states) {
            items.add(JsonParser.parseString(String.format("{\"id\":%d,\"image\":\"http://www.shop.example/img/37474f_200x200.png\","
                    + "\"productTitle\":\"T恤%d\",\"propertys\":\"黑色 M\",\"price\":79.0,\"quantity\":1,\"isComment\":0,\"state\":%d}",
                    Shop.nextId(), items.size() + 1, state)));
        }
        // The same object is stored and returned, so test edits and server changes show on both
        // sides.
        user.orders.add(order);
        return order;
    }

    private static JsonObject item(JsonObject order, int index) {
        return order.getAsJsonArray("orderInfo").get(index).getAsJsonObject();
    }

    private static int state(JsonObject order, int index) {
        return item(order, index).get("state").getAsInt();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the screen through create, start and resume; the controller is kept for
        // closeScreens.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** 像"我的"页那样打开某一状态的订单列表，等它加载完 */
    private GoodsStateActivity list(String activity) {
        GoodsStateActivity list = start(GoodsStateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsStateActivity.class).putExtra("activity", activity));
        // The load view is hidden only once the first list reply has been handled.
        waitFor("订单列表", () -> list.findViewById(R.id.rlLoadView).getVisibility() == View.GONE);
        return list;
    }

    /** 按列表第一行的按钮打开订单详情，等详情加载完 */
    private OrderDetailActivity detail(GoodsStateActivity list, int button) {
        row(list.findViewById(R.id.lvListView), 0).findViewById(button).performClick();
        // The intent the button started is only recorded, so it is replayed into a real screen
        // here.
        OrderDetailActivity detail = start(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The order number label is filled only after the detail reply is shown.
        waitFor("订单详情", () -> text(detail, R.id.tvOrderID).startsWith("订单编号"));
        return detail;
    }

    /** 列表里屏幕上的第 position 行 */
    private static View row(ListView listView, int position) {
        // Children exist only for rows already laid out, so this waits for the adapter data and
        // layout.
        waitFor("列表行", () -> listView.getChildCount() > position);
        return listView.getChildAt(position);
    }

    /** 列表滚到底后停下（加载下一页） */
    private static void scrollToEnd(AbsListView.OnScrollListener screen, ListView listView) {
        int count = listView.getAdapter().getCount();
        // With count 15 this reports first visible 14, one visible, 15 in total, so the last row
        // is on screen.
        screen.onScroll(listView, count - 1, 1, count);
        // The screen asks for the next page when scrolling goes idle at the end.
        screen.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 在底部的选择器里把滚轮转到第 index 项并确定 */
    private static void pick(int index) {
        // The picker's wheel is found by searching the dialog's whole view tree, then pressOk
        // confirms the choice.
        wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setValue(index);
        pressOk();
    }

    private static NumberPicker wheel(View view) {
        // Depth-first search that returns the first NumberPicker found, or null when a leaf or the
        // whole tree has none; the loop stops as soon as one is found.
        if (view instanceof NumberPicker) return (NumberPicker) view;
        NumberPicker found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = wheel(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
