/*
 * Presents the monthly and annual premium subscription offers and runs the Google Play Billing
 * purchase flow for them. onCreate picks the layout and orientation and opens the app's shared
 * preferences. onResume binds the views, builds and connects a new BillingClient, and once setup
 * succeeds it queries product details (filling the cached prices and ProductDetails) and the
 * user's existing subscriptions. Clicking an offer button launches the billing flow from those
 * cached ProductDetails, so a purchase can only start after a query or the static setters have
 * filled them. The outcome comes back through onPurchasesUpdated, which passes each purchase to
 * handlePurchase to acknowledge it and record the premium flag in MenuActivity and in preferences.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.jallerel.dlmf.R;

import java.util.List;

/**
 * Acts as the click listener for every button and as the BillingClient's PurchasesUpdatedListener,
 * so results of launchBillingFlow are delivered to onPurchasesUpdated on this same instance.
 */
public class ShopActivity extends Activity implements View.OnClickListener, PurchasesUpdatedListener {
    private static final String LOG_TAG = "Shop";

    /**
     * These IDs are used three ways: to request product details, to match the returned details to
     * the monthly or annual slot, and to recognise an owned or newly bought premium purchase; a
     * product with any other ID is ignored in all three places.
     */
    public static final String PREMIUM_MONTHLY_VERSION_ID = "drum_loops_monthly_premium_version";
    public static final String PREMIUM_ANNUAL_VERSION_ID = "drum_loops_annual_premium_version";

    private Button annualPremiumVersionButton;
    private Button monthlyPremiumVersionButton;
    private Button termsOfUseButton;
    private Button manageSubscriptionButton;
    private BillingClient billingClient;

    private TextView annualPremiumVersionPriceTextView;
    private TextView annualBestValueTextView;
    private TextView annualTextView;

    private TextView monthlyPremiumVersionPriceTextView;
    private TextView monthlyEmptyTextView;
    private TextView monthlyTextView;

    /**
     * Static, so prices and details outlive a single instance and can be filled by the setters
     * before the screen opens; onClick refuses to launch a purchase while the matching
     * ProductDetails is still null.
     */
    private static String annualPremiumVersionPrice;
    private static ProductDetails annualPremiumVersionProductDetails;
    private static String monthlyPremiumVersionPrice;
    private static ProductDetails monthlyPremiumVersionProductDetails;

    /**
     * Static and assigned in onCreate, so it is set before the billing callbacks started from
     * onResume write the premium flag through it.
     */
    private static SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both tablet sizes share one tablet layout; every other device gets the phone layout.
        if (MenuActivity.isSevenInchTablet || MenuActivity.isTenInchTablet) {
            setContentView(R.layout.shop_long_tablet);
        } else {
            setContentView(R.layout.shop_long);
        }
        // Tablets follow the sensor and may rotate, while phones are locked to portrait.
        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The file name is the package name plus "_preferences" in private mode, the same file the
        // platform's default shared preferences use, so the premium flag written here lands in
        // that file.
        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Lets other code fill the annual cache ahead of time; a later successful product-details
     * query overwrites both values.
     */
    public static void setProductDetailsAnnual(ProductDetails productDetails, String price) {
        annualPremiumVersionProductDetails = productDetails;
        annualPremiumVersionPrice = price;
    }
    /**
     * Monthly counterpart of setProductDetailsAnnual, with the same overwrite rule.
     */
    public static void setProductDetailsMonthly(ProductDetails productDetails, String price) {
        monthlyPremiumVersionProductDetails = productDetails;
        monthlyPremiumVersionPrice = price;
    }

