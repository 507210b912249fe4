/*
 * Lists shop order menu choices as tags in a FlowLayout; getView inflates a CheckedTextView per
 * entry and labels it with the entry's menu name, without setting its checked state here.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.ShopOrderEntity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class ShopOrderPopTagAdapter extends TagAdapter<ShopOrderEntity> {

    private LayoutInflater inflater;

    public ShopOrderPopTagAdapter(Context context,List<ShopOrderEntity> datas) {
        super(datas);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, ShopOrderEntity shopOrderEntity) {
        // Inflated against the parent with attach false, so the layout's params apply and the
        // FlowLayout adds the view.
        CheckedTextView checked = (CheckedTextView) inflater.inflate(R.layout.shop_order_tag_item_layout,parent,false);
        checked.setText(shopOrderEntity.getMenuName());
        return checked;
    }
}
