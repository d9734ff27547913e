/*
 * Checks the shopping cart: totals, selection, select-all, deletion, settlement, restart and
 * ordering. Lines are written straight into the LitePal store through ShoppingCartDBUtils before
 * the cart opens. cartOf finds the cart view whether it is the main screen's cart tab or its own
 * activity. line finds a row by name, scrolling when needed, and settle runs the main looper after
 * each action so the screen and the store are current before they are read. bottom joins the total
 * text and the settle button text with a space. The tests compare it with totals worked out from
 * prices and counts.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.ShoppingCartActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.db.ShoppingCartDBUtils;
import com.seldevo.nyg.fragment.ShoppingCartFragment;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The shopping cart's counts, selection, select-all, delete, totals and settling. */
public class ShoppingCartJobTest extends AppTestCase {

    /** Saves a line as the spec popup does. */
    private static void inCart(int shopId, int specId, String name, String spec, double price, int count) {
        ShoppingCartVo line = new ShoppingCartVo();
        line.setShopId(shopId);
        line.setSpecId(specId);
        // isSpec is 1 when a spec id is given and -1 otherwise, matching the -1 spec id the tests
        // pass for lines without a spec.
        line.setIsSpec(specId > 0 ? 1 : -1);
        line.setShopName(name);
        line.setSpecName(spec);
        line.setPrice(price);
        line.setShopNum(count);
        // A stock of 100 leaves room above every count the tests reach.
        line.setShopStock(100);
        line.setIsChecked(true);
        ShoppingCartDBUtils.saveOne(line);
    }

    /** Apples 5斤装 39.9 x1, bananas 19.9 x2, grapes 25.5 x1. */
    private static void threeLines() {
        inCart(1, 101, "烟台红富士苹果", "5斤装", 39.9, 1);
        inCart(2, -1, "海南香蕉", "", 19.9, 2);
        inCart(5, -1, "新疆葡萄", "", 25.5, 1);
    }

