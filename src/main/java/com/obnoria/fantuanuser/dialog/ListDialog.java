/*
 * Shows a bottom-sheet list of strings. Tapping a row closes the dialog and hands that row's
 * string to the caller's listener. Cancel only closes it.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.R;

import java.util.List;

public class ListDialog extends QyBaseDialog {
    private List<String> contentList;
    private Context context;
    /**
     * Must not be null, because the row click handler calls it without a check.
     */
    private onItemListener onItemListener;
    public interface onItemListener{
        void OnClick(String content);
    }
    public ListDialog(Context context, List<String> contentList, onItemListener onItemListener) {
        super(context, R.style.bottom_dialog, R.layout.list_dialog_layout);
        this.contentList=contentList;
        this.context=context;
        this.onItemListener=onItemListener;
    }

    public static void Show(Context context, List<String> contentList,onItemListener onItemListener){
        ListDialog listDialog=new ListDialog(context,contentList,onItemListener);
        listDialog.setGravity(Gravity.BOTTOM);
        listDialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        QyRecyclerView recyclerView=holder.getView(R.id.recycler);
        // The adapter inflates one list_dialog_item_layout per string and leaves each row's
        // content to the binder set below.
        QyRecyclerviewAdapter adapter=new QyRecyclerviewAdapter<>(context, R.layout.list_dialog_item_layout);
        recyclerView.setAdapter(adapter);
        adapter.setData(contentList);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<String>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, String s, int position) {
                holder.setText(R.id.tv_item_content,s);
                // Every row except the last shows a divider. For example, with three items,
                // positions 0 and 1 show it and position 2 hides it. An empty list binds no rows.
                if (position<adapter.getData().size()-1){
                    holder.setVisibility(R.id.view_line, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.view_line,View.GONE);
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, so the listener can
                        // open another dialog without this one still on screen.
                        dismiss();
                        onItemListener.OnClick(s);
                    }
                });
            }
        });
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
