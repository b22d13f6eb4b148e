/*
 * Binds order items to after-sales rows showing the goods image, name, properties, unit price,
 * quantity, line total and store. Each row has a footer button whose click reports the row's total
 * order id. status and hintText are set by the screen for the whole list: status decides whether
 * every row's footer button area is visible, and hintText fills each row's hint line. Neither
 * setter refreshes the list, so the new values show only after the rows are bound again.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.SalesAfterBean;

import java.util.List;

public class SalesAfterAdapter extends BaseAdapter {
    private String tag = SalesAfterAdapter.class.getSimpleName();
    private List<SalesAfterBean.DataBean.OrderInfoBean> items;
    private Context context;
    private OnOrderClickListener listener;
    private LayoutInflater inflater;
    /**
     * Empty by default, so until setStatus runs the button area stays hidden on every row.
     */
    private String status = "";//订单状态
    private String hintText = "";//提示信息
    /**
     * items is kept by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    public SalesAfterAdapter(Context context, List<SalesAfterBean.DataBean.OrderInfoBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHint(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ServiceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_item_layout, null, false);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        // One status value governs all rows: only the literal compared here shows the button area,
        // and anything else hides it.
        if (status.equals("订单关闭")) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
        }else{
            holder.buttonLayout.setVisibility(View.GONE);
        }
        Glide.with(context).load(items.get(position).getImage()).into(holder.goodsImage);
        holder.nameText.setText(items.get(position).getProductTitle());
        holder.propertyText.setText(items.get(position).getPropertys());
        holder.priceText.setText(String.valueOf(items.get(position).getPrice()));
        holder.buyNumText.setText("x\t" + String.valueOf(items.get(position).getQuantity()));
        holder.totalNumText.setText("共选"+String.valueOf(items.get(position).getQuantity())+"件商品");
        // The line total is quantity times unit price, e.g. quantity 3 at price 20 shows 60.
        holder.totalPriceText.setText(String.valueOf(items.get(position).getQuantity()*items.get(position).getPrice()));
        holder.storeNameText.setText(items.get(position).getStoreName());
        // A store logo that fails to load falls back to error_icon; the goods image has no such
        // fallback.
        Glide.with(context).load(items.get(position).getStoreLogo()).error(R.mipmap.error_icon).into(holder.storeLogo);

        // The tag is rewritten on each bind so a recycled button reports the current row's order.
        // onClick reads it back with an (int) cast, which needs the tag to be an Integer, and does
        // nothing while no listener is set.
        holder.rightButton.setTag(items.get(position).getTotalOrdeID());
        holder.hintText.setText(hintText);
        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.onOrderClick((int)v.getTag());
            }
        });
        return convertView;
    }

    public interface OnOrderClickListener{
        /**
         * Receives the total order id taken from the button's tag.
         */
        void onOrderClick(int orderID);
    }

    /**
     * The footer views sit inside the included layout includeServiceFoot, so they are found
     * through it rather than from the row root.
     */
    private class ServiceViewHolder {
        private ImageView goodsImage; //商品图片
        private TextView nameText;  //商品名称
        private TextView propertyText;   //商品属性
        private TextView priceText; //商品单价
        private TextView buyNumText;    //商品购买数量
        private TextView storeNameText;//店铺名称
        private ImageView storeLogo;//店铺logo
        private TextView totalNumText;    //商品总的购买数量
        private TextView totalPriceText;    //商品总价
        private Button rightButton;//右侧按钮
        private RelativeLayout buttonLayout;
        private TextView hintText;//提示信息
        public ServiceViewHolder(View view) {
            goodsImage = view.findViewById(R.id.imgGoodsPic);
            nameText = view.findViewById(R.id.tvGoodsName);
            propertyText = view.findViewById(R.id.tvProperty);
            priceText = view.findViewById(R.id.tvGoodsPrice);
            hintText = view.findViewById(R.id.tvHintMsg);
            buyNumText = view.findViewById(R.id.tvGoodsBuyNum);
            storeNameText = view.findViewById(R.id.tvStoreName);
            storeLogo = view.findViewById(R.id.imgStoreLogo);
            totalNumText = view.findViewById(R.id.includeServiceFoot).findViewById(R.id.tvTotalBuyNum);
            totalPriceText = view.findViewById(R.id.includeServiceFoot).findViewById(R.id.tvPrice);
            buttonLayout = view.findViewById(R.id.includeServiceFoot).findViewById(R.id.rlButton);
            rightButton = view.findViewById(R.id.includeServiceFoot).findViewById(R.id.btnRight);
        }
    }
}
