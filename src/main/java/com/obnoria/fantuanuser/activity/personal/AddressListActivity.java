/*
 * Lists the user's saved addresses and lets each row be made default, edited, deleted, or returned
 * to the caller when the screen was opened for checkout. getPageData fetches the whole list at
 * once, with no paging, into the adapter. Adding and editing open EditAddressActivity with request
 * code 134 and reload the list only when it answers with result code 134. Setting the default and
 * deleting both post the row's id through PersonalInterface.addressSave with a flag field and show
 * the submit overlay while they wait. On success they post an EventBusMsg carrying the id, and the
 * overlay's callback reloads the list when it reports true.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.AddressListEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddressListActivity extends QyBaseActivity implements View.OnClickListener {


    private ImageView im_back;
    private NetWorkManager mNetWorkManager;
    private QyRecyclerviewAdapter<AddressListEntity.DataBean> adapter;
    private QyRecyclerView recycler;
    private TextView tv_submit;
    private RelativeLayout re_title_bar;
    /**
     * The "action" intent extra, null when absent; only the value 结算订单 lets a row tap return the
     * address.
     */
    private String action;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        im_back = findViewById(R.id.im_back);
        setOffsetView(re_title_bar);
        tv_submit = findViewById(R.id.tv_submit);
        recycler = findViewById(R.id.recycler);
        // Rows come from address_list_item_layout and are filled by the bind listener set in
        // addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.address_list_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
        action = getIntent().getStringExtra("action");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<AddressListEntity.DataBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final AddressListEntity.DataBean bean, int position) {
                holder.setText(R.id.tv_user_name, bean.getLinkMan());
                holder.setText(R.id.tv_phone, bean.getLinkPhone());
                // Address and detail are joined by a space, and a null or empty detail adds
                // nothing after it, so address A with no detail shows as "A ".
                holder.setText(R.id.tv_address, bean.getAddress() + " " + (TextUtils.isEmpty(bean.getDetail()) ? "" : bean.getDetail()));
                CheckedTextView ct_status = holder.getView(R.id.ct_status);
                // Only isDefault 1 is checked. Both branches set the state because recycled views
                // would otherwise keep the last row's value.
                if (bean.getIsDefault() == 1) {
                    ct_status.setChecked(true);
                } else {
                    ct_status.setChecked(false);
                }
                // Tapping the status always sends a set-default request for this row, even when it
                // is already the default.
                holder.setOnClickListener(R.id.ct_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDefaultAddress(bean.getId());
                    }
                });
                holder.setOnClickListener(R.id.tv_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The editor receives this row's bean under "defaultAddress"; the add
                        // button passes no bundle.
                        bundle.putSerializable("defaultAddress", bean);
                        mystartActivityForResult(EditAddressActivity.class, bundle, 134, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                // Any other request or result code, such as a cancelled edit,
                                // leaves the list unchanged.
                                if (requestCode == 134 && resultCode == 134) {
                                    getPageData();
                                }
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only from the warning dialog's event callback, not
                        // straight from the tap.
                        WarningDialog.Show(AddressListActivity.this, "系统提示", "是否删除该地址？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                delAddress(bean.getId());
                            }
                        });
                    }
                });
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When opened from checkout, return the chosen address to the caller
                        if ("结算订单".equals(action)) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("address", bean);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            // Result code 123 carries the bean under "address" before this screen
                            // closes; without the checkout action a row tap does nothing.
                            setResult(123, intent);
                            onBackPressed();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getPageData();
    }


    /**
     * Reloads the full list with the full-screen loading state. It runs on first load, after add
     * or edit returns 134, on retry, and from the submit overlay's callback.
     */
    private void getPageData() {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(AddressListEntity entity) {
                        if (entity.getStatus() == 200) {
                            if (entity.getData().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            // The list is replaced even when it is empty, so deleted rows do not
                            // stay behind the empty view.
                            adapter.setData(entity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure here shows the general error view, with the
                        // network-error message as a toast.
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {
        getPageData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Same 134/134 reload rule as editing, but the editor is opened with no address
                // bundle.
                mystartActivityForResult(EditAddressActivity.class, 134, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 134 && resultCode == 134) {
                            getPageData();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Deletion goes through addressSave with delFlag 1, not through a separate call. The id is
     * final because the success branch posts it in the event.
     */
    private void delAddress(final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("delFlag", "1");
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .addressSave(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The overlay covers the screen while the request runs, and its callback
                        // reloads the list when it is passed true.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean reSubmit) {
                                if (reSubmit) {
                                    getPageData();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            // The event carries the deleted id; the list itself is reloaded only
                            // through the overlay callback.
                            EventBus.getDefault().post(new EventBusMsg(Contents.DELETE_ADDRESS, id));
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses the same addressSave endpoint with isDefault 1. No row is changed here, so the
     * checkboxes show the new default only after getPageData runs again.
     */
    private void setDefaultAddress(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("isDefault", "1");
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .addressSave(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean reSubmit) {
                                if (reSubmit) {
                                    getPageData();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                            // The event carries the id of the address that is now default.
                            EventBus.getDefault().post(new EventBusMsg(Contents.DEFAULT_ADDRESS, id));
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
