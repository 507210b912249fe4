/*
 * Opens a date picker for a TextView and keeps the picker and the view in step through a single
 * SimpleDateFormat. Show1 parses the view's current text to choose the starting date, and writes
 * the picked date back with the same pattern before calling the caller's listener.
 */
package com.obnoria.fantuanuser.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker bound to a TextView that shows the date as text.
 */
public class TimeSelect {

    /**
     * type 2 is a year / month / day picker (the only type the app uses). It opens on the date
     * target shows, read with pattern (today if empty or unreadable). The picked date is written
     * into target with pattern, then listener gets it. parent is the form the picker is opened
     * from; its keyboard is hidden first.
     */
    public static void Show1(Activity activity, View parent, int type, String title, final TextView target,
                             final String pattern, final OnTimeSelectListener listener) {
        SoftkeyboardUtil.hideSoftKeyBoard(activity, parent);
        // The same format object reads the start date and writes the result, so that a date
        // written here opens on that same date the next time.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Today is the start date unless the text can be parsed.
        Calendar start = Calendar.getInstance();
        String text = target.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            try {
                start.setTime(format.parse(text));
            } catch (ParseException e) {
                // not a date in this pattern: start at today
            }
        }
        TimePickerView picker = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The text is written before the listener runs, so the listener sees the updated
                // view.
                target.setText(format.format(date));
                listener.onTimeSelect(date, v);
            }
        }).setTitleText(title).build();
        // setDate has to come before show, so that the picker opens on the start date.
        picker.setDate(start);
        picker.show();
    }
}
