// Stand-in for the FMOD audio engine's Java side. The effects are played by
// VoiceChangeUtils on Android's own media classes, so there is no engine to start or stop.
package org.fmod;

import android.content.Context;

public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
