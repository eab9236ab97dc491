// Stand-in for Google Analytics' hit builders: each builder collects its fields into the
// parameter map that Tracker.send takes, keyed by the Measurement Protocol parameter names.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /** A transaction hit: id, revenue and currency. */
    public static class TransactionBuilder {
        /**
         * Unlike the public TransactionBuilder, this one has no setters for affiliation, tax or
         * shipping, so only id, revenue and currency reach the map.
         */
        private final Map<String, String> params = new HashMap<>();

        public TransactionBuilder() {
            params.put("&t", "transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            params.put("&ti", transactionId);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            params.put("&tr", Double.toString(revenue));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            params.put("&cu", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** An item hit: one line of a transaction. */
    public static class ItemBuilder {
        /**
         * Unlike the public ItemBuilder, this one has no setCategory, so an item hit never carries
         * a category.
         */
        private final Map<String, String> params = new HashMap<>();

        public ItemBuilder() {
            params.put("&t", "item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            params.put("&ti", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            params.put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            params.put("&ic", sku);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            params.put("&ip", Double.toString(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            params.put("&iq", Long.toString(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            params.put("&cu", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
