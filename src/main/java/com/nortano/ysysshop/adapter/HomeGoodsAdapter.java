/*
 * Supplies home-screen goods rows, each showing an image loaded by Glide, a title and a price.
 * Taps on a row's layout go to an optional listener as the layout view, whose tag holds that row's
 * goods item, so the receiver reads the item from the view. Rows reuse recycled views through a
 * holder kept in each view's tag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.GoodsDetailListBean;

import java.util.List;

public class HomeGoodsAdapter extends BaseAdapter {
    private List<GoodsDetailListBean.DataBean> goods;
    private LayoutInflater inflater;
    private Context context;
    private OnHomeGoodsClickListener listener;
    public HomeGoodsAdapter(Context context,List<GoodsDetailListBean.DataBean> goods){
        this.context=context;
        this.goods=goods;
        inflater=LayoutInflater.from(context);
    }
    /**
     * May be set or replaced at any time, because each click reads the current field.
     */
    public void setOnItemClickListener(OnHomeGoodsClickListener listener){
        this.listener=listener;
    }
    @Override
    public int getCount() {
        // Same value as goods.size(), so an empty list gives 0 rows.
        return goods.size()==0 ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeGoodsViewHolder holder = null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.home_item_layout,null);
            holder=new HomeGoodsViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (HomeGoodsViewHolder) convertView.getTag();
        }
        // Retagged on each bind so a recycled row hands the listener the goods it now shows.
        holder.itemLayout.setTag(goods.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(listener!=null){
                  listener.onItemClick(v);
               }
            }
        });
        Glide.with(context)
                .load(goods.get(position).getImage())
                .into(holder.goodsPic);
        // Because of the string concatenation, a null title is shown as the text null instead of
        // throwing.
        holder.goodsName.setText("" + goods.get(position).getTitle());
        // The price follows a yuan sign and a space, so a price of 9.9 shows as ¥ 9.9.
        holder.goodsPrice.setText("¥ "+goods.get(position).getPrice());
        return convertView;
    }
    /**
     * Receives the clicked item layout; its tag is a GoodsDetailListBean.DataBean.
     */
    public interface OnHomeGoodsClickListener{
        public void onItemClick(View view);
    }
    private class HomeGoodsViewHolder{
        private LinearLayout itemLayout;
        private ImageView goodsPic;
        private TextView goodsName;
        private TextView goodsPrice;
        private ImageView moreIcon;
        public HomeGoodsViewHolder(View view){
            itemLayout = view.findViewById(R.id.lLHomeItem);
            goodsPic = view.findViewById(R.id.imgHomeGoods);
            goodsName = view.findViewById(R.id.tvHomeGoodsName);
            goodsPrice = view.findViewById(R.id.tvHomeGoodsPrice);
            moreIcon = view.findViewById(R.id.imgMore);
        }
    }

}
