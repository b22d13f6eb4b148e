package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的下单与支付接口：提交订单、支付宝与微信的支付参数、支付平台的到账通知。
 * <p>
 * Shop.User.orders 里的订单（即 OrderAPI/Get 的 data，OrderAPI/GetList 的一项）：
 * id, orderNumber, payNo（同一次提交的订单共用，合并支付按它找）, sellerID, shopName, shopLogo,
 * partialShipment（1 整单处理）, receiver, mobile, address, realPayMoney（商品加运费）, shipperFee, couponValue, useXibi, useYuE
 * （三项抵扣，待支付金额 = realPayMoney - couponValue - useXibi - useYuE）, mark（买家留言）, createTime,
 * tradeNo（最近一次发给支付平台的交易号，发起支付后才有）,
 * orderInfo:[{id（子订单 id）, productID, skuID, image, productTitle, propertys, price, quantity, isComment（0/1）,
 * state（状态记在每件商品上：1 待付款、2 待发货、3 待收货、4 待评价，售后为负数）}]。
 * 提交时扣去用到的余额、喜币，给优惠券记上 useTime；全部抵扣时订单直接为待发货，否则待付款，付款到账后为待发货。
 */
final class CheckoutApi {

    /** 支付宝通知商城的地址，写在订单信息串里 */
    private static final String NOTIFY_URL = "http://www.shop.example/api/PayAPI/Notify";
    /** 发给支付平台的交易：交易号对应的订单 */
    private static final Map<String, List<JsonObject>> trades = new ConcurrentHashMap<>();

    private CheckoutApi() {
    }

