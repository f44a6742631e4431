/*
 * Stand-in for the Naver Game SDK's NNGLink (the SDK is not served by any registry here).
 * It keeps the ids it was initialised with and records the lounge that startHome opened,
 * instead of showing Naver's lounge screen.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;

public class NNGLink {

    private static String sLoungeId;
    private static String sOpenedLounge;

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        if (loungeId == null || clientId == null || clientSecret == null) {
            throw new IllegalArgumentException("lounge id, client id and client secret are required");
        }
        sLoungeId = loungeId;
    }

    public static void startHome(Activity activity) {
        if (sLoungeId == null) {
            throw new IllegalStateException("NNGLink.initModule was not called");
        }
        sOpenedLounge = sLoungeId;
    }

    /**
     * The lounge the last startHome opened, or null.
     */
    public static String getOpenedLounge() {
        return sOpenedLounge;
    }
}
