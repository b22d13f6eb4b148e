/*
 * Screen for adding a bank card. The user picks a bank in a spinner, types the branch and card
 * number, and chooses a province and city in a city picker, which stores them in regionName as
 * "province/city". The SMS button asks for a verification code through SmsCodeRequest, whose reply
 * comes back to the handler as message 257. The save button posts the bank, branch, region parts,
 * card number and code, and closes the screen when the reply code is "1". initViews must run
 * before initSpinnerListener, which needs the spinner.
 */
package com.nortano.ysysshop.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.http.SmsCodeRequest;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class AddBlankCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private String tag = AddBlankCardActivity.class.getSimpleName();
    private Spinner bankSpinner;
    private EditText branchEdit, addressEdit, cardNumberEdit, smsCodeEdit;
    private Button getCodeButton, saveButton;
    /**
     * Created in initData and handed to every SMS code request.
     */
    private OkHttpClient httpClient; //网络请求对象
    private SmsCodeRequest smsSender; //短信验证码发送器
    /**
     * Text of the spinner item last selected; before saving it is compared with the placeholder
     * "请选择银行".
     */
    private String selectedBank;
    /**
     * Set only by the city picker, as "province/city"; while it is null both the SMS request and
     * saving are refused.
     */
    private String regionName; //地区

    private void initData() {
        httpClient = new OkHttpClient();
        // The handler is passed in so the request's result is delivered back to this screen's
        // handleMessage.
        smsSender = new SmsCodeRequest(this, handler);

    }

    private void initSpinnerListener() {
        bankSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the text through the spinner instead of the position; every selection, including
        // the placeholder, overwrites selectedBank.
        selectedBank = bankSpinner.getSelectedItem().toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void initViews() {
        bankSpinner = findViewById(R.id.spSelectBlankB);
        branchEdit = findViewById(R.id.etBranchesBlankB);
        addressEdit = findViewById(R.id.etRegisterCardAddressB);
        addressEdit.setOnClickListener(this);
        cardNumberEdit = findViewById(R.id.etBlankCardNumB);
        smsCodeEdit = findViewById(R.id.etSmsCheckCodeB);
        getCodeButton = findViewById(R.id.btnGetSmsCheckCodeB);
        getCodeButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btnBlankAddSaveB);
        saveButton.setOnClickListener(this);
    }

    //接口回调后处理
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 257 is handled: its obj is the raw response string, parsed as
            // CommonResultBean, where code "1" means the code was sent. Other what values are
            // ignored.
            switch (msg.what) {
                case 257:
                    String response = (String) msg.obj;
                    Gson gson = new Gson();
                    CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);
                    if (bean.getCode().equals("1")) {
                        Toast.makeText(AddBlankCardActivity.this, "发送成功，请稍等。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddBlankCardActivity.this, "发送失败，请重试。", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the address field opens a picker limited to province and city, starting at
            // the preset province and city.
            case R.id.etRegisterCardAddressB:
                // 初始化城市选择器
                CityPicker cityPicker = new CityPicker.Builder(this)
                        .textSize(20)
                        .title("地址选择")
                        .backgroundPop(0)
                        .titleBackgroundColor("#fe1952")
                        .titleTextColor("#FFFFFF")
                        .confirTextColor("#FFFFFF")
                        .cancelTextColor("#FFFFFF")
                        .province("河北")
                        .city("石家庄市")
                        .textColor(Color.parseColor("#000000"))
                        .onlyShowProvinceAndCity(true)
                        .provinceCyclic(true)
                        .cityCyclic(false)
                        .districtCyclic(false)
                        .visibleItemsCount(5)
                        .itemPadding(10)
                        .build();

                //监听选择点击事件及返回结果
                cityPicker.show();
                cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        ///返回结果
                        String province = citySelected[0];
                        String city = citySelected[1];
                        // The "/" form is what saving splits back into province [0] and city [1];
                        // for example 河北 and 石家庄市 give "河北/石家庄市", while the field shows them
                        // separated by a tab.
                        regionName = province + "/" + city;
                        addressEdit.setText(province + "\t" + city);
                    }
                });
                break;

            case R.id.btnGetSmsCheckCodeB:
                // A code is requested only once the branch, card number and region are all filled;
                // the call itself passes null for its other arguments.
                if (!TextUtils.isEmpty(branchEdit.getText().toString()) && !TextUtils.isEmpty(cardNumberEdit.getText().toString()) && !TextUtils.isEmpty(regionName)) {
                    smsSender.sendSmsCode(httpClient, null, "http://www.shop.example/api/SMSAPI/SendBankCode", null);
                } else {
                    Toast.makeText(this, "请完整填写上述信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBlankAddSaveB:
                // The bank is checked first, because the placeholder text means no bank was
                // chosen; then the branch, card number and region are required, and the SMS code
                // is sent even when it is empty.
                if (selectedBank.equals("请选择银行")) {
                    Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
                } else {
                    String branchName = branchEdit.getText().toString().trim();
                    String cardNumber = cardNumberEdit.getText().toString().trim();
                    String smsCode = smsCodeEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(branchName) && !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(regionName)) {
                        // Province and city both come from splitting regionName on "/", which the
                        // check above guarantees is set.
                        OkHttpUtils.post()
                                .url("https://www.shop.example/api/BankAPI/Add")
                                .addParams("bankName", selectedBank)
                                .addParams("branchName", branchName)
                                .addParams("province", regionName.split("/")[0])
                                .addParams("city", regionName.split("/")[1])
                                .addParams("bankCode", cardNumber)
                                .addParams("code", smsCode)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Network failures are only logged; the user sees no
                                        // message.
                                        LogUtils.error(tag, "添加银行卡失败");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        parseResponse(response, id);
                                    }

                                    public void parseResponse(String response, int id) {
                                        Gson gson = new Gson();
                                        CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);//解析通用结果
                                        // Code "1" means the card was added and the screen
                                        // finishes; any other code shows a toast that includes the
                                        // raw response.
                                        if (bean.getCode().equals("1")) {
                                            Toast.makeText(AddBlankCardActivity.this, "恭喜您添加成功。", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(AddBlankCardActivity.this, "添加失败，请稍后再试。" + response, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(this, "请完整填写数据", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blank_card);
        initViews();
        initSpinnerListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; no request or resource is released here.
        super.onDestroy();
    }
}
