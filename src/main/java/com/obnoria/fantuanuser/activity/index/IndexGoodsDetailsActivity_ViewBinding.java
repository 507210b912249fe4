/*
 * Binds the goods details screen's views to fields on the activity and routes nine clickable views
 * to the activity's single onViewClicked handler. The constructor looks up every view under a root
 * view, casts it to its declared type and stores it on the activity. For each clickable view it
 * also keeps its own reference, so that unbind can detach the listener later. unbind is meant to
 * be called once, after construction: it nulls every field it set, removes every listener it
 * added, and throws if called again.
 */
package com.obnoria.fantuanuser.activity.index;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.view.DeleteTextView;
import com.obnoria.fantuanuser.view.GoodsDetailsVideo;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;
import com.obnoria.fantuanuser.view.RectfImage;

public class IndexGoodsDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs; unbind sets it to null, which is how a second
     * unbind call is detected.
     */
    private IndexGoodsDetailsActivity target;

    /**
     * This and the other *Click fields keep the clickable views here, so unbind can still reach
     * them after it has nulled the matching fields on the activity.
     */
    private View imBackClick;


    private View imFuncClick;


    private View closeVideoClick;


    private View btnCallPhoneClick;


    private View btnShopNavigationClick;


    private View btnHomeClick;


    private View btnShareClick;


    private View btnPersonalClick;


    private View tvBuyClick;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set; otherwise the required lookups fail and construction throws.
     */
    public IndexGoodsDetailsActivity_ViewBinding(IndexGoodsDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup below uses the required variants, so a missing id or a view of the wrong class
     * throws. The quoted descriptions appear only in those error messages.
     */
    public IndexGoodsDetailsActivity_ViewBinding(final IndexGoodsDetailsActivity target, View source) {
        this.target = target;

        View view;
        // Clickable views are looked up as a plain View first and cast separately, because the
        // uncast View is needed both for the field and for the listener.
        view = Utils.findRequiredView(source, R.id.im_back, "field 'imBack' and method 'onViewClicked'");
        target.imBack = Utils.castView(view, R.id.im_back, "field 'imBack'", ImageView.class);
        imBackClick = view;
        // The debouncing listener suppresses rapid repeat clicks before doClick runs, so a quick
        // double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All nine listeners call the same method with the clicked view, so onViewClicked
                // must tell them apart by the view's id.
                target.onViewClicked(p0);
            }
        });
        // Views with no click handling are found and cast in one step.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.im_func, "field 'imFunc' and method 'onViewClicked'");
        target.imFunc = Utils.castView(view, R.id.im_func, "field 'imFunc'", ImageView.class);
        imFuncClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.reTitleBar = Utils.findRequiredViewAsType(source, R.id.re_title_bar, "field 'reTitleBar'", RelativeLayout.class);
        target.topBanner = Utils.findRequiredViewAsType(source, R.id.top_banner, "field 'topBanner'", XBanner.class);
        target.videoPlay = Utils.findRequiredViewAsType(source, R.id.video_play, "field 'videoPlay'", GoodsDetailsVideo.class);
        target.imageIcon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'imageIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.close_video, "field 'closeVideo' and method 'onViewClicked'");
        target.closeVideo = Utils.castView(view, R.id.close_video, "field 'closeVideo'", ImageView.class);
        closeVideoClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.reVideoTitle = Utils.findRequiredViewAsType(source, R.id.re_video_title, "field 'reVideoTitle'", RelativeLayout.class);
        target.reBanner = Utils.findRequiredViewAsType(source, R.id.re_banner, "field 'reBanner'", RelativeLayout.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.tvCashback = Utils.findRequiredViewAsType(source, R.id.tv_cashback, "field 'tvCashback'", TextView.class);
        // The cast fails here unless the layout declares this id with the custom DeleteTextView
        // class or a subclass. The same holds for the other custom types below: XBanner,
        // GoodsDetailsVideo, RectfImage and LollipopFixedWebView.
        target.tvDelPrice = Utils.findRequiredViewAsType(source, R.id.tv_del_price, "field 'tvDelPrice'", DeleteTextView.class);
        target.tvTimerDays = Utils.findRequiredViewAsType(source, R.id.tv_timer_days, "field 'tvTimerDays'", TextView.class);
        target.tvTimerHours = Utils.findRequiredViewAsType(source, R.id.tv_timer_hours, "field 'tvTimerHours'", TextView.class);
        target.tvTimerMins = Utils.findRequiredViewAsType(source, R.id.tv_timer_mins, "field 'tvTimerMins'", TextView.class);
        target.tvTimerSeconds = Utils.findRequiredViewAsType(source, R.id.tv_timer_seconds, "field 'tvTimerSeconds'", TextView.class);
        target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
        target.tvGoodsSoldNum = Utils.findRequiredViewAsType(source, R.id.tv_goods_sold_num, "field 'tvGoodsSoldNum'", TextView.class);
        target.shopLogo = Utils.findRequiredViewAsType(source, R.id.shop_logo, "field 'shopLogo'", RectfImage.class);
        target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
        target.llShop = Utils.findRequiredViewAsType(source, R.id.ll_shop, "field 'llShop'", LinearLayout.class);
        target.tvBusinessHours = Utils.findRequiredViewAsType(source, R.id.tv_business_hours, "field 'tvBusinessHours'", TextView.class);
        target.tvShopPhone = Utils.findRequiredViewAsType(source, R.id.tv_shop_phone, "field 'tvShopPhone'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_call_phone, "field 'btnCallPhone' and method 'onViewClicked'");
        target.btnCallPhone = Utils.castView(view, R.id.btn_call_phone, "field 'btnCallPhone'", TextView.class);
        btnCallPhoneClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvShopNavigation = Utils.findRequiredViewAsType(source, R.id.tv_shop_navigation, "field 'tvShopNavigation'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_shop_navigation, "field 'btnShopNavigation' and method 'onViewClicked'");
        target.btnShopNavigation = Utils.castView(view, R.id.btn_shop_navigation, "field 'btnShopNavigation'", TextView.class);
        btnShopNavigationClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", LollipopFixedWebView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
        target.nestScroll = Utils.findRequiredViewAsType(source, R.id.nest_scroll, "field 'nestScroll'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.btn_home, "field 'btnHome' and method 'onViewClicked'");
        target.btnHome = Utils.castView(view, R.id.btn_home, "field 'btnHome'", TextView.class);
        btnHomeClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
        target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
        btnShareClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal, "field 'btnPersonal' and method 'onViewClicked'");
        target.btnPersonal = Utils.castView(view, R.id.btn_personal, "field 'btnPersonal'", TextView.class);
        btnPersonalClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The last clickable view follows the same pattern as the eight before it.
        view = Utils.findRequiredView(source, R.id.tv_buy, "field 'tvBuy' and method 'onViewClicked'");
        target.tvBuy = Utils.castView(view, R.id.tv_buy, "field 'tvBuy'", TextView.class);
        tvBuyClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.reGoodsParent2 = Utils.findRequiredViewAsType(source, R.id.re_goods_parent2, "field 'reGoodsParent2'", LinearLayout.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        IndexGoodsDetailsActivity target = this.target;
        // Reading the field into a local first lets the method clear this.target before touching
        // the activity's fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields keeps it from holding views after unbinding. Any code that
        // runs after this must expect these fields to be null.
        target.imBack = null;
        target.tvTitle = null;
        target.imFunc = null;
        target.reTitleBar = null;
        target.topBanner = null;
        target.videoPlay = null;
        target.imageIcon = null;
        target.closeVideo = null;
        target.reVideoTitle = null;
        target.reBanner = null;
        target.tvPrice = null;
        target.tvCashback = null;
        target.tvDelPrice = null;
        target.tvTimerDays = null;
        target.tvTimerHours = null;
        target.tvTimerMins = null;
        target.tvTimerSeconds = null;
        target.tvGoodsName = null;
        target.tvGoodsSoldNum = null;
        target.shopLogo = null;
        target.tvShopName = null;
        target.llShop = null;
        target.tvBusinessHours = null;
        target.tvShopPhone = null;
        target.btnCallPhone = null;
        target.tvShopNavigation = null;
        target.btnShopNavigation = null;
        target.webView = null;
        target.llContent = null;
        target.nestScroll = null;
        target.btnHome = null;
        target.btnShare = null;
        target.btnPersonal = null;
        target.tvBuy = null;
        target.reGoodsParent2 = null;
        target.llBottom = null;

        // The anonymous listeners capture the activity. Removing them stops a click after unbind
        // from calling onViewClicked, and stops the views from keeping the activity reachable.
        imBackClick.setOnClickListener(null);
        imBackClick = null;
        imFuncClick.setOnClickListener(null);
        imFuncClick = null;
        closeVideoClick.setOnClickListener(null);
        closeVideoClick = null;
        btnCallPhoneClick.setOnClickListener(null);
        btnCallPhoneClick = null;
        btnShopNavigationClick.setOnClickListener(null);
        btnShopNavigationClick = null;
        btnHomeClick.setOnClickListener(null);
        btnHomeClick = null;
        btnShareClick.setOnClickListener(null);
        btnShareClick = null;
        btnPersonalClick.setOnClickListener(null);
        btnPersonalClick = null;
        tvBuyClick.setOnClickListener(null);
        tvBuyClick = null;
    }
}
