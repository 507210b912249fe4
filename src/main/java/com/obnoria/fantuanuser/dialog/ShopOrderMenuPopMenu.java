/*
 * A full-screen, transparent PopupWindow that lists ShopOrderEntity options in a recycler so the
 * user can pick one. The popup binds each row itself: it sets the row's text and checked state,
 * and handles taps on the row. A row tap calls setSelected to check only that row, then reports
 * the position and entity to the registered listener and closes. Taps on the root or content
 * container close the popup without a choice. On Android N and later, showAsDropDown limits the
 * popup's height to the screen area below the anchor.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.ShopOrderEntity;

import java.util.List;

public class ShopOrderMenuPopMenu extends PopupWindow implements View.OnClickListener, OnRecyclerViewItemBindView<ShopOrderEntity> {

    private Context context;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<ShopOrderEntity> adapter;
    private View contentView; //PopupWindow对应的View
    private LinearLayout root_view;
    private LinearLayout ll_content;

    /**
     * Receives the tapped row's position and entity.
     */
    public interface OnItemClickLisenter{
        void OnClick(int position , ShopOrderEntity entity);
    }

    /**
     * Stays null until setOnItemClickLisenter is called. While it is null, a row tap still moves
     * the check mark but the popup stays open.
     */
    public OnItemClickLisenter mOnItemClickLisenter;

    /**
     * The layout is inflated without a parent because the PopupWindow hosts it. It is set to
     * MATCH_PARENT in both directions. A transparent background drawable is set together with
     * setOutsideTouchable(true).
     */
    public ShopOrderMenuPopMenu(Context context){
        this.context = context;
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.shop_order_menu_pop_layout,
                        null, false);
        recycler = contentView.findViewById(R.id.recycler);
        root_view = contentView.findViewById(R.id.root_view);
        ll_content = contentView.findViewById(R.id.ll_content);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        adapter = new QyRecyclerviewAdapter<>(context, R.layout.shop_order_tag_item_layout);
        recycler.setAdapter(adapter);
        root_view.setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        setOutsideTouchable(true);
        ll_content.setOnClickListener(this);
        // Makes the adapter call setItemBindViewHolder for every row it binds.
        adapter.setOnRecyclerViewItemBindView(this);
    }

    /**
     * Replaces the rows. setSelected later indexes into this same list.
     */
    public void  setData(List<ShopOrderEntity> items){
        adapter.setData(items);
    }

    public  void  setOnItemClickLisenter(OnItemClickLisenter mOnItemClickLisenter){
        this.mOnItemClickLisenter = mOnItemClickLisenter;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On N and later, the height becomes the screen height minus the anchor's bottom edge in
        // global coordinates. For example, 1920 - 400 = 1520 px, so the popup starts just under
        // the anchor instead of covering it. On older releases the MATCH_PARENT height stays. The
        // value is recomputed on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Checks exactly the row at position and unchecks all the others. An out-of-range position
     * such as -1 leaves every row unchecked. All rows are then redrawn.
     */
    public void setSelected(int position){
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (i==position){
                adapter.getData().get(i).setCheck(true);
            }else{
                adapter.getData().get(i).setCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void ShowPopMenu(View anchor){
        showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both container ids close the popup. Clicks on any other view are ignored.
        switch (v.getId()){
            case R.id.ll_content:
            case R.id.root_view:
                dismiss();
                break;
        }
    }

    @Override
    public void setItemBindViewHolder(final QyRecyclerViewHolder holder, final ShopOrderEntity itemData, final int position) {
        holder.setText(R.id.item_content,itemData.getMenuName());
        CheckedTextView textView = holder.getView(R.id.item_content);
        textView.setChecked(itemData.isCheck());
        // position and itemData are fixed when the row is bound, and this listener uses them for
        // both the check mark and the callback.
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position);
                // The popup closes only when a listener exists to receive the choice.
                if (null != mOnItemClickLisenter) {
                    mOnItemClickLisenter.OnClick(position,itemData);
                    dismiss();
                }
            }
        });
    }
}
