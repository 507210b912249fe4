/*
 * Renders a set of specification keys, each with its own nested list of values, and tracks at most
 * one chosen value per key. The outer adapter binds a key row and builds a ChildAdapter for that
 * key's values. Taps in a child adapter change the values' check flags and call
 * updateSelectSpecifications, which stores or removes the key's entry in selectedMap, keyed by the
 * key's outer position. When every key has an entry the listener fires, and the getters report the
 * choices ordered by key position.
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
import com.obnoria.fantuanuser.entity.SpecificationSelected;
import com.obnoria.fantuanuser.entity.SpecificationsEntity;
import com.obnoria.fantuanuser.entity.SubmitSpeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SpecificationsView extends RelativeLayout implements OnRecyclerViewItemBindView<SpecificationsEntity> {

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<SpecificationsEntity> adapter;
    private Context context;
    private OnSelectedEndLisenter mOnSelectedEndLisenter;
    /**
     * Read from the isCancel attribute; decides which branch ChildAdapter.updateStatus takes.
     */
    private boolean isCancel;
    /**
     * Maps an outer key position to its chosen key and value; its size equals the key count once
     * every key is chosen.
     */
    private HashMap<Integer, SpecificationSelected> selectedMap;

    public SpecificationsView(Context context) {
        super(context);
        initView(context, null);
    }

    public SpecificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SpecificationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpecificationsView);
        // Defaults to false, meaning a chosen value can be moved but not cleared.
        isCancel = typedArray.getBoolean(R.styleable.SpecificationsView_isCancel, false);
        typedArray.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.specification_layout, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        addView(view);

        recycler = view.findViewById(R.id.recycler);

        adapter = new QyRecyclerviewAdapter<>(context, R.layout.specification_item_layout);
        adapter.setOnRecyclerViewItemBindView(this);
        recycler.setAdapter(adapter);

        selectedMap = new HashMap<>();
    }

    public void setOnSelectedEndLisenter(OnSelectedEndLisenter mOnSelectedEndLisenter) {
        this.mOnSelectedEndLisenter = mOnSelectedEndLisenter;
    }

    /**
     * Compares entry count with key count, so an empty list with no selections also counts as
     * complete.
     */
    public boolean isSelectEnd() {
        return selectedMap.size() == adapter.getData().size();
    }

    public void setData(List<SpecificationsEntity> list) {
        if (list == null) {
            return;
        }
        // Cleared before reloading so entries left from an earlier list cannot count toward
        // completion.
        selectedMap.clear();
        adapter.setData(list);
        // Pre-checked values are adopted per key. If one key has two checked values, the later one
        // replaces the earlier, because both are stored under the same position i. The listener
        // may already fire here once all keys are filled.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getChildList().size(); j++) {
                if (list.get(i).getChildList().get(j).isCheck()) {
                    updateSelectSpecifications(i, list.get(i), list.get(i).getChildList().get(j), true);
                }
            }
        }
    }

    @Override
    public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, SpecificationsEntity item, int position) {
        qyRecyclerViewHolder.setText(R.id.tv_key_name, item.getSpecificationKeyName());
        QyRecyclerView qyRecyclerView = qyRecyclerViewHolder.getView(R.id.child_recycler);
        // A new ChildAdapter is built on every bind, carrying the outer position that becomes this
        // key's selectedMap entry.
        ChildAdapter childAdapter = new ChildAdapter(position, item);
        qyRecyclerView.setAdapter(childAdapter);
    }

    public String getSpecificationValue() {
        // Returns null, not an empty string, when nothing is chosen.
        if (selectedMap.size() <= 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        Set<Integer> keys = selectedMap.keySet();
        List<Integer> list = new ArrayList<>();
        for (Integer key : keys) {
            list.add(key);
        }
        // Keys are sorted because HashMap iteration order is not position order; for example,
        // choices at positions 0 and 1 named Large and Hot join as Large/Hot.
        Collections.sort(list);

        for (int x = 0; x < list.size(); x++) {
            if (x < list.size() - 1) {
                stringBuffer.append(selectedMap.get(list.get(x)).getValue().getSpecificationsValueName() + "/");
            } else {
                stringBuffer.append(selectedMap.get(list.get(x)).getValue().getSpecificationsValueName());
            }
        }
        return stringBuffer.toString().trim();
    }

    /**
     * Builds key-name and value-name pairs in the same sorted position order as
     * getSpecificationValue, or returns null when nothing is chosen.
     */
    public List<SubmitSpeEntity> getSelectValue() {
        if (selectedMap.size() <= 0) {
            return null;
        }
        List<SubmitSpeEntity> result = new ArrayList<>();
        Set<Integer> keys = selectedMap.keySet();
        List<Integer> list = new ArrayList<>();
        for (Integer key : keys) {
            list.add(key);
        }
        Collections.sort(list);
        for (int x = 0; x < list.size(); x++) {
            SubmitSpeEntity specificationSelected = new SubmitSpeEntity();
            specificationSelected.setKey(selectedMap.get(list.get(x)).getKey().getSpecificationKeyName());
            specificationSelected.setValue(selectedMap.get(list.get(x)).getValue().getSpecificationsValueName());
            result.add(specificationSelected);
        }
        return result;
    }

    /**
     * Returns the map field itself, so a caller's changes also affect isSelectEnd and the getters.
     */
    public HashMap<Integer, SpecificationSelected> getSelectedMap() {
        return selectedMap;
    }

    /**
     * When isSelect is false the key and value arguments are ignored and only the entry for
     * position is removed, which is why callers pass null for them.
     */
    private void updateSelectSpecifications(int position, SpecificationsEntity specification, SpecificationsEntity.SpecificationsValue value, boolean isSelect) {
        if (isSelect) {
            SpecificationSelected selected = new SpecificationSelected();
            selected.setKey(specification);
            selected.setValue(value);
            selectedMap.put(position, selected);
        } else {
            selectedMap.remove(position);
        }
        // Fires only when the entry count matches the key count. A deselection therefore never
        // notifies, while moving a value under an already full map replaces one entry and notifies
        // again.
        if (mOnSelectedEndLisenter != null && adapter.getData().size() == selectedMap.size()) {
            mOnSelectedEndLisenter.OnSelectEnd(selectedMap);
        }
    }

    public interface OnSelectedEndLisenter {
        void OnSelectEnd(HashMap<Integer, SpecificationSelected> selectedMap);
    }

    /**
     * Value list for one key; parentPosition and parent let a tap update the enclosing view's
     * selectedMap entry for that key.
     */
    public class ChildAdapter extends QyRecyclerviewAdapter<SpecificationsEntity.SpecificationsValue> implements OnRecyclerViewItemBindView<SpecificationsEntity.SpecificationsValue> {

        private int parentPosition;
        private SpecificationsEntity parent;

        public ChildAdapter(int position, SpecificationsEntity entity) {
            // Uses the outer view's context field, which initView sets before the outer adapter
            // binds any row.
            super(SpecificationsView.this.context, R.layout.specification_item_child_layout);
            parent = entity;
            parentPosition = position;
            setOnRecyclerViewItemBindView(this);
            setData(entity.getChildList());
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, SpecificationsEntity.SpecificationsValue item, int position) {
            qyRecyclerViewHolder.setText(R.id.item_content, item.getSpecificationsValueName());
            CheckedTextView textView = qyRecyclerViewHolder.getView(R.id.item_content);
            textView.setChecked(item.isCheck());

            qyRecyclerViewHolder.setItemOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateStatus(position);
                }
            });
        }

        private void updateStatus(int position) {
            // With isCancel, tapping the selected value clears it; otherwise a selection can only be moved
            if (isCancel) {
                // Every other value is unchecked, so at most one value per key stays flagged.
                // Tapping the checked value leaves none flagged and removes the key's entry.
                for (int x = 0; x < getData().size(); x++) {
                    if (x == position) {
                        if (getData().get(x).isCheck()) {
                            getData().get(x).setCheck(false);
                            updateSelectSpecifications(parentPosition, null, null, false);
                        } else {
                            getData().get(x).setCheck(true);
                            updateSelectSpecifications(parentPosition, parent, getData().get(x), true);
                        }
                    } else {
                        getData().get(x).setCheck(false);
                    }
                }
                notifyDataSetChanged();
            } else {

                if (getData().get(position).isCheck()) {
                    return;
                }

                // Moves the single flag to the tapped value and stores it under parentPosition,
                // replacing any earlier entry for this key.
                for (int x = 0; x < getData().size(); x++) {
                    if (x == position) {
                        getData().get(x).setCheck(true);
                        updateSelectSpecifications(parentPosition, parent, getData().get(x), true);
                    } else {
                        getData().get(x).setCheck(false);
                    }
                }
                // The whole child list is refreshed because the previously checked value may sit
                // in any row and must redraw as unchecked.
                notifyDataSetChanged();
            }
        }
    }

}
