/*
 * Replacement written for this app of the picker library (Android-PickerView API): only the
 * members the app and its picker helpers call.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Called on confirm with the chosen index (options2 and options3 are always 0 here). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
