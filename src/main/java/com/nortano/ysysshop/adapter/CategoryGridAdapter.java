/*
 * Supplies one grid cell per sub-category entry, showing the entry's name and passing taps to a
 * listener. getView reuses a recycled cell through the holder kept in its tag. It then stores the
 * entry object on the cell's container view and attaches a click handler there. A listener
 * registered with setOnItemClickListener gets the tapped container and can read the entry back
 * from its tag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.CategoryBean;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as passed, not copied, so later changes the caller makes to this list show up when the
     * grid redraws.
     */
    private List<CategoryBean.SubBeanX.SubBean> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public CategoryGridAdapter(Context context, List<CategoryBean.SubBeanX.SubBean> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        listener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // Yields the list size, so an empty list gives 0 cells; a null list would throw here.
        return items.size() == 0 ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row tag is never replaced in this adapter, so a recycled cell still carries the
        // holder set at inflation.
        CategoryViewHolder holder = null;

        //判断是否有缓存
        if(convertView == null){
            convertView = inflater.inflate(R.layout.classify_c2_grid_item,null);
            holder = new CategoryViewHolder(convertView);
            //当没有缓存的时候 绑定控件ID和Java对象
            convertView.setTag(holder); //缓存
        }else{
            //有缓存 直接取出复用
            holder = (CategoryViewHolder) convertView.getTag();
        }

        CategoryBean.SubBeanX.SubBean goods  = items.get(position);
        // Stores the entry on the container because the listener receives only the tapped view; it
        // calls getTag() and casts the result to SubBean.
        holder.container.setTag(goods);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored, and the field is read at tap time, so
                // a listener set later still takes effect.
                if(listener != null) listener.onItemClick(v);
            }
        });
        holder.nameText.setText(goods.getName());

        return convertView;
    }

    //ViewHolder 建立
    private class CategoryViewHolder{
        private TextView nameText;
        private LinearLayout container;

        public CategoryViewHolder(View convertView) {
            nameText = convertView.findViewById(R.id.tvInnderTitleC2);
            container = convertView.findViewById(R.id.lLC3Title);
        }
    }

    //点击事件接口
    public interface OnItemClickListener{
        void onItemClick(View v);
    }

}
