/*
 * Checks the xibi screens: the balance on XibiActivity, the share dialog and share popup, and card
 * redemption on XibiRedeemActivity. The balance is read first from the user info row stored in
 * userinfo.db. It is then replaced by the GetUserInfo reply, which is also written back to that
 * row. Tests set Shop user fields directly and drive the views. Because replies arrive
 * asynchronously, they then wait on snackbars, toasts or balance text. Edits to shared Shop.data
 * are undone in finally.
 */
package com.nortano.ysysshop.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.database.DbUserInfoDao;
import com.nortano.ysysshop.ui.XibiActivity;
import com.nortano.ysysshop.ui.XibiRedeemActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 喜币：余额、分享、喜币卡兑换
 */
public class XibiTest extends ShopTestBase {

    private static DbUserInfoDao userInfoDao() {
        // Opens a new writable DaoMaster session on userinfo.db for each call, so reads see what
        // the activity wrote.
        return new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "userinfo.db", null)
                .getWritableDatabase()).newSession().getDbUserInfoDao();
    }

    /** 像首页的喜币入口那样打开喜币页 */
    private static XibiActivity openXibi() {
        return Robolectric.buildActivity(XibiActivity.class, new Intent(RuntimeEnvironment.getApplication(), XibiActivity.class)).setup().get();
    }

    private static String balance(Activity activity) {
        return text(activity, R.id.tvXibiBalance);
    }

    /** 最后弹出的 Snackbar 的文字 */
    private static String snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A snackbar is added as the last child of the content view. If that child has no snackbar
        // text, null is returned so waitFor keeps polling.
        TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void balanceStoredFirstThenFetched() throws Exception {
        String mobile = newUser();
        login(mobile);
        // The server holds 12 while the stored row says 7.0, so the test can tell the two sources
        // apart.
        Shop.users.get(mobile).xibi = 12;
        // “我的”页上次存下的用户信息
        userInfoDao().insertOrReplace(new DbUserInfo(0, "{\"code\":\"1\",\"msg\":\"\",\"data\":{\"userName\":\"" + mobile + "\",\"xibi\":7.0}}"));

        // 只走完 onCreate：存下的值已经显示，GetUserInfo 的应答还没回来
        XibiActivity activity = Robolectric.buildActivity(XibiActivity.class, new Intent(RuntimeEnvironment.getApplication(), XibiActivity.class)).create().get();
        // Only create() ran, so 7.0 can only come from the stored row, before the reply arrives.
        assertEquals("7.0", balance(activity));
        waitFor("余额", () -> "12.0".equals(balance(activity)));
        List<DbUserInfo> rows = userInfoDao().loadAll();
        // Still one row: the fresh reply replaced the stored one instead of adding another.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getUserInfo().contains("\"xibi\":12.0"));
    }

    /** 退出登录后存下的是没有 data 的应答：页面照常打开，显示服务端的提示 */
    @Test
    public void loggedOutStoredInfoWithoutData() {
        userInfoDao().insertOrReplace(new DbUserInfo(0, "{\"code\":\"0\",\"msg\":\"请先登录\"}"));
        XibiActivity activity = openXibi();
        toast("请先登录");
        // A stored reply without data leaves the balance at 0.0 and the page still opens.
        assertEquals("0.0", balance(activity));
    }

    /** 点“分享喜币”，在对话框里填数量并发送 */
    private static void share(Activity activity, String amount) {
        activity.findViewById(R.id.rlXibiShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each call clicks share again, so a fresh dialog must be showing before it is filled.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etShareXibi)).setText(amount);
        dialog.findViewById(R.id.btnShareSend).performClick();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void shareXibi() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        user.xibi = 100;
        XibiActivity activity = openXibi();
        waitFor("余额", () -> "100.0".equals(balance(activity)));
        // Empty text and a lone dot both count as no amount. Zero is rejected, and 500 exceeds the
        // balance of 100.
        share(activity, "");
        assertEquals("请填写分享喜币数量", ShadowToast.getTextOfLatestToast());
        share(activity, "0");
        assertEquals("不能分享0喜币呦", ShadowToast.getTextOfLatestToast());
        share(activity, ".");
        assertEquals("请填写分享喜币数量", ShadowToast.getTextOfLatestToast());
        share(activity, "500");
        toast("喜币余额不足");

        int[] buttons = {R.id.imgQQFriendShare, R.id.imgQzone, R.id.imgSinaWeiboShare, R.id.imgWechatFriendShare, R.id.imgWechatGroupShare};
        for (int i = 0; i < buttons.length; i++) {
            share(activity, "10");
            // Copy of the loop index for the lambda, which needs an effectively final value; each
            // successful share adds one record to user.xibiShares.
            int shares = i + 1;
            waitFor("分享弹窗", () -> user.xibiShares.size() == shares && popup() != null && popup().isShowing());
            PopupWindow popup = popup();
            popup.getContentView().findViewById(buttons[i]).performClick();
            // Clicking any share target closes the popup.
            assertFalse(popup.isShowing());
            String link = user.xibiShares.get(i).get("link").getAsString();
            // Indexes 0 and 1 are the QQ buttons, checked through Tencent.lastShareParams; index 2
            // is Weibo, whose text must contain the share link. The WeChat buttons are only
            // checked for closing the popup.
            if (i < 2) {
                assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
                assertEquals("商城会员" + mobile + "分享给您10喜币，点击领取", Tencent.lastShareParams.getString("summary"));
            } else if (i == 2) {
                assertTrue(WeiboShareSDK.lastRequest.multiMessage.textObject.text.contains(link));
            }
        }
        // Five shares of 10 take the balance from 100 down to 50.
        assertEquals(50.0, user.xibi, 0);
    }

    @Test
    public void redeemCardRefreshesBalance() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.users.get(mobile).xibi = 5;
        XibiActivity xibi = openXibi();
        waitFor("余额", () -> "5.0".equals(balance(xibi)));
        xibi.findViewById(R.id.rlXibiRedeem).performClick();
        // The redeem page is built from the intent that XibiActivity started.
        XibiRedeemActivity activity = Robolectric.buildActivity(XibiRedeemActivity.class, shadowOf(xibi).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.etCardNum)).setText("XB20170001");
        ((EditText) activity.findViewById(R.id.etRedeemPwd)).setText("530817");
        activity.findViewById(R.id.btnRedeemXibi).performClick();
        // A card worth 50 added to a balance of 5 gives 55; the XibiActivity that is still open
        // refreshes without being reopened.
        waitFor("兑换结果", () -> "恭喜您兑换成功，获得50.0喜币".equals(snackbar(activity)));
        assertEquals("", ((EditText) activity.findViewById(R.id.etCardNum)).getText().toString());
        assertEquals(55.0, Shop.users.get(mobile).xibi, 0);
        waitFor("喜币页刷新", () -> "55.0".equals(balance(xibi)));
    }

    /** 没填完、密码不对、卡已用过：都不加喜币 */
    @Test
    public void redeemRefused() throws Exception {
        String mobile = newUser();
        login(mobile);
        // Built without an intent.
        XibiRedeemActivity activity = Robolectric.buildActivity(XibiRedeemActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.etCardNum);
        EditText code = activity.findViewById(R.id.etRedeemPwd);

        number.setText("XB20170002");
        activity.findViewById(R.id.btnRedeemXibi).performClick();
        // A missing password is caught with a toast before any request is sent.
        assertEquals("请完整信息", ShadowToast.getTextOfLatestToast());

        code.setText("000000");
        activity.findViewById(R.id.btnRedeemXibi).performClick();
        waitFor("密码不对", () -> "卡号或密码错误".equals(snackbar(activity)));
        // A wrong password clears the password field.
        assertEquals("", code.getText().toString());

        // 别人用过的卡（测试后还原）
        JsonObject used = Shop.data.getAsJsonArray("xibiCards").get(2).getAsJsonObject();
        // The card at index 2 of xibiCards is marked as used by another account; finally removes
        // the mark so other tests see it unused.
        used.addProperty("usedBy", "13800000000");
        number.setText(used.get("number").getAsString());
        code.setText(used.get("code").getAsString());
        try {
            activity.findViewById(R.id.btnRedeemXibi).performClick();
            waitFor("卡已用过", () -> "该喜币卡已被使用".equals(snackbar(activity)));
        } finally {
            used.remove("usedBy");
        }
        // None of the three refusals added any xibi.
        assertEquals(0.0, Shop.users.get(mobile).xibi, 0);
    }
}
