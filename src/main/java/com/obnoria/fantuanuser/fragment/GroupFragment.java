/*
 * Builds the group-buying home tab: a banner, a horizontally scrolling category menu with a
 * seek-bar scroll indicator, a four-item recommended strip and a paged, sortable group-goods list
 * under a pull-to-refresh layout. Loading starts in initData: with a cached city id it goes
 * straight to getHomeData, otherwise it starts location and the location callback resolves a city
 * through getCityHome. Both chain the home request, the first list page and the recommended
 * request so each step runs only after the previous response has been applied on the main thread.
 * The fields pageIndex, orderBy, lat, lon and isDistance are shared by the loaders, the sort tabs
 * and the location callbacks.
 */
package com.obnoria.fantuanuser.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.NotificationUtil;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.SharedUtils;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;
import com.xuexiang.xupdate.XUpdate;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.GroupGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.LocationActivity;
import com.obnoria.fantuanuser.activity.index.QyRCodeActivity;
import com.obnoria.fantuanuser.activity.index.SearchActivity;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.adapter.IndexBannerAdapter;
import com.obnoria.fantuanuser.adapter.IndexMenuAdapter;
import com.obnoria.fantuanuser.dialog.ShowAgreementDialog;
import com.obnoria.fantuanuser.entity.CityListEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.GroupSearchEntity;
import com.obnoria.fantuanuser.entity.HomeDataEntity;
import com.obnoria.fantuanuser.entity.IndexBannerEntity;
import com.obnoria.fantuanuser.entity.IndexMenuEntity;
import com.obnoria.fantuanuser.entity.LocationEntity;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.update.CustomUpdateParser;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.MySubTUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.MyTabView;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment hosting the home tab; it listens to its own header views through onClick, is registered
 * with EventBus between initView and onDestroyView, and receives the scan result through
 * onActivityResult.
 */
public class GroupFragment extends QyBaseFragment implements View.OnClickListener {

    private TextView tv_address;
    private ImageView im_scanning;

    private LinearLayout ll_search_btn;
    private RelativeLayout re_title_bar;
    private XBanner top_banner;

    private QyRecyclerView recycler_group;
    private MyTabView tabView;
    private SmartRefreshLayout refresh_layout;

    /**
     * Adapter of the main paged list; getHomeData, getCityHome and searchShop replace its items,
     * and loadMore appends to them.
     */
    private QyRecyclerviewAdapter<GroupSearchEntity.DataBean.ListBean> adapter;
    /**
     * Adapter of the recommended strip; only the final step of getHomeData and getCityHome fills
     * it.
     */
    private QyRecyclerviewAdapter<GroupSearchEntity.DataBean.ListBean> mRecommendAdapter;
    /**
     * Page number sent as pageNum; getHomeData, the second step of getCityHome and searchShop
     * reset it to 1, and loadMore advances it before each request.
     */
    private int pageIndex = 1;
    private NetWorkManager mNetWorkManager;
    private QyRecyclerView recycler_recommend;
    /**
     * Sort key sent as orderBy; the tab switch sets it to one of "recommend", "distance", "sales"
     * or "starD", and the list in locationFail depends on that same order.
     */
    private String orderBy = "recommend";
    private QyRecyclerView recycler_menu;
    private SeekBar sbar_indicator;

    private IndexMenuAdapter mMenuAdapter;
    private LocationUtil mLocationUtil;
    /**
     * Latitude and longitude as strings, built from the last successful fix and set to null when
     * location fails; the requests add them only when orderBy is "distance" and lat is not empty.
     */
    private String lat;
    private String lon;
    /**
     * Set when the distance tab is tapped before coordinates exist, so the next location callback
     * knows to switch the sort or restore the tab highlight; each callback clears it.
     */
    private boolean isDistance;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_group_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        tv_address = view.findViewById(R.id.tv_address);
        ll_search_btn = view.findViewById(R.id.ll_search_btn);
        im_scanning = view.findViewById(R.id.im_scanning);
        re_title_bar = view.findViewById(R.id.re_title_bar);
        recycler_menu = view.findViewById(R.id.recycler_menu);
        sbar_indicator = view.findViewById(R.id.sbar_indicator);
        recycler_recommend = view.findViewById(R.id.recycler_recommend);
        tabView = view.findViewById(R.id.tabView);
        recycler_group = view.findViewById(R.id.recycler_group);
        refresh_layout = view.findViewById(R.id.refresh_layout);
        top_banner = view.findViewById(R.id.top_banner);
        // Banner images are drawn by IndexBannerAdapter; setViewData later supplies the data with
        // its item layout.
        top_banner.loadImage(new IndexBannerAdapter(getActivity()));

