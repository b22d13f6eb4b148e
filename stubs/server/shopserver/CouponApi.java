package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的优惠券接口：领券中心的列表、领取、我的优惠券。
 * Shop.User.coupons 里每条是领到的一张券：id（目录里券的 id）, categoryID, category, title, price, minSpend, validityEnd,
 * useTime（未使用为 ""）。
 */
final class CouponApi {

    private CouponApi() {
    }

    static void register() {
        // 领券中心：categoryID 分类的券（0 为通用券）
        route("/api/CouponAPI/GetList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : Shop.data.getAsJsonArray("coupons")) {
                JsonObject coupon = element.getAsJsonObject();
                if (coupon.get("categoryID").getAsInt() == req.intParam("categoryID", 0)) list.add(withCategory(coupon));
            }
            return ok("", list);
        });

        // 领取：每张券每人只能领一次
        route("/api/UserCouponAPI/Receive", login((req, user) -> {
            JsonObject coupon = null;
            for (JsonElement element : Shop.data.getAsJsonArray("coupons")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(req.param("id"))) coupon = element.getAsJsonObject();
            }
            if (coupon == null) return fail("优惠券不存在");
            for (JsonObject owned : user.coupons) {
                if (owned.get("id").equals(coupon.get("id"))) return fail("您已经领取过该优惠券");
            }
            JsonObject owned = withCategory(coupon);
            owned.addProperty("useTime", "");
            user.coupons.add(owned);
            return ok("领取成功", null);
        }));

        // 我的优惠券：state=2 为可用（未使用且未过期）；给了 categoryID 只要该分类的；page/pageSize 分页
        route("/api/UserCouponAPI/GetList", login((req, user) -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject coupon : user.coupons) {
                if (req.param("categoryID") != null && coupon.get("categoryID").getAsInt() != req.intParam("categoryID", 0)) continue;
                boolean usable = coupon.get("useTime").getAsString().isEmpty() && coupon.get("validityEnd").getAsString().compareTo(now) > 0;
                if ("2".equals(req.param("state")) && !usable) continue;
                list.add(coupon);
            }
            return ok("", ProductApi.page(req, list));
        }));
    }

    /** 券的副本，加上适用分类的名称 */
    private static JsonObject withCategory(JsonObject coupon) {
        JsonObject copy = coupon.deepCopy();
        int categoryId = coupon.get("categoryID").getAsInt();
        copy.addProperty("category", categoryId == 0 ? "通用" : Shop.category(categoryId).get("name").getAsString());
        return copy;
    }
}
