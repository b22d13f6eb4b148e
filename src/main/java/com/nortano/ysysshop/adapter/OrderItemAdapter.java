/*
 * Feeds a list with one row per product of a single order, where the store logo, store name, hint
 * text and order status are shared by every row and only the product data differs. getView
 * inflates or reuses a row, fills it through an OrderItemHolder, and picks the action button's
 * text and click handler from the status string. Each button carries its row's product bean as its
 * tag, so the handler reports the product of the clicked row to whichever of the five listeners
 * matches the status. A click before the matching setter has been called does nothing, because
 * every handler checks its listener for null.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.OrderDetailBean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商品订单列表项Adapter
 */

public class OrderItemAdapter extends BaseAdapter {
    private Context context;
    private String storeName;//商店名
    private String storeLogoUrl;//商店logo
    /**
     * Compared in getView against the literals 待评价, 待收货, 物流信息, 确认收货 and 退款; any other value keeps
     * the layout's button text and attaches no new click handler.
     */
    private String orderStatus;//订单状态
    private String hintText;//提示文本
    /**
     * Kept by reference, not copied, and read directly by getCount and getView, so it must not be
     * null.
     */
    private List<OrderDetailBean.DataBean.OrderInfoBean> orders;//其中的商品列表
    private CommentListener commentListener;//评论监听器
    private LogisticsListener logisticsListener;//查看物流监听器
    private ApplyReturnListener applyReturnListener;//申请退货监听器
    private ConfirmReceiptListener confirmReceiptListener;//确认签收监听器
    private RefundListener refundListener;//退款监听器
    /**
     * Set only here in the constructor, when any of store name, logo URL or hint text is null.
     */
    private boolean hasMissingArgs;//数据传递时参数缺省，布尔值作为标志

    /**
     * 构造函数
     * @param context
     * @param orderStatus 订单状态
     * @param hintText  提示文本
     * @param storeName 商店名字
     * @param storeLogoUrl  商店logo的Url
     * @param orders  产品列表
     */
    public OrderItemAdapter(Context context,String orderStatus, String hintText, String storeName, String storeLogoUrl, List<OrderDetailBean.DataBean.OrderInfoBean> orders) {
        this.storeName = storeName;
        this.storeLogoUrl = storeLogoUrl;
        this.orders = orders;
        this.hintText = hintText;
        this.context = context;
        this.orderStatus = orderStatus;

        // Only the three display strings are checked; a null product list or status is not
        // flagged.
        if(storeName == null || storeLogoUrl == null || hintText == null){
            hasMissingArgs = true;//标记出现了数据遗漏
        }
    }

    /**
     * 设置确认收货的监听器
     * @param l
     */
    public void setConfirmReceiptListener(ConfirmReceiptListener l){
        this.confirmReceiptListener = l;
    }

    /**
     * 设置申请退货的监听器
     * @param l
     */
    public void setApplyReturnListener(ApplyReturnListener l){
        this.applyReturnListener = l;
    }

    /**
     * 设置查看物流的监听器
     * @param l
     */
    public void setLogisticsListener(LogisticsListener l){
        this.logisticsListener = l;
    }

    /**
     * 设置退款的监听器
     * @param l
     */
    public void setRefundListener(RefundListener l){
        this.refundListener = l;
    }

    /**
     * 设置评论监听器
     * @param l
     */
    public void setCommentListener(CommentListener l){
        this.commentListener = l;
    }

