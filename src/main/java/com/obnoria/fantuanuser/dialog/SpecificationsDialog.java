/*
 * Bottom dialog where the user picks a goods specification and a quantity, then buys or adds to
 * the cart. The caller builds it once, registers listeners, and calls Show with an action, the
 * specification list, the goods name and the maximum count. Show copies the list, refreshes the
 * views when cleanData is true, and displays the dialog. onBindView sizes the window, looks up the
 * views and wires the buttons. Each confirming button requires login and, when specifications
 * exist, a complete selection. It then dismisses the dialog and reports through
 * SpecificationCallBackListener. Every dismissal also reports the current specification value
 * through CloseCallBackListener when specifications exist.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SpecificationSelected;
import com.obnoria.fantuanuser.entity.SpecificationsEntity;
import com.obnoria.fantuanuser.entity.SubmitSpeEntity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.GoodsCountView;
import com.obnoria.fantuanuser.view.SpecificationsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecificationsDialog extends QyBaseDialog implements DialogInterface.OnDismissListener {

    private SpecificationsView specifications;
    private TextView tv_goods_name;
    private TextView tv_confirm;
    private LinearLayout ll_bottom_btn;
    /**
     * Chooses which buttons are visible, and is the action that tv_confirm reports.
     */
    private Action actionName;
    private GoodsCountView count_view;
    private String goodsName;
    /**
     * Upper bound for both the count view and the count input dialog.
     */
    private int maxCount;
    private Context context;
    /**
     * One number-entry dialog, reused each time the count field is tapped.
     */
    private GoodsCountDialog countDialog;
    /**
     * Starts as true. When false, Show still stores the new list, name and maximum but leaves the
     * views as they are, keeping the previous selection and count. Only the button visibility is
     * updated.
     */
    private boolean cleanData;

    public void setCloseCallBackListener(CloseCallBackListener closeCallBackListener) {
        mCloseCallBackListener = closeCallBackListener;
    }

    private CloseCallBackListener mCloseCallBackListener;

    /**
     * ALL shows both the buy and add-to-cart buttons. ADD_SHOP_CAR or BUY shows the single confirm
     * button, which reports that action.
     */
    public enum Action {
        ADD_SHOP_CAR,
        BUY,
        ALL
    }

    /**
     * Copy of the specification list. Its size decides the window height, whether a selection is
     * required, the success flag and whether the close callback fires.
     */
    private List<SpecificationsEntity> mData = new ArrayList<>();

    /**
     * The dialog is its own dismiss listener, so every dismissal, including back and outside taps,
     * reaches onDismiss.
     */
    public SpecificationsDialog(Context context) {
        super(context, R.style.bottom_dialog, R.layout.specifications_dialog_layout);
        setCancelable(true);
        countDialog = new GoodsCountDialog(context);
        cleanData = true;
        this.context = context;
        setOnDismissListener(this);
    }

    public void setCleanData(boolean cleanData) {
        this.cleanData = cleanData;
    }

    public void Show(Action actionName, List<SpecificationsEntity> data, String goodsName, int maxCount) {
        this.actionName = actionName;
        mData.clear();
        // A null list is treated as empty, which means no specification has to be chosen.
        if (null != data) {
            mData.addAll(data);
        }
        this.goodsName = goodsName;
        this.maxCount = maxCount;
        if (cleanData) {
            initViewData();
        }
        // The view fields stay null until onBindView has run. Before the first bind this block is
        // skipped, and onBindView's initViewData applies the visibility instead. It is repeated
        // here so it also applies when cleanData is false.
        if (null != specifications) {
            if (this.actionName == Action.ALL) {
                ll_bottom_btn.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.GONE);
            } else {
                ll_bottom_btn.setVisibility(View.GONE);
                tv_confirm.setVisibility(View.VISIBLE);
            }
        }
        show();
    }

    public interface SpecificationCallBackListener {
        /**
         * success is true when the specification list is non-empty. number is the count shown in
         * the count view.
         */
        void SpecificationCallBack(boolean success, Action action, String specificationValue, List<SubmitSpeEntity> selectValue, int number);
    }

    private SpecificationCallBackListener mSpecificationCallBackListener;

    public void setSpecificationCallBackListener(SpecificationCallBackListener mSpecificationCallBackListener) {
        this.mSpecificationCallBackListener = mSpecificationCallBackListener;
    }

    /**
     * Does nothing until the views exist. With specifications, the list is handed to the view. The
     * count field is enabled only if the view already reports a complete selection; otherwise it
     * is disabled with a prompt. Without specifications, the view is hidden and the count is
     * enabled. The count range is then reset to 1 through maxCount.
     */
    private void initViewData() {
        if (null != specifications) {
            if (mData.size() > 0) {
                specifications.setVisibility(View.VISIBLE);
                specifications.setData(mData);
                if (specifications.isSelectEnd()) {
                    count_view.setEnable("", true);
                } else {
                    count_view.setEnable("请选择规格", false);
                }

            } else {
                specifications.setVisibility(View.GONE);
                count_view.setEnable("", true);
            }
            count_view.setDefaultMinValue(1);
            count_view.setMaxCount(maxCount);
            tv_goods_name.setText(goodsName);

            if (actionName == Action.ALL) {
                ll_bottom_btn.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.GONE);
            } else {
                ll_bottom_btn.setVisibility(View.GONE);
                tv_confirm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With a 2000 px tall screen the window is 1500 px when specifications exist, or 600 px
        // without them. The height comes from the list as it is at bind time.
        if (mData.size() > 0) {
            layoutParams.height = (int) (QyScreenUtil.getScreenSize()[1] * 0.75);
        } else {
            layoutParams.height = (int) (QyScreenUtil.getScreenSize()[1] * 0.3);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        tv_goods_name = holder.getView(R.id.tv_goods_name);
        specifications = holder.getView(R.id.specifications);
        count_view = holder.getView(R.id.count_view);
        ll_bottom_btn = holder.getView(R.id.ll_bottom_btn);
        tv_confirm = holder.getView(R.id.tv_confirm);
        // Fills the views for the first Show, which ran while the view fields were still null.
        initViewData();
        holder.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when checkLogin returns false.
                if (UserInfoCacheUtil.checkLogin(context)) {
                    //判断是否有选中规格
                    if (mData.size() > 0 && !specifications.isSelectEnd()) {
                        ToastUtils.showToast("请先选择规格", Toast.LENGTH_LONG);
                    } else {
                        dismiss();
                        if (null != mSpecificationCallBackListener) {
                            // The specification value and the selection are read from the view
                            // even when the list is empty.
                            mSpecificationCallBackListener.SpecificationCallBack(mData.size() > 0, Action.BUY, specifications.getSpecificationValue(), specifications.getSelectValue(), count_view.getCount());
                        }
                    }
                }
            }
        });
        holder.setOnClickListener(R.id.tv_add_shop_car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCacheUtil.checkLogin(context)) {
                    //判断是否有选中规格
                    if (mData.size() > 0 && !specifications.isSelectEnd()) {
                        ToastUtils.showToast("请先选择规格", Toast.LENGTH_LONG);
                    } else {
                        dismiss();
                        if (null != mSpecificationCallBackListener) {
                            mSpecificationCallBackListener.SpecificationCallBack(mData.size() > 0, Action.ADD_SHOP_CAR, specifications.getSpecificationValue(), specifications.getSelectValue(), count_view.getCount());
                        }
                    }
                }
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCacheUtil.checkLogin(context)) {
                    //判断是否有选中规格
                    if (mData.size() > 0 && !specifications.isSelectEnd()) {
                        ToastUtils.showToast("请先选择规格", Toast.LENGTH_LONG);
                    } else {
                        dismiss();
                        if (null != mSpecificationCallBackListener) {
                            // Reports whatever action was passed to Show. This button is visible
                            // only when that action is not ALL.
                            mSpecificationCallBackListener.SpecificationCallBack(mData.size() > 0, actionName, specifications.getSpecificationValue(), specifications.getSelectValue(), count_view.getCount());
                        }
                    }
                }
            }
        });

        // Once a full selection is made, the count field is enabled and reset to 1.
        specifications.setOnSelectedEndLisenter(new SpecificationsView.OnSelectedEndLisenter() {
            @Override
            public void OnSelectEnd(HashMap<Integer, SpecificationSelected> data) {
                count_view.setEnable("", true);
                count_view.setCurrentValue(1);
            }
        });
        count_view.setInputListener(new GoodsCountView.InputListener() {
            @Override
            public void OnInput(TextView editText) {
                // Opens the number dialog with the range 1 to maxCount, starting at the current
                // count. The chosen number is written back into the count view.
                countDialog.Show(1, maxCount, count_view.getCount(), new GoodsCountDialog.OnCountCallBack() {
                    @Override
                    public void Number(int number) {
                        count_view.setCurrentValue(number);
                    }
                });
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including those after a confirming button. It reports only
        // when a listener is set and specifications exist.
        if (null != mCloseCallBackListener && mData.size() > 0) {
            mCloseCallBackListener.close(specifications.getSpecificationValue());
        }
    }

    public interface CloseCallBackListener {
        void close(String specificationValue);
    }
}
