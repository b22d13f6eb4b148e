package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的收藏（关注）接口：收藏、取消、列表。
 * Shop.User.follows 里每条是 {id, productID, title, subTitle, thumbnail, nowPrice}，最近收藏的在前。
 */
public final class CollectionApi {

    private CollectionApi() {
    }

    public static void register() {
        route("/api/CollectionAPI/Add", login((req, user) -> {
            JsonObject product = Shop.product(req.intParam("productID", 0));
            if (product == null) return fail("商品不存在");
            if (find(user, product.get("id").getAsInt()) != null) return fail("您已收藏过该商品");
            JsonObject follow = new JsonObject();
            follow.addProperty("id", Shop.nextId());
            follow.add("productID", product.get("id"));
            follow.add("title", product.get("title"));
            follow.add("subTitle", product.get("subTitle"));
            follow.add("thumbnail", product.get("thumbnail"));
            follow.add("nowPrice", product.get("price"));
            user.follows.add(0, follow);
            return ok("收藏成功", null);
        }));

        // 取消收藏：详情页传的 id 是商品 id
        route("/api/CollectionAPI/Delete", login((req, user) -> delete(user, req.intParam("id", 0))));
        route("/api/CollectionAPI/DeleteByProduct", login((req, user) -> delete(user, req.intParam("productID", 0))));

        route("/api/CollectionAPI/GetList", login((req, user) -> {
            return ok("", ProductApi.page(req, user.follows));
        }));
    }

    private static Object delete(Shop.User user, int productId) {
        JsonObject follow = find(user, productId);
        if (follow == null) return fail("您没有收藏该商品");
        user.follows.remove(follow);
        return ok("已取消收藏", null);
    }

    /** 用户对该商品的收藏，没有为 null */
    static JsonObject find(Shop.User user, int productId) {
        for (JsonObject follow : user.follows) {
            if (follow.get("productID").getAsInt() == productId) return follow;
        }
        return null;
    }
}
