/*
 * Builds the shop's home tab: a header holding a banner carousel, three account shortcut tiles,
 * four recommended-goods images and a scrolling announcement strip, placed above a paged grid of
 * goods. onCreateView sets up views and creates the shared list fields first. Only then does it
 * fire separate asynchronous HTTP requests, and each callback parses the JSON with Gson and
 * appends into the list that the banner, adapter or image slots read from. The `page` counter is
 * shared by the first load, pull-to-refresh (reset to 1 and replace) and scrolling to the bottom
 * (increment and append). Taps on any of these parts open a detail or web screen, passing the
 * chosen bean as an Intent extra.
 */
package com.nortano.ysysshop.fragment.home_inner_fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.adapter.HomeGoodsAdapter;
import com.nortano.ysysshop.base.BaseFragment;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.bean.NewsBean;
import com.nortano.ysysshop.bean.NewsDetailBean;
import com.nortano.ysysshop.customerview.HeaderGridView;
import com.nortano.ysysshop.customerview.VerticalSwipeRefreshLayout;
import com.nortano.ysysshop.imageloder.GlideImageLoder;
import com.nortano.ysysshop.ui.AnnouncementActivity;
import com.nortano.ysysshop.ui.BalancesActivity;
import com.nortano.ysysshop.ui.GoodsDetailActivity;
import com.nortano.ysysshop.ui.WebViewActivity;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.nortano.ysysshop.ui.XibiActivity;
import com.nortano.ysysshop.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The fragment is its own listener for refresh, header clicks, grid scrolling, banner clicks and
 * adapter item clicks; bindListeners and initHeadView register it.
 */
