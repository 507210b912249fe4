/*
 * Shows a paged, sortable search of group-buy goods and opens a detail screen for a tapped item.
 * Every request goes through HomeInterface.getGroupList with spuType "twoGroup", runs on an IO
 * thread and is handled on the main thread. The query is built from shared fields: orderBy,
 * mKeyword, typeId, lat/lon and pageIndex. initView reads the intent extras, initData fills the
 * sort tabs and runs the first search, and addListener wires location, keyboard, tabs, item
 * binding and the refresh layout. searchGoods always restarts at page 1 and drives the whole-page
 * loading, empty and error views. loadPageData serves pull-to-refresh and load-more, and either
 * replaces or appends adapter rows.
 */
package com.obnoria.fantuanuser.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.GroupGoodsDetailsActivity;
import com.obnoria.fantuanuser.entity.GroupSearchEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.SoftkeyboardUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.MyTabView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 主页模块-搜索页
 */
public class SearchActivity extends QyBaseActivity implements View.OnClickListener {

    private EditText et_input;
    private QyRecyclerView recycler;
    private ImageView im_back;
    private SmartRefreshLayout refresh_layout;
    private ImageView im_del;
    private MyTabView tabView;
    private RelativeLayout re_title_bar;
    /**
     * Filled from the "title" intent extra; no other shown code reads it.
     */
    private String title;
    /**
     * 关键字
     */
    private String mKeyword;
    /**
     * 当前页加载页数
     */
    private int pageIndex = 1;
    /**
     * 排序方式，默认：recommend推荐
     */
    private String orderBy = "recommend";
    /**
     * 框架内部请求接口工具
     */
    private NetWorkManager mNetWorkManager;
    /**
     * Holds the result rows. searchGoods and refresh replace them, and load-more appends to them.
     */
    private QyRecyclerviewAdapter<GroupSearchEntity.DataBean.ListBean> adapter;
    /**
     * 经纬度
     */
    private String lat, lon;
    /**
     * Started only from the distance tab when no coordinates are cached. Its callbacks store
     * lat/lon, or clear them on failure, and then decide the sort order.
     */
    private LocationUtil mLocationUtil;
    /**
     * 是否点击了距离
     */
    private boolean isDistance;
    /**
     * Category filter taken from the intent. It is sent only when non-empty and is cleared by a
     * keyboard search, so a typed keyword searches every category.
     */
    private String typeId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // Makes the status bar translucent and offsets the title bar so it sits below the status
        // bar.
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        et_input = findViewById(R.id.et_input);
        recycler = findViewById(R.id.recycler);
        im_back = findViewById(R.id.im_back);
        refresh_layout = findViewById(R.id.refresh_layout);
        im_del = findViewById(R.id.im_del);
        tabView = findViewById(R.id.tabView);
        // Any of these extras may be absent. A null keyword or typeId simply leaves that parameter
        // out of the request.
        title = getIntent().getStringExtra("title");
        mKeyword = getIntent().getStringExtra("keyword");
        typeId = getIntent().getStringExtra("typeId");
        // Each row is inflated from group_goods_item_layout and filled by the bind callback set in
        // addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.group_goods_item_layout);
        recycler.setAdapter(adapter);
        if (!TextUtils.isEmpty(mKeyword)) {
            et_input.setText(mKeyword);
            // Puts the cursor after the prefilled keyword so the user can keep typing.
            et_input.setSelection(et_input.getText().toString().length());
        }
        mLocationUtil = new LocationUtil(this);
        // Shared network instance whose retrofit builds the HomeInterface used by both request
        // methods.
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The label order must match the label switch in the tab listener and the index list in
        // locationFail, where the position of orderBy in ("recommend", "distance", "sales",
        // "starD") picks the tab to highlight.
        List<String> data = new ArrayList<>();
        data.add("推荐");
        data.add("距离");
        data.add("销量");
        data.add("评星");
        tabView.setData(data, 1);
        // The first search uses the default "recommend" order, with no coordinates, on page 1.
        searchGoods();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                // The loading view stays until a search finishes, or until locationFail calls
                // showContent.
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                // Coordinates are kept as strings because the request parameters are a String map.
                lat = aMapLocation.getLatitude() + "";
                lon = aMapLocation.getLongitude() + "";
                // Only a locate started by the distance tab switches to distance order, and the
                // flag is cleared so it applies once. Any other success sorts by recommend.
                if (isDistance) {
                    orderBy = "distance";
                    isDistance = false;
                } else {
                    orderBy = "recommend";
                }
                searchGoods();
            }

            @Override
            public void locationFail() {
                lat = null;
                lon = null;
                // If the locate was not started from the distance tab, an empty cached city id
                // gives distance order and a non-empty one gives recommend. Because lat is now
                // null, no coordinates are sent either way.
                if (!isDistance) {
                    if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
                        orderBy = "distance";
                    } else {
                        orderBy = "recommend";
                    }
                    searchGoods();
                } else {
                    // When the distance tab asked for this location, no search runs. orderBy keeps
                    // its previous value, so the highlight goes back to that ordering's tab (in
                    // the tab order 推荐/距离/销量/评星), and the loading view shown by
                    // startLocation is replaced.
                    isDistance = false;
                    tabView.changeMenuStatus(Arrays.asList("recommend", "distance", "sales", "starD").indexOf(orderBy));
                    showContent();
                }
            }
        });
        im_del.setOnClickListener(this);
        im_back.setOnClickListener(this);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The keyword is trimmed. An all-space entry becomes empty, so no "name"
                        // parameter is sent and the whole city's goods are listed.
                        mKeyword = et_input.getText().toString().trim();
                        typeId = null;
                        searchGoods();
                        SoftkeyboardUtil.hideSoftKeyBoard(SearchActivity.this, et_input);
                        break;
                    default:
                        break;
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GroupSearchEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final GroupSearchEntity.DataBean.ListBean bean, int position) {
                // Image paths from the server are relative, so the host is prefixed; the same
                // applies to the head images below.
                holder.setImage(R.id.item_iamge, Api.HOST + bean.getFirstImg());
                holder.setText(R.id.tv_goods_name, bean.getName());
                // Prices are shown with two decimals, for example 12.5 becomes "12.50". The
                // original price also gets a currency sign.
                holder.setText(R.id.tv_app_price, String.format("%.2f", Double.valueOf(bean.getRightPrice())));
                holder.setText(R.id.tv_del_price, String.format("￥%.2f", Double.valueOf(bean.getOriginalPrice())));
                holder.setText(R.id.tv_sold_num, "已拼: " + bean.getSales());
                holder.setText(R.id.tv_descount, bean.getDiscount() + "折");
                // The sold-out overlay shows when stock is zero or negative and is hidden
                // otherwise.
                if (bean.getStock() <= 0) {
                    holder.setVisibility(R.id.sold_out, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.sold_out, View.GONE);
                }
                // In stock, the last entry of groupBuyingList supplies the two head images. When
                // both images are present, both heads show the default drawable. When only one is
                // present, it is loaded and the other head gets the default. When neither is
                // present, both get the default. Every path sets both heads, so a reused row never
                // keeps another item's images.
                if (bean.getStock() > 0) {
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> groupBuyingList = bean.getGroupBuyingList();
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = groupBuyingList.get(groupBuyingList.size() - 1);
                        if (groupBuyingListBean != null) {
                            String oneImg = groupBuyingListBean.getOneImg();
                            String twoImg = groupBuyingListBean.getTwoImg();
                            if ((oneImg != null && !TextUtils.isEmpty(oneImg)) && (twoImg != null && !TextUtils.isEmpty(twoImg))) {
                                holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else if ((oneImg != null && !TextUtils.isEmpty(oneImg)) || (twoImg != null && !TextUtils.isEmpty(twoImg))) {
                                if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                    holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                } else {
                                    holder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                                }
                                if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                    holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                                } else {
                                    holder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                                }
                            } else {
                                holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                                holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            }
                        } else {
                            holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                } else {
                    // Out of stock, each head independently shows its own image when present and
                    // the default drawable otherwise, again using the last list entry.
                    if (bean.getGroupBuyingList() != null && bean.getGroupBuyingList().size() > 0) {
                        List<GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean> groupBuyingList = bean.getGroupBuyingList();
                        GroupSearchEntity.DataBean.ListBean.GroupBuyingListBean groupBuyingListBean = groupBuyingList.get(groupBuyingList.size() - 1);
                        if (groupBuyingListBean != null) {
                            if (groupBuyingListBean.getOneImg() == null || TextUtils.isEmpty(groupBuyingListBean.getOneImg())) {
                                holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            } else {
                                holder.setImage(R.id.im_first_head, Api.HOST + groupBuyingListBean.getOneImg());
                            }
                            if (groupBuyingListBean.getTwoImg() == null || TextUtils.isEmpty(groupBuyingListBean.getTwoImg())) {
                                holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                            } else {
                                holder.setImage(R.id.im_second_head, Api.HOST + groupBuyingListBean.getTwoImg());
                            }
                        } else {
                            holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                            holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                        }
                    } else {
                        holder.setImage(R.id.im_first_head, R.drawable.ic_group_one_head);
                        holder.setImage(R.id.im_second_head, R.drawable.ic_group_one_head);
                    }
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        // Opens the detail screen with the item id under request code 189. If it
                        // returns result code 189, this screen closes too.
                        mystartActivityForResult(GroupGoodsDetailsActivity.class, bundle, 189, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 189 && resultCode == 189) {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        });
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 without the whole-page loading view.
                loadPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page; see loadPageData for the page arithmetic.
                loadPageData(true);
            }
        });
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String name) {
                // name is the tab label, not the search text. Each case sets orderBy, and
                // searchGoods always restarts from page 1.
                switch (name) {
                    case "推荐":
                        orderBy = "recommend";
                        searchGoods();
                        break;
                    case "距离":
                        // Set before locating, so the location callback knows the distance tab
                        // asked and sorts by distance.
                        isDistance = true;
                        // With no cached coordinates, the search is left to the location callback.
                        // With coordinates cached, it sorts by distance at once.
                        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                            mLocationUtil.startLocation(getApplicationContext(), getSupportFragmentManager());
                        } else {
                            orderBy = "distance";
                            searchGoods();
                        }
                        break;
                    case "销量":
                        orderBy = "sales";
                        searchGoods();
                        break;
                    case "评星":
                        orderBy = "starD";
                        searchGoods();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clearing the input does not rerun the search; mKeyword only changes on the keyboard
        // search action.
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_del:
                et_input.setText("");
                break;
        }
    }

    @Override
    public void onRetry() {
        //加载失败重试
        searchGoods();
    }

    // 加载更多，下拉刷新数据
    private void loadPageData(final boolean isLoadMore) {
        // Load-more advances the page and refresh resets it. For example, after pages 1 and 2 have
        // loaded, pageIndex is 2 and load-more requests page 3.
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> params = new HashMap<>();
        // The city id comes from the user cache and is sent even when empty.
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        params.put("orderBy", orderBy);
        params.put("spuType","twoGroup");
        if (!TextUtils.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            params.put("name", mKeyword);
        }
        // Coordinates are sent only for distance order, and only once a location has succeeded.
        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        homeInterface.getGroupList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GroupSearchEntity baseBean) {
                        if (baseBean.getStatus() == 200) {
                            // Both are finished because the same observer serves refresh and
                            // load-more.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // A non-empty page is appended on load-more and replaces the rows on
                            // refresh.
                            if (baseBean.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(baseBean.getData().getList());
                                } else {
                                    adapter.setData(baseBean.getData().getList());
                                }
                            } else {
                                // An empty refresh shows the empty view. An empty load-more
                                // changes nothing and leaves pageIndex on the page it just asked
                                // for.
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        } else {
                            // Any status other than 200 is a failure. The server's message is
                            // shown as a toast.
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A failed load-more keeps the shown items and asks for the same page again.
                            if (isLoadMore) {
                                // A failed load-more keeps the shown rows and rolls back the page,
                                // so the next pull asks for the same page again.
                                pageIndex--;
                            } else {
                                showError();
                            }
                            ToastUtils.showToast(baseBean.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The transport failure path mirrors the non-200 path, but shows the
                        // network error view and a fixed message.
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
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

    // 请求商品接口
    private void searchGoods() {
        // Resets paging so a later load-more asks for page 2.
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        params.put("orderBy", orderBy);
        params.put("spuType","twoGroup");
        if (!TextUtils.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            params.put("name", mKeyword);
        }
        if (orderBy.equals("distance") && !TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        homeInterface.getGroupList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows the whole-page loading view when the request is subscribed, before
                        // any result arrives.
                        showLoading();
                    }

                    @Override
                    public void onNext(GroupSearchEntity baseBean) {
                        if (baseBean.getStatus() == 200) {
                            // The view state is chosen before the rows are set. An empty result
                            // still replaces the rows, so rows from the previous query are
                            // cleared.
                            if (baseBean.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(baseBean.getData().getList());
                        } else {
                            // A non-200 status shows the error view; onRetry then repeats this
                            // search.
                            showError();
                            ToastUtils.showToast(baseBean.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows the network error view.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
