/*
 * Lists the user's shipping addresses from the server in a ListView and handles the adapter's
 * per-row callbacks for highlight, edit, delete and set-default. A GET reply is parsed with Gson
 * into the shared addresses list that the adapter displays. Any change reloads the whole list
 * instead of patching single rows. A delete posts a string on the default EventBus, and this
 * activity receives it on the main thread while registered and answers by reloading; add and edit
 * messages are handled the same way. Setup order matters: views before the adapter, and the
 * adapter before its listeners are registered.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylhyl.superdialog.SuperDialog;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.AddressAdapter;
import com.nortano.ysysshop.adapter.AddressAdapter.OnDefaultListener;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.AddressBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.callback.AddressChangeListener;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageAddressActivity extends BaseActivity implements View.OnClickListener, OnDefaultListener, AddressAdapter.OnDeleteListener, AddressAdapter.OnEditListener, AddressAdapter.OnCheckListener {

    private Button addButton;
    private AddressAdapter addressAdapter;
    /**
     * The same list instance is handed to the adapter. It is cleared and refilled in place, so the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    private List<AddressBean.DataBean> addresses;
    private ListView addressList;

    /**
     * Runtime simple class name, used as the log tag.
     */
    private String logTag = this.getClass().getSimpleName();

    /**
     * Static, so it is shared by every instance and outlives any single one. Only resultSetCheck
     * calls it.
     */
    private static AddressChangeListener addressChangeListener;

    public static void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        ManageAddressActivity.addressChangeListener = addressChangeListener;
    }

    /**
     * Calls methods on addressAdapter, so it must run after initAdapter.
     */
    private void registerAdapterListeners() {
        //监听设为默认事件
        addressAdapter.setOnDefaultListener(this);
        //监听地址的编辑事件
        addressAdapter.setOnEditListener(this);
        //监听地址的删除事件
        addressAdapter.setOnDeleteListener(this);
        //监听地址的选择事件
        addressAdapter.setOnCheckListener(this);
    }

    /**
     * Needs addressList from initViews. loadAddresses later fills the list passed in here.
     */
    private void initAdapter() {
        addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter(ManageAddressActivity.this, addresses);
        addressList.setAdapter(addressAdapter);
    }

    /**
     * Asynchronous: the reply arrives later through the callback, after onCreate has gone on to
     * register the listeners. Network failures are only logged and the old rows stay.
     */
    private void loadAddresses() {
        OkHttpUtils
                .get()
                .url("http://www.shop.example/api/AddressAPI/GetList")
                .build()
                .execute(new StringCallback() {
                    // Plain helper called from onResponse, not a library override. A code of "1"
                    // means success; any other code keeps the previous rows and shows a toast.
                    public void handleResponse(final String response, int id) {
                        Gson gson = new Gson();
                        AddressBean addressBean = gson.fromJson(response, AddressBean.class);

                        if (addressBean.getCode().equals("1")) {
                            addresses.clear();
                            //服务端把默认地址排在第一条
                            addressAdapter.setSelectedPosition(0);
                            // Copies the rows into the existing list instead of replacing the
                            // reference, because the adapter keeps that reference.
                            for (int i = 0; i < addressBean.getData().size(); i++) {
                                addresses.add(addressBean.getData().get(i));
                            }
                            addressAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ManageAddressActivity.this, "获取收货地址列表失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "获取收货地址列表");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }
                });
    }

    private void initViews() {
        addressList = findViewById(R.id.lvAddress);
        addButton = findViewById(R.id.btnAddAddress);

        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener; every other id falls through.
        switch (v.getId()) {
            //添加地址
            case R.id.btnAddAddress:
                // Starts the editor without the modifyAddress extra that resultEdit passes.
                Intent intent = new Intent(ManageAddressActivity.this, AddOrModifyAddressActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_add);
        initViews();
        //初始化适配器
        initAdapter();
        //加载用户地址列表
        loadAddresses();
        //注册适配器监听
        registerAdapterListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onStart. Because unregistering happens only here, the
        // activity keeps receiving reload messages while it is stopped in the background.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity comes back to the foreground, so this check stops a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives every String posted on the default bus, delivered on the main thread. Only the
     * three exact messages below start a reload; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refurbishAddress(String message) {
        if (message.equals("地址添加")) {
            loadAddresses();
            //重新加载
        } else if (message.equals("地址修改")) {
            loadAddresses();
        } else if (message.equals("删除地址")) {
            loadAddresses();
        }
    }

    @Override
    public void resultDef(View v) {
        // The tag holds the row position as an Integer. Only the local highlight moves; no server
        // request is sent, unlike resultSetCheck.
        Integer tag = (Integer) v.getTag();
        addressAdapter.setSelectedPosition(tag);
        addressAdapter.notifyDataSetChanged();
    }

    //处理删除收货地址事件
    @Override
    public void resultDelete(View v) {
        // Here the tag holds the whole DataBean, not a position. Nothing is sent until the user
        // confirms in the dialog.
        final AddressBean.DataBean address = (AddressBean.DataBean) v.getTag();
        new SuperDialog.Builder(ManageAddressActivity.this)
                .setRadius(10)
                .setTitle("(O_O)?")
                .setMessage("确定删除项地址？")
                .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the address id. On code "1" it does not reload directly but posts
                        // the delete message, which this activity's own subscriber turns into a
                        // call to loadAddresses.
                        OkHttpUtils
                                .post()
                                .url("http://www.shop.example/api/AddressAPI/Delete")
                                .addParams("id", String.valueOf(address.getId()))
                                .build()
                                .execute(new StringCallback() {
                                    public void handleResponse(String response, int id) {
                                        Gson gson = new Gson();
                                        CommonResultBean result = gson.fromJson(response, CommonResultBean.class);
                                        if (result.getCode().equals("1")) {
                                            Toast.makeText(ManageAddressActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            //发送消息提醒数据刷新
                                            EventBus.getDefault().post("删除地址");
                                        } else {
                                            Toast.makeText(ManageAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        LogUtils.error(logTag, "删除收获地址错误");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        handleResponse(response, id);
                                    }
                                });
                    }
                }).setNegativeButton("先保留", new SuperDialog.OnClickNegativeListener() {
            // Choosing to keep the address does nothing; the dialog only closes.
            @Override
            public void onClick(View v) {
            }
        }).build();
    }

    //处理编辑地址事件
    @Override
    public void resultEdit(View v) {
        //拿到当前地址的对象用于发到下一个活动
        AddressBean.DataBean address = (AddressBean.DataBean) v.getTag();
        //创建intent对象
        Intent intent = new Intent(ManageAddressActivity.this, AddOrModifyAddressActivity.class);
        //放入地址
        intent.putExtra("modifyAddress", address);
        //跳转至编辑页面
        startActivity(intent);
    }

    @Override
    public void resultSetCheck(View v) {
        // The tag is a row position used to index addresses, so it must still match the current
        // list. The server is sent that row's id.
        Integer tag = (Integer) v.getTag();
        OkHttpUtils
                .post()
                .url("http://www.shop.example/api/AddressAPI/SetDefault")
                .addParams("id", String.valueOf(addresses.get(tag).getId()))
                .build()
                .execute(new StringCallback() {
                    public void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean result = gson.fromJson(response, CommonResultBean.class);
                        // Success only notifies addressChangeListener, and only if one is set; it
                        // neither reloads nor moves the highlight. On failure the server's msg is
                        // shown.
                        if (result.getCode().equals("1")) {
                            if (addressChangeListener != null) {
                                addressChangeListener.onValue("设置默认地址");
                            }
                        } else {
                            Toast.makeText(ManageAddressActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "请求设置为默认收货地址错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }
                });
    }
}
