/*
 * Hides the soft keyboard for the window holding the given view, using InputMethodManager with
 * HIDE_NOT_ALWAYS; nothing happens if the service lookup returns null.
 */
package com.obnoria.fantuanuser.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftkeyboardUtil {

    public static void hideSoftKeyBoard(Context context, View editText){
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
