/*
 * Shows one goods or set-meal detail screen for the goods id passed in the intent extra "id".
 * initData starts a share-text parameter request and the detail request. A successful detail
 * response goes through setViewData, which fills the banner (a video entry first when one exists),
 * prices, stock, the HTML detail web view and two JSON-backed lists. It also picks a member layout
 * or a group-buy layout from spuType. The goodsDetails field it stores is the shared state that
 * later click handlers, the count dialog, the cart request and the favourite request all read, so
 * those paths expect the detail response to have arrived first. Banner video playback swaps the
 * banner for a player that works with OrientationUtils for fullscreen, and the lifecycle methods
 * pause, resume and release that player.
 */
package com.obnoria.fantuanuser.activity.group;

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
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopCarActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.adapter.GoodsBannerAdapter;
import com.obnoria.fantuanuser.dialog.GoodsCountDialog;
import com.obnoria.fantuanuser.dialog.ShareDialog;
import com.obnoria.fantuanuser.dialog.ShopStopDialog;
import com.obnoria.fantuanuser.dialog.SpecificationsDialog;
import com.obnoria.fantuanuser.entity.EditContentEntity;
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
import com.obnoria.fantuanuser.util.SpecificationUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.DeleteTextView;
import com.obnoria.fantuanuser.view.GoodsCountView;
import com.obnoria.fantuanuser.view.GoodsDetailsVideo;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Besides being the screen, this class receives image taps from the web view, view clicks, the
 * result of the specification dialog and that dialog's close event.
 */
public class SetMealDetailsActivity extends QyBaseActivity implements WebViewUtil.WebViewCallBackLisener, View.OnClickListener, SpecificationsDialog.SpecificationCallBackListener, SpecificationsDialog.CloseCallBackListener {

    /**
     * 滚动图片相关
     */
    private XBanner top_banner;
    /**
     * Banner entries in display order; when the goods has a video, index 0 is the video entry,
     * which shifts every image's banner position by one.
     */
    private List<GoodsBannerEntity> topBannerList = new ArrayList<>();
    /**
     * Adapter that loads each banner item's image; it is attached to the banner once in initView.
     */
    private GoodsBannerAdapter bannerAdapter;

    /**
     * UI相关
     */
    //标题栏
    private RelativeLayout re_title_bar;
    //详情
    private LollipopFixedWebView web_view;
    //视频播放部分
    private RelativeLayout re_video_title;
    //返回按钮
    private ImageView btn_back;

    /**
     * Hidden together with the bottom bar, back button and icon while a video plays in landscape,
     * and shown again in portrait.
     */
    private LinearLayout ll_content;
    /**
     * Goods id from the launching intent; it is sent with the detail, favourite, add-to-cart and
     * settlement requests and passed to the share dialog.
     */
    private String id;
    private ImageView image_icon;
    private NetWorkManager mNetWorkManager;
    /**
     * Detail data from the latest successful detail response; it stays null until setViewData runs
     * with non-null data.
     */
    private GoodsDetailsEntity.DataBean goodsDetails;
    private LinearLayout ll_bottom;
    private RelativeLayout re_banner;
    private ImageView imShare;
    private TextView tv_dc;
    private ImageView close_video;
    private TextView tv_dc_price;
    private DeleteTextView tv_se_del_price;
    private TextView tv_bay;
    private DeleteTextView tv_del_price;
    private TextView tv_active_time;
    private TextView tv_price;
    private TextView tv_goods_flag;
    private GoodsCountView goods_count_view;
    private TextView tv_goods_num;
    private RelativeLayout re_add_shop_car;
    private TextView tv_specification;
    private RelativeLayout re_goods_count;
    private RelativeLayout re_shop_car;
    private TextView tv_goods_name;
    private CheckedTextView ct_collections;
    private LinearLayout ll_goods_parent1;
    private TextView tv_buy;
    private RelativeLayout re_goods_parent2;
    private TextView tv_goods_sales;
    private QyRecyclerView instructions;
    private QyRecyclerView details;

    /**
     * Share title; setViewData fills it from the shop name, not the goods name.
     */
    private String shareGoodsName;
    /**
     * Share text; the share click fills it from shareDefaultGoodsContent when it is empty.
     */
    private String shareGoodsContent;
    /**
     * Share image URL, prefixed with Api.HOST by setViewData when it is not already an http or
     * https address.
     */
    private String shareGoodsImageUrl;

