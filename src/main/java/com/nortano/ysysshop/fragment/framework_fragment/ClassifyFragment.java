/*
 * Shows a two-level category browser: a left list of top-level categories fetched with parentid 0,
 * and a right list of the selected category's subcategories. The reply is parsed as a JSON array
 * into CategoryBean objects appended to categories, a list the level-one adapter shares. The first
 * category's subcategories are shown by default. Tapping a left row rebuilds the right adapter for
 * that row. Taps inside the right list open GoodsListActivity with either the clicked sub-item or
 * the clicked second-level category as an extra.
 */
package com.nortano.ysysshop.fragment.framework_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.CategoryAdapter;
import com.nortano.ysysshop.adapter.SubCategoryAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.ui.GoodsListActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * @功能描述 分类界面
 */

public class ClassifyFragment extends BaseFragment implements AdapterView.OnItemClickListener, SubCategoryAdapter.OnSubItemClickListener, SubCategoryAdapter.OnCategoryClickListener {

    private String TAG = ClassifyFragment.class.getSimpleName();
    /**
     * Shared with level1Adapter, so appending in parseCategories and then notifying the adapter
     * shows the new rows.
     */
    private List<CategoryBean> categories;
    private List<String> categoryNames;
    private List<CategoryBean.SubBeanX> subCategories;
    private CategoryAdapter level1Adapter;
    private SubCategoryAdapter level2Adapter;
    private ListView level1List;
    private ListView level2List;
    private Context context;
    private RelativeLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classify_fragment_layout, null);
        context = getActivity();
        // initViews must come before initLists, which attaches the adapter to level1List; the
        // request is asynchronous, so onCreateView returns before any categories exist.
        initViews(view);
        initLists();
        requestCategories();
        setup();
        return view;
    }

    /**
     * 功能描述：请求分类网络数据
     */
    private void requestCategories() {
        OkHttpUtils.get().url("http://www.shop.example/api/ProductAPI/GetCategorys")
                .addParams("parentid", String.valueOf(0))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(TAG, "请求网络数据错误" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body keeps the prompt visible; any non-empty body hides it,
                        // even one that parses to no categories.
                        if (!TextUtils.isEmpty(response)) {
                            //隐藏提示信息
                            emptyLayout.setVisibility(View.GONE);
                            parseCategories(response);
                            // 更新UI
                            level1Adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * 功能描述：对返回的网络数据进行json解析，并且更新UI（级联列表两级）
     *
     * @param response
     */
    private void parseCategories(String response) {
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            //先解析json
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(response);

            // A body that is not a JSON array is iterated as an empty array and adds nothing. Each
            // element becomes one CategoryBean appended to categories, so a second successful
            // reply would add its entries after the first.
            for (Iterator iterator = (element.isJsonArray() ? element.getAsJsonArray() : new JsonArray()).iterator(); iterator.hasNext(); ) {
                JsonElement categoryElement = (JsonElement) iterator.next();
                CategoryBean bean = gson.fromJson(categoryElement, CategoryBean.class);
                categories.add(bean);
            }

            // 没有分类时不设置第二级
            if (categories.isEmpty()) return;
            // 设置第二级
            subCategories = categories.get(0).getSub();
            // With at least one category, the right list starts on the first category's
            // subcategories; a new adapter is made and both listeners are set again each time the
            // right list is rebuilt.
            level2Adapter = new SubCategoryAdapter(context, subCategories);
            level2List.setAdapter(level2Adapter);

            // 注册监听事件
            level2Adapter.setCategoryListener(this);
            level2Adapter.setSubItemListener(this);
        }
    }

    private void setup() {

    }

    /**
     * 功能描述：初始化相关列表数据
     */
    private void initLists() {
        categories = new ArrayList<>();
        categoryNames = new ArrayList<>();
        subCategories = new ArrayList<>();


        // 第一级设置适配器
        level1Adapter = new CategoryAdapter(context, categories);
        level1List.setAdapter(level1Adapter);

    }

    /**
     * 功能描述：初始化界面控件
     *
     * @param view
     */
    private void initViews(View view) {

        // The prompt is shown from the start and stays until a non-empty reply arrives, so a
        // failed request leaves it visible.
        emptyLayout = view.findViewById(R.id.rlEmptyLayout);

        //显示提示界面
        emptyLayout.setVisibility(View.VISIBLE);

        level1List = view.findViewById(R.id.lvClass1);
        level2List = view.findViewById(R.id.lvClass2);
        level1List.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into categories, the same list level1Adapter draws its rows
        // from; the selection mark and the right list switch together.
        level1Adapter.setSelectedPosition(position);
        // 更新二级分类
        subCategories = categories.get(position).getSub();

        // 二级分类设置适配器
        level2Adapter = new SubCategoryAdapter(context, subCategories);
        level2List.setAdapter(level2Adapter);

        // 注册监听事件
        level2Adapter.setCategoryListener(this);
        level2Adapter.setSubItemListener(this);
    }


    // 监听二级种类的点击事件
    @Override
    public void onSubItemClick(View v) {
        // The sub-item view's tag must hold a CategoryBean.SubBeanX.SubBean, which is passed whole
        // as the "goodsListData" extra.
        CategoryBean.SubBeanX.SubBean subBean = (CategoryBean.SubBeanX.SubBean) v.getTag();
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra("goodsListData", subBean);
        startActivity(intent);
    }

    @Override
    public void onCategoryClick(View v) {
        // Taps on second-level headings pass the whole CategoryBean.SubBeanX under
        // "level2ClassifyData", so the two kinds of selection arrive under different extras.
        CategoryBean.SubBeanX classifyLevel2Bean = (CategoryBean.SubBeanX) v.getTag();
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra("level2ClassifyData", classifyLevel2Bean);
        startActivity(intent);
    }


}
