/*
 * Drives ShopActivity through the billing stub under Robolectric. The subscribe buttons must
 * report that billing is unavailable. A purchase update must make the user premium only when its
 * result is OK and the purchase is PURCHASED. MenuActivity's premium flag and the stub's purchase
 * list are both static, so setUp and tearDown clear them around every test. The stub answers on
 * the main looper, so each step that needs an answer idles it before asserting.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.FirebaseApp;
import com.jallerel.dlmf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Read after each purchase update to see whether the premium key was written.
     */
    private final SharedPreferences prefs = MenuActivityTest.prefs();

    @Before
    public void setUp() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // Static, so it would otherwise carry over from an earlier test, as would the stub's held
        // purchases.
        MenuActivity.isPremiumVersion = false;
        BillingClient.clearPurchases();
    }

    @After
    public void tearDown() throws InterruptedException {
        MenuActivityTest.finishAppThreads();
        BillingClient.clearPurchases();
        MenuActivity.isPremiumVersion = false;
    }

    private ShopActivity openShop() {
        // setup() takes the activity to resumed, and idling then runs the stub's posted setup and
        // query callbacks, so billing has answered before a test clicks.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return shop;
    }

    @Test
    public void subscribeButtonsWithUnpaidStoreShowBillingUnavailable() {
        ShopActivity shop = openShop();
        for (int button : new int[] {R.id.annual_premium_version_button, R.id.monthly_premium_version_button}) {
            // Cleared on each pass so the assertion reads this button's toast and not the one left
            // by the previous button.
            ShadowToast.reset();
            shop.findViewById(button).performClick();
            assertEquals("Sorry but billing service isn't available. Please try again later.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void onlyAnOkPurchasedUpdateIsAcknowledgedAndMakesPremium() throws InterruptedException {
        ShopActivity shop = openShop();
        // State 2 is not PURCHASED, so an OK result carrying it must still be ignored.
        Purchase pending = new Purchase("order-0", ShopActivity.PREMIUM_ANNUAL_VERSION_ID, "token-0", 2);
        Purchase purchase = new Purchase("order-1", ShopActivity.PREMIUM_ANNUAL_VERSION_ID, "token-1",
                Purchase.PurchaseState.PURCHASED);
        // Both go into the stub store because acknowledgePurchase marks only purchases it holds,
        // matched by token.
        BillingClient.addPurchase(pending);
        BillingClient.addPurchase(purchase);

        // Two updates that must each be ignored: a failed result carrying a good purchase, then an
        // OK result carrying the state-2 one. The latest toast is still the failure's message.
        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, ""),
                Collections.singletonList(purchase));
        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(pending));
        ShadowLooper.idleMainLooper();
        assertEquals("Sorry but Billing service is not working at the moment. Please try again later",
                ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.isAcknowledged() || pending.isAcknowledged());
        assertFalse(prefs.getBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, false));

        // OK result and PURCHASED state together; idling runs the stub's acknowledgement callback
        // before the checks.
        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
        ShadowLooper.idleMainLooper();
        assertTrue(purchase.isAcknowledged());
        assertTrue(prefs.getBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, false));
        assertEquals("Congratulations. You Have the Premium Version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.annual_premium_version_button).getVisibility());

        // A menu built afterwards reads the new premium state.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.premium_crown_view).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.premium_button).getVisibility());
    }
}
