/*
 * Drives the bank-card list and the add-card form under Robolectric against the in-process shop
 * server, checking both the rows on screen and the JsonObject cards in user.bankCards. The first
 * card in that list is the default, which its row marks with the def mipmap. One test seeds cards
 * with WithdrawTest.card. The other goes through the SMS-code form and returns to the list through
 * the same ActivityController.
 */
package com.nortano.ysysshop.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.ui.AddBlankCardActivity;
import com.nortano.ysysshop.ui.ManageBlankCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Shop;
import shopserver.ShopServer;

import static com.nortano.ysysshop.wallet.WithdrawTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 银行卡：列表、设为默认、解绑后列表更新；添加银行卡（短信验证码、城市选择器选地区）后列表里有它
 */
public class BankCardTest extends ShopTestBase {

    /**
     * Returns the resource id that the row's marker drawable was created from, as Robolectric's
     * shadow records it, so it can be compared with R.mipmap.def.
     */
    private static int mark(ListView list, int row) {
        ImageView def = list.getChildAt(row).findViewById(R.id.imgDef);
        return shadowOf(def.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void setDefaultAndUnbind() throws Exception {
        // 未登录：服务端答失败、没有列表，页面照常打开
        Activity offline = Robolectric.buildActivity(ManageBlankCardActivity.class).setup().get();
        // Taking every reply first means an empty count cannot be an answer still on its way.
        waitForReplies();
        assertEquals(0, offline.<ListView>findViewById(R.id.lvBlankCard).getCount());

        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        JsonObject first = card(user, "中国银行", "6217000012345678901");
        JsonObject second = card(user, "招商银行", "6225880000001111222");

        Activity cards = Robolectric.buildActivity(ManageBlankCardActivity.class).setup().get();
        ListView list = cards.findViewById(R.id.lvBlankCard);
        waitFor("银行卡列表", () -> list.getChildCount() == 2);
        // Only the last four digits are shown: for 6225880000001111222 that is 1222, after three
        // masked groups.
        assertEquals("****\t\t****\t\t****\t\t1222", text(list.getChildAt(1), R.id.tvCardNum));
        list.getChildAt(1).findViewById(R.id.rlSetDef).performClick();
        // Compares by identity: the server moves the very object of the chosen card to index 0.
        waitFor("设为默认", () -> user.bankCards.get(0) == second);
        assertEquals(R.mipmap.def, mark(list, 1));

        // 解绑第一张：确认框里点"确定"，列表重新加载，只剩默认卡
        list.getChildAt(0).findViewById(R.id.rlDelete).performClick();
        pressOk();
        toast("解绑成功");
        waitFor("列表更新", () -> list.getChildCount() == 1);
        assertFalse(user.bankCards.contains(first));
        assertEquals("招商银行", text(list.getChildAt(0), R.id.tvBlankName));
        assertEquals(R.mipmap.def, mark(list, 0));
    }

    @Test
    public void addCardWithSmsCode() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        // The controller is kept so the page can be stopped while the form is open and restarted
        // afterwards, as when coming back from the form.
        ActivityController<ManageBlankCardActivity> controller = Robolectric.buildActivity(ManageBlankCardActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lvBlankCard);
        controller.get().findViewById(R.id.btnAddBlankCard).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AddBlankCardActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();

        Activity add = Robolectric.buildActivity(AddBlankCardActivity.class, intent).setup().get();
        ((Spinner) add.findViewById(R.id.spSelectBlankB)).setSelection(3);
        ((EditText) add.findViewById(R.id.etBranchesBlankB)).setText("石家庄分行");
        ((EditText) add.findViewById(R.id.etBlankCardNumB)).setText("6217000012345678901");
        add.findViewById(R.id.etRegisterCardAddressB).performClick();
        pressOk();    // 城市选择器里选默认的地区
        add.findViewById(R.id.btnGetSmsCheckCodeB).performClick();
        toast("发送成功，请稍等。");

        // 短信验证码不对：服务端拒绝，不添加
        EditText code = add.findViewById(R.id.etSmsCheckCodeB);
        // A leading 0 makes the code one digit too long, so it is wrong whatever code the server
        // issued.
        code.setText("0" + ShopServer.smsCode(mobile));
        add.findViewById(R.id.btnBlankAddSaveB).performClick();
        // startsWith is used because the toast may carry more text after this prefix.
        waitFor("添加失败", () -> ShadowToast.getTextOfLatestToast().startsWith("添加失败，请稍后再试。"));
        assertTrue(user.bankCards.isEmpty());
        code.setText(ShopServer.smsCode(mobile));
        add.findViewById(R.id.btnBlankAddSaveB).performClick();
        toast("恭喜您添加成功。");
        assertTrue(add.isFinishing());
        JsonObject card = user.bankCards.get(0);
        // bankCode holds the full card number as typed.
        assertEquals("中国银行 石家庄分行 河北省 石家庄市 6217000012345678901", card.get("bankName").getAsString() + " "
                + card.get("branchName").getAsString() + " " + card.get("province").getAsString() + " "
                + card.get("city").getAsString() + " " + card.get("bankCode").getAsString());

        // 回到银行卡页，列表里有新卡
        controller.restart().resume();
        waitFor("列表更新", () -> list.getChildCount() == 1);
        assertEquals("中国银行", text(list.getChildAt(0), R.id.tvBlankName));
    }
}
