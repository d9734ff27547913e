/*
 * Hosts the shopping cart fragment in its container when the view is set up; the activity loads no
 * data of its own and leaves everything to that fragment.
 */
package com.seldevo.nyg.activity;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.fragment.ShoppingCartFragment;
import com.seldevo.nyg.utils.FragmentUtils;

/**
 * 购物车Activity
 */
public class ShoppingCartActivity extends BaseActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_shopping_cart);
    }

    @Override
    protected void initView() {
        FragmentUtils.replaceFragment(this, new ShoppingCartFragment(), R.id.rl_shopping_cart_parent);
    }

    @Override
    protected void initData() {

    }
}
