// Stand-in for the AdMob mediation adapter class (its class object keys an AdRequest's network extras).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
