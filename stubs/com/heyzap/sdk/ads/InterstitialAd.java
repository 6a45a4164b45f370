/*
 * Stand-in for the Heyzap ad SDK's InterstitialAd: an ad service that no registry serves. It holds
 * only the member that the app calls. No ad is ever loaded here, so none is ever ready.
 */
package com.heyzap.sdk.ads;

public class InterstitialAd {

    public static boolean isAvailable() {
        return false;
    }
}
