/*
 * Binds bank cards to rows showing the bank name, a masked card number and a mark on the default
 * card, with tap areas to set a default or delete. The screen passes the list, moves the mark with
 * setDefaultPosition and registers the two callbacks. getView tags the set-default area with the
 * row's position and the delete area with the card bean, so each callback recovers the row from
 * the clicked view.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.BlankCardListBean;

import java.util.List;

public class BlankCardAdapter extends BaseAdapter {
    private String tag = BlankCardAdapter.class.getSimpleName();
    private List<BlankCardListBean.DataBean> cards;
    private Context context;
    private LayoutInflater inflater;
    private OnSetDefListener setDefListener;
    private OnDeleteListener deleteListener;
    private int defaultPosition;
    /**
     * Text for every row's set-default label. It is read when a row's holder is built, so a value
     * set later appears only on rows inflated afterward.
     */
    private String defaultLabel = "设为默认银行卡";

    public BlankCardAdapter(Context context, List<BlankCardListBean.DataBean> cards) {
        this.context = context;
        this.cards = cards;
        inflater = LayoutInflater.from(context);

    }

    /**
     * defaultPosition starts at 0: the server lists the default card first. This setter does not
     * refresh the list, so call notifyDataSetChanged after it.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnSetDefListener(OnSetDefListener setDefListener) {
        this.setDefListener = setDefListener;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    @Override
    public int getCount() {
        return cards.size() > 0 ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlankCardViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blankcardlist_item_layout, parent, false);
            holder = new BlankCardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BlankCardViewHolder) convertView.getTag();
        }
        // Every row first gets the un_def image so a recycled view that showed the default card
        // does not keep its mark; only the row at defaultPosition is switched to def below.
        for (int i = 0; i < cards.size(); i++) {
            holder.defaultImage.setImageResource(R.mipmap.un_def);
        }

        holder.nameText.setText(cards.get(position).getBankName());
        String num = cards.get(position).getBankCode().toString().trim();
        // Keeps the last four characters of the trimmed bank code, e.g. 6222000000001234 becomes
        // 1234 and shows after three masked groups; the code needs at least four characters.
        num = num.substring(num.length() - 4, num.length());
        holder.cardNumText.setText("****\t\t****\t\t****\t\t" + num);
        if (position == defaultPosition) {
            holder.defaultImage.setImageResource(R.mipmap.def);
        }

        // The position, not the bean, goes on this tag, so the set-default callback gets the row
        // index.
        holder.setDefLayout.setTag(position);
        holder.setDefLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setDefListener != null) setDefListener.resultSetDef(v);
            }
        });
        holder.deleteLayout.setTag(cards.get(position));
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) deleteListener.resultDelete(v);
            }
        });
        return convertView;
    }

    public interface OnDeleteListener {
        void resultDelete(View v);
    }

    public interface OnSetDefListener {
        void resultSetDef(View v);
    }

    /**
     * Child views looked up once per inflated row; defaultText is filled here and is not rebound
     * in getView.
     */
    private class BlankCardViewHolder {
        private ImageView defaultImage;
        private TextView defaultText;
        private TextView nameText;
        private TextView cardNumText;
        private RelativeLayout deleteLayout;
        private RelativeLayout setDefLayout;

        public BlankCardViewHolder(View view) {
            nameText = view.findViewById(R.id.tvBlankName);
            cardNumText = view.findViewById(R.id.tvCardNum);
            defaultImage = view.findViewById(R.id.imgDef);
            deleteLayout = view.findViewById(R.id.rlDelete);
            setDefLayout = view.findViewById(R.id.rlSetDef);
            defaultText = view.findViewById(R.id.tvDefBlank);
            defaultText.setText(defaultLabel);
        }
    }

}
