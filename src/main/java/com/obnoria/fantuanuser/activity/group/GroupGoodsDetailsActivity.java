/*
 * Shows a group-buy goods detail screen with a banner, prices, shop info, HTML description,
 * collect, share and two purchase paths. initView binds views and configures the video player,
 * addListener wires the clicks and the banner and counter listeners, and initData fetches the
 * default share text and the goods details over Retrofit and RxJava. When the details arrive,
 * setViewData fills the screen and stores the entity in goodsDetails, which the click handlers for
 * call, navigation, collect, buy and shop read later. The buy buttons set goodsType, then either
 * open the specification dialog or call SpecificationCallBack directly, which opens settlement.
 * Tapping a video banner item swaps the banner for the player, which then follows orientation
 * changes, back presses and the activity lifecycle.
 */
package com.obnoria.fantuanuser.activity.group;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.stx.xhb.xbanner.XBanner;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.adapter.GoodsBannerAdapter;
import com.obnoria.fantuanuser.dialog.GoodsCountDialog;
import com.obnoria.fantuanuser.dialog.SelectSpecificationsDialog;
import com.obnoria.fantuanuser.dialog.ShareDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.GoodsBannerEntity;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.DetailsUtil;
import com.obnoria.fantuanuser.util.SpecificationUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.DeleteTextView;
import com.obnoria.fantuanuser.view.GoodsCountView;
import com.obnoria.fantuanuser.view.GoodsDetailsVideo;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;
import com.obnoria.fantuanuser.view.RectfImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own click listener for every button through one switch in onClick. It also receives
 * image taps from the web content through callBack and the chosen specification from the dialog
 * through SpecificationCallBack.
 */
