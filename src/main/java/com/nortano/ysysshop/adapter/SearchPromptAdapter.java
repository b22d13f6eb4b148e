/*
 * Supplies the rows of a search-suggestion list. Each row shows one goods item's title, and a tap
 * on it is passed to an optional listener. Rows are inflated once, then reused through a view
 * holder kept in the row view's tag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.GoodsListBean;

import java.util.List;

/**
 * 搜索提示的适配器
 */

public class SearchPromptAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so the adapter reads whatever the caller's list holds at bind time.
     */
    private List<GoodsListBean> goods;
    private Context context;
    private PromptListener promptListener;

    public SearchPromptAdapter(Context context, List<GoodsListBean> goods) {
        this.context = context;
        this.goods = goods;
        inflater = LayoutInflater.from(context);

    }

    //结果显示接口
    public interface PromptListener{
        /**
         * Receives the tapped TextView, whose tag is that row's GoodsListBean.
         */
        void resultPrompting(View view);
    }

    public void setPromptListener(PromptListener promptListener) {
        this.promptListener = promptListener;
    }

    @Override
    public int getCount() {
        // A size is never negative, so this equals goods.size(); a null list throws here.
        return goods.size()>0?goods.size():0;
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromptViewHolder promptHolder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.search_prompting_layout,null,false);
            promptHolder = new PromptViewHolder(convertView);
            convertView.setTag(promptHolder);
        }else {
            promptHolder = (PromptViewHolder) convertView.getTag();
        }
        //设置提示文本
        promptHolder.promptText.setText(goods.get(position).getTitle());
        // Reset on every bind, because a recycled row still carries the previous item in its tag.
        promptHolder.promptText.setTag(goods.get(position));
        promptHolder.promptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (promptListener != null){
                    promptListener.resultPrompting(v);
                }
            }
        });
        return convertView;
    }
    //提示显示框的ViewHolder
    private class PromptViewHolder{
        private TextView promptText;
        public PromptViewHolder(View view){
            promptText = view.findViewById(R.id.tvPrompting);
        }
    }
}
