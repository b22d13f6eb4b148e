/*
 * Shows one product's detail page. On create it finds a product id in whichever intent extra is
 * present, fetches the product JSON, and fills the header, image pager, rating bars and a hidden
 * specification popup; it also records a footprint. In the popup the user picks one value per
 * property type. onTabSelected joins the chosen value ids in type order and matches the result
 * against each SKU's property list to find the SKU id, stock, buy limit and reward. Cart, buy-now
 * and follow actions post form requests and act only when the returned code is "1". The share
 * buttons pass title, subtitle, link and thumbnail to WeChat, QQ, Qzone or Weibo. All of this
 * shares mutable fields, so showGoodsDetail must run before any popup, selection or share handler
 * touches the product.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yzl.lib.PullLeftToRefreshLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.mylhyl.superdialog.SuperDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.toast.style.StyleToast;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.GoodsDetailVpAdapter;
import com.nortano.ysysshop.adapter.SlideFragmentPagerAdapter;
import com.nortano.ysysshop.adapter.PopupTabAdapter;
import com.nortano.ysysshop.base.TransparentBaseActivity;
import com.nortano.ysysshop.bean.AddCartResultBean;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.nortano.ysysshop.bean.EventBusBean;
import com.nortano.ysysshop.bean.GoodsDetailBean;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.bean.GoodsListBean;
import com.nortano.ysysshop.customerview.DragScrollDetailsLayout;
import com.nortano.ysysshop.customerview.EvaluateProgressBar;
import com.nortano.ysysshop.customerview.ScrollViewExtend;
import com.nortano.ysysshop.fragment.detail_fragment.GoodsDetailFragment;
import com.nortano.ysysshop.imageloder.ThumbTransformation;
import com.nortano.ysysshop.utils.AnimUtil;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity registers itself for every listener it implements: clicks, the follow checkbox,
 * pull refresh, Weibo responses, popup tab selection, drag-detail slides and scroll changes.
 * Several of these callbacks have empty bodies, so they only satisfy the interfaces.
 */
public class GoodsDetailActivity extends TransparentBaseActivity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener , PullLeftToRefreshLayout.OnRefreshListener , IWeiboHandler.Response , PopupTabAdapter.TabSelectListener,  DragScrollDetailsLayout.OnSlideDetailsListener , ScrollViewExtend.ScrollViewListener {
    private LinearLayout popupAddCartLayout;
    private GoodsListBean searchGoodsBean;
    private ListView attrListView;
    private Thread animationThread;
    /**
     * Passed to PopupTabAdapter together with attrDataList, and appended to in buildPropertyLists.
     * The adapter sees later changes because it holds this same list instance.
     */
    private List<HashMap<String, Integer>> attrSubDataList;
    private Button buyImmediatelyButton;
    private DragScrollDetailsLayout dragScrollLayout;
    private List<GoodsDetailBean.PropertyBean> propertyList;
    private RelativeLayout loadingLayout;
    /**
     * Holds the property type names in reverse order. onTabSelected removes each type once it is
     * picked, so what is left names the types still to choose, for the prompt and the
     * incomplete-selection toast.
     */
    private List<String> reversedTypeNames;
    /**
     * SKUs from the product response. applySkuAt receives an index into this list, and
     * onTabSelected reads each SKU's property id list to build comparison keys.
     */
    private List<GoodsDetailBean.SkuBean> skuList;
    private View specPopupView;
    private IWXAPI wxApi;
    private PopupWindow specPopup;
    private PopupWindow sharePopup;
    /**
     * Property type names in response order. A type's index here is its key in selectedSkuMap and
     * its position in the concatenated selection key that is matched against SKUs.
     */
    private List<String> typeNameList;
    private HashMap<String, List<HashMap<String, Integer>>> typeToMapsMap;
    private Button addCartButton;
    private Button buyButton;
    private ImageView addNumberImage;
    private ImageView minusNumberImage;
    private ImageView topPullImage;
    private String logTag = GoodsDetailActivity.class.getName();
    private TextView mainTitleView;
    private TextView subTitleView;
    private TextView practicePriceView;
    private TextView marketPriceView;
    private TextView salesView;
    private TextView popupPriceText;
    private TextView popupStockText;
    private TextView popupAttrSelectText;
    private TextView buyLimitText;
    private TextView rewardXibiText;
    private TextView buyNumberText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Product-level stock, refreshed by updatePopupPriceStock each time the popup opens. The plus
     * button uses it as the cap when the product has no properties.
     */
    private int productStock;
    private int popupGravity;
    private RelativeLayout shareLayout;
    private RelativeLayout followLayout;
    private ImageView popupThumbImage;
    private Tencent tencentApi;
    private IWeiboShareAPI weiboApi;
    private View sharePopupView;
    private ImageView qqFriendShareImage;
    private ImageView qzoneShareImage;
    private ImageView wechatFriendShareImage;
    private ImageView wechatGroupShareImage;
    private ImageView sinaShareImage;
    private CheckBox followCheckBox;
    private RelativeLayout addCartLayout;
    private RelativeLayout buyNowLayout;
    /**
     * Cleared in onDestroy. Both timer tasks check it on every tick and cancel progressTimer once
     * it is false, which ends the rating-bar animation.
     */
    private boolean isActive = true;
    private StringBuilder selectedNameBuilder; // 被选择的       类型+一个值
    private StringBuilder typeNamesBuilder; // 所以类型         类型
    /**
     * Rebuilt from selectedSkuMap's values after every tab pick. It is used only to print the type
     * and value of every choice once all types are chosen.
     */
    private List<Integer> selectedIds;
    private String selectedType;
    private String selectedValue;
    /**
     * Maps a value name to the name of the type it belongs to. Filled by indexProperties and read
     * when composing the "chosen" summary.
     */
    private HashMap<String, String> subNameToTypeMap;
    /**
     * Maps a type's index in typeNameList to the value id chosen for it. There is at most one
     * entry per type, so picking a new value for the same type overwrites the old one; its size
     * reaching typeNameList.size() means every type has a choice.
     */
    private HashMap<Integer, Integer> selectedSkuMap;
    /**
     * Value name to value id. onTabSelected uses it to turn the tapped value's name into the id
     * that SKUs reference.
     */
    private HashMap<String, Integer> nameToIdMap;
    private HashMap<Integer, String> idToNameMap;
    /**
     * Scratch list of per-SKU concatenated property keys. onTabSelected refills it and clears it
     * when a match is applied.
     */
    private List<String> skuPropertyKeys;
    private List<HashMap<String, Integer>> propertyMapList;
    private List<HashMap<String, Object>> attrDataList;
    private PopupTabAdapter attrAdapter;
    /**
     * Set to true on the first tab pick. While it is false, isSelectionIncomplete reports the full
     * list of type names.
     */
    private boolean selectionComplete;
    /**
     * Becomes true once selectedSkuMap covers every type. isSelectionIncomplete then lets quantity
     * changes and cart adds through.
     */
    private boolean allSelected;
    /**
     * Set from the loaded product's id in showGoodsDetail. It is the productID that goods2ShopCart
     * sends when a SKU is involved.
     */
    private int productId;
    private int goodsId;
    /**
     * Starts at 1 in the constructor. The minus button never takes it below 1, and the plus button
     * caps it by stock or buy limit.
     */
    private int buyCount;
    private int buyLimitCount;
    private GoodsDetailBean goodsDetailBean;
    private GoodsDetailBean.ProductBean productBean;
    private GoodsListBean goodsListData;
    private GoodsDetailListBean.DataBean goodsLinkData;
    private ImageObject weiboImage;
    private List<String> detailImageUrls;
    /**
     * The product id taken from the launch intent, as a string. It stays empty when no extra
     * supplied one; in that case nothing is fetched and follow changes are ignored.
     */
    private String goodsLinkId = "";
    private GoodsDetailVpAdapter detailPagerAdapter;
    private RecyclerViewPager recyclerPager;
    private PullLeftToRefreshLayout refreshLayout;
    // 踪脚印id
    private int footprintId;
    // 关注GoodsId
    private int mFollowId;
    private RelativeLayout specificationLayout;
    private ScrollViewExtend scrollView;
    /**
     * Kept as doubles so the rating-percentage divisions in startEvaluateAnimation are
     * floating-point rather than integer divisions.
     */
    private double commentCount;
    private double praiseCount;
    private double normalCount;
    private double badCount;
    private EvaluateProgressBar badProgress;
    private EvaluateProgressBar generalProgress;
    private EvaluateProgressBar niceProgress;
    private RelativeLayout selectNumberLayout;
    /**
     * Stock of the SKU last applied by applySkuAt. While it is 0, updatePopupPriceStock shows the
     * product-level stock instead.
     */
    private int selectedStock;
    /**
     * Whole-number target percentages for the three rating bars. progressHandler moves each bar
     * down to its value.
     */
    private int nicePercent;
    private int generalPercent;
    private int badPercent;

