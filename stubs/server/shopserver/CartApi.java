/*
 * The cart is kept as flat line objects, and the per-shop grouping is built only when GetList
 * asks. Add requires a matching sku when the product has any, and merges into the line with the
 * same productID and skuID; it checks the combined count against the sku's or product's stock,
 * which is unlimited without a stock field. For example, with 3 in the cart, stock 5 and count 3,
 * 6 > 5 fails. A new line copies the product fields, a property text built from the sku's
 * propertys ids, and a top-level category found through ProductApi.inCategory. GetList filters by
 * any id[...] params, keeping cart order and the order in which sellers first appear.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的购物车接口：加入、改数量、列表（按店铺分组）、删除。
 * Shop.User.carts 里每条是一行：id, productID, skuID, sellerID, title, image, property, price, count, shipperFee, parentCategoryID。
 */
public final class CartApi {

    private CartApi() {
    }

    public static void register() {
        // 加入购物车：同一商品同一规格合并数量，data 为购物车 id
        route("/api/CartAPI/Add", login((req, user) -> {
            JsonObject product = Shop.product(req.intParam("productID", 0));
            if (product == null) return fail("商品不存在");
            int skuId = req.intParam("skuID", 0);
            JsonObject sku = sku(product, skuId);
            if (sku == null && product.has("sku") && product.getAsJsonArray("sku").size() > 0) return fail("请选择完整套餐");
            int count = req.intParam("count", 1);
            JsonObject line = find(user, product.get("id").getAsInt(), skuId);
            JsonObject item = sku != null ? sku : product;
            int stock = item.has("stock") ? item.get("stock").getAsInt() : Integer.MAX_VALUE;
            if ((line == null ? 0 : line.get("count").getAsInt()) + count > stock) return fail("库存不足");
            if (line != null) {
                line.addProperty("count", line.get("count").getAsInt() + count);
            } else {
                line = new JsonObject();
                line.addProperty("id", Shop.nextId());
                line.add("productID", product.get("id"));
                line.addProperty("skuID", skuId);
                line.add("sellerID", product.get("sellerID"));
                line.add("title", product.get("title"));
                line.add("image", product.get("thumbnail"));
                line.addProperty("property", property(product, sku));
                line.add("price", sku != null ? sku.get("price") : product.get("price"));
                line.addProperty("count", count);
                line.add("shipperFee", product.get("shipperFee"));
                line.addProperty("parentCategoryID", topCategory(product.get("categoryID").getAsInt()));
                user.carts.add(line);
            }
            return ok("添加成功", line.get("id").getAsString());
        }));

        route("/api/CartAPI/UpdateCount", login((req, user) -> {
            JsonObject line = Shop.find(user.carts, req.intParam("cartID", 0));
            if (line == null) return fail("购物车里没有该商品");
            int count = req.intParam("count", 1);
            if (count < 1) return fail("数量不能小于1");
            line.addProperty("count", count);
            return ok("修改成功", null);
        }));

        // 列表：可用 id[0]、id[1]… 只取这些行；按店铺分组
        route("/api/CartAPI/GetList", login((req, user) -> {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> param : req.params.entrySet()) {
                if (param.getKey().startsWith("id[")) ids.add(param.getValue());
            }
            return ok("", groups(user, ids));
        }));

        route("/api/CartAPI/Delete", login((req, user) -> {
            JsonObject line = Shop.find(user.carts, req.intParam("cartID", 0));
            if (line == null) return fail("购物车里没有该商品");
            user.carts.remove(line);
            return ok("删除成功", null);
        }));
    }

    /** 购物车行按店铺分组（ids 为空时取全部）：[{sellerID, shopName, carts:[...]}] */
    static List<JsonObject> groups(Shop.User user, List<String> ids) {
        Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject line : user.carts) {
            if (!ids.isEmpty() && !ids.contains(line.get("id").getAsString())) continue;
            int sellerId = line.get("sellerID").getAsInt();
            JsonObject group = groups.get(sellerId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("sellerID", sellerId);
                group.addProperty("shopName", shop(sellerId, "shopName"));
                group.add("carts", new JsonArray());
                groups.put(sellerId, group);
            }
            group.getAsJsonArray("carts").add(line);
        }
        return new ArrayList<>(groups.values());
    }

    /** 店铺的 key 字段（shopName、shopLogo），没有该店铺为 "" */
    static String shop(int sellerId, String key) {
        for (JsonElement shop : Shop.data.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("sellerID").getAsInt() == sellerId) {
                return shop.getAsJsonObject().get(key).getAsString();
            }
        }
        return "";
    }

    private static JsonObject find(Shop.User user, int productId, int skuId) {
        for (JsonObject line : user.carts) {
            if (line.get("productID").getAsInt() == productId && line.get("skuID").getAsInt() == skuId) return line;
        }
        return null;
    }

    private static JsonObject sku(JsonObject product, int skuId) {
        if (!product.has("sku")) return null;
        for (JsonElement sku : product.getAsJsonArray("sku")) {
            if (sku.getAsJsonObject().get("id").getAsInt() == skuId) return sku.getAsJsonObject();
        }
        return null;
    }

    /** 规格的文字，如 "颜色:米白 尺寸:三人位" */
    private static String property(JsonObject product, JsonObject sku) {
        if (sku == null) return "";
        StringBuilder text = new StringBuilder();
        for (JsonElement property : product.getAsJsonArray("property")) {
            for (JsonElement sub : property.getAsJsonObject().getAsJsonArray("sub")) {
                for (JsonElement id : sku.getAsJsonArray("propertys")) {
                    if (id.getAsInt() != sub.getAsJsonObject().get("id").getAsInt()) continue;
                    if (text.length() > 0) text.append(' ');
                    text.append(property.getAsJsonObject().get("name").getAsString()).append(':')
                            .append(sub.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return text.toString();
    }

    /** 分类所在的一级分类 id */
    private static int topCategory(int categoryId) {
        for (JsonElement top : Shop.data.getAsJsonArray("categories")) {
            int id = top.getAsJsonObject().get("id").getAsInt();
            if (ProductApi.inCategory(categoryId, id)) return id;
        }
        return 0;
    }
}
