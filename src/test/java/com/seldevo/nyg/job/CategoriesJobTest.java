/*
 * Checks the two-level category browser on the main screen's second tab. Choosing a first-level
 * category reloads the second-level list and moves the selection mark. Choosing a second-level
 * category opens the product list for it. The helpers dig the inner RecyclerView out of each
 * AlmightyRecyclerView and read the names of its visible rows.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityListActivity;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The two category levels on the 分类 tab, and opening a second-level category. */
public class CategoriesJobTest extends AppTestCase {

    @Test
    public void firstLevelChoosesTheSecondLevelWhichOpensItsProducts() throws Exception {
        MallIndexActivity main = launchToMain();
        ((SmartTabLayout) main.findViewById(R.id.generalSmartTab)).getTabAt(1).performClick();
        View classify = main.findViewById(R.id.ll_commodity_classify_parent);
        // The nested lists are inflated after the tab opens, so the test waits for the second
        // container's RecyclerView before looking up either list.
        waitFor("the category lists", () -> classify.findViewById(R.id.ll_second_classify).findViewById(R.id.generalRecyclerView) != null);
        RecyclerView first = list(classify, R.id.ll_first_classify);
        RecyclerView second = list(classify, R.id.ll_second_classify);
        waitFor("the categories", () -> names(first, R.id.tv_product_first_classify).size() == 4);
        assertEquals(Arrays.asList("水果", "蔬菜", "粮油", "禽蛋"), names(first, R.id.tv_product_first_classify));
        waitFor("the first's children", () -> names(second, R.id.tv_second_classify_name).equals(Arrays.asList("时令水果", "进口水果")));

        // Index 1 is 蔬菜, whose children replace the fruit subcategories.
        View vegetables = first.getChildAt(1);
        vegetables.performClick();
        waitFor("the second's children", () -> names(second, R.id.tv_second_classify_name).equals(Arrays.asList("叶菜", "根茎")));
        assertEquals(View.VISIBLE, vegetables.findViewById(R.id.view_classify_mark).getVisibility());
        assertEquals(View.GONE, first.getChildAt(0).findViewById(R.id.view_classify_mark).getVisibility());

        // The second child is 根茎, and its product list is expected to include 高原土豆.
        second.getChildAt(1).performClick();
        CommodityListActivity products = next(CommodityListActivity.class);
        waitForText(products, "高原土豆");
    }

    private static RecyclerView list(View classify, int container) {
        return ((AlmightyRecyclerView) classify.findViewById(container).findViewById(R.id.generalRecyclerView)).mRecyclerView;
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Only children attached to the RecyclerView are read, so rows scrolled out of view are
        // not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }
}
