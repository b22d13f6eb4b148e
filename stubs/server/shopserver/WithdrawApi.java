package shopserver;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的提现接口：核对支付密码、银行卡和余额后从余额（Shop.User.cash）里扣除。
 */
public final class WithdrawApi {

    private WithdrawApi() {
    }

    public static void register() {
        route("/api/WithdrawAPI/Apply", login((req, user) -> {
            if (user.payPwd == null) return fail("请先设置支付密码");
            if (!user.payPwd.equals(req.param("payPwd"))) return fail("支付密码错误");
            if (Shop.find(user.bankCards, req.intParam("cardID", 0)) == null) return fail("银行卡不存在");
            double money = Double.parseDouble(req.param("money"));
            if (money <= 0) return fail("提现金额不正确");
            if (money > user.cash) return fail("余额不足");
            user.cash -= money;
            return ok("申请提现成功", null);
        }));
    }
}
