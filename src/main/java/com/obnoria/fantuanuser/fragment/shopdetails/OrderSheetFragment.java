/*
 * Shows one shop's goods as a paged list filtered by category, with a cart bar showing item count
 * and total price, and lets the user add a good to the cart, buy one good directly, or check out
 * the whole cart. EventBus messages drive the loading: a refresh message sets shopId, after which
 * initPageData loads the categories and then the first page in one chain, and getShopCarCount
 * reloads the cart. Load-more messages append further pages, and category taps in the tab strip or
 * the popup set typeId and call searchGoods, which restarts at page 1. The request methods share
 * pageIndex, typeId, shopId and shopCarList, and every reply is handled on the main thread. A
 * status of 200 means success, and any other status shows the reply's msg as a toast.
 */
package com.obnoria.fantuanuser.fragment.shopdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopCarActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.dialog.ShopOrderMenuPopMenu;
import com.obnoria.fantuanuser.dialog.SpecificationsDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.GoodsTypeEntity;
import com.obnoria.fantuanuser.entity.SettlementEntity;
import com.obnoria.fantuanuser.entity.ShopCarEntity;
import com.obnoria.fantuanuser.entity.ShopCarListEntity;
import com.obnoria.fantuanuser.entity.ShopCommodityEntity;
import com.obnoria.fantuanuser.entity.ShopOrderEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SubmitSpeEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.SpecificationUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.GardenImage;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 类描述：点菜
 */
public class OrderSheetFragment extends QyBaseFragment implements View.OnClickListener {

    private QyRecyclerView recycler, menu_recycler;
    private ImageView menu_more;
    private TextView tv_goods_count, tv_total_price, tv_settlement;
    private LinearLayout ll_top_menu;

    /**
     * Holds the goods currently listed. Page-1 loads replace its data and load-more pages append
     * to it.
     */
    private QyRecyclerviewAdapter<ShopCommodityEntity.DataBean.ListBean> adapter;
    /**
     * Its data is the category list, headed by an "all" entry built locally with no id set. The
     * popup menu is given the same list.
     */
    private QyRecyclerviewAdapter<ShopOrderEntity> menuAdapter;

    private GardenImage shop_car;
    /**
     * The 1-based page most recently requested. initPageData and searchGoods reset it to 1.
     * loadMorePageData raises it before each request and lowers it again when the request fails.
     */
    private int pageIndex = 1;
    private ShopOrderMenuPopMenu popMenu;

    private String shopId;

    /**
     * True only while the popup opened through menu_more is showing. It becomes true once the app
     * bar has fully collapsed and the popup opens, and the popup's dismiss listener sets it back
     * to false.
     */
    private boolean isShow;

