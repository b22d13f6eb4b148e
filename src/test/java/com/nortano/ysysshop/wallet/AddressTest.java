/*
 * Drives the address screens under Robolectric against the in-process shop server, whose records
 * live in Shop.users and are changed by the app's requests. Each test seeds addresses with
 * address() and opens each activity from the intent the previous screen started. It then clicks
 * views and checks both the visible rows and the server's JsonObject records. The default address
 * is the first entry of user.addresses, and a lambda set on ManageAddressActivity's static
 * listener plays the checkout page's part.
 */
package com.nortano.ysysshop.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.checkout.CartTest;
import com.nortano.ysysshop.ui.AddOrModifyAddressActivity;
import com.nortano.ysysshop.ui.CheckOrdersActivity;
import com.nortano.ysysshop.ui.ManageAddressActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 收货地址：列表、设为默认（告诉结算页）、删除；从结算页添加地址（城市选择器选地区）后结算页和列表里是新的内容，再修改
 */
public class AddressTest extends ShopTestBase {

    /**
     * The listener is static on ManageAddressActivity, so without this reset a lambda from one
     * test would keep receiving reports in the next.
     */
    @After
    public void clearListener() {
        ManageAddressActivity.setAddressChangeListener(null);
    }

    /** 服务端给用户加一个收货地址 */
    public static JsonObject address(Shop.User user, String consignee) {
        // Returns the very object held in user.addresses, so later property changes on it change
        // the server's record. Entries keep insertion order, and the first one added is the
        // default that the list marks as checked.
        JsonObject address = new JsonObject();
        address.addProperty("id", Shop.nextId());
        address.addProperty("consignee", consignee);
        address.addProperty("phone", "13800000000");
        address.addProperty("provice", "山东省");
        address.addProperty("city", "青岛市");
        address.addProperty("areas", "市南区");
        address.addProperty("street", "香港中路1号");
        address.addProperty("postCode", "266001");
        user.addresses.add(address);
        return address;
    }

