/*
 * Drives the shopping cart list: each row shows an item's image, spec, price, a quantity stepper
 * capped by limit and stock, a check box and a swipe delete. The adapter keeps selectList, the
 * checked entities, in step with each entity's check flag, and each change to selection, quantity
 * or data calls statisticsCount, which reports totals to the listener. Quantity edits, deletes and
 * item taps are passed to the listener, while updateCount and deleteGoods are the public paths
 * that change rows and refresh totals.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.dialog.GoodsCountDialog;
import com.obnoria.fantuanuser.entity.ShopCarEntity;
import com.obnoria.fantuanuser.util.SpecificationUtil;
import com.obnoria.fantuanuser.view.GoodsCountView;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends QyRecyclerviewAdapter<ShopCarEntity> implements OnRecyclerViewItemBindView<ShopCarEntity> {

    /**
     * Optional; with none set, clicks are dropped and statisticsCount reports nothing.
     */
    private ShopCarUpdateListenr mShopCarUpdateListenr;
    /**
     * One dialog is created with the adapter and shared by every row's manual quantity input.
     */
    private GoodsCountDialog countDialog;
    /**
     * Holds the same entity objects as getData, so contains and remove match them through the
     * entity's equals.
     */
    private List<ShopCarEntity> selectList;

    public ShopCarAdapter(Context context) {
        super(context, R.layout.shop_car_item_layout);
        selectList = new ArrayList<>();
        setOnRecyclerViewItemBindView(this);
        countDialog = new GoodsCountDialog(context);
    }

    public void setShopCarUpdateListenr(ShopCarUpdateListenr lis){
        this.mShopCarUpdateListenr = lis;
    }

    /**
     * The selection holds the old rows, so it is cleared, and totals are recomputed against the
     * new item count.
     */
    @Override
    public void setData(List<ShopCarEntity> data) {
        super.setData(data);
        selectList.clear();
        statisticsCount();
    }

    @Override
    public void setItemBindViewHolder(QyRecyclerViewHolder holder, ShopCarEntity entity, int position) {
        holder.setImage(R.id.rf_goods_iamge, Api.HOST + entity.getSpuImg());
        holder.setText(R.id.tv_goods_name,entity.getSpuName());
        // Empty or null spec JSON hides the spec line with INVISIBLE, keeping its space in the
        // row.
        if (TextUtils.isEmpty(entity.getSpeJson())){
            holder.setVisibility(R.id.tv_spe,View.INVISIBLE);
        }else {
            holder.setVisibility(R.id.tv_spe,View.VISIBLE);
            holder.setText(R.id.tv_spe, SpecificationUtil.getOrderSpeStr(entity.getSpeJson()));
        }
        holder.setText(R.id.tv_price,String.format("%.2f",entity.getPrice()));
        SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
        GoodsCountView count_view = holder.getView(R.id.count_view);
        count_view.setCurrentValue(entity.getCurrentCount());
        // A limit of zero or less means no purchase limit, so stock alone caps the stepper;
        // otherwise the cap is the smaller of the two, e.g. limit 3 and stock 10 give a max of 3,
        // while limit 5 and stock 0 give 0 and show the stock-shortage label.
        if (entity.getLimitNum() <=0){
            count_view.setMaxCount(entity.getStock());
            if (entity.getStock() > 0){
                holder.setVisibility(R.id.tv_active,View.GONE);
            }else {
                holder.setVisibility(R.id.tv_active,View.VISIBLE);
                holder.setText(R.id.tv_active,"库存不足");
            }
        }else {
            int num = Math.min(entity.getLimitNum(), entity.getStock());
            count_view.setMaxCount(num);
            if (num > 0){
                holder.setVisibility(R.id.tv_active,View.GONE);
            }else {
                holder.setVisibility(R.id.tv_active,View.VISIBLE);
                holder.setText(R.id.tv_active,"库存不足");
            }
        }
        // This check runs last: goods off the shelf (spuState not 1) show the off-shelf text over
        // the stock label; goods on sale keep the stock label set above.
        if (entity.getSpuState() != 1){
            holder.setVisibility(R.id.tv_active,View.VISIBLE);
            holder.setText(R.id.tv_active,"商品已下架");
        }
        // The stepper's floor is 1; removing a row goes through the swipe delete button instead.
        count_view.setDefaultMinValue(1);
        CheckedTextView ct_all = holder.getView(R.id.ct_all);
        ct_all.setChecked(entity.isCheck());
        holder.setOnClickListener(R.id.ct_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind, since rows may
                // have shifted after deletes.
                checkPositionItem(holder.getLayoutPosition(),!entity.isCheck());

            }
        });
        holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipe_menu.smoothClose();
                if (mShopCarUpdateListenr != null){
                    mShopCarUpdateListenr.itemDelete(holder.getLayoutPosition(),entity);
                }
            }
        });
        count_view.setInputListener(new GoodsCountView.InputListener() {
            @Override
            public void OnInput(TextView view) {
                // The dialog is bounded by 1 and the stepper's current max and opens on the
                // current count; the chosen number goes to the listener, not straight into the
                // row.
                countDialog.Show(1, count_view.getMaxCount(), count_view.getCount(), new GoodsCountDialog.OnCountCallBack() {
                    @Override
                    public void Number(int number) {
                        if (mShopCarUpdateListenr != null){
                            mShopCarUpdateListenr.updateCount(entity,holder.getLayoutPosition(),number);
                        }
                    }
                });
            }
        });
        count_view.setCountUpdateLisenter(new GoodsCountView.CountUpdateLisenter() {
            @Override
            public void updateCount(int count) {
                if (mShopCarUpdateListenr != null){
                    mShopCarUpdateListenr.updateCount(entity,holder.getLayoutPosition(),count);
                }
                // Totals only change when the edited row is selected, so unselected rows skip the
                // recount.
                if (selectList.contains(entity)){
                    statisticsCount();
                }
            }
        });
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same handler is bound to the image and the content area, and both report
                // onItemClick.
                switch (view.getId()){
                    case R.id.re_content:
                    case R.id.rf_goods_iamge:
                        if (mShopCarUpdateListenr != null){
                            mShopCarUpdateListenr.onItemClick(holder.getLayoutPosition(),entity);
                        }
                        break;
                }

            }
        },R.id.rf_goods_iamge,R.id.re_content);
    }

    /**
     * Stores the new count on the entity, redraws that row and recomputes totals; position must be
     * a valid index into getData.
     */
    public void updateCount(int position,int count){
        getData().get(position).setCurrentCount(count);
        notifyItemChanged(position);
        statisticsCount();
    }

    public void deleteGoods(int position){
        // The entity leaves the selection before its row is removed, so the recount below no
        // longer includes it.
        if (selectList.contains(getData().get(position))){
            selectList.remove(getData().get(position));
        }
        removeItem(position);
        statisticsCount();
    }


    /**
     * Keeps the entity's flag and selectList in step; checking an already selected row would add
     * it twice, which the click handler avoids by passing the negation of the current flag.
     */
    private void checkPositionItem(int position,boolean check){
        getData().get(position).setCheck(check);
        notifyItemChanged(position);
        if (check){
            selectList.add(getData().get(position));
        }else {
            selectList.remove(getData().get(position));
        }
        statisticsCount();

    }
    /**
     * Clearing first means checking all cannot duplicate entries, and unchecking leaves the
     * selection empty.
     */
    public void checkAll(boolean check){
        selectList.clear();
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setCheck(check);
        }
        notifyDataSetChanged();
        if (check){
            selectList.addAll(getData());
        }
        statisticsCount();
    }

    public List<ShopCarEntity> getSelectList(){
        return selectList;
    }

    /**
     * 回调更新总价 数量等信息
     */
    private void statisticsCount(){
        // Sums price times quantity, and the quantities, over selectList; e.g. items at 3.50 x 2
        // and 10 x 1 give price 17.0, count 3 and selectCount 2. allCheck is true when the
        // selection size equals the row count, which also holds for an empty cart.
        if (mShopCarUpdateListenr != null){
            float price = 0;
            int count = 0;
            for (int i = 0; i < selectList.size(); i++) {
                price += selectList.get(i).getPrice() * selectList.get(i).getCurrentCount();
                count += selectList.get(i).getCurrentCount();
            }
            mShopCarUpdateListenr.onUpdateCheck(selectList.size() == getData().size(),selectList,price, selectList.size(), count);
        }
    }


    public interface ShopCarUpdateListenr{
        void onItemClick(int position, ShopCarEntity entity);
        void onUpdateCheck(boolean allCheck,List<ShopCarEntity> list,float price, int selectCount,int count);
        void updateCount(ShopCarEntity entity, int position,int count);
        void itemDelete(int position,ShopCarEntity entity);
    }
}
