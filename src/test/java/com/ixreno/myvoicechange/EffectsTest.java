/*
 * Checks the voice effects under Robolectric: the Player shadow records what each MediaPlayer is
 * given, the create listener collects the shadows in creation order, and the helpers poll until a
 * playback runs or VoiceChangeUtils reports that it has ended. One test taps the main screen's
 * effect buttons for both the bundled sample and the stored voice-change file; the other runs fix
 * for each of the eight modes on its own thread, checks speed, pitch, reverb and volume, and stops
 * it with setContinue(false).
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The eight effect buttons and the rules of VoiceChangeUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTest.Player.class)
public class EffectsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because players are created on playback threads while the test thread
     * reads it.
     */
    static final List<Player> players = new CopyOnWriteArrayList<>();

    /** Keeps what a device's player is given and Robolectric's drops: speed, pitch, reverb, asset length. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Volatile since it is written on the playback thread and polled from the test thread.
         */
        volatile PlaybackParams params;
        /**
         * Stays -1 unless the player is given a file descriptor, so players given a path keep it.
         */
        long assetLength = -1;
        boolean reverb;
        /** While set, a released player holds its thread, so its playback still counts as running. */
        static volatile CountDownLatch releaseGate;

        @Override
        @Implementation
        protected void _release() {
            CountDownLatch gate = releaseGate;
            try {
                if (gate != null) {
                    // The wait is capped at three seconds, so a gate that is never counted down
                    // cannot hang the run.
                    gate.await(3, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            super._release();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        @Override
        @Implementation
        protected void attachAuxEffect(int effectId) {
            reverb = true;
        }

        @Override
        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            assetLength = length;
            super.setDataSource(fd, offset, length);
        }
    }

    @Before
    public void setUp() {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add((Player) shadow));
        // Every source reports a 60 s duration, so a playback keeps running until the test stops
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Waits until the n-th player plays, and returns it. */
    static Player playing(int n) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds; the params check also waits until
        // the effect settings have been recorded, not just the start.
        for (int i = 0; i < 300; i++) {
            if (players.size() >= n && players.get(n - 1).getState() == ShadowMediaPlayer.State.STARTED
                    && players.get(n - 1).params != null) {
                return players.get(n - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no playback " + n);
    }

    static void awaitStopped() throws InterruptedException {
        for (int i = 0; i < 300 && VoiceChangeUtils.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertFalse(VoiceChangeUtils.isPlaying());
    }

    @Test
    public void buttonsPlayTheSampleOrTheVoiceChangeFileWithTheirEffect() throws Exception {
        VoiceChangeActivity activity = Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
        activity.findViewById(R.id.iv_girl).performClick();
        Player girl = playing(1);
        try (AssetFileDescriptor sample = app.getAssets().openFd("zp.wav")) {
            // Equal lengths show that the girl button played the bundled sample through an asset
            // descriptor.
            assertEquals(sample.getLength(), girl.assetLength);
        }
        assertEquals(1.8f, girl.params.getPitch(), 0.001f);

        SPUtil spUtil = new SPUtil(app, "recorder");
        // With two recordings and position 1 counted from the newest, the voice-change file is
        // old.mp3, stored index 2 - 1 - 1 = 0.
        spUtil.setData(Arrays.asList(
                new DataHolder("old.mp3", "", "", "", "/rec/old.mp3", "mp3", false),
                new DataHolder("new.mp3", "", "", "", "/rec/new.mp3", "mp3", false)));
        spUtil.setCurBianPos(1);
        // Marked for reload so that the screen built next reads this list.
        spUtil.setNeedFreshConfig(true);
        activity = Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
        // Holding the girl player's release keeps its fix call inside its finally block, so
        // isPlaying stays true while the tap runs.
        Player.releaseGate = new CountDownLatch(1);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.findViewById(R.id.iv_uncle).performClick();
        // Joins each thread the tap started, so its work is over before the players are counted.
        for (Thread tap : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(tap)) {
                tap.join(3000);
            }
        }
        // The tap's thread found the sample still playing, so the tap only stopped it.
        assertEquals(1, players.size());
        Player.releaseGate.countDown();
        Player.releaseGate = null;
        // Opening the gate lets the sample's fix finish; only then has its player ended.
        awaitStopped();
        assertEquals(ShadowMediaPlayer.State.END, girl.getState());
        activity.findViewById(R.id.iv_uncle).performClick();
        Player uncle = playing(2);
        assertEquals(DataSource.toDataSource("/rec/old.mp3"), uncle.getDataSource());
        assertEquals(0.7f, uncle.params.getPitch(), 0.001f);
        VoiceChangeUtils.setContinue(false);
        awaitStopped();
    }

    @Test
    public void eachModeHasItsEffectAndStopsWhenAsked() throws Exception {
        // The same table as SPEED_PITCH in VoiceChangeUtils, indexed by mode.
        float[][] speedPitch = {{1, 1}, {1, 1.8f}, {1, 0.7f}, {1, 1}, {1.5f, 1.4f}, {1, 1}, {0.75f, 0.8f}, {1, 1}};
        for (int mode = 0; mode < 8; mode++) {
            final int m = mode;
            Thread thread = new Thread(() -> VoiceChangeUtils.fix("/rec/a.wav", m));
            thread.start();
            // players is not cleared inside the loop, so the player for mode m is the (m + 1)-th
            // one created.
            Player player = playing(mode + 1);
            assertEquals(speedPitch[mode][0], player.params.getSpeed(), 0.001f);
            assertEquals(speedPitch[mode][1], player.params.getPitch(), 0.001f);
            assertEquals("reverb in mode " + mode, mode == 5 || mode == 7, player.reverb);
            if (mode == 3) {
                // Mode 3 swings the volume while it plays, so the left volume has moved off 1.
                assertNotEquals(1f, player.getLeftVolume(), 0.01f);
            }
            // Asks the loop in fix to stop; join then waits up to three seconds for it to release
            // the player.
            VoiceChangeUtils.setContinue(false);
            thread.join(3000);
            assertFalse(VoiceChangeUtils.isPlaying());
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }
}
