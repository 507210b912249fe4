/*
 * Replacement written for this app of the picker library (Android-PickerView API): only the
 * members the app's picker helpers call. show() opens a dialog with one NumberPicker over the
 * items (labels from String.valueOf); "确定" calls onOptionsSelect(index, 0, 0, picker).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final String mTitle;
    private final List<T> mItems = new ArrayList<>();
    private int mSelected;
    private AlertDialog mDialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title) {
        mContext = context;
        mListener = listener;
        mTitle = title;
    }

    /** The items to choose from. */
    public void setPicker(List<T> items) {
        mItems.clear();
        if (items != null) mItems.addAll(items);
    }

    /** Index selected when the picker opens (0 by default). */
    public void setSelectOptions(int option1) {
        mSelected = option1;
    }

    public void show() {
        if (mItems.isEmpty()) return;
        String[] labels = new String[mItems.size()];
        // Labels come from String.valueOf alone; the real library shows getPickerViewText for
        // items that implement IPickerViewData.
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(mItems.get(i));
        final NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(labels.length - 1, mSelected)));
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = picker.getValue();
                        if (mListener != null) mListener.onOptionsSelect(mSelected, 0, 0, picker);
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }
}
