/*
 * Replacement written for this app of the picker library (Android-PickerView API): only the
 * members the app's picker helpers call. show() opens a dialog with year / month / day
 * NumberPickers starting at setDate (today by default); "确定" calls onTimeSelect with that day
 * (the time of day is kept from setDate).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    /**
     * The years are fixed at 1900 to 2100 in this stub, while the library's TimePickerBuilder can
     * change that range with setRangDate, which this stub does not have.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final String mTitle;
    private Calendar mDate = Calendar.getInstance();
    private AlertDialog mDialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, String title) {
        mContext = context;
        mListener = listener;
        mTitle = title;
    }

    /** The day the pickers start at. */
    public void setDate(Calendar date) {
        if (date != null) mDate = (Calendar) date.clone();
    }

    /**
     * This stub uses platform NumberPickers in an AlertDialog with fixed 取消 and 确定 buttons, while
     * the library draws its own wheel views in its own picker layout.
     */
    public void show() {
        final NumberPicker year = picker(MIN_YEAR, MAX_YEAR,
                Math.max(MIN_YEAR, Math.min(MAX_YEAR, mDate.get(Calendar.YEAR))));
        final NumberPicker month = picker(1, 12, mDate.get(Calendar.MONTH) + 1);
        final NumberPicker day = picker(1, daysIn(year.getValue(), month.getValue()),
                mDate.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(daysIn(year.getValue(), month.getValue()));
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);

        final LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.addView(year);
        row.addView(month);
        row.addView(day);

        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = (Calendar) mDate.clone();
                        chosen.set(Calendar.DAY_OF_MONTH, 1);
                        chosen.set(Calendar.YEAR, year.getValue());
                        chosen.set(Calendar.MONTH, month.getValue() - 1);
                        chosen.set(Calendar.DAY_OF_MONTH, day.getValue());
                        mDate = chosen;
                        if (mListener != null) mListener.onTimeSelect(chosen.getTime(), row);
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
