// Stand-in for Google Mobile Ads, which no package registry serves: the class an ad request names
// its extras bundle for. The stand-in serves no ads, so it has nothing in it.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
