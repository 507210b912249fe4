/*
 * Shows raw-typed tag entries as TextViews in a FlowLayout, casting each element to String in
 * getView, so every element must be a String.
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

public class LifeItemTagAdapter extends TagAdapter {

    private LayoutInflater inflater;

    public LifeItemTagAdapter(Context context,List datas) {
        super(datas);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // Passing the parent with attach false applies the layout's own params while the
        // FlowLayout adds the view itself.
        TextView textView = (TextView) inflater.inflate(R.layout.life_item_tag_layout,parent,false);
        textView.setText((String) o);
        return textView;
    }
}
