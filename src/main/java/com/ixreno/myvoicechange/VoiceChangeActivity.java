/*
 * Records audio into the app's storage directory, then plays a chosen recording through one of
 * eight voice effects. Five image buttons drive the recorder through start, pause, resume, discard
 * and save. On save the user names the file, the recorder stops, and the recorder's result
 * callback renames the file, reads its length and appends a DataHolder to the list kept in SPUtil.
 * That list keeps the newest recording at its end, and a stored position counted back from the end
 * picks the file mFix hands to VoiceChangeUtils. Recording starts only once storage and audio
 * permissions are both granted.
 */
package com.ixreno.myvoicechange;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.FileSizeUtil;
import com.ixreno.myvoicechange.utils.MyChronometer;
import com.ixreno.myvoicechange.utils.MyImageView;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fmod.FMOD;

/**
 * The click listeners and the recorder callback share their state through the fields below, and
 * each listener sets the flags and button visibility for the state it leads into.
 */
public class VoiceChangeActivity extends Activity {

    private SPUtil spUtil;

    private MyChronometer chronometerTv;
    private TextView statusTv;
    private MyImageView mkfIv;
    private MyImageView zantingIv;
    private MyImageView deleteIv;
    private MyImageView continueIv;
    private MyImageView saveIv;
    /**
     * Path from RecordService.getFilePath() taken when recording starts; doStop builds the default
     * name and the rename source from it, and discard deletes the file it names; it is reset to
     * empty after discard or save.
     */
    private String currentFile = "";
    private boolean inRecording = false;
    /**
     * oldName and newName are set in the save dialog and read later in the recorder's result
     * callback, which renames oldName to newName inside the storage directory.
     */
    private String oldName = "";
    private String newName = "";
    private String returnedData = "";
    /**
     * Audio file the voice effects play; it starts as the bundled asset and is replaced by a saved
     * recording whenever the loaded list is non-empty.
     */
    private String abspath = "file:///android_asset/zp.wav";
    /**
     * False from the start of a recording until it is discarded or saved; the back handler and the
     * settings screen both read it.
     */
    private boolean canExit = true;
    /**
     * Set just before recordManager.stop() on save so the result callback renames and records the
     * file; discard stops the recorder without setting it, so the callback does nothing then.
     */
    private boolean clickStop = false;
    /**
     * Seconds shown by the chronometer, advanced once per tick and reset to zero on discard or
     * save.
     */
    int time = 0;
    /**
     * Milliseconds elapsed on the chronometer when pausing, used to rebase it on resume.
     */
    long rangeTime = 0L;

    final RecordManager recordManager = RecordManager.getInstance();
    /**
     * Cached copy of the saved recording list, oldest first; positions elsewhere count back from
     * its last element, so position 0 is the newest recording.
     */
    private List<DataHolder> listData;
    private DataHolder temp;

    /**
     * Time of the last back press that did not act, opening a TIME_INTERVAL window for the second
     * press.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000;

    private RelativeLayout mContainer;
    private UnifiedBannerView banner = null;
    /**
     * Consecutive no-ad failures; a received ad resets it and retries stop once it passes 30.
     */
    private int noAdCount = 0;
    /**
     * Set by checkAndRequestPermission and by the permission result; the record button goes on
     * only when it is true.
     */
    boolean isAllPermissionOk = false;

    /**
     * Copy of abspath made in mFix and read by the playback threads it starts.
     */
    String path;