    static void register() {
        // 提交订单：{"cartIDs":[..],"addressID":..,"couponID":..(-1 为不用),"yuE":"..","xibi":"..","mark":[每个店铺的留言]}
        route("/api/OrderAPI/CreateOrder", login((req, user) -> {
            JsonObject body = req.json.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("cartIDs")) {
                if (Shop.find(user.carts, id.getAsInt()) == null) return fail("购物车里没有该商品");
                ids.add(id.getAsString());
            }
            if (ids.isEmpty()) return fail("请选择商品");
            JsonObject address = Shop.find(user.addresses, body.get("addressID").getAsInt());
            if (address == null) return fail("请选择收货地址");
            double yuE = Double.parseDouble(body.get("yuE").getAsString());
            double xibi = Double.parseDouble(body.get("xibi").getAsString());
            if (yuE > user.cash) return fail("余额不足");
            if (xibi > user.xibi) return fail("喜币不足");

            List<JsonObject> groups = CartApi.groups(user, ids);
            double goods = 0;
            double total = 0;
            for (JsonObject group : groups) {
                for (JsonElement line : group.getAsJsonArray("carts")) {
                    goods += line.getAsJsonObject().get("price").getAsDouble() * line.getAsJsonObject().get("count").getAsInt();
                    total += line.getAsJsonObject().get("shipperFee").getAsDouble();
                }
            }
            total += goods;
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonObject coupon = null;
            int couponId = body.get("couponID").getAsInt();
            if (couponId != -1) {
                coupon = Shop.find(user.coupons, couponId);
                if (coupon == null || !coupon.get("useTime").getAsString().isEmpty()
                        || coupon.get("validityEnd").getAsString().compareTo(now) < 0) return fail("优惠券不可用");
                if (coupon.get("minSpend").getAsDouble() >= goods) return fail("未达到优惠券的使用金额");
            }

            double couponValue = coupon == null ? 0 : Math.min(coupon.get("price").getAsDouble(), total);
            if (couponValue + xibi + yuE > total + 0.005) return fail("抵扣金额超过订单金额");

            // 每个店铺一个订单；优惠券、喜币、余额依次抵扣各订单的金额
            double[] deductions = {couponValue, xibi, yuE};
            String[] names = {"couponValue", "useXibi", "useYuE"};
            JsonArray marks = body.has("mark") ? body.getAsJsonArray("mark") : new JsonArray();
            String payNo = String.valueOf(Shop.nextId());
            List<JsonObject> orders = new ArrayList<>();
            double unpaid = 0;
            for (int i = 0; i < groups.size(); i++) {
                JsonObject group = groups.get(i);
                JsonObject order = new JsonObject();
                order.addProperty("id", Shop.nextId());
                order.addProperty("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("id").getAsInt());
                order.addProperty("payNo", payNo);
                order.add("sellerID", group.get("sellerID"));
                order.add("shopName", group.get("shopName"));
                order.addProperty("shopLogo", CartApi.shop(group.get("sellerID").getAsInt(), "shopLogo"));
                order.addProperty("partialShipment", 1);
                order.add("receiver", address.get("consignee"));
                order.add("mobile", address.get("phone"));
                order.addProperty("address", address.get("provice").getAsString() + address.get("city").getAsString()
                        + address.get("areas").getAsString() + address.get("street").getAsString());
                order.addProperty("mark", i < marks.size() && !marks.get(i).isJsonNull() ? marks.get(i).getAsString() : "");
                order.addProperty("createTime", now);
                double money = 0;
                double shipperFee = 0;
                JsonArray orderInfo = new JsonArray();
                for (JsonElement element : group.getAsJsonArray("carts")) {
                    JsonObject line = element.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Shop.nextId());
                    item.add("productID", line.get("productID"));
                    item.add("skuID", line.get("skuID"));
                    item.add("image", line.get("image"));
                    item.add("productTitle", line.get("title"));
                    item.add("propertys", line.get("property"));
                    item.add("price", line.get("price"));
                    item.add("quantity", line.get("count"));
                    item.addProperty("isComment", 0);
                    orderInfo.add(item);
                    money += line.get("price").getAsDouble() * line.get("count").getAsInt();
                    shipperFee += line.get("shipperFee").getAsDouble();
                    user.carts.remove(line);
                }
                order.add("orderInfo", orderInfo);
                order.addProperty("shipperFee", shipperFee);
                order.addProperty("realPayMoney", round(money + shipperFee));
                double left = money + shipperFee;
                for (int d = 0; d < deductions.length; d++) {
                    double used = Math.min(deductions[d], left);
                    deductions[d] -= used;
                    left -= used;
                    order.addProperty(names[d], round(used));
                }
                unpaid += left;
                orders.add(order);
            }
            boolean paid = unpaid < 0.005;
            for (JsonObject order : orders) {
                setState(order, paid ? 2 : 1);
                user.orders.add(order);
            }
            user.cash = round(user.cash - yuE);
            user.xibi = round(user.xibi - xibi);
            if (coupon != null) coupon.addProperty("useTime", now);

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", orders.get(0).get("id").getAsString());
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject order : orders) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", order.get("id").getAsInt());
                list.add(item);
            }
            data.put("list", list);
            data.put("mergePay", orders.size() > 1 ? 1 : 0);
            data.put("needPay", paid ? 0 : 1);
            return ok("提交成功", data);
        }));

        // 支付宝：data 为订单信息串，到账通知发到其中的 notify_url
        route("/api/PayAPI/AliPay", login((req, user) -> {
            List<JsonObject> orders = unpaidOrders(user, req.intParam("id", 0), "3".equals(req.param("type")));
            if (orders.isEmpty()) return fail("订单不存在或已支付");
            String tradeNo = newTrade(orders);
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", tradeNo);
            biz.addProperty("total_amount", String.format("%.2f", amount(orders)));
            biz.addProperty("subject", orders.get(0).get("shopName").getAsString() + "订单");
            String orderInfo = "app_id=2016000000000000&biz_content=" + encode(biz.toString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + encode(NOTIFY_URL)
                    + "&timestamp=" + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&version=1.0";
            return ok("", orderInfo);
        }));

        // 微信：预支付交易单的参数，prepayid 为交易号
        route("/api/PayAPI/WeChatPay", login((req, user) -> {
            List<JsonObject> orders = unpaidOrders(user, req.intParam("id", 0), "3".equals(req.param("type")));
            if (orders.isEmpty()) return fail("订单不存在或已支付");
            Map<String, String> args = new TreeMap<>();
            args.put("appid", "YOUR_WECHAT_APP_ID");
            args.put("partnerid", "1900000109");
            args.put("prepayid", newTrade(orders));
            args.put("package", "Sign=WXPay");
            args.put("noncestr", Shop.digits(16));
            args.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> arg : args.entrySet()) text.append(arg.getKey()).append('=').append(arg.getValue()).append('&');
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=shop").toString().getBytes(StandardCharsets.UTF_8));
            args.put("sign", String.format("%032X", new BigInteger(1, md5)));
            return ok("", args);
        }));

        // 支付平台的到账通知：交易号、状态、金额；到账的订单改为待发货
        route("/api/PayAPI/Notify", req -> {
            List<JsonObject> orders = trades.get(String.valueOf(req.param("out_trade_no")));
            if (orders == null) return fail("没有该交易");
            if (!"TRADE_SUCCESS".equals(req.param("trade_status"))) return ok("success", null);
            if (Math.abs(Double.parseDouble(req.param("total_amount")) - amount(orders)) > 0.005) return fail("金额不符");
            trades.remove(req.param("out_trade_no"));
            for (JsonObject order : orders) {
                if (unpaid(order)) setState(order, 2);
            }
            return ok("success", null);
        });
    }

    /** 订单各商品的状态 */
    static void setState(JsonObject order, int state) {
        for (JsonElement item : order.getAsJsonArray("orderInfo")) item.getAsJsonObject().addProperty("state", state);
    }

    /** 要付的订单：该订单，合并支付时连同同一次提交的其他待付款订单 */
    private static List<JsonObject> unpaidOrders(Shop.User user, int id, boolean merge) {
        List<JsonObject> orders = new ArrayList<>();
        JsonObject order = Shop.find(user.orders, id);
        if (order == null) return orders;
        for (JsonObject other : user.orders) {
            boolean same = other == order || merge && other.get("payNo").equals(order.get("payNo"));
            if (same && unpaid(other)) orders.add(other);
        }
        return orders;
    }

    /** 待付款：商品都在待付款状态 */
    private static boolean unpaid(JsonObject order) {
        for (JsonElement item : order.getAsJsonArray("orderInfo")) {
            if (item.getAsJsonObject().get("state").getAsInt() != 1) return false;
        }
        return true;
    }

    private static String newTrade(List<JsonObject> orders) {
        String tradeNo = "T" + Shop.nextId();
        trades.put(tradeNo, orders);
        for (JsonObject order : orders) order.addProperty("tradeNo", tradeNo);
        return tradeNo;
    }

    /** 订单待支付的金额 */
    private static double amount(List<JsonObject> orders) {
        double amount = 0;
        for (JsonObject order : orders) {
            amount += order.get("realPayMoney").getAsDouble() - order.get("couponValue").getAsDouble()
                    - order.get("useXibi").getAsDouble() - order.get("useYuE").getAsDouble();
        }
        return round(amount);
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
