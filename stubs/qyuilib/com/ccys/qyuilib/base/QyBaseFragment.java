/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;

/**
 * Base of the app's fragments. Each time the view is created, the layout of getContentLayoutId()
 * is put into a load-state container and initView, addListener and initData run once, in that
 * order. Status-bar calls act on the host activity's window.
 */
public abstract class QyBaseFragment extends Fragment {

    private LoadStateLayout stateLayout;
    private View contentView;
    private final SubmitHelper submitHelper = new SubmitHelper();
    private final SparseArray<ResultActivityCallBackListener> resultListeners = new SparseArray<>();

    protected abstract int getContentLayoutId();

    /**
     * contentView is the inflated layout of getContentLayoutId().
     */
    protected abstract void initView(Bundle savedInstanceState, View contentView);

    public abstract void onRetry();

    protected void addListener(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stateLayout = new LoadStateLayout(inflater.getContext(), new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        });
        contentView = inflater.inflate(getContentLayoutId(), container, false);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp != null) {
            // the container lays out the state container as it would have laid out the page
            stateLayout.setLayoutParams(lp);
            stateLayout.setContent(contentView, new FrameLayout.LayoutParams(lp.width, lp.height));
        } else {
            stateLayout.setContent(contentView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return stateLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState, contentView);
        addListener(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        submitHelper.release();
    }

    // ---- load states ----

    protected void showLoading() {
        stateLayout.showState(LoadStateLayout.LOADING);
    }

    protected void showContent() {
        stateLayout.showState(LoadStateLayout.CONTENT);
    }

    protected void showError() {
        stateLayout.showState(LoadStateLayout.ERROR);
    }

    protected void showNetWorkError() {
        stateLayout.showState(LoadStateLayout.NETWORK_ERROR);
    }

    protected void showEmptyData() {
        stateLayout.showState(LoadStateLayout.EMPTY);
    }

    // ---- submit dialog ----

    protected void showSubmit() {
        submitHelper.show(requireActivity(), null);
    }

    protected void showSubmit(QySubmitCallBackListener listener) {
        submitHelper.show(requireActivity(), listener);
    }

    /**
     * Closes the submitting dialog (harmless when none is open); the listener runs after this
     * method has returned.
     */
    protected void closeSubmit(boolean success) {
        submitHelper.close(success);
    }

    // ---- navigation ----

    public void mystartActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void mystartActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void mystartActivityForResult(Class<?> cls, int requestCode, ResultActivityCallBackListener listener) {
        mystartActivityForResult(cls, null, requestCode, listener);
    }

    public void mystartActivityForResult(Class<?> cls, Bundle extras, int requestCode, ResultActivityCallBackListener listener) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultActivityCallBackListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.callBack(requestCode, resultCode, data);
        }
    }

    // ---- status bar (host activity's window) ----

    protected void setStateBarTranslucent(View titleBar, boolean darkFont) {
        StatusBarHelper.translucent(requireActivity(), darkFont);
    }

    protected void setStateBarTranslucent(boolean darkFont) {
        StatusBarHelper.translucent(requireActivity(), darkFont);
    }

    protected void setOffsetView(View view) {
        StatusBarHelper.offset(requireActivity(), view);
    }
}
