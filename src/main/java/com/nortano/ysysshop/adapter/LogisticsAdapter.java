/*
 * Lists the tracking entries of a shipment, one row per entry, each showing the station
 * description and its time in list order. Views are recycled through a holder stored in each row's
 * tag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.LogisticsBean;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List<LogisticsBean.DataBean.InfoBean> infos;
  
  /**
   * The list reference is kept as given, so later changes to it appear after the adapter is told
   * its data changed.
   */
  public LogisticsAdapter(Context context, List<LogisticsBean.DataBean.InfoBean> infos) {
    inflater = LayoutInflater.from(context);
    this.infos = infos;
  }
  
  @Override
  public int getCount() {
    return infos.size();
  }
  
  @Override
  public Object getItem(int position) {
    return infos.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    return infos.size();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LogisticsViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.logistics_item_layout, null, false);
      holder = new LogisticsViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (LogisticsViewHolder) convertView.getTag();
    }
    // Both texts are set on every bind, so a recycled row never keeps an earlier entry's text.
    holder.addressText.setText(infos.get(position).getAcceptStation());
    holder.timeText.setText(infos.get(position).getAcceptTime());
    return convertView;
  }
  
  private class LogisticsViewHolder {
    private TextView addressText;
    private TextView timeText;
    
    public LogisticsViewHolder(View view) {
      addressText = view.findViewById(R.id.tvLogisticsDetailAddress);
      timeText = view.findViewById(R.id.tvLogisticsDetailTime);
    }
  }
}
