package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的启动与首页接口：广告、版本、分类、新闻，以及目录里的图片、新版本安装包和客服页面。
 */
public final class StartApi {

    /** 目录里的图片地址 /img/&lt;RRGGBB&gt;_&lt;宽&gt;x&lt;高&gt;.png，按名字生成纯色图 */
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})_(\\d+)x(\\d+)\\.png");

    private StartApi() {
    }

    public static void register() {
        route("/img/", req -> {
            Matcher m = IMAGE.matcher(req.path);
            if (!m.matches()) return null;
            return Png.solid(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        });

        // 广告：按 type 取，page/count 分页；{"product":id} 的条目用该商品填写
        route("/api/AdvertAPI/GetList", req -> {
            JsonArray adverts = Shop.data.getAsJsonObject("adverts").getAsJsonArray(req.param("type"));
            List<JsonObject> list = new ArrayList<>();
            if (adverts == null) return ok("", list);
            int count = req.intParam("count", adverts.size());
            int from = (req.intParam("page", 1) - 1) * count;
            for (int i = from; i < adverts.size() && i < from + count; i++) {
                JsonObject advert = adverts.get(i).getAsJsonObject().deepCopy();
                if (!advert.has("sort")) advert.addProperty("sort", i);
                if (advert.has("product")) {
                    JsonObject product = Shop.product(advert.remove("product").getAsInt());
                    advert.addProperty("link", product.get("id").getAsString());
                    advert.add("title", product.get("title"));
                    advert.add("price", product.get("price"));
                    advert.add("image", product.get("thumbnail"));
                }
                list.add(advert);
            }
            return ok("", list);
        });

        route("/api/SystemAPI/GetVersion", req -> {
            JsonElement version = Shop.data.getAsJsonObject("version").get(req.param("client"));
            return version == null ? fail("没有该客户端的版本") : ok("", version);
        });

        // 新版本安装包（版本的 link 指向这里）：构建做出的应用包
        route("/app/ysys.apk", req -> Files.readAllBytes(Paths.get("target/resources.ap_")));

        // 客服页面：咨询链接用 QQ 的协议打开
        route("/qqzixun.html", req -> ("<html><body><a href=\"mqqwpa://im/chat?chat_type=wpa&uin=800000001\">QQ咨询</a></body></html>")
                .getBytes(StandardCharsets.UTF_8));

        // 分类：parentid 的下级分类（0 为第一级），连同各自的下级，返回数组本身
        route("/api/ProductAPI/GetCategorys", req -> {
            int parentId = req.intParam("parentid", 0);
            if (parentId == 0) return Shop.data.getAsJsonArray("categories");
            JsonObject parent = Shop.category(parentId);
            return parent == null || !parent.has("sub") ? new JsonArray() : parent.getAsJsonArray("sub");
        });

        // 新闻列表：recommend=1 只要推荐的，page/pageSize 分页
        route("/api/newsapi/getlist", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : Shop.data.getAsJsonArray("news")) {
                JsonObject news = element.getAsJsonObject();
                if ("1".equals(req.param("recommend")) && !news.get("recommend").getAsBoolean()) continue;
                JsonObject item = new JsonObject();
                item.add("id", news.get("id"));
                item.add("title", news.get("title"));
                item.add("createTime", news.get("createTime"));
                list.add(item);
            }
            return ok("", ProductApi.page(req, list));
        });

        route("/api/newsapi/get", req -> {
            for (JsonElement element : Shop.data.getAsJsonArray("news")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(req.param("id"))) return ok("", element);
            }
            return fail("没有该新闻");
        });
    }
}