public class GroupGoodsDetailsActivity extends QyBaseActivity
        implements WebViewUtil.WebViewCallBackLisener, View.OnClickListener, SelectSpecificationsDialog.SpecificationCallBackListener {

    /**
     * Goods id read from the launching intent's "id" extra; sent with the details and collection
     * requests, to the share dialog, and to settlement as "spuId".
     */
    private String id;

    /**
     * Created in setVideoPlay; the fullscreen button, close_video and a landscape back press all
     * rotate the screen through it, and onDestroy releases its listener.
     */
    private OrientationUtils orientationUtils;

    /**
     * Stays null until setViewData receives non-null data, so the click handlers that read it
     * depend on the details request having succeeded.
     */
    private GoodsDetailsEntity.DataBean goodsDetails;
    private LollipopFixedWebView web_view;
    private GoodsCountDialog countDialog;
    private ImageView btn_back;
    private SelectSpecificationsDialog mSpecificationsDialog;
    private TextView tv_specification;
    /**
     * Share title and image, filled at the end of setViewData; the title is the shop name, not the
     * goods name.
     */
    private String shareGoodsName, shareGoodsImageUrl;
    private RelativeLayout re_specification_parent, re_goods_count;
    /**
     * Set to "singleGroup" or "twoGroup" by the buy buttons just before SpecificationCallBack can
     * run, which forwards it to settlement.
     */
    private String goodsType;
    private ImageView imShare, close_video;
    /**
     * Filled from shareDefaultGoodsContent the first time share is tapped while it is empty, and
     * then kept for later shares.
     */
    private String shareGoodsContent;
    /**
     * Default share text from the "shareSpuDescribe" system parameter; stays null if that request
     * fails.
     */
    private String shareDefaultGoodsContent;
    private TextView tv_navigation;
    private CheckedTextView ct_collections;
    private NetWorkManager mNetWorkManager;
    private TextView tv_shop_name;
    private TextView tv_time;
    private RelativeLayout re_banner;
    private GoodsDetailsVideo video_play;
    private XBanner top_banner;
    /**
     * Rebuilt on every setViewData call and handed to the banner as its data.
     */
    private List<GoodsBannerEntity> topBannerList = new ArrayList<>();
    private GoodsBannerAdapter bannerAdapter;
    private TextView tv_goods_flag;
    /**
     * Processed HTML shown in web_view; callBack parses image URLs out of it to open the image
     * viewer at the tapped image.
     */
    private String content;
    private TextView tv_price;
    private GoodsCountView goods_count_view;
    private TextView tv_goods_num;
    private TextView tv_goods_name;
    private LinearLayout ll_shop;
    private RectfImage shop_logo;
    private MyRatingBar rating_bar;
    private LinearLayout ll_bottom;
    private RelativeLayout re_video_title;
    private ImageView call_phone;
    private LinearLayout ll_content;
    private ImageView image_icon;
    private RelativeLayout re_title_bar;
    private DeleteTextView tv_del_price;
    private TextView tv_group_sold_num;
    private TextView btn_home;
    private TextView btn_collect;
    private LinearLayout ll_buy;
    private TextView tv_buy_price;
    private LinearLayout ll_group_buy;
    private TextView tv_group_buy_price;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // Makes the title bar sit under a translucent status bar, which is why the video title bar
        // is later padded by the status bar height.
        setStateBarTranslucent(re_title_bar, true);
        top_banner = findViewById(R.id.top_banner);
        web_view = findViewById(R.id.web_view);
        re_video_title = findViewById(R.id.re_video_title);
        ll_content = findViewById(R.id.ll_content);
        shop_logo = findViewById(R.id.shop_logo);
        id = getIntent().getStringExtra("id");
        image_icon = findViewById(R.id.image_icon);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_shop = findViewById(R.id.ll_shop);
        re_banner = findViewById(R.id.re_banner);
        imShare = findViewById(R.id.imShare);
        close_video = findViewById(R.id.close_video);
        tv_del_price = findViewById(R.id.tv_del_price);
        rating_bar = findViewById(R.id.rating_bar);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_time = findViewById(R.id.tv_time);
        tv_price = findViewById(R.id.tv_price);
        tv_goods_flag = findViewById(R.id.tv_goods_flag);
        goods_count_view = findViewById(R.id.goods_count_view);
        call_phone = findViewById(R.id.call_phone);
        btn_back = findViewById(R.id.btn_back);
        tv_goods_num = findViewById(R.id.tv_goods_num);
        tv_specification = findViewById(R.id.tv_specification);
        re_specification_parent = findViewById(R.id.re_specification_parent);
        re_goods_count = findViewById(R.id.re_goods_count);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        ct_collections = findViewById(R.id.ct_collections);
        tv_navigation = findViewById(R.id.tv_navigation);

        // The adapter loads each GoodsBannerEntity's image into its banner page.
        bannerAdapter = new GoodsBannerAdapter(this);
        top_banner.loadImage(
                bannerAdapter
        );

        // Passing this as the callback routes image taps inside the web content to callBack.
        WebViewUtil.initView(web_view, this);
        countDialog = new GoodsCountDialog(this);
        mSpecificationsDialog = new SelectSpecificationsDialog(this);

        mNetWorkManager = NetWorkManager.getInstance(this);
        // Registered here and unregistered at the end of onDestroy.
        EventBus.getDefault().register(this);

        video_play = findViewById(R.id.video_play);

        tv_group_sold_num = findViewById(R.id.tv_group_sold_num);

        btn_home = findViewById(R.id.btn_home);
        btn_collect = findViewById(R.id.btn_collect);
        ll_buy = findViewById(R.id.ll_buy);
        tv_buy_price = findViewById(R.id.tv_buy_price);
        ll_group_buy = findViewById(R.id.ll_group_buy);
        tv_group_buy_price = findViewById(R.id.tv_group_buy_price);

        // Must run after video_play is bound above, because it configures that view.
        setVideoPlay();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        btn_back.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        ct_collections.setOnClickListener(this);
        re_specification_parent.setOnClickListener(this);
        imShare.setOnClickListener(this);
        close_video.setOnClickListener(this);
        mSpecificationsDialog.setSpecificationCallBackListener(this);
        ll_shop.setOnClickListener(this);

        // Waits for the first pre-draw pass in which the banner has a measured height, then pads
        // the video title bar by the status bar height and resizes the banner through
        // ViewSizeUtil. The listener removes itself after that so the resize happens once; while
        // the height is still 0 it stays registered. Returning false cancels the current draw
        // pass, and requestLayout brings a new pass with the new size.
        re_banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = re_banner.getMeasuredHeight();
                if (height > 0) {
                    re_video_title.setPadding(0, QyScreenUtil.getStatusBarHeight(GroupGoodsDetailsActivity.this), 0, 0);
                    ViewSizeUtil.setViewHeight(
                            GroupGoodsDetailsActivity.this,
                            re_banner,
                            0,
                            1,
                            1,
                            1
                    );
                    re_banner.requestLayout();
                    re_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });

        goods_count_view.setInputListener(new GoodsCountView.InputListener() {
            @Override
            public void OnInput(TextView tv) {
                // A limit of 0 or less means no per-user limit, so stock is the ceiling; otherwise
                // the smaller of the two wins, e.g. stock 20 and limit 5 give 5, limit 0 gives 20.
                int maxCount = goodsDetails.getLimitNum() <= 0
                        ? goodsDetails.getStock()
                        : Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                // Opens the count dialog with range 1 to maxCount, starting from the current
                // count, and writes the chosen number back into the counter.
                countDialog.Show(
                        1,
                        maxCount,
                        goods_count_view.getCount(),
                        new GoodsCountDialog.OnCountCallBack() {
                            @Override
                            public void Number(int number) {
                                goods_count_view.setCurrentValue(number);
                            }
                        }
                );

            }
        });

        // Only items of type "video" react to taps; image items do nothing. setViewData always
        // sets a type on each entity.
        top_banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                GoodsBannerEntity entity = (GoodsBannerEntity) model;
                if (entity.getType().equals("video")) {
                    play(entity.getVideoCovePath(), entity.getVideoPath());
                }
            }
        });

        btn_home.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        ll_group_buy.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both requests start at once, and each shows the loading state when it subscribes.
        getSystemParams();
        getDetails();
    }

    /**
     * Fetches the system parameter keyed "shareSpuDescribe" and, on status 200, keeps its code
     * value as the default share text; other statuses and network errors only show a toast.
     */
    private void getSystemParams() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("shareSpuDescribe")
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
                            shareDefaultGoodsContent = entity.getData().getCodeValue();
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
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

    /**
     * The banner is made INVISIBLE rather than GONE so it keeps its space, and its auto-scroll is
     * stopped so it does not turn in the background. The title argument is empty because
     * setVideoPlay hides the player's title view.
     */
    private void play(String imgUrl, String path) {
        top_banner.setVisibility(View.INVISIBLE);
        top_banner.stopAutoPlay();
        video_play.setVisibility(View.VISIBLE);
        video_play.setUp(path, true, "");
        re_video_title.setVisibility(View.VISIBLE);

        //增加封面
        if (!TextUtils.isEmpty(imgUrl)) {
            video_play.loadCoverImage(imgUrl, R.drawable.empty_drawable);
        }
        //开始播放
        video_play.startPlayLogic();
    }

    /**
     * Reverses play: the banner comes back and resumes auto-scroll, the player and its title bar
     * hide, and the current player is released.
     */
    private void stop() {
        top_banner.setVisibility(View.VISIBLE);
        top_banner.startAutoPlay();
        video_play.setVisibility(View.INVISIBLE);
        re_video_title.setVisibility(View.INVISIBLE);
        video_play.getCurrentPlayer().release();
    }


    /**
     * Adds the IJK "enable-accurate-seek" option through the GSYVideoManager singleton, so it
     * applies to that shared manager rather than only to this view. It also hides the player's own
     * back button and title and turns off its touch gestures.
     */
    private void setVideoPlay() {
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);

        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        video_play.getBackButton().setVisibility(View.GONE);

        video_play.setBackgroundColor(Color.BLACK);
        video_play.getTitleTextView().setVisibility(View.GONE);

        //设置旋转
        orientationUtils = new OrientationUtils(this, video_play);

        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        video_play.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        video_play.setIsTouchWiget(false);
    }


    /**
     * Loads the goods by id. Status 200 shows the content and fills it through setViewData; other
     * statuses show the error state with the server message; a network failure shows the network
     * error state, from which onRetry calls this method again.
     */
    private void getDetails() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .goodsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsDetailsEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();
                            setViewData(entity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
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
        msg.getAction();
    }

    /**
     * Null data returns at once, leaving the views and goodsDetails as they were.
     */
    private void setViewData(GoodsDetailsEntity.DataBean data) {
        if (data == null) return;

        //设置轮播图
        topBannerList.clear();
        goodsDetails = data;
        String images = data.getImages();
        if (!TextUtils.isEmpty(images)) {
            String[] paths;
            // Images arrive as one comma-separated string: "a.jpg,b.jpg" gives two paths, a value
            // without a comma gives one.
            if (images.contains(",")) {
                paths = images.split(",");
            } else {
                paths = new String[]{images};
            }
            for (int i = 0; i < paths.length; i++) {
                // A video, when present, is inserted once before the first image, so the banner
                // order is video, a, b. Its page shows the cover image, and no video item is added
                // when the image string is empty.
                if (i == 0) {
                    if (!TextUtils.isEmpty(data.getVideo())) {
                        GoodsBannerEntity entity = new GoodsBannerEntity();
                        entity.setType("video");
                        entity.setPath(Api.HOST + data.getVideoImg());
                        entity.setVideoPath(Api.HOST + data.getVideo());
                        entity.setVideoCovePath(Api.HOST + data.getVideoImg());
                        topBannerList.add(entity);
                    }
                }
                GoodsBannerEntity entity = new GoodsBannerEntity();
                entity.setType("image");
                entity.setPath(Api.HOST + paths[i]);
                topBannerList.add(entity);
            }
        }
        top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);

        // Prices are shown with two decimals, so 12.5 becomes "12.50".
        tv_price.setText(String.format("%.2f", Double.valueOf(data.getRightPrice())));
        tv_del_price.setText(String.format("%.2f", Double.valueOf(data.getOriginalPrice())));
        tv_goods_name.setText(data.getName());
        tv_goods_num.setText("库存 " + data.getStock());

        tv_group_sold_num.setText("已拼单: " + data.getSales());
        // The group-buy button shows the app price, while the single-buy button shows the same
        // right price as the main price line.
        tv_group_buy_price.setText(String.format("%.2f", Double.valueOf(data.getAppPrice())));
        tv_buy_price.setText(String.format("%.2f", Double.valueOf(data.getRightPrice())));

        //判断是否有规格属性
        if (goodsDetails != null && goodsDetails.getSpuSpecsList() != null
                && goodsDetails.getSpuSpecsList().size() > 0) {
            goodsDetails.getSpuSpecsList().get(0).setCheck(true);
        }

        // isCollect 1 means collected; the label and the checkbox are set together, and onClick
        // later reads the label to decide which way to toggle.
        if (data.getIsCollect() == 1) {
            btn_collect.setText("取消收藏");
            ct_collections.setChecked(true);
        } else {
            btn_collect.setText("收藏");
            ct_collections.setChecked(false);
        }

        // "member" goods hide the tag line and show the specification row only when isSpe is 1,
        // listing the keys from speJson. Other goods show their tags instead, with "a,b" displayed
        // as "a | b". The count row is hidden in both branches.
        if (data.getSpuType().equals("member")) {
            tv_goods_flag.setVisibility(View.GONE);
            re_goods_count.setVisibility(View.GONE);
            if (data.getIsSpe() == 1) {
                re_specification_parent.setVisibility(View.VISIBLE);
                tv_specification.setText("请选择：" + SpecificationUtil.getKeyStr(data.getSpeJson()));
            } else {
                re_specification_parent.setVisibility(View.GONE);
            }
        } else {
            tv_goods_flag.setVisibility(View.VISIBLE);
            re_goods_count.setVisibility(View.GONE);
            re_specification_parent.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.getTag())) {
                if (data.getTag().contains(",")) {
                    tv_goods_flag.setText(data.getTag().replaceAll(",", " | "));
                } else {
                    tv_goods_flag.setText(data.getTag());
                }
            }
            // The hidden counter still starts at 1 and gets the same ceiling rule as the count
            // dialog, e.g. stock 8 and limit 10 give 8.
            goods_count_view.setCurrentValue(1);
            if (data.getLimitNum() <= 0) {
                goods_count_view.setMaxCount(data.getStock());
            } else {
                int maxCount = Math.min(data.getLimitNum(), data.getStock());
                goods_count_view.setMaxCount(maxCount);
            }
        }

        //设置店铺相关
        ImageLoad.showImage(this, shop_logo, Api.HOST + data.getShopLogo());
        tv_shop_name.setText(data.getShopName());
        // The star value is halved for the rating bar, so 9 becomes 4.5.
        rating_bar.setStar(data.getStar() / 2.0f);
        tv_time.setText(data.getBusinessTime());

        tv_navigation.setText(data.getAddress());

        //设置内容
        content = DetailsUtil.getDetails(data.getContent());
        WebViewUtil.InitData(web_view, content);

        //设置分享信息
        shareGoodsName = data.getShopName();
        shareGoodsImageUrl = data.getFirstImg();
        // The host is prefixed only when the URL carries no http or https scheme, so "/img/a.jpg"
        // becomes Api.HOST + "/img/a.jpg" and a full URL is kept as is.
        if (!TextUtils.isEmpty(shareGoodsImageUrl)) {
            if (!shareGoodsImageUrl.contains("http://") && !shareGoodsImageUrl.contains("https://")) {
                shareGoodsImageUrl = Api.HOST + shareGoodsImageUrl;
            }
        }
    }


    /**
     * Finds the tapped URL among the images parsed from content and opens the viewer there, e.g.
     * with URLs x, y and z, tapping y opens at position 1. A URL that matches none opens at
     * position 0.
     */
    @Override
    public void callBack(String url) {
        List<String> imageList = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int position = 0;
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).equals(url)) {
                position = i;
                break;
            }
        }
        ShowImageActivity.Show(GroupGoodsDetailsActivity.this, imageList, position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_collect:
                if (UserInfoCacheUtil.checkLogin(this)) {
                    // The label set for goods that are not collected means this tap asks to
                    // collect (true); any other label asks to uncollect.
                    boolean isCollection = btn_collect.getText().equals("收藏");
                    collection(isCollection);
                }
                break;
            case R.id.btn_home:
                // Returns result code 189 with action "home" to the caller and closes this screen.
                Bundle bd = new Bundle();
                bd.putString("action", "home");
                Intent intent = new Intent();
                intent.putExtras(bd);
                setResult(189, intent);
                finish();
                break;
            case R.id.call_phone:
                // Without a shop phone only a toast is shown; otherwise a confirm dialog offers to
                // dial the number.
                if (TextUtils.isEmpty(goodsDetails.getShopPhone())) {
                    ToastUtils.showToast("商铺未设置联系电话", 1);
                    return;
                }
                CallPhoneDialog.showIos(this, getSupportFragmentManager(),
                        "系统提示", "是否拨打", goodsDetails.getShopPhone());
                break;
            case R.id.tv_navigation:
                if (TextUtils.isEmpty(goodsDetails.getLat()) || TextUtils.isEmpty(goodsDetails.getLon())) {
                    ToastUtils.showToast("商铺未设置定位信息", 1);
                    return;
                }
                // A latitude or longitude that does not parse as a number lands in the catch and
                // shows the location error toast instead of opening navigation.
                try {
                    // validate the coordinates before opening navigation
                    Double.parseDouble(goodsDetails.getLat());
                    Double.parseDouble(goodsDetails.getLon());

                    Bundle bundle = new Bundle();
                    bundle.putString("lon", goodsDetails.getLon());
                    bundle.putString("lat", goodsDetails.getLat());
                    bundle.putString("address", goodsDetails.getAddress());
                    mystartActivity(NavigationActivity.class, bundle);
                } catch (Exception e) {
                    ToastUtils.showToast("商铺位置信息错误", 1);
                }

                break;
            case R.id.close_video:
                // Rotates back to portrait first when in landscape, stops playback if it is
                // running, then stop() brings the banner back.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationUtils.resolveByClick();
                }
                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                stop();
                break;
            case R.id.imShare:
                // Falls back on the system default text when no share text is set; the share
                // dialog opens only for a logged-in user.
                if (TextUtils.isEmpty(shareGoodsContent)) {
                    shareGoodsContent = shareDefaultGoodsContent;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    ShareDialog.Show(this,
                            id,
                            shareGoodsName,
                            shareGoodsContent, shareGoodsImageUrl);
                }
                break;
            case R.id.ll_buy:
                // A state of 0 blocks buying with a toast; login is checked next, and only then is
                // the order type set.
                if (goodsDetails.getState() == 0) {
                    ToastUtils.showToast("该商品已下架", 0);
                    return;
                }
                if (!UserInfoCacheUtil.checkLogin(this)) {
                    return;
                }
                goodsType = "singleGroup";
                // With specifications the dialog opens for BUY and its choice comes back through
                // SpecificationCallBack; without any, settlement starts at once with no
                // specification.
                if (goodsDetails.getSpuSpecsList() != null && goodsDetails.getSpuSpecsList().size() != 0) {
                    mSpecificationsDialog.Show(goodsDetails.getSpuSpecsList(), SelectSpecificationsDialog.Action.BUY);
                } else {
                    SpecificationCallBack(null);
                }
                break;
            case R.id.ll_group_buy:
                // Same checks as single buy, but the order type is "twoGroup" and the dialog opens
                // for GROUP_BUY.
                if (goodsDetails.getState() == 0) {
                    ToastUtils.showToast("该商品已下架", 0);
                    return;
                }
                if (!UserInfoCacheUtil.checkLogin(this)) {
                    return;
                }
                goodsType = "twoGroup";
                int maxCount;
                if (goodsDetails.getLimitNum() <= 0) {
                    maxCount = goodsDetails.getStock();
                } else {
                    maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                }
                if (goodsDetails.getSpuSpecsList() != null && goodsDetails.getSpuSpecsList().size() != 0) {
                    mSpecificationsDialog.Show(goodsDetails.getSpuSpecsList(), SelectSpecificationsDialog.Action.GROUP_BUY);
                } else {
                    SpecificationCallBack(null);
                }
                break;
            case R.id.ll_shop:
                Bundle bundle = new Bundle();
                // Opens the shop page for the shop that owns these goods.
                bundle.putString("id", goodsDetails.getShopId());
                mystartActivity(ShopDetailsActivity.class, bundle);
                break;
        }
    }


    /**
     * Builds the settlement arguments: quantity always "1", the order type from goodsType, the
     * goods id, and "spuTypeId" only when a specification was chosen.
     */
    @Override
    public void SpecificationCallBack(GoodsDetailsEntity.DataBean.SpuSpecsListBean specs) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "购买");
        bundle.putString("goodsType", goodsType);
        bundle.putString("num", "1");
        if (specs != null) {
            bundle.putString("spuTypeId", specs.getId());
        }
        bundle.putString("spuId", id);
        mystartActivity(SettlementActivity.class, bundle);
    }


    /**
     * Called from the error state; reloads the details only, not the share text.
     */
    @Override
    public void onRetry() {
        getDetails();
    }

    /**
     * Sends the same request for both collect and uncollect, using the goods id and spuType. The
     * checkbox and label change only when closeSubmit(true) fires the submit callback, e.g. with
     * the uncollected label showing, isCollection is true and a success checks the box and
     * switches the label.
     */
    private void collection(final boolean isCollection) {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .goodsCollection(id, goodsDetails.getSpuType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    ct_collections.setChecked(isCollection);
                                    btn_collect.setText(isCollection ? "取消收藏" : "收藏");
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_goods_details;
    }

    @Override
    protected void onResume() {
        // Resumes the current player with the activity, and onPause below pauses it.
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
        // Releases the player and the orientation listener before the activity is torn down, then
        // unregisters from EventBus.
        video_play.getCurrentPlayer().release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait restores the content, bottom bar, back button and icon. Landscape hides them
        // only while the player is visible, so the video fills the screen; with the banner
        // showing, nothing changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ll_content.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            image_icon.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (video_play.getVisibility() == View.VISIBLE) {
                ll_content.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                image_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In landscape, back rotates the screen to portrait instead of leaving, so a second back press
     * is needed to exit.
     */
    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            super.onBackPressed();
        }
    }
}
