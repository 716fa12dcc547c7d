// Stand-in for Google Mobile Ads, which no package registry serves: told when the stand-in
// MobileAds has initialised.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