    /**
     * The current shop's cart entries from the last getShopCarCount reply. Each reply clears the
     * list first, so a non-200 reply leaves it empty. Checkout refuses to run while it is empty.
     */
    private List<ShopCarEntity> shopCarList = new ArrayList<>();
    private NetWorkManager mNetWorkManager;
    /**
     * The selected category id. Null or empty means all categories, and then no typeId parameter
     * is sent.
     */
    private String typeId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_shop_order_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        recycler = contentView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.shop_order_item_layout);
        recycler.setAdapter(adapter);

        menu_more = contentView.findViewById(R.id.menu_more);
        menu_recycler = contentView.findViewById(R.id.menu_recycler);
        tv_goods_count = contentView.findViewById(R.id.tv_goods_count);
        tv_total_price = contentView.findViewById(R.id.tv_total_price);
        shop_car = contentView.findViewById(R.id.shop_car);

        ll_top_menu = contentView.findViewById(R.id.ll_top_menu);
        menuAdapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.shop_order_sheet_menu_item_layout);
        menu_recycler.setAdapter(menuAdapter);
        tv_settlement = contentView.findViewById(R.id.tv_settlement);

        popMenu = new ShopOrderMenuPopMenu(getActivity());

        // Registering here pairs with the unregister in onDestroyView, so OnEvent receives
        // messages only while the view exists.
        EventBus.getDefault().register(OrderSheetFragment.this);

        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        setOffsetView(ll_top_menu);
    }

    @Subscribe
    public void OnEvent(EventBusMsg event) {
        // REFRESH_ORDER_SHEET carries the shop id in its msg. It reloads both the goods list and
        // the cart totals for that shop, and the other actions need that id to be set first.
        switch (event.getAction()) {
            case ShopDetailsActivity.LOAD_MORE_ORDER:
                loadMorePageData();
                break;
            case ShopDetailsActivity.REFRESH_ORDER_SHEET:
                shopId = event.getMsg();
                initPageData();
                getShopCarCount();
                break;
            case Contents.REFRESH_SHOP_CAR:
                getShopCarCount();
                break;
        }
    }

    private void initPageData() {

        // Nothing is requested until a refresh message has supplied a shop id.
        if (TextUtils.isEmpty(shopId)) {
            return;
        }

        // Builds the menu first, then requests the goods. flatMap issues getShopGoodsList only
        // after the getGoodType reply has been turned into the menu.
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        homeInterface.getGoodType(shopId, "spu")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GoodsTypeEntity, ObservableSource<ShopCommodityEntity>>() {
                    @Override
                    public ObservableSource<ShopCommodityEntity> apply(GoodsTypeEntity entity) throws Exception {

                        // The rebuilt menu has "all" checked, so the filter is cleared to match.
                        // As a result the typeId check below never adds a parameter on this path.
                        typeId=null;

                        // On success the menu is "all" followed by the server's categories. On
                        // failure it is only "all" plus a toast, and the goods request still runs
                        // in both cases.
                        if (entity.getStatus() == 200) {
                            List<ShopOrderEntity> menuList = new ArrayList<>();
                            ShopOrderEntity allEntry = new ShopOrderEntity();
                            allEntry.setCheck(true);
                            allEntry.setMenuName("全部");
                            menuList.add(allEntry);
                            menuList.addAll(entity.getData());
                            // This runs on the main thread because observeOn(mainThread) comes
                            // before flatMap, and that is why the adapters can be updated here.
                            menuAdapter.setData(menuList);
                            popMenu.setData(menuList);
                        } else {

                            List<ShopOrderEntity> menuList = new ArrayList<>();
                            ShopOrderEntity allEntry = new ShopOrderEntity();
                            allEntry.setCheck(true);
                            allEntry.setMenuName("全部");
                            menuList.add(allEntry);
                            menuAdapter.setData(menuList);
                            popMenu.setData(menuList);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }


                        // A fresh first page, so a later load-more continues from page 2.
                        pageIndex = 1;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pageNum", pageIndex + "");
                        // Every goods request in this fragment uses pages of 10 and spuType
                        // "member", so page numbers line up between the first load and load-more.
                        map.put("pageSize", "10");
                        map.put("shopId", shopId);
                        if (!TextUtils.isEmpty(typeId)) {
                            map.put("typeId", typeId);
                        }
                        map.put("spuType", "member");
                        // The inner request subscribes on the io scheduler, and the following
                        // observeOn brings its reply back to the main thread.
                        return homeInterface.getShopGoodsList(map).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommodityEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShopCommodityEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Replaces the whole list with page 1.
                            adapter.setData(entity.getData().getList());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from either request in the chain lands here. If the goods
                        // request is the one that fails, the menu may already have been rebuilt
                        // while the list keeps its old items.
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void searchGoods() {

        // Searching needs a shop. Before REFRESH_ORDER_SHEET delivers an id, a category tap or a
        // retry does nothing.
        if (TextUtils.isEmpty(shopId)) {
            return;
        }

        // Restarting at page 1 makes later load-more pages follow on from this category's first
        // page.
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        if (!TextUtils.isEmpty(typeId)) {
            map.put("typeId", typeId);
        }
        map.put("spuType", "member");

        // Replaces the list with page 1 for the current typeId. Besides category taps and retry,
        // it is called after an off-shelf tap, a failed cart add and a failed buy, so the list is
        // reloaded after each of those.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .getShopGoodsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommodityEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // SHOW_LOADING is posted when the search starts, and SHOW_CONTENT is
                        // posted once a reply or an error arrives. Every path through a
                        // subscribed request therefore posts both.
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.SHOW_LOADING));
                    }

                    @Override
                    public void onNext(ShopCommodityEntity entity) {
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.SHOW_CONTENT));
                        if (entity.getStatus() == 200) {
                            // Page 1 replaces the list, so the items of the previous category are
                            // dropped.
                            adapter.setData(entity.getData().getList());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.SHOW_CONTENT));
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //加载更多
    private void loadMorePageData() {


        // The page number rises before the request. After page 1 the first load-more asks for
        // pageNum 2, and if that fails the handlers below return it to 1, so the next attempt asks
        // for 2 again.
        pageIndex++;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        // The same typeId filter as the current list keeps appended pages in one category.
        if (!TextUtils.isEmpty(typeId)) {
            map.put("typeId", typeId);
        }
        map.put("spuType", "member");
        homeInterface.getShopGoodsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommodityEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShopCommodityEntity entity) {
                        if (entity.getStatus() == 200) {
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_SUCCESS));
                            // An empty page appends nothing, but LOAD_MORE_SUCCESS is still
                            // posted, the same as for a page with items.
                            if (entity.getData().getList().size() > 0) {
                                // Appends after the items already shown, not replacing them.
                                adapter.addData(entity.getData().getList());
                            }
                        } else {
                            // A failed load-more asks for the same page again next time.
                            pageIndex--;
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_FAIL));
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pageIndex--;
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_FAIL));
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        // Uses the adapters and popMenu created in initView, so those must already exist when this
        // runs.
        super.addListener(savedInstanceState);
        //点击
        menu_more.setOnClickListener(this);
        shop_car.setOnClickListener(this);
        tv_settlement.setOnClickListener(this);


        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopCommodityEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final ShopCommodityEntity.DataBean.ListBean bean, int position) {
                // The image URL is Api.HOST followed by the item's first image path.
                holder.setImage(R.id.goods_image, Api.HOST + bean.getFirstImg());
                //折扣
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_discount, View.VISIBLE);
                    holder.setText(R.id.tv_discount, bean.getDiscount() + "折");
                } else {
                    holder.setVisibility(R.id.tv_discount, View.GONE);
                }

                holder.setText(R.id.tv_goods_name, bean.getName());
                // Prices are formatted with two decimals, so 12.5 becomes "12.50". The
                // struck-through original price also gets a "￥" prefix.
                holder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.tv_del_price, "￥" + String.format("%.2f", bean.getOriginalPrice()));

                //返
                if (bean.getDistributionPrice() > 0) {
                    holder.setVisibility(R.id.tv_fan, View.VISIBLE);
                    holder.setText(R.id.tv_fan, "返￥" + String.format("%.2f", bean.getOwnPrice()));
                } else {
                    holder.setVisibility(R.id.tv_fan, View.GONE);
                }
                holder.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // State 0 is treated as off the shelf: the user gets a toast and page 1
                        // reloads, so the list reflects the server's current data.
                        if (bean.getState() == 0) {
                            ToastUtils.showToast("该商品已下架", 1);
                            searchGoods();
                            return;
                        }

                        // Everything below runs only when checkLogin returns true.
                        if (UserInfoCacheUtil.checkLogin(getActivity())) {
                            int finalCount;
                            // The largest count the dialog may offer. A limit of 0 or less means
                            // no per-purchase limit, so stock alone caps it. With stock 20 and
                            // limit 5 the cap is 5, and with limit 0 it is 20.
                            if (bean.getLimitNum() <= 0) {
                                finalCount = bean.getStock();
                            } else {
                                finalCount = Math.min(bean.getStock(), bean.getLimitNum());
                            }

                            SpecificationsDialog dialog = new SpecificationsDialog(getActivity());
                            dialog.setSpecificationCallBackListener(new SpecificationsDialog.SpecificationCallBackListener() {
                                @Override
                                public void SpecificationCallBack(boolean isSpe, SpecificationsDialog.Action action, String specificationValue, List<SubmitSpeEntity> list, int count) {
                                    switch (action) {
                                        case ADD_SHOP_CAR:

                                            // The specification list chosen in the dialog goes to
                                            // the cart request, and as JSON to the BUY branch below.
                                            addShopCar(bean.getId(), count, list);

                                            break;
                                        case BUY:
                                            // BUY sends the chosen specs serialized to JSON, or
                                            // null when there are none. getPaySettlement later
                                            // uses the activity state and spu type to pick the
                                            // goodsType passed on.
                                            getPaySettlement(count, bean.getActivityState(), bean.getSpuType(), list != null ? GsonUtil.JsonFormToBean(list) : null, bean.getId());
                                            break;
                                    }
                                }
                            });
                            // With isSpe 1, the dialog offers spec choices parsed from speJson. An
                            // empty speJson stops here with a toast and no dialog. The callback is
                            // set before Show, so both actions go through it.
                            if (bean.getIsSpe() == 1) {
                                if (TextUtils.isEmpty(bean.getSpeJson())) {
                                    ToastUtils.showToast("该商品规格为空，不可操作", 1);
                                    return;
                                }
                                dialog.Show(SpecificationsDialog.Action.ALL, SpecificationUtil.createSpe(bean.getSpeJson()), bean.getName(), finalCount);
                            } else {
                                dialog.Show(SpecificationsDialog.Action.ALL, null, bean.getName(), finalCount);
                            }
                        }

                    }
                });
                // Tapping anywhere else on the item opens its detail page with the good's id.
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(IndexGoodsDetailsActivity.class, bundle);
                    }
                });
            }
        });
        menuAdapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopOrderEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final ShopOrderEntity entity, final int position) {

                holder.setText(R.id.item_content, entity.getMenuName());

                CheckedTextView checkedTextView = holder.getView(R.id.item_content);
                // Reflects the check flag that updateMenuStatus keeps, with only the selected tab
                // checked.
                checkedTextView.setChecked(entity.isCheck());

                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Closing the popup here also fires its dismiss listener, which resets
                        // isShow.
                        if (popMenu.isShowing()) {
                            popMenu.dismiss();
                        }

                        //更新选中状态
                        updateMenuStatus(position);

                        //设置pop选中位置
                        popMenu.setSelected(position);

                        // The id of the tapped category. The "all" entry has none, so its search
                        // is unfiltered.
                        typeId = entity.getId();
                        searchGoods();
                    }
                });
            }
        });

        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the popup closes, the next menu_more tap opens it again.
                isShow = false;
            }
        });
        popMenu.setOnItemClickLisenter(new ShopOrderMenuPopMenu.OnItemClickLisenter() {
            @Override
            public void OnClick(int position, ShopOrderEntity entity) {
                //更新选中状态
                updateMenuStatus(position);

                // Keeps the chosen tab visible in the horizontal strip. If tabs 0 to 3 are fully
                // visible and 6 is picked, the strip scrolls to 6. If no tab is fully visible, the
                // first position is -1, and any position above it that is also beyond the last
                // triggers a scroll.
                LinearLayoutManager layoutManager = (LinearLayoutManager) menu_recycler.getLayoutManager();
                int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // 选中项不在完整可见范围内时滚动到该项
                if (position > lastItem || position < firstItem) {
                    layoutManager.scrollToPosition(position);
                }

                typeId = entity.getId();
                searchGoods();
            }
        });


    }

    private void updateMenuStatus(int position) {
        // Leaves exactly one entry checked, the one at position, and clears all others. A position
        // outside the list leaves every entry unchecked. The full notify rebinds every tab so the
        // strip shows the new state.
        for (int i = 0; i < menuAdapter.getData().size(); i++) {
            if (i == position) {
                menuAdapter.getData().get(i).setCheck(true);
            } else {
                menuAdapter.getData().get(i).setCheck(false);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.menu_more:
                // The second tap closes the popup. The first tap collapses the app bar and waits
                // for its offset callback, so the popup opens only below a fully collapsed header.
                if (isShow) {
                    popMenu.dismiss();
                    isShow = false;
                } else {
                    ((ShopDetailsActivity) getActivity()).getAppBarLayout().setExpanded(false);
                    ((ShopDetailsActivity) getActivity()).setAppBarOnOffsetChangedListener(new ShopDetailsActivity.AppBarOnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            // The bar is fully collapsed when the offset's magnitude equals the
                            // total scroll range, for example a range of 300 and an offset of
                            // -300. The listener is then removed, so the popup opens once per tap.
                            if (Math.abs(appBarLayout.getTotalScrollRange()) == Math.abs(verticalOffset)) {
                                popMenu.ShowPopMenu(ll_top_menu);
                                isShow = true;
                                ((ShopDetailsActivity) getActivity()).removeAppBarOnOffsetChangedListener();
                            }
                        }
                    });
                }

                break;
            case R.id.shop_car:
                if (UserInfoCacheUtil.checkLogin(getActivity())) {

                    // The cart page is scoped to one shop and cannot open before a refresh message
                    // has set shopId.
                    if (TextUtils.isEmpty(shopId)) {
                        ToastUtils.showToast("商品信息异常", 1);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId", shopId);
                    mystartActivity(ShopCarActivity.class, bundle);
                }
                break;
            case R.id.tv_settlement:
                if (UserInfoCacheUtil.checkLogin(getActivity())) {
                    // Relies on the list from the last getShopCarCount reply, not on a fresh
                    // request.
                    if (shopCarList.size() <= 0) {
                        ToastUtils.showToast("你的购物车还是空的", 1);
                        return;
                    }
                    // Joins cart ids with commas and cuts off the trailing one. Ids a and b give
                    // "a,b," and then "a,b".
                    StringBuffer sb = new StringBuffer();
                    for (ShopCarEntity entity : shopCarList) {
                        sb.append(entity.getId() + ",");
                    }
                    getShopCarSettlement(sb.substring(0, sb.lastIndexOf(",")), shopId);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A retry from the base fragment repeats the search with the current category.
        searchGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the default EventBus would keep a reference to the fragment after its view
        // is destroyed.
        EventBus.getDefault().unregister(OrderSheetFragment.this);
    }

    //加入购物车
    private void addShopCar(String goodsId, int num, List<SubmitSpeEntity> speList) {
        // Sends num, shopId and spuId to update the cart. It relies on shopId already being set by
        // a refresh message.
        HashMap<String, String> map = new HashMap<>();
        map.put("num", num + "");
        map.put("shopId", shopId);
        map.put("spuId", goodsId);
        // speJson is sent only for goods with specs, when the dialog supplied a list.
        if (speList != null) {
            map.put("speJson", GsonUtil.JsonFormToBean(speList));
        }

        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopCar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The submit indicator posted at start is closed on every outcome, by a
                        // success message or by a fail message.
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.SHOW_SUBMIT));
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {

                            // A successful add reloads the cart totals, and that call rebuilds
                            // shopCarList.
                            getShopCarCount();

                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.CLOSET_SUBMIT_SUCCESS));
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.CLOSE_SUBMIT_FAIL));
                            // A rejected add also reloads page 1 of the current category.
                            searchGoods();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.CLOSE_SUBMIT_FAIL));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //获取购物车列表
    private void getShopCarCount() {
        // Guests make no request, so the cart bar keeps what it last showed.
        if (!UserInfoCacheUtil.isLogin()) {
            return;
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .getShopCarList(shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCarListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShopCarListEntity entity) {

                        // The list is cleared first, so it ends up holding only this reply's
                        // entries, or nothing when the status is not 200.
                        shopCarList.clear();

                        if (entity.getStatus() == 200) {


                            if (entity.getData().size() > 0) {

                                float totalPrice = 0;
                                int totalNum = 0;

                                // Sums count and price times count over the entries. Entries of
                                // 3.5 × 2 and 10 × 1 give a count of 3 and a total of "17.00". The
                                // total is accumulated as a float.
                                for (int i = 0; i < entity.getData().size(); i++) {

                                    totalNum += entity.getData().get(i).getCurrentCount();
                                    totalPrice += entity.getData().get(i).getPrice() * entity.getData().get(i).getCurrentCount();
                                }

                                tv_goods_count.setVisibility(View.VISIBLE);
                                tv_goods_count.setText(totalNum + "");
                                tv_total_price.setText(String.format("%.2f", totalPrice));
                            } else {
                                // An empty cart hides the count badge and shows a zero total.
                                tv_goods_count.setVisibility(View.GONE);
                                tv_total_price.setText("0.00");
                            }

                            shopCarList.addAll(entity.getData());
                        } else {
                            tv_goods_count.setVisibility(View.GONE);
                            tv_total_price.setText("0.00");
                        }
                    }

                    // A network error leaves the bar and shopCarList as they were.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    //支付结算
    private void getPaySettlement(final int num, final int activeStatus, final String spuType, final String speJson, final String spuId) {
        // Checks a single-good purchase with the server first. SettlementActivity opens only on
        // success and receives the same num, speJson and spuId.
        HashMap<String, String> map = new HashMap<>();
        map.put("num", "" + num);
        if (!TextUtils.isEmpty(speJson)) {
            map.put("speJson", speJson);
        }
        map.put("spuId", spuId);

        mNetWorkManager.retrofit.create(HomeInterface.class)
                .paySettlement(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettlementEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // showLoading at start is matched by showContent on both the reply path
                        // and the error path.
                        showLoading();
                    }

                    @Override
                    public void onNext(SettlementEntity settlementEntity) {
                        showContent();
                        if (settlementEntity.getStatus() == 200) {
                            Bundle bundle = new Bundle();
                            // Type "购买" sends SettlementActivity down the single-good path, where
                            // the cart path uses "购物车".
                            bundle.putString("type", "购买");

                            //activeStatus为1时传activityMeal
                            if (activeStatus == 1) {
                                bundle.putString("goodsType", "activityMeal");
                            } else {
                                bundle.putString("goodsType", spuType);
                            }

                            bundle.putString("num", num + "");
                            if (!TextUtils.isEmpty(speJson)) {
                                bundle.putString("speJson", speJson);
                            }
                            bundle.putString("spuId", spuId);


                            mystartActivity(SettlementActivity.class, bundle);

                        } else {
                            ToastUtils.showToast(settlementEntity.getMsg(), 1);
                            // A rejected purchase reloads page 1 of the current category.
                            searchGoods();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //支付购物车结算
    private void getShopCarSettlement(final String carIds, final String shopId) {
        // carIds is the comma-joined list built in onClick. The shopId parameter shadows the field
        // but comes from it.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .orderPayInfo(carIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettlementEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SettlementEntity settlementEntity) {
                        showContent();
                        if (settlementEntity.getStatus() == 200) {
                            Bundle bundle = new Bundle();
                            // Type "购物车" plus carIds and shopId send SettlementActivity down the
                            // cart checkout path.
                            bundle.putString("type", "购物车");
                            bundle.putString("carIds", carIds);
                            bundle.putString("shopId", shopId);
                            mystartActivity(SettlementActivity.class, bundle);
                        } else {
                            ToastUtils.showToast(settlementEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
