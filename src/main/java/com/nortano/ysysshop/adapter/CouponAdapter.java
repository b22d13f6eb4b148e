/*
 * Lists coupons in one of two row layouts chosen by couponType. Any non-zero type uses the
 * detailed coupon row, whose tag, background and collect images are looked up in the three maps by
 * that type. Type 0 uses the simpler all-coupons row. setCouponType and setShowCollect are read on
 * each getView call, so they should be set before the list draws or followed by a redraw. Each
 * bound row carries its coupon bean as its tag and forwards taps to the optional listener, which
 * reads the coupon from the tapped view.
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
import com.nortano.ysysshop.bean.CouponBean;

import java.util.HashMap;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    //优惠券数据
    private List<CouponBean.DataBean> coupons;
    private LayoutInflater inflater;
    //优惠券类型
    private int couponType;
    /**
     * When false, the collect image is hidden in either layout.
     */
    private boolean showCollect;
    //图片资源集合
    private HashMap<Integer, Integer> backImageMap;
    private HashMap<Integer, Integer> collectIconMap;
    private HashMap<Integer, Integer> tagIconMap;
    //点击事件监听器
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }


    public CouponAdapter(List<CouponBean.DataBean> coupons, Context context, HashMap<Integer, Integer> backImageMap,
            HashMap<Integer, Integer> collectIconMap, HashMap<Integer, Integer> tagIconMap) {
        this.coupons = coupons;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.backImageMap = backImageMap;
        this.collectIconMap = collectIconMap;
        this.tagIconMap = tagIconMap;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder couponViewHolder = null;
        AllCouponViewHolder allCouponViewHolder = null;

        //按优惠券类型选择布局
        if (couponType != 0) {
            //复用的是通用券布局的行时也重新加载布局
            if (convertView == null || convertView.findViewById(R.id.imgTagIcon) == null) {
                convertView = inflater.inflate(R.layout.coupon_item_layout, null, false);
                couponViewHolder = new CouponViewHolder(convertView);
                convertView.setTag(couponViewHolder);
            } else if (convertView.getTag() instanceof CouponViewHolder) {
                couponViewHolder = (CouponViewHolder) convertView.getTag();
            } else {
                //tag已被替换为数据对象 重新绑定控件
                couponViewHolder = new CouponViewHolder(convertView);
            }

            //设置背景和字样
            couponViewHolder.tagIcon.setImageResource(tagIconMap.get(couponType));
            couponViewHolder.backImage.setImageResource(backImageMap.get(couponType));

            if (showCollect) {
                couponViewHolder.collectImage.setImageResource(collectIconMap.get(couponType));
            } else {
                couponViewHolder.collectImage.setVisibility(View.GONE);
            }

            couponViewHolder.classNameText.setText(coupons.get(position).getCategory());
            if (couponType == 0) {
                couponViewHolder.faceValueText.setTextColor(Color.parseColor("#FF4081"));
            } else {
                couponViewHolder.faceValueText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            couponViewHolder.faceValueText.setText(String.valueOf(coupons.get(position).getPrice()));
            // Keeps the first 10 characters of the end date; for a value shaped like yyyy-MM-dd
            // HH:mm:ss that leaves yyyy-MM-dd. A string shorter than 10 characters makes substring
            // throw.
            couponViewHolder.validityText.setText("有效期至:" + coupons.get(position).getValidityEnd().substring(0, 10));
            // For example, minSpend 100 produces 满:100元即可使用.
            couponViewHolder.useRulesText.setText("满:" + coupons.get(position).getMinSpend() + "元即可使用");

            //将数据对象存为tag 方便点击时获取id
            convertView.setTag(coupons.get(position));

            //添加监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });

        } else {
            //复用的是分类券布局的行时也重新加载布局
            if (convertView == null || convertView.findViewById(R.id.tvClassName) == null) {
                convertView = inflater.inflate(R.layout.coupon_all_item_layout, null, false);
                allCouponViewHolder = new AllCouponViewHolder(convertView);
                convertView.setTag(allCouponViewHolder);
            } else if (convertView.getTag() instanceof AllCouponViewHolder) { //有缓存
                allCouponViewHolder = (AllCouponViewHolder) convertView.getTag();
            } else {
                //tag已被替换为数据对象 重新绑定控件
                allCouponViewHolder = new AllCouponViewHolder(convertView);
            }

            if (!showCollect) {
                allCouponViewHolder.collectImage.setVisibility(View.GONE);
            }
            // This layout shows the title where the detailed row shows the category, and it shows
            // the full, untrimmed end date.
            allCouponViewHolder.classNameText.setText(coupons.get(position).getTitle());
            allCouponViewHolder.faceValueText.setText(String.valueOf(coupons.get(position).getPrice()));
            allCouponViewHolder.validityText.setText(coupons.get(position).getValidityEnd());

            //将数据对象存为tag 方便点击时获取id
            convertView.setTag(coupons.get(position));

            //添加监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });
        }
        return convertView;
    }


    //ViewHolder类
    private class CouponViewHolder {
        private ImageView tagIcon;
        private TextView classNameText;
        private TextView faceValueText;
        private TextView validityText;
        private TextView useRulesText;
        private ImageView backImage;
        private ImageView collectImage;

        public CouponViewHolder(View convertView) {
            tagIcon = convertView.findViewById(R.id.imgTagIcon);
            classNameText = convertView.findViewById(R.id.tvCouponClassName);
            validityText = convertView.findViewById(R.id.tvValidityTime);
            faceValueText = convertView.findViewById(R.id.tvFaceValue);
            useRulesText = convertView.findViewById(R.id.tvUseRules);
            backImage = convertView.findViewById(R.id.imgCouponBack);
            collectImage = convertView.findViewById(R.id.imgCollect);
        }
    }

    //优惠券专区
    private class AllCouponViewHolder {
        private TextView classNameText;
        private TextView validityText;
        private TextView faceValueText;
        private ImageView collectImage;

        public AllCouponViewHolder(View convertView) {
            classNameText = convertView.findViewById(R.id.tvClassName);
            validityText = convertView.findViewById(R.id.tvEffectivenessTime);
            faceValueText = convertView.findViewById(R.id.tvFaceValue);
            collectImage = convertView.findViewById(R.id.imgCollectAll);
        }
    }
}
