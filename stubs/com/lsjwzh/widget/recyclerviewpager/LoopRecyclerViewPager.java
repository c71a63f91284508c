// Small working replacement for a RecyclerView pager library (not served anywhere), written from its
// one caller, NativeAdsPager.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView whose items are pages. A drag settles on the next page once it has moved
 * the page by more than the trigger offset (a share of the page), else back on the page it started
 * from; a fling moves by its speed times the fling factor (in pages), by one page with single-page
 * fling.
 */
public class LoopRecyclerViewPager extends RecyclerView {

    float triggerOffset = 0.25f;
    float flingFactor = 0.15f;
    boolean singlePageFling;
    int dragStartPosition;
    boolean dragging;

    public LoopRecyclerViewPager(Context context) {
        super(context);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    /** The adapter position of the page now shown (the one under the centre). */
    public int getActualCurrentPosition() {
        View page = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        return page == null ? 0 : getChildAdapterPosition(page);
    }

    private boolean horizontal() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (getAdapter() == null || getChildCount() == 0) {
            return super.fling(velocityX, velocityY);
        }
        int velocity = horizontal() ? velocityX : velocityY;
        int pageSize = horizontal() ? getWidth() : getHeight();
        int pages = Math.max(1, (int) (Math.abs(velocity) * flingFactor / Math.max(1, pageSize)));
        if (singlePageFling) {
            pages = 1;
        }
        int target = getActualCurrentPosition() + (velocity > 0 ? pages : -pages);
        // Unlike the library's looping pager, which goes on from the last page back to the first,
        // the target here is clamped to the adapter's range. So a fling at either end stops at
        // that end.
        smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, target)));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragStartPosition = getActualCurrentPosition();
        } else if (state == SCROLL_STATE_IDLE && dragging && getChildCount() > 0) {
            // The first page shown, and how far it has been moved out.
            View first = getChildAt(0);
            int position = getChildAdapterPosition(first);
            int moved = horizontal() ? -first.getLeft() : -first.getTop();
            int size = horizontal() ? first.getWidth() : first.getHeight();
            if (moved != 0 && position != NO_POSITION) {
                float trigger = position == dragStartPosition ? triggerOffset : 1 - triggerOffset;
                smoothScrollToPosition(moved > size * trigger ? position + 1 : position);
            }
        }
        // Only a drag let go without a fling settles here; a fling settles by itself.
        dragging = state == SCROLL_STATE_DRAGGING;
    }
}
