/*
 * Fills one banner page from a goods media entry: XBanner passes each model to loadBanner, the
 * image is loaded from the entry's path, and the play button's visibility follows the entry's
 * type.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ccys.qyuilib.image.ImageLoad;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.GoodsBannerEntity;

public class GoodsBannerAdapter implements XBanner.XBannerAdapter {

    private Context context;

    public GoodsBannerAdapter(Context context){
        this.context = context;
    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        GoodsBannerEntity bannerEntity = (GoodsBannerEntity) model;
        ImageView content = view.findViewById(R.id.im_content);
        ImageView playBtn = view.findViewById(R.id.play_btn);
        ImageLoad.showImage(context,content,bannerEntity.getPath());
        // Only a type of exactly "video" shows the play button; every other value hides it with
        // GONE, so it takes no room.
        if (bannerEntity.getType().equals("video")){
            playBtn.setVisibility(View.VISIBLE);
        }else {
            playBtn.setVisibility(View.GONE);
        }
    }
}
