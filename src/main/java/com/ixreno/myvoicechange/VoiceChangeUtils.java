package com.ixreno.myvoicechange;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.EnvironmentalReverb;
import android.os.Build;
import android.util.Log;

/**
 * Plays a file with one of the eight voice effects on Android's own media classes: pitch and speed
 * through PlaybackParams, the echoes through an EnvironmentalReverb on the output mix, and the
 * trembling by swinging the volume while playback runs.
 */
public class VoiceChangeUtils {
    private static final int MODE_JINGSONG = 3;
    private static final int MODE_KONGLING = 5;
    private static final int MODE_SHANGU = 7;

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /** Speed and pitch by mode: 原声, 萝莉, 大叔, 惊悚, 搞怪, 空灵, 老人, 山谷. */
    private static final float[][] SPEED_PITCH = {
            {1f, 1f}, {1f, 1.8f}, {1f, 0.7f}, {1f, 1f}, {1.5f, 1.4f}, {1f, 1f}, {0.75f, 0.8f}, {1f, 1f}};

    private static volatile boolean playing = false;
    private static volatile boolean isContinue = true;

    public static boolean isPlaying() {
        return playing;
    }

    /** false asks the playback under way to stop. */
    public static void setContinue(boolean value) {
        isContinue = value;
    }

    /**
     * Plays path, a file path or file:///android_asset/NAME, with the effect of mode, and returns
     * when playback ends or has been asked to stop.
     */
    public static void fix(String path, int mode) {
        playing = true;
        isContinue = true;
        MediaPlayer player = new MediaPlayer();
        EnvironmentalReverb reverb = null;
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                AssetFileDescriptor afd = MyApp.getInstance().getAssets().openFd(path.substring(ASSET_PREFIX.length()));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepare();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(SPEED_PITCH[mode][0]).setPitch(SPEED_PITCH[mode][1]));
            }
            if (mode == MODE_KONGLING || mode == MODE_SHANGU) {
                reverb = createReverb(mode == MODE_SHANGU);
                player.attachAuxEffect(reverb.getId());
                player.setAuxEffectSendLevel(1f);
            }
            player.start();
            while (isContinue && player.isPlaying()) {
                if (mode == MODE_JINGSONG) {
                    // Six swings a second between 0.2 and 1.
                    float volume = 0.6f + 0.4f * (float) Math.sin(player.getCurrentPosition() * 2 * Math.PI * 6 / 1000);
                    player.setVolume(volume, volume);
                }
                Thread.sleep(20);
            }
            player.stop();
        } catch (Exception e) {
            Log.e("VoiceChangeLog", "playing " + path + " failed", e);
        } finally {
            player.release();
            if (reverb != null) {
                reverb.release();
            }
            playing = false;
        }
    }

    /** An ethereal hall, or for the valley a long, late echo. */
    private static EnvironmentalReverb createReverb(boolean valley) {
        EnvironmentalReverb reverb = new EnvironmentalReverb(0, 0);
        reverb.setRoomLevel((short) 0);
        reverb.setDecayTime(valley ? 8000 : 3000);
        reverb.setReflectionsDelay(valley ? 300 : 40);
        reverb.setReverbDelay(valley ? 100 : 30);
        reverb.setReverbLevel((short) (valley ? 1000 : 0));
        reverb.setDiffusion((short) (valley ? 300 : 1000));
        reverb.setEnabled(true);
        return reverb;
    }
}
