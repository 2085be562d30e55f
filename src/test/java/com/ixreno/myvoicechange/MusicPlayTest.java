/*
 * Robolectric tests for the player screen, reached from the list screen the way a user would reach
 * it. setUp writes an empty song file and a two-entry list into the "recorder" preferences. It
 * registers 3000 ms of media info for that file and collects the shadow of every MediaPlayer
 * created into players. It binds MusicService in-process, so the activity's bindService receives
 * the real binder. It then clicks the first list row and starts MusicPlayActivity with the intent
 * the list produced. The tests press the play button and advance the main looper's clock, then
 * check player state, icon, SeekBar progress, time labels, cycle play and sharing.
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The player: MusicService with its MusicControl, driven by MusicPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preference name the app's screens read.
     */
    private final SPUtil spUtil = new SPUtil(app, "recorder");
    /**
     * The create listener adds shadows in creation order, so index 0 is the first player the app
     * makes, and the size shows whether a new player was created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String path;
    private MusicPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        // The directory must exist before createNewFile, which throws IOException otherwise.
        new File(Utils.getStorageDir()).mkdirs();
        path = Utils.getStorageDir() + "song.mp3";
        new File(path).createNewFile();
        // Row 0, clicked below, opens song.mp3, the second entry stored here, as the labels
        // asserted in the first test show.
        spUtil.setData(Arrays.asList(
                new DataHolder("old.mp3", "2026-01-01 10:00:00", "1KB", "00:09", Utils.getStorageDir() + "old.mp3", "mp3", false),
                new DataHolder("song.mp3", "2026-01-02 10:00:00", "12.5KB", "00:03", path, "mp3", false)));
        // The info gives a duration of 3000 ms and no preparation delay, so the empty file plays
        // as a three-second track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Every player created from here on is recorded, including those made when playback
        // restarts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Without this mapping, bindService under Robolectric finds no service; onBind is called
        // with a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        // Main screen → 管理 → the newest row, as a person opens the player.
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        Thread.sleep(800); // past Utils.isFastDoubleClick's window
        // The click passes a null view, position 0 and id 0.
        list.<android.widget.ListView>findViewById(R.id.item_list).performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        activity = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        // Drains posted work, such as the service connection callback, before any test touches the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon can
        // be compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.musicplay)).getDrawable()).getCreatedFromResId();
    }

    private void press() {
        activity.findViewById(R.id.musicplay).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsPausesContinuesShowsProgressAndResetsAtTheEnd() {
        assertEquals("录音名称：song.mp3", text(R.id.music_name));
        assertEquals("文件大小：12.5KB", text(R.id.file_size));
        assertEquals("文件路径：" + path, text(R.id.file_abs_path));
        assertEquals("创建时间：2026-01-02 10:00:00", text(R.id.create_time));
        assertEquals("录音时长：00:03 s", text(R.id.music_length));

        press();
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.drawable.pause_btn_bai, image());
        // Advancing the looper clock by 1200 ms also moves the shadow player's position. The 1000
        // to 1500 window below allows for the update period of the progress ticks.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        SeekBar bar = activity.findViewById(R.id.MusicProgress);
        assertEquals(3000, bar.getMax());
        assertTrue(bar.getProgress() > 1000 && bar.getProgress() < 1500);
        // At roughly 1200 ms the current label reads 00:02, and the 3000 ms total reads 00:03.
        assertEquals("00:02", text(R.id.playcurrenttime));
        assertEquals("00:03", text(R.id.playtime));

        press();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.bofang_btn_bai, image());
        press();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Three more seconds run past the 3000 ms end, so completion resets the bar, the label and
        // the icon. With cycle play off, no second player is created.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(R.id.playcurrenttime));
        assertEquals(R.drawable.bofang_btn_bai, image());
        assertEquals(1, players.size());
    }

    @Test
    public void cyclePlayRestartsTheFileAtTheEndOnlyWhenOn() {
        press();
        // The first run ends with cycle play off, so the count stays at 1.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, players.size());

        // The flag is set after the first run ends, so only the second run's completion sees it
        // on.
        spUtil.setCyclePlay(true);
        press();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The count is three: the first player, one created by the second press, and one created
        // at the end to restart the same file.
        assertEquals(3, players.size());
        assertEquals(DataSource.toDataSource(path), players.get(2).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
        assertEquals(R.drawable.pause_btn_bai, image());
    }

    @Test
    public void lettingGoOfTheBarSeeksThere() {
        press();
        SeekBar bar = activity.findViewById(R.id.MusicProgress);
        // setProgress alone does not move the player. The seek happens in the listener's
        // onStopTrackingTouch, which the next line calls directly as letting go would.
        bar.setProgress(2000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Starting from 2000 ms, 500 ms more of playback puts the position at about 2500.
        assertTrue(bar.getProgress() > 2000 && bar.getProgress() < 2600);
        assertEquals("00:03", text(R.id.playcurrenttime));
    }

    @Test
    public void shareHandsTheFileOn() {
        activity.findViewById(R.id.music_share_iv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("audio/"));
        // The expected stream is a file URI built from the path after Utils.restorePath.
        assertEquals(Uri.fromFile(new File(Utils.restorePath(path))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
