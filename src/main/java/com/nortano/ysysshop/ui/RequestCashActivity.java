/*
 * Lets the user request a withdrawal to a bank card. On start it shows the card cached in the
 * local cash table, then fetches the default card from the server, caches the raw response and
 * redraws the masked card number, the bank name and the "maxCash" preference as the limit. The
 * withdraw button checks the amount against that limit and opens a PayPasswordDialog, whose
 * password callback posts the amount, card id and password. cardId and maxCash are shared between
 * the card-loading code and the withdrawal request. An EventBus string event reloads the default
 * card after the card has been switched.
 */
package com.nortano.ysysshop.ui;

import static com.nortano.ysysshop.utils.SharedPreferenceUtils.getPreferenceString;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CashBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.customerview.PayPasswordDialog;
import com.nortano.ysysshop.database.DaoMaster;
import com.nortano.ysysshop.database.DbCash;
import com.nortano.ysysshop.database.DbCashDao;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请提现界面
 */
public class RequestCashActivity extends BaseActivity implements View.OnClickListener,
    PayPasswordDialog.DialogCancelListener, PayPasswordDialog.PasswordInputListener {

  private EditText nameInput, cardNumInput, cashMoneyInput;
  private TextView bankNameView, maxCashView;
  private ImageView switchCardView;
  private Button cashButton;

  private String tag = RequestCashActivity.class.getSimpleName();
  private DaoMaster.OpenHelper dbHelper = null;
  /**
   * Server id of the card on screen; set from the cached or fetched card and sent as cardID with
   * the withdrawal.
   */
  private int cardId;
  /**
   * Withdrawal limit parsed from the "maxCash" preference; assigned only on fetchDefaultBank's
   * success path, so it stays 0.0 until that response arrives.
   */
  private double maxCash;
  // 提现金额
  private double cashAmount;

  // 支付密码的弹出对话框
  private PayPasswordDialog payPwdDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_request_cash);

    // Registered here and unregistered in onDestroy, so switchBlank receives events only while
    // this screen exists.
    EventBus.getDefault().register(this);
    bindViews();
    // Views must be bound before this writes to them; the cached card appears first and
    // fetchDefaultBank overwrites it when the server answers.
    showLocalBankCard();

    fetchDefaultBank();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void showLocalBankCard() {
    // Only the first row is used; it holds a raw server response stored by fetchDefaultBank on an
    // earlier visit.
    List<DbCash> list = loadCashRecords();
    if (list.size() > 0) {
      String msg = list.get(0).getCashMessage();
      Gson gson = new Gson();
      CashBean result = gson.fromJson(msg, CashBean.class);
      if (result.getData() != null) {
        bankNameView.setText(result.getData().getBankName());
        // Only the label is set here; the maxCash field used by the amount check is left
        // unchanged.
        maxCashView.setText(getPreferenceString(this,"maxCash"));

        // The nine characters at indexes 6 to 14 are replaced by ten asterisks, e.g.
        // 6222021234567890123 becomes 622202**********0123; a code shorter than 15 characters
        // makes substring throw.
        String bankCode = result.getData().getBankCode();
        // 用星号遮住卡号的中间部分
        String middleDigits =
            result.getData().getBankCode().substring(6, 15);
        cardId = result.getData().getId();
        String maskedCode = bankCode.replace(middleDigits, "**********");
        cardNumInput.setText(maskedCode);
      }
    }
  }

  // 获取默认的收款银行卡
  private void fetchDefaultBank() {
    String url ="https://www.shop.example/api/BankAPI/GetDefault";
    // Runs asynchronously; a failure is only logged and leaves the cached card on screen.
    OkHttpUtils.get().url(url).build().execute(new StringCallback() {
      @Override public void onError(Call call, Exception e, int id) {
        LogUtils.error(tag,"获取提现列表失败");
      }

      @Override public void onResponse(String message, int id) {
          Gson gson = new Gson();
          CashBean result = gson.fromJson(message, CashBean.class);
          // 把返回的银行卡信息缓存到本地数据库
          SQLiteDatabase db = openWritableDb();
          DbCashDao cashDao = new DaoMaster(db).newSession().getDbCashDao();
          DbCash cash = new DbCash();
          cashDao.insertOrReplace(cash);
          cash.setCashMessage(message);
          cashDao.update(cash);

          // Only code "1" refreshes the card views and cardId and sets maxCash; the masking
          // matches showLocalBankCard.
          if (result.getCode().equals("1")) {
            String bankCode = result.getData().getBankCode();
            String middleDigits =
                result.getData().getBankCode().substring(6, 15);
            cardId = result.getData().getId();
            String maskedCode = bankCode.replace(middleDigits, "**********");
            cardNumInput.setText(maskedCode);
            bankNameView.setText(result.getData().getBankName());

            String money = getPreferenceString(RequestCashActivity.this, "maxCash");
            // parseDouble throws if the preference text is not a number.
            maxCash = Double.parseDouble(money);
            maxCashView.setText(money);

          }

      }

    });
  }

  private SQLiteDatabase openWritableDb() {
    // The helper is created once and reused for every later write to cash.db.
    if (dbHelper == null) {
      dbHelper = new DaoMaster.OpenHelper(this, "cash.db", null);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db;
  }

  private void bindViews() {
    nameInput = findViewById(R.id.etName);
    // The real name comes from a stored preference rather than from the card response.
    nameInput.setText(getPreferenceString(this, "realName"));
    cardNumInput = findViewById(R.id.etCardNum);
    bankNameView = findViewById(R.id.tvBlanName);
    cashMoneyInput = findViewById(R.id.etCashMoney);
    cashButton = findViewById(R.id.btnCash);
    cashButton.setOnClickListener(this);
    maxCashView = findViewById(R.id.tvMaxCashMoney);
    switchCardView = findViewById(R.id.imgSwitchCard);
    switchCardView.setOnClickListener(this);
  }

  @Override
  public void onDialogCancel() {
    payPwdDialog.dismiss();
  }

  @Override
  public void checkPayPassword(String payPwd) {
    // Called by the dialog with the entered password. cashAmount and cardId come from the onClick
    // checks and the last card load, and String.valueOf turns an entry of 50 into "50.0".
    payPwdDialog.dismiss();
    String url = "https://www.shop.example/api/WithdrawAPI/Apply";
    OkHttpUtils.post().url(url)
        .addParams("money", String.valueOf(cashAmount))
        .addParams("type", "2")
        .addParams("payPwd", payPwd)
        .addParams("cardID", String.valueOf(cardId))
        .build()
        .execute(new StringCallback() {
          @Override public void onError(Call call, Exception e, int id) {
            LogUtils.error(tag, "申请提现错误");
            Toast.makeText(RequestCashActivity.this, "申请提现错误", Toast.LENGTH_SHORT).show();
          }

          @Override public void onResponse(String response, int id) {
            Log.i(tag, "onResponse: " + response);
            // The server's message is shown whether the withdrawal succeeded or not.
            Toast.makeText(RequestCashActivity.this, new Gson().fromJson(response, CommonResultBean.class).getMsg(), Toast.LENGTH_SHORT).show();
          }

        });
  }

  /**
   * 从sqlite数据库中获取数据
   */
  public List<DbCash> loadCashRecords() {
    SQLiteDatabase db = openReadableDb();
    DbCashDao cashDao = new DaoMaster(db).newSession().getDbCashDao();
    List<DbCash> cashList = cashDao.queryBuilder().list();
    return cashList;
  }

  private SQLiteDatabase openReadableDb() {
    DaoMaster.OpenHelper helper = null;
    if (helper == null) {
      helper = new DaoMaster.OpenHelper(this, "cash.db", null);
      SQLiteDatabase db = helper.getReadableDatabase();
      return db;
    }
    return helper.getReadableDatabase();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgSwitchCard:
        Intent switchIntent = new Intent(RequestCashActivity.this, ManageBlankCardActivity.class);
        // The extra tells the card list why it was opened; switchBlank reloads the default card
        // when the matching string event arrives.
        switchIntent.putExtra("switchCard", "switchCard");
        startActivity(switchIntent);
        break;
      case R.id.btnCash:
        String amount = cashMoneyInput.getText().toString();
        // The input takes digits and a decimal point, so a lone point counts as empty.
        if (TextUtils.isEmpty(amount.replace(".", ""))) {
          Toast.makeText(RequestCashActivity.this, "提现金额不能为空", Toast.LENGTH_SHORT)
              .show();
          return;
        }
        // What is left is numeric text, so parseDouble does not throw here.
        cashAmount = Double.parseDouble(amount);
        // 0, 0.0 and 0.00 all parse to 0.0 and stop here.
        if (cashAmount == 0) {
          Toast.makeText(RequestCashActivity.this, "提现金额不能为0", Toast.LENGTH_SHORT)
              .show();
          return;
        }
        // An amount equal to maxCash passes; with maxCash 100, 100.01 is refused. Before a
        // successful fetch maxCash is 0.0, so any positive amount is refused.
        if (cashAmount > maxCash) {
          Toast.makeText(RequestCashActivity.this, "提现金额不能超过总余额", Toast.LENGTH_SHORT)
              .show();
          return;
        }
        // A new dialog is built for each attempt, with this activity as both listeners, so
        // checkPayPassword or onDialogCancel dismisses it.
        payPwdDialog = new PayPasswordDialog(RequestCashActivity.this);
        payPwdDialog.setPasswordInputListener(RequestCashActivity.this);
        payPwdDialog.setDialogCancelListener(RequestCashActivity.this);
        payPwdDialog.show();
        break;
    }
  }

  // EventBus的接收方法
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void switchBlank(String message) {
    // Every String posted to EventBus reaches this method, and only this exact text triggers a
    // refetch of the default card.
    if (message.equals("更换提现银行卡成功")) {
      fetchDefaultBank();
    }
  }
}
