// Stand-in for Google Play Billing, which no package registry serves. It has only what the app
// calls. This store sells nothing: setup reports OK, product queries answer OK with no products,
// launching a purchase answers BILLING_UNAVAILABLE, and purchase queries answer with the purchases
// held here, which are none unless a test adds one with addPurchase. Listeners are called on the
// main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface ProductType {
        String SUBS = "subs";
    }

    /** Purchases the stand-in store holds. Shared by every client, as a user's purchases are. */
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: the store holds this purchase from now on. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests: the store holds no purchase any more. */
    public static void clearPurchases() {
        purchases.clear();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Always OK at once, unlike Play Billing, whose setup can fail with codes such as
                // BILLING_UNAVAILABLE.
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, "No products for sale"),
                        new ArrayList<ProductDetails>());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                        new ArrayList<Purchase>(purchases));
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.setAcknowledged();
                    }
                }
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Always BILLING_UNAVAILABLE without showing anything, unlike Play Billing, which opens
        // the purchase screen.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available in this build");
    }

    public static class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** No purchase flow ever completes here, so the listener is never called. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            // The listener is dropped, whereas Play Billing keeps it for purchase updates.
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
