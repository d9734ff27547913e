/*
 * Checks product search. The test first waits for the hot words the server returns. It then runs
 * the empty keyword search twice, paging through all products each time. Next it taps a hot word,
 * which fills the box and searches, and then types a keyword and opens the first result. Row
 * counts and scrolling go through helpers shared with CommodityListJobTest.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.CommoditySearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search by a hot word and by a typed keyword, then open a result. */
public class SearchJobTest extends AppTestCase {

    @Test
    public void hotWordAndTypedKeywordFindProducts() {
        CommoditySearchActivity search = start(CommoditySearchActivity.class, null);
        ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.fl_search_hot_words);
        waitFor("the hot words", () -> hotWords.getChildCount() > 0);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < hotWords.getChildCount(); i++) {
            words.add(((TextView) hotWords.getChildAt(i)).getText().toString());
        }
        // The hot words appear as children of the flow layout in the order the server sends them.
        assertEquals(Arrays.asList("苹果", "车厘子", "大米", "草莓", "菠菜"), words);

        // a search after the end of the former one pages through all of its products again
        EditText keyword = (EditText) search.findViewById(R.id.et_search_input_box);
        View confirm = search.findViewById(R.id.btn_search_confirm);
        // The keyword box is still empty, so each confirm searches every product. The second run
        // proves a new search starts again from page 1 after the former one reached the end.
        for (int i = 0; i < 2; i++) {
            confirm.performClick();
            // The adapter holds one item more than the products it shows: 10 products give 11
            // items, and all 16 give 17.
            waitFor("page 1", () -> CommodityListJobTest.rowsView(search).getAdapter().getItemCount() == 11);
            CommodityListJobTest.scrollToEnd(search);
            waitFor("page 2 of all 16 products", () -> CommodityListJobTest.rowsView(search).getAdapter().getItemCount() == 17);
            CommodityListJobTest.scrollToEnd(search);
            waitForText(search, "没有更多商品了");
        }

        // Tapping the second hot word both fills the box and runs the search.
        hotWords.getChildAt(1).performClick();
        assertEquals("车厘子", keyword.getText().toString());
        waitForText(search, "智利车厘子");
        assertFalse(screenText(search).contains("菠菜"));

        keyword.setText("花生油");
        confirm.performClick();
        waitForText(search, "压榨花生油");
        assertFalse(screenText(search).contains("智利车厘子"));
        // Only the peanut oil product matches, so child 0 is its row.
        View row = CommodityListJobTest.rowsView(search).getChildAt(0);
        row.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the product's id under the same key that
        // CommodityDetailActivity is started with elsewhere.
        assertEquals(16, detail.getIntExtra("shopInfo.shopId", 0));
    }
}
