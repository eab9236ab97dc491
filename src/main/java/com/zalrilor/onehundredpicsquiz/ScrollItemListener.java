/*
 * Receives the zero-based page index PagedScrollView reports after each touch release.
 */
package com.zalrilor.onehundredpicsquiz;

public interface ScrollItemListener {
    void onItemChanged(int page);
}
