// Stand-in for the GDT ad SDK's entry point. No ad service is reached, so there is nothing to
// start: every ad request made afterwards answers "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public static void init(Context context, String appId) {
    }
}
