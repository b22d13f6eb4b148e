/*
 * Covers what a user does with goods already bought or seen: reviewing order items, and managing
 * the footprint and follow lists. Each test registers a fresh user, seeds that user's records in
 * Shop either directly or through the HTTP API, drives the activity, and then checks both the
 * screen and the stored records. Broken routes installed with ShopServer.route are undone in
 * finally by re-registering FootprintApi or CollectionApi.
 */
package com.nortano.ysysshop.goods;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.OrderDetailBean;
import com.nortano.ysysshop.ui.EvaluationActivity;
import com.nortano.ysysshop.ui.FollowGoodsActivity;
import com.nortano.ysysshop.ui.FootprintActivity;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.CollectionApi;
import shopserver.FootprintApi;
import shopserver.Shop;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 评价订单里的商品、我的足迹、关注的宝贝
 */
public class MyGoodsTest extends ShopTestBase {

    /**
     * One order with two unreviewed items is reviewed through the two entry paths of
     * EvaluationActivity. The first path uses the MoreEvaluate extra with the MoreEvaluateOrderID
     * preference, and the second uses the 单单评价 extra with the SmallOrderID preference. Each
     * preference is written before its activity starts.
     */
    @Test
    public void reviewOneItemOrSeveral() throws Exception {
        String mobile = newUser();
        login(mobile);
        // 一个待评价的订单，两件商品（OrderAPI/Get 的形状）
        JsonObject order = new Gson().fromJson("{\"id\":" + Shop.nextId() + ",\"orderInfo\":["
                + "{\"id\":" + Shop.nextId() + ",\"productID\":105,\"productTitle\":\"碎花连衣裙\",\"price\":199.0,\"quantity\":1,\"isComment\":0,\"state\":4},"
                + "{\"id\":" + Shop.nextId() + ",\"productID\":108,\"productTitle\":\"足金项链\",\"price\":3288.0,\"quantity\":1,\"isComment\":0,\"state\":4}]}", JsonObject.class);
        Shop.users.get(mobile).orders.add(order);
        // The items are parsed back out of the stored order, so the beans match what Shop holds.
        List<JsonObject> items = new Gson().fromJson(order.get("orderInfo"), new com.google.gson.reflect.TypeToken<List<JsonObject>>() { }.getType());
        Context app = RuntimeEnvironment.getApplication();

        // 多件中的一件：像 SmallOrderHandleActivity 那样打开，差评
        SharedPreferenceUtils.putPreference(app, "MoreEvaluateOrderID", items.get(1).get("id").getAsString());
        // The empty text is refused with a prompt and the activity stays open; writing text and
        // submitting again finishes it.
        EvaluationActivity evaluation = review(new Intent(app, EvaluationActivity.class).putExtra("MoreEvaluate", bean(items.get(1))), R.id.rbBad, "");
        assertEquals("别忘了输入对宝贝的评价呦。", ShadowToast.getTextOfLatestToast());
        ((EditText) evaluation.findViewById(R.id.etEvaluationContent)).setText("有点小");
        evaluation.findViewById(R.id.btnSubmitEvaluation).performClick();
        waitFor("评价", evaluation::isFinishing);
        assertEquals("感谢您对本次商品的评价", ShadowToast.getTextOfLatestToast());

        // 只有一件：像 OrderDetailActivity 那样打开，中评
        SharedPreferenceUtils.putPreference(app, "SmallOrderID", items.get(0).get("id").getAsString());
        evaluation = review(new Intent(app, EvaluationActivity.class).putExtra("单单评价", bean(items.get(0))), R.id.rbGeneral, "很合身");
        waitFor("评价", evaluation::isFinishing);
        // Both items are now marked as commented in the stored order.
        assertEquals(1, Shop.users.get(mobile).orders.get(0).getAsJsonArray("orderInfo").get(0).getAsJsonObject().get("isComment").getAsInt());
        assertEquals(1, Shop.users.get(mobile).orders.get(0).getAsJsonArray("orderInfo").get(1).getAsJsonObject().get("isComment").getAsInt());
        // Reviews are appended in submit order, so the last one is 105 with score 2 from
        // rbGeneral, and the one before is 108 with score 1 from rbBad.
        JsonObject last = Shop.reviews.get(Shop.reviews.size() - 1);
        JsonObject before = Shop.reviews.get(Shop.reviews.size() - 2);
        assertEquals("[105, 2, 很合身]", "[" + last.get("productID") + ", " + last.get("score") + ", " + last.get("con").getAsString() + "]");
        assertEquals("[108, 1, 有点小]", "[" + before.get("productID") + ", " + before.get("score") + ", " + before.get("con").getAsString() + "]");

        // 已评价过的再评价：显示后台的提示
        evaluation = review(new Intent(app, EvaluationActivity.class).putExtra("单单评价", bean(items.get(0))), R.id.rbNice, "再评一次");
        toast("您已评价过该商品");
        assertFalse(evaluation.isFinishing());
    }

