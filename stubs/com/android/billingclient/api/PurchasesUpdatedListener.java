// Stand-in for Google Play Billing, which no package registry serves: the listener a BillingClient
// is built with. The stand-in never completes a purchase flow, so it is never called.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
