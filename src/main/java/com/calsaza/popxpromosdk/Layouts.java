package com.calsaza.popxpromosdk;

/**
 * Layout ids of the library's two screens, held as numeric values like ViewIds.
 */
public final class Layouts {
    /**
     * Constant fields, so callers inline these values and must be rebuilt when one changes.
     */
    public static final int activity_collect = 2130903040;
    public static final int activity_get = 2130903041;
}
