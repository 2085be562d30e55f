/*
 * Drives the recordings manager and the picker under Robolectric against real files and the
 * recorder preferences: store writes both, open builds a screen, and the helpers click, confirm
 * dialogs, open row menus and read rows. The tests cover newest-first listing, edit mode with
 * checking, select-all and delete, dropping rows whose file is gone, renaming through the row
 * menu, setting the voice-change file, and how the main screen's 原声 button follows these changes.
 * Rows count from the newest, so with n recordings row p is stored index n - 1 - p.
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recordings manager and the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTest.Player.class)
public class ItemListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtil spUtil = new SPUtil(app, "recorder");
    private final String dir = Utils.getStorageDir();
    private Activity activity;
    private ListView listView;

    /** Stores count recordings r0 (oldest) .. r{count-1} (newest), each with its file. */
    private void store(int count) throws Exception {
        // The folder is made before the files, since createNewFile fails when the parent folder is
        // missing.
        new File(dir).mkdirs();
        List<DataHolder> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            new File(dir + "r" + i + ".mp3").createNewFile();
            // Each row gets its own size text, i KB, and duration, so a row's text tells which
            // recording it shows.
            list.add(new DataHolder("r" + i + ".mp3", "2026-01-0" + (i % 9 + 1) + " 10:00:00", i + "KB", "00:0" + (i % 10),
                    dir + "r" + i + ".mp3", "mp3", false));
        }
        spUtil.setData(list);
    }

    private void open(Class<? extends Activity> type, int listId) throws InterruptedException {
        Thread.sleep(800); // past Utils.isFastDoubleClick's window for the taps that follow
        activity = Robolectric.buildActivity(type).setup().get();
        listView = activity.findViewById(listId);
    }

    private View row(int position) {
        // A fresh view from the adapter with no view to reuse, so it shows the adapter's data for
        // that position whether or not the row is on screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (DataHolder d : spUtil.getData()) {
            names.add(d.getName());
        }
        return names;
    }

    /** Opens a row's menu and picks the entry with the id. */
    private void menu(int position, int id) {
        ((ItemListActivity) activity).showPop(position);
        // showPop takes the list position, not the on-screen child index; the menu it opened is
        // the latest popup window.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog rename(String name) {
        // The rename dialog's view is its EditText; setting the text and pressing OK submits the
        // name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so that a test can check the dialog stays open after a refused name.
        return dialog;
    }

    @Test
    public void listShowsNewestFirstOrTellsThatItIsEmpty() throws Exception {
        open(ItemListActivity.class, R.id.item_list);
        // With nothing stored the list screen says so in a toast and disables edit.
        assertEquals("暂无录音记录~", ShadowToast.getTextOfLatestToast());
        assertFalse(button(R.id.edit_btn).isEnabled());

        store(3);
        open(ItemListActivity.class, R.id.item_list);
        assertEquals(3, listView.getCount());
        assertEquals("r2.mp3", rowText(0, R.id.nameTv));
        // Row 0 is r2, the newest; its time line is the date and the size joined by one space.
        assertEquals("2026-01-03 10:00:00 2KB", rowText(0, R.id.timeTv));
        assertEquals("r0.mp3", rowText(2, R.id.nameTv));
        assertTrue(button(R.id.edit_btn).isEnabled());
    }

    @Test
    public void editModeChecksSelectsAllAndDeletesTheChecked() throws Exception {
        store(3);
        // With three rows, position 2 marks r0, the oldest.
        spUtil.setCurBianPos(2);
        open(ItemListActivity.class, R.id.item_list);
        click(R.id.edit_btn);
        assertEquals("取消编辑", button(R.id.edit_btn).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox).getVisibility());
        assertFalse(button(R.id.del_btn).isEnabled());
        // In edit mode a tap toggles the row's check: the first tap enables delete, the second
        // clears the check and disables delete again.
        listView.performItemClick(null, 1, 1);
        assertTrue(button(R.id.del_btn).isEnabled());
        listView.performItemClick(null, 1, 1);
        assertFalse(button(R.id.del_btn).isEnabled());

        click(R.id.all_select_btn);
        assertEquals("取消全选", button(R.id.all_select_btn).getText().toString());
        assertTrue(button(R.id.del_btn).isEnabled());
        click(R.id.all_select_btn);
        assertEquals("全选", button(R.id.all_select_btn).getText().toString());
        assertFalse(button(R.id.del_btn).isEnabled());

        // Back in edit mode leaves edit mode and keeps the screen open.
        activity.onBackPressed();
        assertEquals("编辑", button(R.id.edit_btn).getText().toString());
        assertFalse(activity.isFinishing());

        click(R.id.edit_btn);
        // Row 0 is r2, so deleting it removes both its stored entry and its file.
        listView.performItemClick(null, 0, 0);
        click(R.id.del_btn);
        confirm();
        assertEquals(List.of("r0.mp3", "r1.mp3"), storedNames());
        assertFalse(new File(dir + "r2.mp3").exists());
        assertTrue(spUtil.needFreshConfig());

        // Deleting every row empties the store, shows the emptied toast and disables edit again.
        click(R.id.all_select_btn);
        click(R.id.del_btn);
        confirm();
        assertTrue(spUtil.getData().isEmpty());
        assertEquals("历史记录已清空~", ShadowToast.getTextOfLatestToast());
        assertFalse(button(R.id.edit_btn).isEnabled());
    }

    @Test
    public void tapOpensThePlayerOrDropsARowWhoseFileIsGone() throws Exception {
        store(3);
        // r2's file is gone, so tapping row 0, which is r2, drops that row with a toast instead of
        // opening the player.
        new File(dir + "r2.mp3").delete();
        open(ItemListActivity.class, R.id.item_list);
        listView.performItemClick(null, 0, 0);
        assertEquals("请注意：该文件已不存在，已从列表移除", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("r0.mp3", "r1.mp3"), storedNames());
        // Waits past the fast double-click window so that the next tap is not ignored.
        Thread.sleep(800);
        // After the drop the rows are r1, r0; row 1 opens the player with position 1, counted from
        // the newest.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("musicPosition", -1));
    }

    @Test
    public void rowMenuOfAScrolledListRenamesAndTheMainScreenPlaysTheNewName() throws Exception {
        store(30);
        // With 30 rows, position 25 is r4, stored index 30 - 1 - 25 = 4.
        spUtil.setCurBianPos(25);
        // The main screen is built before the rename, so the test can check that it reloads on
        // resume.
        ActivityController<VoiceChangeActivity> main = Robolectric.buildActivity(VoiceChangeActivity.class).setup();
        open(ItemListActivity.class, R.id.item_list);
        // Scrolling first makes list positions differ from child indexes, which the menu must not
        // mix up.
        listView.setSelection(24);
        ShadowLooper.idleMainLooper();
        assertTrue(listView.getFirstVisiblePosition() > 0);

        menu(25, R.id.more_rename);
        // The dialog offers the current name without its .mp3 extension.
        assertEquals("r4", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // An empty name is refused with a toast.
        AlertDialog dialog = rename("");
        assertEquals(".mp3文件名称不可为空哦，请重试。", ShadowToast.getTextOfLatestToast());
        // A name already used by r7 is refused, and the dialog stays open for another try.
        rename("r7");
        assertEquals("r7.mp3已存在，请换名重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        rename("renamed");
        assertTrue(new File(dir + "renamed.mp3").exists());
        assertFalse(new File(dir + "r4.mp3").exists());
        // Index 4 is the renamed recording, still at its place in the stored order.
        assertEquals(dir + "renamed.mp3", spUtil.getData().get(4).getAbs_path());

        // Pausing and resuming makes the main screen reload, so 原声 now plays the renamed file.
        main.pause().resume().postResume();
        assertEquals(DataSource.toDataSource(dir + "renamed.mp3"), original(main.get()));
    }

    @Test
    public void voiceChangeMarkShowsOnItsRowOnlyAsRowsAreReused() throws Exception {
        store(25);
        spUtil.setCurBianPos(0);
        open(ItemListActivity.class, R.id.item_list);
        // Each scroll step checks the mark on every visible row, so a reused row that kept an old
        // mark fails; moving the mark to row 18 mid-scroll and then scrolling back and forth tests
        // both clearing and setting it.
        scrollTo(15);
        menu(18, R.id.more_changeset);
        scrollTo(0);
        scrollTo(18);
    }

    @Test
    public void droppedRowMakesTheMainScreenReloadAndFallBackToTheNewest() throws Exception {
        store(5);
        // Position 4 of five rows is r0; deleting r4's file and tapping row 0 drops r4 and leaves
        // four rows, where position 4 no longer fits.
        spUtil.setCurBianPos(4);
        new File(dir + "r4.mp3").delete();
        ActivityController<VoiceChangeActivity> main = Robolectric.buildActivity(VoiceChangeActivity.class).setup();
        open(ItemListActivity.class, R.id.item_list);
        listView.performItemClick(null, 0, 0);
        main.pause().resume().postResume();
        // The resumed main screen then falls back to the newest recording, r3, and a newly built
        // one does the same.
        assertEquals(DataSource.toDataSource(dir + "r3.mp3"), original(main.get()));
        VoiceChangeActivity next = Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
        assertEquals(DataSource.toDataSource(dir + "r3.mp3"), original(next));
    }

    @Test
    public void pickedRowBecomesTheVoiceChangeFile() throws Exception {
        store(5);
        VoiceChangeActivity main = Robolectric.buildActivity(VoiceChangeActivity.class).setup().get();
        Intent pick = new Intent(main, ItemListActivity_vc.class);
        // Starting for a result records the request, so receiveResult can hand the picker's answer
        // back to the main screen.
        main.startActivityForResult(pick, 1);
        activity = Robolectric.buildActivity(ItemListActivity_vc.class, pick).setup().get();
        listView = activity.findViewById(R.id.item_list_vc);
        Thread.sleep(800);
        // The rows are r4, r3, r2, so row 2 is r2.
        listView.performItemClick(null, 2, 2);
        shadowOf(main).receiveResult(pick, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(DataSource.toDataSource(dir + "r2.mp3"), original(main));
    }

    /** Scrolls half a row at a time, as a finger does, so that rows leaving the screen are reused; checks the marks at each step. */
    private void scrollTo(int position) {
        // The 100-step cap ends the loop even if the list can scroll no further; the assertion
        // after it then fails.
        for (int i = 0; i < 100 && listView.getFirstVisiblePosition() != position; i++) {
            // Half the height of the first visible row, so rows leave the screen gradually and
            // come back as reused views.
            int step = listView.getChildAt(0).getHeight() / 2;
            listView.scrollListBy(listView.getFirstVisiblePosition() < position ? step : -step);
            ShadowLooper.idleMainLooper();
            assertMarks();
        }
        assertEquals(position, listView.getFirstVisiblePosition());
    }

    /** The mark shows on the row at the stored voice-change position and on no other row on screen. */
    private void assertMarks() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = listView.getFirstVisiblePosition() + i;
            // Only the row at the stored position may show the mark; every other visible row must
            // hide it with GONE.
            assertEquals("row " + position, position == spUtil.getCurBianPos() ? View.VISIBLE : View.GONE,
                    listView.getChildAt(i).findViewById(R.id.bian).getVisibility());
        }
    }

    /** Taps 原声 on the main screen, and gives the file that it plays. */
    private DataSource original(Activity main) throws Exception {
        // ItemListTest has no setUp of its own, so the media info and the create listener are set
        // here, and the list is cleared so that the tap's player is the first one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        EffectsTest.players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> EffectsTest.players.add((EffectsTest.Player) shadow));
        main.findViewById(R.id.iv_original).performClick();
        EffectsTest.Player player = EffectsTest.playing(1);
        // Stops the playback and waits for it to end, so the next tap or test starts with nothing
        // playing.
        VoiceChangeUtils.setContinue(false);
        EffectsTest.awaitStopped();
        return player.getDataSource();
    }

    @Test
    public void rowMenuSetsTheVoiceChangeFileAndDeletes() throws Exception {
        store(3);
        open(ItemListActivity.class, R.id.item_list);
        // The set entry saves position 1, sets RESULT_OK with that position in the data_return
        // bundle, and moves the mark to row 1.
        menu(1, R.id.more_changeset);
        assertEquals(1, spUtil.getCurBianPos());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getBundleExtra("data_return").getInt("musicPosition"));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.bian).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.bian).getVisibility());
        // The adapter's three-argument form reads the same mark.
        assertEquals(View.VISIBLE, new ListitemAdapter(activity, spUtil.getData(), true).getView(1, null, listView).findViewById(R.id.bian).getVisibility());

        // Deleting row 1, which is r1, through the menu leaves r0 and r2 and removes r1's file.
        menu(1, R.id.more_delete);
        confirm();
        assertEquals(List.of("r0.mp3", "r2.mp3"), storedNames());
        assertFalse(new File(dir + "r1.mp3").exists());
    }

    @Test
    public void pickerReturnsTheTappedRowOrDropsAMissingOne() throws Exception {
        store(3);
        new File(dir + "r1.mp3").delete();
        open(ItemListActivity_vc.class, R.id.item_list_vc);
        assertEquals("r2.mp3", rowText(0, R.id.nameTv));
        // r1's file is missing, so tapping its row, row 1, drops it from the store.
        listView.performItemClick(null, 1, 1);
        assertEquals(List.of("r0.mp3", "r2.mp3"), storedNames());
        Thread.sleep(800);
        // The rows are now r2, r0; row 1 is r0, and the picker finishes with RESULT_OK and
        // position 1.
        listView.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getBundleExtra("data_return").getInt("musicPosition"));
    }
}
