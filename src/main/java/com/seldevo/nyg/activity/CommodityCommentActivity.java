/*
 * Shows product reviews in three swipeable tabs, good, medium and bad, each one a separate
 * fragment. initView first runs the base class's setup, then adds the three fragment pages in that
 * order and notifies the adapter. getCustomTabView supplies tab views whose labels follow the same
 * order by position.
 */
package com.seldevo.nyg.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseViewPagerActivity;
import com.seldevo.nyg.fragment.CommodityCommentBadFragment;
import com.seldevo.nyg.fragment.CommodityCommentGoodFragment;
import com.seldevo.nyg.fragment.CommodityCommentMediumFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Class for 商品评价
 */
public class CommodityCommentActivity extends BaseViewPagerActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_commodity_comment);
    }

    @Override
    protected void initView() {
        // Runs the base class's setup before this class sets the title and adds its pages.
        super.initView();
        setTitleText(res.getString(R.string.title_activity_commodity_comment));
        // With only three pages, a limit of 3 covers the largest distance between them, which is
        // 2. So all three fragments stay alive and switching tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(3);
        pagers.add(FragmentPagerItem.of(res.getString(R.string.lab_comment_good), CommodityCommentGoodFragment.class));
        pagers.add(FragmentPagerItem.of(res.getString(R.string.lab_comment_normal), CommodityCommentMediumFragment.class));
        pagers.add(FragmentPagerItem.of(res.getString(R.string.lab_comment_bad), CommodityCommentBadFragment.class));
        // The adapter only picks up the three new items after this notify call.
        pagerItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected SmartTabLayout.TabProvider getCustomTabView() {
        return new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView tv_comment_pager_tab = (TextView)inflater.inflate(R.layout.layout_general_pager_tab, container, false);
                // Positions 0 to 2 match the order in which the pages were added. Any other
                // position leaves the inflated tab with its layout's text.
                switch (position) {
                    case 0:
                        tv_comment_pager_tab.setText(res.getString(R.string.lab_comment_good));
                        break;
                    case 1:
                        tv_comment_pager_tab.setText(res.getString(R.string.lab_comment_normal));
                        break;
                    case 2:
                        tv_comment_pager_tab.setText(res.getString(R.string.lab_comment_bad));
                        break;
                }
                return tv_comment_pager_tab;
            }
        };
    }
}