    /**
     * One dialog instance reused for buy, add-to-cart and plain specification selection; the
     * Action passed to Show tells SpecificationCallBack which flow to continue.
     */
    private SpecificationsDialog mSpecificationsDialog;
    /**
     * HTML built by DetailsUtil from the detail content; callBack scans it again to find image
     * URLs when an image in the web view is tapped.
     */
    private String content;
    /**
     * Rows of the set-meal contents list, parsed from the details JSON in setViewData.
     */
    private QyRecyclerviewAdapter<EditContentEntity> adapter_details;
    /**
     * Rows of the usage-instructions list, parsed from the instructions JSON string array.
     */
    private QyRecyclerviewAdapter<String> adapter_instructions;
    /**
     * Player that sits over the banner area; it is shown only while a banner video plays.
     */
    private GoodsDetailsVideo video_play;
    /**
     * Rotates the screen for fullscreen playback; it is created in setVideoPlay and released in
     * onDestroy.
     */
    private OrientationUtils orientationUtils;



    @Override
    protected int getContentLayoutId() {
        // Layout holding every view that initView looks up.
        return R.layout.activity_setmeal_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // Applies the translucent status bar setting to the title bar so the title bar can sit
        // over the banner.
        setStateBarTranslucent(re_title_bar, true);
        top_banner = findViewById(R.id.top_banner);
        web_view = findViewById(R.id.web_view);
        re_video_title = findViewById(R.id.re_video_title);
        ll_content = findViewById(R.id.ll_content);
        // Read before any request is started, because initData sends this id with the detail
        // request.
        id = getIntent().getStringExtra("id");
        image_icon = findViewById(R.id.image_icon);
        ll_bottom = findViewById(R.id.ll_bottom);
        re_banner = findViewById(R.id.re_banner);
        imShare = findViewById(R.id.imShare);
        tv_dc = findViewById(R.id.tv_dc);
        close_video = findViewById(R.id.close_video);
        tv_dc_price = findViewById(R.id.tv_dc_price);
        tv_se_del_price = findViewById(R.id.tv_se_del_price);
        tv_bay = findViewById(R.id.tv_bay);
        tv_del_price = findViewById(R.id.tv_del_price);
        tv_active_time = findViewById(R.id.tv_active_time);
        tv_price = findViewById(R.id.tv_price);
        tv_goods_flag = findViewById(R.id.tv_goods_flag);
        goods_count_view = findViewById(R.id.goods_count_view);
        btn_back = findViewById(R.id.btn_back);
        tv_goods_num = findViewById(R.id.tv_goods_num);
        re_add_shop_car = findViewById(R.id.re_add_shop_car);
        tv_specification = findViewById(R.id.tv_specification);
        re_goods_count = findViewById(R.id.re_goods_count);
        re_shop_car = findViewById(R.id.re_shop_car);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        ct_collections = findViewById(R.id.ct_collections);
        ll_goods_parent1 = findViewById(R.id.ll_goods_parent1);
        tv_buy = findViewById(R.id.tv_buy);
        re_goods_parent2 = findViewById(R.id.re_goods_parent2);
        tv_goods_sales = findViewById(R.id.tv_goods_sales);
        instructions = findViewById(R.id.instructions);
        details = findViewById(R.id.details);
        // Each adapter is given only an item layout here; addListener sets how its rows are bound.
        adapter_details = new QyRecyclerviewAdapter<>(this, R.layout.goods_details_item_layout);
        adapter_instructions = new QyRecyclerviewAdapter<>(this, R.layout.goods_instructions_item_layout);
        details.setAdapter(adapter_details);
        instructions.setAdapter(adapter_instructions);
        bannerAdapter=new GoodsBannerAdapter(this);
        // The banner needs its image loader before setBannerData is called in setViewData.
        top_banner.loadImage(bannerAdapter);
        // Registers this activity as the web view callback, so a tapped image's source URL arrives
        // in callBack.
        WebViewUtil.initView(web_view, this);
        countDialog = new GoodsCountDialog(this);
        mSpecificationsDialog = new SpecificationsDialog(this);
        mSpecificationsDialog.setCleanData(false);
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Registration lets OnEvent receive cart refresh messages; onDestroy undoes it.
        EventBus.getDefault().register(this);
        video_play = findViewById(R.id.video_play);
        // Must run after video_play is found, because setVideoPlay configures that view and
        // creates orientationUtils around it.
        setVideoPlay();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        tv_bay.setOnClickListener(this);
        re_add_shop_car.setOnClickListener(this);
        re_shop_car.setOnClickListener(this);
        ct_collections.setOnClickListener(this);
        imShare.setOnClickListener(this);
        close_video.setOnClickListener(this);
        mSpecificationsDialog.setSpecificationCallBackListener(this);
        mSpecificationsDialog.setCloseCallBackListener(this);
        // Runs on each pre-draw until re_banner has a measured height. It then pads the video
        // title bar by the status bar height, resizes the banner through ViewSizeUtil, requests a
        // new layout and removes itself, so the resize happens once.
        re_banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = re_banner.getMeasuredHeight();
                if (height > 0) {
                    re_video_title.setPadding(0, QyScreenUtil.getStatusBarHeight(SetMealDetailsActivity.this), 0, 0);
                    ViewSizeUtil.setViewHeight(SetMealDetailsActivity.this, re_banner, 0, 1, 1, 1);
                    re_banner.requestLayout();
                    re_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass, so frames are skipped until the
                // banner is measured and resized.
                return false;
            }
        });
        // Tapping the count field opens a number dialog bounded from 1 to the same maximum the buy
        // flows use; the chosen number is written back into the count view.
        goods_count_view.setInputListener(new GoodsCountView.InputListener() {
            @Override
            public void OnInput(TextView view) {
                // Example: limitNum 0 with stock 50 gives 50, limitNum 3 with stock 50 gives 3,
                // and limitNum 5 with stock 2 gives 2; a zero or negative limit means no purchase
                // limit.
                int maxCount = 1;
                if (goodsDetails.getLimitNum() <= 0) { //无限制
                    maxCount = goodsDetails.getStock();
                } else { //有限制
                    maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                }
                // The arguments are the minimum 1, the maximum, and the value currently shown in
                // the count view.
                countDialog.Show(1, maxCount, goods_count_view.getCount(), new GoodsCountDialog.OnCountCallBack() {
                    @Override
                    public void Number(int number) {
                        goods_count_view.setCurrentValue(number);
                    }
                });
            }
        });

        // A video entry starts playback in place. An image entry opens the full-screen viewer over
        // the image entries only, so the banner position has to be mapped to an index in that
        // image-only list.
        top_banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                GoodsBannerEntity entity = (GoodsBannerEntity) model;
                if (entity.getType().equals("video")) {
                    play(entity.getVideoCovePath(), entity.getVideoPath());
                } else {
                    List<String> imageList = new ArrayList<>();
                    for (GoodsBannerEntity bannerEntity : topBannerList) {
                        if (!bannerEntity.getType().equals("video")) {
                            imageList.add(bannerEntity.getPath());
                        }
                    }
                    // If no entry was dropped the positions match; otherwise the video took index
                    // 0. For example, with [video, img1, img2], tapping img1 at position 1 opens
                    // index 0 of [img1, img2].
                    if (imageList.size() == topBannerList.size()) {
                        ShowImageActivity.Show(SetMealDetailsActivity.this, imageList, position);
                    } else {
                        ShowImageActivity.Show(SetMealDetailsActivity.this, imageList, position - 1);
                    }
                }
            }
        });

        // Example row: name "Rice", spu "2" and price "18" show as "Rice(2份)" and "￥18".
        adapter_details.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<EditContentEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, EditContentEntity itemData, int position) {
                holder.setText(R.id.name, String.format("%s(%s份)", itemData.getName(), itemData.getSpu()));
                holder.setText(R.id.price, String.format("￥%s", itemData.getPrice()));
            }
        });
        adapter_instructions.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<String>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, String itemData, int position) {
                holder.setText(R.id.instructions, itemData);
            }
        });
    }

    private GoodsCountDialog countDialog;
    private String shareDefaultGoodsContent;


    /**
     * Loads the "shareSpuDescribe" system parameter and keeps its codeValue as the fallback share
     * text. Any other status only shows the server message and leaves the fallback unset.
     */
    private void getSystemParams(){
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("shareSpuDescribe")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The detail request also calls showLoading, because both requests start
                        // together in initData.
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity systemParamsEntity) {
                        if(systemParamsEntity.getStatus()==200){
                            shareDefaultGoodsContent=systemParamsEntity.getData().getCodeValue();
                        }else{
                            ToastUtils.showToast(systemParamsEntity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip,1);
                        Log.v("map","异常="+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Hides the banner and stops its auto-scroll so it does not keep turning behind the player. It
     * then sets up the URL with caching enabled and an empty title, and starts playback. The video
     * title bar becomes visible so the close button can be reached.
     */
    private void play(String cover, String videoUrl) {
        top_banner.setVisibility(View.INVISIBLE);
        top_banner.stopAutoPlay();
        video_play.setVisibility(View.VISIBLE);
        //设置视频控件URL、缓存、标题
        video_play.setUp(videoUrl, true, "");
        re_video_title.setVisibility(View.VISIBLE);
        // A cover is loaded only when a cover path is given; otherwise the player shows no cover
        // image.
        if (!TextUtils.isEmpty(cover)) {
            video_play.loadCoverImage(cover, R.drawable.empty_drawable);
        }
        video_play.startPlayLogic();
    }

    /**
     * Reverses play: the banner comes back and resumes auto-scroll, the player and its title bar
     * are hidden, and the current player is released.
     */
    private void stop() {
        top_banner.setVisibility(View.VISIBLE);
        top_banner.startAutoPlay();
        video_play.setVisibility(View.INVISIBLE);
        re_video_title.setVisibility(View.INVISIBLE);
        video_play.getCurrentPlayer().release();
    }

    /**
     * Applies the ijk "enable-accurate-seek" option through the GSYVideoManager singleton and sets
     * the default screen type, which affects other players in the process too. It then hides the
     * player's own back button and title.
     */
    private void setVideoPlay() {
        List<VideoOptionModel> list = new ArrayList<>();
        VideoOptionModel videoOptionModel = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        video_play.getBackButton().setVisibility(View.GONE);
        video_play.setBackgroundColor(Color.BLACK);
        video_play.getTitleTextView().setVisibility(View.GONE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, video_play);
        // The player's fullscreen button rotates the activity through OrientationUtils instead of
        // using the library's own fullscreen window; onConfigurationChanged then hides the
        // surrounding views.
        video_play.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        // Turns off the player's touch-slide controls.
        video_play.setIsTouchWiget(false);
    }

    /**
     * Fetches the goods detail for id. Status 200 switches to the content state and fills the
     * views; another status shows the error state with the server message; a network failure shows
     * the network-error state. onRetry calls this method again.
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

    /**
     * Receives EventBus messages posted anywhere in the app, including by addShopCar here, and
     * reloads the cart data on REFRESH_SHOP_CAR.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_SHOP_CAR) {
            getShopCarCount();
        }
    }

    /**
     * A null data object leaves the screen unchanged and goodsDetails keeps its earlier value.
     */
    private void setViewData(GoodsDetailsEntity.DataBean entity) {
        if (entity == null) {
            return;
        }
        // The list is cleared first so that a reload through onRetry does not append a second copy
        // of the banner entries.
        topBannerList.clear();
        goodsDetails = entity;
        String[] arr;
        String images = entity.getImages();
        // "a.jpg,b.jpg" becomes two entries and a value with no comma becomes one. The video entry
        // is added only before the first image, so goods with an empty image string show no video
        // even when one is set.
        if (!TextUtils.isEmpty(images)) {
            if (images.contains(",")) {
                arr = images.split(",");
            } else {
                arr = new String[]{images};
            }
            for (int i = 0; i < arr.length; i++) {
                if (i == 0 && !TextUtils.isEmpty(entity.getVideo())) {
                    GoodsBannerEntity bannerEntity = new GoodsBannerEntity();
                    bannerEntity.setType("video");
                    // Paths from the server are relative, so Api.HOST is prefixed; the video image
                    // is used both as the banner picture and as the player cover.
                    bannerEntity.setPath(Api.HOST + entity.getVideoImg());
                    bannerEntity.setVideoPath(Api.HOST + entity.getVideo());
                    bannerEntity.setVideoCovePath(Api.HOST + entity.getVideoImg());
                    topBannerList.add(bannerEntity);
                }
                GoodsBannerEntity bannerEntity = new GoodsBannerEntity();
                bannerEntity.setType("image");
                bannerEntity.setPath(Api.HOST + arr[i]);
                topBannerList.add(bannerEntity);
            }
        }
        top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        // Double.valueOf needs a numeric string. Example: "12.5" is shown as "12.50".
        tv_price.setText(String.format("%.2f", Double.valueOf(entity.getAppPrice())));
        tv_del_price.setText(String.format("%.2f", Double.valueOf(entity.getOriginalPrice())));
        tv_goods_name.setText(entity.getName());
        tv_goods_num.setText("库存 " + entity.getStock());
        tv_goods_sales.setText("已售: " + entity.getSales());
        // Only the value 1 counts as favourited; any other value leaves the box unchecked.
        if (entity.getIsCollect() == 1) {
            ct_collections.setChecked(true);
        } else {
            ct_collections.setChecked(false);
        }

        // The "member" variant shows the cart and specification buttons in ll_goods_parent1 and
        // loads the cart. Every other spuType gets the group-buy variant, with end time, tags, a
        // count picker and a direct-buy bar in re_goods_parent2.
        if (entity.getSpuType().equals("member")) { //会员套餐详情
            tv_active_time.setVisibility(View.GONE);
            tv_goods_flag.setVisibility(View.GONE);
            re_goods_count.setVisibility(View.GONE);
            // For goods with specifications, the label lists the specification keys taken from
            // speJson until a choice is made in the dialog.
            if (entity.getIsSpe() == 1) {
                tv_specification.setText("请选择：" + SpecificationUtil.getKeyStr(entity.getSpeJson()));
            }
            ll_goods_parent1.setVisibility(View.VISIBLE);
            re_goods_parent2.setVisibility(View.GONE);
            // Safe to call here because goodsDetails was assigned above, and the cart request
            // needs its shopId.
            getShopCarCount();
        } else { //团购套餐详情
            tv_active_time.setVisibility(View.VISIBLE);
            tv_goods_flag.setVisibility(View.VISIBLE);
            re_goods_count.setVisibility(View.VISIBLE);
            ll_goods_parent1.setVisibility(View.GONE);
            re_goods_parent2.setVisibility(View.VISIBLE);
            // activityState 1 shows the end time, keeping only the text before the last space of
            // finalUseTime. The value must contain a space, because lastIndexOf returns -1
            // otherwise and substring would throw.
            if (entity.getActivityState() == 1) {
                tv_active_time.setVisibility(View.VISIBLE);
                String time = entity.getFinalUseTime();
                tv_active_time.setText("结束时间：" + time.substring(0, time.lastIndexOf(" ")));
            } else {
                tv_active_time.setVisibility(View.GONE);
            }
            // Comma-separated tags are shown with " | " between them, for example "new,hot"
            // becomes "new | hot"; an empty tag leaves the previous text.
            if (!TextUtils.isEmpty(entity.getTag())) {
                if (entity.getTag().contains(",")) {
                    tv_goods_flag.setText(entity.getTag().replaceAll(",", " | "));
                } else {
                    tv_goods_flag.setText(entity.getTag());
                }
            }
            // The count starts at 1, and its maximum follows the same rule as the count dialog:
            // stock alone, or the smaller of stock and limitNum when a limit is set.
            goods_count_view.setCurrentValue(1);
            if (entity.getLimitNum() <= 0) { //无限制
                goods_count_view.setMaxCount(entity.getStock());
            } else { //有限制
                int maxCount = Math.min(entity.getLimitNum(), entity.getStock());
                goods_count_view.setMaxCount(maxCount);
            }
            // A positive discount is shown as that number followed by "折", for example 8 shows
            // "8折"; zero or negative hides the label.
            if (entity.getDiscount() > 0) {
                tv_dc.setVisibility(View.VISIBLE);
                tv_dc.setText(entity.getDiscount() + "折");
            } else {
                tv_dc.setVisibility(View.GONE);
            }
            tv_dc_price.setText(String.format("%.2f", Double.valueOf(entity.getAppPrice())));
            tv_se_del_price.setText("￥" + String.format("%.2f", Double.valueOf(entity.getOriginalPrice())));
        }
        // Kept in a field because callBack must search the same HTML for image URLs.
        content = DetailsUtil.getDetails(entity.getContent());
        WebViewUtil.InitData(web_view, content);
        shareGoodsName = entity.getShopName();
        shareGoodsImageUrl = entity.getFirstImg();
        if (!TextUtils.isEmpty(shareGoodsImageUrl)) {
            if (!shareGoodsImageUrl.contains("http://") && !shareGoodsImageUrl.contains("https://")) {
                shareGoodsImageUrl = Api.HOST + shareGoodsImageUrl;
            }
        }
        // details must parse as a JSON array of objects and instructions as a JSON array of
        // strings. Arrays.asList wraps the parsed arrays as fixed-size lists for the adapters.
        EditContentEntity[] arr_details = GsonUtil.BeanFormToJson(entity.getDetails(), EditContentEntity[].class);
        String[] arr_instructions = GsonUtil.BeanFormToJson(entity.getInstructions(), String[].class);
        adapter_details.setData(Arrays.asList(arr_details));
        adapter_instructions.setData(Arrays.asList(arr_instructions));
    }

    /**
     * Only runs for a logged-in user. It requests the cart list of this goods' shop and adds up
     * each entry's currentCount into a local total; failures and non-200 statuses are ignored
     * without a message.
     */
    private void getShopCarCount() {
        if(UserInfoCacheUtil.isLogin()){
            mNetWorkManager.retrofit.create(HomeInterface.class)
                    .getShopCarList(goodsDetails.getShopId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ShopCarListEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ShopCarListEntity shopCarListEntity) {
                            if (shopCarListEntity.getStatus() == 200) {
                                if (shopCarListEntity.getData().size() > 0) {
                                    int currentCount = 0;
                                    for (int i = 0; i < shopCarListEntity.getData().size(); i++) {
                                        ShopCarEntity shopCarEntity = shopCarListEntity.getData().get(i);
                                        currentCount += shopCarEntity.getCurrentCount();
                                    }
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

    /**
     * Both requests start together; the share-text request runs on its own and does not need the
     * goods details.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getSystemParams();
        getDetails();
    }

    /**
     * Re-extracts every image URL from the detail HTML and opens the viewer at the tapped one. If
     * the tapped source is not found, the viewer opens at the first image.
     */
    @Override
    public void callBack(String source) {
        List<String> imageList = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int position = 0;
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).equals(source)) {
                position = i;
                break;
            }
        }
        ShowImageActivity.Show(this, imageList, position);
    }

    /**
     * Most branches read goodsDetails, so they expect the detail response to have been applied
     * first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            // Member-variant purchase: goods with state 0 are off the shelf and stop here, then
            // login is required. The dialog is opened with the same maximum as elsewhere, and its
            // BUY result continues in SpecificationCallBack.
            case R.id.tv_buy: {
                if(goodsDetails.getState()==0){
                    ToastUtils.showToast("该商品已下架",1);
                    return;
                }
                if (!UserInfoCacheUtil.checkLogin(this)) {
                    return;
                }
                int maxCount = 1;
                if (goodsDetails.getLimitNum() <= 0) { //无限制
                    maxCount = goodsDetails.getStock();
                } else { //有限制
                    maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                }
                // Goods flagged with specifications must have a speJson; createSpe turns it into
                // the dialog's choices, while goods without specifications pass null and the
                // dialog shows only the count.
                if (goodsDetails.getIsSpe() == 1) {
                    if (TextUtils.isEmpty(goodsDetails.getSpeJson())) {
                        ToastUtils.showToast("该商品规格为空，不可操作", 1);
                        return;
                    }
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.BUY, SpecificationUtil.createSpe(goodsDetails.getSpeJson()), goodsDetails.getName(), maxCount);
                } else {
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.BUY, null, goodsDetails.getName(), maxCount);
                }
            }
            break;
            // The box shows the current state, so a checked box asks to remove the favourite; the
            // box itself changes only after the request succeeds.
            case R.id.ct_collections: //收藏
                if (UserInfoCacheUtil.checkLogin(this)) {
                    if (ct_collections.isChecked()) {
                        collection(false);
                    } else {
                        collection(true);
                    }
                }
                break;
            // Same checks and maximum as the buy branch, but the dialog result goes to addShopCar
            // through the ADD_SHOP_CAR action.
            case R.id.re_add_shop_car: //加入购物车
            {
                if(goodsDetails.getState()==0){
                    ToastUtils.showToast("该商品已下架",1);
                    return;
                }
                if (!UserInfoCacheUtil.checkLogin(this)) {
                    return;
                }
                int maxCount = 1;
                if (goodsDetails.getLimitNum() <= 0) { //无限制
                    maxCount = goodsDetails.getStock();
                } else { //有限制
                    maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                }
                if (goodsDetails.getIsSpe() == 1) {
                    if (TextUtils.isEmpty(goodsDetails.getSpeJson())) {
                        ToastUtils.showToast("该商品规格为空，不可操作", 1);
                        return;
                    }
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.ADD_SHOP_CAR, SpecificationUtil.createSpe(goodsDetails.getSpeJson()), goodsDetails.getName(), maxCount);
                } else {
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.ADD_SHOP_CAR, null, goodsDetails.getName(), maxCount);
                }
            }
            break;
            // Opens the cart of the shop that sells this goods.
            case R.id.re_shop_car: //购物车
                if (UserInfoCacheUtil.checkLogin(this)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId", goodsDetails.getShopId());
                    mystartActivity(ShopCarActivity.class, bundle);
                }
                break;
            // Group-buy purchase: it skips the specification dialog and uses the count picker
            // value as "num". A shop with isOpen 0 shows the closed-shop dialog instead of going
            // to settlement.
            case R.id.tv_bay: { //立即购买
                if(goodsDetails.getState()==0){
                    ToastUtils.showToast("该商品已下架",1);
                    return;
                }
                if (!UserInfoCacheUtil.checkLogin(this)) {
                    return;
                }
                if (goodsDetails.getIsOpen() == 0) {
                    ShopStopDialog.Show(this);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "购买");
                bundle.putString("goodsType", goodsDetails.getSpuType());
                bundle.putString("num", goods_count_view.getCount() + "");
                bundle.putString("spuId", id);
                mystartActivity(SettlementActivity.class, bundle);
            }
            break;
            // The fallback text is copied in before the login check, so it stays in
            // shareGoodsContent for later taps; it is empty if the parameter request has not
            // succeeded.
            case R.id.imShare:
                if (TextUtils.isEmpty(shareGoodsContent)) {
                    shareGoodsContent = shareDefaultGoodsContent;
                }
                if (UserInfoCacheUtil.checkLogin(this)) {
                    ShareDialog.Show(this, id, shareGoodsName, shareGoodsContent, shareGoodsImageUrl);
                }
                break;
            // The coordinates are parsed only to check that they are numbers; the original strings
            // are passed on, and a parse failure shows the location-error message.
            case R.id.tv_navigation: //导航
                if (!TextUtils.isEmpty(goodsDetails.getLat()) && !TextUtils.isEmpty(goodsDetails.getLon())) {
                    try {
                        //校验经纬度格式
                        Double.parseDouble(goodsDetails.getLat());
                        Double.parseDouble(goodsDetails.getLon());
                        Bundle bundle = new Bundle();
                        bundle.putString("lon", goodsDetails.getLon());
                        bundle.putString("lat", goodsDetails.getLat());
                        bundle.putString("address", goodsDetails.getAddress());
                        mystartActivity(NavigationActivity.class,bundle);
                    } catch (Exception e) {
                        ToastUtils.showToast("商铺位置信息错误", 1);
                    }
                } else {
                    ToastUtils.showToast("商铺未设置定位信息", 1);
                }
                break;
            // Rotates back to portrait first if needed, stops playback if it is running, then
            // restores the banner through stop().
            case R.id.close_video:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationUtils.resolveByClick();
                }
                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                stop();
                break;
            // Shows a confirmation dialog before calling the shop's phone number; an empty number
            // only shows a message.
            case R.id.call_phone:
                if (TextUtils.isEmpty(goodsDetails.getShopPhone())) {
                    ToastUtils.showToast("商铺未设置联系电话", 1);
                    return;
                }
                CallPhoneDialog.showIos(this, getSupportFragmentManager(), "系统提示", "是否拨打", goodsDetails.getShopPhone());
                break;
            // Plain specification choice with action ALL; SpecificationCallBack handles only BUY
            // and ADD_SHOP_CAR, so for this action only the close callback updates the label.
            case R.id.re_specification_parent: {
                if(goodsDetails.getState()==0){
                    ToastUtils.showToast("该商品已下架",1);
                    return;
                }
                //选择规格
                int maxCount = 1;
                if (goodsDetails.getLimitNum() <= 0) { //无限制
                    maxCount = goodsDetails.getStock();
                } else { //有限制
                    maxCount = Math.min(goodsDetails.getStock(), goodsDetails.getLimitNum());
                }
                if (goodsDetails.getIsSpe() == 1) {
                    if (TextUtils.isEmpty(goodsDetails.getSpeJson())) {
                        ToastUtils.showToast("该商品规格为空，不可操作", 1);
                        return;
                    }
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.ALL, SpecificationUtil.createSpe(goodsDetails.getSpeJson()), goodsDetails.getName(), maxCount);
                } else {
                    mSpecificationsDialog.Show(SpecificationsDialog.Action.ALL, null, goodsDetails.getName(), maxCount);
                }
            }
            break;
            // Opens the shop page with the goods' shopId as its "id".
            case R.id.ll_shop: { //进入店铺
                Bundle bundle = new Bundle();
                bundle.putString("id", goodsDetails.getShopId());
                mystartActivity(ShopDetailsActivity.class, bundle);
            }
            break;
        }
    }

    /**
     * BUY opens settlement; goods with activityState 1 are sent as "activityMeal" instead of their
     * spuType. The chosen specifications go along as JSON, and count goes as a string.
     * ADD_SHOP_CAR adds to the cart; other actions do nothing here.
     */
    @Override
    public void SpecificationCallBack(boolean isSpe, SpecificationsDialog.Action action, String goodsName, List<SubmitSpeEntity> specifications, int count) {
        switch (action) {
            case BUY:
                Bundle bundle = new Bundle();
                bundle.putString("type", "购买");
                if(goodsDetails.getActivityState()==1){
                    bundle.putString("goodsType", "activityMeal");
                }else{
                    bundle.putString("goodsType", goodsDetails.getSpuType());
                }
                bundle.putString("num", count + "");
                if (specifications != null) {
                    bundle.putString("speJson", GsonUtil.JsonFormToBean(specifications));
                }
                bundle.putString("spuId", id);
                mystartActivity(SettlementActivity.class, bundle);
                break;
            case ADD_SHOP_CAR:
                addShopCar(count, specifications);
                break;
        }
    }

    /**
     * Sends the count, shop, goods id and optional specification JSON to the cart update endpoint.
     * On success it refreshes the cart both through the submit listener and through the
     * REFRESH_SHOP_CAR event, which this activity also receives.
     */
    private void addShopCar(int count, List<SubmitSpeEntity> specifications) {
        HashMap<String, String> params = new HashMap<>();
        params.put("num", count + "");
        params.put("shopId", goodsDetails.getShopId());
        params.put("spuId", id);
        if (specifications != null) {
            params.put("speJson", GsonUtil.JsonFormToBean(specifications));
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopCar(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    getShopCarCount();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // Other screens listening for REFRESH_SHOP_CAR are told before the submit
                        // state is closed as successful.
                        if (entity.getStatus() == 200) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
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

    /**
     * Called from the error state shown by getDetails; it repeats the detail request with the same
     * id.
     */
    @Override
    public void onRetry() {
        getDetails();
    }


    /**
     * The same endpoint is called for adding and removing, with only the goods id and spuType
     * sent. isCollection is applied to the checkbox only when the submit succeeds, so a failure
     * leaves the old state.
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
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    ct_collections.setChecked(isCollection);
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

    /**
     * Called when the specification dialog closes; a non-empty selection replaces the label with
     * "已选：" plus that choice, and an empty one keeps the current text.
     */
    @Override
    public void close(String specification) {
        if (!TextUtils.isEmpty(specification)) {
            tv_specification.setText("已选：" + specification);
        }
    }

    @Override
    protected void onResume() {
        // Resumes the current player without seeking; onPause pauses the same player, so playback
        // follows the activity's visibility.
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
        // Releases the player and the orientation listener before the activity is destroyed, and
        // removes the EventBus registration made in initView.
        video_play.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    //退出全屏处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Portrait brings the surrounding views back. Landscape hides them only while the player
        // is visible, so rotating without a video keeps the normal layout.
        super.onConfigurationChanged(newConfig);

        //如果旋转了，就全屏

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ll_content.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            image_icon.setVisibility(View.VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && video_play.getVisibility() == View.VISIBLE) {
            ll_content.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
            image_icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving, so the fullscreen video is
        // exited first.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            super.onBackPressed();
        }
    }
}
