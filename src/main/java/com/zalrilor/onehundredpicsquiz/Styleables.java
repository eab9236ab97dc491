package com.zalrilor.onehundredpicsquiz;

/**
 * Attribute arrays read with obtainStyledAttributes; PackItem's index 0 is the pack id.
 */
final class Styleables {
    /**
     * This aliases the generated array itself, so writing into it changes R.styleable.PackItem.
     */
    static final int[] PackItem = R.styleable.PackItem;
}
