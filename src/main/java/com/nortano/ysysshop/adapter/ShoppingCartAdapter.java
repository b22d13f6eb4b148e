/*
 * Drives a two-level cart list in which each group is a seller and each child is one cart line.
 * Every tap inside the rows goes through the single itemClickListener, which tells controls apart
 * by view id and by the tag each view gets while being bound. Selection is held in two places: as
 * flags on the beans, changed through CartManager, and in selectedKeys, which maps
 * "sellerID*childIndex" to the group index and is what checkout reads. Quantity changes queue up
 * in pendingCounts and are sent to the server only when a group header is drawn outside edit mode.
 * After each selection, quantity or delete change, the adapter asks CartManager for fresh totals
 * and passes them to cartListener.
 */
package com.nortano.ysysshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.cart.CartActionListener;
import com.nortano.ysysshop.cart.CartManager;
import com.nortano.ysysshop.cart.CartTotalsListener;
import com.nortano.ysysshop.customerview.ConfirmDialog;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SerializableHashMap;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 购物车数据集合适配器
 */
public class ShoppingCartAdapter extends BaseExpandableListAdapter {
    /**
     * Log tag passed to LogUtils.error in the request callbacks.
     */
    private String TAG = ShoppingCartAdapter.class.getSimpleName();

    /**
     * Groups in list order. The group and child indexes used in tags, in selectedKeys and in
     * deleteCart are all positions in this list, so they go stale whenever it changes shape.
     * setCarts stores the caller's list itself, and removeCart changes it in place.
     */
    private List<CartBean.DataBean> carts = new ArrayList<>();
    /**
     * Set from the CartManager result after each select action. imgSelectAll passes it in as the
     * current state, and setCarts resets it to false.
     */
    private boolean allSelected = false;//是否全选

    private Context context;
    private DeleteListener deleteListener;//删除操作接口
    /**
     * Receives the selected keys and the whole cart when tvSettlement is tapped. If it is unset,
     * tapping settlement opens nothing but still clears the selections.
     */
    private CartActionListener settlementListener;//结算操作接口
    private CartTotalsListener cartListener;//全选按钮与数量计算的监听

    //待更新的商品集合
    private HashMap<Integer, Integer> pendingCounts = new HashMap<>();
    //选中商品的key与其组位置
    private HashMap<String, Integer> selectedKeys = new HashMap<>();
    //待结算商品的cartId集合
    private List<Integer> settleIds = new ArrayList<>();
    //待结算商品的数量
    private List<Integer> settleCounts = new ArrayList<>();


    /**
     * The context is used to inflate rows, load images through Glide, and show the confirm dialog
     * and toasts.
     */
    public ShoppingCartAdapter(Context context) {
        this.context = context;
    }

