/*
 * Shows a two-tab pager: the first tab holds the user's own coupons (UserCouponsFragment) and the
 * second the coupon square (CouponsSquareFragment). The order in which pages are added to pagers
 * must match the positions handled in getCustomTabView.
 */
package com.seldevo.nyg.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseViewPagerActivity;
import com.seldevo.nyg.fragment.CouponsSquareFragment;
import com.seldevo.nyg.fragment.UserCouponsFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class UserCouponsActivity extends BaseViewPagerActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_coupons);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(res.getString(R.string.title_my_coupons_activity));
        // A limit of 2 keeps both coupon pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        pagers.add(FragmentPagerItem.of("我的", UserCouponsFragment.class));
        pagers.add(FragmentPagerItem.of("发现", CouponsSquareFragment.class));
        // The adapter is told about the new pages only after both have been added.
        pagerItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected SmartTabLayout.TabProvider getCustomTabView() {
        return new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView tv_coupons_pager_tab = (TextView) inflater.inflate(R.layout.layout_general_pager_tab, container, false);
                // Positions 0 and 1 match the order the pages were added; any other position keeps
                // the layout's own text.
                switch (position) {
                    case 0:
                        tv_coupons_pager_tab.setText("我的");
                        break;
                    case 1:
                        tv_coupons_pager_tab.setText("发现");
                        break;
                }
                return tv_coupons_pager_tab;
            }
        };
    }
}
