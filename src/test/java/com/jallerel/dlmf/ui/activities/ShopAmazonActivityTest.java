/*
 * Checks that each button of ShopAmazonActivity starts a view intent for its own address: the pro
 * button opens the app's store page, and the terms button opens the privacy policy page.
 * getNextStartedActivity hands out started intents in order and removes each one it returns.
 * Reading once right after each click therefore pairs every intent with its button.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallerel.dlmf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopAmazonActivityTest {

    @Test
    public void buttonsOpenStoreAndTermsLinks() {
        ShopAmazonActivity shop = Robolectric.buildActivity(ShopAmazonActivity.class).setup().get();

        shop.findViewById(R.id.amazon_pro_button).performClick();
        Intent store = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=APP_PACKAGE_PLACEHOLDER", store.getDataString());

        shop.findViewById(R.id.terms_of_use_button).performClick();
        Intent terms = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://shop-app.example/privacypolicy.html", terms.getDataString());
    }
}
