/*
 * Loads the native ixlevan library when the class is first used and exposes its functions as
 * static calls, plus one Java check for whether ads apply.
 */
package com.ixlevan;

import android.app.Activity;

import com.telmelia.coolrom.App;

public class IxleVan {

    static {
        try {
            System.loadLibrary("ixlevan");
        } catch(Error e) {
            // A load failure is only printed, so the class still initializes and the native calls
            // fail later instead.
            e.printStackTrace();
        }
    }

    public native static String init();
    public native static void start(Activity main);
    public static boolean isAdsEnabled() {
        // True only when setup enables ads and the user has not removed them.
        return App.getInstance().getSetup().isAds() && !App.getInstance().isAdsRemoved();
    }
    public native static void LoadJSON(String json);
    public native static void LoadSetup();
    public native static void downloadROM(Activity main);
    public native static void exit(Activity main);
    public native static void register(Activity main);
    public native static void playGame(Activity main);


}
