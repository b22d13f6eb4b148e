/*
 * Shows the user's bank cards in a ListView and sends the adapter's delete and set-default
 * callbacks to the server. The cards list belongs to this activity and is shared by reference with
 * BlankCardAdapter, so each load clears and refills it and then notifies the adapter. Loads happen
 * in onCreate, in onRestart, and after a successful unbind. When the activity is started with the
 * switchCard extra, the title and the adapter's default-button label switch to the withdrawal-card
 * wording. A successful default change appears in a Snackbar and is broadcast as a string on the
 * default EventBus.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylhyl.superdialog.SuperDialog;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.BlankCardAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.BlankCardListBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ManageBlankCardActivity extends BaseActivity implements View.OnClickListener, BlankCardAdapter.OnDeleteListener, BlankCardAdapter.OnSetDefListener {

    /**
     * Class simple name used as the log tag.
     */
    private String logTag = ManageBlankCardActivity.class.getSimpleName();

    //用于显示Snackbar的根布局
    private RelativeLayout rootLayout;

    //显示银行卡
    private ListView cardList;

    //用户的银行卡集合
    private List<BlankCardListBean.DataBean> cards;

    //银行卡适配器
    private BlankCardAdapter cardAdapter;

    private Button addButton;

    private TextView titleText;

    /**
     * Calls methods on cardAdapter, so it must run after initAdapter.
     */
    private void registerAdapterListeners() {
        //添加删除监听
        cardAdapter.setOnDeleteListener(this);
        //添加设为默认监听
        cardAdapter.setOnSetDefListener(this);
    }

    /**
     * Needs cardList from initViews, which is why onCreate calls initViews first.
     */
    private void initAdapter() {
        cards = new ArrayList<>();
        cardAdapter = new BlankCardAdapter(ManageBlankCardActivity.this, cards);
        cardList.setAdapter(cardAdapter);
    }

    /**
     * Unlike the address list, the reply code is not checked. Any parsed reply clears the list and
     * resets the default row, and a reply without data leaves the list empty. Network errors are
     * only logged and the old rows stay.
     */
    private void loadCardList() {
        OkHttpUtils
                .get()
                .url("https://www.shop.example/api/BankAPI/GetList")
                .build()
                .execute(new StringCallback() {
                    // Plain helper called from onResponse.
                    public void handleResponse(String response, int id) {
                        Gson gson = new Gson();
                        BlankCardListBean blankCardListBean = gson.fromJson(response, BlankCardListBean.class);
                        cards.clear();
                        //服务端把默认银行卡排在第一张
                        cardAdapter.setDefaultPosition(0);
                        //失败的应答（如未登录）没有列表
                        if (blankCardListBean.getData() != null) {
                            // Copies the rows into the existing list because the adapter keeps
                            // that reference.
                            for (int i = 0; i < blankCardListBean.getData().size(); i++) {
                                cards.add(blankCardListBean.getData().get(i));
                            }
                        }
                        cardAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "获取银行卡列表请求错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }
                });
    }

    private void initViews() {
        //找到添加按钮
        addButton = findViewById(R.id.btnAddBlankCard);
        addButton.setOnClickListener(this);
        //获取到活动标题
        titleText = findViewById(R.id.tvBlankManagementTitle);
        //找到银行卡列表
        cardList = findViewById(R.id.lvBlankCard);
        //找到根布局
        rootLayout = findViewById(R.id.relativeLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener; every other id falls through.
        switch (v.getId()) {
            //这里是添加银行卡
            case R.id.btnAddBlankCard:
                Intent intent = new Intent(ManageBlankCardActivity.this, AddBlankCardActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_blank);
        initViews();
        //初始化适配器
        initAdapter();
        //加载银行卡列表
        loadCardList();
        String switchCard = getIntent().getStringExtra("switchCard");
        // The extra must equal "switchCard" exactly; any other value, or no extra, keeps the
        // layout's own title and the adapter's default label.
        if (switchCard != null && switchCard.equals("switchCard")) {
            titleText.setText("更换提现银行卡");
            cardAdapter.setDefaultLabel("设为提现银行卡");
        }
        registerAdapterListeners();
    }

    //从添加银行卡界面返回时重新加载列表
    @Override
    protected void onRestart() {
        // onRestart runs only after the activity has been stopped, so the first display depends on
        // the load in onCreate and this one covers each later return.
        super.onRestart();
        loadCardList();
    }

    @Override
    public void resultDelete(View v) {
        // The tag holds the card's DataBean. The unbind request is sent only after the user
        // confirms.
        final BlankCardListBean.DataBean cardBean = (BlankCardListBean.DataBean) v.getTag();
        new SuperDialog.Builder(ManageBlankCardActivity.this)
                .setRadius(10)
                .setTitle("(O_O)?")
                .setMessage("您确定要解绑这张银行卡？")
                .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                    @Override
                    public void onClick(View v) {
                        OkHttpUtils
                                .post()
                                .url("https://www.shop.example/api/BankAPI/Delete")
                                .addParams("id", String.valueOf(cardBean.getId()))
                                .build()
                                .execute(new StringCallback() {
                                    public void handleResponse(String response, int id) {
                                        Gson gson = new Gson();
                                        CommonResultBean result = gson.fromJson(response, CommonResultBean.class);
                                        // On code "1" the list is reloaded directly, with no
                                        // EventBus message; any other code only shows a toast.
                                        if (result.getCode().equals("1")) {
                                            Toast.makeText(ManageBlankCardActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                                            loadCardList();
                                        } else {
                                            Toast.makeText(ManageBlankCardActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        LogUtils.error(logTag, "解除银行卡绑定请求失败");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        handleResponse(response, id);
                                    }
                                });
                    }
                }).setNegativeButton("暂且保留", new SuperDialog.OnClickNegativeListener() {
            // Choosing to keep the card does nothing; the dialog only closes.
            @Override
            public void onClick(View v) {

            }
        }).build();
    }

    @Override
    public void resultSetDef(View v) {
        // The tag is a row position. The highlight moves and redraws before the request is sent,
        // so it stays moved even if the server rejects the change.
        final int position = (Integer) v.getTag();
        cardAdapter.setDefaultPosition(position);
        cardAdapter.notifyDataSetChanged();
        // The request is skipped for an empty list, but a non-empty list still needs the position
        // to be inside cards for get to succeed.
        if (cards.size() > 0) {
            OkHttpUtils
                    .post()
                    .url("https://www.shop.example/api/BankAPI/SetDefault")
                    .addParams("id", String.valueOf(cards.get(position).getId()))
                    .build()
                    .execute(new StringCallback() {
                        public void handleResponse(String response, int id) {
                            Gson gson = new Gson();
                            CommonResultBean result = gson.fromJson(response, CommonResultBean.class);
                            // Code "1" means success. The posted string reaches any subscriber on
                            // the default bus, and a failure only shows a Snackbar.
                            if (result.getCode().equals("1")) {
                                Snackbar.make(rootLayout, "切换成功", Snackbar.LENGTH_SHORT).show();
                                //发送更换提现银行卡成功的消息
                                EventBus.getDefault().post("更换提现银行卡成功");
                            } else {
                                Snackbar.make(rootLayout, "切换失败", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(logTag, "onError: 请求设置默认提现卡失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }
                    });
        }
    }
}
