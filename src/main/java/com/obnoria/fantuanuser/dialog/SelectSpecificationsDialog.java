/*
 * Bottom-sheet dialog for picking one specification of a product before buying. The caller creates
 * it once, sets a listener, and calls the instance method Show with the spec list and an Action
 * each time. Show copies the list and pushes it into the SelectSpecificationsView once that view
 * exists. onBindView binds the views, shows the price and image of a pre-checked spec, and updates
 * both whenever the view reports a new selection. The Action picks the price: getAppPrice for
 * GROUP_BUY and getRightPrice for BUY. Confirm requires a login. When specs exist, it also
 * requires a selection before passing it to the listener.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.SelectSpecificationsView;

import java.util.ArrayList;
import java.util.List;

public class SelectSpecificationsDialog extends QyBaseDialog {
    /**
     * Owned by the dialog. Show refills it from the caller's list rather than keeping that list.
     */
    private List<GoodsDetailsEntity.DataBean.SpuSpecsListBean> mData =new ArrayList<>();
    private TextView tv_confirm;
    private SelectSpecificationsView specifications;
    private Context context;
    private Action action;
    private SpecificationCallBackListener mSpecificationCallBackListener;

    /**
     * Makes no data or action, so Show must be called to supply them before the dialog is used.
     */
    public SelectSpecificationsDialog(Context context){
        super(context, R.style.bottom_dialog, R.layout.select_specifications_dialog_layout);
        setCancelable(true);
        this.context=context;
    }

    public void Show(List<GoodsDetailsEntity.DataBean.SpuSpecsListBean> mData,Action action){
        // Cleared before copying, so a null argument leaves an empty list and the spec view is
        // hidden.
        this.mData.clear();
        this.action=action;
        if (mData!=null){
            this.mData.addAll(mData);
        }
        // initViewData does nothing until onBindView has stored the spec view. onBindView calls it
        // again, so either order ends with the data in the view.
        initViewData();
        this.show();
    }

    public void setSpecificationCallBackListener(SpecificationCallBackListener mSpecificationCallBackListener) {
        this.mSpecificationCallBackListener = mSpecificationCallBackListener;
    }

    public interface SpecificationCallBackListener{
        void SpecificationCallBack(GoodsDetailsEntity.DataBean.SpuSpecsListBean item);
    }
    @Override
    public void onBindView(QyViewHolder holder) {
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.BOTTOM;
        specifications=holder.getView(R.id.specifications);
        tv_confirm=holder.getView(R.id.tv_confirm);
        initViewData();
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCacheUtil.checkLogin(context)){
                    // With an empty list the selection check is skipped, so the listener receives
                    // whatever getSelectSpe returns.
                    if (mData.size()>0){
                        if (specifications.getSelectSpe()==null){
                            ToastUtils.showToast("请先选择规格",1);
                            return;
                        }
                    }
                    dismiss();
                    if (mSpecificationCallBackListener!=null){
                        mSpecificationCallBackListener.SpecificationCallBack(specifications.getSelectSpe());
                    }
                }
            }
        });
        specifications.setOnSelectedEndLisenter(new SelectSpecificationsView.OnSelectedEndLisenter() {
            @Override
            public void OnSelectEnd(GoodsDetailsEntity.DataBean.SpuSpecsListBean spu) {
                holder.setImage(R.id.im_content,Api.HOST+spu.getImg());
                // Formats with two decimals, so 12.5 is shown as "12.50". The image URL is
                // Api.HOST followed by the spec's image path.
                holder.setText(R.id.tv_price, String.format("%.2f",action== Action.GROUP_BUY?spu.getAppPrice():spu.getRightPrice()));
            }
        });
        holder.setOnClickListener(R.id.btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shows the price and image of a spec already flagged as checked. If several are flagged,
        // the last one in list order wins.
        for (GoodsDetailsEntity.DataBean.SpuSpecsListBean spu:mData){
            if (spu.isCheck()){
                holder.setText(R.id.tv_price, String.format("%.2f",action==Action.GROUP_BUY?spu.getAppPrice():spu.getRightPrice()));
                holder.setImage(R.id.im_content,Api.HOST+spu.getImg());
            }
        }
    }

    private void initViewData(){
        if (specifications!=null){
            if (mData.size()>0){
                specifications.setVisibility(View.VISIBLE);
                specifications.setData(mData);
            }else {
                specifications.setVisibility(View.GONE);
            }
        }
    }
    public enum Action{
        BUY,GROUP_BUY;
    }
}
