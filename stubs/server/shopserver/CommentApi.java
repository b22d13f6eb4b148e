package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的评价接口：评价订单里的一件商品。
 * 评价记在 Shop.reviews（{productID, userID, score, hide, con}），商品详情按它统计好评、中评、差评。
 */
final class CommentApi {

    private CommentApi() {
    }

    static void register() {
        // orderID 是订单里商品的 id（orderInfo[].id），该商品须待评价（state 4）；score 3 好评、2 中评、1 差评；评价后 isComment 为 1
        route("/api/CommentAPI/OrderReview", login((req, user) -> {
            JsonObject item = orderItem(user, req.intParam("orderID", 0));
            if (item == null) return fail("没有该订单");
            if (item.get("state").getAsInt() != 4) return fail("确认收货后才能评价");
            if (item.get("isComment").getAsInt() == 1) return fail("您已评价过该商品");
            int score = req.intParam("score", 0);
            if (score < 1 || score > 3) return fail("请选择评分");
            item.addProperty("isComment", 1);
            JsonObject review = new JsonObject();
            review.add("productID", item.get("productID"));
            review.addProperty("userID", user.id);
            review.addProperty("score", score);
            review.addProperty("hide", Boolean.parseBoolean(req.param("hide")));
            review.addProperty("con", req.param("con"));
            Shop.reviews.add(review);
            return ok("评价成功", null);
        }));
    }

    /** 用户订单里 id 为 itemId 的商品，没有为 null */
    private static JsonObject orderItem(Shop.User user, int itemId) {
        for (JsonObject order : user.orders) {
            for (JsonElement item : order.getAsJsonArray("orderInfo")) {
                if (item.getAsJsonObject().get("id").getAsInt() == itemId) return item.getAsJsonObject();
            }
        }
        return null;
    }
}
