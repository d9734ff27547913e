/*
 * Hosts the app's main screen: four tab pages in a view pager, each shown with a custom bottom
 * tab, plus a press-back-twice guard before leaving. The pages are added to the inherited page
 * list in initView, and getCustomTabView builds each tab from its position, so both depend on the
 * same page order. onKeyDown keeps the time of the last back press in exitTime to decide whether
 * the next press closes the activity.
 */
package com.seldevo.nyg.activity;

import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseViewPagerActivity;
import com.seldevo.nyg.fragment.MallIndexFragment;
import com.seldevo.nyg.fragment.ProductClassifyFragment;
import com.seldevo.nyg.fragment.ShoppingCartFragment;
import com.seldevo.nyg.fragment.UserCenterFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.seldevo.nyg.view.TintableImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MallIndexActivity extends BaseViewPagerActivity implements View.OnClickListener {

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
	 * the first press always shows the hint.
	 */
	long exitTime = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_mall_index);
    }

    @Override
    protected void initView() {
        super.initView();

        // A limit of 4 covers every other page from any position, so all four fragments stay alive
        // while tabs are switched.
        viewPager.setOffscreenPageLimit(4);
        // The order here sets the page positions 0 to 3 that the switch in createTabView relies
        // on; reordering one without the other mismatches icons and pages.
        pagers.add(FragmentPagerItem.of("首页", MallIndexFragment.class));
        pagers.add(FragmentPagerItem.of("分类", ProductClassifyFragment.class));
        pagers.add(FragmentPagerItem.of("购物车", ShoppingCartFragment.class));
        pagers.add(FragmentPagerItem.of("我的", UserCenterFragment.class));

        // The adapter is told about the four items added above; without this call the pager would
        // not show them.
        pagerItemAdapter.notifyDataSetChanged();
        setSwipeBackEnable(false);
    }

    @Override
    protected SmartTabLayout.TabProvider getCustomTabView() {
        return new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View view = inflater.inflate(R.layout.layout_index_bottom_tab, container, false);
                TintableImageView tiv_index_bottom_tab = (TintableImageView) view.findViewById(R.id.tiv_index_bottom_tab);
                TextView tv_index_bottom_tab = (TextView) view.findViewById(R.id.tv_index_bottom_tab);
                // Only positions 0 to 3 are handled; any other position gets the inflated tab with
                // no icon or text set.
                switch (position){
                    case 0:
                        tiv_index_bottom_tab.setImageDrawable(res.getDrawable(R.drawable.selector_icon_home));
                        tv_index_bottom_tab.setText("首页");
                        break;
                    case 1:
                        tiv_index_bottom_tab.setImageDrawable(res.getDrawable(R.drawable.selector_icon_notepad));
                        tv_index_bottom_tab.setText("分类");
                        break;
                    case 2:
                        tiv_index_bottom_tab.setImageDrawable(res.getDrawable(R.drawable.selector_icon_cart));
                        tv_index_bottom_tab.setText("购物车");
                        break;
                    case 3:
                        tiv_index_bottom_tab.setImageDrawable(res.getDrawable(R.drawable.selector_icon_profile));
                        tv_index_bottom_tab.setText("我的");
                        break;
                }

                return view;
            }
        };
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 is
			// 1500 ms later and finishes the activity; a press at 12500 is 2500 ms later and shows
			// the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showShortToast("再按一次退出应用");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returns without calling super, so the superclass handling of the back key in
			// onKeyDown is skipped for both outcomes.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
