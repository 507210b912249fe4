/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens. onCreate puts the layout of getContentLayoutId() into a load-state
 * container, binds ButterKnife (a generated X_ViewBinding class, if the screen has one), then runs
 * initView, addListener and initData in that order. The page shows its content until a show*
 * state method is called.
 */
public abstract class QyBaseActivity extends AppCompatActivity {

    /**
     * Screens that must not get the floating window set this to false in initView.
     */
    protected boolean isCreateFloatWindow = true;

    private LoadStateLayout stateLayout;
    private final SubmitHelper submitHelper = new SubmitHelper();
    private final SparseArray<ResultActivityCallBackListener> resultListeners = new SparseArray<>();
    private Unbinder unbinder;

    protected abstract int getContentLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Called when the user taps the error or network-error state.
     */
    public abstract void onRetry();

    protected void addListener(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateLayout = new LoadStateLayout(this, new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        });
        View content = getLayoutInflater().inflate(getContentLayoutId(), stateLayout, false);
        stateLayout.setContent(content, content.getLayoutParams());
        setContentView(stateLayout);
        unbinder = ButterKnife.bind(this);
        initView(savedInstanceState);
        addListener(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        submitHelper.release();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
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
        submitHelper.show(this, null);
    }

    /**
     * Opens the modal submitting dialog; listener is told the outcome after closeSubmit.
     */
    protected void showSubmit(QySubmitCallBackListener listener) {
        submitHelper.show(this, listener);
    }

    /**
     * Closes the submitting dialog (harmless when none is open). The listener given to showSubmit
     * runs after this method has returned, on the main looper.
     */
    protected void closeSubmit(boolean success) {
        submitHelper.close(success);
    }

    // ---- navigation ----

    public void mystartActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void mystartActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void mystartActivityForResult(Class<?> cls, int requestCode, ResultActivityCallBackListener listener) {
        mystartActivityForResult(cls, null, requestCode, listener);
    }

    /**
     * Starts cls for a result; the listener gets it with the same requestCode.
     */
    public void mystartActivityForResult(Class<?> cls, Bundle extras, int requestCode, ResultActivityCallBackListener listener) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultActivityCallBackListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.callBack(requestCode, resultCode, data);
        }
    }

    // ---- status bar ----

    /**
     * Transparent status bar over the page; titleBar is the bar laid under it (setOffsetView moves
     * it below the status bar when wanted).
     */
    protected void setStateBarTranslucent(View titleBar, boolean darkFont) {
        StatusBarHelper.translucent(this, darkFont);
    }

    protected void setStateBarTranslucent(boolean darkFont) {
        StatusBarHelper.translucent(this, darkFont);
    }

    protected void setStateBarStyle(int colorRes, boolean darkFont) {
        StatusBarHelper.solid(this, ContextCompat.getColor(this, colorRes), darkFont);
    }

    protected void setStateBarStyle(String color, boolean darkFont) {
        StatusBarHelper.solid(this, Color.parseColor(color), darkFont);
    }

    /**
     * Moves view below a translucent status bar (see StatusBarHelper.offset).
     */
    protected void setOffsetView(View view) {
        StatusBarHelper.offset(this, view);
    }

    protected void setOffsetView(View view, boolean offset) {
        if (offset) {
            StatusBarHelper.offset(this, view);
        }
    }
}
