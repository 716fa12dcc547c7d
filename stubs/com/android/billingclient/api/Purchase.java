// Stand-in for Google Play Billing, which no package registry serves: a purchase of one product.
// The stand-in store makes none itself; a test makes one and hands it to BillingClient.addPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId;
    private final String product;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    public Purchase(String orderId, String product, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.product = product;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Called by the stand-in BillingClient when this purchase is acknowledged. */
    void setAcknowledged() {
        // In Google Play Billing a Purchase never changes once made, and acknowledgement shows
        // only in purchases queried later; this stub flips the flag in place.
        acknowledged = true;
    }
}
