/*
 * Shows the onboarding welcome screen and, in the background, loads the two premium subscription
 * products so the shop already has their details and prices. onCreate builds the full-screen
 * layout and starts a worker thread that creates and connects a BillingClient. Once setup
 * succeeds, it queries both products and passes each result, with a price string, to static
 * setters on ShopActivity. The next button opens OnBoardingChoiceActivity, and any click finishes
 * this activity.
 */
package com.jallerel.dlmf.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.jallerel.dlmf.R;

import java.util.List;

public class OnBoardingWelcomeActivity extends AppCompatActivity
        implements View.OnClickListener, PurchasesUpdatedListener {

    public static final String LOG_TAG = "jallerel";

    private static SharedPreferences sharedPrefs = null;

    private Button nextButton;

    /**
     * Created in populateProductDetailsInShop and kept in a field so the asynchronous setup
     * callback can issue the product query through it.
     */
    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.onboarding_welcome);

        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()
                + "_preferences", MODE_PRIVATE);

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // Runs off the main thread. The connection and query finish later through callbacks, so
        // the user may move on before the ShopActivity setters have been called.
        new Thread() {
            @Override
            public void run() {
                populateProductDetailsInShop();
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // Only the next button starts the next step; finish() runs for any click.
        if (view.getId() == R.id.next_button) {
            Intent onBoardingChoiceIntent = new Intent(OnBoardingWelcomeActivity.this,
                    OnBoardingChoiceActivity.class);
            startActivity(onBoardingChoiceIntent);
        }
        finish();
    }

    /**
     * The builder's setListener call requires a PurchasesUpdatedListener; this activity registers
     * itself, and the body is empty.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the bar-hiding flags each time the window regains focus.
        if (hasFocus == true) {
            setImmersiveStickyMode();
        }
    }

    /**
     * Hides the status and navigation bars; the sticky flag lets a swipe show them briefly before
     * they hide again.
     */
    public void setImmersiveStickyMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds the client with pending purchases enabled and this activity as listener, then
     * connects asynchronously. Products are queried only from the setup callback, so nothing is
     * requested unless the connection reports OK.
     */
    public void populateProductDetailsInShop() {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any response code other than OK skips the product query entirely.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "BillingClient is ready");

                    // Both products are queried as subscriptions; their IDs must match the strings
                    // compared below, or a result is ignored.
                    ImmutableList productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("drum_loops_monthly_premium_version")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("drum_loops_annual_premium_version")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                    );

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    Log.v(LOG_TAG, "onProductDetailsResponse called");
                                    // Logs the billing debug message before the response code is
                                    // checked, so failed queries are recorded as well.
                                    if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                    }

                                    // A non-OK code or a null list leaves the ShopActivity details
                                    // unset.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && productDetailsList != null) {
                                        for (ProductDetails productDetails : productDetailsList) {
                                            String productId = productDetails.getProductId();
                                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                            String formattedPrice = "";
                                            // If a product has no offer details, its price stays
                                            // the empty string. Otherwise the last offer is used,
                                            // for example index 1 when there are two offers, and
                                            // the price comes from that offer's first pricing
                                            // phase.
                                            if (subscriptionOfferDetailsList != null) {
                                                ProductDetails.SubscriptionOfferDetails offerDetails =
                                                        subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size() - 1);
                                                ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                                                if (pricingPhases != null) {
                                                    ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                                    if (pricingPhase != null) {
                                                        formattedPrice = pricingPhase.getFormattedPrice();
                                                    }
                                                }
                                            }
                                            // Results are matched to the setters by product ID;
                                            // any other ID is skipped.
                                            if ("drum_loops_monthly_premium_version".equals(productId)) {
                                                ShopActivity.setProductDetailsMonthly(productDetails, formattedPrice);
                                            } else if ("drum_loops_annual_premium_version".equals(productId)) {
                                                ShopActivity.setProductDetailsAnnual(productDetails, formattedPrice);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs the disconnect; the connection is not restarted, so no details arrive
                // unless populateProductDetailsInShop runs again.
                Log.v(LOG_TAG, "onBillingServiceDisconnected called");
            }
        });
    }
}
