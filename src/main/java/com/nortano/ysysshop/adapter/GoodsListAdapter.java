/*
 * Builds a goods list in which each row shows a Glide-loaded picture, a title and a price. The
 * whole row container is tagged with its GoodsListBean. A tap passes the container view to the
 * detail listener, which can read the full bean from that tag. No LayoutInflater is cached; one is
 * obtained from the context each time a row is inflated.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.GoodsListBean;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsListBean> goodsList;
    /**
     * Must be set through setOnDetailMessageListener before any row is tapped, because the click
     * handler calls it without a null check and would throw NullPointerException.
     */
    private OnDetailMessageListener listener;

    public interface OnDetailMessageListener{
        void detailMessage(View v);
    }

    public void setOnDetailMessageListener(OnDetailMessageListener l){
        listener = l;
    }

    public GoodsListAdapter(Context context, List<GoodsListBean> goodsList){
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GoodsViewHolder goodsViewHolder = null;

        if(view == null){
            // Inflating with a null parent means the list's layout params are not applied to the
            // root of goodslist_item_layout.
            view = LayoutInflater.from(context).inflate(R.layout.goodslist_item_layout,null);
            goodsViewHolder = new GoodsViewHolder(view);
            view.setTag(goodsViewHolder);
        }else{
            goodsViewHolder = (GoodsViewHolder)view.getTag();
        }

        Glide.with(context).load(goodsList.get(i).getPic()).into(goodsViewHolder.picture);
        goodsViewHolder.nameText.setText(goodsList.get(i).getTitle());
        // Built by string joining, so a price of 12.5 displays as "¥ 12.5".
        goodsViewHolder.priceText.setText("¥ "+goodsList.get(i).getPrice());

        //监听绑定
        goodsViewHolder.container.setTag(goodsList.get(i));
        goodsViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.detailMessage(view);
            }
        });

        return view;
    }

    //自定义内部类绑定控件
    private class GoodsViewHolder{
        private ImageView picture;
        private TextView nameText;
        private TextView priceText;
        private RelativeLayout container;

        public GoodsViewHolder(View view){
            picture = view.findViewById(R.id.imgGoodsListImage);
            nameText = view.findViewById(R.id.tvGoodsListName);
            priceText = view.findViewById(R.id.tvGoodsListPrice);
            container = view.findViewById(R.id.relativeLayoutGoods);
        }
    }

}
