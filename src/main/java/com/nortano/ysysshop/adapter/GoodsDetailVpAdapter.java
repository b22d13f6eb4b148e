/*
 * Shows a list of image sources given as strings, one per page, in a RecyclerView, loading each
 * into its page's ImageView with Glide.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortano.ysysshop.R;

import java.util.List;

public class GoodsDetailVpAdapter extends RecyclerView.Adapter {
    private String tag = GoodsDetailVpAdapter.class.getName();
    private Context context;
    private List<String>data;

    public GoodsDetailVpAdapter(Context context,List<String>data){
        this.context=context;
        this.data=data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Inflates one page from recyclervp_item_layout; onCreateViewHolder delegates here, and
     * viewType is ignored because every page uses the same layout.
     */
    public GoodsDetailViewHolder makeHolder(ViewGroup parent, int viewType) {
        return new GoodsDetailViewHolder(
                LayoutInflater.from(context).inflate(R.layout.recyclervp_item_layout,parent,false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a GoodsDetailViewHolder.
        bindHolder((GoodsDetailViewHolder) holder,position);
    }

    public void bindHolder(GoodsDetailViewHolder holder, int position) {
        // Glide is tied to the adapter's context, and loading into a reused ImageView replaces the
        // earlier request for that view.
        Glide.with(context).load(data.get(position)).into(holder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return makeHolder(parent,viewType);
    }

    public class GoodsDetailViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        public GoodsDetailViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imgGoodsDetail);
        }
    }
}
