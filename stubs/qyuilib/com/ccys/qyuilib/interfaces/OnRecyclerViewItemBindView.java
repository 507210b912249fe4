/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.interfaces;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;

/**
 * Binds one row of a QyRecyclerviewAdapter.
 */
public interface OnRecyclerViewItemBindView<T> {

    void setItemBindViewHolder(QyRecyclerViewHolder holder, T item, int position);
}