    @Test
    public void footprintListDeletesAndOpensGoods() throws Exception {
        String mobile = newUser();
        login(mobile);
        for (String id : new String[]{"103", "107"}) {
            reply(OkHttpUtils.post().url("http://www.shop.example/api/FootprintAPI/Add").addParams("productID", id).build());
        }
        FootprintActivity footprints = Robolectric.buildActivity(FootprintActivity.class).setup().get();
        ListView list = footprints.findViewById(R.id.lvFootprint);
        waitFor("足迹", () -> list.getChildCount() == 2);
        assertEquals("智能电饭煲", text(list.getChildAt(0), R.id.tvGoodsName));
        assertEquals("329.0", text(list.getChildAt(0), R.id.tvGoodsPrice));
        // Deleting the first row removes 107 on the server and leaves only 103.
        list.getChildAt(0).findViewById(R.id.imgDeteleFollow).performClick();
        waitFor("删除足迹", () -> list.getChildCount() == 1);
        assertEquals(103, Shop.users.get(mobile).footprints.get(0).get("productID").getAsInt());
        assertEquals(1, Shop.users.get(mobile).footprints.size());

        list.getChildAt(0).findViewById(R.id.imgBuy).performClick();
        assertEquals("纯棉四件套", text(GoodsDetailTest.open(shadowOf(footprints).getNextStartedActivity()), R.id.tvMainTitle));

        // 删除后重新加载失败：列表不再显示删掉的那条
        ListView again = Robolectric.buildActivity(FootprintActivity.class).setup().get().findViewById(R.id.lvFootprint);
        waitFor("足迹", () -> again.getChildCount() == 1);
        // The reload after the next delete cannot succeed, so the row's removal must come from the
        // delete itself.
        ShopServer.route("/api/FootprintAPI/GetList", req -> {
            throw new Exception("down");
        });
        try {
            again.getChildAt(0).findViewById(R.id.imgDeteleFollow).performClick();
            // Waiting on the server record first shows the delete reached the server before the
            // failing reload.
            waitFor("删除足迹", () -> Shop.users.get(mobile).footprints.isEmpty());
            waitForReplies();
        } finally {
            FootprintApi.register();
        }
        waitFor("列表", () -> again.getChildCount() == 0);
    }

    @Test
    public void followListCancelsAndOpensGoods() throws Exception {
        String mobile = newUser();
        login(mobile);
        for (String id : new String[]{"101", "102", "103", "104"}) {
            reply(OkHttpUtils.post().url("http://www.shop.example/api/CollectionAPI/Add").addParams("productID", id).build());
        }
        FollowGoodsActivity follows = Robolectric.buildActivity(FollowGoodsActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.lvFollow);
        waitFor("关注", () -> list.getCount() == 4 && list.getChildCount() > 0);
        assertEquals("男士纯棉T恤", text(list.getChildAt(0), R.id.tvGoodsName));
        assertEquals("圆领短袖，夏季新款", text(list.getChildAt(0), R.id.tvGoodsSubtitle));
        assertEquals("¥ 79.0", text(list.getChildAt(0), R.id.tvGoodsPrice));
        list.getChildAt(0).findViewById(R.id.imgDeteleFollow).performClick();
        waitFor("取消关注", () -> list.getCount() == 3);
        assertTrue(Shop.users.get(mobile).follows.stream().noneMatch(follow -> follow.get("productID").getAsInt() == 104));

        // The new first row is 103, which opens 纯棉四件套.
        list.getChildAt(0).findViewById(R.id.imgBuy).performClick();
        assertEquals("纯棉四件套", text(GoodsDetailTest.open(shadowOf(follows).getNextStartedActivity()), R.id.tvMainTitle));

        // 取消后重新加载失败：列表不再显示取消的那件
        ShopServer.route("/api/CollectionAPI/GetList", req -> {
            throw new Exception("down");
        });
        try {
            // After this cancel, two follows remain on the server while the list reload fails.
            list.getChildAt(0).findViewById(R.id.imgDeteleFollow).performClick();
            waitFor("取消关注", () -> Shop.users.get(mobile).follows.size() == 2);
            waitForReplies();
        } finally {
            CollectionApi.register();
        }
        waitFor("列表", () -> list.getChildCount() == 0);
    }

    /** 打开评价页，选评分、写评价，提交 */
    private static EvaluationActivity review(Intent intent, int score, String text) {
        EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
        evaluation.findViewById(score).performClick();
        ((EditText) evaluation.findViewById(R.id.etEvaluationContent)).setText(text);
        evaluation.findViewById(R.id.btnSubmitEvaluation).performClick();
        return evaluation;
    }

    /**
     * Converts a stored item object into the bean type the evaluation screen takes as its extra.
     */
    private static OrderDetailBean.DataBean.OrderInfoBean bean(JsonObject item) {
        return new Gson().fromJson(item, OrderDetailBean.DataBean.OrderInfoBean.class);
    }
}
