/*
 * Robolectric tests that drive the settings area with real clicks. Each test starts
 * VoiceChangeActivity and taps a row, checks that the started intent names the expected activity,
 * then builds that activity from the same intent. Stored choices go through an SPUtil on the test
 * application's "recorder" preferences. The tests set these before a screen opens and read them
 * after clicks. Dialogs, toasts and started intents are read back from Robolectric shadows.
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.Utils;
import com.zlw.main.recorderlib.RecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, help, terms, privacy and feedback, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests seed and check values through this, so it must name the same preferences store the
     * screens read and write.
     */
    private final SPUtil spUtil = new SPUtil(app, "recorder");

    /** Taps the view as a person would, past Utils.isFastDoubleClick's window, and returns what it started. */
    private static Intent tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(800);
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so any activity it started is
        // recorded before it is read back.
        ShadowLooper.idleMainLooper();
        // Gives null when the click started nothing, which the feedback test relies on for empty
        // text.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails here with both class names if the tap opened another screen; an intent without an
        // explicit component would throw instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private VoiceChangeActivity main() {
        return Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
    }

    @Test
    public void settingsShowStoredChoicesAndKeepNewOnes() throws Exception {
        // Index 1 is stored for both choices, so the rows should show "wav" and the 24 kHz label;
        // index 0 is shown as "mp3" further down.
        spUtil.setRecordTypeCount(1);
        spUtil.setRecordQualityCount(1);
        SettingsActivity settings = start(SettingsActivity.class, tap(main(), R.id.linear_setting));
        assertEquals(Utils.getStorageDir(), text(settings, R.id.tv_storage_2));
        assertEquals("wav", text(settings, R.id.setting_voice_type_tv_2));
        assertEquals("标准（采样率24kHz）", text(settings, R.id.tv_setting_quality_tv_2));

        // Tapped twice: the first tap turns cycle play on with the toggle_on background, and the
        // second turns the stored flag off again.
        tap(settings, R.id.toggle_cycle_play);
        assertTrue(spUtil.isCyclePlay());
        assertEquals(R.drawable.toggle_on, shadowOf(settings.findViewById(R.id.toggle_cycle_play).getBackground()).getCreatedFromResId());
        tap(settings, R.id.toggle_cycle_play);
        assertFalse(spUtil.isCyclePlay());

        tap(settings, R.id.setting_voice_type_rl);
        // The first item of the type list is index 0, which stores 0 and shows "mp3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, spUtil.getRecordTypeCount());
        assertEquals("mp3", text(settings, R.id.setting_voice_type_tv_2));
        tap(settings, R.id.setting_voice_quality_rl);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, spUtil.getRecordQualityCount());
        assertEquals("普通（采样率8kHz）", text(settings, R.id.tv_setting_quality_tv_2));
        // Changing the quality also sets the flag that asks for a fresh recorder config.
        assertTrue(spUtil.needFreshConfig());
    }

    @Test
    public void typeAndQualityAreRefusedWhileRecording() throws Exception {
        // Both permissions are granted so the microphone button really starts a recording rather
        // than asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VoiceChangeActivity main = main();
        main.findViewById(R.id.mkf_btn).performClick();
        SettingsActivity settings = start(SettingsActivity.class, tap(main, R.id.linear_setting));
        RecordManager.getInstance().stop();
        // Kept so the last check can show that neither row opened a new choice list.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int row : new int[] {R.id.setting_voice_type_rl, R.id.setting_voice_quality_rl}) {
            // Cleared on each pass so the dialog read below is the tip from this row, not from the
            // one before.
            ShadowDialog.reset();
            tap(settings, row);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) tip.findViewById(R.id.txt_msg)).getText().toString().contains("需要在非录音状态才能更改"));
        }
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Nothing stored the type in this test, and the refused tap left it at 0.
        assertEquals(0, spUtil.getRecordTypeCount());
    }

    @Test
    public void rowsAndLinksOpenTheirScreensAndBackClosesThem() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, tap(main(), R.id.linear_setting));
        Activity clause = start(UserClauseActivity.class, tap(settings, R.id.clause_btn));
        assertEquals("用户协议", text(clause, R.id.title));
        assertTrue(text(clause, R.id.user_clause_content).contains("服务内容"));
        tap(clause, R.id.back);
        assertTrue(clause.isFinishing());
        Activity privacy = start(PrivacyActivity.class, tap(settings, R.id.privacy_btn));
        assertEquals("隐私政策", text(privacy, R.id.title));
        assertTrue(text(privacy, R.id.privacy_content).contains("麦克风"));
        assertEquals("意见反馈", text(start(FeedbackActivity.class, tap(settings, R.id.setting_feedback)), R.id.title));

        // The splash screen shows a dialog whose privacy link must start PrivacyActivity.
        Activity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        Thread.sleep(800);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_privacy).performClick();
        start(PrivacyActivity.class, shadowOf(splash).getNextStartedActivity());

        Activity help = start(UserGuiderActivity.class, tap(main(), R.id.list_iv));
        assertEquals("使用帮助", text(help, R.id.title));
        assertEquals("3 选择变声文件", text(help, R.id.privacy_content_tv6));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheRest() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty text starts no activity and shows only a toast.
        assertNull(tap(feedback, R.id.feedback_send));
        assertEquals("反馈内容不可为空哦，请重试。", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("录音很好用");
        Intent chooser = tap(feedback, R.id.feedback_send);
        // The send intent is wrapped in a chooser, so the ACTION_SEND intent with the typed text
        // is read from the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("录音很好用", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
