/*
 * Gives live product suggestions and a full product search through the product search API. Each
 * change to non-empty input requests page 1 with 20 results and shows them as prompts in the list,
 * and clearing the input empties the list. Pressing the search icon sends the same request with
 * the trimmed keywords and, when the reply is a JSON array, opens GoodsListActivity with the
 * results. Tapping a prompt opens GoodsDetailActivity for that item. Both paths share the results
 * list and handleSearchResponse.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.SearchPromptAdapter;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.GoodsListBean;
import com.nortano.ysysshop.bean.SearchResultData;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SearchPromptAdapter.PromptListener {
    private EditText searchInput;
    private ImageView searchButton;
    private ListView resultList;
    private SearchPromptAdapter resultAdapter;
    /**
     * Shared by prompts and the full search; every response replaces its contents.
     */
    private List<GoodsListBean> results;
    private String TAG = SearchActivity.class.getSimpleName();

    private void bindViews() {
        searchInput = findViewById(R.id.etSearchContent);
        searchButton = findViewById(R.id.imgSearchOk);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        resultList = findViewById(R.id.lvSearch);
    }

    private void initAdapter() {
        results = new ArrayList<>();
        resultAdapter = new SearchPromptAdapter(this, results);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Sends one request per text change. Each reply replaces the list, so the list shows whichever
     * reply arrives last, not necessarily the one for the latest text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s.toString())) {
            results.clear();
            resultAdapter.notifyDataSetChanged();
        } else {
            OkHttpUtils
                    .get()
                    .url("http://www.store.example/api/ProductAPI/Search")
                    .addParams("page", "1")
                    .addParams("pageSize", "20")
                    .addParams("order", "0")
                    .addParams("search", s.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Log.i(TAG, "onResponse: 去除测试商品" + response);
                            handleSearchResponse(response, true);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.error(TAG, "获取搜索提示数据错误");
                        }
                    });
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSearchOk:
                // The keywords are trimmed, so input made only of spaces counts as empty here,
                // while the prompt path sends the text untrimmed.
                String keywords = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    //get data, and start new activity....;
                    searchGoods(1, 20, 0, keywords);
                } else {
                    Toast.makeText(this, "请输入产品信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        initAdapter();
        // Must run after initAdapter, which creates resultAdapter.
        bindResultListener();
    }

    private void bindResultListener() {
        resultAdapter.setPromptListener(this);
    }

    /**
     * The tapped view's tag holds its GoodsListBean. The prompt list is cleared before the detail
     * screen opens, and that bean is the one passed along.
     */
    @Override
    public void resultPrompting(View promptView) {
        results.clear();
        resultAdapter.notifyDataSetChanged();
        GoodsListBean resultBean = (GoodsListBean) promptView.getTag();
        //adapt another activity to show goods detail
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("searchBean", resultBean);
        startActivity(intent);

    }

    /**
     * Calls the same endpoint as the prompt request, but with paging set by the caller; onClick
     * passes page 1, size 20 and order 0.
     */
    private void searchGoods(int pageIndex, int pageSize, int order, String searchKeys) {
        OkHttpUtils.get().url("http://www.store.example/api/ProductAPI/Search")
                .addParams("page", String.valueOf(pageIndex))
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("order", String.valueOf(order))
                .addParams("search", searchKeys)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                handleSearchResponse(response, false);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.error(TAG, "搜索商品错误");
                            }
                        }
                );

    }

    /**
     * Clears results, then parses the body as a JSON array of goods. When isPrompt is true it only
     * refreshes the prompt list; when false it also opens the list screen with the same results.
     */
    private void handleSearchResponse(String response, boolean isPrompt) {
        results.clear();
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement result = parser.parse(response);
            JsonArray data = null;
            if (result.isJsonArray()) {
                data = result.getAsJsonArray();
            } else {
                // 不是数组（如出错的应答）：清空提示，不打开结果页
                resultAdapter.notifyDataSetChanged();
                return;
            }
            // Each array element is decoded to a GoodsListBean on its own and appended in order.
            for (JsonElement e : data) {
                GoodsListBean goodsListBean = gson.fromJson(e, GoodsListBean.class);
                results.add(goodsListBean);
            }
            resultAdapter.notifyDataSetChanged();
            if (!isPrompt) {
                Intent intent = new Intent(SearchActivity.this, GoodsListActivity.class);
                SearchResultData resultData = new SearchResultData();
                resultData.setmSearchBeanList(results);
                intent.putExtra("searchResult", resultData);
                startActivity(intent);
            }
        }
    }
}
