/*
 * Fills a followed-goods list in which each row shows a thumbnail loaded through Glide, a title, a
 * subtitle and a price. Each row also has a cancel-follow button and a buy button. Both buttons
 * are tagged with the product id, so the two optional listeners receive the tapped button and read
 * the id from its tag to act on the right product. Rows are recycled through a holder kept in the
 * row's tag.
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
import com.nortano.ysysshop.bean.FollowListBean;

import java.util.List;

public class FollowListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed, so entries the caller adds or removes change what getCount and getView see
     * on the next redraw.
     */
    private List<FollowListBean.DataBean> followList;
    private OnCancelClickListener cancelListener; //取消关注监听
    private OnBuyClickListener buyListener;

    public void setOnCancelClickListener(OnCancelClickListener l){
        cancelListener = l;
    }

    public void setOnBuyClickListener(OnBuyClickListener l){
        buyListener = l;
    }

    public interface OnCancelClickListener{
        void cancelFollow(View view);
    }

    public interface OnBuyClickListener{
        void buyFollow(View view);
    }

    public FollowListAdapter(Context context, List<FollowListBean.DataBean> list){
        this.context = context;
        followList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return followList.size();
    }
    @Override
    public Object getItem(int i) {
        return followList.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FollowViewHolder followViewHolder = null;
        if(view == null){
            view = inflater.inflate(R.layout.follow_item_layout,null,false);
            followViewHolder = new FollowViewHolder(view);
            view.setTag(followViewHolder);
        }else{
            // Only the buttons' tags are changed below, so the row tag still holds the holder set
            // at inflation.
            followViewHolder = (FollowViewHolder)view.getTag();
        }

        //绑定数据
        Glide.with(context).load(followList.get(i).getThumbnail()).into(followViewHolder.picture);
        followViewHolder.nameText.setText(followList.get(i).getTitle());
        followViewHolder.subtitleText.setText(followList.get(i).getSubTitle());
        // For example, a nowPrice of 59.9 shows as "¥ 59.9".
        followViewHolder.priceText.setText("¥ "+String.valueOf(followList.get(i).getNowPrice()));

        // Both buttons get the same product id; a listener tells the two actions apart only by
        // which callback fires.
        followViewHolder.deleteButton.setTag(followList.get(i).getProductID());
        followViewHolder.buyButton.setTag(followList.get(i).getProductID());

        // Handlers are set again on each bind so that a recycled button acts for its current row.
        // The listener fields are read at tap time, so listeners set after the list draws still
        // work.
        followViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null) cancelListener.cancelFollow(v);
            }
        });

        followViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buyListener != null) buyListener.buyFollow(v);
            }
        });

        return view;
    }

    //以内部类ViewHolder的方式绑定控件对象
    private class FollowViewHolder{
        private ImageView picture;
        private TextView nameText;
        private TextView priceText;
        private TextView subtitleText;
        private ImageView deleteButton;
        private ImageView buyButton;

        public FollowViewHolder(View view){
            picture = view.findViewById(R.id.imgGoodsPic);
            nameText = view.findViewById(R.id.tvGoodsName);
            priceText = view.findViewById(R.id.tvGoodsPrice);
            subtitleText = view.findViewById(R.id.tvGoodsSubtitle);
            deleteButton = view.findViewById(R.id.imgDeteleFollow);
            buyButton = view.findViewById(R.id.imgBuy);
        }
    }

}