    /** The cart as the detail page's cart icon opens it. */
    private static ShoppingCartActivity openCart() {
        Bundle extras = new Bundle();
        // The title mode chosen here is the one with a back button, as when the cart is opened
        // from a detail page.
        extras.putInt(ShoppingCartFragment.KEY_SHOPPING_CART_TITLE_MODE, ShoppingCartFragment.TITLE_MODE_SHOPPING_CART_HAVE_BACK);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, extras);
        settle();
        return cart;
    }

    private static void settle() {
        // Idling the main looper runs every queued main-thread task, such as layout and click
        // results, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cart's own view: the cart tab of the main screen, or the whole cart screen. */
    private static View cartOf(Activity activity) {
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, and
        // position 2 is the cart tab. When no such fragment exists, the activity's whole window is
        // searched instead.
        Fragment tab = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.generalViewpager + ":2");
        return tab != null ? tab.getView() : activity.getWindow().getDecorView();
    }

    /** Finds a line on screen, scrolling the list down as the user would when it is below. */
    private static View line(Activity activity, String name) {
        RecyclerView list = ((AlmightyRecyclerView) cartOf(activity).findViewById(R.id.generalRecyclerView)).mRecyclerView;
        // The search always starts from the top and scrolls a third of the list height per try, 20
        // times at most. A row counts only if its title is at least partly on screen.
        list.scrollToPosition(0);
        settle();
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_commodity_name);
                if (title != null && name.contentEquals(title.getText()) && title.getGlobalVisibleRect(new Rect())) {
                    return list.getChildAt(i);
                }
            }
            list.scrollBy(0, list.getHeight() / 3);
            settle();
        }
        // The failure message includes the whole screen text to show which rows were present.
        throw new AssertionError("no row " + name + " in\n" + screenText(activity));
    }

    private static void click(Activity activity, String name, int id) {
        line(activity, name).findViewById(id).performClick();
        settle();
    }

    private static String count(Activity activity, String name) {
        return ((TextView) line(activity, name).findViewById(R.id.et_commodity_count)).getText().toString();
    }

    /** What the bottom bar shows: the total and the settle button. */
    private static String bottom(Activity activity) {
        return ((TextView) cartOf(activity).findViewById(R.id.tv_shopping_cart_total)).getText() + " "
                + ((TextView) cartOf(activity).findViewById(R.id.btn_shopping_cart_settlement)).getText();
    }

    /**
     * Reads the store directly and returns the count of the first line for that shop, or 0 when no
     * line exists.
     */
    private static int storedCount(int shopId) {
        for (ShoppingCartVo line : ShoppingCartDBUtils.findAll()) {
            if (line.getShopId() == shopId) {
                return line.getShopNum();
            }
        }
        return 0;
    }

    private static void delete(Activity activity, String name) {
        click(activity, name, R.id.iv_commodity_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion is confirmed through a dialog, whose message is checked before its positive
        // button is pressed.
        assertEquals("确定要删除选择商品?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void countsAndSelectionMakeTheTotalsAndTheCheckedLinesAreSettled() {
        loggedIn();
        inCart(1, 101, "烟台红富士苹果", "5斤装", 39.9, 1);
        inCart(2, -1, "海南香蕉", "", 19.9, 2);
        ShoppingCartActivity cart = openCart();
        assertTrue(screenText(cart).contains("5斤装"));
        // The total is 39.9 × 1 + 19.9 × 2 = 79.7, and the settle count adds up the quantities, 1
        // + 2 = 3.
        assertEquals("合计:￥79.7 结算(3)", bottom(cart));

        click(cart, "烟台红富士苹果", R.id.tiv_count_plus);
        assertEquals("2", count(cart, "烟台红富士苹果"));
        // With two apples the total is 39.9 × 2 + 19.9 × 2 = 119.6 and the count is 4; the new
        // count is also stored.
        assertEquals("合计:￥119.6 结算(4)", bottom(cart));
        assertEquals(2, storedCount(1));

        click(cart, "海南香蕉", R.id.cb_shopping_cart_choose);
        // Unchecking the bananas leaves only 39.9 × 2 = 79.8 and a count of 2.
        assertEquals("合计:￥79.8 结算(2)", bottom(cart));

        cart.findViewById(R.id.btn_shopping_cart_settlement).performClick();
        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        // Only the checked line is handed to the confirm screen, with its spec and current count.
        List<ShoppingCartVo> lines = confirm.getIntent().getParcelableArrayListExtra("shoppingCarts");
        assertEquals(1, lines.size());
        assertEquals(101, lines.get(0).getSpecId());
        assertEquals(2, lines.get(0).getShopNum());
        waitForText(confirm, "烟台红富士苹果");
    }

    @Test
    public void deleteAndSelectAllKeepTheTotalsRightAndSettlingNeedsALogin() {
        threeLines();
        ShoppingCartActivity cart = openCart();
        CheckBox all = (CheckBox) cart.findViewById(R.id.cb_shopping_cart_choose_all);
        View settlement = cart.findViewById(R.id.btn_shopping_cart_settlement);
        // The total is 39.9 + 19.9 × 2 + 25.5 = 105.2, with a count of 4.
        assertEquals("合计:￥105.2 结算(4)", bottom(cart));

        delete(cart, "海南香蕉");
        assertFalse(screenText(cart).contains("海南香蕉"));
        assertEquals(0, storedCount(2));
        assertEquals(2, ShoppingCartDBUtils.findAll().size());
        // Without the bananas the total is 39.9 + 25.5 = 65.4 and the count is 2.
        assertEquals("合计:￥65.4 结算(2)", bottom(cart));

        all.performClick();
        settle();
        assertFalse(((CheckBox) line(cart, "新疆葡萄").findViewById(R.id.cb_shopping_cart_choose)).isChecked());
        assertEquals("合计:￥0.0 结算(0)", bottom(cart));
        // With nothing checked, the settle button is disabled.
        assertFalse(settlement.isEnabled());

        all.performClick();
        settle();
        assertEquals("合计:￥65.4 结算(2)", bottom(cart));
        assertTrue(settlement.isEnabled());

        click(cart, "新疆葡萄", R.id.cb_shopping_cart_choose);
        assertFalse(all.isChecked());
        // Unchecking one line also clears select-all, leaving only the apples at 39.9.
        assertEquals("合计:￥39.9 结算(1)", bottom(cart));

        settlement.performClick();
        // This test never logs in, so settling opens the login screen instead of the order
        // confirmation.
        next(UserLoginActivity.class);
    }

    @Test
    public void selectAllReachesLinesBelowTheScreen() {
        for (int shopId = 1; shopId <= 10; shopId++) {
            inCart(shopId, -1, "商品" + shopId, "", 10.0, 1);
        }
        ShoppingCartActivity cart = openCart();
        CheckBox all = (CheckBox) cart.findViewById(R.id.cb_shopping_cart_choose_all);
        // Ten lines at 10.0 each give 100.0 and a count of 10.
        assertEquals("合计:￥100.0 结算(10)", bottom(cart));
        all.performClick();
        settle();
        assertEquals("合计:￥0.0 结算(0)", bottom(cart));
        // The tenth line is below the first screen and has to be reached by scrolling. It must be
        // unchecked too.
        assertFalse(((CheckBox) line(cart, "商品10").findViewById(R.id.cb_shopping_cart_choose)).isChecked());
        all.performClick();
        settle();
        assertEquals("合计:￥100.0 结算(10)", bottom(cart));
    }

    @Test
    public void cartKeepsItsLinesAndCountsAcrossARestart() throws Exception {
        threeLines();
        ShoppingCartActivity cart = openCart();
        // Two taps on plus take the grapes from 1 to 3, and the apples line is then deleted.
        click(cart, "新疆葡萄", R.id.tiv_count_plus);
        click(cart, "新疆葡萄", R.id.tiv_count_plus);
        delete(cart, "烟台红富士苹果");
        assertEquals(2, storedCount(2));
        assertEquals(3, storedCount(5));
        cart.finish();

        // the app starts again on the same stored database
        LitePal.getDatabase().close();
        // Reopening the database makes the main screen's cart tab read its lines back from storage
        // rather than from the finished cart screen.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        MallIndexActivity main = launchToMain();
        main.viewPager.setCurrentItem(2);
        // setCurrentItem scrolls smoothly. Each poll calls computeScroll to advance the scroller
        // until the pager rests on page 2.
        waitFor("the cart tab", () -> {
            main.viewPager.computeScroll();
            return main.viewPager.getScrollX() == 2 * main.viewPager.getWidth();
        });
        settle();

        assertFalse(screenText(main).contains("烟台红富士苹果"));
        assertEquals("2", count(main, "海南香蕉"));
        assertEquals("3", count(main, "新疆葡萄"));
        // The restored lines give 19.9 × 2 + 25.5 × 3 = 116.3, with a count of 5.
        assertEquals("合计:￥116.3 结算(5)", bottom(main));
    }

    @Test
    public void anOrderTakesItsLinesOutOfTheCartAndTheRestIsCounted() {
        loggedIn();
        inCart(1, 101, "烟台红富士苹果", "5斤装", 39.9, 1);
        inCart(2, -1, "海南香蕉", "", 19.9, 2);
        ShoppingCartActivity cart = openCart();

        // buy the apples now from their detail page while the cart stays open
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.shopId", 1);
        CommodityDetailActivity detail = start(CommodityDetailActivity.class, extras);
        waitForText(detail, "烟台红富士苹果");
        detail.findViewById(R.id.btn_commodity_purchase_immediately).performClick();
        // The spec popup is confirmed with its preselected spec, which the confirm screen then
        // shows as 5斤装.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_spec_confirm).performClick();
        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        waitForText(confirm, "5斤装");
        confirm.findViewById(R.id.btn_order_list_general).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing the second entry of the dialog opened by the order button places the order. The
        // test waits until that starts another activity.
        waitFor("the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        settle();

        // The ordered apples leave the store. The bananas stay and remain checked, so the open
        // cart shows 19.9 × 2 = 39.8 and a count of 2.
        assertEquals(0, storedCount(1));
        assertEquals(1, ShoppingCartDBUtils.findAll().size());
        assertFalse(screenText(cart).contains("烟台红富士苹果"));
        assertTrue(((CheckBox) line(cart, "海南香蕉").findViewById(R.id.cb_shopping_cart_choose)).isChecked());
        assertEquals("合计:￥39.8 结算(2)", bottom(cart));
    }

    @Test
    public void aCountTypedBelowOneIsCountedAndStoredAsOne() {
        inCart(1, 101, "烟台红富士苹果", "5斤装", 39.9, 3);
        inCart(2, -1, "海南香蕉", "", 19.9, 2);
        ShoppingCartActivity cart = openCart();
        EditText apples = (EditText) line(cart, "烟台红富士苹果").findViewById(R.id.et_commodity_count);

        // Typing 0 over a count of 3 sets both the field and the store to 1, giving 39.9 + 39.8 =
        // 79.7 and a count of 3.
        apples.setText("0");
        settle();
        assertEquals("1", count(cart, "烟台红富士苹果"));
        assertEquals(1, storedCount(1));
        assertEquals("合计:￥79.7 结算(3)", bottom(cart));

        // Emptying the field leaves the stored count at 1 and the totals unchanged.
        apples.setText("");
        settle();
        assertEquals(1, storedCount(1));
        assertEquals("合计:￥79.7 结算(3)", bottom(cart));
    }
}
