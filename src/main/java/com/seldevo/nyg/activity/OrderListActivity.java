/*
 * Opens a tabbed pager of five order-list fragments: awaiting payment, awaiting delivery, awaiting
 * receipt, awaiting review and completed. Their order in pagers must match the positions in
 * getCustomTabView, which supplies each tab's text from resources. The caller can choose the
 * starting tab through the "currentItem" extra, which defaults to the first.
 */
package com.seldevo.nyg.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseViewPagerActivity;
import com.seldevo.nyg.fragment.OrderListCompletedFragment;
import com.seldevo.nyg.fragment.OrderListWaitCommentFragment;
import com.seldevo.nyg.fragment.OrderListWaitDeliverGoodsFragment;
import com.seldevo.nyg.fragment.OrderListWaitPayFragment;
import com.seldevo.nyg.fragment.OrderListWaitReceiveFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 订单列表Activity
 */
public class OrderListActivity extends BaseViewPagerActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_order_list);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(res.getString(R.string.title_order_activity));

        // A limit of 5 with five pages keeps every fragment alive once it has been created.
        viewPager.setOffscreenPageLimit(5);

        pagers.add(FragmentPagerItem.of("待付款", OrderListWaitPayFragment.class));
        pagers.add(FragmentPagerItem.of("待发货", OrderListWaitDeliverGoodsFragment.class));
        pagers.add(FragmentPagerItem.of("待收货", OrderListWaitReceiveFragment.class));
        pagers.add(FragmentPagerItem.of("待评价", OrderListWaitCommentFragment.class));
        pagers.add(FragmentPagerItem.of("已完成", OrderListCompletedFragment.class));
        

        // The adapter is told about the added pages before setCurrentItem, so the chosen index
        // exists.
        pagerItemAdapter.notifyDataSetChanged();

        int currentItem = getInt("currentItem", 0);
        viewPager.setCurrentItem(currentItem);

        // Swipe-back is on only when the first tab opens; for example, currentItem 2 opens the
        // awaiting-receipt tab with swipe-back off.
        if (currentItem == 0) {
            setSwipeBackEnable(true);
        } else {
            setSwipeBackEnable(false);
        }
    }

    @Override
    protected SmartTabLayout.TabProvider getCustomTabView() {
        return new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView tv_order_pager_tab = (TextView) inflater.inflate(R.layout.layout_general_pager_tab, container, false);
                // Positions 0 to 4 match the order in which the pages were added; any other
                // position leaves the inflated text unchanged.
                switch (position) {
                    case 0:
                        tv_order_pager_tab.setText(res.getString(R.string.tab_order_unpaid));
                        break;
                    case 1:
                        tv_order_pager_tab.setText(res.getString(R.string.tab_order_non_delivery));
                        break;
                    case 2:
                        tv_order_pager_tab.setText(res.getString(R.string.tab_order_not_receiving));
                        break;
                    case 3:
                        tv_order_pager_tab.setText(res.getString(R.string.tab_order_not_evaluated));
                        break;
                    case 4:
                        tv_order_pager_tab.setText(res.getString(R.string.tab_order_finished));
                        break;
                }
                return tv_order_pager_tab;
            }
        };
    }
}
