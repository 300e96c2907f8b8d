package com.midelia.android.nightshift.IAP;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in inventory: the purchases owned, by SKU.
 */
public class Inventory {

    /**
     * Only purchases here; the real inventory also holds SKU details.
     */
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
