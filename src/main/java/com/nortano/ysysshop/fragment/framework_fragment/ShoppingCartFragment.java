/*
 * Shows the shopping cart as an always-expanded grouped list, with a bottom bar for totals and
 * checkout and separate empty and loading layouts. onCreateView binds the views, builds the
 * adapter and starts an HTTP load of the cart. The reply is parsed with Gson, each item's id and
 * count are saved through CartManager, and the adapter is given the new groups. The adapter
 * reports totals and select-all changes back through a CartTotalsListener, and delete and checkout
 * come back through the interfaces this class implements. Reloads come from MainActivity through
 * refreshCart or from EventBus string messages, and a logout message empties the list locally.
 */
package com.nortano.ysysshop.fragment.framework_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.ShoppingCartAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.cart.CartActionListener;
import com.nortano.ysysshop.cart.CartManager;
import com.nortano.ysysshop.cart.CartTotalsListener;
import com.nortano.ysysshop.database.CartDatabase;
import com.nortano.ysysshop.listener.CartRefreshListener;
import com.nortano.ysysshop.ui.CheckOrdersActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.NetworkUtils;
import com.nortano.ysysshop.utils.SerializableHashMap;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * des:购物车界面
 */
public class ShoppingCartFragment extends BaseFragment implements ShoppingCartAdapter.DeleteListener, CartActionListener, CartRefreshListener {

    private ExpandableListView cartExpandableList;
    private ImageView selectAllImage;
    private TextView settlementButton;
    private TextView totalPriceText;
    private RelativeLayout bottomBar;
    private RelativeLayout emptyCartLayout;
    private String tag = ShoppingCartFragment.class.getSimpleName();
    /**
     * Groups shown in the list. A successful load replaces this list with the parsed one, and a
     * logout message clears it in place; the adapter receives it through setCarts in
     * updateCartView.
     */
    private List<CartBean.DataBean> cartData = new ArrayList<>();
    private RelativeLayout loadingLayout;
    private ShoppingCartAdapter adapter;


