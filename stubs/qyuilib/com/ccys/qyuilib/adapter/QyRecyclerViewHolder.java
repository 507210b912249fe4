/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.util.ViewSizeUtil;

/**
 * Row holder of QyRecyclerviewAdapter with shortcuts by view id. Found views are cached.
 */
public class QyRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public QyRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setImage(int id, String url) {
        ImageView imageView = getView(id);
        ImageLoad.showImage(itemView.getContext(), imageView, url);
    }

    public void setImage(int id, int drawableRes) {
        ImageView imageView = getView(id);
        imageView.setImageResource(drawableRes);
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            getView(id).setOnClickListener(listener);
        }
    }

    /**
     * Sizes the view as one cell of a grid: width = (screen width - marginPx) / columns, height =
     * width * hRatio / wRatio.
     */
    public void setSize(int id, int marginPx, int columns, int wRatio, int hRatio) {
        View view = getView(id);
        int width = ViewSizeUtil.itemWidth(itemView.getContext(), marginPx, columns);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = width * hRatio / wRatio;
        view.setLayoutParams(lp);
    }

    /**
     * Same rule as setSize, but only the height is set.
     */
    public void setHeight(int id, int marginPx, int columns, int wRatio, int hRatio) {
        View view = getView(id);
        int width = ViewSizeUtil.itemWidth(itemView.getContext(), marginPx, columns);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = width * hRatio / wRatio;
        view.setLayoutParams(lp);
    }
}