    /**
     * Sets up the screen, FMOD, SPUtil and the recorder, and FMOD is closed again in onDestroy.
     * The first-launch import of existing files runs only when storage permission is already
     * granted and the saved list is empty. The first-open flag is cleared only inside that
     * permission branch, so a launch without the permission leaves the import for a later launch.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(VoiceChangeActivity.this, R.color.my_blue);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        setContentView(R.layout.activity_voice_change);

        FMOD.init(this);

        spUtil = new SPUtil(this, "recorder");

        // The banner is built only when Utils.isDuringSpecificTime returns false for this key.
        if (!Utils.isDuringSpecificTime(spUtil, "main_bottom_banner")) {
            showAd();
        }

        if (checkStoragePermission()) {
            if (spUtil.isFirstOpen() && spUtil.getData().isEmpty()) {
                String dir = Utils.getStorageDir();
                processDefaultFiles(dir);
            }
            spUtil.setFirstOpen(false);
        }

        if (spUtil.isNeedSaveInstallDate()) {
            Utils.saveInstallData(spUtil);
        }

        chronometerTv = (MyChronometer) findViewById(R.id.chronometerTv);
        chronometerTv.setText("00:00:00");
        // Each tick shows the current counter and then increments it, so the first tick after a
        // fresh start shows 00:00:00 and later ticks count up by one second.
        chronometerTv.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(MyChronometer chronometer) {
                chronometer.setText(Utils.formatTime(time++, false));
            }
        });

        statusTv = (TextView) findViewById(R.id.status_tv);
        statusTv.setText("准备录音");
        mkfIv = (MyImageView) findViewById(R.id.mkf_btn);
        zantingIv = (MyImageView) findViewById(R.id.zanting_btn);
        deleteIv = (MyImageView) findViewById(R.id.left_btn);
        continueIv = (MyImageView) findViewById(R.id.right_btn);
        saveIv = (MyImageView) findViewById(R.id.save_btn);

        zantingIv.setVisibility(View.GONE);
        deleteIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        saveIv.setVisibility(View.GONE);

        // The record button checks permissions first; if any is missing the request goes out and
        // this click returns, and onRequestPermissionsResult calls performClick on this button
        // once all are granted, re-entering here.
        mkfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRequestPermission();
                if (!isAllPermissionOk) {
                    return;
                }

                // Here only record-type count 1 gives WAV and every other count gives MP3,
                // overriding the PCM format initConfig sets for count 2; saveData and doStop use
                // the same one-versus-other split for the file extension.
                if (spUtil.getRecordTypeCount() == 1) {
                    recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
                } else {
                    recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
                }
                // Same quality mapping as initConfig: 1 gives 24000 Hz, 2 gives 8000 Hz, anything
                // else 48000 Hz.
                int sampleRateClickCount = spUtil.getRecordQualityCount();
                if (sampleRateClickCount == 1) {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(24000));
                } else if (sampleRateClickCount == 2) {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(8000));
                } else {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(48000));
                }
                recordManager.start(RecordService.getFilePath());
                currentFile = RecordService.getFilePath();
                inRecording = true;
                canExit = false;
                // Basing the chronometer at the current time makes its elapsed count start from
                // zero for a new recording.
                chronometerTv.setBase(SystemClock.elapsedRealtime());
                chronometerTv.start();
                mkfIv.setVisibility(View.GONE);
                zantingIv.setAlpha(1.0f);
                zantingIv.setEnabled(true);
                zantingIv.setClickable(true);
                zantingIv.setVisibility(View.VISIBLE);
                statusTv.setText("正在录音...");
            }
        });

        zantingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordManager.pause();
                inRecording = false;
                canExit = false;
                // Elapsed milliseconds are saved before stopping the chronometer; for example,
                // pausing after 12000 ms and resuming at elapsed time T sets the base to T minus
                // 12000, so the display picks up at 12 seconds.
                rangeTime = SystemClock.elapsedRealtime() - chronometerTv.getBase();
                chronometerTv.stop();
                // The counter steps back by one, so after ticks showing 0 to 5 it holds 5, and the
                // first tick after resume shows 5 again before advancing.
                --time;
                // The pause button stays visible but dimmed and disabled while delete, continue
                // and save appear, so a paused recording waits for one of those three.
                zantingIv.setAlpha(0.5f);
                zantingIv.setEnabled(false);
                zantingIv.setClickable(false);
                deleteIv.setVisibility(View.VISIBLE);
                continueIv.setVisibility(View.VISIBLE);
                saveIv.setVisibility(View.VISIBLE);
                statusTv.setText("录音暂停");
            }
        });

        // Discard asks for confirmation. On confirm it stops the recorder without setting
        // clickStop, deletes the file at currentFile and restores the idle layout.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(VoiceChangeActivity.this)
                        .setTitle("删除提示")
                        .setMessage("确定放弃这段录音吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        recordManager.stop();
                                        // deleteSingleFile gives false for a missing path or a
                                        // directory; its result is ignored here.
                                        deleteSingleFile(currentFile);
                                        currentFile = "";
                                        chronometerTv.setBase(SystemClock.elapsedRealtime());
                                        chronometerTv.setText("00:00:00");
                                        time = 0;
                                        zantingIv.setVisibility(View.GONE);
                                        mkfIv.setVisibility(View.VISIBLE);
                                        deleteIv.setVisibility(View.GONE);
                                        continueIv.setVisibility(View.GONE);
                                        saveIv.setVisibility(View.GONE);
                                        inRecording = false;
                                        canExit = true;
                                        statusTv.setText("准备录音");
                                    }
                                }
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        )
                        .show();
            }
        });

        // Resume rebases the chronometer from rangeTime, re-enables the pause button and hides the
        // three paused-state buttons.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordManager.resume();
                chronometerTv.setBase(SystemClock.elapsedRealtime() - rangeTime);
                chronometerTv.start();
                zantingIv.setAlpha(1.0f);
                zantingIv.setEnabled(true);
                zantingIv.setClickable(true);
                deleteIv.setVisibility(View.GONE);
                continueIv.setVisibility(View.GONE);
                saveIv.setVisibility(View.GONE);
                inRecording = true;
                canExit = false;
                statusTv.setText("正在录音...");
            }
        });

        // Save goes through doStop, which stops the recorder only after a valid name is entered.
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStop();
            }
        });

        // The recorder is configured and its result listener attached here, inside onCreate, so
        // both are in place before any click can run.
        initRecord();

        LinearLayout linearKandian = (LinearLayout) findViewById(R.id.linear_kandian);
        linearKandian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.popShortShow(VoiceChangeActivity.this, "kandian");
            }
        });
        // linearKandian gets a listener but is hidden, so as laid out it cannot be tapped.
        linearKandian.setVisibility(View.GONE);

        LinearLayout linearList = (LinearLayout) findViewById(R.id.linear_list);
        linearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Request code 1 ties this launch to onActivityResult, which reads the chosen
                // position from the result.
                Intent intent = new Intent(VoiceChangeActivity.this, ItemListActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        MyImageView listIv = (MyImageView) findViewById(R.id.list_iv);
        listIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(VoiceChangeActivity.this, UserGuiderActivity.class);
                startActivity(intent);
            }
        });
        MyImageView settingIv = (MyImageView) findViewById(R.id.setting_iv);
        settingIv.setVisibility(View.GONE);
        LinearLayout linearSetting = (LinearLayout) findViewById(R.id.linear_setting);
        linearSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(VoiceChangeActivity.this, SettingsActivity.class);
                Bundle bundle = new Bundle();
                // canExit goes to the settings screen as setting_changeable, false while a
                // recording is running or paused.
                bundle.putBoolean("setting_changeable", canExit);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Initialises the shared RecordManager with the application instance, then applies the stored
     * format, sample rate and directory, then attaches the result listener.
     */
    private void initRecord() {
        recordManager.init(MyApp.getInstance(), false);
        initConfig();
        initRecordEvent();
    }

