// Stand-in for Google Mobile Ads, which no package registry serves: the error every ad load of the
// stand-in ends with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
