/*
 * Left-hand list of top-level categories. It gets its rows from a local broadcast rather than its
 * own request, and highlights the selected row. A tap posts the tapped category's children on the
 * event bus for the second-level pane, updates the highlight on the visible rows directly, and
 * records currentSelectPosition so rows bound later draw the same state. Swipe refresh and
 * load-more are off, and the receiver registered in initView is unregistered in onDestroy.
 */
package com.seldevo.nyg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.bean.shop.bean.vo.ShopTypeVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductFirstClassifyFragment extends BaseListFragment{

    /**
     * ProductClassifyFragment sends its category list with this action.
     */
    public static final String ACTION_PRODUCTFIRSTCLASSIFYRECEIVER = "com.seldevo.nyg.ProductFirstClassifyReceiver";

    private ProductFirstClassifyReceiver mProductFirstClassifyReceiver;

    /**
     * Starts at 0, so the first row is highlighted before any tap, matching the children
     * ProductClassifyFragment posts for the first category.
     */
    private int currentSelectPosition;

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.layout_product_first_classify_item;
    }

    @Override
    protected void initItemData(BaseViewHolder baseHolder, int position) {
        ShopTypeVo shopType = (ShopTypeVo)data.get(position);
        ViewHolder viewHolder = (ViewHolder)baseHolder;
        viewHolder.tv_product_first_classify.setText(shopType.getTypeName());

        // Because holders are recycled, each bind sets both the selected state and the mark
        // explicitly.
        if(currentSelectPosition == position){
            baseHolder.itemView.setSelected(true);
            viewHolder.view_classify_mark.setVisibility(View.VISIBLE);
        }else{
            baseHolder.itemView.setSelected(false);
            viewHolder.view_classify_mark.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_product_first_classify;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);

        setEnableSwipeRefresh(false);

        //注册广播
        mProductFirstClassifyReceiver = new ProductFirstClassifyReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_PRODUCTFIRSTCLASSIFYRECEIVER);
        // Registered through lbm, so the broadcast is delivered only within this app.
        lbm.registerReceiver(mProductFirstClassifyReceiver, intentFilter);
    }

    @Override
    protected void initData() {
    }

    /**
     * 接收商品一级分类广播加载数据
     */
    public void loadFirstClassify(List<ShopTypeVo> shopTypeVos){
        // Appends without clearing, so each broadcast adds rows to those already shown;
        // shopTypeVos must not be null.
        data.addAll(shopTypeVos);
        notifyDataChange();
    }

    @Override
    public void onItemClick(final RecyclerView parent, View clickedView, int position) {
        ShopTypeVo shopType = (ShopTypeVo)data.get(position);
        List<ShopTypeVo> sonShopTypeList = shopType.getSonShopTypeList();

        // A category without children posts an empty list, so the second pane is cleared instead
        // of keeping old items.
        if(sonShopTypeList == null){
            sonShopTypeList = new ArrayList<>();
        }

        eventBus.post(sonShopTypeList);

        // Only the child views currently attached are updated here; rows scrolled in later take
        // their state from currentSelectPosition when bound.
        for (int i = 0 ; i < parent.getChildCount();i++){
            View v = parent.getChildAt(i);
            View view = v.findViewById(R.id.view_classify_mark);
            if(clickedView.equals(v)){
                v.setSelected(true);
                view.setVisibility(View.VISIBLE);
            }else{
                v.setSelected(false);
                view.setVisibility(View.GONE);
            }
        }
        currentSelectPosition = position;
        recyclerView.scrollVerticallyToPosition(position);
    }

    @Override
    protected boolean isEnableLoadMore() {
        return false;
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //去除广播
        lbm.unregisterReceiver(mProductFirstClassifyReceiver);
    }

    class ViewHolder extends BaseViewHolder{
        TextView tv_product_first_classify;
        View view_classify_mark;
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            tv_product_first_classify = (TextView)itemView.findViewById(R.id.tv_product_first_classify);
            view_classify_mark = itemView.findViewById(R.id.view_classify_mark);
        }
    }

    class ProductFirstClassifyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the category action is handled, so other intents reaching this receiver are
            // ignored.
            if(ACTION_PRODUCTFIRSTCLASSIFYRECEIVER.equals(action)){
                //获取广播数据
                ArrayList<ShopTypeVo> shopTypeVos = intent.getParcelableArrayListExtra("shopTypes");
                loadFirstClassify(shopTypeVos);
            }
        }
    }
}
