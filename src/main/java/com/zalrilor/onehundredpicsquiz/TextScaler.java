/*
 * Single-method contract taking a TextView, a relative padding and a shrink ratio.
 */
package com.zalrilor.onehundredpicsquiz;

import android.widget.TextView;

public interface TextScaler {
    void scaleText(final TextView textView, float relativePadding, float shrinkRatio);
}
