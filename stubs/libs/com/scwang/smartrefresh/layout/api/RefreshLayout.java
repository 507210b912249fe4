/*
 * Replacement written for this app of the refresh-layout library (SmartRefreshLayout 1.x API):
 * only the members the app calls. The layout passed to the listeners.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only a few of the library interface's methods are declared here; for example, there is no
 * finishRefresh without an argument.
 */
public interface RefreshLayout {

    /** Ends a running refresh; does nothing when no refresh runs. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends a running load-more; does nothing when none runs. */
    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Starts a refresh as if the user had pulled; false when disabled or busy. */
    boolean autoRefresh();

    /** Starts a load-more as if the user had pulled up; false when disabled or busy. */
    boolean autoLoadMore();
}
