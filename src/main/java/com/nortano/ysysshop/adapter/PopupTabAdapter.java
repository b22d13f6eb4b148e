/*
 * Builds one row per product attribute in a selection list, each row an AttrViewGroup filled with
 * one TextView per option label. Each tabData map supplies the labels under the key "lable" and
 * the attribute name under "type". getView rebuilds a row's labels only when its holder last held
 * a different type. Clicking a label highlights it, resets its siblings and reports a one-entry
 * map of type to chosen label through the TabSelectListener, which must be set before any click.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.customerview.AttrViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 属性Tab项的Adapter
 */

public class PopupTabAdapter extends BaseAdapter {
    private static final String TAG = PopupTabAdapter.class.getSimpleName();
    private Context context;
    /**
     * Every map must hold a List<String> under "lable" and a non-null String under "type"; getView
     * casts both.
     */
    private List<HashMap<String, Object>> tabData;
    List<HashMap<String, Integer>> tabValues;
    private TabSelectListener tabListener;//tab被点击的回调接口

    public PopupTabAdapter(Context context, List<HashMap<String, Object>> tabData, List<HashMap<String, Integer>> tabValues) {
        this.context = context;
        this.tabData = tabData;
        this.tabValues = tabValues;
    }

    /**
     * 选择器监听器
     * @param l
     */
    public void setTabListener(TabSelectListener l){
        this.tabListener = l;
    }

    @Override
    public int getCount() {
        return tabData.size();
    }

    @Override
    public Object getItem(int position) {
        return tabData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.popuptab_item_layout,null);
            holder = new TabHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (TabHolder) convertView.getTag();
        }
        //如果数据源不为空
        if(tabData != null){
            // The unchecked cast trusts the "lable" entry; a value of another type throws
            // ClassCastException here.
            List<String> labels = (List<String>)tabData.get(position).get("lable");
            final String type = (String)tabData.get(position).get("type");
            //容器内还不是这一类型的标签（新建的行，或复用了别的类型的行）时才需要为其重新组装视图
            if(!type.equals(holder.type)){
                holder.tabGroup.removeAllViews();
                holder.type = type;
                // One array per rebuilt row, shared by all its labels so any click can reach its
                // siblings.
                final TextView[] tvs = new TextView[labels.size()];
                for(int i=0; i<labels.size(); i++){
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Padding is in raw pixels, 15 on every side.
                    textView.setPadding(15,15,15,15);
                    tvs[i] = textView;
                    tvs[i].setBackgroundResource(R.drawable.attr_tab_textview_border_noselect);
                    tvs[i].setTextColor(Color.parseColor("#9B9B9B"));
                    tvs[i].setText(labels.get(i));
                    //为了区分点击了哪一个
                    tvs[i].setTag(i);
                    holder.tabGroup.addView(tvs[i]);
                }
                //为每一个控件绑定点击事件
                for(int i=0; i<tvs.length; i++){
                    // Replaces the index tag set in the first loop with the whole group's array,
                    // which TabClickListener reads back to find the siblings to reset.
                    tvs[i].setTag(tvs);//保存同组的全部控件
                    // Each label gets its own listener carrying the row's type, which becomes the
                    // key of the reported result.
                    tvs[i].setOnClickListener(new TabClickListener(type));
                }
            }
        }
        return convertView;
    }

    /**
     * 选择器 内部控件点事件的监听类
     */
    class TabClickListener implements View.OnClickListener{
        /**
         * Holds the attribute type of the row the label belongs to.
         */
        private String key;//事件源的点击动作发生在哪一个区域上

        public TabClickListener(String key){
            this.key = key;
        }
        @Override
        public void onClick(View v) {
            TextView[] tvs = (TextView[]) v.getTag();
            TextView textView = (TextView) v;
            //遍历集合
            for(int i=0; i<tvs.length; i++){
                //找到被点击的textView
                if(textView.equals(tvs[i])){
                    // A fresh map per click; type "颜色" with label "红" is reported as {颜色=红}.
                    HashMap<String,String> tabResult = new HashMap<>();
                    tabResult.put(key,tvs[i].getText().toString());
                    // The callback runs inside the loop before this label is restyled, while later
                    // siblings are still to be reset.
                    tabListener.onTabSelected(tabResult);
                    tvs[i].setBackgroundResource(R.drawable.attr_tab_textview_border_select);
                    tvs[i].setTextColor(Color.parseColor("#fe1952"));
                }else{
                    tvs[i].setBackgroundResource(R.drawable.attr_tab_textview_border_noselect);
                    tvs[i].setTextColor(Color.parseColor("#9B9B9B"));
                }
            }
        }
    }

    /**
     * Tab容器
     */
    private class TabHolder{
        private AttrViewGroup tabGroup;
        /**
         * Null on a new holder, so the first bind of any row always builds its labels.
         */
        private String type;    //容器内标签所属的类型
        public TabHolder(View rootView){
            tabGroup = rootView.findViewById(R.id.attrGroup);
        }
    }

    /**
     * 选择器TAB的接口
     */
    public interface TabSelectListener{
        /**
         * 回调函数
         * @param data HashMap类型，键值对即数据名字和已选值
         */
        void onTabSelected(HashMap<String,String> data);
    }
}
