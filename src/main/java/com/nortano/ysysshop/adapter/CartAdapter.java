/*
 * Shows a cart grouped by store in an expandable list. Each store is a group row showing its name,
 * and each goods item is a child row showing image, title, property, price and count. The last
 * child of every store also shows a footer with postage, the settlement total, the goods count and
 * a message box. Postage and settlement totals come from two lists passed in through setters and
 * indexed by group position. Messages typed into the footers are gathered into a map keyed the
 * same way and passed to the change listener on each edit.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.listener.OrderActionListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class CartAdapter extends BaseExpandableListAdapter {
  private String TAG = CartAdapter.class.getSimpleName();
  private Context context;
  private List<CartBean.DataBean> stores;
  private LayoutInflater inflater;
  private OrderActionListener changeListener;
  /**
   * Holds the postage and settlement total of the footer bound most recently; each footer bind
   * overwrites both before they are used.
   */
  private double settlementPrice = 0.00;
  /**
   * Buyer messages keyed by store group position; every footer's text watcher writes here, and the
   * whole map goes to the listener, so it holds all stores' remarks at once.
   */
  private HashMap<Integer, String> messages = new HashMap<>();
  private double postage = 0.00;
  /**
   * Settlement totals by group position; must be set, with an entry for each store, before any
   * store's last goods row is bound, because the footer reads it with get.
   */
  private List<Double> settlementPrices;
  /**
   * Postage by group position, with the same precondition as settlementPrices; a value of 0 is
   * shown as free shipping.
   */
  private List<Double> postageFees;
  
  public CartAdapter(Context context, List<CartBean.DataBean> stores) {
    this.context = context;
    this.stores = stores;
    inflater = LayoutInflater.from(this.context);
  }
  
  /**
   * Optional; when it is null, message edits still update the map but no one is told.
   */
  public void setChangeListener(OrderActionListener changeListener) {
    this.changeListener = changeListener;
  }
  
  public void setSettlementPrices(List<Double> settlementPrices) {
    this.settlementPrices = settlementPrices;
  }
  
  public void setPostageFees(List<Double> postageFees) {
    this.postageFees = postageFees;
  }
  
  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return stores.get(groupPosition).getCarts().get(childPosition);
  }
  
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are positions within the group, so they only need to be unique inside one store.
    return childPosition;
  }
  
  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    final CartGoodsViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.order_goods_item_layout, parent, false);
      holder = new CartGoodsViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (CartGoodsViewHolder) convertView.getTag();
    }
    CartBean.DataBean.CartsBean goods = stores.get(groupPosition).getCarts().get(childPosition);
    holder.property.setText(goods.getProperty());
    Glide.with(context)
        .load(goods.getImage())
        .into(holder.goodsPic);
    holder.goodsName.setText(goods.getTitle());
    holder.goodsPrice.setText(String.valueOf(goods.getPrice()));
    // The count is shown as X, a tab, then the number, so a count of 3 shows X, a tab and 3.
    holder.goodsNum.setText("X" + "\t" + String.valueOf(goods.getCount()));
    // The tag carries the store position, so the watcher below reads which store the box belongs
    // to at the moment the text changes.
    holder.messageEdit.setTag(groupPosition);
    // A recycled footer still holds the previous store's text, so it shows this store's message.
    holder.messageEdit.setText(messages.get(groupPosition));
    // the store's summary footer is only shown below its last goods item
    if (childPosition == stores.get(groupPosition).getCarts().size() - 1) {
      holder.footView.setVisibility(View.VISIBLE);
      // Postage and total are looked up by group position; for example postage 8.0 shows the
      // express-fee label followed by 8.0, while 0 shows the free-shipping label.
      postage = postageFees.get(groupPosition);
      settlementPrice = settlementPrices.get(groupPosition);
      holder.postWay.setText(postage == 0 ? "包邮" : "快递费：" + String.valueOf(postage));
      // At most two decimals with the locale's grouping, so 1234.567 shows as 1,234.57 in an
      // English locale and 7.0 shows as 7.
      NumberFormat numberFormat = NumberFormat.getNumberInstance();
      numberFormat.setMaximumFractionDigits(2);
      holder.settlementText.setText(String.valueOf(numberFormat.format(settlementPrice)));
      // The count is the number of cart entries in the store, not the sum of their quantities.
      holder.goodsCountText.setText("共购买" + stores.get(groupPosition).getCarts().size() + "件产品");
      // Each edit replaces the store's entry with the full current text, so the map holds the
      // latest message rather than a change.
      holder.messageEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // messages are keyed by the store's group position
          messages.put(Integer.parseInt(holder.messageEdit.getTag()
              .toString()), s.toString());
          if (changeListener != null) {
            changeListener.onRemarkMapChanged(messages);
          }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        
        }
      });
    } else {
      // Rows that are not last hide the footer, because a recycled view may have been a footer
      // before.
      holder.footView.setVisibility(View.GONE);
    }
    return convertView;
  }
  
  @Override
  public int getChildrenCount(int groupPosition) {
    return stores.get(groupPosition)
        .getCarts()
        .size();
  }
  
  @Override
  public Object getGroup(int groupPosition) {
    return stores.get(groupPosition);
  }
  
  @Override
  public int getGroupCount() {
    return stores.size();
  }
  
  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }
  
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    CartStoreViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.order_store_item_layout, null, false);
      holder = new CartStoreViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (CartStoreViewHolder) convertView.getTag();
    }
    String storeName = stores.get(groupPosition)
        .getShopName();
    // equals is called on the name, so each store needs a non-null shop name; 自营 is replaced by a
    // fixed display name and any other name is shown as given.
    if (storeName.equals("自营")) {
      holder.storeName.setText("示例网店");
    } else {
      holder.storeName.setText(storeName);
    }
    
    return convertView;
  }
  
  @Override
  public boolean hasStableIds() {
    // Ids are positions, which shift when the data changes, so they are not reported as stable.
    return false;
  }
  
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }
  
  private class CartStoreViewHolder {
    private TextView storeName;
    
    public CartStoreViewHolder(View view) {
      storeName = view.findViewById(R.id.tvStoreName);
    }
  }
  
  /**
   * The footer views are found inside the includeFootView container, so hiding that container
   * hides all of them together.
   */
  private class CartGoodsViewHolder {
    private ImageView goodsPic;
    private TextView goodsName;
    private TextView property;
    private TextView goodsPrice;
    private TextView goodsNum;
    private View footView;
    private TextView postWay;
    private TextView settlementText;
    private EditText messageEdit;
    private TextView goodsCountText;
    
    public CartGoodsViewHolder(View view) {
      goodsPic = view.findViewById(R.id.imgGoodsPic);
      goodsName = view.findViewById(R.id.tvGoodsName);
      goodsPrice = view.findViewById(R.id.tvGoodsPrice);
      goodsNum = view.findViewById(R.id.tvGoodsNum);
      footView = view.findViewById(R.id.includeFootView);
      property = view.findViewById(R.id.tvProperty);
      postWay = view.findViewById(R.id.includeFootView)
          .findViewById(R.id.tvPostWay);
      settlementText = view.findViewById(R.id.includeFootView)
          .findViewById(R.id.tvSettlementPrice);
      messageEdit = view.findViewById(R.id.includeFootView)
          .findViewById(R.id.etMessage);
      goodsCountText = view.findViewById(R.id.includeFootView)
          .findViewById(R.id.goodsClassifyCount);
    }
  }
}
