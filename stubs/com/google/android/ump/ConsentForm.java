// Stand-in for the User Messaging Platform, which no package registry serves. The stand-in has no
// consent form to load (see UserMessagingPlatform), so none of these is ever made.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);
}
