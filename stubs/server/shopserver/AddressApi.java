/*
 * Addresses are found by the id param through Shop.find. Add and Edit both go through fill, which
 * writes all seven fields on every call. Default is only list position, so deleting the first
 * address makes the next one default.
 */
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的收货地址接口：列表、添加、修改、删除、设为默认。
 * Shop.User.addresses 里每条是：id, consignee, phone, provice, city, areas, street, postCode；第一条为默认地址。
 * 请求里的省份参数叫 province，应答里的键按应用的 AddressBean 读的写作 provice。
 */
final class AddressApi {

    private AddressApi() {
    }

    static void register() {
        route("/api/AddressAPI/GetList", login((req, user) -> {
            return ok("", user.addresses);
        }));

        route("/api/AddressAPI/Add", login((req, user) -> {
            JsonObject address = new JsonObject();
            address.addProperty("id", Shop.nextId());
            fill(address, req);
            user.addresses.add(address);
            return ok("添加成功", null);
        }));

        route("/api/AddressAPI/Edit", login((req, user) -> {
            JsonObject address = Shop.find(user.addresses, req.intParam("id", 0));
            if (address == null) return fail("地址不存在");
            fill(address, req);
            return ok("修改成功", null);
        }));

        route("/api/AddressAPI/Delete", login((req, user) -> {
            JsonObject address = Shop.find(user.addresses, req.intParam("id", 0));
            if (address == null) return fail("地址不存在");
            user.addresses.remove(address);
            return ok("删除成功", null);
        }));

        // 设为默认：移到列表第一条
        route("/api/AddressAPI/SetDefault", login((req, user) -> {
            JsonObject address = Shop.find(user.addresses, req.intParam("id", 0));
            if (address == null) return fail("地址不存在");
            user.addresses.remove(address);
            user.addresses.add(0, address);
            return ok("设置成功", null);
        }));
    }

    private static void fill(JsonObject address, Req req) {
        address.addProperty("consignee", req.param("consignee"));
        address.addProperty("phone", req.param("phone"));
        address.addProperty("provice", req.param("province"));
        address.addProperty("city", req.param("city"));
        address.addProperty("areas", req.param("areas"));
        address.addProperty("street", req.param("street"));
        address.addProperty("postCode", req.param("postCode"));
    }
}
