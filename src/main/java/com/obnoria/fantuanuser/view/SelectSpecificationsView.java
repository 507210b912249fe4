/*
 * Shows one list of specification options in a recycler and keeps a single selected item. setData
 * loads the list and adopts any item already flagged as checked. The bind callback draws each
 * item's check state and sends taps to updateStatus, which moves the check flag and notifies the
 * listener through updateSelectSpecifications. The choice lives both in selectedSpe and in the
 * items' own check flags, which this class changes in place.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;

import java.util.List;

public class SelectSpecificationsView extends RelativeLayout implements OnRecyclerViewItemBindView<GoodsDetailsEntity.DataBean.SpuSpecsListBean> {

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<GoodsDetailsEntity.DataBean.SpuSpecsListBean> adapter;
    private Context context;
    private OnSelectedEndLisenter mOnSelectedEndLisenter;

    /**
     * Last item passed to updateSelectSpecifications; null after setData until a checked item is
     * found.
     */
    private GoodsDetailsEntity.DataBean.SpuSpecsListBean selectedSpe;

    public SelectSpecificationsView(Context context) {
        super(context);
        initView(context, null);
    }

    public SelectSpecificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SelectSpecificationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpecificationsView);
        typedArray.recycle();

        // Inflated without attaching, then added with MATCH_PARENT width and WRAP_CONTENT height,
        // which replace any params from the layout file.
        View view = LayoutInflater.from(context).inflate(R.layout.specification_layout, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        addView(view);

        recycler = view.findViewById(R.id.recycler);

        // Every row uses the child item layout, and this view is the bind callback, so
        // setItemBindViewHolder fills every row.
        adapter = new QyRecyclerviewAdapter<>(context, R.layout.specification_item_child_layout);
        adapter.setOnRecyclerViewItemBindView(this);
        recycler.setAdapter(adapter);
    }

    public void setOnSelectedEndLisenter(OnSelectedEndLisenter mOnSelectedEndLisenter) {
        this.mOnSelectedEndLisenter = mOnSelectedEndLisenter;
    }

    public void setData(List<GoodsDetailsEntity.DataBean.SpuSpecsListBean> list) {
        if (list == null) {
            return;
        }
        // Reset first so a list with no checked item leaves no selection from an earlier call.
        selectedSpe = null;
        adapter.setData(list);
        // If several items arrive checked, each is reported in turn and the last in list order
        // wins; for example, checks at 1 and 3 give two listener calls and leave selectedSpe at
        // item 3.
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).isCheck()) {
                updateSelectSpecifications(list.get(x));
            }
        }
    }

    @Override
    public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder,
                                      GoodsDetailsEntity.DataBean.SpuSpecsListBean item, int position) {
        qyRecyclerViewHolder.setText(R.id.item_content, item.getName());
        CheckedTextView textView = qyRecyclerViewHolder.getView(R.id.item_content);
        textView.setChecked(item.isCheck());

        // The listener captures the position from this bind, so a tap acts on the index the row
        // had when it was last bound.
        qyRecyclerViewHolder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(position);
            }
        });
    }

    public GoodsDetailsEntity.DataBean.SpuSpecsListBean getSelectSpe() {
        return selectedSpe;
    }

    /**
     * Shared by setData and taps, so both record the selection and notify the listener the same
     * way.
     */
    private void updateSelectSpecifications(GoodsDetailsEntity.DataBean.SpuSpecsListBean specification) {
        selectedSpe = specification;
        if (mOnSelectedEndLisenter != null) {
            mOnSelectedEndLisenter.OnSelectEnd(specification);
        }
    }

    public interface OnSelectedEndLisenter {
        void OnSelectEnd(GoodsDetailsEntity.DataBean.SpuSpecsListBean value);
    }

    private void updateStatus(int position) {
        // Tapping the already selected item does nothing; otherwise it becomes the single selection
        if (adapter.getData().get(position).isCheck()) {
            return;
        }

        // Clears every other flag so at most one stays set; for example, tapping index 2 of three
        // leaves false, false, true and reports item 2 once.
        for (int x = 0; x < adapter.getData().size(); x++) {
            if (x == position) {
                adapter.getData().get(x).setCheck(true);
                updateSelectSpecifications(adapter.getData().get(x));
            } else {
                adapter.getData().get(x).setCheck(false);
            }
        }
        // A full refresh is needed because the previously checked row, anywhere in the list, must
        // redraw as unchecked.
        adapter.notifyDataSetChanged();
    }
}
