// Stand-in for the FMOD audio engine's Java side. The effects are played by
// VoiceChangeUtils on Android's own media classes, so there is no engine to start or stop.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context context;

    public static void init(Context context) {
        FMOD.context = context.getApplicationContext();
    }

    public static void close() {
        context = null;
    }
}