    /**
     * The ACTION_ constants are blank finals, so they have to be assigned here. 0, 1 and 2 are the
     * values showActionPopup branches on. buyCount starts at 1 and firstLoad starts true, so the
     * follow checkbox stays inert until the product arrives.
     */
    public GoodsDetailActivity() {
        this.ACTION_SPECIFICATIONS = 0;
        this.ACTION_ADD_TO_CART = 1;
        this.goodsLinkId = "";
        this.firstSpecBuild = true;
        this.buyCount = 1;
        this.selectedSkuIndex = 0;
        this.firstLoad = true;
        this.ACTION_BUY_NOW = 2;
    }
    /**
     * WeChat share targets used by downloadShareBitmap and mapped in shareToWeChat: SESSION goes
     * to a chat and TIMELINE goes to the moments feed.
     */
    private static int SCENE_SESSION = 0;
    private static int SCENE_TIMELINE = 1;
    private final int ACTION_SPECIFICATIONS;
    private final int ACTION_ADD_TO_CART;
    private boolean buyLimited;
    private boolean firstSpecBuild;// init popup window, only call Once
    /**
     * Index into skuList of the SKU last applied by applySkuAt.
     */
    private int selectedSkuIndex;
    /**
     * Stays true until showGoodsDetail has run. onCheckedChanged ignores checkbox changes while it
     * is true, so the checkbox state set from the server never sends a collection request.
     */
    private boolean firstLoad;
    private final int ACTION_BUY_NOW;

    // 显示分享弹出框
    private void showSharePopup() {
        // A new PopupWindow is built on every call, always around the same sharePopupView that
        // findViews inflated once.
        sharePopup = new PopupWindow(this);
        sharePopup.setContentView(sharePopupView);
        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set after the null one, so the outside-touch setting below can
        // dismiss the popup.
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#FFFFFF"));
        sharePopup.setBackgroundDrawable(cd);
        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // sets alpha back to 1 so the page does not stay dimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // The shared popupGravity field picks both the slide-in animation built by AnimUtil and
        // the bottom anchoring used in showAtLocation.
        popupGravity = Gravity.BOTTOM;
        sharePopup.getContentView().startAnimation(AnimUtil.createPopupAnimation(GoodsDetailActivity.this, popupGravity));

        sharePopup.showAtLocation(LayoutInflater.from(this).inflate(
                R.layout.activity_goods_detail, null), popupGravity, 0, 0);

    }

    /**
     * Returns true after showing a toast when the SKU choice is not finished. Before any pick the
     * toast lists every type name from typeNamesBuilder. After at least one pick it lists only the
     * types still missing, from selectedNameBuilder. It returns false only when every type has a
     * value.
     */
    private boolean isSelectionIncomplete() {
        boolean incomplete = true;
        if (!selectionComplete) {
            Log.i(logTag, "checkSelect:!isSelect " + selectionComplete);
            Toast.makeText(this, "请选择完整套餐: " + typeNamesBuilder.toString(), Toast.LENGTH_SHORT).show();
        } else if (!allSelected) {
            Log.i(logTag, "checkSelect:!22222isSelect " + selectionComplete);
            Toast.makeText(this, "请选择完整套餐: " + selectedNameBuilder.toString(), Toast.LENGTH_SHORT).show();
        } else {
            incomplete = false;
        }
        return incomplete;
    }

    /**
     * Refreshes the popup header from productBean, so it requires showGoodsDetail to have run. If
     * no SKU with nonzero stock has been applied, selectedStock is 0 and the text shows
     * productStock. For example, SKU stock 7 shows 7, while an unapplied selection with product
     * stock 30 shows 30.
     */
    private void updatePopupPriceStock() {
        Glide.with(this).load(this.productBean.getThumbnail())
                .bitmapTransform(new ThumbTransformation(this)).into(popupThumbImage);
        popupPriceText.setText("\u00a5 " + String.valueOf(productBean.getPrice()));
        this.productStock = this.productBean.getStock();
        if (selectedStock == 0) {
            popupStockText.setText("\u5e93\u5b58" + String.valueOf(productStock) + "\u4ef6");
        } else {
            popupStockText.setText("\u5e93\u5b58" + String.valueOf(selectedStock) + "\u4ef6");
        }
    }

    /**
     * 将图片缩放到指定宽高
     *
     * @param origin 原图
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width,
                (float) newHeight / height);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Builds a WeChat web-page message for the product's mobile page, with the product id appended
     * to the link. The title is the product title and the description is the subtitle. The
     * downloaded bitmap is shrunk to 100x100 before being used as the thumbnail.
     */
    private void shareToWeChat(int scene, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://m.shop.example/productinfo?id="
                + goodsDetailBean.getProduct().getId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = goodsDetailBean.getProduct().getTitle();
        msg.description = goodsDetailBean.getProduct().getSubTitle();

        Bitmap bitmap = scaleBitmap(bmp, 100, 100);
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time gives each request a distinct transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any scene value other than SCENE_SESSION is sent as a timeline share.
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    // 添加脚印
    private void addFootprint(String goodsId) {
        OkHttpUtils.post().url("http://www.shop.example/api/FootprintAPI/Add")
                .addParams("productID", goodsId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(logTag,
                                "\u6dfb\u52a0\u8db3\u8ff9\u63a5\u53e3" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();

                        CommonResultBean result = gson.fromJson(response,
                                CommonResultBean.class);
                        if (result.getCode().equals("1")) {
                            EventBus.getDefault().post("\u6dfb\u52a0\u8db3\u8ff9\u6210\u529f");
                        }
                    }
                });
    }

