// Stand-in for Google Mobile Ads, which no package registry serves. Initialising calls its
// listener on the main thread; the app volume and request configuration are kept. No ad is ever
// served (see InterstitialAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float appVolume = 1.0f;
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /**
     * Does nothing in this stub, unlike Google Mobile Ads, which starts initialising the SDK.
     */
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
