/*
 * Builds the rows of an order list for a single order status fixed at construction. The status
 * picks the hint text, which footer buttons show and their labels, and a numeric state from 1 to
 * 4. Each row then shows the store and either one goods item in detail or up to four goods
 * thumbnails, plus totals. On each bind a GoodsStateValueBean holding the status, the order and
 * the state is tagged onto the three footer buttons. Each button passes it to its own optional
 * listener: the middle button to the cancel listener, the right button to the action listener and
 * the left button to the refund listener.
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
import com.nortano.ysysshop.bean.GoodsStateValueBean;
import com.nortano.ysysshop.bean.OrderBean;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
  private String TAG = OrderAdapter.class.getSimpleName();
  private List<OrderBean.DataBean> orders;
  private Context context;
  private LayoutInflater inflater;
  private OnActionClickListener actionListener;
  private OnCancelClickListener cancelListener;
  private OnRefundClickListener refundListener;
  /**
   * Compared with waitPay, waitDelivery, waitReceiveGoods and waitEvaluation in getView; it is the
   * same for every row.
   */
  private String status;
  /**
   * Numeric form of status, 1 to 4 in the order of the branches in getView; written on each bind
   * and copied into the row's state bean, and any other status leaves its last value.
   */
  private int orderState;
  
  public OrderAdapter(Context context, List<OrderBean.DataBean> orders, String status) {
    this.context = context;
    this.orders = orders;
    this.status = status;
    inflater = LayoutInflater.from(context);
  }
  
  public void setRefundListener(OnRefundClickListener refundListener) {
    this.refundListener = refundListener;
  }
  
  public void setCancelListener(OnCancelClickListener cancelListener) {
    this.cancelListener = cancelListener;
  }
  
  public void setActionListener(OnActionClickListener actionListener) {
    this.actionListener = actionListener;
  }
  
  @Override
  public int getCount() {
    return orders.size();
  }
  
  @Override
  public Object getItem(int position) {
    return orders.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final OrderViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.waitpay_item_layout, null, false);
      holder = new OrderViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (OrderViewHolder) convertView.getTag();
    }
    // Each status shows only the buttons it uses; the right button's visibility is never changed
    // here, and its label later decides the bean's activity type.
    if (status.equals("waitPay")) {
      orderState = 1;
      holder.midButton.setVisibility(View.VISIBLE);
      holder.midButton.setText("取消订单");
      holder.leftButton.setVisibility(View.GONE);
      holder.rightButton.setText("付款");
      holder.hintMsg.setText("等待买家付款");
    } else if (status.equals("waitDelivery")) {
      orderState = 2;
      holder.leftButton.setVisibility(View.GONE);
      holder.midButton.setVisibility(View.GONE);
      holder.rightButton.setText("退款");
      holder.hintMsg.setText("等待卖家发货");
    } else if (status.equals("waitReceiveGoods")) {
      orderState = 3;
      holder.midButton.setVisibility(View.VISIBLE);
      holder.leftButton.setVisibility(View.VISIBLE);
      holder.midButton.setText("查看物流");
      holder.rightButton.setText("确认收货");
      holder.hintMsg.setText("卖家已发货");
    } else if (status.equals("waitEvaluation")) {
      orderState = 4;
      holder.leftButton.setVisibility(View.GONE);
      holder.midButton.setVisibility(View.VISIBLE);
      holder.midButton.setText("删除订单");
      holder.rightButton.setText("评价");
      holder.hintMsg.setText("等待卖家评价");
    }
    // A failed logo load shows the error icon.
    Glide.with(context)
        .load(orders.get(position)
            .getShopLogo())
        .error(R.mipmap.error_icon)
        .into(holder.storeLogo);
    holder.storeName.setText(orders.get(position).getShopName());
    // An order with exactly one goods item shows that item's details; any other size, including an
    // empty list, takes the multi-goods branch.
    if (orders.get(position).getOrderInfo().size() == 1) {
      holder.singleOrderLayout.setVisibility(View.VISIBLE);
      holder.moreOrderLayout.setVisibility(View.GONE);
      OrderBean.DataBean.OrderInfoBean infoBean = orders.get(position).getOrderInfo().get(0);
      Glide.with(context)
          .load(infoBean.getImage())
          .error(R.mipmap.error_icon)
          .into(holder.goodsPic);
      holder.goodsName.setText(infoBean.getProductTitle());
      holder.property.setText(infoBean.getPropertys());
      holder.price.setText(String.valueOf(infoBean.getPrice()));
      holder.buyNum.setText("x" + "\t" + infoBean.getQuantity());
      // With one goods item the total count is that item's quantity, so a quantity of 3 shows
      // 共计3件.
      holder.totalBuyNum.setText("共计" + String.valueOf(infoBean.getQuantity()) + "件");
      holder.totalPrice.setText(String.valueOf(orders.get(position).getRealPayMoney()));
      // In the evaluation state, a commented order (isComment 1) turns the right button into
      // delete and hides the middle one; otherwise the evaluate labels are restored, since a
      // recycled row may have shown a commented order.
      if (orderState == 4) {
        if (orders.get(position).getOrderInfo().get(0).getIsComment() == 1) {
          holder.hintMsg.setText("买家已评论");
          holder.midButton.setVisibility(View.GONE);
          holder.rightButton.setText("删除订单");
        } else {
          holder.midButton.setVisibility(View.VISIBLE);
          holder.hintMsg.setText("等待买家评论");
          holder.rightButton.setText("评价");
        }
      }
    } else {
      holder.singleOrderLayout.setVisibility(View.GONE);
      holder.moreOrderLayout.setVisibility(View.VISIBLE);
      List<OrderBean.DataBean.OrderInfoBean> infoBeen = orders.get(position).getOrderInfo();
      // Here the total is the number of goods entries, not the sum of their quantities as in the
      // single-goods branch.
      int totalNum = orders.get(position).getOrderInfo().size();
      // only the first four goods have an image slot
      for (int i = 0; i < infoBeen.size(); i++) {
        // Entries after the fourth are counted in the total but get no thumbnail.
        if (i <= 3) {
          Glide.with(context)
              .load(infoBeen.get(i).getImage())
              .error(R.mipmap.error_icon)
              .into(holder.goodsPics[i]);
        }
      }
      // a recycled row may still show an earlier order's goods in the slots this order doesn't use
      for (int i = infoBeen.size(); i <= 3; i++) {
        // For example, two goods load slots 0 and 1 and clear slots 2 and 3, and an empty list
        // clears all four.
        Glide.clear(holder.goodsPics[i]);
      }
      holder.totalPrice.setText(String.valueOf(orders.get(position).getRealPayMoney()));
      holder.totalBuyNum.setText("共计" + String.valueOf(totalNum) + "件");
    }
    // A new bean is built on each bind and shared by all three buttons, so every click reports
    // this row's order.
    GoodsStateValueBean stateValueBean = new GoodsStateValueBean();
    stateValueBean.setActivityType(status);
    // This check has to come after the single-goods branch, where the label can become delete; in
    // that case the activity type reads DELETE_ORDER instead of the status.
    if (holder.rightButton.getText()
        .equals("删除订单")) {
      stateValueBean.setActivityType("DELETE_ORDER");
    }
    stateValueBean.setDataBean(orders.get(position));
    stateValueBean.setState(orderState);
    holder.midButton.setTag(stateValueBean);
    // The middle button always goes to the cancel listener whatever its label (cancel, logistics
    // or delete), so the receiver has to tell them apart by the bean's type and state.
    holder.midButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cancelListener != null) {
          cancelListener.onCancelClick((GoodsStateValueBean) v.getTag());
        }
      }
    });
    holder.rightButton.setTag(stateValueBean);
    holder.rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each recognized right-button label makes the same call; the label is read at click time,
        // and any other label is ignored.
        if (actionListener != null) {
          if (holder.rightButton.getText()
              .toString()
              .equals("付款")) {
            actionListener.onActionClick((GoodsStateValueBean) v.getTag());
          } else if (holder.rightButton.getText()
              .toString()
              .equals("退款")) {
            actionListener.onActionClick((GoodsStateValueBean) v.getTag());
          } else if (holder.rightButton.getText()
              .toString()
              .equals("确认收货")) {
            actionListener.onActionClick((GoodsStateValueBean) v.getTag());
          } else if (holder.rightButton.getText()
              .toString()
              .equals("评价")) {
            actionListener.onActionClick((GoodsStateValueBean) v.getTag());
          } else if (holder.rightButton.getText()
              .toString()
              .equals("删除订单")) {
            actionListener.onActionClick((GoodsStateValueBean) v.getTag());
          }
        }
      }
    });
    holder.leftButton.setTag(stateValueBean);
    holder.leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (refundListener != null) {
          // Only a left button labelled 申请退货 reaches the refund listener; any other label does
          // nothing.
          if (holder.leftButton.getText()
              .toString()
              .equals("申请退货")) {
            refundListener.onRefundClick((GoodsStateValueBean) v.getTag());
          }
        }
      }
    });
    return convertView;
  }
  
  private class OrderViewHolder {
    private ImageView storeLogo;
    private TextView storeName;
    private RelativeLayout singleOrderLayout;
    private RelativeLayout moreOrderLayout;
    private ImageView goodsPic;
    private TextView goodsName;
    private TextView property;
    private TextView price;
    private TextView hintMsg;
    private TextView buyNum;
    private TextView totalBuyNum;
    private TextView totalPrice;
    private ImageView goodsPic01;
    private ImageView goodsPic02;
    private ImageView goodsPic03;
    private ImageView goodsPic04;
    private ImageView[] goodsPics;
    private Button leftButton;
    private Button midButton;
    private Button rightButton;
    /**
     * The footer buttons and totals are looked up inside the included includeWaitPayFoot layout.
     */
    public OrderViewHolder(View view) {
      goodsPic = view.findViewById(R.id.imgGoodsPic);
      goodsName = view.findViewById(R.id.tvGoodsName);
      property = view.findViewById(R.id.tvProperty);
      price = view.findViewById(R.id.tvGoodsPrice);
      hintMsg = view.findViewById(R.id.tvHintMsg);
      buyNum = view.findViewById(R.id.tvGoodsBuyNum);
      singleOrderLayout = view.findViewById(R.id.rlSingleGoodsOfAOrder);
      moreOrderLayout = view.findViewById(R.id.rlMoreGoodsOfAOrder);
      totalBuyNum =
          view.findViewById(R.id.includeWaitPayFoot)
              .findViewById(R.id.tvTotalBuyNum);
      totalPrice =
          view.findViewById(R.id.includeWaitPayFoot)
              .findViewById(R.id.tvPrice);
      leftButton =
          view.findViewById(R.id.includeWaitPayFoot)
              .findViewById(R.id.btnLeft);
      midButton =
          view.findViewById(R.id.includeWaitPayFoot)
              .findViewById(R.id.btnMidst);
      rightButton =
          view.findViewById(R.id.includeWaitPayFoot)
              .findViewById(R.id.btnRight);
      
      goodsPic01 = view.findViewById(R.id.imgGoods01);
      goodsPic02 = view.findViewById(R.id.imgGoods02);
      goodsPic03 = view.findViewById(R.id.imgGoods03);
      goodsPic04 = view.findViewById(R.id.imgGoods04);
      
      singleOrderLayout = view.findViewById(R.id.rlSingleGoodsOfAOrder);
      moreOrderLayout = view.findViewById(R.id.rlMoreGoodsOfAOrder);
      
      // Array order matches the slot index used in getView: imgGoods01 is slot 0, up to imgGoods04
      // as slot 3.
      goodsPics = new ImageView[] { goodsPic01, goodsPic02, goodsPic03, goodsPic04 };
      
      storeName = view.findViewById(R.id.tvStoreName);
      storeLogo = view.findViewById(R.id.imgStoreLogo);
    }
  }
  
  /**
   * Called for right-button clicks with that row's state bean.
   */
  public interface OnActionClickListener {
    public void onActionClick(GoodsStateValueBean stateValueBean);
  }
  
  /**
   * Called for every middle-button click, whatever its label.
   */
  public interface OnCancelClickListener {
    public void onCancelClick(GoodsStateValueBean stateValueBean);
  }
  
  /**
   * Called for a left-button click only when its label is 申请退货.
   */
  public interface OnRefundClickListener {
    public void onRefundClick(GoodsStateValueBean stateValueBean);
  }
}