    /**
     * Reads the record type and quality counts from SPUtil and applies them, always with 16-bit
     * PCM encoding and the storage directory. It then reloads listData and picks abspath from the
     * stored position. It runs at start-up and again from onPostResume when SPUtil flags a
     * refresh.
     */
    private void initConfig() {
        int typeClickCount = spUtil.getRecordTypeCount();
        // Type mapping: 1 gives WAV, 2 gives PCM, any other count MP3.
        if (typeClickCount == 1) {
            recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        } else if (typeClickCount == 2) {
            recordManager.changeFormat(RecordConfig.RecordFormat.PCM);
        } else {
            recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        }

        int sampleRateClickCount = spUtil.getRecordQualityCount();
        if (sampleRateClickCount == 1) {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(24000));
        } else if (sampleRateClickCount == 2) {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(8000));
        } else {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(48000));
        }

        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        String dir = Utils.getStorageDir();
        recordManager.changeRecordDir(dir);
        listData = spUtil.getData();
        if (listData != null && !listData.isEmpty()) {
            // 列表变短后，变声文件的位置已不在列表中时，改回最新的录音
            if (spUtil.getCurBianPos() >= listData.size()) {
                spUtil.setCurBianPos(0);
            }
            // Position p maps to index size - 1 - p, so with 5 entries position 2 selects index 2
            // and position 0 the newest, index 4. A position of 5 in a 3-entry list was already
            // reset to 0 above, which selects index 2.
            if (spUtil.getCurBianPos() > 0) {
                abspath = listData.get(listData.size() - 1 - spUtil.getCurBianPos()).getAbs_path();
            } else {
                abspath = listData.get(listData.size() - 1).getAbs_path();
            }
        }
    }

    /**
     * Reapplies the configuration when SPUtil says it changed, then clears the flag so the reload
     * happens once per change.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (spUtil.needFreshConfig()) {
            initConfig();
            spUtil.setNeedFreshConfig(false);
        }
    }

    /**
     * The callback is reached through the recorder's result listener when a recording stops, but
     * it acts only when clickStop is set, which only the save path does, so a discarded recording
     * adds no list entry.
     */
    private void initRecordEvent() {
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                try {
                    if (clickStop) {
                        // The recorder's file is renamed first because every later step reads
                        // newName, and clickStop is cleared at once so a later stop without save
                        // is ignored.
                        Utils.renameFile(Utils.getStorageDir(), oldName, newName);
                        clickStop = false;
                        String filePath = Utils.getStorageDir() + newName;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(filePath);
                        // Rounding example: 2500 ms gives 2 + 1 = 3 seconds, while exactly 3000 ms
                        // gives 3.
                        int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // 毫秒转秒，不足一秒向上取整
                        int totalTime = duration % 1000 != 0 ? duration / 1000 + 1 : duration / 1000;
                        String time = Utils.formatTime(totalTime, true);
                        String size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
                        String created_at = Utils.getCurTime();
                        // saveData reloads the list from SPUtil, appends the entry and stores it,
                        // leaving listData with the new entry at its end for the abspath line
                        // below.
                        saveData(newName, created_at, size, time, filePath);
                        retriever.release();
                        Utils.popLongShow(VoiceChangeActivity.this, "录音文件已保存成功：" + Utils.getStorageDir() + newName);
                        // abspath now points at the file just saved, which matches position 0 as
                        // stored by doStop.
                        abspath = listData.get(listData.size() - 1).getAbs_path();

                        new com.ixreno.myvoicechange.utils.AlertDialog(VoiceChangeActivity.this).builder()
                                .setPrivacyAndUserClauseShow(false)
                                .setNewFormat()
                                .setTitle("温馨提示")
                                .setMsg("如果需要对录音文件进行变声操作，建议录音时长在两分钟以内。\n" + "若仅仅录音，忽略此提示。")
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } catch (Throwable t) {
                    // Any failure is rethrown unchanged through sneakyThrow, without wrapping,
                    // though onResult declares no checked exceptions.
                    throw sneakyThrow(t);
                }
            }

            // 不声明受检异常而原样抛出
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                throw (T) t;
            }
        });
    }

    /**
     * Handles only request code 1 with RESULT_OK. The list screen returns musicPosition counted
     * from the newest entry, and it becomes a list index the same way as in initConfig: with 4
     * entries, position 1 gives index 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int musicPosition = data.getBundleExtra("data_return").getInt("musicPosition");
            int index = listData.size() - 1 - musicPosition;
            abspath = listData.get(index).getAbs_path();
            // mFix plays the stored position, so the pick is stored as 设为变声文件 does
            spUtil.setCurBianPos(musicPosition);
        }
    }

    /**
     * Sets the type to wav for record-type count 1 and mp3 otherwise, appends the entry to a fresh
     * copy of the stored list and writes the list back, so the new recording is that list's last
     * element.
     */
    private void saveData(String name, String created_at, String size, String time, String local_path) {
        listData = spUtil.getData();

        String type = "mp3";
        int typeClickCount = spUtil.getRecordTypeCount();
        if (typeClickCount == 1) {
            type = "wav";
        }
        temp = new DataHolder(name, created_at, size, time, local_path, type, false);
        listData.add(temp);
        spUtil.setData(listData);
    }

    /**
     * Shows a name dialog filled in with the current file's name, minus its extension. The
     * positive button gets its own listener after show(), which replaces the default one, so a
     * rejected name keeps the dialog open. An accepted name stops the recorder with clickStop set,
     * resets the screen to idle and cancels the dialog.
     */
    private void doStop() {
        final EditText nameInput = new EditText(this);
        nameInput.setText(Utils.getFileNameWithNoSuffix(currentFile));
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setLines(1);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        String title;
        if (spUtil.getRecordTypeCount() == 1) {
            title = "输入文件名（文件类型：wav）";
        } else {
            title = "输入文件名（文件类型：mp3）";
        }
        builder.setTitle(title).setIcon(R.drawable.lyb_tubiao).setView(nameInput)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Passing null still creates the positive button; getButton returns it only once the
        // dialog has been shown, which is why the listener is attached after show().
        builder.setPositiveButton("确定", null);
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both names carry the extension for the current record type; typing "memo" with
                // type count 1 gives newName "memo.wav".
                oldName = Utils.getFileNameWithSuffix(currentFile);
                if (spUtil.getRecordTypeCount() == 1) {
                    newName = nameInput.getText().toString() + ".wav";
                } else {
                    newName = nameInput.getText().toString() + ".mp3";
                }
                // Empty input is refused. A name that already exists in the storage directory is
                // also refused, unless it equals the recording's own name, which would rename the
                // file onto itself.
                if (nameInput.getText().toString().isEmpty()) {
                    Utils.popShortShow(VoiceChangeActivity.this, "文件名称不可为空哦，请重试。");
                } else if (!oldName.equals(newName) && new File(Utils.getStorageDir() + newName).exists()) {
                    Utils.popShortShow(VoiceChangeActivity.this, newName + "已存在，请换名重试。");
                } else {
                    // clickStop must be set before stop() so the result callback, which renames
                    // and saves, sees it.
                    clickStop = true;
                    recordManager.stop();
                    currentFile = "";
                    chronometerTv.setBase(SystemClock.elapsedRealtime());
                    chronometerTv.setText("00:00:00");
                    time = 0;
                    zantingIv.setVisibility(View.GONE);
                    mkfIv.setVisibility(View.VISIBLE);
                    deleteIv.setVisibility(View.GONE);
                    continueIv.setVisibility(View.GONE);
                    saveIv.setVisibility(View.GONE);
                    inRecording = false;
                    canExit = true;
                    alertDialog.cancel();
                    statusTv.setText("准备录音");
                    spUtil.setCurBianPos(0);//录音后播放刚录的音频
                }
            }
        });
    }


    /**
     * Maps the tapped view's id to effect index 0 to 7 and passes it to VoiceChangeUtils.fix; any
     * other id does nothing. First it recomputes abspath: the bundled asset when no list is
     * loaded, otherwise the entry at the stored position counted back from the newest.
     */
    public void mFix(View view) {
        Log.i("VoiceChangeLog", "no problem");
        if (listData == null || listData.isEmpty()) {
            abspath = "file:///android_asset/zp.wav";
        } else if (spUtil.getCurBianPos() >= 0) {
            abspath = listData.get(listData.size() - 1 - spUtil.getCurBianPos()).getAbs_path();
        }
        path = abspath;
        // When playback is running, setContinue(false) is called first, and each new thread checks
        // isPlaying again, so fix is skipped if playback is still active when that thread runs.
        if (VoiceChangeUtils.isPlaying()) {
            VoiceChangeUtils.setContinue(false);
        }
        switch (view.getId()) {
            case R.id.iv_original:
                // Each effect runs on a new thread, so fix never runs on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 0);
                        }
                    }
                }).start();
                break;
            case R.id.iv_girl:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 1);
                        }
                    }
                }).start();
                break;
            case R.id.iv_uncle:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 2);
                        }
                    }
                }).start();
                break;
            case R.id.iv_panic:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 3);
                        }
                    }
                }).start();
                break;
            case R.id.iv_funny:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 4);
                        }
                    }
                }).start();
                break;
            case R.id.iv_intangible:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 5);
                        }
                    }
                }).start();
                break;
            case R.id.iv_oldmen:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 6);
                        }
                    }
                }).start();
                break;
            case R.id.iv_valley:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!VoiceChangeUtils.isPlaying()) {
                            VoiceChangeUtils.fix(path, 7);
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Closes FMOD, pairing the FMOD.init call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FMOD.close();
    }

    /**
     * Returns true only when the path names an existing regular file and File.delete succeeds;
     * directories and missing paths give false.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same append as saveData, but the caller supplies the type string, so imported files keep the
     * type of their own extension, not the current record setting.
     */
    private void saveDataForOffline(String name, String created_at, String size, String time, String local_path, String type) {
        listData = spUtil.getData();

        temp = new DataHolder(name, created_at, size, time, local_path, type, false);
        listData.add(temp);
        spUtil.setData(listData);
    }

    /**
     * Scans the storage directory on first launch and adds each non-empty mp3 or wav file that the
     * media retriever can open to the saved list. Files are added in the order set by
     * Utils.ComparatorByLastModified. A missing path, a non-directory or an empty listing returns
     * without changes. One MediaMetadataRetriever is reused for all files and released at the end.
     */
    private void processDefaultFiles(String filePath) {
        File file = new File(filePath);
        // 如果目录不存在
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        // 获取目录下所有文件
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        else {
            Arrays.sort(files, new Utils.ComparatorByLastModified());
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        for (File curfile : files) {
            // The suffix is everything after the last dot. A name with no dot gives lastIndexOf
            // -1, so the whole name becomes the suffix and the file is skipped unless it is named
            // exactly mp3 or wav.
            String suffix = curfile.getName().substring(curfile.getName().lastIndexOf(".") + 1);
            // 只处理 mp3/wav 文件
            if (!curfile.isDirectory() && (suffix.toLowerCase().equals("mp3") || suffix.toLowerCase().equals("wav"))) {
                // The path joins the directory string and the file name the same way the result
                // callback builds the saved file's path.
                String path = filePath + curfile.getName();
                if (curfile.length() == 0) {
                    // 文件为空跳过
                    continue;
                }
                try {
                    retriever.setDataSource(path);
                } catch (Exception e) {
                    // 文件不合法跳过
                    Utils.popShortShow(this, "提示：文件（" + path + "）解析遇到问题，请检查！");
                    continue;
                }
                String name = curfile.getName();
                // Imported entries take their date from the file's last-modified time, while
                // recordings saved in-app use Utils.getCurTime().
                String created_at = Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", curfile.lastModified());
                String size = FileSizeUtil.getAutoFileOrFilesSize(path);
                int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // 毫秒转秒，不足一秒向上取整
                int totalTime = duration % 1000 != 0 ? duration / 1000 + 1 : duration / 1000;
                String time = Utils.formatTime(totalTime, true);
                String type = "mp3";
                if (suffix.toLowerCase().equals("wav")) {
                    type = "wav";
                }
                saveDataForOffline(name, created_at, size, time, path, type);
            }
        }
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a second press within TIME_INTERVAL (2000 ms) of the last one acts. For example, with
     * presses at 10000 and 11500 ms the second acts, while a press at 12500 only shows the hint
     * again and restarts the window. While canExit is false, the acting press opens the home
     * screen instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            if (!canExit) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            } else {
                super.onBackPressed();
            }
            // Returning here skips the timestamp update, so the press that acted does not open a
            // new window.
            return;
        } else {
            if (!canExit) {
                Utils.popShortShow(VoiceChangeActivity.this, "再按一次回到主界面");
            } else {
                String appName = getResources().getString(R.string.app_name);
                Utils.popShortShow(VoiceChangeActivity.this, "再按一次退出" + appName);
            }
        }
        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Adds a bottom-aligned banner to bottom_RL and starts loading it. Each no-ad failure triggers
     * a reload while the failure count is at most 30, so reloading stops after the 31st failure in
     * a row. A received ad resets the count.
     */
    private void showAd() {
        mContainer = (RelativeLayout) findViewById(R.id.bottom_RL);
        banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                noAdCount++;
                if (noAdCount <= 30)
                    banner.loadAD();
            }

            @Override
            public void onADReceive() {
                noAdCount = 0;
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }
        });
        banner.loadAD();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mContainer.addView(banner, params);
    }

    /**
     * Android 6.0以上的权限检查与申请。
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects whichever of storage and audio permission is missing. An empty list sets
     * isAllPermissionOk. Otherwise the flag is cleared and one request with code 1024 goes out for
     * the missing ones, answered in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!checkStoragePermission()) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!checkAudioPermission()) {
            lackedPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (lackedPermission.size() != 0) {
            isAllPermissionOk = false;
            // 请求权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        } else { // 全部权限均已获取
            isAllPermissionOk = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a code-1024 result with every permission granted reruns the record click. Any other
        // code or any denial shows the dialog, which lists just the permissions still missing and
        // whose positive button opens this app's system settings page.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            isAllPermissionOk = true;
            mkfIv.performClick();
        } else { // 部分权限未获得
            com.ixreno.myvoicechange.utils.AlertDialog alertDialog = new com.ixreno.myvoicechange.utils.AlertDialog(VoiceChangeActivity.this);
            alertDialog.builder()
                    .setCancelable(false)
                    .setHeightWrapContent()
                    .hidePrivacyAndUserClause()
                    .setTitle("温馨提示")
                    .setMsg("为了正常的使用录音功能，需征求您的允许，获得以下权限：\n"
                            + (checkAudioPermission() ? "" : "录音权限，用于录音基本功能。\n")
                            + (checkStoragePermission() ? "" : "读写手机存储权限，用于录音文件的保存功能。\n"))
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.popLongShow(VoiceChangeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton("仍然不允许", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array passes the loop untouched and counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
