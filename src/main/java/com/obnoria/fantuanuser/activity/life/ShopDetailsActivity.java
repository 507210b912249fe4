/*
 * Shows one shop's details for the shop id in the launching Intent, and hosts two tab fragments in
 * a pager under a collapsing header. initView binds the views and adapters and registers for
 * EventBus. addListener wires clicks, a one-time header measurement, the title-bar fade and
 * load-more. initData starts the details request and fills the pager. The activity and its
 * fragments talk only through EventBus integer action codes in both directions: the activity posts
 * refresh and load-more requests, and the fragments post back loading, submit and load-more
 * results. It also toggles collection, dials the shop, opens navigation, and scans a QR code to
 * open an order's detail screen by order type.
 */
package com.obnoria.fantuanuser.activity.life;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.ColorUtil;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.QyRCodeActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.adapter.ShopDetailsPageAdapter;
import com.obnoria.fantuanuser.adapter.ShopItemTagAdapter;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.ShopDetailsEntity;
import com.obnoria.fantuanuser.entity.ShopInfoMsg;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.fragment.shopdetails.CommentFragment;
import com.obnoria.fantuanuser.fragment.shopdetails.CommodityFragment;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.AppDrawableUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.MyTabView;
import com.obnoria.fantuanuser.view.NotScrollViewPage;
import com.obnoria.fantuanuser.view.RectfImage;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own click listener for the header buttons and its own page-change listener
 * for the pager, which keeps the tab bar in step with swipes.
 */
