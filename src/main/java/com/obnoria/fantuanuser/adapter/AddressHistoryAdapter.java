/*
 * Turns a list of past address strings into tag views for a FlowLayout; the tag library calls
 * getView per entry, and each call inflates a new TextView holding that string.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnoria.fantuanuser.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class AddressHistoryAdapter extends TagAdapter<String> {

    private LayoutInflater inflater;
    public AddressHistoryAdapter(Context context,List<String> datas) {
        super(datas);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // The layout's root view must be a TextView, or this cast fails.
        TextView textView = (TextView) inflater.inflate(R.layout.address_history_layout, null);
        textView.setText(s);
        return textView;
    }
}
