/*
 * Keeps static per-provider percentages and cutoffs, shared by all callers, and picks an
 * interstitial through selectAd. Each call draws a number from 0 to 99 and compares it with the
 * AdMob cutoff. The AdMob interstitial is created on first need, reused on later calls and marked
 * selected when it is chosen.
 */
package com.mivorio.dev245803.app282511;

import java.util.Random;

public final class AdPercentageManager {
    private static int adMobCutOff;
    private static NoOpInterstitial interstitialStub;
    private static AdProvider secondaryAdProvider;
    private static AdConfig adConfig;
    private static int tapgagePercentage;
    private static int mobPartnerPercentage;
    private static int appBrainPercentage;
    private static int adMobPercentage;
    private static int millennialMediaPercentage;
    private static int mobileCorePercentage;
    private static int tapgageCutOff;
    private static int mobPartnerCutOff;
    private static int appBrainCutOff;
    private static int millennialMediaCutOff;
    private static int mobileCoreCutOff;
    private static boolean initialized;
    private static AdMobInterstitial primaryAd;
    private static AdFallback fallbackAd;

    static {
        // Every percentage and cutoff starts at -1; selectAd overwrites the AdMob pair before it
        // compares.
        tapgagePercentage = -1;
        mobPartnerPercentage = -1;
        appBrainPercentage = -1;
        adMobPercentage = -1;
        millennialMediaPercentage = -1;
        mobileCorePercentage = -1;
        tapgageCutOff = -1;
        mobPartnerCutOff = -1;
        appBrainCutOff = -1;
        adMobCutOff = -1;
        millennialMediaCutOff = -1;
        mobileCoreCutOff = -1;
        initialized = false;
        interstitialStub = null;
        secondaryAdProvider = null;
        primaryAd = null;
        fallbackAd = null;
    }

    public static InterstitialAd selectAd() {
        int adProviderSelector = new Random().nextInt(100);
        if (adMobPercentage != 100) {
            // AdMob's share is forced to 100 on every call, whatever value was stored.
            adMobPercentage = 100;
        }

        if (!initialized) {
            // While not initialized, the cutoff follows that percentage, so it becomes 100.
            adMobCutOff = adMobPercentage;
        }

        InterstitialAd adToShow = null;

        // With cutoff 100, every draw from 0 to 99 passes (for example 99 < 100), so AdMob is
        // chosen.
        if (adProviderSelector < adMobCutOff) {
            if (primaryAd == null) {
                primaryAd = new AdMobInterstitial("ca-app-pub-0000000000000000/0000000000");
            }

            adToShow = primaryAd;
        }

        // adToShow stays null when the draw misses the cutoff, so callers must handle a null
        // result.
        if (adToShow != null) {
            adToShow.selected = true;
        }

        return adToShow;
    }

    static void cacheAds() {
    }

    static void clearAdConfig() {
        if (adConfig != null) {
            AdConfig config = adConfig;
        }
    }

    static void loadAds() {
    }

    static void initAds() {
    }

    static void showAds() {
    }

    static void resetAdConfig() {
        if (adConfig != null) {
            AdConfig config = adConfig;
        }
    }
}
