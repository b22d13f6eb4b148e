/*
 * Binds second-level categories, each row showing a title and a grid of its third-level entries.
 * Each bind builds a fresh CategoryGridAdapter for that row's sub list. A tap on the title goes to
 * categoryListener with the SubBeanX in the view's tag, and a tap on a grid cell is passed on to
 * subItemListener with the cell's view.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.CategoryBean;

import java.util.List;

public class SubCategoryAdapter extends BaseAdapter {
    private String tag = SubCategoryAdapter.class.getSimpleName();
    private OnCategoryClickListener categoryListener;
    private List<CategoryBean.SubBeanX> subCategories;
    private Context context;
    private LayoutInflater inflater;
    private OnSubItemClickListener subItemListener;

    public SubCategoryAdapter(Context context, List<CategoryBean.SubBeanX> subCategories) {
        this.context = context;
        this.subCategories = subCategories;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSubItemListener(OnSubItemClickListener subItemListener) {
        this.subItemListener = subItemListener;
    }

    public void setCategoryListener(OnCategoryClickListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public int getCount() {
        return subCategories.size() == 0 ? 0 : subCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return subCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubCategoryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.classify_c2_item, null);
            holder = new SubCategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubCategoryViewHolder) convertView.getTag();
        }
        // The tag is reset on every bind so a recycled title reports the category it shows now.
        holder.titleLayout.setTag(subCategories.get(position));
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryListener!=null)categoryListener.onCategoryClick(v);
            }
        });
        holder.titleText.setText(subCategories.get(position).getName());


        List<CategoryBean.SubBeanX.SubBean> sub = subCategories.get(position).getSub();
        // A new grid adapter on each bind means a recycled row never shows the previous category's
        // entries.
        CategoryGridAdapter adapter = new CategoryGridAdapter(context, sub);
        holder.gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CategoryGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Called with no null check, so subItemListener must be set before any grid cell
                // can be tapped; categoryListener, by contrast, is optional.
                subItemListener.onSubItemClick(v);
            }
        });
        return convertView;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(View v);
    }
    public interface OnSubItemClickListener{
        void onSubItemClick(View v);
    }
    /**
     * Child views found once when the row is inflated, including the nested grid.
     */
    private class SubCategoryViewHolder {
        private TextView titleText;
        private RelativeLayout titleLayout;
        private GridView gridView;

        public SubCategoryViewHolder(View view) {
            titleText = view.findViewById(R.id.tvTitleC2);
            titleLayout = view.findViewById(R.id.rLC2Title);
            gridView = view.findViewById(R.id.gridViewC2);
        }
    }
}