public class ShopDetailsActivity extends QyBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Action codes carried by EventBusMsg between this activity and the tab fragments. OnEvent
     * handles the display and load-more result codes, and the rest are posted outward. The values
     * must stay distinct because both sides switch on them.
     */
    public static final int SHOW_LOADING = 1000;
    public static final int SHOW_SUBMIT = 1001;
    public static final int SHOW_CONTENT = 1003;
    public static final int CLOSET_SUBMIT_SUCCESS = 1004;
    public static final int CLOSE_SUBMIT_FAIL = 1005;
    public static final int REFRESH_COMMODITY = 1006;
    public static final int LOAD_MORE_SUCCESS = 1007;
    public static final int LOAD_MORE_FAIL = 1008;
    public static final int LOAD_MORE_COMMODITY = 1009;
    public static final int LOAD_MORE_ORDER = 1011;
    public static final int LOAD_MORE_COMMENT = 1012;
    public static final int REFRESH_ORDER_SHEET = 1013;
    public static final int REFRESH_COMMENT = 1014;

    private RelativeLayout re_title_bar;
    private ImageView shop_cove;
    private RelativeLayout re_head_parent;
    private RectfImage shop_logo;
    private SmartRefreshLayout refresh_layout;
    /**
     * Shop id from the "id" Intent extra. It is used for the details request, the collect request
     * and the complaint screen, and it is sent with each refresh event.
     */
    private String id;
    private MyRatingBar rating_bar;
    private TagFlowLayout tag_flow_layout;
    private TextView tv_qr;
    private TextView tv_tag;
    private TextView tv_navigation;
    private LinearLayout ll_head_content;
    private TextView tv_dc;
    private ImageView call_phone;
    private TextView shop_name;
    private TextView tv_times;
    private ImageView im_collection;
    private MyTabView tabView;
    private NotScrollViewPage vp_content;
    private TextView tv_title_name;
    private ImageView im_back;
    private ImageView im_report;
    private AppBarLayout app_bar_layout;

    private NetWorkManager mNetWorkManager;

    private ShopItemTagAdapter tagAdapter;
    /**
     * Backing list for tagAdapter. setViewData refills it in place and then calls
     * notifyDataChanged on the adapter built over it.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * Stays null until a successful details response. The phone and navigation handlers check for
     * null before using it.
     */
    private ShopDetailsEntity.DataBean shopInfo;
    /**
     * Whether the shop is collected. While true, the scroll fade leaves the collection icon's
     * drawable untinted.
     */
    private boolean isCollection;
    private ShopDetailsPageAdapter pageAdapter;
    private List<Fragment> fragmentList;
    /**
     * Scroll distance in pixels at which the title bar becomes fully opaque. It is zero until the
     * pre-draw listener in addListener computes it once.
     */
    private int offsetY;
    /**
     * Reused output buffer for getLocationInWindow; index 1 holds the y position in the window.
     */
    private int[] screenXY = new int[2];
    /**
     * Current tint for the uncollected icon. It follows the scroll fade, so an icon set later by
     * setViewData or a collect toggle matches the bar.
     */
    private int collectionColor;

    /**
     * At most one outside listener. Every app-bar offset is forwarded to it before the title bar
     * is recoloured.
     */
    private AppBarOnOffsetChangedListener mAppBarOnOffsetChangedListener;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        shop_cove = findViewById(R.id.shop_cove);
        re_head_parent = findViewById(R.id.re_head_parent);
        shop_logo = findViewById(R.id.shop_logo);
        refresh_layout = findViewById(R.id.refresh_layout);
        id = getIntent().getStringExtra("id");
        rating_bar = findViewById(R.id.rating_bar);
        tag_flow_layout = findViewById(R.id.tag_flow_layout);
        tv_qr = findViewById(R.id.tv_qr);
        tv_tag = findViewById(R.id.tv_tag);
        tv_navigation = findViewById(R.id.tv_navigation);
        ll_head_content = findViewById(R.id.ll_head_content);
        tv_dc = findViewById(R.id.tv_dc);
        call_phone = findViewById(R.id.call_phone);
        shop_name = findViewById(R.id.shop_name);
        tv_times = findViewById(R.id.tv_times);
        im_collection = findViewById(R.id.im_collection);
        tabView = findViewById(R.id.tabView);
        vp_content = findViewById(R.id.vp_content);
        tv_title_name = findViewById(R.id.tv_title_name);
        im_back = findViewById(R.id.im_back);
        im_report = findViewById(R.id.im_report);
        app_bar_layout = findViewById(R.id.app_bar_layout);
        tagAdapter = new ShopItemTagAdapter(this, tagList);
        tag_flow_layout.setAdapter(tagAdapter);
        pageAdapter = new ShopDetailsPageAdapter(getSupportFragmentManager());
        vp_content.setAdapter(pageAdapter);
        // With only two pages, a limit of 2 keeps both fragments attached while either is shown,
        // so both exist to receive the EventBus posts.
        vp_content.setOffscreenPageLimit(2);
        // The starting colours match the unscrolled header: white icons on a black bar at alpha 76
        // of 255, about 30%.
        collectionColor = Color.rgb(255, 255, 255);
        re_title_bar.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Pull-to-refresh is never used. Load-more pages whichever list is shown.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableLoadMore(true);
        // Paired with unregister in onDestroy; OnEvent is the subscriber method.
        EventBus.getDefault().register(this);
    }

    /**
     * Replaces any earlier listener rather than adding to a list.
     */
    public void setAppBarOnOffsetChangedListener(AppBarOnOffsetChangedListener listener) {
        this.mAppBarOnOffsetChangedListener = listener;
    }

    /**
     * After this call, offsets are no longer forwarded until a new listener is set.
     */
    public void removeAppBarOnOffsetChangedListener() {
        if (mAppBarOnOffsetChangedListener != null) {
            mAppBarOnOffsetChangedListener = null;
        }
    }

    /**
     * Exposes the collapsing header so callers can read or listen to its offsets themselves.
     */
    public AppBarLayout getAppBarLayout() {
        return app_bar_layout;
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        vp_content.addOnPageChangeListener(this);

        im_back.setOnClickListener(this);
        im_collection.setOnClickListener(this);
        im_report.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        tv_qr.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);

        // Runs on each pre-draw until the cover has a measured height, then does its work once and
        // removes itself. Returning false cancels the current draw pass, and the layout requests
        // made here produce a fresh pass.
        shop_cove.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (shop_cove.getMeasuredHeight() > 0) {
                    ViewSizeUtil.setViewHeight(ShopDetailsActivity.this, shop_cove, 0, 1, 375, 145);
                    shop_cove.requestFocus();
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) re_head_parent.getLayoutParams();
                    // The margin is 10% of the cover's currently measured height, so a 300px cover
                    // gives a 30px top margin for the head block.
                    headParams.topMargin = (int) (shop_cove.getMeasuredHeight() * 0.1);
                    re_head_parent.requestLayout();
                    ll_head_content.getLocationInWindow(screenXY);
                    // Distance the app bar must scroll before the bar turns opaque: head height,
                    // minus the part of the cover below the head's top, plus the cover height
                    // minus the title bar, minus the status bar. Example: head 200, cover 300,
                    // head y 250, bar 80, status 24 gives 200 - 50 + 220 - 24 = 346.
                    offsetY = ll_head_content.getMeasuredHeight() - (shop_cove.getMeasuredHeight() - screenXY[1]) + (shop_cove.getMeasuredHeight() - re_title_bar.getMeasuredHeight()) - QyScreenUtil.getStatusBarHeight(ShopDetailsActivity.this);
                    shop_cove.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Forwarded before the colour logic, so the listener sees every offset, including
                // those past offsetY.
                if (mAppBarOnOffsetChangedListener != null) {
                    mAppBarOnOffsetChangedListener.onOffsetChanged(appBarLayout, verticalOffset);
                }
                // verticalOffset is 0 when fully expanded and grows more negative as the header
                // collapses, so its absolute value is the scrolled distance. Beyond offsetY the
                // colours are fixed at the collapsed look.
                if (Math.abs(verticalOffset) > offsetY) {
                    re_title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_title_name.setTextColor(Color.parseColor("#333333"));
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb(0, 0, 0));
                    collectionColor = Color.rgb(0, 0, 0);
                    // A collected icon keeps its own drawable colours. collectionColor is still
                    // updated so that a later uncollect uses the collapsed tint.
                    if (!isCollection) {
                        AppDrawableUtil.setImageViewColor(im_collection, Color.rgb(0, 0, 0));
                    }
                    AppDrawableUtil.setImageViewColor(im_report, Color.rgb(0, 0, 0));
                } else {
                    // ratio runs from 0 to 1 across offsetY. Example: offsetY 346 and offset -173
                    // give 0.5, so the bar and title are drawn at half alpha and the icons at grey
                    // 127 (255 times 0.5, truncated).
                    float ratio = Math.abs(verticalOffset) * 1.0f / offsetY;
                    re_title_bar.setBackgroundColor(ColorUtil.getColorWithAlpha(ratio, Color.parseColor("#ffffff")));
                    tv_title_name.setTextColor(ColorUtil.getColorWithAlpha(ratio, Color.parseColor("#333333")));
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb((int) (255 * (1 - ratio)), (int) (255 * (1 - ratio)), (int) (255 * (1 - ratio))));
                    collectionColor = Color.rgb((int) (255 * (1 - ratio)), (int) (255 * (1 - ratio)), (int) (255 * (1 - ratio)));
                    if (!isCollection) {
                        AppDrawableUtil.setImageViewColor(im_collection, collectionColor);
                    }
                    AppDrawableUtil.setImageViewColor(im_report, Color.rgb((int) (255 * (1 - ratio)), (int) (255 * (1 - ratio)), (int) (255 * (1 - ratio))));
                }
            }
        });
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String msg) {
                // Titles are matched by exact string, so they must equal the strings added to
                // titleList in initData. The chosen index follows fragmentList order.
                if (msg.equals("套餐")) {
                    vp_content.setCurrentItem(0);
                } else if (msg.equals("点评")) {
                    vp_content.setCurrentItem(1);
                }
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page order is that of fragmentList: 0 set meals, 1 comments.
                switch (vp_content.getCurrentItem()) {
                    case 0:
                        EventBus.getDefault().post(new EventBusMsg(LOAD_MORE_COMMODITY));
                        break;
                    case 1:
                        EventBus.getDefault().post(new EventBusMsg(LOAD_MORE_COMMENT));
                        break;
                    case 2:
                        EventBus.getDefault().post(new EventBusMsg(LOAD_MORE_ORDER));
                        break;
                }

            }
        });
    }

    private void getDetails() {
        mNetWorkManager.retrofit.create(HomeInterface.class).shopDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopDetailsEntity shopDetailsEntity) {
                        // Only status 200 fills the views. Any other status shows the server
                        // message and the base class's error state, from which onRetry requests
                        // again.
                        if (shopDetailsEntity.getStatus() == 200) {
                            showContent();
                            // showContent clears the loading state set in onSubscribe before the
                            // views are filled.
                            setViewData(shopDetailsEntity.getData());
                        } else {
                            ToastUtils.showToast(shopDetailsEntity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows a generic network toast instead of the server
                        // message and leaves the error state in place for a retry.
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * No thread mode is given, so EventBus calls this on the posting thread. Codes not listed
     * here, including the ones this activity posts itself, fall through and are ignored.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        switch (msg.getAction()) {
            case SHOW_LOADING:
                showLoading();
                break;
            case SHOW_SUBMIT:
                showSubmit();
                break;
            case SHOW_CONTENT:
                showContent();
                break;
            case CLOSET_SUBMIT_SUCCESS:
                closeSubmit(true);
                break;
            case CLOSE_SUBMIT_FAIL:
                closeSubmit(false);
                break;
            case LOAD_MORE_SUCCESS:
                // Ends the footer spinner that onLoadMore started; the fragment that loaded the
                // page reports success or failure.
                refresh_layout.finishLoadMore(true);
                break;
            case LOAD_MORE_FAIL:
                refresh_layout.finishLoadMore(false);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The request starts before the pager has created the fragments. Its results reach them
        // through EventBus, posted once the pager is laid out (see setViewData).
        getDetails();

        // The order of this list fixes the page indices used by the tab clicks and by onLoadMore,
        // and titleList must be added in the same order.
        fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add("套餐");
        titleList.add("点评");
        tabView.setData(titleList);
        fragmentList.add(new CommodityFragment());
        fragmentList.add(new CommentFragment());
        pageAdapter.setData(fragmentList);
    }

    private void setViewData(ShopDetailsEntity.DataBean data) {
        // A null payload leaves the header unchanged and posts no events, so the fragments receive
        // no shop id and load nothing.
        if (data == null) {
            return;
        }
        // Tab fragments get the shop info and the shop id through EventBus rather than directly.
        // Shop info is posted with code 100, and the refresh events carry the id. The posts wait
        // for the pager's layout, which creates the fragments that subscribe to them.
        vp_content.post(new Runnable() {
            @Override
            public void run() {
                // The shop's notice and description are carried by a ShopInfoMsg, separate from
                // the id-bearing refresh events.
                EventBus.getDefault().post(new ShopInfoMsg(100, data.getNotice(), data.getDescription()));
                EventBus.getDefault().post(new EventBusMsg(REFRESH_COMMODITY, id));
                EventBus.getDefault().post(new EventBusMsg(REFRESH_ORDER_SHEET, id));
                EventBus.getDefault().post(new EventBusMsg(REFRESH_COMMENT, id));
            }
        });
        // Stored before the views are filled, so click handlers can use it as soon as this method
        // returns.
        this.shopInfo = data;
        // Image paths from the server are joined onto Api.HOST.
        ImageLoad.showImage(this, shop_cove, Api.HOST + data.getBackground());
        ImageLoad.showImage(this, shop_logo, Api.HOST + data.getLogo());
        // A null or empty name shows as an empty string. The title bar at the end of this method
        // receives the raw value.
        shop_name.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
        // The server value is halved for the rating bar; a value of 9 shows as 4.5 stars.
        rating_bar.setStar(data.getStar() / 2.0f);
        tv_times.setText(data.getBusinessTime());
        tv_navigation.setText(data.getAddress());
        // A positive discount shows both the label and the number; zero or a negative value hides
        // both.
        if (data.getDiscount() > 0) {
            tv_tag.setVisibility(View.VISIBLE);
            tv_dc.setVisibility(View.VISIBLE);
            tv_dc.setText(data.getDiscount() + "");
        } else {
            tv_tag.setVisibility(View.GONE);
            tv_dc.setVisibility(View.GONE);
        }
        // Old tags are cleared first so a retry does not append to tags from an earlier load.
        tagList.clear();
        if (!TextUtils.isEmpty(data.getTag())) {
            // A value such as "a,b" becomes two tags, "a" and "b"; a value without a comma becomes
            // one tag.
            if (data.getTag().contains(",")) {
                tagList.addAll(Arrays.asList(data.getTag().split(",")));
            } else {
                tagList.add(data.getTag());
            }
            tagAdapter.notifyDataChanged();
        }
        tv_title_name.setText(data.getName());
        // Only the value 1 counts as collected; any other value is treated as not collected.
        isCollection = data.getIsCollect() == 1;
        if (isCollection) {
            im_collection.setImageResource(R.drawable.icon_collected);
        } else {
            im_collection.setImageResource(R.drawable.icon_collect);
            // setImageResource replaces the drawable, so the current scroll tint must be applied
            // again.
            AppDrawableUtil.setImageViewColor(im_collection, collectionColor);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {

            // The shop account is used as the number offered in the call dialog; if it is missing,
            // a toast is shown instead.
            case R.id.call_phone:
                if (shopInfo == null || TextUtils.isEmpty(shopInfo.getAccount())) {
                    ToastUtils.showToast("未获取到商家联系方式", 1);
                } else {
                    CallPhoneDialog.showIos(this, getSupportFragmentManager(), "系统提示", "是否拨打", shopInfo.getAccount());
                }
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_collection:
                // Collecting and reporting go ahead only when checkLogin returns true; the
                // requested state is the opposite of the current one.
                if (UserInfoCacheUtil.checkLogin(this)) {
                    if (isCollection) {
                        collection(false);
                    } else {
                        collection(true);
                    }
                }
                break;
            case R.id.im_report:
                if (UserInfoCacheUtil.checkLogin(this)) {
                    bundle = new Bundle();
                    bundle.putString("id", id);
                    // The complaint screen receives the shop id under the "id" key.
                    mystartActivity(ComplaintActivity.class, bundle);
                }
                break;
            case R.id.tv_navigation:
                // Shop info not loaded yet, or an empty latitude or longitude, shows a toast instead
                // of opening navigation.
                if (shopInfo == null || TextUtils.isEmpty(shopInfo.getLat()) || TextUtils.isEmpty(shopInfo.getLon())) {
                    ToastUtils.showToast("商铺未设置定位信息", 1);
                } else {
                    try {
                        // Only validates that the coordinates are numeric
                        Double.parseDouble(shopInfo.getLat());
                        Double.parseDouble(shopInfo.getLon());

                        bundle = new Bundle();
                        // The coordinates are passed as the original strings, not as the parsed
                        // doubles.
                        bundle.putString("lon", shopInfo.getLon());
                        bundle.putString("lat", shopInfo.getLat());
                        bundle.putString("address", shopInfo.getAddress());
                        mystartActivity(NavigationActivity.class, bundle);
                    } catch (Exception e) {
                        ToastUtils.showToast("商铺位置信息错误", 1);
                    }

                }

                break;
            case R.id.tv_qr:
                // Both the direct path and the post-permission path use request code 122, which
                // onActivityResult matches.
                if (QyPermissionUtil.checkPermission(this, QyPermissionUtil.camera_permissions)) {
                    QyRCodeActivity.show(this, this, 122);
                } else {
                    QyPermissionUtil.requestPermission(this, getSupportFragmentManager(), QyPermissionUtil.camera_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void granted() {
                            QyRCodeActivity.show(ShopDetailsActivity.this, ShopDetailsActivity.this, 122);
                        }

                        @Override
                        public void denied() {
                            ToastUtils.showToast("没有获取到相机权限", 1);
                        }
                    });
                }
                break;

        }
    }

    @Override
    public void onRetry() {
        getDetails();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tabView.updataMenuStauts(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the scanner launched with request code 122 are handled here.
        if (requestCode == 122) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // result_type 1 carries decoded text in result_data, and result_type 2 reports a
                // decode failure. Other values are ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_data");
                    if (!TextUtils.isEmpty(result)) {
                        // Text containing "fantuan" is taken as an order code with the "fantuan-"
                        // prefix removed, so "fantuan-8842" becomes "8842". Any other text is only
                        // shown as a toast.
                        if (result.contains("fantuan")) {
                            String orderId = result.replaceAll("fantuan-", "");
                            getOrderType(orderId);
                        } else {
                            ToastUtils.showToast(result, 1);
                        }

                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showToast(R.string.xqrcode_error, 1);
                }
            }

        }
    }

    /**
     * Looks up the scanned order and opens the detail screen that matches its type. Each outcome
     * calls showContent, which clears the loading state set in onSubscribe.
     */
    private void getOrderType(String orderId) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderDetails(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity orderDetailsEntity) {
                        if (orderDetailsEntity.getStatus() == 200) {
                            showContent();
                            // A success status with no data is reported to the user as an expired
                            // order.
                            if (orderDetailsEntity.getData() == null) {
                                ToastUtils.showToast("该顶单已过期", 1);
                                return;
                            }
                            // "member", "unLine" and the two meal types each open their own screen
                            // with the order id under "id". Any other type opens nothing.
                            switch (orderDetailsEntity.getData().getType()) {

                                case "member":
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                                    break;
                                case "unLine":
                                    bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(UnLineOrderDetailsActivity.class, bundle);
                                    break;
                                case "setMeal":
                                case "activityMeal":
                                    bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                                    break;
                            }

                        } else {
                            // A non-200 status restores the content view and shows the server
                            // message.
                            showContent();
                            ToastUtils.showToast(orderDetailsEntity.getMsg(), 1);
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
     * collect is the desired new state. It is applied only inside the submit callback, so a failed
     * request leaves isCollection and the icon unchanged.
     */
    private void collection(boolean collect) {
        // The same request is sent whether collecting or uncollecting. collect only decides the
        // local state applied when closeSubmit(true) fires the callback.
        mNetWorkManager.retrofit.create(HomeInterface.class).goodsCollection(id, "shop")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The callback runs only for a successful close, so the local
                                    // state changes only after the server accepted the request.
                                    isCollection = collect;
                                    if (isCollection) {
                                        im_collection.setImageResource(R.drawable.icon_collected);
                                    } else {
                                        im_collection.setImageResource(R.drawable.icon_collect);
                                        // The plain icon is given the current scroll tint because
                                        // setImageResource drops any earlier tint.
                                        AppDrawableUtil.setImageViewColor(im_collection, collectionColor);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            // A non-200 status closes the submit view as failed and shows the
                            // server message.
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure also closes the submit view as failed, so the
                        // callback does not change local state.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this activity once it is destroyed, matching the register
        // call in initView.
        EventBus.getDefault().unregister(this);
        vp_content.removeOnPageChangeListener(this);
    }


    /**
     * Callback for code outside the activity that needs each app-bar offset; set through
     * setAppBarOnOffsetChangedListener.
     */
    public interface AppBarOnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
