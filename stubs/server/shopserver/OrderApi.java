package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的订单接口：订单列表、详情、删除、关闭、申请退款、确认收货、申请退货。
 * 订单是 Shop.User.orders 里的 JSON 对象（OrderAPI/CreateOrder 建立，形状见 CheckoutApi 开头），
 * 状态记在每件商品上（orderInfo[].state）：1 待付款 2 待发货 3 待收货 4 待评价；
 * 售后 -1 退款中 -2 退款成功 -3 退货中 -4 待退货 -5 退货成功 -6 订单关闭。
 */
public final class OrderApi {

    private OrderApi() {
    }

    public static void register() {
        // 订单列表：含 state 状态商品的订单（新的在前），orderInfo 只留这些商品；page/pageSize 分页
        route("/api/OrderAPI/GetList", login((req, user) -> {
            int state = req.intParam("state", 1);
            List<JsonObject> list = new ArrayList<>();
            for (int i = user.orders.size() - 1; i >= 0; i--) {
                JsonObject order = user.orders.get(i).deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement item : order.getAsJsonArray("orderInfo")) {
                    if (item.getAsJsonObject().get("state").getAsInt() == state) items.add(item);
                }
                if (items.size() == 0) continue;
                order.add("orderInfo", items);
                list.add(order);
            }
            int pageSize = req.intParam("pageSize", 15);
            int from = Math.min((req.intParam("page", 1) - 1) * pageSize, list.size());
            return ok("", list.subList(from, Math.min(from + pageSize, list.size())));
        }));

        route("/api/OrderAPI/Get", login((req, user) -> {
            JsonObject order = Shop.find(user.orders, req.intParam("id", 0));
            return order == null ? fail("订单不存在") : ok("", order);
        }));

        // 删除订单：只删已结束的（待评价、退款成功、退货成功、订单关闭）
        route("/api/OrderAPI/Delete", login((req, user) -> {
            JsonObject order = Shop.find(user.orders, req.intParam("id", 0));
            if (order == null) return fail("订单不存在");
            for (JsonElement item : order.getAsJsonArray("orderInfo")) {
                int state = item.getAsJsonObject().get("state").getAsInt();
                if (state != 4 && state != -2 && state != -5 && state != -6) return fail("订单还未完成，不能删除");
            }
            user.orders.remove(order);
            return ok("删除订单成功", null);
        }));

        route("/api/OrderAPI/OrderClose", login((req, user) -> change(req, user, 1, -6, "关闭订单成功", "只能取消待付款的订单")));
        route("/api/OrderAPI/OrderApplyRefund", login((req, user) -> change(req, user, 2, -1, "申请退款成功，请等待卖家处理", "只有待发货的商品才能退款")));
        route("/api/OrderAPI/OrderReceive", login((req, user) -> change(req, user, 3, 4, "确认收货成功", "只有已发货的商品才能确认收货")));
        route("/api/OrderAPI/OrderApplyReturn", login((req, user) -> change(req, user, 3, -3, "申请退货成功，请等待卖家处理", "只有已发货的商品才能退货")));
    }

    /** 把 id 所指的订单（type 为 2 时是一件商品）里状态为 from 的商品改为 to，记下 reason；没有这样的商品则拒绝 */
    private static Object change(Req req, Shop.User user, int from, int to, String done, String refused) {
        int id = req.intParam("id", 0);
        boolean byItem = "2".equals(req.param("type"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject order : user.orders) {
            for (JsonElement element : order.getAsJsonArray("orderInfo")) {
                JsonObject item = element.getAsJsonObject();
                int owner = byItem ? item.get("id").getAsInt() : order.get("id").getAsInt();
                if (owner == id && item.get("state").getAsInt() == from) items.add(item);
            }
        }
        if (items.isEmpty()) return fail(refused);
        for (JsonObject item : items) {
            item.addProperty("state", to);
            if (req.param("reason") != null) item.addProperty("reason", req.param("reason"));
        }
        return ok(done, null);
    }
}
