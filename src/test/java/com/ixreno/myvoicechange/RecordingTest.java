/*
 * Robolectric tests of recording on VoiceChangeActivity, with audio supplied by the fake
 * microphone Mic. setUp makes Mic the source of every ShadowAudioRecord, noting the sample rate
 * each one asks for, and grants the recording and storage permissions. stopRecorder stops the
 * shared RecordManager so that no recording outlives its test. Settings such as record type and
 * quality are written to the "recorder" preferences before open() builds the activity. The usual
 * path clicks record, feeds samples, and waits until the recorder has drained them. It then pauses
 * and saves through the name dialog, and checks the file bytes, the stored list, the toasts and
 * the status text.
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.Utils;
import com.zlw.main.recorderlib.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Recording on the main screen: record, pause, continue, save, discard, import, back. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtil spUtil = new SPUtil(app, "recorder");
    private final Mic mic = new Mic();
    private VoiceChangeActivity activity;

    /** The microphone: hands out what the test feeds it, then nothing. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Every byte ever fed, kept so the saved file can be compared with the whole input.
         */
        private final ByteArrayOutputStream fed = new ByteArrayOutputStream();
        /**
         * Bytes not yet handed out; this starts empty, so reads return 0 until the first feed.
         */
        private byte[] pending = new byte[0];
        /**
         * Written by the source provider, which may run off the test thread, and read by the test;
         * volatile makes the latest value visible.
         */
        volatile int sampleRate;

        /**
         * Builds count 16-bit samples of a sine with amplitude 8000 and a step of 0.05 radians;
         * seed shifts the phase so two feeds differ. For example, count 3000 gives 6000 bytes.
         */
        synchronized void feed(int count, int seed) throws InterruptedException {
            byte[] samples = new byte[count * 2];
            for (int i = 0; i < count; i++) {
                short s = (short) (8000 * Math.sin((i + seed) * 0.05));
                // The low byte comes first and then the high byte, which is the little-endian
                // order WAV PCM data uses.
                samples[2 * i] = (byte) s;
                samples[2 * i + 1] = (byte) (s >> 8);
            }
            fed.write(samples, 0, samples.length);
            // This replaces any unread remainder rather than appending to it, so callers wait with
            // awaitRead before feeding again.
            pending = samples;
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // This never blocks, whatever isBlocking says: it returns 0 when nothing is pending. A
            // read of size 1024 against 6000 pending bytes returns 1024 and leaves 4976.
            int n = Math.min(size, pending.length);
            System.arraycopy(pending, 0, data, offset, n);
            pending = Arrays.copyOfRange(pending, n, pending.length);
            return n;
        }

        void awaitRead() throws InterruptedException {
            // Polls at most 500 times every 10 ms, about five seconds in all, and then goes on
            // without failing.
            for (int i = 0; i < 500 && pendingLength() > 0; i++) {
                Thread.sleep(10);
            }
            // Once pending is empty, the extra 30 ms gives the reader time to pass on the last
            // chunk it took.
            Thread.sleep(30);
        }

        /**
         * Synchronized so that the test thread sees the value last set by the reading thread.
         */
        private synchronized int pendingLength() {
            return pending.length;
        }
    }

    @Before
    public void setUp() {
        // The provider runs for each AudioRecord created, so the recorded rate belongs to the
        // latest one.
        ShadowAudioRecord.setSourceProvider(record -> {
            mic.sampleRate = record.getSampleRate();
            return mic;
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopRecorder() {
        // RecordManager.getInstance() returns one shared instance, so a running recorder would
        // otherwise carry into the next test.
        RecordManager.getInstance().stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status_tv)).getText().toString();
    }

    private void recordAndPause(int samples) throws Exception {
        click(R.id.mkf_btn);
        mic.feed(samples, 0);
        mic.awaitRead();
        // Pausing only after awaitRead ensures the fed samples have reached the recorder.
        click(R.id.zanting_btn);
    }

    /** Opens the name dialog, enters name and confirms; the dialog stays open on a refusal. */
    private AlertDialog save(String name) {
        click(R.id.save_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void recordPauseContinueAndSaveKeepsTheSamplesAndListsTheFile() throws Exception {
        // Type count 1 gives WAV, as the saved voice1.wav shows; the default type gives mp3, as
        // the other tests show.
        spUtil.setRecordTypeCount(1);
        open();
        click(R.id.mkf_btn);
        assertEquals("正在录音...", status());
        // The chronometer follows the looper clock: two seconds read as "00:00:02".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.chronometerTv)).getText().toString());
        mic.feed(3000, 0);
        mic.awaitRead();
        click(R.id.zanting_btn);
        assertEquals("录音暂停", status());
        click(R.id.right_btn);
        assertEquals("正在录音...", status());
        mic.feed(2000, 7);
        mic.awaitRead();
        click(R.id.zanting_btn);

        String path = Utils.getStorageDir() + "voice1.wav";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        AlertDialog dialog = save("voice1");
        assertFalse(dialog.isShowing());
        // The file holds a 44-byte header followed by exactly the 5000 fed samples (10000 bytes)
        // in order, so pausing and continuing neither drop nor repeat data.
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        assertArrayEquals(mic.fed.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
        List<DataHolder> list = spUtil.getData();
        assertEquals(1, list.size());
        assertEquals("voice1.wav", list.get(0).getName());
        assertEquals(path, list.get(0).getAbs_path());
        assertEquals("00:02", list.get(0).getTime_span());
        assertEquals("wav", list.get(0).getFile_type());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("录音文件已保存成功"));
        assertEquals("准备录音", status());
    }

    @Test
    public void discardDeletesTheRecording() throws Exception {
        open();
        recordAndPause(1000);
        // While paused, the recording already exists as the only file in the storage directory.
        File[] before = new File(Utils.getStorageDir()).listFiles();
        assertEquals(1, before.length);
        click(R.id.left_btn);
        // The discard confirmation is the support library's AlertDialog, a different class from
        // the name dialog's android.app.AlertDialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(before[0].exists());
        assertTrue(spUtil.getData().isEmpty());
        assertEquals("准备录音", status());
    }

    @Test
    public void saveRefusesAnEmptyOrTakenName() throws Exception {
        open();
        new File(Utils.getStorageDir()).mkdirs();
        // With the default mp3 type, the name "taken" maps to this existing file.
        new File(Utils.getStorageDir() + "taken.mp3").createNewFile();
        recordAndPause(500);
        AlertDialog dialog = save("");
        assertEquals("文件名称不可为空哦，请重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Dismisses the refused dialog before save opens a fresh one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog = save("taken");
        assertEquals("taken.mp3已存在，请换名重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(spUtil.getData().isEmpty());
    }

    @Test
    public void mp3RecordingIsMp3FramesAtTheDefault48kHz() throws Exception {
        open();
        recordAndPause(4800);
        String path = Utils.getStorageDir() + "m.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        save("m");
        byte[] mp3 = Files.readAllBytes(new File(path).toPath());
        // 4800 samples at 48000 Hz make 0.1 s, matching the 100 ms duration registered above.
        assertEquals(48000, mic.sampleRate);
        // Frame sync, MPEG-1 layer III, then the sample-rate bits of 48 kHz.
        assertEquals(0xFF, mp3[0] & 0xFF);
        // Masking with 0xFE drops the protection bit; 0xFA then means MPEG-1, layer III.
        assertEquals(0xFA, mp3[1] & 0xFE);
        // Bits 3 and 2 of the third header byte are the sample-rate index, and for MPEG-1 index 1
        // is 48 kHz.
        assertEquals(1, (mp3[2] >> 2) & 3);
    }

    @Test
    public void qualitySettingChoosesTheSampleRate() throws Exception {
        spUtil.setRecordTypeCount(1);
        // Quality count 1 selects 24000 Hz, as the asserts below check.
        spUtil.setRecordQualityCount(1);
        open();
        recordAndPause(100);
        assertEquals(24000, mic.sampleRate);
        byte[] wav = Files.readAllBytes(new File(Utils.getStorageDir()).listFiles()[0].toPath());
        // WAV header bytes 24 to 27 hold the sample rate little-endian; the top byte is zero for
        // 24000, so three bytes are enough.
        assertEquals(24000, (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8 | (wav[26] & 0xFF) << 16);
    }

    @Test
    public void firstOpenImportsStoredFilesOldestFirstSkippingEmptyOnes() throws Exception {
        String dir = Utils.getStorageDir();
        new File(dir).mkdirs();
        // The set mixes an upper-case WAV extension, an empty mp3 and a non-audio file, and only
        // b.mp3 and a.WAV are imported.
        String[] names = {"b.mp3", "a.WAV", "empty.mp3", "notes.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir + names[i]);
            // 2048 bytes later appear as "2KB"; the empty file gets zero bytes.
            Files.write(f.toPath(), names[i].startsWith("empty") ? new byte[0] : new byte[2048]);
            // Modification times step one second apart in array order, so b.mp3 is the oldest and
            // comes first in the list.
            f.setLastModified(1_600_000_000_000L + i * 1000);
            // 61000 ms is shown as "01:01".
            ShadowMediaMetadataRetriever.addMetadata(dir + names[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        }
        open();
        List<DataHolder> list = spUtil.getData();
        assertEquals(2, list.size());
        assertEquals("b.mp3", list.get(0).getName());
        assertEquals("a.WAV", list.get(1).getName());
        assertEquals("wav", list.get(1).getFile_type());
        assertEquals("2KB", list.get(1).getFile_size());
        assertEquals("01:01", list.get(1).getTime_span());
        // The import is done only on first open, and the flag is cleared afterwards.
        assertFalse(spUtil.isFirstOpen());
    }

    @Test
    public void backTwiceLeavesOrGoesHomeWhileRecording() throws Exception {
        open();
        activity.onBackPressed();
        assertEquals("再按一次退出变声器", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2.1 s makes the next press count as a first press again, as the assertion after
        // it shows.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        open();
        recordAndPause(100);
        // While a recording is paused, the double press sends the app home through a CATEGORY_HOME
        // intent instead of finishing.
        activity.onBackPressed();
        assertEquals("再按一次回到主界面", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
