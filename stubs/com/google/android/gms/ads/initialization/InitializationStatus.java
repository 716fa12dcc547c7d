// Stand-in for Google Mobile Ads, which no package registry serves: handed to the listener when
// the stand-in MobileAds has initialised. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
