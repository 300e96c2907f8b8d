package com.midelia.android.nightshift.IAP;

/**
 * Stand-in purchase: the SKU bought.
 */
public class Purchase {

    private final String mSku;

    /**
     * Real purchases are parsed from JSON.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
