/*
 * Form for a shipping address, used both to add one and to edit one passed in. onCreate looks for
 * the "modifyAddress" parcelable extra; if it is present, it relabels the title and button and
 * fills the form, which stores the address id. The region comes from a three-level city picker
 * that fills the region field, the postcode and regionName. On submit the fields are checked, the
 * region is split into province, city and area, and the button label chooses the add or edit
 * request. Both requests finish the screen on code "1" and post a string on the default EventBus.
 */
package com.nortano.ysysshop.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.AddressBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AddOrModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit, phoneEdit, postCodeEdit, streetEdit, regionEdit;
    private Button submitButton;
    private TextView titleText;
    private String tag = getClass().getSimpleName();
    /**
     * "province/city/area" from the picker; null until the user picks, in which case the region is
     * read back from the field text instead.
     */
    private String regionName;
    /**
     * Id of the address being edited, set only by fillForm; it stays 0 when adding, and only
     * modifyAddress sends it.
     */
    private int addressId; //地址 id

    private void fillForm(AddressBean.DataBean address) {
        nameEdit.setText(address.getConsignee());
        phoneEdit.setText(address.getPhone());
        // Writes the region in the same tab-separated form the picker uses, so submit can split
        // the field when regionName is still null.
        regionEdit.setText(address.getProvice() + "\t" + address.getCity() + "\t" + address.getAreas());
        // Appending "" turns the postcode value into a String for setText.
        postCodeEdit.setText(address.getPostCode() + "");
        streetEdit.setText(address.getStreet());
        addressId = address.getId();
    }

    /**
     * Sends every field plus the stored addressId; indexes 0 to 2 of regionArray are read. onClick
     * has already checked that the fields are filled.
     */
    private void modifyAddress(String consignee, String phone, String postCode, String street, String[] regionArray) {
        OkHttpUtils.post()
                .url("http://www.shop.example/api/AddressAPI/Edit")
                .addParams("id", String.valueOf(addressId))
                .addParams("consignee", consignee)
                .addParams("phone", phone)
                .addParams("province", regionArray[0])
                .addParams("city", regionArray[1])
                .addParams("areas", regionArray[2])
                .addParams("street", street)
                .addParams("postCode", postCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(tag, "修改收货地址错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    public void parseResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);//解析通用结果
                        if (bean.getCode().equals("1")) {
                            Toast.makeText(AddOrModifyAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The string event is posted before finish: "地址修改" marks an edit,
                            // while the add path posts "地址添加".
                            EventBus.getDefault().post("地址修改");
                            finish();
                        } else {
                            Toast.makeText(AddOrModifyAddressActivity.this, "修改失败请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void addAddress(String consignee, String phone, String postCode, String street, String[] regionArray) {
        // Checks consignee, phone and street again; postCode is not checked here because onClick
        // already requires it.
        if (!TextUtils.isEmpty(consignee) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(street) && regionArray.length > 0) {
            OkHttpUtils.post()
                    .url("http://www.shop.example/api/AddressAPI/Add")
                    .addParams("consignee", consignee)
                    .addParams("phone", phone)
                    .addParams("province", regionArray[0])
                    .addParams("city", regionArray[1])
                    .addParams("areas", regionArray[2])
                    .addParams("street", street)
                    .addParams("postCode", postCode)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            LogUtils.error(tag, "添加收货地址请求错误");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }

                        public void parseResponse(String response, int id) {
                            Gson gson = new Gson();
                            CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);//解析通用结果
                            if (bean.getCode().equals("1")) {
                                Toast.makeText(AddOrModifyAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post("地址添加");
                                finish();
                            } else {
                                // On failure the server's own msg is shown, unlike the edit path,
                                // which shows a fixed text.
                                ToastUtil.showToast(AddOrModifyAddressActivity.this, bean.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "请完整信息", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        nameEdit = findViewById(R.id.etAddNameA);
        phoneEdit = findViewById(R.id.etAddTelePhoneA);
        postCodeEdit = findViewById(R.id.etAddPostNumA);
        streetEdit = findViewById(R.id.etAddDetailAddressA);
        regionEdit = findViewById(R.id.etSelectAddressA);
        regionEdit.setOnClickListener(this);
        submitButton = findViewById(R.id.btnAddAddress);
        submitButton.setOnClickListener(this);
        titleText = findViewById(R.id.tvSwitchTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSelectAddressA:
                //点击选择三级联动，隐藏软件盘
                InputMethodManager imManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the picker; the postcode
                // field's window token stands for the whole window.
                imManager.hideSoftInputFromWindow(postCodeEdit.getWindowToken(), 0);
                // Unlike the bank-card screen, this picker shows all three levels and starts at
                // the preset province, city and district.
                CityPicker cityPicker = new CityPicker.Builder(this)
                        .textSize(20)
                        .title("地址选择")
                        .backgroundPop(0)
                        .titleBackgroundColor("#fe1952")
                        .titleTextColor("#FFFFFF")
                        .confirTextColor("#FFFFFF")
                        .cancelTextColor("#FFFFFF")
                        .province("山东省")
                        .city("青岛市")
                        .district("市南区")
                        .textColor(Color.parseColor("#000000"))
                        .provinceCyclic(true)
                        .cityCyclic(false)
                        .districtCyclic(false)
                        .visibleItemsCount(5)
                        .itemPadding(10)
                        .onlyShowProvinceAndCity(false)
                        .build();
                //监听选择点击事件及返回结果
                cityPicker.show();
                cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        ///返回结果
                        String province = citySelected[0];
                        String city = citySelected[1];
                        String area = citySelected[2];
                        // Index 3 is the postcode the picker returns for the chosen district;
                        // writing it into the field saves the user from typing it.
                        String postCode = citySelected[3];
                        regionEdit.setText(province + "\t" + city + "\t" + area);
                        // Picking 山东省, 青岛市 and 市南区 gives "山东省/青岛市/市南区", which is split back into
                        // three parts on submit.
                        regionName = province + "/" + city + "/" + area;
                        postCodeEdit.setText(postCode);
                    }
                });
                break;
            case R.id.btnAddAddress:
                String consignee = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String region = regionEdit.getText().toString().trim();
                String postCode = postCodeEdit.getText().toString().trim();
                String street = streetEdit.getText().toString().trim();
                // The region text is non-empty only after a pick or after fillForm, so this check
                // also makes sure a region exists.
                if (!TextUtils.isEmpty(consignee) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(region) && !TextUtils.isEmpty(postCode) && !TextUtils.isEmpty(street)) {
                    String[] regionArray = null;
                    // When adding, the region field gets text only from the picker, which also
                    // sets regionName; so a null regionName with a filled field means the text
                    // came from fillForm.
                    if (regionName == null) {
                        //地区栏总是"省\t市\t区"：按未去空白的文字拆，保留空的部分（如没有区），总有三段
                        regionArray = regionEdit.getText().toString().split("\\t", -1);
                    } else {
                        regionArray = regionName.split("/");
                    }
                    // The button label decides the mode: onCreate sets "确认修改" for editing; if the
                    // label matches neither text, nothing is sent.
                    if (submitButton.getText().equals("添加地址")) {
                        addAddress(consignee, phone, postCode, street, regionArray);
                    } else if (submitButton.getText().equals("确认修改")) {
                        modifyAddress(consignee, phone, postCode, street, regionArray);
                    }
                } else {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initViews();
        // The extra is read once to test that it is present and again to use it; without it the
        // screen stays in add mode.
        if (getIntent().getParcelableExtra("modifyAddress") != null) {
            AddressBean.DataBean address = getIntent().getParcelableExtra("modifyAddress");
            titleText.setText("修改地址");
            submitButton.setText("确认修改");
            fillForm(address);
        }

    }
}
