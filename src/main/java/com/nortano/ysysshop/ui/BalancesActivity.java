/*
 * Shows the user's balance. onCreate first shows the cash stored in the local userinfo.db table,
 * then fetches the user info from the server. On code "1" the server's cash replaces the shown
 * value and is saved in shared preferences as "maxCash", along with "realName". The withdraw
 * button opens RequestCashActivity only after that fetch has succeeded.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DbUserInfo;
import com.nortano.ysysshop.database.DbUserInfoDao;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class BalancesActivity extends BaseActivity implements View.OnClickListener {
    private String tag = BalancesActivity.class.getSimpleName();
    private TextView balanceText;
    private Button withdrawButton;
    /**
     * Set true only by a successful fetch; it stays false after a network error or a code other
     * than "1", which keeps the withdraw screen closed.
     */
    private boolean hasLoaded;

    private void showLocalBalance() {
        List<DbUserInfo> dbUserInfos = queryUserInfo();
        // The stored row holds user-info JSON that is parsed the same way as the network reply;
        // only the first row is used, and nothing is shown when the table is empty.
        if (dbUserInfos.size() > 0) {
            Gson gson = new Gson();
            CommonResultBean bean = gson.fromJson(dbUserInfos.get(0).getUserInfo(), CommonResultBean.class);
            balanceText.setText(String.valueOf(bean.getData().getCash()));
        }
    }

    private void fetchBalance() {
        OkHttpUtils.get().url("http://www.shop.example/api/UserAPI/GetUserInfo").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error(tag, "请求个人信息数据失败（余额界面）");
            }

            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            public void parseResponse(String response, int id) {
                Log.i(tag, "onResponse: " + response);
                Gson gson = new Gson();
                CommonResultBean bean = gson.fromJson(response, CommonResultBean.class);
                if (bean.getCode().equals("1")) {
                    SharedPreferenceUtils.putPreference(BalancesActivity.this, "realName", bean.getData().getRealName());
                    double cash = bean.getData().getCash();
                    // The cash is stored as a string, so 12.5 becomes "12.5" under "maxCash".
                    SharedPreferenceUtils.putPreference(BalancesActivity.this, "maxCash", String.valueOf(cash));//把余额额作为最大可提金额
                    balanceText.setText(String.valueOf(cash));
                    hasLoaded = true; //数据加载完成
                } else {
                    // The server's msg is shown and hasLoaded stays false.
                    Toast.makeText(BalancesActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        withdrawButton = findViewById(R.id.btnEmbody);
        withdrawButton.setOnClickListener(this);
        balanceText = findViewById(R.id.tvUserBalances);
    }

    private SQLiteDatabase openDatabase() {
        DaoMaster.OpenHelper helper = null;
        // helper is a local set to null just above, so this branch always runs and every call
        // creates a new OpenHelper.
        if (null == helper) {
            helper = new DaoMaster.OpenHelper(this, "userinfo.db", null);
        }
        return helper.getReadableDatabase();
    }

    /**
     * 查询所有用户信息
     */
    public List<DbUserInfo> queryUserInfo() {
        // Each query opens a new readable database and session, and returns every row with no
        // filter or order.
        DaoMaster daoMaster = new DaoMaster(openDatabase());
        DbUserInfoDao dbUserInfoDao = daoMaster.newSession().getDbUserInfoDao();
        List<DbUserInfo> users = dbUserInfoDao.queryBuilder().list();
        return users;
    }


    @Override
    public void onClick(View v) {
        // The button works only after the server balance has loaded, since that load is what
        // writes "maxCash" and "realName".
        if (hasLoaded) { //数据加载完成可去提现界面
            startActivity(new Intent(this, RequestCashActivity.class));
        } else {
            Toast.makeText(this, "请稍后再试，数据加载错误。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balances);
        initViews();
        showLocalBalance();
        fetchBalance();
    }
}
