/*
 * Replacement written for this app of the picker library (Android-PickerView API): only the
 * members the app and its picker helpers call.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** Called on confirm with the chosen date. */
    void onTimeSelect(Date date, View v);
}
