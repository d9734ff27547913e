/*
 * Tests the spec popup of the product detail for shop 1, which the add-to-cart and buy-now buttons
 * both open. A test opens the detail, clicks one of the two buttons, takes the latest PopupWindow
 * from the shadow application, picks a spec by its index in the radio group, changes the count and
 * confirms. The cart path is checked through ShoppingCartDBUtils and the buy-now path through the
 * parcelable list in the OrderConfirmActivity intent; without a login, buy-now must reach the
 * login screen. Cart lines are compared field by field in assertLine.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.db.ShoppingCartDBUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Choose a spec and a count, then add to the cart or buy now. */
public class CommoditySpecJobTest extends AppTestCase {

    /**
     * Shop 1, returned once the product name is on screen.
     */
    private static CommodityDetailActivity openApples() {
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.shopId", 1);
        CommodityDetailActivity detail = start(CommodityDetailActivity.class, extras);
        waitForText(detail, "烟台红富士苹果");
        return detail;
    }

    /** Clicks the detail's button and returns the spec popup it shows. */
    private static View openSpecs(CommodityDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        // getLatestPopupWindow gives the most recently shown popup; it must be showing before its
        // content is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void chooseSpec(View specs, int index) {
        ((RadioGroup) specs.findViewById(R.id.rg_commodity_spec)).getChildAt(index).performClick();
    }

    private static String text(View specs, int id) {
        return ((TextView) specs.findViewById(id)).getText().toString();
    }

    /**
     * Every line must be for shop 1; the price is a double, so it is compared within 0.001.
     */
    private static void assertLine(ShoppingCartVo line, int specId, String specName, double price, int count) {
        assertEquals(1, line.getShopId());
        assertEquals(specId, line.getSpecId());
        assertEquals(specName, line.getSpecName());
        assertEquals(price, line.getPrice(), 0.001);
        assertEquals(count, line.getShopNum());
    }

    @Test
    public void chosenSpecAndCountGoIntoTheCartOrStraightToTheOrder() {
        loggedIn();
        CommodityDetailActivity detail = openApples();

        // The default price shows until a spec is picked; spec 1 changes both the price and the
        // stock shown.
        View specs = openSpecs(detail, R.id.btn_commodity_add_shopping_cart);
        assertEquals("加入购物车", text(specs, R.id.btn_spec_confirm));
        assertEquals("￥39.9", text(specs, R.id.tv_spec_commodity_price));
        chooseSpec(specs, 1);
        assertEquals("10斤装", ((TextView) ((RadioGroup) specs.findViewById(R.id.rg_commodity_spec)).getChildAt(1)).getText().toString());
        assertEquals("￥75.0", text(specs, R.id.tv_spec_commodity_price));
        assertEquals("库存:40", text(specs, R.id.tv_spec_commodity_stock));
        // Two plus clicks lead to the count of 3 stored in the cart.
        specs.findViewById(R.id.tiv_count_plus).performClick();
        specs.findViewById(R.id.tiv_count_plus).performClick();
        specs.findViewById(R.id.btn_spec_confirm).performClick();

        waitForToast("已加入购物车");
        // Confirming closes the popup and writes exactly one cart line.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        List<ShoppingCartVo> cart = ShoppingCartDBUtils.findAll();
        assertEquals(1, cart.size());
        assertLine(cart.get(0), 102, "10斤装", 75.0, 3);

        specs = openSpecs(detail, R.id.btn_commodity_purchase_immediately);
        assertEquals("立即购买", text(specs, R.id.btn_spec_confirm));
        // One minus click ends at a count of 2, so the count of 3 from the cart step was still set
        // in this popup.
        chooseSpec(specs, 0);
        specs.findViewById(R.id.tiv_count_minus).performClick();
        specs.findViewById(R.id.btn_spec_confirm).performClick();

        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        List<ShoppingCartVo> lines = confirm.getIntent().getParcelableArrayListExtra("shoppingCarts");
        assertEquals(1, lines.size());
        assertLine(lines.get(0), 101, "5斤装", 39.9, 2);
        waitForText(confirm, "5斤装");
        // Buy-now passes the line straight to the order screen and leaves the cart with its single
        // earlier line.
        assertEquals(1, ShoppingCartDBUtils.findAll().size());
    }

    @Test
    public void sameSpecAddsUpCountsStayWithinStockAndBuyingNeedsALogin() {
        CommodityDetailActivity detail = openApples();

        View specs = openSpecs(detail, R.id.btn_commodity_add_shopping_cart);
        EditText count = (EditText) specs.findViewById(R.id.et_commodity_count);
        // A count of 50 is typed before the spec is picked; the stored 40 equals the stock shown
        // for spec 1, so a single add is capped at stock.
        count.setText("50");
        chooseSpec(specs, 1);
        specs.findViewById(R.id.btn_spec_confirm).performClick();
        assertLine(ShoppingCartDBUtils.findAll().get(0), 102, "10斤装", 75.0, 40);

        specs = openSpecs(detail, R.id.btn_commodity_add_shopping_cart);
        // count still refers to the first popup's field, and typing 100 there reads back as 40 at
        // once.
        count.setText("100");
        assertEquals("40", count.getText().toString());
        count.setText("2");
        // Adding 2 more of spec 1 merges into its existing line: 40 + 2 = 42.
        specs.findViewById(R.id.btn_spec_confirm).performClick();
        // A third popup only picks spec 0, and the confirm click goes through specs; the result is
        // a new spec-0 line with count 2.
        chooseSpec(openSpecs(detail, R.id.btn_commodity_add_shopping_cart), 0);
        specs.findViewById(R.id.btn_spec_confirm).performClick();

        List<ShoppingCartVo> cart = ShoppingCartDBUtils.findAll();
        assertEquals(2, cart.size());
        assertLine(cart.get(0), 102, "10斤装", 75.0, 42);
        assertLine(cart.get(1), 101, "5斤装", 39.9, 2);

        // Without a login, buy-now opens the login screen and the cart keeps both lines.
        openSpecs(detail, R.id.btn_commodity_purchase_immediately).findViewById(R.id.btn_spec_confirm).performClick();
        next(UserLoginActivity.class);
        assertEquals(2, ShoppingCartDBUtils.findAll().size());
    }
}
