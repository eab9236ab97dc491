package com.zalrilor.onehundredpicsquiz;

/**
 * One row of the coin store for StoreItemAdapter: the product sku, its description and its price
 * label.
 */
public class StoreItem {
    public String sku;
    public String description;
    /**
     * A String label rather than a number, so it is never parsed here.
     */
    public String price;
}
