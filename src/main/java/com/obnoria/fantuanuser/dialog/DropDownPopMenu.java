/*
 * Full-width pop-up list shown below an anchor view. The constructor inflates a layout with a
 * recycler view backed by a QyRecyclerviewAdapter. Callers bind rows through
 * setOnRecyclerViewItemBindView and supply items through setData or ShowPopMenu. The window takes
 * focus and closes on outside touches or taps on its root view.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.R;

import java.util.List;

public class DropDownPopMenu<T> extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {


    private Context context;
    private QyRecyclerviewAdapter<T> adapter;
    private QyRecyclerView recycler;
    private LinearLayout root_view;

    public DropDownPopMenu(final Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.drop_down_menu_layout, null, false);
        recycler = view.findViewById(R.id.recycler);
        root_view = view.findViewById(R.id.root_view);
        setContentView(view);
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A background is set so outside touches can dismiss the window. It is transparent, so
        // only the content shows.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        setOutsideTouchable(true);
        root_view.setOnClickListener(this);
        setOnDismissListener(this);
        adapter = new QyRecyclerviewAdapter<T>(context, R.layout.drop_down_menu_item_layout);
        recycler.setAdapter(adapter);
    }

    public void setOnRecyclerViewItemBindView(OnRecyclerViewItemBindView<T> onRecyclerViewItemBindView) {
        adapter.setOnRecyclerViewItemBindView(onRecyclerViewItemBindView);
    }

    @Override
    public void showAsDropDown(View anchor) {//下方显示
        // From Android N on, the height becomes the space between the anchor's visible bottom and
        // the display bottom. For example, a 1920 px display with the anchor ending at 300 px
        // gives a 1620 px window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    public void setData(List<T> data) {
        // Null keeps the current items instead of clearing them.
        if (data == null) {
            return;
        }
        adapter.setData(data);
    }

    public void ShowPopMenu(View anchor) {
        // Calls made while already showing are ignored, so repeated taps neither re-anchor the
        // menu nor replace its data.
        if (!isShowing()) {
            showAsDropDown(anchor);
        }
    }

    public void ShowPopMenu(View anchor, List<T> data) {
        if (!isShowing()) {
            setData(data);
            showAsDropDown(anchor);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The root view fills the window around the list, so a tap on the empty area closes
            // the menu.
            case R.id.root_view:
                dismiss();
                break;
        }
    }

}
