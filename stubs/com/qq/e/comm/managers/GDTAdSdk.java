// Stand-in for the GDT ad SDK's entry point. No ad service is reached: init only remembers the
// app id, and every ad request made afterwards answers "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    /** The "no ad" answer every request gets, posted as an SDK that found none would. */
    public static com.qq.e.comm.util.AdError noAd() {
        return new com.qq.e.comm.util.AdError(5004, appId == null ? "SDK not initialised" : "no ad");
    }
}