    //商品item中每个控件的监听事件
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Tags tell this handler which line a tap means. Checkbox and delete views carry a
        // "group,child" string, add and reduce carry the CartsBean itself, and the store checkbox
        // and edit label carry the group index as an Integer.
        @Override
        public void onClick(View v) {
            TextView numText = null;
            switch (v.getId()) {
                //商品数量增加操作
                case R.id.imgAdd:
                    //商品数量textView
                    numText = ((View) v.getParent()).findViewById(R.id.tvGoodsSelectNum);
                    // changeCount updates the bean and writes the new number into numText. The
                    // count stored below is read back from that text, so it matches what the row
                    // shows.
                    CartManager.changeCount(true, (CartBean.DataBean.CartsBean) v.getTag(), numText);
                    //计算所点击项目总价与数量
                    notifyTotals();
                    //添加新的商品到更新集合中
                    int addedCartId = ((CartBean.DataBean.CartsBean) v.getTag()).getId();
                    int addedCount = Integer.parseInt(numText.getText().toString());
                    // Keyed by cart id, so repeated taps on one line keep only the latest count.
                    // For example, taps taking id 7 from 1 to 2 to 3 leave the single entry 7→3
                    // waiting to be sent.
                    pendingCounts.put(addedCartId, addedCount);
                    break;
                //点选购物车的每个商品item(点击商品选择按钮)
                case R.id.ivCheckGood:
                    //对这个节点点击选择按钮的判断
                    String[] poses = String.valueOf(v.getTag()).split(",");
                    //如果是以组位置开头
                    if (String.valueOf(v.getTag()).contains(",")) {
                        //分别获取组位置与子节点位置
                        int groupPos = Integer.parseInt(poses[0]);
                        // A tag of "1,3" gives group 1 and child 3.
                        int childPos = Integer.parseInt(poses[1]);
                        // The key is the seller id, a star and the child index, so seller 12,
                        // child 3 gives "12*3". The group index stored as the value lets checkout
                        // find the bean without searching for the seller.
                        String selectKey = String.valueOf(carts.get(groupPos).getSellerID()) + "*" + childPos;
                        // A key that is present means selected, so a second tap on the same
                        // checkbox removes it again.
                        if (selectedKeys.containsKey(selectKey)) {
                            selectedKeys.remove(selectKey);
                        } else {
                            selectedKeys.put(selectKey, groupPos);
                        }
                        //根据已选择的商品数量与计算器中的数量判断全选按钮的状态
                        allSelected = CartManager.selectChild(carts, groupPos, childPos);
                        //通知改变全选按钮的选中状态
                        notifySelection();
                        //计算所点击项目总价与数量
                        notifyTotals();
                        //刷新列表
                        notifyDataSetChanged();
                    }
                    // A tag without a comma reaches here with nothing changed.
                    break;
                //删除购物车中的一个商品
                case R.id.tvDeleteGoods:
                    //对这个节点点击删除的判断
                    String[] deletePoses = String.valueOf(v.getTag()).split(",");
                    //如果是以组位置开头
                    if (String.valueOf(v.getTag()).contains(",")) {
                        //分别获取组位置与子节点位置
                        int groupPos = Integer.parseInt(deletePoses[0]);
                        int childPos = Integer.parseInt(deletePoses[1]);
                        //删除商品
                        deleteCart(groupPos, childPos);
                    }
                    break;
                //商品数量减操作
                case R.id.imgReduce:
                    //找到商品数量TextView
                    numText = ((View) v.getParent()).findViewById(R.id.tvGoodsSelectNum);
                    //数量减少并刷新本地数量
                    CartManager.changeCount(false, (CartBean.DataBean.CartsBean) v.getTag(), numText);
                    //计算所点击项目总价与数量
                    notifyTotals();
                    //添加新的商品到更新集合中
                    int cartId = ((CartBean.DataBean.CartsBean) v.getTag()).getId();
                    int count = Integer.parseInt(numText.getText().toString());
                    // Same bookkeeping as for add: the latest count for each cart id waits in
                    // pendingCounts.
                    pendingCounts.put(cartId, count);
                    break;
                //店铺全选按钮
                case R.id.imgCheckStore:
                    // The store checkbox tag is the Integer group index, turned back into an int
                    // through its string form.
                    int groupPos = Integer.parseInt(String.valueOf(v.getTag()));
                    // selectGroup updates the bean flags. The loop below then copies each child's
                    // isChildSelected into selectedKeys, so the keys follow whatever state
                    // selectGroup left.
                    allSelected = CartManager.selectGroup(carts, groupPos);
                    //点击店铺全选，需要将其店铺下的子商品也处于选择状态
                    for (int childIndex = 0; childIndex < carts.get(groupPos).getCarts().size(); childIndex++) {
                        // The same "sellerID*childIndex" form as the child checkbox case, e.g.
                        // "12*0", "12*1", and so on for each line of the store.
                        String key = carts.get(groupPos).getSellerID() + "*" + childIndex;
                        if (!carts.get(groupPos).getCarts().get(childIndex).isChildSelected()) {
                            selectedKeys.remove(key);
                        } else {
                            selectedKeys.put(key, groupPos);
                        }
                    }
                    notifySelection();
                    notifyTotals();
                    //刷新列表
                    notifyDataSetChanged();
                    break;
                //编辑Group的状态，控制Group与Child的编辑状态
                case R.id.tvEditGoods:
                    // The edit label's tag is the group index.
                    int groupPosition = Integer.parseInt(String.valueOf(v.getTag()));
                    //改变编辑状态
                    boolean editStatus;
                    // Flips the group's edit flag. Every child gets the same value, so
                    // getChildView swaps the info and edit layouts for the whole store at once.
                    if (!carts.get(groupPosition).isEditing()) editStatus = true;
                    else editStatus = false;
                    //修改组件编辑状态
                    carts.get(groupPosition).setEditing(editStatus);
                    //遍历编辑店铺商品数组，改变商品的编辑状态
                    for (int childIndex = 0; childIndex < carts.get(groupPosition).getCarts().size(); childIndex++) {
                        carts.get(groupPosition).getCarts().get(childIndex).setEditing(editStatus);
                    }
                    // The redraw re-runs getGroupView. Any header drawn outside edit mode sends
                    // pendingCounts, so leaving edit mode here pushes the queued counts.
                    notifyDataSetChanged();
                    break;
                //购物车列表项下面的全选按钮
                case R.id.imgSelectAll:
                    // The tapped view is cast to ImageView, so this id must belong to an
                    // ImageView. selectAll receives the current flag and the button, and its
                    // result becomes the flag the loop below follows.
                    allSelected = CartManager.selectAll(carts, allSelected, (ImageView) v);
                    //刷新计算，使其数量与金额正确
                    notifyTotals();
                    //遍历购物车集合，全选时将商品都存入选择集合中，取消全选时都移出
                    for (int groupIndex = 0; groupIndex < carts.size(); groupIndex++) {
                        // Every line of every group gets its key added or removed to match the new
                        // flag.
                        for (int childIndex = 0; childIndex < carts.get(groupIndex).getCarts().size(); childIndex++) {
                            String key = carts.get(groupIndex).getSellerID() + "*" + childIndex;
                            if (allSelected) selectedKeys.put(key, groupIndex);
                            else selectedKeys.remove(key);
                        }
                    }
                    notifyDataSetChanged();
                    break;
                //进入结算页面
                case R.id.tvSettlement:
                    //将选中的商品遍历放入商品cartId与数量的集合中
                    Iterator<Map.Entry<String, Integer>> iterator = selectedKeys.entrySet().iterator();
                    // Keys come out in HashMap order, not list order, so settleIds and
                    // settleCounts follow that order.
                    while (iterator.hasNext()){
                        Map.Entry<String, Integer> entry = iterator.next();
                        //从选中key中获取子节点位置
                        int childPosition = Integer.parseInt(entry.getKey().toString().split("\\*")[1]);
                        // The stored value is the group index, so the seller id in the key is not
                        // needed to reach the bean.
                        int selectedGroupPos = Integer.parseInt(entry.getValue().toString());
                        settleIds.add(carts.get(selectedGroupPos).getCarts().get(childPosition).getId());
                        settleCounts.add(carts.get(selectedGroupPos).getCarts().get(childPosition).getCount());
                    }
                    // Packs the selected keys and the whole cart list for the checkout listener.
                    SerializableHashMap myMap = new SerializableHashMap();
                    //传递选中的商品key集合
                    myMap.setMap(selectedKeys);
                    //将购物车中选中的商品集合传递过去
                    myMap.setShopCartList(carts);
                    // Without a listener nothing opens, but the collections below are still
                    // cleared.
                    if (settlementListener != null){
                        settlementListener.goToCheckout(myMap);
                    }
                    //清除选中的商品cartId集合
                    settleIds.clear();
                    //清除选中的商品数量集合
                    settleCounts.clear();
                    //清除选择集合
                    selectedKeys.clear();
                    // Only the adapter's own collections are emptied here; the beans' selection
                    // flags are left as they are.
                    break;
            }
        }
    };

    //删除操作
    public interface DeleteListener{
        /**
         * Called only after the server answers a delete with code "1".
         */
        void onDeleted();
    }

    //删除点击事件的接口注册方法
    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    //结算点击事件接口注册方法
    public void setSettlementListener(CartActionListener settlementListener){
        this.settlementListener = settlementListener;
    }

    //购物车中点选GoodItem点击事件的接口注册方法
    public void setCartListener(CartTotalsListener cartListener){
        this.cartListener = cartListener;
    }

    //设置购物车集合
    public void setCarts(List<CartBean.DataBean> carts) {
        // The list is kept as given, without a copy. No redraw happens here, so the new list shows
        // after the caller's notifyDataSetChanged. pendingCounts is kept.
        this.carts = carts;
        //新加载的商品都未勾选，清除原来的选择
        selectedKeys.clear();
        allSelected = false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return carts.get(groupPosition).getCarts().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and hasStableIds is false, so the list does not track a row
        // across deletes.
        return childPosition;
    }

    //item的样式
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = null;
        GoodsViewHolder goodsHolder = null;
        // Reuses a recycled row together with the holder kept in its tag. A new row stores its new
        // holder there.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.shopcart_item_goods, parent, false);
            goodsHolder = new GoodsViewHolder(itemView);
            itemView.setTag(goodsHolder);
        } else {
            itemView = convertView;
            goodsHolder = (GoodsViewHolder) itemView.getTag();
        }
        //获取子节点Child
        CartBean.DataBean.CartsBean shopCart = carts.get(groupPosition).getCarts().get(childPosition);
        boolean isChildSelected = carts.get(groupPosition).getCarts().get(childPosition).isChildSelected();
        boolean isEditing = shopCart.isEditing();
        String price = shopCart.getPrice() + "";//商品的价格
        String name = carts.get(groupPosition).getCarts().get(childPosition).getTitle();

        goodsHolder.propertyText.setText(carts.get(groupPosition).getCarts().get(childPosition).getProperty());
        //设置GoodItem的tag以帮助点击时判断点击的是哪一项
        goodsHolder.checkIcon.setTag(groupPosition + "," + childPosition);
        goodsHolder.nameText.setText(name);
        goodsHolder.priceText.setText(price);
        //设置款数量
        goodsHolder.payCountText.setText(carts.get(groupPosition).getCarts().get(childPosition).getCount() + "");

        goodsHolder.countText.setText(String.valueOf(carts.get(groupPosition).getCarts().get(childPosition).getCount()));
        // Glide shows error_icon when the image cannot be loaded.
        Glide.with(context).load(carts.get(groupPosition).getCarts().get(childPosition).getImage())
                .error(R.mipmap.error_icon).into(goodsHolder.picIcon);

        // Add and reduce get the bean itself, so the quantity cases can change it and read its
        // cart id without positions.
        goodsHolder.addIcon.setTag(shopCart);
        goodsHolder.reduceIcon.setTag(shopCart);
        goodsHolder.deleteText.setTag(groupPosition + "," + childPosition);

        //设置勾选框的状态
        CartManager.setCheckIcon(isChildSelected, goodsHolder.checkIcon);
        //根据编辑状态显示编辑或者普通信息界面
        if (isEditing) {
            // In edit mode the info block is hidden and the edit block is shown; otherwise the
            // reverse.
            goodsHolder.infoLayout.setVisibility(View.GONE);
            goodsHolder.editLayout.setVisibility(View.VISIBLE);
        } else {
            goodsHolder.infoLayout.setVisibility(View.VISIBLE);
            goodsHolder.editLayout.setVisibility(View.GONE);
        }

        //每种控件添加监听
        goodsHolder.checkIcon.setOnClickListener(itemClickListener);
        goodsHolder.deleteText.setOnClickListener(itemClickListener);

        goodsHolder.addIcon.setOnClickListener(itemClickListener);
        goodsHolder.reduceIcon.setOnClickListener(itemClickListener);
        goodsHolder.infoLayout.setOnClickListener(itemClickListener);
        return itemView;
    }

    //获取每个Group下的商品数量
    @Override
    public int getChildrenCount(int groupPosition) {
        return carts.get(groupPosition).getCarts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return carts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return carts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView = null;
        StoreViewHolder storeHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the root of shopcart_item_store
            // are not applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.shopcart_item_store, null, false);
            storeHolder = new StoreViewHolder(itemView);
            itemView.setTag(storeHolder);
        } else {
            itemView = convertView;
            storeHolder = (StoreViewHolder) itemView.getTag();
        }
        //店铺名为空时显示默认名称
        if (carts.get(groupPosition).getShopName().equals("")){
            storeHolder.nameText.setText("示例店铺");
        }else {
            storeHolder.nameText.setText(carts.get(groupPosition).getShopName());
        }
        //根据是否选择赋予勾选框的状态
        CartManager.setCheckIcon(carts.get(groupPosition).isGroupSelected(), storeHolder.checkIcon);
        //根据是否编辑制定编辑按钮的文字
        if (carts.get(groupPosition).isEditing()) {
            storeHolder.editText.setText(R.string.over);
        } else {
            storeHolder.editText.setText(R.string.edit_string);
            //提交待更新的商品数据(编辑按钮修改文字时更新)
            if (!pendingCounts.isEmpty()) {
                Iterator<Map.Entry<Integer, Integer>> iterator = pendingCounts.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Integer> next = iterator.next();
                    // Each entry is sent as the form parameters cartID and count.
                    OkHttpUtils.post().url("http://shop.example/api/CartAPI/UpdateCount")
                            .addParams("cartID", next.getKey().toString())
                            .addParams("count", next.getValue().toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A network error is only logged, and the entries stay queued.
                                    LogUtils.error(TAG,"");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    handleResponse(response,id);
                                }

                                //加载json数据
                                public void  handleResponse(String json,int id){
                                    CommonResultBean commonResultBean = new Gson().fromJson(json,CommonResultBean.class);
                                    // Code "1" counts as success and clears the whole
                                    // pendingCounts map, not just this entry. Any other code shows
                                    // the server's msg as a toast and leaves the entries queued
                                    // for the next header redraw.
                                    if (commonResultBean.getCode().equals("1")){//修改成功
                                        //清空待更新数组
                                        pendingCounts.clear();
                                    }else {
                                        Toast.makeText(context,commonResultBean.getMsg(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        }
        // The store checkbox and edit label carry the Integer group index that the imgCheckStore
        // and tvEditGoods cases parse.
        storeHolder.checkIcon.setTag(groupPosition);
        storeHolder.checkIcon.setOnClickListener(itemClickListener);

        storeHolder.editText.setTag(groupPosition);
        storeHolder.editText.setOnClickListener(itemClickListener);
        storeHolder.nameText.setOnClickListener(itemClickListener);
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as list items; taps are handled by the listeners on the
        // views inside each row.
        return false;
    }

    /**
     * 删除这个商品
     * @param groupPosition
     * @param childPosition
     */
    private void deleteCart(final int groupPosition, final int childPosition) {
        // Asks for confirmation first. Nothing changes unless onConfirm runs.
        ConfirmDialog dialog = new ConfirmDialog(context,"温馨提示","确认删除该商品吗?","取消",
                "确定");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
            @Override
            public void onConfirm() {
                //获取当前待删除商品的cartId
                final int deleteCartId = carts.get(groupPosition).getCarts().get(childPosition).getId();
                //删除购物车中的一个商品
                OkHttpUtils.post().url("http://shop.example/api/CartAPI/Delete")
                        .addParams("cartID",String.valueOf(deleteCartId))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network error is only logged. The line has already been
                                // removed locally, because that removal runs right after the
                                // request is started, not after its reply.
                                LogUtils.error(TAG,"");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                handleResponse(response,id);
                            }

                            //处理json数据
                            public void handleResponse(String result,int id){
                                CommonResultBean commonResultBean = new Gson().fromJson(result,CommonResultBean.class);
                                if (commonResultBean.getCode().equals("1")){//删除成功
                                    // onDeleted runs only on server success.
                                    if (deleteListener != null){
                                        deleteListener.onDeleted();
                                    }
                                }else {
                                    Toast.makeText(context,commonResultBean.getMsg(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                //通过cartId删除计算器中对应的商品
                CartManager.deleteById(String.valueOf(carts.get(groupPosition).getCarts().get(childPosition).getId()));
                //将这个商品从集合中删除
                removeCart(groupPosition, childPosition);
                //位置已变，按勾选状态重建选择集合
                selectedKeys.clear();
                // Lines after the removed one shift down by one, and a group emptied by removeCart
                // moves every later group up, so old keys can point at the wrong line. Rebuilding
                // from isChildSelected fixes both cases. For example, removing child 1 of three
                // turns the old "12*2" into "12*1".
                for (int groupIndex = 0; groupIndex < carts.size(); groupIndex++) {
                    for (int childIndex = 0; childIndex < carts.get(groupIndex).getCarts().size(); childIndex++) {
                        if (carts.get(groupIndex).getCarts().get(childIndex).isChildSelected()) {
                            selectedKeys.put(carts.get(groupIndex).getSellerID() + "*" + childIndex, groupIndex);
                        }
                    }
                }
                //重新计算数据
                notifyTotals();
                //刷新列表适配器
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    //商品选择框的操作
    private void notifySelection() {
        if (cartListener != null) {
            // Tells the listener whether everything in the cart is now selected.
            cartListener.onSelectAllChanged(allSelected);
        }
    }

    //删除购物车集合中对应组位置与子节点位置的商品
    private void removeCart(int groupPosition, int childPosition) {
        // childPosition is an int, so this removes by index rather than by object.
        carts.get(groupPosition).getCarts().remove(childPosition);
        // An empty group is dropped, which shifts every later group index down by one.
        if (carts.get(groupPosition).getCarts().size() == 0) {
            carts.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    //计算所选择的项目总价格
    private void notifyTotals() {
        // calculateTotals is given only carts, not selectedKeys. A null result skips the callback.
        // Otherwise entries 0 and 1 go to onTotalsChanged in that order.
        String[] totals = CartManager.calculateTotals(carts);
        if (cartListener != null && totals != null) {
            cartListener.onTotalsChanged(totals[0], totals[1]);
        }
    }

    /**
     * Lets views outside the list, such as the select-all and settlement buttons that the switch
     * handles, share this listener.
     */
    public View.OnClickListener getItemClickListener(){
        return itemClickListener;
    }

    //购物视图GoodsItem的ViewHolder
    private class GoodsViewHolder {
        //选择框
        private ImageView checkIcon;
        //商品图片
        private ImageView picIcon;
        //数量增加按钮
        private ImageView addIcon;
        //数量减少按钮
        private ImageView reduceIcon;
        //商品名称
        private TextView nameText;
        //商品属性
        private TextView propertyText;
        //商品价格
        private TextView priceText;
        //商品原始价格，即没有折扣时的价格
        private TextView oldPriceText;
        //购买此类商品的数量
        private TextView payCountText;
        //商品点击数量
        private TextView countText;
        //商品删除操作
        private TextView deleteText;
        //商品点击信息
        private LinearLayout infoLayout;
        //商品编辑信息
        private RelativeLayout editLayout;

        /**
         * Looks up each view of a goods row once; getChildView keeps the holder in the row's tag.
         */
        public GoodsViewHolder(View view) {
            checkIcon = view.findViewById(R.id.ivCheckGood);
            picIcon = view.findViewById(R.id.imgGoodsPic);
            addIcon = view.findViewById(R.id.imgAdd);
            reduceIcon = view.findViewById(R.id.imgReduce);
            nameText = view.findViewById(R.id.tvGoodsName);
            priceText = view.findViewById(R.id.tvPriceCurr);
            // oldPriceText is then given a strike-through through its paint, which setFlags sets
            // to that one flag.
            oldPriceText = view.findViewById(R.id.tvPriceOld);
            //购买此类商品的数量
            payCountText = view.findViewById(R.id.tvGoodsPayNumber);
            countText = view.findViewById(R.id.tvGoodsSelectNum);
            deleteText = view.findViewById(R.id.tvDeleteGoods);
            //设置中划线
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            infoLayout = view.findViewById(R.id.llGoodInfo);
            editLayout = view.findViewById(R.id.rlEditStatus);
            propertyText = view.findViewById(R.id.tvProperty);

        }
    }

    //购物车列表ShopItem的ViewHolder
    private class StoreViewHolder {
        //店铺选择框
        private ImageView checkIcon;
        //店铺名称
        private TextView nameText;
        //编辑属性的显示内容
        private TextView editText;

        /**
         * Looks up each view of a store header once; getGroupView keeps the holder in the row's
         * tag.
         */
        public StoreViewHolder(View view) {
            checkIcon = view.findViewById(R.id.imgCheckStore);
            nameText = view.findViewById(R.id.tvStoreName);
            editText = view.findViewById(R.id.tvEditGoods);
        }
    }

}
