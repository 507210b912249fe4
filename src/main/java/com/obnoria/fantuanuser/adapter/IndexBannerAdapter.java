/*
 * Loads the home banner image for each banner page: XBanner hands loadBanner the model, which is
 * cast to the index banner entity, and its image path is prefixed with the API host.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ccys.qyuilib.image.ImageLoad;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.IndexBannerEntity;

public class IndexBannerAdapter implements XBanner.XBannerAdapter {

    private Context context;
    public IndexBannerAdapter(Context context){
        this.context = context;
    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        IndexBannerEntity bannerEntity = (IndexBannerEntity) model;
        ImageView image = view.findViewById(R.id.item_content);
        // The entity's image value is appended straight after Api.HOST, with no separator added.
        ImageLoad.showImage(context,image, Api.HOST + bannerEntity.getImage());
    }
}
