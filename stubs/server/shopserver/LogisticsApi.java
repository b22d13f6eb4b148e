package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的物流接口：订单或其中一件商品（小单）的物流。
 * 承运商和各站来自商品目录的 logistics；运单号由订单编号得出，各站时间从下单时间起每站加 6 小时。
 */
final class LogisticsApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LogisticsApi() {
    }

    static void register() {
        // orderID 与 type（1 订单，2 小单）；已发货的才有物流，还在待收货的不含最后一站（签收）
        route("/api/LogisticsAPI/Get", login((req, user) -> {
            int id = req.intParam("orderID", 0);
            boolean byItem = "2".equals(req.param("type"));
            for (JsonObject order : user.orders) {
                List<Integer> states = new ArrayList<>();
                for (JsonElement element : order.getAsJsonArray("orderInfo")) {
                    JsonObject item = element.getAsJsonObject();
                    if ((byItem ? item.get("id").getAsInt() : order.get("id").getAsInt()) == id) {
                        states.add(item.get("state").getAsInt());
                    }
                }
                if (states.isEmpty()) continue;
                boolean shipped = false;
                for (int state : states) {
                    if (state == 3 || state == 4 || state == -3 || state == -4 || state == -5) shipped = true;
                }
                if (!shipped) return fail("该订单还未发货");
                JsonObject logistics = Shop.data.getAsJsonObject("logistics");
                JsonArray stations = logistics.getAsJsonArray("info");
                int count = states.contains(3) ? stations.size() - 1 : stations.size();
                LocalDateTime time = LocalDateTime.parse(order.get("createTime").getAsString(), TIME);
                List<Map<String, String>> info = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    time = time.plusHours(6);
                    Map<String, String> step = new LinkedHashMap<>();
                    step.put("acceptStation", stations.get(i).getAsString());
                    step.put("acceptTime", time.format(TIME));
                    info.add(step);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("shipper", logistics.get("shipper").getAsString());
                data.put("logisticNumber", "SF" + order.get("orderNumber").getAsString() + (byItem ? "-" + id : ""));
                data.put("info", info);
                return ok("", data);
            }
            return fail("订单不存在");
        }));
    }
}
