package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text size until the text fits its width.
 */
public class AutoResizeTextView extends TextView implements TextScaler {

    private static final float MIN_TEXT_SIZE = 8f;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, once the width is known: no side padding, 10% smaller each
        // step.
        scaleText(this, 0f, 0.9f);
    }

    /**
     * Shrinks textView's text by shrinkRatio a step until it fits the view's width less
     * relativePadding (a share of the width) on each side, or reaches the smallest size.
     */
    @Override
    public void scaleText(final TextView textView, float relativePadding, float shrinkRatio) {
        float available = textView.getWidth() * (1f - 2f * relativePadding)
                - textView.getPaddingLeft() - textView.getPaddingRight();
        // A zero width before the first layout, or padding wider than the view, leaves the size as
        // it is.
        if (available <= 0 || textView.getText() == null) {
            return;
        }
        String text = textView.getText().toString();
        float size = textView.getTextSize();
        // shrinkRatio must be below 1, or the loop never ends while the text is too wide. E.g. 40
        // px at 0.9 gives 36, 32.4, 29.16.
        while (size > MIN_TEXT_SIZE && textView.getPaint().measureText(text) > available) {
            size = Math.max(MIN_TEXT_SIZE, size * shrinkRatio);
            textView.getPaint().setTextSize(size);
        }
        // Set only on a change, since setTextSize lays the view out again and reruns this.
        if (size != textView.getTextSize()) {
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