    /**
     * 根据购物车数量切换界面状态
     *
     * @param empty 是否是空状态
     */
    private void setEmptyState(boolean empty) {
        // Only these three views change here; the loading layout is shown and hidden by
        // loadCartData alone.
        if (empty) {
            //空状态
            cartExpandableList.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            cartExpandableList.setVisibility(View.VISIBLE);
            emptyCartLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化ExpandableListView
     */
    private void initListView() {
        // 隐藏系统自带的展开/收缩指示器
        cartExpandableList.setGroupIndicator(null);
        // The bottom bar stays hidden until a load finds at least one group.
        bottomBar.setVisibility(View.GONE);
        // 设置分组项的点击监听事件
        cartExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes every group click, so a group can never be collapsed;
                // together with expandAllGroups, every item stays visible.
                return true;// 拦截点击，分组不会被收起
            }
        });

    }

    /**
     * 从服务器加载购物车数据，更新cartData和bottom_bar等控件
     */
    private void loadCartData() {
        //显示加载布局
        loadingLayout.setVisibility(View.VISIBLE);
        // The request runs asynchronously, and the loading layout stays visible until one of the
        // two callbacks hides it.
        OkHttpUtils
                .get()//
                .url("http://api.shop.example/api/CartAPI/GetList")//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingLayout.setVisibility(View.GONE);
                        LogUtils.logError(tag, "请求购物车数据失败");
                        // A failed request keeps the saved cart items, as the list keeps its items.
                        Toast.makeText(loadingLayout.getContext(), "请求购物车数据失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingLayout.setVisibility(View.GONE);
                        // The saved cart items are cleared on each reply so that the ones saved below
                        // come only from this response; without it, ids from an earlier load would stay.
                        CartManager.clearCart();
                        Gson gson = new Gson();
                        //解析购物车数据
                        CartBean cartBean = gson.fromJson(response, CartBean.class);

                        // A code other than "1" counts as a failure: the server's message is shown
                        // as a toast and the list keeps whatever the adapter last received,
                        // although the list and bottom bar are switched to visible.
                        if (!cartBean.getCode().equals("1")) {
                            setEmptyState(false);
                            Toast.makeText(getActivity(), cartBean.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: code "1" with an empty data array shows the empty layout
                            // and saves no items, and cartData still becomes that empty list, so
                            // the adapter is cleared.
                            if (cartBean.getData().size() > 0) {
                                setEmptyState(false);
                            } else {
                                setEmptyState(true);
                            }
                            //保存每个购物车条目的id和数量
                            for (int i = 0; i < cartBean.getData().size(); i++) {
                                // Walks every item of every group and saves its id and count as
                                // strings; two groups holding 2 and 1 items save three entries.
                                for (int j = 0; j < cartBean.getData().get(i).getCarts().size(); j++) {
                                    CartManager.saveCartItem(String.valueOf(cartBean
                                                    .getData()
                                                    .get(i)
                                                    .getCarts()
                                                    .get(j)
                                                    .getId()),
                                            String.valueOf(cartBean
                                                    .getData()
                                                    .get(i)
                                                    .getCarts()
                                                    .get(j)
                                                    .getCount()));
                                }

                            }


                            // cartData takes the parsed groups, the bottom bar is shown only when
                            // there is at least one group, CartManager keeps the same group list,
                            // and the view is rebuilt.
                            if (cartBean.getCode().equals("1")) {
                                loadingLayout.setVisibility(View.GONE);
                                cartData = cartBean.getData();
                                if (cartData.size() == 0) {
                                    bottomBar.setVisibility(View.GONE);
                                } else {
                                    bottomBar.setVisibility(View.VISIBLE);
                                }
                                CartManager.saveCartData(cartBean.getData());
                                updateCartView();
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), cartBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 加载购物车cartAdapter数据
     */
    private void updateCartView() {
        // The adapter must have the new groups before expandAllGroups runs, so the expanded
        // indices refer to the current data.
        adapter.setCarts(cartData);
        adapter.notifyDataSetChanged();
        expandAllGroups();
    }

    private void expandAllGroups() {
        // Expands groups by index up to cartData's size; three groups expand 0, 1 and 2.
        for (int i = 0; i < cartData.size(); i++) {
            cartExpandableList.expandGroup(i);
        }
    }

    /**
     * 初始化adapter 并注册监听
     */
    private void initAdapter() {
        // The adapter must exist before registerListeners runs, which onCreateView calls later.
        adapter = new ShoppingCartAdapter(getActivity());
        cartExpandableList.setAdapter(adapter);
        // Clicks on both the select-all image and the settlement button go to the adapter's own
        // click listener.
        selectAllImage.setOnClickListener(adapter.getItemClickListener());
        settlementButton.setOnClickListener(adapter.getItemClickListener());
        adapter.setCartListener(new CartTotalsListener() {
            @Override
            public void onTotalsChanged(String totals, String totalsPrice) {

                // The count comes from the items CartManager saved during the most recent load.
                int count = CartManager.getCartCount();

                // When the network is unavailable, the empty layout is shown even if items are
                // saved, and the totals text is left unchanged.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    setEmptyState(true);
                } else {
                    if (count == 0) {
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);
                    }

                    // The adapter's values are inserted into the string resources; for example,
                    // totalsPrice "25.00" is placed into count_money for the total label, and
                    // totals goes into count_goods on the settlement button.
                    String textPrice = String.format(getResources()
                            .getString(R.string.count_money), totalsPrice);
                    String textCount = String.format(getResources()
                            .getString(R.string.count_goods), totals);
                    totalPriceText.setText(textPrice);
                    settlementButton.setText(textCount);
                }
            }

            @Override
            public void onSelectAllChanged(boolean selected) {
                CartManager.updateSelectAllState(selected, selectAllImage);
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        cartExpandableList = (ExpandableListView) view
                .findViewById(R.id.expandableListView);
        selectAllImage = (ImageView) view
                .findViewById(R.id.imgSelectAll);
        settlementButton = (TextView) view
                .findViewById(R.id.tvSettlement);
        totalPriceText = view.findViewById(R.id.tvTotal);
        bottomBar = view.findViewById(R.id.rlBottomBar);
        // The bottom bar and the empty layout both start hidden, so neither appears before the
        // first load chooses a state.
        bottomBar.setVisibility(View.GONE);
        emptyCartLayout = (RelativeLayout) view
                .findViewById(R.id.rlCartEmpty);
        emptyCartLayout.setVisibility(View.GONE);
        loadingLayout = view.findViewById(R.id.rlLoadCartLayout);
    }

    /**
     * 注册监听方法
     */
    private void registerListeners() {
        adapter.setSettlementListener(this);
        adapter.setDeleteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.shoppingcart_fragment_layout, null);
        //初始化数据库
        CartDatabase.init(getActivity().getApplicationContext());
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration is guarded because onCreateView can run again for a recreated view
            // while onDestroy unregisters only once; EventBus throws if the same subscriber is
            // registered twice.
            EventBus.getDefault().register(this);
        }
        //初始化控件
        bindViews(view);
        //初始化购物车适配器
        initAdapter();
        //配置expandableListView
        initListView();
        //加载网络数据
        loadCartData();
        //初始化刷新监听
        MainActivity.setCartListener(this);
        //注册listener
        registerListeners();
        return view;
    }


    @Override
    public void onDeleted() {
        // The Snackbar uses the bottom bar as its anchor view.
        Snackbar.make(bottomBar, "删除成功", Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * 去结算
     */
    @Override
    public void goToCheckout(SerializableHashMap smap) {// 传入已选择的购物车Item数据

        // With no selected items only a toast is shown; otherwise the selection is passed to
        // CheckOrdersActivity as the Serializable extra "selectCartBean".
        if (smap.getMap().isEmpty()) {
            Toast.makeText(getActivity(), "请选择产品", Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(getActivity(), CheckOrdersActivity.class);
            intent.putExtra("selectCartBean", smap);
            startActivity(intent);
        }
    }

    /**
     * 重置底部的金额数量统计并重新加载购物车
     */
    @Override
    public void refreshCart() {
        // The totals labels and the select-all icon are reset before the reload, because the
        // freshly loaded list starts with no selection.
        totalPriceText.setText("合计：¥0");
        settlementButton.setText("结算(0)");
        loadCartData();
        selectAllImage.setImageDrawable(getResources().getDrawable(R.mipmap.un_def));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy, not onDestroyView, which pairs with the isRegistered
        // guard in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收EventBus事件刷新购物车
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshShopcart(String message) {
        // Because the parameter type is String, every String posted on the default bus arrives
        // here; only these four messages trigger the reset and reload that refreshCart also does,
        // and any other string except "LogOut" is ignored.
        if (message.equals("订单提交完成") || message.equals("删除订单成功") || message.equals("结算返回")
                || message.equals("登录成功刷新数据")) {

            totalPriceText.setText("合计：¥0");
            settlementButton.setText("结算(0)");
            loadCartData();
            selectAllImage.setImageDrawable(getResources().getDrawable(R.mipmap.un_def));
        }
        // On "LogOut" only the local list is emptied and the list view and bottom bar hidden.
        // CartManager's saved items are not cleared here; the next load clears them.
        if (message.equals("LogOut")) {
            cartExpandableList.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            // The list is emptied in place and the adapter is then told to redraw.
            cartData.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
