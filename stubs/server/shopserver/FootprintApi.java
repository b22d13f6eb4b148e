package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的足迹接口：浏览商品时记下、列表、删除。
 * Shop.User.footprints 里每条是 {id, productID, title, thumbnail, price}，最近浏览的在前。
 */
public final class FootprintApi {

    private FootprintApi() {
    }

    public static void register() {
        // 记下足迹：同一商品只留最近的一条
        route("/api/FootprintAPI/Add", login((req, user) -> {
            JsonObject product = Shop.product(req.intParam("productID", 0));
            if (product == null) return fail("商品不存在");
            user.footprints.removeIf(footprint -> footprint.get("productID").equals(product.get("id")));
            JsonObject footprint = new JsonObject();
            footprint.addProperty("id", Shop.nextId());
            footprint.add("productID", product.get("id"));
            footprint.add("title", product.get("title"));
            footprint.add("thumbnail", product.get("thumbnail"));
            footprint.add("price", product.get("price"));
            user.footprints.add(0, footprint);
            return ok("添加成功", null);
        }));

        route("/api/FootprintAPI/GetList", login((req, user) -> {
            return ok("", ProductApi.page(req, user.footprints));
        }));

        route("/api/FootprintAPI/Delete", login((req, user) -> {
            int id = req.intParam("id", 0);
            return user.footprints.removeIf(footprint -> footprint.get("id").getAsInt() == id)
                    ? ok("删除成功", null) : fail("没有该足迹记录");
        }));
    }
}
