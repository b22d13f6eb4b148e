/*
 * Shows a form for a written review and a score from 1 to 3, then posts both for one order to the
 * review endpoint. onCreate works out which order is being reviewed and sets the mode ("Single" or
 * "More"), taking the launching intent first and saved preferences second. The radio buttons keep
 * the score field up to date. A tap on submit checks that text was entered and passes the order id
 * for the current mode to submitEvaluation. On a success reply, the screen posts an
 * "EvaluateSuccess" string on the default EventBus and closes.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.OrderDetailBean;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品评价功能
 */
public class EvaluationActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String logTag = EvaluationActivity.class.getSimpleName();
    private EditText contentInput;
    private RadioButton niceRadio;
    private RadioButton generalRadio;
    private RadioButton badRadio;
    private Button submitButton;
    /**
     * Starts at 3, the same value the nice button sets, so a review sent without touching any
     * button counts as nice.
     */
    private int score = 3;
    /**
     * -1 means no id is known; onClick sends nothing while the id for the current mode is still
     * -1.
     */
    private int singleOrderId = -1;
    private int moreOrderId = -1;
    private OrderDetailBean.DataBean.OrderInfoBean singleOrder;
    /**
     * Empty until onCreate fills it; onClick acts only on "Single" and "More" and does nothing for
     * any other value.
     */
    private String evaluationMode = "";

    /**
     * 发送评价结果
     */
    private void submitEvaluation(String content,int orderId) {
        // The score sent is the field, not a parameter, so it is whatever the last checked radio
        // button set; "hide" is always sent as "false".
        OkHttpUtils.post().url("http://www.shop.example/api/CommentAPI/OrderReview")
                .addParams("orderID", String.valueOf(orderId))
                .addParams("score", String.valueOf(score))
                .addParams("hide", "false")
                .addParams("con", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The failure is only logged; the screen stays open with the text still in
                        // it, so the user can tap submit again.
                        LogUtils.error(logTag,"请求评价商品失败");
                    }

                    private void handleResponse(String response, int id) {
                        Log.i(logTag, "onResponse:评论结果 " + response);
                        Gson gson = new Gson();
                        CommonResultBean commonResultBean = gson.fromJson(response, CommonResultBean.class);
                        // On code "1", the thanks toast, the EventBus post and finish() run in
                        // that order; on any other code the server's message is shown and the
                        // screen stays open.
                        if (commonResultBean.getCode().equals("1")) {
                            Toast.makeText(EvaluationActivity.this, "感谢您对本次商品的评价", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("EvaluateSuccess");
                            EvaluationActivity.this.finish();
                        } else {
                            Toast.makeText(EvaluationActivity.this, commonResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }
                });
    }

    private void bindRadioListeners() {
        niceRadio.setOnCheckedChangeListener(this);
        generalRadio.setOnCheckedChangeListener(this);
        badRadio.setOnCheckedChangeListener(this);
    }

    private void initViews() {
        contentInput = findViewById(R.id.etEvaluationContent);
        niceRadio = findViewById(R.id.rbNice);
        generalRadio = findViewById(R.id.rbGeneral);
        badRadio = findViewById(R.id.rbBad);
        submitButton = findViewById(R.id.btnSubmitEvaluation);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When the checked button changes, the button losing its check also calls back; returning
        // early here lets only the newly checked button set the score.
        if (!isChecked) return;    //取消选中的那个不改分数
        switch (buttonView.getId()) {
            case R.id.rbNice:
                score = 3;
                break;
            case R.id.rbGeneral:
                score = 2;
                break;
            case R.id.rbBad:
                score = 1;
                break;
        }
    }
    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(EvaluationActivity.this,"别忘了输入对宝贝的评价呦。",Toast.LENGTH_SHORT).show();
        }else {
            // The mode decides which id is sent. For example, with mode "More" and moreOrderId 34,
            // the review goes to order 34 even if singleOrderId is also set.
            if (evaluationMode.equals("Single")) {
                if (singleOrderId != -1) {
                    submitEvaluation(content,singleOrderId);
                }
            } else if (evaluationMode.equals("More")) {
                if (moreOrderId != -1) {
                    submitEvaluation(content,moreOrderId);
                }

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        Intent intent = getIntent();
        singleOrder = intent.getParcelableExtra("单单评价");
        // An order passed in the intent for a single review supplies the id and sets the mode to
        // Single, unless a More order is also passed below.
        if (singleOrder!=null) {
            singleOrderId = singleOrder.getId();
            evaluationMode = "Single";
        }else {
            // With no single order in the intent, the saved id is used instead; the literal text
            // "null" leaves the id at -1. The mode becomes Single either way.
            String savedSingleOrderId = SharedPreferenceUtils.getPreferenceString(EvaluationActivity.this, "SmallOrderID");
            if (!savedSingleOrderId.equals("null")) {
                singleOrderId = Integer.parseInt(savedSingleOrderId);
            }
            evaluationMode = "Single";
        }
        OrderDetailBean.DataBean.OrderInfoBean moreOrder = intent.getParcelableExtra("MoreEvaluate");
        // A More order in the intent overrides whatever mode was set above, even when a single
        // order was passed too.
        if (moreOrder!=null) {
            moreOrderId = moreOrder.getId();
            evaluationMode = "More";
        }else if (singleOrder == null) {
            // The saved More id is read only when no single order came in the intent. For example,
            // with no extras and saved ids "12" and "34", singleOrderId becomes 12, moreOrderId
            // becomes 34, and the mode is More.
            String savedMoreOrderId = SharedPreferenceUtils.getPreferenceString(EvaluationActivity.this,"MoreEvaluateOrderID");
            if (!savedMoreOrderId.equals("null")) {
                moreOrderId = Integer.parseInt(savedMoreOrderId);
                evaluationMode = "More";
            }
        }
        // initViews must run first, because bindRadioListeners uses the radio fields it sets.
        initViews();
        bindRadioListeners();
    }
}
