/*
 * Lists coupons in two row styles, chosen per item. A nonzero category id gets the category
 * layout, with tag, background and collect images looked up in the three maps passed to the
 * constructor; category 0 gets the general layout. Every bound row ends with the coupon bean as
 * its tag and a click handler that hands the row to collectListener, so the listener reads the
 * tapped coupon from the view's tag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.UserCouponBean;

import java.util.HashMap;
import java.util.List;

/**
 * 优惠券适配器
 */

public class UserCouponAdapter extends BaseAdapter {
    private String TAG = UserCouponAdapter.class.getSimpleName();

    /**
     * Kept as passed. getCount and getView read it directly, so changes to it show after
     * notifyDataSetChanged.
     */
    private List<UserCouponBean.DataBean> coupons;//优惠券集合
    private LayoutInflater inflater;

    /**
     * When null, taps on rows do nothing.
     */
    private CollectListener collectListener;
    //分类icon集合
    private HashMap<Integer,Integer> tagIcons;
    /**
     * Each map turns a category id into a drawable resource id. Every nonzero id in the data needs
     * an entry in all three maps, because the Integer that get returns is unboxed for
     * setImageResource and a missing entry throws.
     */
    private HashMap<Integer,Integer> backIcons;
    private HashMap<Integer,Integer> collectIcons;

    /**
     * The maps arrive as raw HashMap and are stored as Integer-to-Integer maps with no check of
     * their contents.
     */
    public UserCouponAdapter(List<UserCouponBean.DataBean> coupons, Context context, HashMap backIcons, HashMap collectIcons, HashMap tagIcons) {
        this.coupons = coupons;
        inflater = LayoutInflater.from(context);
        this.backIcons = backIcons;
        this.collectIcons = collectIcons;
        this.tagIcons = tagIcons;
    }

    //领取接口
    public interface CollectListener{
        /**
         * Receives the tapped row, whose tag holds the UserCouponBean.DataBean for that position.
         */
        void collectResult(View view);
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //item的tag会被替换为优惠券数据，所以每次都新建item，不复用convertView
        View itemView = null;
        //优惠券非通用标签
        if (coupons.get(position).getCategoryID() != 0){
            CouponViewHolder couponHolder = null;
            if (itemView == null){
                itemView = inflater.inflate(R.layout.coupon_item_layout,null,false);
                couponHolder = new CouponViewHolder(itemView);
                itemView.setTag(couponHolder);
            }else {
                couponHolder = (CouponViewHolder) itemView.getTag();
            }
            int categoryId = coupons.get(position).getCategoryID();
            //设置标签图标
            couponHolder.tagIcon.setImageResource(tagIcons.get(categoryId));
            //设置背景图
            couponHolder.backImage.setImageResource(backIcons.get(categoryId));
            //设置领取button
            couponHolder.collectIcon.setImageResource(collectIcons.get(categoryId));
            //设置优惠券名称
            couponHolder.className.setText(coupons.get(position).getCategory());
            //设置优惠券金额
            couponHolder.priceText.setTextColor(Color.parseColor("#FFFFFF"));
            // The validity line after this keeps only the first ten characters of getValidityEnd,
            // and substring throws if that string is shorter.
            couponHolder.priceText.setText(String.valueOf(coupons.get(position).getPrice()));
            //优惠券到期时间
            couponHolder.validityText.setText("" + coupons.get(position).getValidityEnd().substring(0,10));
            //使用规则,满...可以使用
            couponHolder.rulesText.setText("" + coupons.get(position).getMinSpend() + "");
            // Replaces the holder tag with the coupon, which is what the click handler and
            // CollectListener rely on.
            itemView.setTag(coupons.get(position));
            //领取
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectListener != null){
                        collectListener.collectResult(v);
                    }
                }
            });
        }else {//优惠券为通用标签
            AllCouponViewHolder allHolder = null;
            if (itemView == null){
                itemView = inflater.inflate(R.layout.coupon_all_item_layout,null,false);
                allHolder = new AllCouponViewHolder(itemView);
                itemView.setTag(allHolder);
            }else {
                allHolder = (AllCouponViewHolder) itemView.getTag();
            }
            //优惠券名称
            allHolder.className.setText(coupons.get(position).getTitle());
            //优惠券金额
            allHolder.priceText.setText(String.valueOf(coupons.get(position).getPrice()));
            //有效期
            allHolder.validityText.setText(coupons.get(position).getValidityEnd());
            // Unlike category coupons, general coupons show the full validity end string.
            itemView.setTag(coupons.get(position));
            //领取点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectListener != null){
                        collectListener.collectResult(v);
                    }
                }
            });
        }
        return itemView;
    }
    //非通用优惠券红包ViewHolder
    private class CouponViewHolder{
        //标签图标
        private ImageView tagIcon;
        //优惠券分类名称
        private TextView className;
        //有效期
        private TextView validityText;
        //优惠券面额
        private TextView priceText;
        //使用规则
        private TextView rulesText;
        //红包背景图
        private ImageView backImage;
        //领取红包
        private ImageView collectIcon;

        /**
         * Finds the views of coupon_item_layout once per inflated row.
         */
        public CouponViewHolder(View view){
            tagIcon = view.findViewById(R.id.imgTagIcon);
            className = view.findViewById(R.id.tvCouponClassName);
            validityText = view.findViewById(R.id.tvValidityTime);
            priceText = view.findViewById(R.id.tvFaceValue);
            rulesText = view.findViewById(R.id.tvUseRules);
            backImage = view.findViewById(R.id.imgCouponBack);
            collectIcon = view.findViewById(R.id.imgCollect);

        }
    }

    //通用优惠券红包ViewHolder
    private class AllCouponViewHolder{
        //优惠券分类名称
        private TextView className;
        //有效期
        private TextView validityText;
        //优惠券面额
        private TextView priceText;
        //领取红包
        private ImageView collectIcon;

        /**
         * Finds the views of coupon_all_item_layout; the face-value view shares the id tvFaceValue
         * with the category layout.
         */
        public AllCouponViewHolder(View view){
            className = view.findViewById(R.id.tvClassName);
            validityText = view.findViewById(R.id.tvEffectivenessTime);
            priceText = view.findViewById(R.id.tvFaceValue);
            collectIcon = view.findViewById(R.id.imgCollectAll);

        }
    }
}
