package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的商品接口：商品详情、分类下的商品列表（排序、分页）、搜索。
 */
public final class ProductApi {

    private ProductApi() {
    }

    public static void register() {
        // 商品详情：{product, property, sku}，不套 code/data；collected 看登录用户的收藏，评价数来自 Shop.reviews
        route("/api/ProductAPI/GetProduct", req -> {
            JsonObject product = Shop.product(req.intParam("id", 0));
            if (product == null) return fail("商品不存在");
            JsonObject info = product.deepCopy();
            JsonElement property = info.remove("property");
            JsonElement sku = info.remove("sku");
            if (!info.has("stock")) {
                // 有规格的商品，库存是各规格库存之和
                int stock = 0;
                for (JsonElement one : sku.getAsJsonArray()) stock += one.getAsJsonObject().get("stock").getAsInt();
                info.addProperty("stock", stock);
            }
            Shop.User user = req.user();
            info.addProperty("collected", user != null && CollectionApi.find(user, product.get("id").getAsInt()) != null ? 1 : 0);
            int[] scores = new int[4];    // 下标为评分：3 好评、2 中评、1 差评
            for (JsonObject review : Shop.reviews) {
                if (review.get("productID").equals(product.get("id"))) scores[review.get("score").getAsInt()]++;
            }
            info.addProperty("commentCount", scores[1] + scores[2] + scores[3]);
            info.addProperty("praiseComment", scores[3]);
            info.addProperty("normalComment", scores[2]);
            info.addProperty("badComment", scores[1]);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("product", info);
            reply.put("property", property);
            reply.put("sku", sku);
            return reply;
        });

        // 分类 id（含下级分类；0 为全部）的商品，返回数组本身
        route("/api/ProductAPI/GetProducts", req -> {
            int categoryId = req.intParam("id", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement product : Shop.data.getAsJsonArray("products")) {
                if (categoryId == 0 || inCategory(product.getAsJsonObject().get("categoryID").getAsInt(), categoryId)) {
                    list.add(product.getAsJsonObject());
                }
            }
            return goods(req, list);
        });

        // 标题或副标题含 search 的商品，返回数组本身
        route("/api/ProductAPI/Search", req -> {
            String search = req.param("search") == null ? "" : req.param("search");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : Shop.data.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("title").getAsString().contains(search) || product.get("subTitle").getAsString().contains(search)) {
                    list.add(product);
                }
            }
            return goods(req, list);
        });
    }

    /** 按 order 排序（0 最新、1 销量、2 价格从低到高、3 价格从高到低），取 page/pageSize 一页，每项 {id,title,pic,price} */
    private static JsonArray goods(Req req, List<JsonObject> list) {
        Comparator<JsonObject> newest = Comparator.comparingInt(p -> -p.get("id").getAsInt());
        Comparator<JsonObject> price = Comparator.comparingDouble(p -> p.get("price").getAsDouble());
        switch (req.intParam("order", 0)) {
            case 1:
                list.sort(Comparator.<JsonObject>comparingInt(p -> -p.get("soldCount").getAsInt()).thenComparing(newest));
                break;
            case 2:
                list.sort(price.thenComparing(newest));
                break;
            case 3:
                list.sort(price.reversed().thenComparing(newest));
                break;
            default:
                list.sort(newest);
        }
        JsonArray reply = new JsonArray();
        for (JsonObject product : page(req, list)) {
            JsonObject item = new JsonObject();
            item.add("id", product.get("id"));
            item.add("title", product.get("title"));
            item.add("pic", product.get("thumbnail"));
            item.add("price", product.get("price"));
            reply.add(item);
        }
        return reply;
    }

    /** 列表的第 page 页（从 1 起，每页 pageSize 条） */
    static <T> List<T> page(Req req, List<T> list) {
        int pageSize = req.intParam("pageSize", list.size());
        int from = Math.min((req.intParam("page", 1) - 1) * pageSize, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    /** 分类 categoryId 是 id 本身或它的下级 */
    static boolean inCategory(int categoryId, int id) {
        if (categoryId == id) return true;
        JsonObject category = Shop.category(id);
        if (category == null || !category.has("sub")) return false;
        for (JsonElement sub : category.getAsJsonArray("sub")) {
            if (inCategory(categoryId, sub.getAsJsonObject().get("id").getAsInt())) return true;
        }
        return false;
    }
}
