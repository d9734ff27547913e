/*
 * Base for tabbed screens. initView finds generalViewpager and generalSmartTab and gives the pager
 * a fragment adapter over pagers; initData then links the tab strip to the pager. Page selection
 * changes come back through onPageSelected, which sets whether swipe-back is allowed.
 */
package com.seldevo.nyg.activity.base;

import android.support.v4.view.ViewPager;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.seldevo.nyg.view.MyViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * ViewPager+TabLayout的基类
 */
public abstract class BaseViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    protected SmartTabLayout smartTab;
    public MyViewPager viewPager;
    /**
     * Built in a field initializer before onCreate; the list holds the activity reference.
     * Subclasses fill it after initView builds the adapter, then notify the adapter.
     */
    protected FragmentPagerItems pagers = new FragmentPagerItems(this);
    protected FragmentPagerItemAdapter pagerItemAdapter;

    /**
     * 子类请设置TabProvider
     *
     * @return SmartTabLayout.TabProvider
     */
    protected abstract SmartTabLayout.TabProvider getCustomTabView();

    @Override
    protected void initView() {
        viewPager = (MyViewPager) findViewById(R.id.generalViewpager);
        smartTab = (SmartTabLayout) findViewById(R.id.generalSmartTab);

        smartTab.setCustomTabView(getCustomTabView());
        // Page events reach this activity through the tab layout, not the pager directly.
        smartTab.setOnPageChangeListener(this);
        pagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pagers);
        viewPager.setAdapter(pagerItemAdapter);
    }

    @Override
    protected void initData() {
        // Subclasses that override initData need to call super, or the tabs stay unlinked from the
        // pager.
        smartTab.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipe-back is allowed only on the first page, so a horizontal swipe elsewhere changes
        // the page; on the index screen it is never allowed.
        if (position == 0 && !(this instanceof MallIndexActivity)) {
            setSwipeBackEnable(true);
        } else {
            setSwipeBackEnable(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
