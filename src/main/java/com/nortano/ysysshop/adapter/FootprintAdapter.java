/*
 * Shows browsing-history rows, each with a thumbnail, title and price, plus a delete button and a
 * detail button. Unlike the follow list, the two buttons carry different ids. Delete is tagged
 * with the history record's own id, and detail is tagged with the product id, so each listener
 * reads the id that suits its action from the tapped view. Rows reuse a holder stored in the row's
 * tag, which this adapter never replaces.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.FootprintBean;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed, so entries removed by the caller disappear after the list redraws.
     */
    private List<FootprintBean.DataBean> footprintList;
    private OnDeleteClickListener deleteListener;
    private OnDetailClickListener detailListener;

    public FootprintAdapter(Context context, List<FootprintBean.DataBean> list){
        this.context = context;
        footprintList = list;
        inflater = LayoutInflater.from(context);
    }

    public void setOnDeleteListener(OnDeleteClickListener l){
        deleteListener = l;
    }

    public void setOnDetailListener(OnDetailClickListener l){
        detailListener = l;
    }

    public interface OnDeleteClickListener{
        void deleteFootprint(View v);
    }

    public interface  OnDetailClickListener{
        void detail(View v);
    }

    @Override
    public int getCount() {
        return footprintList.size();
    }

    @Override
    public Object getItem(int i) {
        return footprintList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FootprintViewHolder viewHolder = null;
        if(view == null){
            view = inflater.inflate(R.layout.footprint_item_layout,null,false);
            viewHolder = new FootprintViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (FootprintViewHolder) view.getTag();
        }

        // Fetched once and reused for every field bound below.
        FootprintBean.DataBean item = footprintList.get(i);

        Glide.with(context).load(item.getThumbnail()).into(viewHolder.picture);
        viewHolder.nameText.setText(item.getTitle());
        // Shown without a currency sign; a price of 59.9 displays as "59.9".
        viewHolder.priceText.setText(String.valueOf(item.getPrice()));

        //设置tag
        viewHolder.deleteButton.setTag(item.getId());
        // The product id that the detail listener reads from the tapped button.
        viewHolder.buyButton.setTag(item.getProductID());

        //监听
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener != null) deleteListener.deleteFootprint(v);
            }
        });

        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailListener != null) detailListener.detail(v);
            }
        });

        return view;
    }

    //内部类实现viewholder
    private class FootprintViewHolder{
        private ImageView picture;
        private ImageView deleteButton;
        private ImageView buyButton;
        private TextView nameText;
        private TextView priceText;

        public FootprintViewHolder(View view){
            picture = view.findViewById(R.id.imgGoodsPic);
            deleteButton = view.findViewById(R.id.imgDeteleFollow);
            buyButton = view.findViewById(R.id.imgBuy);
            nameText = view.findViewById(R.id.tvGoodsName);
            priceText = view.findViewById(R.id.tvGoodsPrice);
        }
    }
}
