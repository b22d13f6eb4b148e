/*
 * Supplies category image rows: each row loads its item's image with Glide and reports taps on its
 * layout to an optional click listener. The tapped layout carries its data item as its tag, so the
 * listener gets the item from the view it receives rather than from a position.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.GoodsDetailListBean;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
  private List<GoodsDetailListBean.DataBean> classifies;
  private Context context;
  private LayoutInflater inflater;
  private OnClassifyClickListener listener;
  
  public ClassifyAdapter(Context context, List<GoodsDetailListBean.DataBean> classifies) {
    this.context = context;
    this.classifies = classifies;
    inflater = LayoutInflater.from(context);
  }
  
  public void setOnItemClickListener(OnClassifyClickListener listener) {
    this.listener = listener;
  }
  
  @Override
  public int getCount() {
    // Both branches give the list size, so an empty list yields 0 rows.
    return classifies.size() == 0 ? 0 : classifies.size();
  }
  
  @Override
  public Object getItem(int position) {
    return classifies.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ClassifyViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.outher_classify_item_layout, null);
      holder = new ClassifyViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ClassifyViewHolder) convertView.getTag();
    }
    // Set on every bind so a recycled row carries its current item, not the one it showed before.
    holder.classifyLayout.setTag(classifies.get(position));
    Glide.with(context)
        .load(classifies.get(position)
            .getImage())
        .into(holder.classifyImage);
    // A new click listener is set on each bind, and the adapter's listener field is read at click
    // time, so a listener set after the rows appear still takes effect.
    holder.classifyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(v);
        }
      }
    });
    return convertView;
  }
  
  /**
   * Receives the tapped layout view, whose tag is that row's GoodsDetailListBean.DataBean.
   */
  public interface OnClassifyClickListener {
    public void onItemClick(View view);
  }
  
  private class ClassifyViewHolder {
    private ImageView classifyImage;
    private LinearLayout classifyLayout;
    
    public ClassifyViewHolder(View view) {
      classifyImage = view.findViewById(R.id.imgOutherClassifyItem);
      classifyLayout = view.findViewById(R.id.lLOtherItem);
    }
  }
}
