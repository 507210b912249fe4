/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ccys.qyuilib.image.ImageLoad;

/**
 * The content view of a QyBaseDialog, with shortcuts by view id. Found views are cached.
 */
public class QyViewHolder {

    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public QyViewHolder(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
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
        ImageLoad.showImage(root.getContext(), imageView, url);
    }

    public void setImage(int id, int drawableRes) {
        ImageView imageView = getView(id);
        imageView.setImageResource(drawableRes);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setOnLongClickListener(int id, View.OnLongClickListener listener) {
        getView(id).setOnLongClickListener(listener);
    }
}
