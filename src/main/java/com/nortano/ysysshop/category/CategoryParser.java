/*
 * Turns a JSON string whose top level is an array into CategoryBean objects with Gson, returning
 * them and also appending each category's name to the list given at construction. The returned
 * list is the parser's own field and is cleared at the start of every call, so a later parse
 * empties the result of an earlier one. The names list is never cleared here and grows across
 * calls.
 */
package com.nortano.ysysshop.category;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nortano.ysysshop.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的Json内容解析器
 */

public class CategoryParser {
    private List<String> names;
    private List<CategoryBean> categories;//解析后得到的结果:CategoryBean数组
    private Context context;
    public CategoryParser(Context context,List<String> names){
        this.context = context;
        this.names = names;
        categories = new ArrayList<>();
    }
    /**
     * Json内容解析产生CategoryBean数组，并将其返回。
     * @param content  服务器返回的Json字符串,仅解析其顶层数组中的节点
     * @return  CategoryBean数组，Json格式错误时返回null
     */
    public List<CategoryBean> parseCategories(String content){
        categories.clear();
        if(!TextUtils.isEmpty(content)){
            JsonElement rootElement = null;
            JsonArray rootArr = null;
            Gson gson = new Gson();
            try {
                rootElement = new JsonParser().parse(content);
            }catch (JsonSyntaxException e){
                // Malformed JSON shows a toast and returns null, while empty content or a
                // non-array root returns an empty list, so callers must handle both.
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                return  null;
            }
            if(rootElement.isJsonArray()){
                rootArr = rootElement.getAsJsonArray();
            }
            if(rootArr != null){
                for (JsonElement element:rootArr
                     ) {
                    CategoryBean bean = gson.fromJson(element, CategoryBean.class);

                    categories.add(bean);
                    // Names are added in array order, so names.get(i) matches the i-th bean of
                    // this call only when the list started empty.
                    names.add(bean.getName());
                }
            }
        }

        return categories;
    }
}
