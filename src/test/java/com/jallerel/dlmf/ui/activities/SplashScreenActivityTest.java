/*
 * Checks where SplashScreenActivity sends the user: to onboarding while the onboarding flag is
 * unset, and to the menu once that flag is false. nextScreenAfterSplash builds a fresh splash each
 * time, so each call sees the preferences as they are at that moment.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Intent nextScreenAfterSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Up to 200 polls 50 ms apart, about 10 s of real time, idling the main looper each time,
        // because the next screen may be started only after setup has returned.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("the splash opened no screen");
    }

    @Test
    public void newUserReachesOnboardingAndReturningUserReachesMenu() throws Exception {
        assertEquals(OnBoardingWelcomeActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());

        // commit() writes synchronously, so the second splash already reads onboarding as done.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(MenuActivity.KEY_HAS_NOT_DONE_ONBOARDING, false).commit();
        assertEquals(MenuActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }
}
