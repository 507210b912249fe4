/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-layout list adapter. Rows are inflated from itemLayoutId and bound by the
 * OnRecyclerViewItemBindView; with none set, rows stay as inflated. The data is kept in a list of
 * its own (never null), holding the caller's item objects.
 */
public class QyRecyclerviewAdapter<T> extends RecyclerView.Adapter<QyRecyclerViewHolder> {

    private final Context context;
    private final int itemLayoutId;
    private final List<T> data = new ArrayList<>();
    private OnRecyclerViewItemBindView<T> bindView;

    public QyRecyclerviewAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    public Context getContext() {
        return context;
    }

    public void setOnRecyclerViewItemBindView(OnRecyclerViewItemBindView<T> bindView) {
        this.bindView = bindView;
        notifyDataSetChanged();
    }

    /**
     * Replaces the items; null clears them.
     */
    public void setData(List<T> list) {
        List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends items (load more).
     */
    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QyRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new QyRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QyRecyclerViewHolder holder, int position) {
        if (bindView != null) {
            bindView.setItemBindViewHolder(holder, data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