        // Both lists use the same item type but separate layouts; the bind callbacks added in
        // addListener fill the rows.
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.group_goods_item_layout);
        mRecommendAdapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.group_recommend_item_layout);
        recycler_group.setAdapter(adapter);
        recycler_recommend.setAdapter(mRecommendAdapter);

        // Tapping a menu category opens the search screen filtered by that category, passing its
        // id as typeId and its name as the title.
        mMenuAdapter = new IndexMenuAdapter(getContext(), new IndexMenuAdapter.OnMenuClickListener() {
            @Override
            public void OnClick(IndexMenuEntity entity) {
                Bundle bundle = new Bundle();
                bundle.putString("typeId", entity.getId());
                bundle.putString("title", entity.getName());
                mystartActivity(SearchActivity.class, bundle);
            }
        });
        recycler_menu.setAdapter(mMenuAdapter);

        // Removing the padding and thumb offset lets the thumb run from edge to edge, so the
        // progress set from the menu's scroll offset lines up with the track.
        sbar_indicator.setPadding(0, 0, 0, 0);
        sbar_indicator.setThumbOffset(0);

        // The title bar is drawn under a translucent status bar and offset to make room for it;
        // onHiddenChanged applies the translucency again when the tab comes back.
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        // The location helper is created here, but its callbacks are attached in addListener,
        // before initData can start a location request.
        mLocationUtil = new LocationUtil(getContext());

        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        // Registration here is paired with unregister in onDestroyView, so OnEvent only receives
        // messages while the view exists.
        EventBus.getDefault().register(this);

        // The four tab labels are matched by exact text in the tab click switch below, so changing
        // a label here also requires changing its case there.
        List<String> tab = new ArrayList<>();
        tab.add("推荐");
        tab.add("距离");
        tab.add("销量");
        tab.add("评星");
        tabView.setData(tab, 1);

        // May show the agreement dialog before the home data finishes loading; see
        // getSystemParams.
        getSystemParams();

    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        ll_search_btn.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        im_scanning.setOnClickListener(this);

        // Mirrors the menu's horizontal scroll on the seek bar. For example, extent 1000, range
        // 3000 and offset 500 give a thumb 100 px wide and 10 px high, a max of 2000 and a
        // progress of 500.
        recycler_menu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // extent is the visible width, range the full content width and offset how far the
                // menu has scrolled, all in the same scroll units.
                int extent = recycler_menu.computeHorizontalScrollExtent();

                int range = recycler_menu.computeHorizontalScrollRange();

                int offset = recycler_menu.computeHorizontalScrollOffset();

                // The cast requires the seek bar's thumb to be a GradientDrawable; its width is
                // resized to a tenth of the visible extent on every scroll event.
                GradientDrawable drawable = (GradientDrawable) sbar_indicator.getThumb();
                drawable.setSize(extent / 10, 10);

                // The max is the scrollable distance, so a progress equal to the offset puts the
                // thumb at the matching place; when the content fits the view, max is 0.
                int max = range - extent;
                sbar_indicator.setMax(max);
                // A scroll event with no horizontal movement moves the thumb back to the start; in
                // both scrolling directions the progress follows the current offset.
                if (dx == 0) {
                    sbar_indicator.setProgress(0);
                } else if (dx > 0) {
                    sbar_indicator.setProgress(offset);

                } else if (dx < 0) {
                    sbar_indicator.setProgress(offset);
                }
            }
        });

        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation location) {
                // Coordinates are kept as text because every request sends its parameters as a map
                // of strings.
                lat = "" + location.getLatitude();
                lon = "" + location.getLongitude();
                // A pending distance-tab request is fulfilled here by switching the sort key, so
                // the reload below already sends lat and lon with orderBy "distance".
                if (isDistance) {
                    orderBy = "distance";
                    isDistance = false;
                }

                // Without a cached city the city is matched from the fix's city name; with one,
                // only the home data is reloaded and the cached city is kept.
                if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
                    getCityHome(location.getCity());
                } else {
                    getHomeData();
                }
            }

            @Override
            public void locationFail() {
                // Clearing the coordinates makes a later tap on the distance tab try locating
                // again instead of sorting with stale values.
                lat = null;
                lon = null;
                // A failure during start-up still loads a city; getCityHome(null) falls back to
                // the first city in the list.
                if (!isDistance) {
                    if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
                        getCityHome(null);
                    } else {
                        getHomeData();
                    }
                } else {
                    // orderBy keeps its previous value: the highlight goes back to its tab.
                    isDistance = false;
                    // indexOf turns the current sort key into a tab position, for example "sales"
                    // gives 2, the third tab.
                    tabView.changeMenuStatus(Arrays.asList("recommend", "distance", "sales", "starD").indexOf(orderBy));
                    showContent();
                }
            }
        });

        // Binds a row of the main list: image, name, prices, sold count, a sold-out overlay, two
        // member head images and the discount text, and opens the group goods details on tap.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GroupSearchEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, GroupSearchEntity.DataBean.ListBean bean, int i) {
                qyRecyclerViewHolder.setImage(R.id.item_iamge, Api.HOST + bean.getFirstImg());
                qyRecyclerViewHolder.setText(R.id.tv_goods_name, bean.getName());
                // The sale price is parsed and shown with two decimals and no currency sign, for
                // example 12.5 becomes "12.50"; the original price below gets the sign in front.
                qyRecyclerViewHolder.setText(R.id.tv_app_price, String.format("%.2f", Double.valueOf(bean.getRightPrice())));
                qyRecyclerViewHolder.setText(R.id.tv_del_price, String.format("￥%.2f", Double.valueOf(bean.getOriginalPrice())));
                qyRecyclerViewHolder.setText(R.id.tv_sold_num, "已拼: " + bean.getSales());
                // The overlay is hidden again in the else branch because recycled rows keep the
                // visibility set for an earlier item.
                if (bean.getStock() <= 0) {
                    qyRecyclerViewHolder.setVisibility(R.id.sold_out, View.VISIBLE);
                } else {
                    qyRecyclerViewHolder.setVisibility(R.id.sold_out, View.GONE);
                }

                // Every branch below sets both head images, so a recycled row never shows heads
                // left from an earlier item.
                if (bean.getStock() > 0) {
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> data = bean.getGroupBuyingList();
                        // Only the last entry of the group-buying list supplies the head images;
                        // the size check above makes this index at least 0.
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = data.get(data.size() - 1);
                        if (groupBuyingListBean != null) {
                            String oneImg = groupBuyingListBean.getOneImg();
                            String twoImg = groupBuyingListBean.getTwoImg();

                            // In stock, a remote head image is loaded only when exactly one of the
                            // two images is non-empty; when both are present or both are empty,
                            // the two heads show the default drawable.
                            if (null != oneImg && !TextUtils.isEmpty(oneImg) && null != twoImg && !TextUtils.isEmpty(twoImg)) {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else if ((null != oneImg && !TextUtils.isEmpty(oneImg)) || (null != twoImg && !TextUtils.isEmpty(twoImg))) {
                                if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                    qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                } else {
                                    qyRecyclerViewHolder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                                }

                                if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                    qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                                } else {
                                    qyRecyclerViewHolder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                                }
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            }
                        } else {
                            qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                } else {
                    // Out of stock, each head is decided on its own: a non-empty image loads from
                    // the server and an empty or null one falls back to the default drawable.
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> data = bean.getGroupBuyingList();
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = data.get(data.size() - 1);
                        if (groupBuyingListBean != null) {
                            if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                            }

                            if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                            }
                        } else {
                            qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                }
                // The discount value is shown as it arrives, followed by a suffix character.
                qyRecyclerViewHolder.setText(R.id.tv_descount, bean.getDiscount() + "折");

                // The listener captures this row's bean, so a tap opens the details of the item
                // bound last to the holder.
                qyRecyclerViewHolder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(GroupGoodsDetailsActivity.class, bundle);
                    }
                });
            }
        });
        // Binds a recommended row with the same rules as the main list, except that the sale price
        // carries the currency sign and no discount text is set.
        mRecommendAdapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GroupSearchEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, GroupSearchEntity.DataBean.ListBean bean, int i) {
                qyRecyclerViewHolder.setImage(R.id.item_iamge, Api.HOST + bean.getFirstImg());
                qyRecyclerViewHolder.setText(R.id.tv_goods_name, bean.getName());
                qyRecyclerViewHolder.setText(R.id.tv_app_price, String.format("￥%.2f", Double.valueOf(bean.getRightPrice())));
                qyRecyclerViewHolder.setText(R.id.tv_del_price, String.format("￥%.2f", Double.valueOf(bean.getOriginalPrice())));
                qyRecyclerViewHolder.setText(R.id.tv_sold_num, "已拼: " + bean.getSales());
                if (bean.getStock() <= 0) {
                    qyRecyclerViewHolder.setVisibility(R.id.sold_out, View.VISIBLE);
                } else {
                    qyRecyclerViewHolder.setVisibility(R.id.sold_out, View.GONE);
                }

                if (bean.getStock() > 0) {
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> data = bean.getGroupBuyingList();
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = data.get(data.size() - 1);
                        if (groupBuyingListBean != null) {
                            String oneImg = groupBuyingListBean.getOneImg();
                            String twoImg = groupBuyingListBean.getTwoImg();

                            if (null != oneImg && !TextUtils.isEmpty(oneImg) && null != twoImg && !TextUtils.isEmpty(twoImg)) {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else if ((null != oneImg && !TextUtils.isEmpty(oneImg)) || (null != twoImg && !TextUtils.isEmpty(twoImg))) {
                                if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                    qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                } else {
                                    qyRecyclerViewHolder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                                }

                                if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                    qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                                } else {
                                    qyRecyclerViewHolder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                                }
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            }
                        } else {
                            qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                } else {
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> data = bean.getGroupBuyingList();
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = data.get(data.size() - 1);
                        if (groupBuyingListBean != null) {
                            if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                            }

                            if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else {
                                qyRecyclerViewHolder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                            }
                        } else {
                            qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        qyRecyclerViewHolder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        qyRecyclerViewHolder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                }

                qyRecyclerViewHolder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(GroupGoodsDetailsActivity.class, bundle);
                    }
                });
            }
        });

        // Each tab sets a sort key and reloads page 1 through searchShop; the distance tab first
        // needs coordinates.
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String name) {
                switch (name) {
                    case "推荐":
                        orderBy = "recommend";
                        searchShop();
                        break;
                    case "距离":
                        // Without coordinates the sort key is not changed yet: isDistance is set
                        // and location starts, and the location callbacks finish the switch or
                        // restore the tab.
                        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                            isDistance = true;
                            mLocationUtil.startLocation(getContext(), getChildFragmentManager());
                        } else {
                            orderBy = "distance";
                            searchShop();
                        }
                        break;
                    case "销量":
                        orderBy = "sales";
                        searchShop();
                        break;
                    case "评星":
                        orderBy = "starD";
                        searchShop();
                        break;
                }
            }
        });

        // Pull-to-refresh reloads the whole page, banner and menu included, and getHomeData ends
        // the refresh animation in its observer.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getHomeData();
            }
        });
        // Load-more requests the next page; loadMore(true) ends the animation and rolls pageIndex
        // back on failure.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(true);
            }
        });
        // Resizes the banner once it has a measured height, then removes the listener so the
        // resize happens only once.
        top_banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (top_banner.getMeasuredHeight() > 0) {
                    ViewSizeUtil.setViewHeight(getActivity(), top_banner, QyDisplayUtil.dp2px(getActivity(), 30.0F), 1, 700, 277);
                    top_banner.requestLayout();
                    top_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current drawing pass, so the banner is not drawn at
                // its old size before the requested layout applies the new height.
                return false;
            }
        });

        // Routes a banner tap by its jump type; objContent is an id for goods and shops, HTML
        // content for the text page and a URL for links.
        top_banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object o, View view, int position) {
                IndexBannerEntity bean = (IndexBannerEntity) o;
                switch (bean.getJumpType()) {
                    case "spu":

                        // Goods banners are routed again by goods type; a type not listed here
                        // does nothing.
                        switch (bean.getSpuType()) {
                            case "secKill":
                                Bundle bundle_kill = new Bundle();
                                bundle_kill.putString("id", bean.getObjContent());
                                mystartActivity(IndexGoodsDetailsActivity.class, bundle_kill);
                                break;
                            case "setMeal":
                                Bundle bundle = new Bundle();
                                bundle.putString("id", bean.getObjContent());
                                mystartActivity(SetMealDetailsActivity.class, bundle);
                                break;
                            case "twoGroup":
                                Bundle groupBundle = new Bundle();
                                groupBundle.putString("id", bean.getObjContent());
                                mystartActivity(GroupGoodsDetailsActivity.class, groupBundle);
                                break;
                        }
                        break;
                    case "shop":
                        Bundle bundle_shop = new Bundle();
                        bundle_shop.putString("id", bean.getObjContent());
                        mystartActivity(ShopDetailsActivity.class, bundle_shop);
                        break;
                    // Shows the banner's content in the web screen under a fixed title.
                    case "imgText":
                        Bundle bundle_img_text = new Bundle();
                        bundle_img_text.putString(WebActivity.TITLE_KEY, "图文详情");
                        bundle_img_text.putString(WebActivity.CONTENT_KEY, bean.getObjContent());
                        mystartActivity(WebActivity.class, bundle_img_text);
                        break;
                    // Opens the banner's link in the web screen, with the type key marking it as a
                    // hyperlink.
                    case "chao":
                        Bundle bundle_chao = new Bundle();
                        bundle_chao.putString(WebActivity.URL_KEY, bean.getObjContent());
                        bundle_chao.putString(WebActivity.TYPE_KEY, "hyperlinks");
                        mystartActivity(WebActivity.class, bundle_chao);
                        break;
                }
            }
        });
    }

    /**
     * Reacts to a city change posted elsewhere: a non-empty message becomes the address label, and
     * the page is reloaded either way.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_LIFE) {
            if (!TextUtils.isEmpty(msg.getMsg())) {
                tv_address.setText(msg.getMsg());
            }
            getHomeData();
        }
    }

    /**
     * Resolves the city from a location city name, caches it and loads the page in four chained
     * steps: city list, home data, first page of the list, recommended strip. If the city list
     * fails or is empty, the cached city id and the label are both set to empty strings before the
     * chain goes on.
     */
    private void getCityHome(String cityName) {
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        // The city list is requested with the arguments "1" and "100000"; observing on the main
        // thread before flatMap lets each step touch views directly.
        homeInterface.getCity("1", "100000").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CityListEntity, ObservableSource<HomeDataEntity>>() {
                    @Override
                    public ObservableSource<HomeDataEntity> apply(CityListEntity entity) throws Exception {
                        String cityId = "";
                        String address = "";
                        // The first city whose name is contained in the location city name wins.
                        // For example, "Springfield City" against the entries "Shelby" and
                        // "Springfield" picks "Springfield".
                        if (entity.getStatus() == 200 && entity.getData().size() > 0) {
                            if (!TextUtils.isEmpty(cityName)) {
                                boolean isSave = false;
                                for (LocationEntity data : entity.getData()) {
                                    if (cityName.contains(data.getName())) {
                                        cityId = data.getId();
                                        address = data.getName();
                                        isSave = true;
                                        break;
                                    }
                                }
                                // With no match, or with no city name at all, the first city in
                                // the list is used.
                                if (!isSave) {
                                    cityId = entity.getData().get(0).getId();
                                    address = entity.getData().get(0).getName();
                                }
                            } else {
                                cityId = entity.getData().get(0).getId();
                                address = entity.getData().get(0).getName();
                            }
                        }
                        // The city is cached before the list requests below, which read the id
                        // back through loadCityId.
                        tv_address.setText(address);
                        UserInfoCacheUtil.updateCity(address, cityId);
                        return homeInterface.getHomeData(cityId, "liveShop").subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(HomeDataEntity homeDataEntity) throws Exception {
                        // The list restarts at page 1 because the previous city's pages no longer
                        // apply.
                        pageIndex = 1;
                        if (homeDataEntity.getStatus() == 200) {
                            setViewData(homeDataEntity.getData());
                        } else {
                            ToastUtils.showToast(homeDataEntity.getMsg(), 1);
                        }
                        // Builds the same first-page query as getHomeData, with the sort key in
                        // effect at this point.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cityId", UserInfoCacheUtil.loadCityId());
                        params.put("pageNum", pageIndex + "");
                        params.put("pageSize", "10");
                        params.put("spuType", "twoGroup");
                        params.put("orderBy", orderBy);
                        // Coordinates are added only for the distance sort, and only when a fix
                        // exists.
                        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
                            params.put("lat", lat);
                            params.put("lon", lon);
                        }
                        return homeInterface.getGroupList(params).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GroupSearchEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(GroupSearchEntity entity) throws Exception {
                        // The list response's status is not checked here; only the recommended
                        // response decides between content and error below.
                        adapter.setData(entity.getData().getList());
                        return homeInterface.getRecommendedGroupList("1", "4", UserInfoCacheUtil.loadCityId())
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        // A successful recommended response is what switches the page to its
                        // content state.
                        if (entity.getStatus() == 200) {
                            showContent();
                            mRecommendAdapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reloads the page for the cached city in three chained steps: home data, first page of the
     * list with the current sort key, recommended strip. It is used for start-up with a cached
     * city, pull-to-refresh, city changes and the location callbacks.
     */
    private void getHomeData() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);

        // The home data is requested for the cached city with the type "liveShop".
        homeInterface.getHomeData(UserInfoCacheUtil.loadCityId(), "liveShop").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(HomeDataEntity homeDataEntity) throws Exception {
                        // A failed home response shows its message, but the list and the
                        // recommended strip are still requested.
                        if (homeDataEntity.getStatus() == 200) {
                            setViewData(homeDataEntity.getData());
                        } else {
                            ToastUtils.showToast(homeDataEntity.getMsg(), 1);
                        }

                        // Asks for page 1 of ten group items, with coordinates only for the
                        // distance sort.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pageNum", pageIndex + "");
                        params.put("pageSize", "10");
                        params.put("orderBy", orderBy);
                        params.put("spuType", "twoGroup");
                        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
                            params.put("lat", lat);
                            params.put("lon", lon);
                        }
                        params.put("cityId", UserInfoCacheUtil.loadCityId());

                        return homeInterface.getGroupList(params)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GroupSearchEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(GroupSearchEntity entity) throws Exception {
                        // Replaces the list items with the first page before the recommended strip
                        // is requested.
                        adapter.setData(entity.getData().getList());
                        return homeInterface.getRecommendedGroupList("1", "4", UserInfoCacheUtil.loadCityId())
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        // Both refresh and load-more animations are finished because this method
                        // also serves pull-to-refresh, and only one of them may be running.
                        if (entity.getStatus() == 200) {
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            showContent();
                            mRecommendAdapter.setData(entity.getData().getList());
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initHomeData();
        if (!NotificationUtil.isNotificationEnabled(getActivity())) {
            NotificationUtil.OpenNotificationSetting(getActivity());
        }
        checkUpdateApp();
    }

    /**
     * Picks the start-up path: with no cached city it clears the address and locates, and
     * locationSuccess or locationFail then calls getCityHome; otherwise it shows the cached name
     * and reloads.
     */
    private void initHomeData() {
        if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
            tv_address.setText("");
            mLocationUtil.startLocation(getActivity(), getChildFragmentManager());
        } else {
            tv_address.setText(UserInfoCacheUtil.loadCityName());
            getHomeData();
        }
    }

    /**
     * Puts the home response into the banner and the category menu.
     */
    private void setViewData(HomeDataEntity.DataBean data) {
        top_banner.setBannerData(R.layout.index_banner_item_layout, data.getBannerVos());
        // The type list is passed through MySubTUtil.subList with a limit of 8, and the return
        // value is not used; the menu adapter receives the list itself.
        MySubTUtil.subList(data.getTypeList(), 8);
        mMenuAdapter.setData(data.getTypeList());

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStateBarTranslucent(re_title_bar, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        top_banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        top_banner.stopAutoPlay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_btn:
            case R.id.ll_search_btn:
                mystartActivity(SearchActivity.class);
                break;
            case R.id.im_scanning:
                // checkLogin decides whether scanning may start; without a login nothing more
                // happens here.
                if (UserInfoCacheUtil.checkLogin(getActivity())) {
                    // Without the camera permission it is requested first, and the scanner opens
                    // only after it is granted; request code 122 is matched in onActivityResult.
                    if (!QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.camera_permissions)) {
                        QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.camera_permissions,
                                new QyPermissionCallBackLisener() {
                                    @Override
                                    public void denied() {
                                        ToastUtils.showToast("没有获取到相机权限", 1);
                                    }

                                    @Override
                                    public void granted() {
                                        QyRCodeActivity.show(getActivity(), GroupFragment.this, 122);
                                    }
                                });
                    } else {
                        QyRCodeActivity.show(getActivity(), this, 122);
                    }
                }
                break;
            case R.id.tv_address:
                // Opens the city picker with request code 111; the callback acts only when the
                // picker also returns result code 111.
                mystartActivityForResult(LocationActivity.class, 111, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent intent) {
                        // After a city is picked the page reloads, the label shows the new cached
                        // name and REFRESH_HOME is posted so other screens can follow.
                        if (requestCode == 111 && resultCode == 111) {
                            getHomeData();
                            tv_address.setText(UserInfoCacheUtil.loadCityName());
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME, UserInfoCacheUtil.loadCityName()));
                        }
                    }
                });
                break;

        }
    }

    /**
     * Looks up a scanned order and opens the details screen that matches its type.
     */
    private void getOrderType(String orderId) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderDetails(orderId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();
                            // A successful response without data counts as an expired order: a
                            // toast is shown and no screen opens.
                            if (entity.getData() == null) {
                                ToastUtils.showToast("该顶单已过期", 1);
                                return;
                            }

                            // The order type picks the screen, each receiving the order id as
                            // "id"; any other type opens nothing.
                            switch (entity.getData().getType()) {
                                case "setMeal":
                                case "activityMeal":
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                                    break;
                                case "member":
                                    Bundle goodsBundle = new Bundle();
                                    goodsBundle.putString("id", orderId);
                                    mystartActivity(GoodsOrderDetailsActivity.class, goodsBundle);
                                    break;
                                case "unLine":
                                    Bundle unLineBundle = new Bundle();
                                    unLineBundle.putString("id", orderId);
                                    mystartActivity(UnLineOrderDetailsActivity.class, unLineBundle);
                                    break;
                            }
                        } else {
                            // A failed status leaves the loading state too, so the page does not
                            // stay on it after the toast.
                            showContent();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests one page of the list with the current sort key; true advances pageIndex and
     * appends, false resets to page 1 and replaces.
     */
    private void loadMore(boolean isLoadMore) {
        // Example: after page 2 is shown, a load-more asks for page 3; a failure in either
        // callback brings pageIndex back to 2.
        if (isLoadMore) {
            pageIndex += 1;
        } else {
            pageIndex = 1;
        }
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        params.put("spuType", "twoGroup");
        // Coordinates are sent only for the distance sort, and only when a fix exists.
        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        params.put("orderBy", orderBy);

        homeInterface.getGroupList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        if (entity.getStatus() == 200) {
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page in load-more mode leaves the list unchanged; in reset
                            // mode it clears the list.
                            if (entity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                if (!isLoadMore) {
                                    adapter.setData(entity.getData().getList());
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A failed load-more keeps the shown items and asks for the same page again.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                showError();
                            }
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // In load-more mode the list already shown stays as it is; only a reset
                        // load swaps the page for the network error state.
                        if (isLoadMore) {
                            pageIndex--;
                        } else {
                            showNetWorkError();
                        }
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reloads page 1 with the current sort key after a tab change, replacing the list; unlike
     * getHomeData it leaves the banner, the menu and the recommended strip unchanged.
     */
    private void searchShop() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);

        HashMap<String, String> params = new HashMap<>();
        // For the distance sort the coordinates are added first; orderBy is "distance" here only
        // after a fix, through the tab click or locationSuccess.
        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        params.put("orderBy", orderBy);
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        params.put("spuType", "twoGroup");

        homeInterface.getGroupList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    // Loading is shown while the new sort loads, and onNext or onError replaces
                    // it.
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();
                            adapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No intent means the scanner closed without a result, so nothing is done.
        if (requestCode == 122 && data != null) {
            Bundle bundle = data.getExtras();
            // Result type 1 carries the scanned text in result_data; type 2 means the code could
            // not be read.
            if (bundle.getInt("result_type") == 1) {
                String scanResult = bundle.getString("result_data");
                if (!TextUtils.isEmpty(scanResult)) {
                    // Text containing "fantuan" is treated as an order code with the "fantuan-"
                    // prefix removed, for example "fantuan-12345" becomes "12345"; any other text
                    // is just shown in a toast.
                    if (scanResult.contains("fantuan")) {
                        getOrderType(scanResult.replaceAll("fantuan-", ""));
                    } else {
                        ToastUtils.showToast(scanResult, 1);
                    }
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast(R.string.xqrcode_error, 1);
            }
        }
    }

    @Override
    public void onRetry() {
        initHomeData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the update check once the file permission is available, requesting it first if
     * needed; if it is denied, only a toast is shown and no check runs.
     */
    private void checkUpdateApp() {
        // Both branches build the same update request, with the parser created with false as its
        // flag.
        if (!QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.file_permissions)) {
            QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.file_permissions,
                    new QyPermissionCallBackLisener() {
                        @Override
                        public void denied() {
                            ToastUtils.showToast("没有获取到必要权限", 1);
                        }

                        @Override
                        public void granted() {
                            XUpdate.newBuild(getActivity())
                                    .updateUrl(Api.HOST + "common/userAppUpdateInfo")
                                    .updateParser(new CustomUpdateParser(getActivity(), false))
                                    .update();
                        }
                    });
        } else {
            XUpdate.newBuild(getActivity())
                    .updateUrl(Api.HOST + "common/userAppUpdateInfo")
                    .updateParser(new CustomUpdateParser(getActivity(), false))
                    .update();
        }
    }

    /**
     * Fetches the user agreement and shows it in a dialog, but only while the saved flag, true by
     * default, is still set.
     */
    private void getSystemParams() {
        // The flag is cleared only after a successful response, so failed requests leave it set
        // and the fetch runs again the next time this view is set up.
        boolean isShow = (boolean) SharedUtils.getParam("isShowAgreement", true);
        if (!isShow) return;
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("userAgreement")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Clearing the flag before showing the dialog keeps it from being
                            // fetched again even if the dialog is dismissed at once.
                            SharedUtils.setParam("isShowAgreement", false);
                            showContent();
                            ShowAgreementDialog.Show(getActivity(), entity.getData().getCodeValue());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