public class HomeInnerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AbsListView.OnScrollListener, OnBannerClickListener,
		HomeGoodsAdapter.OnHomeGoodsClickListener {


	private VerticalSwipeRefreshLayout swipeRefreshLayout;
	private HeaderGridView gridView;
	private Banner banner;
	private LayoutInflater layoutInflater;
	private View headView;
	private RelativeLayout balancesLayout, xiMoneyLayout, voucherLayout;

	private ImageView sortImage1, sortImage2, sortImage3, sortImage4;
	private ImageView[] sortImages;

	private HomeGoodsAdapter goodsAdapter;
    /**
     * Page number of the most recent goods request. It starts at 0 and onCreateView increments it
     * before the first load, so the first request asks for page 1.
     */
    private int page;
    /**
     * Written on every onScroll and read by onScrollStateChanged, so it always reflects the last
     * scroll position reported.
     */
    private boolean reachedBottom;

    private ProcessBuilder processBuilder;

    private ViewFlipper announcementFlipper;
    /**
     * Details are appended in whatever order their responses arrive. The size of this list is
     * compared with newsIds to tell when every detail has come back.
     */
    private List<NewsDetailBean.DataBean> newsList;
    private List<Integer> newsIds;

    private Context context;

    private GoodsDetailListBean.DataBean selectedGoods;

    /**
     * Kept parallel to bannerGoods: index j in both lists comes from the same response item, which
     * lets a banner position map back to its bean.
     */
    private List<String> imageUrls;

	private List<GoodsDetailListBean.DataBean> bannerGoods;

	private Intent bannerIntent;

	/**
	 * Filled in response order. openGoodsDetail uses indexes 0 to 3 of this list for the four
	 * header images.
	 */
	private List<GoodsDetailListBean.DataBean> recommendGoods;
	/**
	 * The adapter is built on this exact list instance, so it must be mutated in place and never
	 * reassigned, or the grid would stop seeing changes.
	 */
	private List<GoodsDetailListBean.DataBean> goodsList;
	private View announcementView;
	private String logTag = HomeInnerFragment.class.getSimpleName();// 当前类的tag

    //获得首页推荐商品图
    private void loadRecommend(int type, int count, int page){
        // Requests the recommended items. After each item is appended, loadSortImage(j) loads the
        // image of every item collected so far whose sort equals j. For example, at j = 0 an item
        // at index 0 with sort 0 is drawn into slot 0.
        OkHttpUtils.get()
                .url("http://www.shop.example/api/AdvertAPI/GetList")
                .addParams("type", String.valueOf(type))
                .addParams("count", String.valueOf(count))
                .addParams("page",String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "首页推荐数据请求出错");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body or a network error only logs, so the four header images
                        // stay blank and their clicks do nothing.
                        if(!TextUtils.isEmpty(response)){
                            //Gson解析商品列表数据
                            Gson gson = new Gson();
                            GoodsDetailListBean goodsDetailListBean = gson.fromJson(response, GoodsDetailListBean.class);
                            // The response code is compared as the string "1"; any other code adds
                            // nothing.
                            if(goodsDetailListBean.getCode().equals("1")) {
                                for (int j = 0; j < goodsDetailListBean.getData().size(); j++) {
                                    GoodsDetailListBean.DataBean dataBean = goodsDetailListBean.getData().get(j);

                                    //将商品详情对象装入商品集合列表
                                    recommendGoods.add(dataBean);
                                    //根据商品sort判断装入相应Imageview
                                    loadSortImage(j);
                                }
                            }
                        }
                    }
                });
    }

    //获得首页产品图
	private void loadGoods(int type, int count, int page, final boolean isUpdate) {

		// Shared by the first load, refresh and paging. With isUpdate true the old items are
		// replaced; with false the new page is appended. Every outcome, error included, stops the
		// refresh spinner.
		OkHttpUtils.get()
                .url("http://www.shop.example/api/AdvertAPI/GetList")
                .addParams("type", String.valueOf(type))
                .addParams("count", String.valueOf(count))
                .addParams("page",String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "数据加载失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body stops the spinner without touching the list.
                        if(TextUtils.isEmpty(response)){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        else {
                            //Gson解析商品列表数据
                            Gson gson = new Gson();
                            GoodsDetailListBean goodsDetailListBean = gson.fromJson(response, GoodsDetailListBean.class);
                            if(goodsDetailListBean.getCode().equals("1")) {
                                // The grid is made visible only once a successful page has
                                // arrived.
                                gridView.setVisibility(View.VISIBLE);
                                //下拉刷新时先清空旧数据
                                if (isUpdate) goodsList.clear();
                                // Clearing happens inside the response, so old items stay on
                                // screen until the replacement page has been received.
                                for (int j = 0; j < goodsDetailListBean.getData().size(); j++) {
                                    GoodsDetailListBean.DataBean dataBean = goodsDetailListBean.getData().get(j);

                                    //将商品详情对象装入商品集合列表
                                    goodsList.add(dataBean);
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                // Because the adapter shares goodsList, notifying it is enough to
                                // show the appended items.
                                goodsAdapter.notifyDataSetChanged();
                            }
                            else{
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
	}

	/**
	 * Adds one inflated row per news entry to the flipper. Each row is tagged with its own bean,
	 * so the click listener reads the bean back from the view instead of capturing the loop index.
	 */
	private void showAnnouncements(List<NewsDetailBean.DataBean> newsList) {
		// 添加悬浮公告内容
		TextView tvAD;
		for (int i = 0; i < newsList.size(); i++) {
			// 加载控件
			announcementView = LayoutInflater.from(context).inflate(R.layout.announcement_ad_layout, null, false);
			tvAD = announcementView.findViewById(R.id.tvAD);
			tvAD.setText(newsList.get(i).getTitle());
			tvAD.setTextColor(Color.parseColor("#FF4081"));
			tvAD.setTextSize(15);

			// 为控件设置Tag
			announcementView.setTag(newsList.get(i));

			// 加载到悬浮笼统控件内
			announcementFlipper.addView(announcementView);

			// 为每条公告控件设置监听
			announcementView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The bean is put into the Intent as an object extra under "announcement",
					// which requires it to be Serializable or Parcelable.
					NewsDetailBean.DataBean tag = (NewsDetailBean.DataBean) view.getTag();
					Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
					intent.putExtra("announcement", tag);
					startActivity(intent);

				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent; the returned view becomes the fragment's root.
		View rootView = inflater.inflate(R.layout.homeinnerfragment_layout, null);

		// context must be set before initHeadView and setupGrid, because both obtain their
		// inflater from it.
		context = getActivity();
		processBuilder = new ProcessBuilder();

		// 初始化HeadView
		initHeadView();
		// 寻找控件集合
		findViews(rootView);
		// 控件加载
		setupGrid();
        //加载推荐商品
		loadRecommend(501,4,1);

        //加载首页定购商品
		page ++;
		// Goods are requested only after setupGrid has created goodsList and the adapter that the
		// callback writes into.
		loadGoods(502, 20, page, false);

		//加载Banner轮播图
		loadBanner(5);

		// 加载公告
        loadNews();

		// Listeners are bound last because goodsAdapter exists only after setupGrid.
		bindListeners();

		return rootView;
	}

	private void bindListeners() {
		// 轮播图点击监听
		banner.setOnBannerClickListener(this);
		// 产品点击监听
		goodsAdapter.setOnItemClickListener(this);
		// 表格滑动监听
		gridView.setOnScrollListener(this);
	}

	/**
	 * Two-stage load. First it fetches the list of recommended news (page 1, six entries), then it
	 * sends one detail request per id. Example with 6 ids: the first detail to arrive adds the
	 * fixed notice row, and the sixth triggers showAnnouncements, leaving 7 rows in the flipper.
	 * With a single id, both checks pass on the same response: the news row is added first and the
	 * notice row second.
	 */
	private void loadNews() {


        // Clearing first keeps ids from an earlier call out of the count that the detail callbacks
        // compare against.
        newsIds.clear();

		OkHttpUtils.post()
                .url("http://www.shop.example/api/newsapi/getlist")
                .addParams("page", "1")
                .addParams("pageSize", "6")
                .addParams("recommend", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "请求商城新闻错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        NewsBean newsBean = gson.fromJson(response, NewsBean.class);
                        // 应答为空时没有新闻
                        if (newsBean == null) return;
                        for (int j = 0; j < newsBean.getData().size(); j++) {
                            newsIds.add(newsBean.getData().get(j).getId());
                        }

                        // 通过Id获得具体的新闻详情
                        for (int j = 0; j < newsIds.size(); j++) {
                            // The detail requests run concurrently and may finish in any order, so
                            // newsList order need not match newsIds order.
                            OkHttpUtils.post()
                                    .url("http://www.shop.example/api/newsapi/get")
                                    .addParams("id", String.valueOf(newsIds.get(j)))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            LogUtils.error(logTag, "请求新闻详情失败");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Gson gson = new Gson();
                                            NewsDetailBean newsDetailBean =  gson.fromJson(response, NewsDetailBean.class);
                                            if (newsDetailBean == null) return;
                                            newsList.add(newsDetailBean.getData());

                                            // The list is shown only when the count of received
                                            // details equals the count of ids. If any detail
                                            // request fails, that count is never reached and no
                                            // news rows appear.
                                            if (newsList.size() == newsIds.size()) {
                                                showAnnouncements(newsList);
                                            }

                                            // The fixed notice row is added on the first detail
                                            // received, before the full set is known.
                                            if (newsList.size() == 1) { // 当加载新闻成功时，即显示旁边的框
                                                final View announcementView = LayoutInflater.from(context).inflate(R.layout.announcement_ad_layout,
                                                        null, false);
                                                TextView tv = announcementView.findViewById(R.id.tvAD);
                                                tv.setText(R.string.view_notefacation);
                                                tv.setTextSize(15);
                                                tv.setTextColor(Color.parseColor("#FF4081"));
                                                announcementFlipper.addView(announcementView);
                                            }
                                        }
                                    });
                        }

                    }
                });
	}

	/**
	 * Creates every shared list before any request can write to it. It also turns the refresh
	 * spinner on until the first goods response, configures the banner (Glide loader, 3000 ms per
	 * slide, default transition) and binds the adapter to goodsList.
	 */
	private void setupGrid() {

        newsList = new ArrayList<>();
        newsIds = new ArrayList<>();

		imageUrls = new ArrayList<>();
		bannerGoods = new ArrayList<>();
		goodsList = new ArrayList<>();
        recommendGoods = new ArrayList<>();
        swipeRefreshLayout.setRefreshing(true);

		// 加载数据适配器
		banner.setImageLoader(new GlideImageLoder());
		// 轮播图时间设置
		banner.setDelayTime(3000);
		// 轮播动画设置
		banner.setBannerAnimation(Transformer.Default);

		goodsAdapter = new HomeGoodsAdapter(context, goodsList);
		// The header goes in before the adapter is attached, so the banner, tiles and
		// announcements scroll as the first part of the grid.
		gridView.addHeaderView(headView);
		gridView.setAdapter(goodsAdapter);
		// The no-network layout is registered as the grid's empty view for when the adapter has no
		// items.
		gridView.setEmptyView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.no_net_layout, null));

	}

	/**
	 * Must run before setupGrid, which calls setRefreshing on the layout found here.
	 */
	private void findViews(View rootView) {
		gridView = rootView.findViewById(R.id.homeGridView);
		swipeRefreshLayout = rootView.findViewById(R.id.tabLayoutSwitchHome);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Sets the three colours the refresh spinner cycles through.
		swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.__, R.color.rolor);
	}

	/**
	 * Inflates the header without a parent and finds each widget inside its included sub-layout.
	 * The four images are stored in sortImages in the order 01 to 04, so array index i matches
	 * openGoodsDetail(i) and the slot used by loadSortImage.
	 */
	private void initHeadView() {

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = layoutInflater.inflate(R.layout.homeclassify_head_layout, null);
		banner = headView.findViewById(R.id.banner);

		balancesLayout = headView.findViewById(R.id.include_wealth).findViewById(R.id.rLBalances);
		xiMoneyLayout = headView.findViewById(R.id.include_wealth).findViewById(R.id.rLXiMoney);
		voucherLayout = headView.findViewById(R.id.include_wealth).findViewById(R.id.rLVoucher);
		balancesLayout.setOnClickListener(this);
		xiMoneyLayout.setOnClickListener(this);
		voucherLayout.setOnClickListener(this);

		sortImage1 = headView.findViewById(R.id.include_recommend).findViewById(
				R.id.imgHomeRecommentSort01);
		sortImage2 = headView.findViewById(R.id.include_recommend).findViewById(
				R.id.imgHomeRecommentSort02);
		sortImage3 = headView.findViewById(R.id.include_recommend).findViewById(
				R.id.imgHomeRecommentSort03);
		sortImage4 = headView.findViewById(R.id.include_recommend).findViewById(
				R.id.imgHomeRecommentSort04);
		sortImage1.setOnClickListener(this);
		sortImage2.setOnClickListener(this);
		sortImage3.setOnClickListener(this);
		sortImage4.setOnClickListener(this);
		sortImages = new ImageView[] { sortImage1, sortImage2, sortImage3, sortImage4 };

		// 公告栏 ViewFlipper
		announcementFlipper = headView.findViewById(R.id.include_announcement).findViewById(
				R.id.viewFlipper);

	}

	/**
	 * Fetches the carousel ads with a fixed type and no page parameter. Unlike the goods loads, it
	 * does not check the response code before reading the data.
	 */
	private void loadBanner(int count) {

		// 轮播图片
		OkHttpUtils.get()
                .url("http://www.shop.example/api/AdvertAPI/GetList")
                .addParams("type", "500")
                .addParams("count", String.valueOf(count))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.error(logTag, "请求网络数据错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // 视图已销毁（已离开页面）时不再加载图片
                        if (getView() == null) return;
                        if (!TextUtils.isEmpty(response)) {
                            // Gson解析轮播图列表
                            Gson gson = new Gson();
                            GoodsDetailListBean goodsDetailListBean = gson.fromJson(response, GoodsDetailListBean.class);
                            //取出通用图片路径
                            for (int j = 0; j < goodsDetailListBean.getData().size(); j++) {
                                // URL and bean are appended in the same step, which keeps
                                // imageUrls and bannerGoods aligned.
                                imageUrls.add(goodsDetailListBean.getData().get(j).getImage());
                                GoodsDetailListBean.DataBean dataBean = goodsDetailListBean.getData().get(j);
                                bannerGoods.add(dataBean);
                            }
                            //显示banner
                            banner.setImages(imageUrls);
                            //刷新banner
                            banner.start();
                        }
                    }
                });
	}

	// 点击不同的广告图，跳转到相应的页面
	@Override
	public void OnBannerClick(int position) {
		// Positions are taken as starting at 1, so position 1 maps to bannerGoods index 0. An
		// empty link does nothing.
		if (!TextUtils.isEmpty(bannerGoods.get(position - 1).getLink())) {
			String bodyOfLink = bannerGoods.get(position - 1).getLink();
			// Links are dispatched by form. One starting with "http" opens as a web URL. An
			// all-digit link such as "1234" opens goods detail with a bean carrying only that
			// link. Anything else goes to the web screen as HTML content.
			if (bodyOfLink.startsWith("http")) {
				bannerIntent = new Intent(getActivity(), WebViewActivity.class);
				bannerIntent.putExtra("loopAdLink_url", bodyOfLink);
				startActivity(bannerIntent);
			} else if (bodyOfLink.matches("[0-9]+")) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				// The detail screen receives a fresh bean whose only set field is the link, not
				// the full banner bean.
				GoodsDetailListBean.DataBean dataBean = new GoodsDetailListBean.DataBean();
				dataBean.setLink(bodyOfLink);
				intent.putExtra("goodsData", dataBean);
				startActivity(intent);

			} else {    // 显示非正常的html
				bannerIntent = new Intent(getActivity(), WebViewActivity.class);
				bannerIntent.putExtra("loopAdLink_html", bodyOfLink);
				startActivity(bannerIntent);
			}
		}
	}

	// 下拉刷新时加载新产品
	@Override
	public void onRefresh() {
        // A refresh always restarts at page 1 and replaces the grid contents through isUpdate =
        // true.
        page = 1;
        loadGoods(502, 20, page, true);
	}

	// 点击不同的新产品，跳转到相应的产品详情页面
	@Override
	public void onItemClick(View view) {
		// The adapter's row views must carry their goods bean as the view tag, because it is read
		// back here and cast.
		selectedGoods = (GoodsDetailListBean.DataBean) view.getTag();
		Intent intent = new Intent();
		intent.putExtra("goodsData", selectedGoods);
		intent.setClass(getActivity(), GoodsDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Header clicks are told apart by view id. The four recommend images map to indexes 0 to
		// 3, and the tiles open their account screens.
		switch (view.getId()) {
		case R.id.imgHomeRecommentSort01:// 推荐商品
			openGoodsDetail(0);
			break;
		case R.id.imgHomeRecommentSort02:// 推荐商品
			openGoodsDetail(1);
			break;
		case R.id.imgHomeRecommentSort03:// 推荐商品
			openGoodsDetail(2);
			break;
		case R.id.imgHomeRecommentSort04:// 推荐商品
			openGoodsDetail(3);
			break;
		case R.id.rLBalances:// 余额中心
			startActivity(new Intent(getActivity(), BalancesActivity.class));
			break;
		case R.id.rLXiMoney:// 惜币中心
			startActivity(new Intent(context, XibiActivity.class));
			break;
		case R.id.rLVoucher:// 优惠券
			startActivity(new Intent(getActivity(), XiCouponActivity.class));
			break;
		default:
			break;
		}
	}

	private void openGoodsDetail(int position) {
		// The size check makes a tap do nothing when the recommendations have not arrived yet or
		// returned fewer items than the slot index.
		if (recommendGoods.size() > position) {
			Intent intent = new Intent();
			intent.putExtra("goodsData", recommendGoods.get(position));
			intent.setClass(getActivity(), GoodsDetailActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last item is visible. For example, first 10, visible 6 and total 16 gives
		// 10 + 6 == 16, so reachedBottom is true.
		reachedBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Triggering on the idle state rather than in onScroll gives one request per stop at the
		// bottom instead of one per scroll frame. Each request asks for the next page and appends
		// with isUpdate false.
		if (reachedBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			page++;
			loadGoods(502, 20, page, false);
		}
	}

	//加载SortImages里推荐的商品图
    private void loadSortImage(int sort){
        // The loop scans every recommended item collected so far, and an item's array slot is its
        // index i in recommendGoods.
        for(int i = 0; i < recommendGoods.size(); i++){
            if(sort == recommendGoods.get(i).getSort()){
                // Any exception from Glide is swallowed, so a failed image load leaves that slot
                // unchanged and the scan continues.
                try {
                    Glide.with(context)
							.load(recommendGoods.get(i).getImage())
							.into(sortImages[i]);
                } catch (Exception ignored) {
                }
            }
        }
    }

    //重置页码
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // The fragment instance, and so the field, outlives its view. Resetting to 0 means the
        // increment in the next onCreateView starts again at page 1.
        page = 0;
	}

}
