/*
 * Swipes a PagedScrollView whose content is 900 pixels wide but laid out 300 wide, and records
 * every page index its item-change listener reports. Each gesture reports a page, and the test
 * checks both that list and, after a layout pass, the horizontal scroll position. In this test a
 * swipe changes the page only when it moves more than a tenth of the 300-pixel page, that is more
 * than 30 pixels.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedScrollViewTest {

    @Test
    public void aSwipeOfMoreThanATenthOfAPageTurnsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagedScrollView pager = new PagedScrollView(activity, 3, 300);
        View pagesView = new View(activity);
        pagesView.setMinimumWidth(900);
        pager.addView(pagesView);
        List<Integer> pages = new ArrayList<>();
        // Each call records the page reported after a gesture, so a repeated page shows up as an
        // extra entry.
        pager.setOnScrollItemChangeListener(pages::add);
        activity.setContentView(pager);

        // Moving from 200 to 160 is 40 pixels to the left, more than 30, so the next page (index
        // 1) is reported.
        swipe(pager, 200, 160);
        assertEquals(List.of(1), pages);
        // The scroll position is read after a layout pass; with pages 300 pixels wide, page 1
        // starts at x 300.
        layout(pager);
        assertEquals(300, pager.getScrollX());

        // 30 pixels is a tenth of the page, not more: the page stays
        swipe(pager, 200, 230);
        assertEquals(List.of(1, 1), pages);
        layout(pager);
        assertEquals(300, pager.getScrollX());

        // A tap that does not move leaves the page, wherever the last swipe began
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 260, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 260, 50, 0));
        // The tap starts at x 260, not at the 200 where the last swipe began, and it still reports
        // page 1.
        assertEquals(List.of(1, 1, 1), pages);
    }

    /**
     * Sends a down, a move at the start point, a move to the end point and an up, all at the same
     * height and 400 ms apart.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /**
     * Measures and lays out the view at exactly 300 by 100.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
    }
}
