/*
 * Binds top-level categories to a side list in which one row is highlighted as selected.
 * setSelectedPosition stores the index and refreshes the list itself, and getView colors the row
 * at that index red on white and the rest dark gray on light gray. Hidden categories are skipped
 * during binding.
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
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.utils.LogUtils;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private String tag = CategoryAdapter.class.getSimpleName();
    private List<CategoryBean> categories;
    private Context context;
    /**
     * Starts at 0, so the first category is highlighted before any selection is made.
     */
    private int selectedPosition;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size() == 0 ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.classify_c1_item, null);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // A hidden category gets no text or colors here, only a log entry; its row view is still
        // returned and counted.
        if (!categories.get(position).isHide()) {
            // Concatenating with an empty string turns the name into text whatever getName
            // returns; a null name would show as the word null.
            holder.titleText.setText("" + categories.get(position).getName());

            if (selectedPosition == position) {
                holder.titleText.setTextColor(Color.parseColor("#fe1952"));
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.titleText.setTextColor(Color.parseColor("#404040"));
                convertView.setBackgroundColor(Color.parseColor("#E2E2E2"));
            }
        }else{
            LogUtils.log(tag,"设置了隐藏");
        }
        return convertView;
    }

    /**
     * Holds the title view, found once per inflated row.
     */
    private class CategoryViewHolder {
        private TextView titleText;

        public CategoryViewHolder(View view) {
            titleText = view.findViewById(R.id.tvC1Title);
        }
    }

}