    /**
     * Downloads the thumbnail and only then shares to WeChat, because the message needs a bitmap
     * for its thumbnail. A failed download does nothing, and the share popup stays open.
     */
    private void downloadShareBitmap(String imgUrl, final int scene) {
        OkHttpUtils.get().url(imgUrl).build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, int id) {
                        shareToWeChat(scene, bitmap);
                        sharePopup.dismiss();
                    }
                });
    }

    /**
     * Adding and removing a favourite use different parameter names: "productID" when followFlag
     * is true and "id" otherwise. Both send goodsId, which is set when the product loads. On
     * success it posts a String EventBus event and shows a toast that depends on the direction;
     * otherwise it shows the server's message.
     */
    private void toggleCollection(String url, final boolean followFlag) {

        String idParamName = "id";
        if (followFlag) {
            idParamName = "productID";
        }
        OkHttpUtils.post().url(url).addParams(idParamName, String.valueOf(goodsId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(logTag,
                        "\u6536\u85cf\u6216\u8005\u53d6\u6d88\u6536\u85cf\u8bf7\u6c42\u5931\u8d25" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                CommonResultBean bean = gson.fromJson(response,
                        CommonResultBean.class);
                if (bean.getCode().equals("1")) {
                    EventBus.getDefault().post("取消或者添加关注完成");
                    if (followFlag) {
                        Toast.makeText(GoodsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GoodsDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GoodsDetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Turns each property type into one adapter row: a map whose "type" key holds the type name
     * and whose "lable" key holds the list of value names. It notifies attrAdapter afterwards so
     * the popup list redraws. showActionPopup runs this once only, because attrDataList is
     * appended to and never cleared.
     */
    private void buildPropertyLists(List<GoodsDetailBean.PropertyBean> propertyList) {
        List<String> typeLabelList = null;
        HashMap<String, Object> typeLabelMap = null;
        HashMap<String, Integer> propertyIdMap = null;
        // 属性总个数
        for (int i = 0; i < propertyList.size(); i++) {
            typeLabelMap = new HashMap<String, Object>();
            propertyIdMap = new HashMap<String, Integer>();
            typeLabelList = new ArrayList<String>();

            typeLabelMap.put("type", propertyList.get(i).getName());
            // 子属性集合
            for (int j = 0; j < propertyList.get(i).getSub().size(); j++) {
                typeLabelList.add(propertyList.get(i).getSub().get(j).getName());
                propertyIdMap.put(propertyList.get(i).getSub().get(j).getName(), propertyList.get(i).getSub().get(j).getId());
            }
            typeLabelMap.put("lable", typeLabelList);
            attrDataList.add(typeLabelMap);
        }
        attrSubDataList.add(propertyIdMap);// propertyIdMap数组
        attrAdapter.notifyDataSetChanged();

        // A product with no properties gets an empty selection prompt.
        if (propertyList.size() == 0) {
            popupAttrSelectText.setText("");
        }
    }

    /**
     * Either part of the Weibo message can be left out through the flags. The only call site in
     * this class passes true for both, after downloadWeiboImage has filled weiboImage.
     */
    private void shareToWeibo(boolean hasText, boolean hasImage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = buildWeiboText();
        }
        if (hasImage) {
            weiboMessage.imageObject = weiboImage;
        }
        SendMultiMessageToWeiboRequest weiboRequest = new SendMultiMessageToWeiboRequest();
        weiboRequest.transaction = String.valueOf(System.currentTimeMillis());
        weiboRequest.multiMessage = weiboMessage;
        weiboApi.sendRequest(this, weiboRequest);
    }

    /**
     * Fetches the product by id. An empty response body is ignored and errors are only logged, so
     * the page stays unfilled in both cases. On success goodsId is set before showGoodsDetail
     * fills the views.
     */
    private void loadGoodsDetail(final String goodId) {
        OkHttpUtils.get().url("http://www.shop.example/api/ProductAPI/GetProduct").addParams("id", goodId).build().execute(new StringCallback() {
            public void onError(Call call, Exception exc, int id) {
                LogUtils.e(logTag, "请求商品详情网络数据错误" + exc.getMessage());
            }

            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    goodsDetailBean = new Gson().fromJson(response, GoodsDetailBean.class);
                    goodsId = goodsDetailBean.getProduct().getId();
                    showGoodsDetail(goodsDetailBean);
                }
            }
        });
    }

    // 更新购物车数量后进入订单确认
    private void goToCheckOrders(String cartId) {
        OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/UpdateCount")
                .addParams("cartID", cartId)
                .addParams("count", String.valueOf(buyCount)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(logTag,
                                "\u66f4\u65b0\u8d2d\u7269\u8f66\u6570\u91cf\u8bf7\u6c42\u5931\u8d25");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        CommonResultBean result = gson.fromJson(response, CommonResultBean.class);

                        if (result.getCode().equals("1")) {
                            Intent intent = new Intent(GoodsDetailActivity.this,
                                    CheckOrdersActivity.class);
                            intent.putExtra("goodsID", cartId);// cartId
                            startActivity(intent);
                        } else {
                            Toast.makeText(GoodsDetailActivity.this, result.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * type selects the popup mode. SPECIFICATIONS shows the buy button but opens nothing when the
     * product has no properties. ADD_TO_CART shows the cart buttons, and with no properties it
     * adds one item straight to the cart without a popup. BUY_NOW always opens the popup with the
     * buy button. Nothing happens until goodsDetailBean has loaded.
     */
    private void showActionPopup(int type) {
        if (goodsDetailBean != null) {
            if (type == ACTION_SPECIFICATIONS) {// 显示规格
                if (goodsDetailBean.getProperty().size() > 0) {
                    popupAddCartLayout.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else if (type == ACTION_ADD_TO_CART) {// 加入购物车
                if (goodsDetailBean.getProperty().size() > 0) {
                    buyButton.setVisibility(View.GONE);
                    popupAddCartLayout.setVisibility(View.VISIBLE);
                } else {
                    goods2ShopCart(false);
                    return;
                }
            } else if (type == ACTION_BUY_NOW) {//直接购买
                popupAddCartLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.VISIBLE);
            }
            // A new PopupWindow wraps the same specPopupView each time, so earlier selections and
            // the quantity carry over between openings.
            specPopup = new PopupWindow(this);
            specPopup.setContentView(specPopupView);
            specPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            specPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            specPopup.setBackgroundDrawable(null);
            specPopup.setFocusable(true);
            // Transparent background, set for the same outside-touch dismissal as the share popup.
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
            specPopup.setBackgroundDrawable(cd);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            specPopup.setOutsideTouchable(true);
            specPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            popupGravity = Gravity.BOTTOM;

            specPopup.getContentView().startAnimation(
                    AnimUtil.createPopupAnimation(GoodsDetailActivity.this, popupGravity));

            specPopup.showAtLocation(LayoutInflater.from(this).inflate(
                    R.layout.activity_goods_detail, null), popupGravity, 0,
                    0);

            // Called after showing so the header reflects the latest product data and any SKU
            // already applied.
            updatePopupPriceStock();

            // Building the property rows only once keeps repeated openings from appending
            // duplicate rows to attrDataList.
            if (firstSpecBuild) {
                buildPropertyLists(propertyList);
                firstSpecBuild = false;
            }
        }

    }

    /**
     * Downloads the thumbnail first because the Weibo message carries the image as a bitmap. The
     * loading overlay, which onClick shows, is hidden on both success and failure.
     */
    private void downloadWeiboImage(final String imgUrl) {
        OkHttpUtils.get().url(imgUrl).build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, int id) {
                        loadingLayout.setVisibility(View.GONE);
                        weiboImage = new ImageObject();
                        weiboImage.setImageObject(bitmap);

                        shareToWeibo(true, true);
                    }
                });
    }

    /**
     * Applies the SKU at the given skuList index. It updates the stock text and selectedStock,
     * which caps the plus button. A buy limit above 0 turns on the limit path in onClick and shows
     * the limit text. A reward above 0 shows the reward text; otherwise that view becomes
     * INVISIBLE, so it keeps its space in the layout.
     */
    private void applySkuAt(int position) {
        selectedSkuIndex = position;
        selectedStock = skuList.get(position).getStock();

        popupStockText.setText("\u5e93\u5b58" + selectedStock + "\u4ef6");

        if (skuList.get(position).getBuyLimit() > 0) {
            buyLimited = true;
            buyLimitText.setVisibility(View.VISIBLE);
            buyLimitText.setText("\u9650\u8d2d" + skuList.get(position).getBuyLimit() + "\u4ef6");
            buyLimitCount = skuList.get(position).getBuyLimit();
        } else {
            buyLimited = false;
            buyLimitText.setVisibility(View.GONE);
        }

        if (skuList.get(position).getRewardXibi() > 0) {
            rewardXibiText.setVisibility(View.VISIBLE);
            rewardXibiText.setText("\u8d60\u9001\u559c\u5e01" + skuList.get(position).getRewardXibi() + "\u679a");
        } else {
            rewardXibiText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the app with Weibo and creates the Tencent instance on the application context.
     * Both are needed before the QQ, Qzone and Weibo share buttons can work.
     */
    private void initShareSdks() {
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
                getApplicationContext());
    }

    /**
     * Only runs when onCreate found a product id. Until then wxApi stays null.
     */
    private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Must run after initAdapters: attrAdapter is created there, and setTabListener would fail on
     * null without it. Through the tab listener, value picks in the popup reach onTabSelected.
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        dragScrollLayout.setOnSlideDetailsListener(this);
        specificationLayout.setOnClickListener(this);

        scrollView.setScrollViewListener(this);
        viewPager.setAdapter(new SlideFragmentPagerAdapter(
                getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        attrAdapter.setTabListener(this);

    }

    /**
     * 初始化一些适配器、设置一些控件(监听和属性)
     */
    private void initAdapters() {
        selectedNameBuilder = new StringBuilder();
        typeNameList = new ArrayList<String>();
        skuPropertyKeys = new ArrayList<String>();
        subNameToTypeMap = new HashMap<String, String>();
        selectedIds = new ArrayList<Integer>();
        idToNameMap = new HashMap<Integer, String>();
        selectedSkuMap = new HashMap<Integer, Integer>();
        reversedTypeNames = new ArrayList<String>();

        typeToMapsMap = new HashMap<String, List<HashMap<String, Integer>>>();
        propertyMapList = new ArrayList<HashMap<String, Integer>>();
        nameToIdMap = new HashMap<String, Integer>();

        attrDataList = new ArrayList<HashMap<String, Object>>();
        attrSubDataList = new ArrayList<HashMap<String, Integer>>();

        detailImageUrls = new ArrayList<String>();
        // Strikes through the market price so it reads as the original price beside the selling
        // price.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // StaggeredGridLayoutManager takes the span count first and the orientation second.
        // VERTICAL is 1 and HORIZONTAL is 0, so this gives a single span scrolling horizontally,
        // which suits a pager.
        recyclerPager.setLayoutManager(new StaggeredGridLayoutManager(
                StaggeredGridLayoutManager.VERTICAL,
                StaggeredGridLayoutManager.HORIZONTAL));

        // The adapter holds the same detailImageUrls list, so showGoodsDetail only appends URLs
        // and notifies.
        detailPagerAdapter = new GoodsDetailVpAdapter(GoodsDetailActivity.this, detailImageUrls);

        recyclerPager.setAdapter(detailPagerAdapter);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorHeight(0);

        attrAdapter = new PopupTabAdapter(this, attrDataList,
                attrSubDataList);
        fixListViewHeight(attrListView);
        attrListView.setAdapter(attrAdapter);
    }

    /**
     * 初始化View
     */
    private void findViews() {
        // 规格弹出框布局 //商品信息  goods_specification_popupwindow_layout
        specPopupView = LayoutInflater.from(this).inflate(
                R.layout.goods_specification_popupwindow_layout, null);
        // 分享弹出框布局
        sharePopupView = LayoutInflater.from(this).inflate(
                R.layout.share_popup_layout, null);
        qqFriendShareImage = (ImageView) sharePopupView
                .findViewById(R.id.imgQQFriendShare);
        qqFriendShareImage.setOnClickListener(this);
        qzoneShareImage = (ImageView) sharePopupView
                .findViewById(R.id.imgQzone);
        qzoneShareImage.setOnClickListener(this);
        wechatFriendShareImage = (ImageView) sharePopupView
                .findViewById(R.id.imgWechatFriendShare);
        wechatFriendShareImage.setOnClickListener(this);
        wechatGroupShareImage = (ImageView) sharePopupView
                .findViewById(R.id.imgWechatGroupShare);
        wechatGroupShareImage.setOnClickListener(this);
        sinaShareImage = (ImageView) sharePopupView
                .findViewById(R.id.imgSinaWeiboShare);
        sinaShareImage.setOnClickListener(this);


        scrollView = findViewById(R.id.scrollViewExtend);
        // 刷新部件
        refreshLayout = findViewById(R.id.pullLeftToRefreshGD);
        // recyclerView
        recyclerPager = findViewById(R.id.recyclerViewPagerGD);
        // 拖动的scrollview父控件
        dragScrollLayout = findViewById(R.id.dragScrollDetailsLayout);
        // 进入规格包里面的relativeLayout
        specificationLayout = findViewById(R.id.include_specifications).findViewById(R.id.rLIntoSpecifications);
        // 加载中控件
        loadingLayout = findViewById(R.id.rlLoadingView);
        // The loading overlay starts hidden. Only the Weibo share shows it, and downloadWeiboImage
        // hides it again.
        loadingLayout.setVisibility(View.GONE);
        // baseMsg
        findBaseMsgViews();
        // 评价
        findEvaluateViews();
        // 弹出框控件
        findPopupViews();
        // 规格标签
        tabLayout = findViewById(R.id.tabLayoutGoodsDetail);
        viewPager = findViewById(R.id.viewPagerGoodsDetail);
        // 顶部的下拉图片
        topPullImage = findViewById(R.id.include_footpull).findViewById(R.id.imgTopPull);

        shareLayout = findViewById(R.id.rlShare);
        shareLayout.setOnClickListener(this);
        followLayout = findViewById(R.id.rlFollow);
        followCheckBox = findViewById(R.id.cbFollow);
        followCheckBox.setOnCheckedChangeListener(this);
        addCartLayout = findViewById(R.id.rlAddShoppingCar);
        addCartLayout.setOnClickListener(this);
        buyNowLayout = findViewById(R.id.rlImmediatelyBuy);
        buyNowLayout.setOnClickListener(this);
    }

    /**
     * 初始化规格的弹出框控件
     */
    private void findPopupViews() {
        ImageView imgClose = specPopupView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        popupThumbImage = specPopupView.findViewById(R.id.imgPwIcon);
        attrListView = specPopupView.findViewById(R.id.lvTabAttr);
        attrListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 弹出的规格价格,库存
        popupPriceText = specPopupView.findViewById(R.id.tvPwPrice);
        popupStockText = specPopupView.findViewById(R.id.tvPwStock);
        popupAttrSelectText = specPopupView.findViewById(R.id.tvPwAttrSelect);
        // 显示限购的数量
        buyLimitText = specPopupView.findViewById(R.id.tvBuyLimit);
        // 显示赠送喜币的数量
        rewardXibiText = specPopupView.findViewById(R.id.tvRewardXibi);

        // 设置layout
        selectNumberLayout = specPopupView.findViewById(R.id.rlSelectNumber);

        minusNumberImage = specPopupView.findViewById(R.id.imgMinus);
        // 张数
        buyNumberText = (TextView) specPopupView
                .findViewById(R.id.tvBuyNumber);

        buyNumberText.setText(String.valueOf(buyCount));
        addNumberImage = specPopupView.findViewById(R.id.imgAdd);
        // 隐藏限购的控制控件
        buyLimitText.setVisibility(View.GONE);
        // 隐藏赠送喜币
        rewardXibiText.setVisibility(View.INVISIBLE);
        // 设置两个按钮监听事件,self
        minusNumberImage.setOnClickListener(this);
        addNumberImage.setOnClickListener(this);

        buyButton = specPopupView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(this);

        popupAddCartLayout = specPopupView.findViewById(R.id.llAddShopcart);
        addCartButton = specPopupView.findViewById(R.id.btnAddShopCart);
        addCartButton.setOnClickListener(this);
        buyImmediatelyButton = specPopupView.findViewById(R.id.btnImmediately);
        buyImmediatelyButton.setOnClickListener(this);

    }

    /**
     * 初始化评论控件
     */
    private void findEvaluateViews() {
        niceProgress = findViewById(R.id.include_goodsEvaluate).findViewById(R.id.progressBarNice);
        generalProgress = findViewById(R.id.include_goodsEvaluate).findViewById(R.id.progressGrneral);
        badProgress = findViewById(R.id.include_goodsEvaluate).findViewById(R.id.progressBad);
    }


    /**
     * 初始化参数控件
     */
    private void findBaseMsgViews() {
        mainTitleView = findViewById(R.id.include_goodsBaseMsg).findViewById(R.id.tvMainTitle);
        subTitleView = findViewById(R.id.include_goodsBaseMsg).findViewById(R.id.tvSubTitle);
        practicePriceView = findViewById(R.id.include_goodsBaseMsg).findViewById(R.id.tvPracticePrice);
        marketPriceView = findViewById(R.id.include_goodsBaseMsg).findViewById(R.id.tvMarketPrice);
        salesView = findViewById(R.id.include_goodsBaseMsg).findViewById(R.id.tvSales);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Shakes the quantity row to show a refused change. It moves 9 px left over 20 ms, repeated 4
     * times with reversal, so it makes 5 passes, about 100 ms in total.
     */
    private void shakeSelectNumber() {
        TranslateAnimation animation = new TranslateAnimation(0, -9, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(20);
        animation.setRepeatCount(4);
        animation.setRepeatMode(Animation.REVERSE);
        selectNumberLayout.startAnimation(animation);
    }

    /**
     * Login is judged only by the stored "loginState" string equalling "Online". When it does not,
     * the method shows a toast, opens LoginActivity and returns true so the caller stops.
     */
    private boolean isNotLoggedIn() {
        boolean isNotLoginState = false;
        if (!SharedPreferenceUtils.getString(this, "loginState").equals("Online")) {
            Toast.makeText(this, "请您先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            isNotLoginState = true;
        }
        return isNotLoginState;
    }

    // 立即购买，直接生成订单
    private int mSkuId = -1;

    /**
     * Buy-now adds to the cart and then goes through goToCheckOrders. A product with properties
     * needs a matched SKU first. A product without properties is sent with skuID -1 and the
     * intent's goodsLinkId as productID. The returned data string is used as the cart id for the
     * quantity update.
     */
    private void buyGoods() {
        if (propertyList.size() > 0 && mSkuId == -1) {
            Log.i(logTag, "buyGoods:mSkuIDmSkuIDmSkuIDmSkuIDmSkuID " + mSkuId);
            Toast.makeText(GoodsDetailActivity.this, "请选择完整套餐", Toast.LENGTH_SHORT).show();
        } else {
            OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/Add")
                    .addParams("productID", goodsLinkId)
                    .addParams("skuID", String.valueOf(mSkuId))
                    .addParams("count", String.valueOf(buyCount)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(logTag, "加入购物车请求错误" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            AddCartResultBean result = gson.fromJson(response,
                                    AddCartResultBean.class);
                            String cartID = result.getData();
                            if (result.getCode().equals("1")) {
                                goToCheckOrders(cartID);// cartId
                            } else {
                                Toast.makeText(GoodsDetailActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    // 分享到微博
    private TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        String shareMsg = goodsDetailBean.getProduct().getTitle() + "\t"
                + goodsDetailBean.getProduct().getSubTitle() + "http://m.shop.example/productinfo?id="
                + goodsDetailBean.getProduct().getId();
        textObject.text = shareMsg;
        return textObject;

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Sizes a ListView to the sum of its rows so it does not scroll inside its parent. Each row is
     * measured with measure(0, 0), which means unspecified size. Dividers are added only between
     * rows: three rows of 80 px with a 2 px divider give 240 + 2 * 2 = 244. It returns early when
     * the list has no adapter yet.
     */
    public void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The checkbox is set while firstLoad is still true, so onCheckedChanged
     * ignores it. propertyList and skuList are assigned before bindGoodsInfo and indexProperties
     * read them. typeNamesBuilder is created just before indexProperties appends to it.
     */
    public void showGoodsDetail(GoodsDetailBean bean) {
        productId = bean.getProduct().getId();
        productBean = bean.getProduct();
        if (productBean.getCollected() == 1) {
            followCheckBox.setChecked(true);
        } else {
            followCheckBox.setChecked(false);
        }
        firstLoad = false;
        detailImageUrls.addAll(productBean.getImages());
        detailPagerAdapter.notifyDataSetChanged();

        propertyList = bean.getProperty();
        // 得到所有的规格
        skuList = bean.getSku();
        bindGoodsInfo();

        startEvaluateAnimation();
        // The detail fragment receives the product's detail link through this broadcast.
        sendGoodsLinkBroadcast();
        typeNamesBuilder = new StringBuilder();
        indexProperties();
    }

    @Override
    public void onTargetIndexChanged(DragScrollDetailsLayout.CurrentTargetIndex newIndex) {

    }

    @Override
    public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy) {

    }

    @Override
    public void onTabSelected(HashMap<String, String> selectedMap){
        // 选择完成
        selectionComplete = true;

        // Only the first entry is read, so the adapter is expected to report one type-to-value
        // pair per tap.
        Map.Entry<String, String> selectedEntry = selectedMap.entrySet().iterator().next();

        // 循环的是所有类型的数量，
        int[] propertyPositions = new int[typeNameList.size()];
        // Removing a type that was already removed, as happens when a type is re-picked, changes
        // nothing.
        reversedTypeNames.remove(selectedEntry.getKey());
        selectedNameBuilder.setLength(0);
        if (reversedTypeNames.size() != 0) {
            for (int i = 0; i < reversedTypeNames.size(); i++) {
                selectedNameBuilder.append(reversedTypeNames.get(i) + "\t");
            }
        }
        // 类名
        String typeName = selectedEntry.getKey();
        // 这个值是id
        int selectedId = nameToIdMap.get(selectedEntry.getValue()); // eid
        for (int i = 0; i < typeNameList.size(); i++) {
            if (typeName.equals(typeNameList.get(i))) {   //找到匹配的位置
                selectedSkuMap.put(i, selectedId);
            }
        }
        Iterator<Map.Entry<Integer, Integer>> iterator = selectedSkuMap.entrySet().iterator();
        selectedIds.clear();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            selectedIds.add(entry.getValue());  // id
        }

        // Every type has a chosen value only once the map has one entry per type, because the keys
        // are type indexes.
        if (selectedSkuMap.size() >= typeNameList.size()) {
            allSelected = true; // 是否全部选中
            for (int i = 0; i < typeNameList.size(); i++) {
                // propertyPositions actually holds chosen value ids in type order; these are what
                // SKU property lists contain.
                propertyPositions[i] = selectedSkuMap.get(i);
            }

            StringBuilder selectedContent = new StringBuilder("已选择：");
            for (int i = 0; i < selectedIds.size(); i++) {
                selectedType = subNameToTypeMap.get(idToNameMap.get(selectedIds.get(i)));
                selectedValue = idToNameMap.get(selectedIds.get(i));
                selectedContent.append(selectedType + ":" + selectedValue + "\t\t");
            }
            popupAttrSelectText.setText(selectedContent.toString());

            String propertyKey = "";
            for (int i = 0; i < propertyPositions.length; i++) {
                propertyKey = propertyKey + propertyPositions[i];
            }
            // 获取当前选择属性的name集合
            for (int i = 0; i < skuList.size(); i++) {
                String skuPropertyKey = "";
                for (int j = 0; j < skuList.get(i).getPropertys().size(); j++) {
                    skuPropertyKey = skuPropertyKey + skuList.get(i).getPropertys().get(j);
                }
                skuPropertyKeys.add(skuPropertyKey);
            }

            for (int i = 0; i < skuPropertyKeys.size(); i++) {   //找到经选择后列表中的id
                if (skuPropertyKeys.get(i).equals(propertyKey)) {
                    applySkuAt(i);
                    skuPropertyKeys.clear();
                }
            }

            // A second pass picks the first matching SKU's id and returns. When nothing matches,
            // mSkuId keeps whatever value it held before.
            for (int i = 0; i < skuList.size(); i++) {
                String skuPropertyKey = "";
                for (int j = 0; j < skuList.get(i).getPropertys().size(); j++) {
                    skuPropertyKey = skuPropertyKey + skuList.get(i).getPropertys().get(j);
                }
                if (skuPropertyKey.equals(propertyKey)) {
                    mSkuId = skuList.get(i).getId();
                    return;       // 设置完全部id后返回
                }
            }
        } else {
            // An incomplete choice shows the remaining type names, taken from reversedTypeNames.
            popupAttrSelectText.setText("请选择：" + selectedNameBuilder.toString());
        }
    }

    @Subscribe
    public void goods2ShopCart(boolean addSkuBuildKey) {
        PostFormBuilder postFormBuilder = null;
        if (addSkuBuildKey) {
            if (isSelectionIncomplete())
                return;
            postFormBuilder = OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/Add")
                    .addParams("count", String.valueOf(buyCount)).addParams("skuID", String.valueOf(mSkuId)).addParams("productID", String.valueOf(productId));
        } else {
            postFormBuilder = OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/Add")
                    .addParams("count", "1").addParams("skuID", String.valueOf(0)).addParams("productID", String.valueOf(goodsDetailBean.getProduct().getId()));
        }
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(logTag,
                        "\u6dfb\u52a0\u5230\u8d2d\u7269\u8f66\u9519\u8bef");
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                AddCartResultBean result = gson.fromJson(response,
                        AddCartResultBean.class);
                if (result.getCode().equals("1")) {
                    EventBusBean bean = new EventBusBean();
                    bean.setRefresh("refresh");
                    EventBus.getDefault().post(bean);
                    StyleToast.makeText(GoodsDetailActivity.this, "\u5df2\u6dfb\u52a0\u5230\u8d2d\u7269\u8f66", StyleToast.SUCCESS).show();

                    if (specPopup != null) {
                        specPopup.dismiss();
                    }
                } else {
                    // A failed add builds a SuperDialog carrying the server's message.
                    new SuperDialog.Builder(GoodsDetailActivity.this)
                            .setRadius(10).setTitle("\u03a3( \u00b0 \u25b3 \u00b0|||)\ufe34")
                            .setMessage(result.getMsg()).build();
                }
            }
        });
    }

    // 对属性进行索引
    public void indexProperties() {
        // 获取所有规格种类的长度 //一级标题
        for (int i = 0; i < propertyList.size(); i++) {
            String typeName = propertyList.get(i).getName();
            this.typeNamesBuilder.append(typeName + "\t");  //把所有的属性排好
            typeNameList.add(typeName); //标签名字
            // 下一级标题
            for (int j = 0; j < propertyList.get(i).getSub().size(); j++) {
                String propertyName = propertyList.get(i).getSub().get(j).getName();
                // 把每一级标题放入subNameToTypeMap里面    typeName=propertyName  更新HashMap
                subNameToTypeMap.put(propertyName, typeName);
                int propertyId = propertyList.get(i).getSub().get(j).getId();
                nameToIdMap.put(propertyName, propertyId);
                idToNameMap.put(propertyId, propertyName);
                propertyMapList.add(nameToIdMap);
            }

            typeToMapsMap.put(typeName, propertyMapList);
        }

        // Copies the type names last to first. onTabSelected then removes entries from this copy
        // as types are chosen.
        for (int i = typeNameList.size() - 1; i >= 0; i--) {
            reversedTypeNames.add(typeNameList.get(i));  //标签名字
        }
    }

    // 往评论部分发送商品信息
    public void sendGoodsLinkBroadcast() {
        Intent intent = new Intent(this, GoodsDetailFragment.GoodsLinkReceiver.class);
        intent.setAction("com.nortano.ysysshop.goodslinkreceiver");
        intent.putExtra("goodsLink", productBean.getDetail());
        sendBroadcast(intent);
    }

    // 开启动画
    public void startEvaluateAnimation() {
        //分数比例
        commentCount = productBean.getCommentCount();
        praiseCount = productBean.getPraiseComment();
        normalCount = productBean.getNormalComment();
        badCount = productBean.getBadComment();

        //各项的比例
        nicePercent = (int) ((praiseCount / commentCount) * 100);  //好评
        generalPercent = (int) ((normalCount / commentCount) * 100);//中评
        badPercent = (int) ((badCount / commentCount) * 100);  //差评

        //计算百分比后取整得到的误差补回
        nicePercent += (100 - (nicePercent + generalPercent + badPercent));

        //开启对应评论进度条
        animationThread = new Thread(new ProgressStarter());
        animationThread.start();
    }

    /**
     * Fills the header from productBean. The selection prompt lists every type name separated by
     * spaces, and it is left unchanged when the product has no properties.
     */
    public void bindGoodsInfo() {
        mainTitleView.setText(productBean.getTitle());
        subTitleView.setText(productBean.getSubTitle());
        practicePriceView.setText(String.valueOf(productBean.getPrice()));
        marketPriceView.setText(String.valueOf(productBean.getMarketPrice()));
        salesView.setText("月售" + productBean.getSoldCount() + "件");

        StringBuilder typeNameBuilder = new StringBuilder();
        for (int j = 0; j < propertyList.size(); j++) {
            typeNameBuilder.append(propertyList.get(j).getName() + " ");
        }
        if (!TextUtils.isEmpty(typeNameBuilder.toString()))
            popupAttrSelectText.setText("请选择 : " + typeNameBuilder.toString());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean followFlag) {
        if (isNotLoggedIn()) {
            return;
        }

        if (TextUtils.isEmpty(goodsLinkId) || firstLoad) {// 刚进去的时候，如果商品未加载到就不让其点击收藏
        } else {
            if (!followFlag) {
                String customUrl = "http://www.shop.example/api/CollectionAPI/Delete";
                toggleCollection(customUrl, false);
            } else {
                String customUrl = "http://www.shop.example/api/CollectionAPI/Add";
                toggleCollection(customUrl, true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle params;
        if (isNotLoggedIn()) {
            return;
        } else {
            switch (view.getId()) {
                case R.id.rlShare:
                    showSharePopup();
                    break;
                case R.id.rlAddShoppingCar:
                    showActionPopup(this.ACTION_ADD_TO_CART);
                    break;
                case R.id.rlImmediatelyBuy:
                    showActionPopup(this.ACTION_BUY_NOW);
                    break;

                case R.id.imgClose:
                    specPopup.dismiss();
                    break;
                case R.id.imgMinus:
                    // Quantity changes are allowed when there are no properties or the selection
                    // is complete. The value read from the text view stays equal to buyCount
                    // because both are always updated together. At 1 the row shakes instead of
                    // going lower.
                    if (propertyList.size() == 0 || !isSelectionIncomplete()) {
                        if (Integer.parseInt(buyNumberText.getText().toString()) > 1) {
                            buyCount--;
                            buyNumberText.setText(String.valueOf(buyCount));
                        } else {
                            shakeSelectNumber();
                        }
                    }
                    break;
                case R.id.imgAdd:
                    if (propertyList.size() == 0 || !isSelectionIncomplete()) {
                        // Without a buy limit, the cap is selectedStock. For a product with no
                        // properties, selectedStock is first replaced by productStock. At the cap,
                        // a product with properties is silently refused, while one without
                        // properties shakes.
                        if (!buyLimited) { //未限购：有规格时按所选规格的库存，没有规格时按商品的库存
                            if (propertyList.size() == 0) selectedStock = productStock;
                            if (propertyList.size() > 0 && buyCount < selectedStock) {
                                buyCount++;
                            } else if (propertyList.size() > 0 && buyCount >= selectedStock) {
                                // 已达库存上限，不做处理
                            } else if (buyCount < selectedStock) {
                                buyCount++;
                            } else {
                                shakeSelectNumber();
                            }
                        } else {
                            // With a buy limit, the count must stay below both the limit and the
                            // stock. Example: limit 2, stock 5, count 2 shows the limit toast and
                            // a gentler 5 px shake; count 1 goes to 2.
                            if (buyCount < buyLimitCount) {
                                if (buyCount < selectedStock) {
                                    buyCount++;
                                } else {
                                    shakeSelectNumber();
                                }
                            } else {
                                Toast.makeText(GoodsDetailActivity.this, "限购哦", Toast.LENGTH_SHORT)
                                        .show();
                                TranslateAnimation animation = new TranslateAnimation(0, -5, 0, 0);
                                animation.setInterpolator(new OvershootInterpolator());
                                animation.setDuration(100);
                                animation.setRepeatCount(3);
                                animation.setRepeatMode(Animation.REVERSE);
                                selectNumberLayout.startAnimation(animation);
                            }
                        }
                        buyNumberText.setText(String.valueOf(buyCount));
                    }
                    break;
                case R.id.btnBuy:
                    specPopup.dismiss();
                    buyGoods();
                    break;
                case R.id.btnAddShopCart:
                    // buyCount starts at 1 and the minus button stops at 1, so this guard is only
                    // a safety stop.
                    if (buyCount == 0) {
                        return;
                    }
                    goods2ShopCart(true);
                    break;
                case R.id.btnImmediately:
                    specPopup.dismiss();
                    buyGoods();
                    break;
                // 进入规格包
                case R.id.rLIntoSpecifications:
                    this.showActionPopup(this.ACTION_SPECIFICATIONS);
                    break;
                case R.id.imgWechatFriendShare:
                    // WeChat sharing needs the thumbnail downloaded as a bitmap first, so the
                    // popup is dismissed inside the download callback rather than here.
                    downloadShareBitmap(
                            goodsDetailBean.getProduct().getThumbnail(), SCENE_SESSION);
                    break;
                case R.id.imgWechatGroupShare:
                    downloadShareBitmap(
                            goodsDetailBean.getProduct().getThumbnail(), SCENE_TIMELINE);
                    break;
                case R.id.imgQQFriendShare:
                    // QQ friend share sends the title, subtitle, product page link and thumbnail
                    // URL through the Tencent SDK. The result arrives in ShareUiListener.
                    params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", goodsDetailBean
                            .getProduct().getTitle());
                    params.putString("summary",
                            goodsDetailBean.getProduct().getSubTitle());
                    params.putString(
                            "targetUrl",
                            "http://m.shop.example/productinfo?id="
                                    + goodsDetailBean.getProduct().getId());
                    params.putString("imageUrl", goodsDetailBean
                            .getProduct().getThumbnail());
                    params.putString("appName", "示例商城");
                    params.putInt("cflag", 0);
                    tencentApi.shareToQQ(
                            GoodsDetailActivity.this, params,
                            new ShareUiListener());
                    sharePopup.dismiss();
                    break;

                case R.id.imgQzone:
                    params = new Bundle();
                    params.putString("title", goodsDetailBean
                            .getProduct().getTitle());
                    params.putString("summary",
                            goodsDetailBean.getProduct().getSubTitle());
                    params.putString(
                            "targetUrl",
                            "http://m.shop.example/productinfo?id="
                                    + goodsDetailBean.getProduct().getId());
                    // Qzone takes its images as a list, so the single thumbnail is wrapped in one.
                    ArrayList<String> imgUrls = new ArrayList<String>();
                    imgUrls.add(goodsDetailBean.getProduct().getThumbnail());

                    params.putStringArrayList("imageUrl", imgUrls);
                    tencentApi.shareToQzone(
                            GoodsDetailActivity.this, params,
                            new ShareUiListener());
                    sharePopup.dismiss();
                    break;
                case R.id.imgSinaWeiboShare:
                    // The overlay stays visible until downloadWeiboImage finishes, whether it
                    // succeeds or fails.
                    loadingLayout.setVisibility(View.VISIBLE);
                    downloadWeiboImage(goodsDetailBean.getProduct().getThumbnail());
                    sharePopup.dismiss();
                    break;
            }
        }
    }

    /**
     * Picks the animation by comment count. With comments, the bars are lowered to their
     * percentages; without any, they are lowered to 0. In both cases the task fires every 15 ms,
     * starting at once.
     */
    private class ProgressStarter implements Runnable {
        @Override
        public void run() {
            if (commentCount > 0) {
                progressTimer.schedule(targetProgressTask, 0,
                        15);
            } else {
                progressTimer.schedule(resetProgressTask, 0, 15);
            }
        }
    }

    /**
     * Created during construction, so it handles messages on the main thread, where the rating
     * bars may be touched. Message 0 moves each bar down toward 0, and message 1 moves each bar
     * down toward its percentage. Each tick sets the bar to the countdown and then decrements it,
     * giving 100, 99, 98 and so on. A bar reading above a target of 72 gets there after 29 ticks,
     * about 435 ms.
     */
    Handler progressHandler = new Handler() {
        int niceCountdown = 100;
        int generalCountdown = 100;
        int badCountdown = 100;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (niceProgress.getProgress() > 0) {
                    niceProgress.setProgress(niceCountdown--);
                }

                if (generalProgress.getProgress() > 0) {
                    generalProgress.setProgress(generalCountdown--);
                }

                if (badProgress.getProgress() > 0) {
                    badProgress.setProgress(badCountdown--);
                }
            } else if (msg.what == 1) {
                if (niceProgress.getProgress() > nicePercent) {
                    niceProgress.setProgress(niceCountdown--);
                }

                if (generalProgress.getProgress() > generalPercent) {
                    generalProgress.setProgress(generalCountdown--);
                }

                if (badProgress.getProgress() > badPercent) {
                    badProgress.setProgress(badCountdown--);
                }
            }
        }
    };

    /**
     * Shared by both tasks. The tasks cancel it once isActive goes false.
     */
    Timer progressTimer = new Timer();
    /**
     * Posts message 0 on each tick while the page is alive.
     */
    TimerTask resetProgressTask = new TimerTask() {
        @Override
        public void run() {
            if (isActive) {
                Message message = Message.obtain();
                message.what = 0;
                progressHandler.sendMessage(message);
            } else {
                progressTimer.cancel();// 页面已销毁：停掉定时器
            }
        }
    };

    /**
     * Posts message 1 on each tick while the page is alive.
     */
    TimerTask targetProgressTask = new TimerTask() {
        @Override
        public void run() {
            if (isActive) {
                Message message = Message.obtain();
                message.what = 1;
                progressHandler.sendMessage(message);
            } else {
                progressTimer.cancel();// 页面已销毁：停掉定时器
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarMode(1);

        setContentView(R.layout.activity_goods_detail);
        initShareSdks();
        Intent intent = getIntent();
        findViews();
        initAdapters();
        bindListeners();
        if (intent != null) {
            goodsLinkData = intent.getParcelableExtra("goodsData");
            goodsListData = intent.getParcelableExtra("GoodListData");
            searchGoodsBean = intent
                    .getParcelableExtra("searchBean");
            String selectId = String.valueOf(intent.getIntExtra("selectID",
                    -1));
            mFollowId = intent.getIntExtra("followId", -1);
            footprintId = intent.getIntExtra("FootprintId", -1);
        }
        if (goodsListData != null) {
            goodsLinkId = String.valueOf(goodsListData.getId());
        } else if (goodsLinkData != null) {
            goodsLinkId = goodsLinkData.getLink();
        } else if (searchGoodsBean != null) {
            goodsLinkId = String.valueOf(searchGoodsBean.getId());
        } else if (mFollowId != -1) {
            goodsLinkId = String.valueOf(mFollowId);
        } else if (footprintId != -1) {
            goodsLinkId = String.valueOf(footprintId);
        }
        // WeChat registration, the detail fetch and the footprint record all happen only when some
        // source supplied an id.
        if (!TextUtils.isEmpty(goodsLinkId)) {
            initWeChat();
            loadGoodsDetail(goodsLinkId);
            // 存入足迹
            addFootprint(goodsLinkId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is not stopped here directly. Each task cancels it on its next tick, when it
        // sees isActive is false.
        isActive = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo reports the share result by re-delivering an intent to this activity, and
        // handleWeiboResponse routes it to onResponse.
        weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * Receives QQ and Qzone share results. Only completion is logged; cancel and error do nothing.
     */
    class ShareUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            Log.i(logTag, "onComplete: " + response.toString());
        }

        @Override
        public void onError(UiError e) {

        }

    }
}