    /**
     * Clicks the delete view of a visible row and confirms the dialog it opens; the row is a
     * position among the list's children, not in user.addresses.
     */
    private static void delete(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.tvDeleteAddress).performClick();
        pressOk();
    }

    @Test
    public void setDefaultAndDelete() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        address(user, "张三");
        JsonObject second = address(user, "李四");
        second.addProperty("areas", "");    // 没有区的地址
        address(user, "王五");
        // 像结算页那样监听默认地址的变化
        String[] reported = new String[1];
        // A one-element array lets the lambda store the last reported value where the test can
        // read it.
        ManageAddressActivity.setAddressChangeListener(value -> reported[0] = value);

        Activity addresses = Robolectric.buildActivity(ManageAddressActivity.class).setup().get();
        ListView list = addresses.findViewById(R.id.lvAddress);
        waitFor("地址列表", () -> list.getChildCount() == 3);
        assertEquals("山东省\t青岛市\t市南区\t香港中路1号", text(list.getChildAt(0), R.id.tvReceiveAllAddress));
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rbtnDefAddress)).isChecked());
        delete(list, 2);
        toast("删除成功");
        waitFor("列表更新", () -> list.getChildCount() == 2);
        // All pending replies are taken before the default is changed, so the next wait only sees
        // the answer to that click.
        waitForReplies();

        // Cleared so the wait below passes only on the report caused by this click.
        reported[0] = null;
        list.getChildAt(1).findViewById(R.id.rbtnDefAddress).performClick();
        waitFor("设为默认", () -> "设置默认地址".equals(reported[0]));
        // The server moves the new default to the front of its list.
        assertEquals(second, user.addresses.get(0));

        // Row 0 still shows the first seeded address because the list keeps its order after a
        // default change. Deleting it leaves only the second address, which stays marked as
        // default.
        delete(list, 0);
        waitFor("列表更新", () -> list.getChildCount() == 1);
        assertEquals("李四", text(list.getChildAt(0), R.id.tvReceiveName));
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rbtnDefAddress)).isChecked());
        assertEquals(Collections.singletonList(second), user.addresses);

        // 修改没有区的地址：照原样提交空的区
        list.getChildAt(0).findViewById(R.id.tvEditAddress).performClick();
        Activity edit = Robolectric.buildActivity(AddOrModifyAddressActivity.class, shadowOf(addresses).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.etAddNameA)).setText("李四四");
        edit.findViewById(R.id.btnAddAddress).performClick();
        toast("修改成功");
        // The expected text ends in a space because areas is compared as the empty string it was
        // saved with.
        assertEquals("李四四 青岛市 ", second.get("consignee").getAsString() + " " + second.get("city").getAsString() + " " + second.get("areas").getAsString());
    }

    @Test
    public void addFromCheckoutThenEdit() throws Exception {
        String mobile = newUser();
        login(mobile);
        Shop.User user = Shop.users.get(mobile);
        // Puts one item into the cart; the checkout intent below passes that cart entry's id as
        // goodsID.
        CartTest.addToCart(106, 0, 1);
        // 还没有地址：在结算页点地址栏去添加
        Activity checkout = Robolectric.buildActivity(CheckOrdersActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CheckOrdersActivity.class).putExtra("goodsID", user.carts.get(0).get("id").getAsString())).setup().get();
        waitFor("结算页", () -> "未填写地址，点击添加。".equals(text(checkout, R.id.tvArea)));
        checkout.findViewById(R.id.rlOrdersAddress).performClick();
        // Built from the intent the checkout page started, so the address page runs with whatever
        // extras checkout gave it.
        Activity addresses = Robolectric.buildActivity(ManageAddressActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get();
        ListView list = addresses.findViewById(R.id.lvAddress);

        addresses.findViewById(R.id.btnAddAddress).performClick();
        Activity add = Robolectric.buildActivity(AddOrModifyAddressActivity.class,
                shadowOf(addresses).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etAddNameA)).setText("王五");
        ((EditText) add.findViewById(R.id.etAddTelePhoneA)).setText("13900000000");
        ((EditText) add.findViewById(R.id.etAddDetailAddressA)).setText("长安街1号");
        add.findViewById(R.id.etSelectAddressA).performClick();
        pressOk();    // 城市选择器里选默认的地区
        // The postcode field is filled from the picked region, not typed.
        assertEquals("266001", ((EditText) add.findViewById(R.id.etAddPostNumA)).getText().toString());
        add.findViewById(R.id.btnAddAddress).performClick();
        toast("添加成功");
        assertTrue(add.isFinishing());
        // Index 0 because the user had no address before.
        JsonObject added = user.addresses.get(0);
        assertEquals("王五 山东省 青岛市 市南区 266001", added.get("consignee").getAsString() + " "
                + added.get("provice").getAsString() + " " + added.get("city").getAsString() + " "
                + added.get("areas").getAsString() + " " + added.get("postCode").getAsString());
        // 只加载一次：等其他应答也到达后仍是一条；结算页显示新地址
        waitFor("列表更新", () -> list.getChildCount() == 1);
        waitFor("结算页地址", () -> "王五".equals(text(checkout, R.id.tvReceivePeopleName)));
        waitForReplies();
        // Checked after waitForReplies: if the list were loaded twice, its rows would double and
        // the count would be 2.
        assertEquals(1, list.getAdapter().getCount());
        // The area line joins province, city and area with tabs and leaves the street to
        // tvDetailAddress.
        assertEquals("山东省\t青岛市\t市南区", text(checkout, R.id.tvArea));
        assertEquals("长安街1号", text(checkout, R.id.tvDetailAddress));

        // 修改新地址：表单已填好，改收货人后确认修改
        list.getChildAt(0).findViewById(R.id.tvEditAddress).performClick();
        Intent intent = shadowOf(addresses).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(AddOrModifyAddressActivity.class, intent).setup().get();
        // The button text shows the form opened in edit mode for an existing address.
        assertEquals("确认修改", text(edit, R.id.btnAddAddress));
        EditText name = edit.findViewById(R.id.etAddNameA);
        assertEquals("王五", name.getText().toString());
        name.setText("赵六");
        edit.findViewById(R.id.btnAddAddress).performClick();
        toast("修改成功");
        waitFor("列表更新", () -> "赵六".equals(text(list.getChildAt(0), R.id.tvReceiveName)));
        assertEquals(1, list.getAdapter().getCount());
        // added is the same server object, changed in place by the edit: the name is new, while
        // province and street are kept.
        assertEquals("赵六 山东省 长安街1号", added.get("consignee").getAsString() + " "
                + added.get("provice").getAsString() + " " + added.get("street").getAsString());
    }
}
