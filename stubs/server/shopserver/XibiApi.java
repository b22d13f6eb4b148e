package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的喜币接口：分享喜币（从余额扣出，返回领取链接）、喜币卡充值。
 * 喜币卡在目录的 xibiCards 里：number, code, price；用过的卡记上 usedBy（用户手机号），每张只能用一次。
 */
final class XibiApi {

    private XibiApi() {
    }

    static void register() {
        route("/api/XibiShareAPI/Add", login((req, user) -> {
            double xibi = Double.parseDouble(req.param("xibi"));
            if (xibi <= 0) return fail("分享喜币数量有误");
            if (xibi > user.xibi) return fail("喜币余额不足");
            user.xibi -= xibi;
            JsonObject share = new JsonObject();
            share.addProperty("link", "http://m.shop.example/xibishare?k=" + Long.toHexString(Shop.random.nextLong()));
            share.addProperty("xibi", xibi);
            user.xibiShares.add(share);
            return ok("", share.get("link").getAsString());
        }));

        route("/api/XibiCardAPI/Recharge", login((req, user) -> {
            for (JsonElement element : Shop.data.getAsJsonArray("xibiCards")) {
                JsonObject card = element.getAsJsonObject();
                if (!card.get("number").getAsString().equals(req.param("number"))) continue;
                if (!card.get("code").getAsString().equals(req.param("code"))) break;
                if (card.has("usedBy")) return fail("该喜币卡已被使用");
                card.addProperty("usedBy", user.mobile);
                user.xibi += card.get("price").getAsDouble();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("price", card.get("price"));
                return ok("兑换成功", data);
            }
            return fail("卡号或密码错误");
        }));
    }
}
