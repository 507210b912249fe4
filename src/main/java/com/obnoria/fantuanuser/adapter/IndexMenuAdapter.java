/*
 * Binds home menu entries into a RecyclerView: the adapter registers itself as its own bind
 * callback, so the base class calls setItemBindViewHolder for each row, which sizes the cell,
 * fills name and logo, and passes taps to an optional listener.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.IndexMenuEntity;

public class IndexMenuAdapter extends QyRecyclerviewAdapter<IndexMenuEntity> implements OnRecyclerViewItemBindView<IndexMenuEntity> {

    /**
     * Stays null when the one-argument constructor is used, and taps are then ignored.
     */
    private OnMenuClickListener onMenuClickLisenter;
    public IndexMenuAdapter(Context context, OnMenuClickListener lisener) {
        super(context, R.layout.index_menu_item_layout);
        setOnRecyclerViewItemBindView(this);
        this.onMenuClickLisenter = lisener;
    }
    public IndexMenuAdapter(Context context) {
        super(context, R.layout.index_menu_item_layout);
        setOnRecyclerViewItemBindView(this);
    }

    @Override
    public void setItemBindViewHolder(QyRecyclerViewHolder holder, IndexMenuEntity bean, int position) {
        LinearLayout layout = holder.getView(R.id.layout);
        // Usable width is the screen width minus 20dp, and each cell takes a fifth of it so five
        // entries fill a row; e.g. a 1080px screen at 3x density gives (1080 - 60) / 5 = 204px.
        int screedWidth = QyScreenUtil.getScreenSize(getContext())[0] - QyDisplayUtil.dp2px(getContext(), 20);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(screedWidth / 5,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        ImageView icon = holder.getView(R.id.menu_icon);
        holder.setText(R.id.menu_txt,bean.getName());
        // Logo paths are stored relative and joined to Api.HOST.
        holder.setImage(R.id.menu_icon, Api.HOST + bean.getLogo());
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuClickLisenter != null){
                    onMenuClickLisenter.OnClick(bean);
                }
            }
        });
    }


    public interface OnMenuClickListener{
        void OnClick(IndexMenuEntity bean);
    }

}