    /**
     * Views and listeners are rebound, and a new BillingClient is built and connected, on every
     * resume rather than once in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        annualPremiumVersionButton = findViewById(R.id.annual_premium_version_button);
        annualPremiumVersionButton.setOnClickListener(this);

        monthlyPremiumVersionButton = findViewById(R.id.monthly_premium_version_button);
        monthlyPremiumVersionButton.setOnClickListener(this);

        manageSubscriptionButton = findViewById(R.id.manage_subscription_button);
        manageSubscriptionButton.setOnClickListener(this);

        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        termsOfUseButton.setOnClickListener(this);

        findViewById(R.id.back_arrow_view).setOnClickListener(this);

        annualPremiumVersionPriceTextView = findViewById(R.id.annual_premium_version_price);
        annualBestValueTextView = findViewById(R.id.annual_best_value_text);
        annualTextView = findViewById(R.id.annual_text);

        monthlyPremiumVersionPriceTextView = findViewById(R.id.monthly_premium_version_price);
        monthlyEmptyTextView = findViewById(R.id.monthly_empty_text);
        monthlyTextView = findViewById(R.id.monthly_text);

        // The label of both offer buttons depends on MenuActivity.isStartNotSubscribe: "begin"
        // when it is set, "subscribe" otherwise.
        if (MenuActivity.isStartNotSubscribe) {
            annualPremiumVersionButton.setText(R.string.begin);
            monthlyPremiumVersionButton.setText(R.string.begin);
        } else {
            annualPremiumVersionButton.setText(R.string.subscribe);
            monthlyPremiumVersionButton.setText(R.string.subscribe);
        }

        // enablePendingPurchases must be called before build, and setListener(this) is what routes
        // purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        BillingClientStateListener billingClientStateListener =  new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup result leads to the queries; on any other code nothing is
                // queried and the cached prices and details keep whatever values they already had.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.v(LOG_TAG, "BillingClient is ready");

                    // The offer buttons are switched on here, once the connection can actually
                    // serve a purchase.
                    annualPremiumVersionButton.setEnabled(true);
                    monthlyPremiumVersionButton.setEnabled(true);

                    // Both products are asked for in one request as subscriptions; the results may
                    // come back in any order and are matched by product ID below.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_MONTHLY_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_ANNUAL_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();
                    // The text updates inside this callback are posted with runOnUiThread, so they
                    // happen on the UI thread whichever thread delivers the response.
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    Log.v(LOG_TAG, "onProductDetailsResponse called");
                                    // Analytics logging is skipped when SplashScreenActivity has
                                    // not created its analytics instance.
                                    if(SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                    }

                                    // Check BillingResult
                                    int responseCode = billingResult.getResponseCode();
                                    // A non-OK code or a null list leaves the cached prices and
                                    // details untouched, so values from an earlier query or the
                                    // setters stay in use.
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        // Process the result
                                        if(productDetailsList != null) {
                                            for (ProductDetails productDetails : productDetailsList) {
                                                String productId = productDetails.getProductId();
                                                // Stays empty when the product has no offers or no
                                                // pricing phases, and that empty string is still
                                                // stored as the price.
                                                String price = "";
                                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                                if (subscriptionOfferDetailsList != null) {
                                                    // Takes the last offer in the list and the first
                                                    // pricing phase of that offer; with offers [A, B],
                                                    // the price shown is the formatted price of B's
                                                    // first phase.
                                                    ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size() - 1);
                                                    ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                                                    if (pricingPhases != null) {
                                                        ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                                        if (pricingPhase != null) {
                                                            price = pricingPhase.getFormattedPrice();
                                                        }
                                                    }
                                                }
                                                // Each detail is routed to its slot by ID; a result
                                                // for any other ID is ignored.
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(productId)) {
                                                    monthlyPremiumVersionPrice = price;
                                                    monthlyPremiumVersionProductDetails = productDetails;
                                                } else if (PREMIUM_ANNUAL_VERSION_ID.equals(productId)) {
                                                    annualPremiumVersionPrice = price;
                                                    annualPremiumVersionProductDetails = productDetails;
                                                }
                                            }

                                            Log.v(LOG_TAG, "onProductDetailsResponse monthlyPremiumVersionPrice:" + monthlyPremiumVersionPrice + " monthlyPremiumVersionPriceTextView:" + monthlyPremiumVersionPriceTextView);
                                            Log.v(LOG_TAG, "onProductDetailsResponse  annualPremiumVersionPrice:" + annualPremiumVersionPrice + " annualPremiumVersionPriceTextView:" + annualPremiumVersionPriceTextView);
                                            // Either price can still be null here when no query
                                            // result or setter has supplied it, in which case the
                                            // text view keeps its layout text.
                                            if (monthlyPremiumVersionPriceTextView != null && monthlyPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        monthlyPremiumVersionPriceTextView.setText(monthlyPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                            if (annualPremiumVersionPriceTextView != null && annualPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        annualPremiumVersionPriceTextView.setText(annualPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                    );

                    // Check if already purchased
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
                    // Looks up the user's existing subscriptions; any returned purchase that lists
                    // either premium ID marks the user premium in memory and in preferences and
                    // shows a notice.
                    billingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                    for (Purchase purchase : purchasesList) {
                                        Log.v(LOG_TAG, "purchase:" + purchase);
                                        if (purchase != null) {
                                            List<String> skuList = purchase.getProducts();
                                            for (String sku : skuList) {
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(sku) || PREMIUM_ANNUAL_VERSION_ID.equals(sku)) {
                                                    Log.v(LOG_TAG, "Customer is already an active premium subscriber");

                                                    MenuActivity.isPremiumVersion = true;
                                                    // Written to preferences as well as to the static
                                                    // flag so premium status survives a restart of the
                                                    // app.
                                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                                    editor.apply();

                                                    Toast.makeText(getApplicationContext(), "You are already currently subscribed to Premium Version", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    );

                }
            }

            // Called when the connection to the billing service drops after setup.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection.
                Log.v(LOG_TAG, "onBillingServiceDisconnected called");
                // Passing the same listener means a successful reconnect runs the product and
                // purchase queries again.
                billingClient.startConnection(this);
            }
        };

        billingClient.startConnection(billingClientStateListener);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is handled by hand instead of the system back key.
        if (v.getId() == R.id.back_arrow_view) {
            // When this screen is the only one in its task there is nothing beneath it, so the
            // menu is started and this screen finished, instead of backing out of the app.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else if (v.getId() == R.id.annual_premium_version_button) {
            Log.v(LOG_TAG, "Annual Premium version button clicked");

            // Still null means neither a product-details query nor setProductDetailsAnnual has
            // supplied the annual product, so a notice is shown and no purchase is launched.
            if(annualPremiumVersionProductDetails == null) {
                if(SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "AnnualPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // Something went wrong - display message &  try again
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                if(SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "Annual Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // Subscription purchases need an offer token; this takes the token of the first
                // offer in the list.
                String offerToken = annualPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(annualPremiumVersionProductDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );
                // Launch the billing flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                // The returned result only says whether the purchase screen was launched; the
                // purchase itself is reported later through onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());
            }
        } else if (v.getId() == R.id.monthly_premium_version_button) {
            Log.v(LOG_TAG, "Monthly Premium version button clicked");

            // Same guard as the annual branch, based on the monthly cache.
            if(monthlyPremiumVersionProductDetails == null) {
                if(SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "MonthlyPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // Something went wrong - display message &  try again
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                if(SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "Monthly Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // Token of the first monthly offer, used exactly as in the annual branch.
                String offerToken = monthlyPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(monthlyPremiumVersionProductDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                // Launch the billing flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                // As with the annual button, the purchase outcome arrives through
                // onPurchasesUpdated, not through this result.
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());
            }
        } else if (v.getId() == R.id.manage_subscription_button) {
            // Opens the store's subscription management page; cancelling or changing a
            // subscription happens there, not in this screen.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions"));
            // startActivity throws ActivityNotFoundException when no installed app can handle the
            // view intent, so that case becomes a short notice instead of a crash.
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need the appropriate application installed to see this.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.terms_of_use_button) {
            // Opens the terms page in whatever app handles the web link, with the same not-found
            // handling as above.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://shop-app.example/privacypolicy.html"));
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the result of every billing flow launched by this client, because the client was
     * built with setListener(this).
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.v(LOG_TAG, "onPurchasesUpdated called");
        if(SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("onPurchasesUpdated", "CALLED");
            SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
        }

        int billingResponseCode = billingResult.getResponseCode();
        // Both conditions are needed: an OK result with a null list is not cancelled either, so it
        // falls through to the final branch and shows the error notice.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.v(LOG_TAG, "Billing User Cancelled");
            if(SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("onPurchasesUpdated", "USER_CANCELLED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
        } else {
            Log.v(LOG_TAG, "Billing Other error billingResponseCode:" + billingResult.getResponseCode() + " "+ billingResult.getDebugMessage());
            if(SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("onPurchasesUpdated", "BILLING_ERROR" + billingResult.getResponseCode());
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
            // Handle any other error codes.
            Toast.makeText(this, "Sorry but Billing service is not working at the moment. Please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Google Play Billing requires a new purchase to be acknowledged or it is refunded, so premium
     * is granted only after acknowledgement succeeds.
     */
    void handlePurchase(Purchase purchase) {
        Log.v(LOG_TAG, "handlePurchase called");

        // Purchases in any other state, such as pending, are only logged as an error and grant
        // nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "PURCHASED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }

            String purchaseOrderId = purchase.getOrderId();
            List<String> productList = purchase.getProducts();
            for (String product : productList) {
                Log.v(LOG_TAG, "purchaseOrderId is:" + purchaseOrderId + " product:" + product);
                if (PREMIUM_MONTHLY_VERSION_ID.equals(product) || PREMIUM_ANNUAL_VERSION_ID.equals(product)) {
                    Log.v(LOG_TAG, "Customer bought Premium Version - but needs to acknowledge purchase");

                    // An already acknowledged purchase is skipped entirely, so premium status is
                    // not set again from this method for it.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int responseCode = billingResult.getResponseCode();
                                Log.d(LOG_TAG, "acknowledgePurchase: " + responseCode + " " + billingResult.getDebugMessage());
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    if(SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("acknowledgePurchase", "OK");
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                    }

                                    // Set both in memory for the running app and in preferences
                                    // for later launches, the same pair of writes done by the
                                    // existing-purchase check.
                                    MenuActivity.isPremiumVersion = true;
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                    editor.apply();

                                    // hide the subscription offers
                                    annualPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    // INVISIBLE rather than GONE keeps each hidden view's space,
                                    // so the rest of the layout does not move.
                                    annualPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    annualBestValueTextView.setVisibility(View.INVISIBLE);
                                    annualTextView.setVisibility(View.INVISIBLE);

                                    monthlyPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    monthlyPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    monthlyEmptyTextView.setVisibility(View.INVISIBLE);
                                    monthlyTextView.setVisibility(View.INVISIBLE);

                                    Toast.makeText(ShopActivity.this, "Congratulations. You Have the Premium Version", Toast.LENGTH_LONG).show();
                                } else {
                                    // On a failed acknowledgement nothing else changes: the
                                    // premium flag stays unset and the offers stay visible.
                                    if(SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("acknowledgePurchase", "ERROR:" + responseCode);
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Reached for every state other than PURCHASED.
            if(SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "ERROR");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
        }
    }
}
