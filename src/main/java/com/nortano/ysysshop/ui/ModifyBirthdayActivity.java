/*
 * Lets the user change a birthday and a memorial day and send both to the server. onCreate fills
 * the six year, month and day inputs from the first user-info row in the local database. Tapping
 * either layout opens a date picker that overwrites that date's inputs and its string field. The
 * submit button saves both dates in shared preferences and posts them. On a success code it shows
 * the server message, requests the user info again, stores any non-empty reply in the database and
 * closes. The birthday and weddingDay fields are the state that loading, picking and submitting
 * share.
 */
package com.nortano.ysysshop.ui;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.customerview.DispatchEditText;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ModifyBirthdayActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout birthdayLayout; // 出生年月日
    private RelativeLayout memorialLayout; // 纪念日
    private DispatchEditText birthYearInput, birthMonthInput, birthDayInput; // 出生年月日输入
    private DispatchEditText memorialYearInput, memorialMonthInput, memorialDayInput; // 纪念日输入
    private Button submitButton; // 确定
    private String simpleName = ModifyBirthdayActivity.class.getSimpleName();
    /**
     * Passed to showDatePicker to choose the picker title and which inputs and date field the
     * picked date goes into.
     */
    private final int BIRTHDAY_TYPE = 0;
    private final int MEMORIAL_TYPE = 1;
    /**
     * Holds the parsed stored user info. It is only assigned when loadSavedDates finds at least
     * one row.
     */
    private CommonResultBean result;
    /**
     * An empty string means the date is not set. Submitting needs at least one of the two dates to
     * be non-empty.
     */
    private String birthday = ""; // 生日
    private String weddingDay = ""; // 纪念日

    /**
     * 选择时间
     */
    private void showDatePicker(final int type) {
        // The picker offers 1970-01-01 to 2030-05-20 and always opens on 2016-05-20, whatever date
        // was loaded.
        DatePicker picker = new DatePicker(this);
        picker.setOffset(2);
        picker.setRangeStart(1970, 1, 1);
        picker.setRangeEnd(2030, 5, 20);
        picker.setSelectedItem(2016, 5, 20);
        picker.setTextColor(Color.parseColor("#fe1952"));
        picker.setTitleText("请选择  " + (type == BIRTHDAY_TYPE ? "生日" : "纪念日"));
        picker.setTextSize(17);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The type captured from the click decides which three inputs and which date
                // string the pick updates.
                switch (type) {
                    case BIRTHDAY_TYPE:
                        birthYearInput.setText(year);
                        birthMonthInput.setText(month);
                        birthDayInput.setText(day);
                        // A pick replaces the date loaded from the stored user info. For example,
                        // year 1990, month 05 and day 20 join to "1990-05-20".
                        birthday = year + "-" + month + "-" + day;
                        break;
                    case MEMORIAL_TYPE:
                        memorialYearInput.setText(year);
                        memorialMonthInput.setText(month);
                        memorialDayInput.setText(day);
                        weddingDay = year + "-" + month + "-" + day;
                        break;
                }
            }
        });
        picker.show();
    }

    /**
     * 加载已保存的出生年月日和纪念日
     */
    private void loadSavedDates() {
        // Only the first returned row is read. With no rows, both dates stay empty and the inputs
        // keep their layout text.
        List<DbUserInfo> dbUserInfos = queryUserInfos();
        if (dbUserInfos.size() > 0) {
            String userInfoJson = dbUserInfos.get(0).getUserInfo();
            // Gson解析json
            result = new Gson().fromJson(userInfoJson, CommonResultBean.class);
            // 保留已保存的日期，只改一个时另一个照原样提交；没设置过的（null）按空值提交
            birthday = result.getData().getBirthDay() == null ? "" : result.getData().getBirthDay();
            weddingDay = result.getData().getWeddingDay() == null ? "" : result.getData().getWeddingDay();
            // Each stored date that is set must split into at least three parts, and the third part
            // needs at least two characters. A value like "1990-05-20T00:00:00" gives 1990, 05 and
            // "20". A date not set leaves its three inputs as laid out.
            if (!TextUtils.isEmpty(birthday)) {
                String[] birthDates = birthday.split("-");
                birthYearInput.setText(birthDates[0]);
                birthMonthInput.setText(birthDates[1]);
                birthDayInput.setText(birthDates[2].substring(0, 2));
            }
            if (!TextUtils.isEmpty(weddingDay)) {
                String[] weddingDayDates = weddingDay.split("-");
                memorialYearInput.setText(weddingDayDates[0]);
                memorialMonthInput.setText(weddingDayDates[1]);
                memorialDayInput.setText(weddingDayDates[2].substring(0, 2));
            }
        }
    }

    /**
     * 查询用户信息
     */
    public List<DbUserInfo> queryUserInfos() {
        // Each call opens the database and builds a new DaoMaster session, then returns every
        // DbUserInfo row.
        return new DaoMaster(openDatabase()).newSession().getDbUserInfoDao().queryBuilder().list();
    }

    /**
     * 打开数据库
     */
    private SQLiteDatabase openDatabase() {
        // The helper is still null at the check, so every call builds a new DevOpenHelper for
        // "userinfo.db".
        DaoMaster.DevOpenHelper helper = null;
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(this, "userinfo.db", null);
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        return db;
    }

    /**
     * Must run before loadSavedDates, which writes into these inputs. Both layouts and the submit
     * button report to onClick.
     */
    private void initViews() {
        birthdayLayout = findViewById(R.id.rlBirthday);
        birthdayLayout.setOnClickListener(this);
        memorialLayout = findViewById(R.id.rlMemorialday);
        memorialLayout.setOnClickListener(this);

        birthYearInput = findViewById(R.id.etModifyBirYear);
        birthMonthInput = findViewById(R.id.etModifyBirMonth);
        birthDayInput = findViewById(R.id.etModifyBirDay);
        memorialYearInput = findViewById(R.id.etModifyMemorialYear);
        memorialMonthInput = findViewById(R.id.etModifyMemorialMonth);
        memorialDayInput = findViewById(R.id.etModifyMemorialDay);

        submitButton = findViewById(R.id.btnModifyDay);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBirthday:
                showDatePicker(BIRTHDAY_TYPE);
                break;
            case R.id.rlMemorialday:
                showDatePicker(MEMORIAL_TYPE);
                break;
            // Both dates go into one preference joined by "&". For example, "1990-05-20&" is saved
            // when only the birthday is set. Nothing is saved or sent when both dates are empty.
            case R.id.btnModifyDay:
                // Either date alone is enough; the one not picked is sent as loaded from the stored
                // user info.
                if (!TextUtils.isEmpty(birthday) || !TextUtils.isEmpty(weddingDay)) {
                    // 保存选择的生日和纪念日
                    SharedPreferenceUtils.putPreference(this, "BirthdayAndWeddingDay", birthday + "&" + weddingDay);
                    // 上传更新后的生日和纪念日
                    OkHttpUtils.post().
                            url("https://www.shop.example/api/UserAPI/UpdateData")
                            .addParams("birthday", birthday)
                            .addParams("weddingday", weddingDay)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A failed request is only logged. The activity stays open
                                    // with the dates as entered, so the user can submit again.
                                    LogUtils.error(simpleName, "修改生日·纪念日请求失败");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    handleUpdateResult(response, id);
                                }

                                private void handleUpdateResult(String response, int id) {
                                    // The server reply is parsed as the same CommonResultBean
                                    // shape as the stored user info. Code "1" means the update
                                    // succeeded.
                                    CommonResultBean result = new Gson().fromJson(response, CommonResultBean.class);
                                    if (result.getCode().equals("1")) {
                                        Toast.makeText(ModifyBirthdayActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                                        // The refresh is started before finish(). Its callback
                                        // still writes the reply into DB_USER_INFO with this
                                        // activity as the context.
                                        fetchUserInfo(); // 重新请求个人信息
                                        // finish() runs only on success. On any other code the
                                        // toast shows the server message and the screen stays
                                        // open.
                                        finish();
                                    } else {
                                        Toast.makeText(ModifyBirthdayActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_birthday);
        initViews();
        // Views must be bound before the saved dates are loaded into them.
        loadSavedDates();
    }

    /**
     * 重新请求用户信息
     */
    private void fetchUserInfo() {
        // Fetches the user info so the local row matches the dates just sent.
        OkHttpUtils.get().url("https://www.shop.example/api/UserAPI/GetUserInfo").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error(simpleName, "请求用户信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                saveUserInfo(response, id);
            }

            public void saveUserInfo(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    // An empty reply leaves the stored row as it was. Otherwise the raw JSON is
                    // written with insertOrReplace. loadSavedDates later parses getUserInfo of the
                    // first row as CommonResultBean.
                    new DaoMaster(openDatabase()).newSession().getDbUserInfoDao().insertOrReplace(new DbUserInfo(0, response));
                }
            }
        });
    }

}