    /**
     * 获取商品条目总数
     * @return
     */
    @Override
    public int getCount() {
        // The row count is exactly the number of products, so an empty list shows no rows.
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the row order rather than a particular
        // product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemHolder holder ;
        // A null convertView means a new row must be built; otherwise the recycled row and its
        // cached holder are reused.
        if(convertView == null){
            // Inflated without a parent, so the inflater does not apply the row root's layout_*
            // attributes from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.small_order_evaluation_item_layout,null,false);
            holder = new OrderItemHolder(convertView);
            // Storing the holder in the tag lets recycled rows skip every findViewById lookup.
            convertView.setTag(holder);
        }else{
            holder = (OrderItemHolder) convertView.getTag();
        }
        //下面开始填充数据
        //显示商店logo
        //商店logo、商店名字、提示文本这些信息在所有项中都是相同的
        Glide.with(context)
                .load(storeLogoUrl)
                .into(holder.storeLogo);
        //显示商店名字
        holder.storeName.setText(storeName);
        //商品信息
        OrderDetailBean.DataBean.OrderInfoBean oneGood = orders.get(position);
        //显示商品图片
        Glide.with(context)
                .load(oneGood.getImage())
                .placeholder(R.mipmap.waitload)
                .error(R.mipmap.error_icon)
                .into(holder.goodsPic);
        //显示商品名字
        holder.goodsName.setText(oneGood.getProductTitle());
        //显示属性信息
        holder.property.setText(oneGood.getPropertys());
        //显示单价
        holder.price.setText(String.valueOf(oneGood.getPrice()));
        //显示购买数量
        holder.buyNum.setText("x\t"+oneGood.getQuantity());//单个商品的购买数量

        // Built from this product's quantity alone, so it matches the per-item count above;
        // quantity 3 shows 共计3件.
        holder.totalBuyNum.setText("共计"+oneGood.getQuantity()+"件");//商品总件数
        //显示提示文本
        holder.hintView.setText(hintText);
        //显示价格
        DecimalFormat df = new DecimalFormat("#.00");
        // "#.00" always prints two decimals but no leading zero: price 12.5 × quantity 2 shows
        // 25.00, while 0.25 × 2 shows .50.
        holder.totalPrice.setText(df.format(oneGood.getPrice()*oneGood.getQuantity()));
        //显示按钮文本
        if(orderStatus.equals("待评价")){
            // Only isComment == 1 disables the button and changes the hint. Any other value sets
            // the layout's enabled "评价" again, as a reused row may come from a commented item.
            if(orders.get(position).getIsComment()==1){
                holder.actionButton.setText("已评论");
                holder.actionButton.setEnabled(false);
                // Replaces the shared hint just written above, but only in this row; the next bind
                // of the view writes the shared hint again first.
                holder.hintView.setText("买家已评论" );
            }else {
                holder.actionButton.setText("评价");
                holder.actionButton.setEnabled(true);
            }
        }else {
            if (orderStatus.equals("待收货")) {
                holder.actionButton.setText("申请退货");
            }else if(orderStatus.equals("物流信息")){
                holder.actionButton.setText("查看物流");
            }else if(orderStatus.equals("确认收货")){
                holder.actionButton.setText("确认收货");
            }else if(orderStatus.equals("退款")){
                holder.actionButton.setText("退款");
            }
        }


        // The tag is set on every bind, so a recycled button always hands its handler the product
        // now displayed, not the one it was first built for.
        holder.actionButton.setTag(oneGood);//为按钮绑定商品bean对象

        //根据订单状态来执行不同的回调方法
        if(orderStatus.equals("待评价")){
            //待评价的点击回调函数
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered comment listener the click is dropped silently.
                    if(commentListener != null){
                        commentListener.onComment((OrderDetailBean.DataBean.OrderInfoBean) v.getTag());
                    }
                }
            });
        }else if(orderStatus.equals("待收货")){
            //待收货的点击回调函数
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(applyReturnListener != null){
                        applyReturnListener.onApplyReturn((OrderDetailBean.DataBean.OrderInfoBean) v.getTag());
                    }
                }
            });
        }else if(orderStatus.equals("物流信息")){
            //查看物流的点击回调函数
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(logisticsListener != null){
                        logisticsListener.onViewLogistics((OrderDetailBean.DataBean.OrderInfoBean) v.getTag());
                    }
                }
            });
        }else if(orderStatus.equals("确认收货")){
            //确认签收的点击回调函数
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(confirmReceiptListener != null){
                        confirmReceiptListener.onConfirmReceipt((OrderDetailBean.DataBean.OrderInfoBean) v.getTag());
                    }
                }
            });
        }else if(orderStatus.equals("退款")){
            //退款的点击回调函数
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(refundListener != null){
                        refundListener.onRefund((OrderDetailBean.DataBean.OrderInfoBean) v.getTag());
                    }
                }
            });
        }
        // The same view object is returned whether new or recycled, now showing this position's
        // data.
        return convertView;
    }

    /**
     * 项容器
     */
    public class OrderItemHolder{
        private TextView hintView;
        private ImageView storeLogo;//商店logo
        private ImageView goodsPic;//商品图片
        private TextView storeName;//商店名字
        private TextView goodsName;//商品名称
        private TextView property;//商品属性
        private TextView price;//商品单价
        private TextView buyNum;//购买数量
        private TextView totalBuyNum;//商品总数
        private TextView totalPrice;
        private Button actionButton;//操作按钮
        /**
         * Looks up each child once per inflated row; an id absent from
         * small_order_evaluation_item_layout leaves that field null.
         */
        public OrderItemHolder(View rootView){
            hintView = rootView.findViewById(R.id.tvHintMsg);
            storeLogo = rootView.findViewById(R.id.imgStoreLogo);
            goodsPic = rootView.findViewById(R.id.imgGoodsPic);
            storeName = rootView.findViewById(R.id.tvStoreName);
            goodsName = rootView.findViewById(R.id.tvGoodsName);
            property = rootView.findViewById(R.id.tvProperty);
            price = rootView.findViewById(R.id.tvGoodsPrice);
            buyNum = rootView.findViewById(R.id.tvGoodsBuyNum);
            totalPrice = rootView.findViewById(R.id.tvTotalPrice);
            totalBuyNum = rootView.findViewById(R.id.tvTotalBuyNum);
            // btnRight is the single button whose text, tag and click handler getView switches by
            // order status.
            actionButton = rootView.findViewById(R.id.btnRight);
        }
    }

    /**
     * 评论监听接口
     */
    public interface CommentListener{
        /**
         * 回调函数
         * @param orderData
         */
        void onComment(OrderDetailBean.DataBean.OrderInfoBean orderData);
    }

    /**
     * 查看物流的接口
     */
    public interface LogisticsListener{
        /**
         * 回调函数
         * @param orderData
         */
        void onViewLogistics(OrderDetailBean.DataBean.OrderInfoBean orderData);
    }

    /**
     * 申请退货的接口
     */
    public interface ApplyReturnListener{
        /**
         * 回调函数
         * @param orderData
         */
        void onApplyReturn(OrderDetailBean.DataBean.OrderInfoBean orderData);
    }

    /**
     * 确认收货的接口
     */
    public interface ConfirmReceiptListener{
        /**
         * 回调函数
         * @param orderData
         */
        void onConfirmReceipt(OrderDetailBean.DataBean.OrderInfoBean orderData);
    }

    /**
     * 退款的接口
     */
    public interface RefundListener{
        /**
         * 回调函数
         * @param orderData
         */
        void onRefund(OrderDetailBean.DataBean.OrderInfoBean orderData);
    }
}
