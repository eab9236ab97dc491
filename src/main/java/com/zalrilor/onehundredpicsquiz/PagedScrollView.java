/*
 * Horizontal scroller that snaps to whole pages of a fixed pixel width. Page changes are decided
 * in onTouch when the finger lifts. The raw x of the first move is compared with the raw x at
 * release, and the page index moves by at most one, staying within 0 to pageCount - 1. The view
 * then smooth-scrolls to currentPage * pageWidth. The gesture detector sees each touch first and
 * consumes it only when its fling handler turns a page.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class PagedScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private int scrollOffset = 0;
    private int pageCount = 0;
    private int currentPage = 0;
    private float downX = 0;
    private float lastX;
    private GestureDetector gestureDetector;
    /**
     * True while waiting for the first move of a gesture, whose raw x then becomes downX.
     */
    private boolean dragStarted = true;
    private int pageWidth = 0;
    ScrollItemListener listener = null;
    private boolean flingDisabled = true;

    /**
     * Only the three-argument constructor sets the page count, page width and touch handling.
     * Built with this one alone, the view behaves as a plain HorizontalScrollView.
     */
    public PagedScrollView(Context context) {
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    public PagedScrollView(Context context, int pages, int width) {
        this(context);
        pageCount = pages;
        pageWidth = width;
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // While flingDisabled is set this returns false, leaving page turns to the release
        // handling in onTouch.
        if (flingDisabled) return false;

        if (e1 == null || e2 == null) return false;
        if (e1.getX() - e2.getX() > 300 && Math.abs(velocityX) > 300) {
            if (currentPage < pageCount - 1)
                currentPage++;
        } else if (e2.getX() - e1.getX() > 300 && Math.abs(velocityX) > 300) {
            if (currentPage > 0)
                currentPage--;
        } else {
            return false;
        }
        scrollOffset = currentPage * pageWidth;

        this.smoothScrollTo(scrollOffset, 0);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        boolean flag = false;
        int scrollX = (int) event.getRawX();

        // Moves return false so the underlying scroll view still follows the finger; only the
        // release is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragStarted) {
                    downX = scrollX;
                    dragStarted = false;
                }

                break;

            case MotionEvent.ACTION_UP:
                // A touch that did not move starts where it ends
                if (dragStarted) {
                    downX = scrollX;
                }
                dragStarted = true;

                lastX = scrollX;

                // a swipe of a tenth of the page width turns the page
                int minSwipeDistance = pageWidth / 10;

                // With pageWidth 720 the threshold is 72. A release at x 400 after a first move at
                // x 500 gives 100 and moves to the next page, while a drag of 50 either way snaps
                // back to the current page.
                if ((downX - lastX) > minSwipeDistance) {
                    if (currentPage < pageCount - 1) {
                        currentPage++;
                    }
                } else if ((lastX - downX) > minSwipeDistance) {
                    if (currentPage > 0) {
                        currentPage--;
                    }
                }

                // The listener is told the page after every release, even when the page did not
                // change.
                if (listener != null)
                {
                    listener.onItemChanged(currentPage);
                }

                scrollOffset = currentPage * pageWidth;
                this.smoothScrollTo(scrollOffset, 0);
                flag = true;

                break;
        }

        return flag;
    }


    /**
     * Takes a one-based page number, so goToPage(1) shows page 0. It neither clamps the value nor
     * notifies the listener.
     */
    public void goToPage(int page) {
        currentPage = page - 1;

        scrollOffset = currentPage * pageWidth;
        this.smoothScrollTo(scrollOffset, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Jumps without animation to the stored offset so each layout pass keeps the current page
        // in view.
        scrollTo(scrollOffset, 0);
    }

    public void setOnScrollItemChangeListener(ScrollItemListener l) {
        listener = l;
    }
}
