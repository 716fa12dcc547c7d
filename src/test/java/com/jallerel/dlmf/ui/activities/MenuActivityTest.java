/*
 * Robolectric tests for the main menu: where each button leads, the rate button that appears after
 * the first day, the exit prompt on back, and the daily subscription check. The menu and welcome
 * screen do billing work on their own threads. finishAppThreads joins those threads and then
 * drains the main looper; tests call it before checking preferences, and tearDown calls it so a
 * leftover thread cannot write into the next test. setUp clears billing purchases, so every check
 * that does run finds none.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.jallerel.dlmf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
     */
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    private final SharedPreferences prefs = prefs();

    /**
     * Static and package-visible, so other tests in this package can reach the same default
     * preference file.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE);
    }

    /** Waits for the menu's and welcome screen's billing threads, then runs what they posted. */
    static void finishAppThreads() throws InterruptedException {
        // Thread.getAllStackTraces lists every live thread. A thread matches when its class is
        // nested in MenuActivity or OnBoardingWelcomeActivity, as with a class named
        // MenuActivity$1.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getClass().getName();
            if (name.startsWith(MenuActivity.class.getName() + "$")
                    || name.startsWith(OnBoardingWelcomeActivity.class.getName() + "$")) {
                // The join has no timeout, so a thread that never ends would hang the test.
                thread.join();
            }
        }
        // The threads may have posted their results to the main looper, so those posts run only
        // now.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        // Sets up the default Firebase app for the test application before any screen is built.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        MenuActivity.isPremiumVersion = false;
        // With no purchases, any subscription check in these tests comes back empty.
        BillingClient.clearPurchases();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Joins leftover threads before the premium flag is reset, so none of them can set it
        // again afterwards.
        finishAppThreads();
        MenuActivity.isPremiumVersion = false;
    }

    private String screenOpenedBy(MenuActivity menu, int viewId) {
        menu.findViewById(viewId).performClick();
        // Each call takes the next started intent, so calls must follow the order of the clicks.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreenAndHelpShowsItsText() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        assertEquals(PlayActivity.class.getName(), screenOpenedBy(menu, R.id.play_button));
        assertEquals(SettingsActivity.class.getName(), screenOpenedBy(menu, R.id.settings_button));
        assertEquals(ShopActivity.class.getName(), screenOpenedBy(menu, R.id.premium_crown_view));
        assertEquals(ShopActivity.class.getName(), screenOpenedBy(menu, R.id.premium_button));

        menu.findViewById(R.id.help_button).performClick();
        Intent help = shadowOf(menu).getNextStartedActivity();
        assertEquals(GeneralHelpActivity.class.getName(), help.getComponent().getClassName());
        GeneralHelpActivity helpScreen = Robolectric.buildActivity(GeneralHelpActivity.class, help).setup().get();
        TextView helpText = helpScreen.findViewById(R.id.general_help_text_view);
        assertEquals(helpScreen.getString(R.string.general_help_text), helpText.getText().toString());
    }

    @Test
    public void rateButtonShowsAfterADayAndToastsWithoutStoreAndBackAsksToExit() {
        // First launch: the rate button stays hidden.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // No first-play timestamp is stored yet, so the button is GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.rate_button).getVisibility());

        // A first play two days ago is more than a day back, so the next menu shows the button.
        prefs.edit().putLong(MenuActivity.KEY_FIRST_PLAY_TIMESTAMP, System.currentTimeMillis() - TWO_DAYS).commit();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // When this is on, starting an activity that nothing resolves fails, so the store intent
        // from the rate click leads to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View rate = menu.findViewById(R.id.rate_button);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals("Unable to perform task. No third party application found.", ShadowToast.getTextOfLatestToast());

        // Back shows a confirmation dialog and does not close the menu.
        menu.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you wish to exit?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void subscriptionCheckRunsOnceADayAndTurnsPremiumOffWithoutPurchase() throws InterruptedException {
        // Checked an hour ago: no new check, premium stays on.
        long recent = System.currentTimeMillis() - 60 * 60 * 1000L;
        // A check one hour ago is within a day, and with premium stored as on, the crown is
        // hidden.
        prefs.edit().putBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, true)
                .putLong(MenuActivity.KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP, recent).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.premium_crown_view).getVisibility());
        finishAppThreads();
        assertTrue(prefs.getBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, false));
        // The timestamp did not change, which shows that no check ran.
        assertEquals(recent, prefs.getLong(MenuActivity.KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP, 0));

        // Checked two days ago, no purchase comes back: premium goes off and the crown returns.
        long old = System.currentTimeMillis() - TWO_DAYS;
        // A check two days ago is older than a day, so the next menu runs a new check, and it
        // finds no purchase.
        prefs.edit().putLong(MenuActivity.KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP, old).commit();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        finishAppThreads();
        assertFalse(MenuActivity.isPremiumVersion);
        assertFalse(prefs.getBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, true));
        // The check stores a new timestamp, which is later than the old one.
        assertTrue(prefs.getLong(MenuActivity.KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP, 0) > old);
        // Pausing and resuming lets the screen show the crown and premium button again, now that
        // the check has turned premium off.
        controller.pause().resume();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.premium_crown_view).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.premium_button).getVisibility());
    }
}
