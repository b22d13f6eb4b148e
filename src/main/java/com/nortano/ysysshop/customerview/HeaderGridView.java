/*
 * Shows full-width header rows above the adapter's items by wrapping any adapter set on the grid
 * in HeaderAdapter. Each header takes one whole row of positions. The first cell of that row holds
 * the header inside a HeaderHolder measured at the grid's inner width, and the other cells are
 * invisible PlaceholderViews copying the header's height.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加头部的GridView：每个头部占满一整行，其余位置照常按列排列适配器的数据。
 * 头部要在setAdapter之前添加。
 */
public class HeaderGridView extends GridView {

    private List<HeaderHolder> headers = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        HeaderHolder holder = new HeaderHolder(getContext());
        holder.addView(view);
        headers.add(holder);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is still wrapped, so a grid with only headers shows them.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private int getColumns() {
        // Clamped to at least 1 so header rows always take positions and the division and modulo
        // in getView never divide by zero.
        return Math.max(1, getNumColumns());
    }

    /**
     * 头部的容器：测量时按整个表格的宽度，所以能横跨一整行
     */
    private class HeaderHolder extends FrameLayout {

        HeaderHolder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the grid's measured width minus its horizontal padding, and the column
            // width the grid passes in is ignored. The header therefore spans the whole row from
            // its first cell.
            int fullWidth = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 头部所在行其余列的占位控件，高度和头部一致（表格按一行最后一个控件计算行高）
     */
    private class PlaceholderView extends View {
        /**
         * The header this placeholder mirrors; its measured height is read each time the
         * placeholder is measured.
         */
        private HeaderHolder holder;

        PlaceholderView(Context context, HeaderHolder holder) {
            super(context);
            this.holder = holder;
            // INVISIBLE rather than GONE, so the placeholder still fills its cell.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the cell width the grid gives. The height copies the header, which is
            // usually already measured as the first cell of the same row.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), holder.getMeasuredHeight());
        }
    }

    /**
     * 包装原适配器：前面每个头部占一行（列数个位置），后面是原来的数据
     */
    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                // 原适配器刷新时一起刷新
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        private int headerCount() {
            // Positions taken by headers. Example: 2 headers in a 3-column grid occupy positions
            // 0–5, and adapter item 0 is at position 6.
            return headers.size() * getColumns();
        }

        @Override
        public int getCount() {
            return headerCount() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            return position < headerCount() ? null : adapter.getItem(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCount() ? -1 : adapter.getItemId(position - headerCount());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and placeholder cells can't be clicked or selected, which is why
            // areAllItemsEnabled reports false.
            return position >= headerCount() && adapter.isEnabled(position - headerCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Header positions need no type of their own because they report
            // ITEM_VIEW_TYPE_IGNORE.
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // 头部和占位控件不参与复用
            return position < headerCount() ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : adapter.getItemViewType(position - headerCount());
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCount()) {
                HeaderHolder holder = headers.get(position / getColumns());
                // Example with 2 headers and 3 columns: position 3 is header 1's first cell and
                // returns the holder, while position 4 (4/3 = 1, 4%3 = 1) returns a new
                // placeholder for that header.
                return position % getColumns() == 0 ? holder : new PlaceholderView(getContext(), holder);
            }
            // Non-header positions are shifted back by headerCount before being passed to the
            // wrapped adapter.
            return adapter.getView(position - headerCount(), convertView, parent);
        }
    }
}
