/*
 * Binds a list of shipping addresses to rows that show the consignee, phone, joined address and a
 * radio button for the default address, plus edit and delete actions. The hosting screen supplies
 * the list, picks the checked row with setSelectedPosition and registers four optional callbacks.
 * getView reads these fields on every bind and forwards each check or click to the matching
 * callback with the view involved. Row data travels in view tags: the radio carries its position,
 * and edit and delete carry the address bean, so callbacks recover the row with getTag.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private String tag = AddressAdapter.class.getSimpleName();
    private List<AddressBean.DataBean> addresses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each callback is optional: getView checks for null before calling, so an unset one just
     * drops the event.
     */
    private OnDefaultListener defListener;
    private OnCheckListener checkListener;
    private OnDeleteListener deleteListener;
    private OnEditListener editListener;
    /**
     * Index of the row whose radio is drawn checked; it defaults to 0, so the first row starts
     * checked. The setter does not refresh the list, so a new value shows only after
     * notifyDataSetChanged.
     */
    private int selectedPosition;



    public AddressAdapter(Context context, List<AddressBean.DataBean> addresses) {
        this.context = context;
        this.addresses = addresses;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnDefaultListener(OnDefaultListener defListener) {
        this.defListener = defListener;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return addresses.size()>0?addresses.size():0;
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.address_item_layout, null, false);
            holder = new AddressViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        // The position is stored on the radio so the default and check callbacks, which only
        // receive the view, can tell which row it belongs to.
        holder.defaultRadio.setTag(position);

        // A recycled view still has the previous bind's listener: drop it, so setChecked only draws.
        // checkListener gets the radio every time the selected row is bound.
        holder.defaultRadio.setOnCheckedChangeListener(null);
        if(selectedPosition==position){
            holder.defaultRadio.setChecked(true);
            if(checkListener!=null)
            checkListener.resultSetCheck(holder.defaultRadio);
        }else{
            holder.defaultRadio.setChecked(false);
        }

        holder.nameText.setText(addresses.get(position).getConsignee());
        holder.phoneText.setText(addresses.get(position).getPhone());
        // Province, city, area and street are joined in that order with tab characters between
        // them.
        holder.fullAddressText.setText(
                addresses.get(position).getProvice()+"\t"
                +addresses.get(position).getCity()+"\t"
                +addresses.get(position).getAreas()+"\t"
                +addresses.get(position).getStreet());
        // Attached after setChecked so binding never fires it; only a check to true reaches
        // defListener, and unchecking is ignored.
        holder.defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(defListener!=null)defListener.resultDef(buttonView);
                }
            }
        });

        // Tags are rewritten on every bind so a recycled row reports the address it shows now, not
        // the one it was inflated for.
        holder.editView.setTag(addresses.get(position));
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editListener!=null)editListener.resultEdit(v);
            }
        });

        holder.deleteView.setTag(addresses.get(position));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener!=null)deleteListener.resultDelete(v);
            }
        });
        return convertView;
    }

    public interface OnDefaultListener{void resultDef(View v);}
    public interface OnCheckListener{void resultSetCheck(View v);}
    public interface OnDeleteListener{void resultDelete(View v);}
    public interface OnEditListener{void resultEdit(View v);}

    /**
     * Caches the row's child views, looked up once when the row is inflated and reused on every
     * later bind of that view.
     */
    private class AddressViewHolder {
        private TextView nameText; //收货人姓名
        private TextView phoneText; //手机号
        private TextView fullAddressText; //完整地址
        private TextView editView;//编辑
        private TextView deleteView;//删除
        private RadioButton defaultRadio;//默认地址

        public AddressViewHolder(View view) {
            nameText = view.findViewById(R.id.tvReceiveName);
            phoneText = view.findViewById(R.id.tvReceiveAddress);
            fullAddressText = view.findViewById(R.id.tvReceiveAllAddress);
            editView = view.findViewById(R.id.tvEditAddress);
            deleteView = view.findViewById(R.id.tvDeleteAddress);
            defaultRadio = view.findViewById(R.id.rbtnDefAddress);
        }
    }
}
