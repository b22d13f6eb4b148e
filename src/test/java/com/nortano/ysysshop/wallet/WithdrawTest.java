/*
 * Drives the balance page, the withdraw page and its card switch under Robolectric against the
 * in-process shop server, setting cash, pay password and cards on Shop.User directly. openBalances
 * walks the path the app takes to reach the withdraw page and returns the intent it starts. pay
 * enters a password in the dialog that the withdraw button opens. Every failed withdrawal is
 * checked to leave user.cash untouched before one succeeds.
 */
package com.nortano.ysysshop.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.BalancesActivity;
import com.nortano.ysysshop.ui.ManageBlankCardActivity;
import com.nortano.ysysshop.ui.RequestCashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Shop;
import shopserver.ShopServer;
import shopserver.WithdrawApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 余额与提现：余额页显示服务端的余额，提现页取默认卡、可换卡，核对金额和支付密码后从余额里扣除
 */
public class WithdrawTest extends ShopTestBase {

    /**
     * Also used by BankCardTest; the first card added sits at index 0 and is what the withdraw
     * page shows as default.
     */
    static JsonObject card(Shop.User user, String bankName, String bankCode) {
        JsonObject card = new JsonObject();
        card.addProperty("id", Shop.nextId());
        card.addProperty("bankName", bankName);
        card.addProperty("bankCode", bankCode);
        user.bankCards.add(card);
        return card;
    }

    // 像"我的"页那样打开余额页，等余额加载完再点"提现"
    private static Intent openBalances(String balance) {
        Activity balances = Robolectric.buildActivity(BalancesActivity.class).setup().get();
        TextView cash = balances.findViewById(R.id.tvUserBalances);
        // Clicking before the balance has loaded gives an error toast instead, as
        // balanceLoadsBeforeWithdraw shows.
        waitFor("余额", () -> balance.equals(cash.getText().toString()));
        balances.findViewById(R.id.btnEmbody).performClick();
        return shadowOf(balances).getNextStartedActivity();
    }

    @Test
    public void balanceLoadsBeforeWithdraw() throws Exception {
        // 未登录：服务端的提示，"提现"不可用
        Activity balances = Robolectric.buildActivity(BalancesActivity.class).setup().get();
        toast("请先登录");
        balances.findViewById(R.id.btnEmbody).performClick();
        toast("请稍后再试，数据加载错误。");

        String mobile = newUser();
        login(mobile);
        // A cash of 100 shows as "100.0" on the balance page.
        Shop.users.get(mobile).cash = 100;
        assertEquals(RequestCashActivity.class.getName(), openBalances("100.0").getComponent().getClassName());
    }

    @Test
    public void withdrawToSwitchedCard() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        user.cash = 100;
        user.payPwd = "123456";
        card(user, "中国银行", "6217000012345678901");
        JsonObject other = card(user, "招商银行", "6225880000001111222");

        Activity request = Robolectric.buildActivity(RequestCashActivity.class, openBalances("100.0")).setup().get();
        EditText cardNum = request.findViewById(R.id.etCardNum);
        // The number shows its first six and last four digits with ten asterisks between.
        waitFor("默认卡", () -> "621700**********8901".equals(cardNum.getText().toString()));
        assertEquals("100.0", text(request, R.id.tvMaxCashMoney));

        // 换卡：银行卡页（换卡模式）里把第二张设为提现卡，提现页随之更新
        request.findViewById(R.id.imgSwitchCard).performClick();
        Activity cards = Robolectric.buildActivity(ManageBlankCardActivity.class,
                shadowOf(request).getNextStartedActivity()).setup().get();
        // Opened from the withdraw page, the card list runs in switch mode and titles itself
        // accordingly.
        assertEquals("更换提现银行卡", text(cards, R.id.tvBlankManagementTitle));
        ListView list = cards.findViewById(R.id.lvBlankCard);
        waitFor("银行卡列表", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.rlSetDef).performClick();
        TextView bankName = request.findViewById(R.id.tvBlanName);
        waitFor("换卡", () -> "招商银行".equals(bankName.getText().toString()));
        assertEquals(other, user.bankCards.get(0));

        // 只有小数点、超过余额的金额、错误的支付密码、请求出错都不扣钱
        EditText amount = request.findViewById(R.id.etCashMoney);
        amount.setText(".");
        request.findViewById(R.id.btnCash).performClick();
        toast("提现金额不能为空");
        amount.setText("100.5");
        request.findViewById(R.id.btnCash).performClick();
        toast("提现金额不能超过总余额");
        amount.setText("30.5");
        pay(request, "654321");
        toast("支付密码错误");
        // Replaces the apply route with one that throws, so the app gets a failed request.
        ShopServer.route("/api/WithdrawAPI/Apply", req -> {
            throw new Exception("down");
        });
        try {
            pay(request, "123456");
            toast("申请提现错误");
        } finally {
            // Re-registers the normal withdraw routes even if the check fails, so the throwing
            // route does not outlive this step.
            WithdrawApi.register();
        }
        assertEquals(100, user.cash, 0);
        pay(request, "123456");
        toast("申请提现成功");
        // 100 - 30.5 = 69.5 after the one successful request.
        assertEquals(69.5, user.cash, 0);
    }

    private static void pay(Activity request, String password) {
        // The withdraw button opens the pay-password dialog, and getLatestDialog picks that
        // dialog.
        request.findViewById(R.id.btnCash).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.etPayPassword).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPayPasswordOk).performClick();
    }
}
