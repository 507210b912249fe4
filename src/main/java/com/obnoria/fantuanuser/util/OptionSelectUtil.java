/*
 * Opens a one-column picker over a list of strings and writes the chosen string into a TextView.
 * Show1 and Show3 differ only in whether a caller listener is called after the text is written.
 * Both go through show, which hides the keyboard, builds the picker, preselects the current text
 * and shows it.
 */
package com.obnoria.fantuanuser.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

/**
 * Single-column pickers over a list of strings. The picked item is written into the given
 * TextView; the picker opens on the item that TextView already shows, if it is in the list.
 */
public class OptionSelectUtil {

    /**
     * parent is the form the picker is opened from; its keyboard is hidden first.
     */
    public static void Show1(Activity activity, View parent, String title, final List<String> items, final TextView target) {
        show(activity, parent, title, items, target, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index into items; options2 and options3 are not used for a
                // one-column picker.
                target.setText(items.get(options1));
            }
        });
    }

    /**
     * As Show1, then listener gets the picked index as well.
     */
    public static void Show3(Activity activity, View parent, String title, final List<String> items, final TextView target,
                             final OnOptionsSelectListener listener) {
        show(activity, parent, title, items, target, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                target.setText(items.get(options1));
                // The text is written before the listener runs, so the listener already sees the
                // new value in target.
                listener.onOptionsSelect(options1, options2, options3, v);
            }
        });
    }

    private static void show(Activity activity, View parent, String title, List<String> items, TextView target,
                             OnOptionsSelectListener onSelect) {
        // The keyboard is hidden before the picker opens, so that it does not cover the picker.
        SoftkeyboardUtil.hideSoftKeyBoard(activity, parent);
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, onSelect)
                .setTitleText(title)
                .build();
        picker.setPicker(items);
        // indexOf matches with equals. When the text appears more than once, the first match wins,
        // and text that is not in the list leaves the picker's default position.
        int current = items.indexOf(target.getText().toString());
        if (current >= 0) {
            picker.setSelectOptions(current);
        }
        picker.show();
    }
}
