/*
 * Cards are JsonObjects found by id. The default card is only the list position, so deleting the
 * first card promotes the next one, and GetDefault fails once the list is empty. Add spends the
 * SMS code sent to the user's own mobile.
 */
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的银行卡接口：列表、默认卡、设为默认、解绑、绑卡短信与添加。
 * Shop.User.bankCards 里每条是：id, bankName, branchName, province, city, bankCode；第一张为默认（提现）卡。
 */
final class BankApi {

    private BankApi() {
    }

    static void register() {
        route("/api/BankAPI/GetList", login((req, user) -> {
            return ok("", user.bankCards);
        }));

        route("/api/BankAPI/GetDefault", login((req, user) -> {
            if (user.bankCards.isEmpty()) return fail("您还没有绑定银行卡");
            return ok("", user.bankCards.get(0));
        }));

        // 设为默认：移到列表第一张
        route("/api/BankAPI/SetDefault", login((req, user) -> {
            JsonObject card = Shop.find(user.bankCards, req.intParam("id", 0));
            if (card == null) return fail("银行卡不存在");
            user.bankCards.remove(card);
            user.bankCards.add(0, card);
            return ok("设置成功", null);
        }));

        route("/api/BankAPI/Delete", login((req, user) -> {
            JsonObject card = Shop.find(user.bankCards, req.intParam("id", 0));
            if (card == null) return fail("银行卡不存在");
            user.bankCards.remove(card);
            return ok("解绑成功", null);
        }));

        // 绑卡短信：发到登录用户的手机号
        route("/api/SMSAPI/SendBankCode", login((req, user) -> {
            Shop.sendSms(user.mobile);
            return ok("发送成功", null);
        }));

        // 添加：先核对发到用户手机的短信验证码
        route("/api/BankAPI/Add", login((req, user) -> {
            if (!AccountApi.smsMatches(user.mobile, req.param("code"))) return fail("短信验证码错误");
            JsonObject card = new JsonObject();
            card.addProperty("id", Shop.nextId());
            card.addProperty("bankName", req.param("bankName"));
            card.addProperty("branchName", req.param("branchName"));
            card.addProperty("province", req.param("province"));
            card.addProperty("city", req.param("city"));
            card.addProperty("bankCode", req.param("bankCode"));
            user.bankCards.add(card);
            return ok("添加成功", null);
        }));
    }
}
