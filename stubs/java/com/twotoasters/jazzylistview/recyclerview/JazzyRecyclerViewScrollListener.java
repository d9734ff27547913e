// Stand-in for JazzyListView's JazzyRecyclerViewScrollListener (com.twotoasters.jazzylistview): fades in items as they scroll into view, written from its callers.
package com.twotoasters.jazzylistview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目滑入时的动画,0为无动画,其他值为淡入加滑入
 */
public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final long DURATION = 300;

    private int transitionEffect;
    private boolean onlyAnimateNewItems;
    private int firstVisible = -1;
    private int lastVisible = -1;
    private int maxAnimatedPosition = -1;

    public JazzyRecyclerViewScrollListener() {
    }

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }

    public void setShouldOnlyAnimateNewItems(boolean onlyAnimateNewItems) {
        this.onlyAnimateNewItems = onlyAnimateNewItems;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int childCount = recyclerView.getChildCount();
        if (childCount == 0) return;
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            first = Math.min(first, position);
            last = Math.max(last, position);
            boolean wasVisible = position >= firstVisible && position <= lastVisible;
            // dx、dy都为0时是布局完成的回调,首屏的条目不做动画
            if ((dx != 0 || dy != 0) && !wasVisible
                    && (!onlyAnimateNewItems || position > maxAnimatedPosition)) {
                animateItem(child, dy);
            }
            maxAnimatedPosition = Math.max(maxAnimatedPosition, position);
        }
        firstVisible = first;
        lastVisible = last;
    }

    private void animateItem(View item, int dy) {
        // Every nonzero effect gives the same fade and slide here, unlike the library, where each
        // effect constant selects a different animation.
        if (transitionEffect == 0) return;
        item.setAlpha(0);
        item.setTranslationY(dy > 0 ? item.getHeight() / 2 : -item.getHeight() / 2);
        item.animate().alpha(1).translationY(0).setDuration(DURATION);
    }
}
