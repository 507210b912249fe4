/*
 * Shows one goods item: the intent extra "id" drives a details request whose result fills a banner
 * of video and images, prices, a countdown, shop info and an HTML description. The loaded
 * goodsDetails is shared state that the click handlers, the cart-count refresh and the settlement
 * launch all read. Buy clicks check that the goods are listed, that the user is logged in and that
 * isCanBuy passes, then either open the specification dialog or go straight to SettlementActivity.
 * The dialog answers through SpecificationCallBack. A main-thread Handler ticks the countdown once
 * a second, and lifecycle callbacks pause, resume and release the video player, the timer and the
 * EventBus registration.
 */
package com.obnoria.fantuanuser.activity.index;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.adapter.GoodsBannerAdapter;
import com.obnoria.fantuanuser.dialog.SelectSpecificationsDialog;
import com.obnoria.fantuanuser.dialog.ShareDialog;
import com.obnoria.fantuanuser.dialog.SharePosterDialog;
import com.obnoria.fantuanuser.dialog.ShopStopDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.GoodsBannerEntity;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;
import com.obnoria.fantuanuser.entity.ShopCarEntity;
import com.obnoria.fantuanuser.entity.ShopCarListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SubmitSpeEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.DetailsUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.DeleteTextView;
import com.obnoria.fantuanuser.view.GoodsDetailsVideo;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;
import com.obnoria.fantuanuser.view.RectfImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IndexGoodsDetailsActivity extends QyBaseActivity implements
        WebViewUtil.WebViewCallBackLisener,
        View.OnClickListener,
        SelectSpecificationsDialog.SpecificationCallBackListener {
    @BindView(R.id.nest_scroll)
    NestedScrollView nestScroll;
    @BindView(R.id.tv_buy)
    TextView tvBuy;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.im_back)
    ImageView imBack;
    @BindView(R.id.im_func)
    ImageView imFunc;
    @BindView(R.id.re_title_bar)
    RelativeLayout reTitleBar;
    @BindView(R.id.top_banner)
    XBanner topBanner;
    @BindView(R.id.re_banner)
    RelativeLayout reBanner;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_del_price)
    DeleteTextView tvDelPrice;

    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.tv_goods_sold_num)
    TextView tvGoodsSoldNum;

    @BindView(R.id.tv_timer_days)
    TextView tvTimerDays;
    @BindView(R.id.tv_timer_hours)
    TextView tvTimerHours;
    @BindView(R.id.tv_timer_mins)
    TextView tvTimerMins;
    @BindView(R.id.tv_timer_seconds)
    TextView tvTimerSeconds;
    @BindView(R.id.tv_business_hours)
    TextView tvBusinessHours;
    @BindView(R.id.tv_cashback)
    TextView tvCashback;
    @BindView(R.id.shop_logo)
    RectfImage shopLogo;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_shop_navigation)
    TextView tvShopNavigation;
    @BindView(R.id.tv_shop_phone)
    TextView tvShopPhone;
    @BindView(R.id.btn_shop_navigation)
    TextView btnShopNavigation;
    @BindView(R.id.ll_shop)
    LinearLayout llShop;
    @BindView(R.id.web_view)
    LollipopFixedWebView webView;
    @BindView(R.id.btn_home)
    TextView btnHome;
    @BindView(R.id.btn_share)
    TextView btnShare;
    @BindView(R.id.btn_personal)
    TextView btnPersonal;
    @BindView(R.id.btn_call_phone)
    TextView btnCallPhone;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.video_play)
    GoodsDetailsVideo videoPlay;
    @BindView(R.id.close_video)
    ImageView closeVideo;
    @BindView(R.id.re_video_title)
    RelativeLayout reVideoTitle;
    @BindView(R.id.image_icon)
    ImageView imageIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.re_goods_parent2)
    LinearLayout reGoodsParent2;
    /**
     * The same GoodsDetailsVideo as videoPlay, looked up by id again in initView. All player code
     * goes through this field.
     */
    private GoodsDetailsVideo video_play;
    private OrientationUtils orientationUtils;
    /**
     * Banner entries rebuilt on each setViewData. A video entry, when present, always comes before
     * the images.
     */
    private List<GoodsBannerEntity> topBannerList = new ArrayList<>();
    private GoodsBannerAdapter bannerAdapter;
    /**
     * Description HTML after DetailsUtil processing. It is kept so callBack can pull the image
     * URLs out of the same markup the WebView shows.
     */
    private String content;
    /**
     * Null until the first successful details response. Click handlers, isCanBuy and the
     * settlement bundles all read it.
     */
    private GoodsDetailsEntity.DataBean goodsDetails;
    private SelectSpecificationsDialog mSpecificationsDialog;
    private NetWorkManager mNetWorkManager;
    private String id;
    /**
     * Server-side default share text, loaded by getSystemParams under the key "shareSpuDescribe".
     */
    private String shareDefaultGoodsContent;
    private String shareGoodsName;
    private String shareGoodsImageUrl;
    /**
     * Starts empty. The share handlers copy shareDefaultGoodsContent into it the first time they
     * find it empty, and the share dialog receives it.
     */
    private String shareGoodsContent;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Colours the status bar with the app theme before content is shown. The flag passed is
        // library-defined.
        setStateBarStyle(R.color.colorAppTheme, true);
        bannerAdapter = new GoodsBannerAdapter(this);
        topBanner.loadImage(bannerAdapter);
        WebViewUtil.initView(webView, this);
        // Created once here and reused for every buy click. addListener attaches this activity as
        // its result listener, so it must be built before addListener runs.
        mSpecificationsDialog = new SelectSpecificationsDialog(this);
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Registered for cart-refresh events. onDestroy unregisters it, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);
        video_play = findViewById(R.id.video_play);
        // im_func is the title-bar share entry, which onViewClicked handles by opening
        // ShareDialog.
        imFunc.setVisibility(View.VISIBLE);
        // Must run after video_play is assigned, because it configures that player and builds
        // orientationUtils, which close, back and rotation handling all rely on.
        setVideoPlay();
        tvTitle.setText("饭团生活");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        mSpecificationsDialog.setSpecificationCallBackListener(this);
        // Runs before each draw until the banner has a measured height. At that point it pads the
        // video title bar by the status-bar height, resizes the banner and removes itself.
        reBanner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (reBanner.getMeasuredHeight() > 0) {
                    reVideoTitle.setPadding(0, QyScreenUtil.getStatusBarHeight(IndexGoodsDetailsActivity.this), 0, 0);
                    ViewSizeUtil.setViewHeight(IndexGoodsDetailsActivity.this, reBanner, 0, 1, 1, 1);
                    reBanner.requestLayout();
                    reBanner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the pending draw pass. Frames are skipped until the
                // banner has been measured and resized, and the frame in which the listener
                // removes itself is skipped too.
                return false;
            }
        });

        topBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                GoodsBannerEntity data = (GoodsBannerEntity) model;
                // Only "video" entries react to a tap, starting playback over the banner. Image
                // entries do nothing here.
                if (data.getType().equals("video")) {
                    play(data.getVideoCovePath(), data.getVideoPath());
                }
            }
        });
    }

    /**
     * Loads the default share text. Only a status of 200 stores it. Other statuses and network
     * errors show a toast and leave shareDefaultGoodsContent null, so a share opened later falls
     * back to nothing.
     */
    private void getSystemParams() {
        mNetWorkManager.retrofit
                .create(HomeInterface.class)
                .systemParams("shareSpuDescribe")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows the loading state, as getDetails also does. Only the details
                        // response's callbacks switch to content or error.
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity value) {
                        if (value.getStatus() == 200) {
                            shareDefaultGoodsContent = value.getData().getCodeValue();
                        } else {
                            ToastUtils.showToast(value.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void play(String videoCovePath, String videoPath) {
        // INVISIBLE rather than GONE keeps the banner's space, so the player takes the same area.
        // Auto-play is stopped so slides do not keep turning behind the video.
        topBanner.setVisibility(View.INVISIBLE);
        topBanner.stopAutoPlay();
        video_play.setVisibility(View.VISIBLE);
        video_play.setUp(videoPath, true, "");
        reVideoTitle.setVisibility(View.VISIBLE);
        // The cover is loaded only for a non-empty path. Otherwise the player shows no cover.
        if (!TextUtils.isEmpty(videoCovePath))
            video_play.loadCoverImage(videoCovePath, R.drawable.empty_drawable);
        video_play.startPlayLogic();
    }

    private void stop() {
        // Undoes play(): the banner is shown again and resumes auto-play, the player and its title
        // bar are hidden, and the current player is released.
        topBanner.setVisibility(View.VISIBLE);
        topBanner.startAutoPlay();
        video_play.setVisibility(View.INVISIBLE);
        reVideoTitle.setVisibility(View.INVISIBLE);
        video_play.getCurrentPlayer().release();
    }

    private void setVideoPlay() {
        // Turns on accurate seeking for the ijk player. The option list is set on the shared
        // GSYVideoManager instance, not on this view alone.
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);

        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        video_play.getBackButton().setVisibility(View.GONE);
        video_play.setBackgroundColor(Color.BLACK);
        video_play.getTitleTextView().setVisibility(View.GONE);
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, video_play);
        // Full screen is done by rotating the activity through orientationUtils instead of the
        // player's own full-screen mode. onConfigurationChanged then hides the surrounding UI.
        video_play.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        // Passes false to setIsTouchWiget, which turns off the player's touch gesture handling in
        // this small view.
        video_play.setIsTouchWiget(false);
    }

    /**
     * Requests the details for the current id. A status of 200 shows the content and fills the
     * views. Other statuses switch to the error state, and network failures to the network-error
     * state. Both of those states lead back here through onRetry.
     */
    private void getDetails() {
        mNetWorkManager.retrofit
                .create(HomeInterface.class)
                .goodsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsDetailsEntity value) {
                        if (value.getStatus() == 200) {
                            showContent();
                            setViewData(value.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(value.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();

                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        // 4: shop car goods count changed
        if (msg.getAction() == Contents.REFRESH_SHOP_CAR) {
            getShopCarCount();
        }
    }

    /**
     * Countdown end time, replaced by the goods' final buy time in setViewData before the first
     * tick. setTime parses it with the pattern yyyy/MM/dd HH:mm:ss.
     */
    private String defaultTime = "2020-7-26 23:59:59";

    private void setViewData(GoodsDetailsEntity.DataBean data) {
        // A null payload leaves the screen and goodsDetails as they were, so getShopCarCount and
        // the click handlers keep whatever was loaded before.
        if (data == null)
            return;
        topBannerList.clear();
        goodsDetails = data;
        String images = data.getImages();
        if (!TextUtils.isEmpty(images)) {
            String[] split;
            // A single URL without a comma is wrapped in a one-element array, so the loop below
            // handles both forms the same way.
            if (images.contains(",")) {
                split = images.split(",");
            } else {
                split = new String[1];
                split[0] = images;
            }
            for (int i = 0; i < split.length; i++) {
                // The video entry is added only while handling the first image, so it lands at
                // index 0. If images is empty, no video entry is added even when a video exists.
                // For example, images "a.jpg,b.jpg" with a video give [video, HOST+a.jpg,
                // HOST+b.jpg].
                if (i == 0)
                    if (!TextUtils.isEmpty(data.getVideo())) {
                        GoodsBannerEntity bannerEntity = new GoodsBannerEntity();
                        bannerEntity.setType("video");
                        // The video entry's banner picture and its player cover both use the video
                        // image, prefixed with Api.HOST like every other relative path here.
                        bannerEntity.setPath(Api.HOST + data.getVideoImg());
                        bannerEntity.setVideoPath(Api.HOST + data.getVideo());
                        bannerEntity.setVideoCovePath(Api.HOST + data.getVideoImg());
                        topBannerList.add(bannerEntity);
                    }
                GoodsBannerEntity bannerEntity = new GoodsBannerEntity();
                bannerEntity.setType("image");
                bannerEntity.setPath(Api.HOST + split[i]);
                topBannerList.add(bannerEntity);

            }
        }
        topBanner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        // Prices are shown with two decimals. For example, 12.5 becomes "12.50", and an original
        // price of 30 becomes the struck-through "门市价:￥30.00".
        tvPrice.setText(String.format("%.2f", data.getAppPrice()));
        tvDelPrice.setText(String.format("门市价:￥%.2f", data.getOriginalPrice()));
        tvGoodsName.setText(data.getName());
        tvGoodsSoldNum.setText("已售 " + data.getSales());
        tvCashback.setText(String.format("返￥%.2f", data.getOwnPrice()));

        // Pre-selects the first specification so the dialog opens with a default choice. The flag
        // is set on the list object kept in goodsDetails, which is the same list passed to the
        // dialog.
        if (goodsDetails != null
                && goodsDetails.getSpuSpecsList() != null
                && goodsDetails.getSpuSpecsList().size() > 0) {
            goodsDetails.getSpuSpecsList().get(0)
                    .setCheck(true);
        }

        data.getSpuType();

        // Replaces the end time, then posts a tick with zero delay. The Handler was created on the
        // main thread during construction, so the tick runs only after this method returns. That
        // is why the sold-out label set by setTime for a past end time overrides the stock-based
        // label set at the end of this method.
        defaultTime = data.getFinalBuyTime();
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(), 0);
        ImageLoad.showImage(this, shopLogo, Api.HOST + data.getShopLogo());
        tvShopName.setText(data.getShopName());
        tvShopNavigation.setText(data.getAddress());
        tvShopPhone.setText(String.format("商家电话:%s", data.getShopPhone()));

        tvBusinessHours.setText(String.format("营业时间:%s", data.getBusinessTime()));
        // The processed HTML is stored before loading, because callBack later extracts image URLs
        // from this same string.
        content = DetailsUtil.getDetails(data.getContent());
        WebViewUtil.InitData(webView, content);
        shareGoodsName = data.getShopName();

        shareGoodsImageUrl = data.getFirstImg();
        if (!TextUtils.isEmpty(shareGoodsImageUrl) && !shareGoodsImageUrl.contains("http://") && !shareGoodsImageUrl.contains("https://")) {
            shareGoodsImageUrl = Api.HOST + shareGoodsImageUrl;
        }
        // The sold-out label set here is the exact text isCanBuy compares against, so changing one
        // requires changing the other.
        tvBuy.setText(this.goodsDetails.getStock() > 0 ? "立即抢购" : "已售罄");
    }

    /**
     * Needs goodsDetails to be loaded, because the shop id comes from it: before that (a cart
     * change posted while the details load or after they failed) it does nothing. Runs only for
     * logged-in users, and request failures are ignored.
     */
    private void getShopCarCount() {
        if (UserInfoCacheUtil.isLogin() && goodsDetails != null) {
            mNetWorkManager.retrofit
                    .create(HomeInterface.class)
                    .getShopCarList(goodsDetails.getShopId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ShopCarListEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ShopCarListEntity value) {
                            if (value.getStatus() == 200) {
                                if (value.getData().size() > 0) {
                                    int count = 0;
                                    for (int i = 0; i < value.getData().size(); i++) {
                                        ShopCarEntity shopCarEntity = value.getData().get(i);
                                        count += shopCarEntity.getCurrentCount();
                                    }
                                    // Only a 200 status with a non-empty cart makes the sold-count
                                    // view visible. In every other case its visibility is left as
                                    // it was.
                                    tvGoodsSoldNum.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // id must be read before getDetails, because the details request and later the settlement
        // and cart calls send it as spuId.
        id = getIntent().getStringExtra("id");
        getSystemParams();
        getDetails();
    }

    /**
     * Called when an image inside the description is tapped. It finds the tapped URL among the
     * images in content and opens the gallery at that position. For example, with urls [x, y, z]
     * and y tapped, it opens at 1. A URL that is not found opens at 0.
     */
    @Override
    public void callBack(String url) {
        List<String> imageUrlsFromHtml = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int index = 0;
        for (int i = 0; i < imageUrlsFromHtml.size(); i++) {
            if (imageUrlsFromHtml.get(i).equals(url)) {
                index = i;
                break;
            }
        }
        ShowImageActivity.Show(this, imageUrlsFromHtml, index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy: {//立即抢购、参与拼团
                // A state of 0 means the goods are off the shelf. It is checked before login so
                // even guests get the toast.
                if (goodsDetails.getState() == 0) {//下架
                    ToastUtils.showToast("该商品已下架", 1);
                    return;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    int maxCount;
                    if (goodsDetails.getLimitNum() <= 0) {
                        maxCount = goodsDetails.getStock();
                    }else {
                        maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                    }
                    // Stops when stock is 0 or the countdown has already switched the button to
                    // sold out.
                    if (!isCanBuy())
                        return;
                    // Goods without specifications skip the dialog and go straight to settlement
                    // with no spuTypeId.
                    if (goodsDetails.getSpuSpecsList() == null || goodsDetails.getSpuSpecsList().size() == 0) {
                        SpecificationCallBack(null);
                        return;
                    }

                    // The dialog reports the chosen specification through SpecificationCallBack,
                    // which was registered in addListener.
                    mSpecificationsDialog.Show(goodsDetails.getSpuSpecsList(), SelectSpecificationsDialog.Action.BUY);
                }
                break;
            }
            case R.id.tv_bay: {
                if (goodsDetails.getState() == 0) {//下架
                    ToastUtils.showToast("该商品已下架", 1);
                    return;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    // An isOpen of 0 shows the shop-closed dialog instead of continuing to
                    // settlement.
                    if (goodsDetails.getIsOpen() == 0) {
                        ShopStopDialog.Show(IndexGoodsDetailsActivity.this);
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "购买");
                    // Goods in an active activity (activityState 1) are settled as "activityMeal".
                    // Otherwise the goods' own spuType is used.
                    if (goodsDetails.getActivityState() == 1) {
                        bundle.putString("goodsType", "activityMeal");
                    } else {
                        bundle.putString("goodsType", goodsDetails.getSpuType());
                    }
                    bundle.putString("num", "1");
                    bundle.putString("spuId", id);
                    mystartActivity(SettlementActivity.class, bundle);
                }
                break;
            }

            case R.id.btn_back:
            case R.id.im_back: {//返回
                onBackPressed();
                break;
            }
            case R.id.call_phone:{
                if (TextUtils.isEmpty(goodsDetails.getShopPhone())) {
                    ToastUtils.showToast("商铺未设置联系电话", 1);
                    return;
                }
                CallPhoneDialog.showIos(this, getSupportFragmentManager(), "系统提示", "是否拨打", goodsDetails.getShopPhone());
                break;
            }
            case R.id.tv_navigation: {//导航
                if (TextUtils.isEmpty(goodsDetails.getLat())||TextUtils.isEmpty(goodsDetails.getLon())){
                    ToastUtils.showToast("商铺未设置定位信息",1);
                    return;
                }
                // The coordinates are parsed only to validate them. A value that is not a number
                // throws and shows the position-error toast, and the raw strings are what get
                // passed on.
                try {
                    double lat=Double.parseDouble(goodsDetails.getLat());
                    double lon=Double.parseDouble(goodsDetails.getLon());
                    Bundle bundle = new Bundle();
                    bundle.putString("lon", goodsDetails.getLon());
                    bundle.putString("lat", goodsDetails.getLat());
                    bundle.putString("address", goodsDetails.getAddress());
                    mystartActivity(NavigationActivity.class, bundle);
                } catch (Exception e) {
                    ToastUtils.showToast("商铺位置信息错误", 1);
                }
                break;
            }
            case R.id.imShare: {//分享
                if (!UserInfoCacheUtil.checkLogin(this))
                    return;
                // Falls back to the server default text the first time. After that,
                // shareGoodsContent keeps that value.
                if (TextUtils.isEmpty(shareGoodsContent)){
                    shareGoodsContent = shareDefaultGoodsContent;
                }
                ShareDialog.Show(IndexGoodsDetailsActivity.this, id, shareGoodsName, shareGoodsContent, shareGoodsImageUrl);
                break;
            }
            case R.id.close_video: {
                // In landscape the screen is rotated back first, so the portrait layout is
                // restored before the player is hidden.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    orientationUtils.resolveByClick();

                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                stop();
                break;
            }
        }
    }

    /**
     * Starts settlement for quantity 1 with the goods' spuType and no specification, after the
     * same isCanBuy check as the buy button.
     */
    private void buy() {
        if (!isCanBuy())
            return;
        Bundle bundle = new Bundle();
        bundle.putString("type", "购买");
        bundle.putString("goodsType", goodsDetails.getSpuType());
        bundle.putString("num", "1");

        bundle.putString("spuId", id);
        mystartActivity(SettlementActivity.class, bundle);
    }

    /**
     * Checks stock, and that the countdown has not ended (it turns the button to sold out).
     */
    private boolean isCanBuy() {
        return goodsDetails.getStock()>0 && !"已售罄".contentEquals(tvBuy.getText());
    }

    /**
     * Adds goodsCount of this spu to the shop's cart. For example, 2 is sent as num "2". speJson
     * is sent only when a specification list is given, serialised to JSON by GsonUtil.
     */
    private void addShopCar(int goodsCount, List<SubmitSpeEntity> speEntityList) {
        Map<String, String> params = new HashMap<>();
        params.put("num", goodsCount + "");
        params.put("shopId", goodsDetails.getShopId());
        params.put("spuId", id);
        if (speEntityList != null) {
            params.put("speJson", GsonUtil.JsonFormToBean(speEntityList));
        }

        mNetWorkManager.retrofit
                .create(HomeInterface.class)
                .updateShopCar(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows a submit indicator. When its callback reports cancel as true, the
                        // cart count is read again.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean cancel) {
                                if (cancel) {
                                    getShopCarCount();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity value) {
                        if (value.getStatus() == 200) {
                            //向购物车列表增加商品
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                            closeSubmit(true);//关闭加载
                        } else {
                            ToastUtils.showToast(value.getMsg(), 1);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {
        // Retry from the error or network-error state just repeats the details request with the
        // same id.
        getDetails();
    }

    @Override
    protected void onResume() {
        // Resumes the player before the base activity's own resume handling. onPause mirrors this,
        // so playback does not continue while the screen is hidden.
        video_play.getCurrentPlayer().onVideoResume(false);
        super.onResume();
    }

    @Override
    protected void onPause() {
        video_play.getCurrentPlayer().onVideoPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the rotation listener. It also drops pending ticks, so the
        // self-rescheduling countdown cannot touch views after destruction. The EventBus
        // registration from initView is removed last.
        video_play.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the content, bottom bar, back button and icon. Landscape hides them
        // only while the video is visible, so the player fills the rotated screen. Rotating with
        // only the banner showing changes nothing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llContent.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.VISIBLE);
            imBack.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (video_play.getVisibility() == View.VISIBLE) {
                llContent.setVisibility(View.GONE);
                llBottom.setVisibility(View.GONE);
                imBack.setVisibility(View.GONE);
                imageIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait instead of leaving the activity. A
        // second back then closes it.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each message triggers one countdown tick. setTime posts the next message, so one message at
     * a time keeps the chain going.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTime();
        }
    };

    private void setTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long now = System.currentTimeMillis(); // 获取当前时间戳
        try {
            // Any parse failure, including a null end time, lands in the catch below. No new
            // message is posted, so the countdown stops at its last shown values.
            long endDate = dateFormat.parse(defaultTime).getTime();
            long diffTime = endDate - now;
            // A reached or past end time switches the button to the sold-out label and colour,
            // which isCanBuy then rejects, and clears pending ticks.
            if (diffTime <= 0) {
                tvBuy.setText("已售罄");
                tvBuy.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSoldOut));
                timerHandler.removeCallbacksAndMessages(null);
                return;
            }

            // Splits the remaining milliseconds into days, hours, minutes and seconds. For
            // example, 90061000 ms gives 1 day with 3661000 left, then 1 hour with 61000 left,
            // then 1 minute and 1 second, shown as 01:01:01:01.
            long day = diffTime / (24 * 60 * 60 * 1000);
            diffTime = diffTime - day * 24 * 60 * 60 * 1000;
            long hour = diffTime / (60 * 60 * 1000);
            diffTime = diffTime - hour * 60 * 60 * 1000;
            long min = diffTime / (60 * 1000);
            diffTime = diffTime - min * 60 * 1000;
            long second = diffTime / 1000;
            tvTimerDays.setText(String.format("%02d", day));
            tvTimerHours.setText(String.format("%02d", hour));
            tvTimerMins.setText(String.format("%02d", min));
            tvTimerSeconds.setText(String.format("%02d", second));
            // Schedules the next tick one second later. The chain ends only when time runs out, a
            // tick fails, or onDestroy clears the messages.
            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(), 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ButterKnife calls this only for the view ids listed in the annotation.
     */
    @OnClick({R.id.im_back, R.id.im_func, R.id.close_video, R.id.btn_call_phone, R.id.btn_shop_navigation, R.id.btn_home, R.id.btn_share, R.id.btn_personal, R.id.tv_buy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.call_phone:
            case R.id.btn_call_phone: {
                if (TextUtils.isEmpty(goodsDetails.getShopPhone())) {
                    ToastUtils.showToast("商铺未设置联系电话", 1);
                    return;
                }
                CallPhoneDialog.showIos(this, getSupportFragmentManager(), "系统提示", "是否拨打", goodsDetails.getShopPhone());
                break;
            }
            case R.id.btn_home: {
                Bundle bundle = new Bundle();
                bundle.putString("action", "home");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // Returns result code 189 with action "home" and closes, leaving the caller to
                // switch to its home page. btn_personal uses 188 with "personal".
                setResult(189, intent);
                finish();
                break;
            }
            case R.id.btn_share: {
                if (UserInfoCacheUtil.checkLogin(this)) {
                    // The poster dialog needs the file permissions. Without them a permission
                    // request is made, and the dialog opens only when the request is granted.
                    if (QyPermissionUtil.checkPermission(IndexGoodsDetailsActivity.this, QyPermissionUtil.file_permissions)) {
                        SharePosterDialog.Show(IndexGoodsDetailsActivity.this, goodsDetails);
                    } else {
                        QyPermissionUtil.requestPermission(this, getSupportFragmentManager(), QyPermissionUtil.file_permissions, new QyPermissionCallBackLisener() {
                            @Override
                            public void granted() {
                                SharePosterDialog.Show(IndexGoodsDetailsActivity.this, goodsDetails);
                            }

                            @Override
                            public void denied() {
                                ToastUtils.showToast("没有获取到必要权限", 1);
                            }
                        });
                    }
                }
                break;
            }
            case R.id.btn_personal: {
                Bundle bundle = new Bundle();
                bundle.putString("action", "personal");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(188, intent);
                finish();
                break;
            }
            case R.id.btn_shop_navigation: {
                if (TextUtils.isEmpty(goodsDetails.getLat())||TextUtils.isEmpty(goodsDetails.getLon())){
                    ToastUtils.showToast("商铺未设置定位信息",1);
                    return;
                }
                try {
                    // As in onClick, the parse only validates the coordinates. A bad value throws
                    // and shows the position-error toast.
                    Double lat=Double.parseDouble(goodsDetails.getLat());
                    Double lon=Double.parseDouble(goodsDetails.getLon());
                    Bundle bundle = new Bundle();
                    bundle.putString("lon", goodsDetails.getLon());
                    bundle.putString("lat", goodsDetails.getLat());
                    bundle.putString("address", goodsDetails.getAddress());
                    mystartActivity(NavigationActivity.class, bundle);
                } catch (Exception e) {
                    ToastUtils.showToast("商铺位置信息错误", 1);
                }
                break;
            }
            case R.id.tv_navigation: {//导航
                if (TextUtils.isEmpty(goodsDetails.getLat())||TextUtils.isEmpty(goodsDetails.getLon())){
                    ToastUtils.showToast("商铺未设置定位信息",1);
                    return;
                }
                try {
                    Double lat=Double.parseDouble(goodsDetails.getLat());
                    Double lon=Double.parseDouble(goodsDetails.getLon());
                    Bundle bundle = new Bundle();
                    bundle.putString("lon", goodsDetails.getLon());
                    bundle.putString("lat", goodsDetails.getLat());
                    bundle.putString("address", goodsDetails.getAddress());
                    mystartActivity(NavigationActivity.class, bundle);
                } catch (Exception e) {
                    ToastUtils.showToast("商铺位置信息错误", 1);
                }
                break;
            }
            case R.id.close_video: {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    orientationUtils.resolveByClick();

                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                stop();
                break;
            }
            case R.id.imShare: {
                if (TextUtils.isEmpty(shareGoodsContent)){
                    shareGoodsContent = shareDefaultGoodsContent;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    ShareDialog.Show(IndexGoodsDetailsActivity.this, id, shareGoodsName, shareGoodsContent, shareGoodsImageUrl);
                }
                break;
            }
            case R.id.im_func: {
                if (TextUtils.isEmpty(shareGoodsContent)){
                    shareGoodsContent = shareDefaultGoodsContent;
                }
                // Share from the title-bar icon needs a login. The default text is copied in
                // before that check, so a guest still fills shareGoodsContent.
                if (UserInfoCacheUtil.checkLogin(this)) {
                    ShareDialog.Show(IndexGoodsDetailsActivity.this, id, shareGoodsName, shareGoodsContent, shareGoodsImageUrl);
                }
                break;
            }
            case R.id.im_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_buy: {//立即抢购、参与拼团
                if (goodsDetails.getState() == 0) {//下架
                    ToastUtils.showToast("该商品已下架", 1);
                    return;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    int maxCount;
                    if (goodsDetails.getLimitNum() <= 0) {
                        maxCount = goodsDetails.getStock();
                    }else {
                        maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                    }

                    if (!isCanBuy())
                        return;

                    if (goodsDetails.getSpuSpecsList() == null || goodsDetails.getSpuSpecsList().size() == 0) {
                        SpecificationCallBack(null);
                        return;
                    }

                    // Same flow as onClick's buy case, but the dialog is opened with the GROUP_BUY
                    // action.
                    mSpecificationsDialog.Show(goodsDetails.getSpuSpecsList(), SelectSpecificationsDialog.Action.GROUP_BUY);
                }
                break;
            }
            case R.id.tv_bay: {
                if (goodsDetails.getState() == 0) {//下架
                    ToastUtils.showToast("该商品已下架", 1);
                    return;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    // Unlike onClick's version, this case puts no "num" into the bundle.
                    if (goodsDetails.getIsOpen()==0){
                        ShopStopDialog.Show(IndexGoodsDetailsActivity.this);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "购买");
                    if (goodsDetails.getActivityState() == 1) {
                        bundle.putString("goodsType", "activityMeal");
                    } else {
                        bundle.putString("goodsType", goodsDetails.getSpuType());
                    }
                    bundle.putString("spuId", id);
                    mystartActivity(SettlementActivity.class,bundle);
                }
                break;
            }
        }

    }

    @Override
    public void SpecificationCallBack(GoodsDetailsEntity.DataBean.SpuSpecsListBean spu) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "购买");
        bundle.putString("goodsType", goodsDetails.getSpuType());
        bundle.putString("num", "1");
        if (spu != null) {
            bundle.putString("spuTypeId", spu.getId());
        }
        bundle.putString("spuId", id);
        mystartActivity(SettlementActivity.class, bundle);
    }


}
