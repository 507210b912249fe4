/*
 * Centered dialog showing a customer-service image and phone number. Long-pressing the image saves
 * a snapshot through ScreenShotUtils and toasts the saved path, close dismisses the dialog, and
 * the call button hands the number to the caller's onFunctionListener. The static callPhone helper
 * dials with ACTION_CALL, first requesting the call-phone permission through QyPermissionUtil when
 * it is not held.
 */
package com.obnoria.fantuanuser.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.ScreenShotUtils;

public class CustomerServiceDialog extends QyBaseDialog {
    private String code;
    private String phone;
    private onFunctionListener onFunctionListener;
    private Context context;

    public CustomerServiceDialog(Context context, String code, String phone, onFunctionListener onFunctionListener) {
        super(context, R.style.qy_normal_dialog, R.layout.customer_service_dialog_layout);
        this.code = code;
        this.context = context;
        this.phone = phone;
        this.onFunctionListener = onFunctionListener;
    }

    /**
     * Builds, centers and shows the dialog in one call. The phone and listener are set in the
     * constructor, before onBindView reads them.
     */
    public static void Show(Context context, String code, String phone, onFunctionListener onFunctionListener) {
        CustomerServiceDialog dialog = new CustomerServiceDialog(context, code, phone, onFunctionListener);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        ImageView im_content = holder.getView(R.id.im_content);
        holder.setOnLongClickListener(R.id.im_content, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captures the image view as currently drawn. The toast shows whatever path
                // ScreenShotUtils reports once saving completes.
                ScreenShotUtils.viewShot(im_content, new ScreenShotUtils.ShotCallback() {
                    @Override
                    public void onShotComplete(Bitmap bitmap, String path) {
                        ToastUtils.showToast("图片已保存在" + path, Toast.LENGTH_SHORT);
                    }
                });
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        dismiss();
        holder.setText(R.id.phone, "联系电话:" + phone);
        holder.setOnClickListener(R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not dial itself; the listener decides, for example by calling
                // callPhone. A null listener would fail here.
                onFunctionListener.OnCallPhone(phone);
            }
        });
    }

    public static void callPhone(final Context context, FragmentManager fragmentManager, final String phone) {
        // If the permission is already held, the call starts at once without a prompt.
        if (QyPermissionUtil.checkPermission(context, QyPermissionUtil.callphone_permissions)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } else {
            //申请权限，回调的处理如下：
            QyPermissionUtil.requestPermission(context, fragmentManager, QyPermissionUtil.callphone_permissions, new QyPermissionCallBackLisener() {
                @Override
                public void granted() {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    // Rechecked against the platform before dialing, because ACTION_CALL needs
                    // CALL_PHONE actually granted. If it is still missing, the call is dropped
                    // without notice.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        context.startActivity(intent);
                    }
                }

                // On denial nothing happens: no call and no message.
                @Override
                public void denied() {

                }
            });

        }
    }

    /**
     * Implemented by callers of Show; receives the same phone string that the dialog displays.
     */
    public interface onFunctionListener {
        void OnCallPhone(String phone);

    }
}
