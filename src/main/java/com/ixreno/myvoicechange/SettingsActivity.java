/*
 * Settings screen backed by the same "recorder" SPUtil preferences as the splash. It shows the
 * storage directory and opens the feedback, user-clause and privacy screens. It also flips a
 * cycle-play toggle and lets the user pick a recording type and quality, storing the chosen list
 * index. Picking either one also raises the needFreshConfig flag, and both pickers stay locked
 * behind a notice dialog unless the launching intent's setting_changeable extra is true.
 */
package com.ixreno.myvoicechange;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.AlertDialog;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    private ImageView mBackIV;
    private ImageView mToggleCyclePlay;
    private RelativeLayout mVoiceTypeRL;
    private RelativeLayout mVoiceQualityRL;
    public SPUtil spUtil = null;
    private TextView tvVoiceTypeDesc;
    private TextView tvVoiceQualityDesc;
    /**
     * Read once from the launching intent in onCreate; when it is false, an info dialog opens
     * instead of the picker.
     */
    private boolean settingChangeable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);           // 屏幕常亮
        setContentView(R.layout.activity_settings);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);

        RelativeLayout feedbackRL = (RelativeLayout) findViewById(R.id.setting_feedback);
        feedbackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });


        spUtil = new SPUtil(this, "recorder");
        mBackIV = (ImageView)findViewById(R.id.back);
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvStorage = (TextView) findViewById(R.id.tv_storage_2);
        tvStorage.setText(Utils.getStorageDir());

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("设置");
        TextView clauseBtn = (TextView) findViewById(R.id.clause_btn);
        clauseBtn.setLinksClickable(true);
        clauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early whenever Utils.isFastDoubleClick() returns true; the privacy link
                // and both pickers use the same check.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, UserClauseActivity.class);
                startActivity(intent);
            }
        });


        TextView privacyBtn = (TextView) findViewById(R.id.privacy_btn);
        privacyBtn.setLinksClickable(true);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        mToggleCyclePlay = (ImageView)findViewById(R.id.toggle_cycle_play);
        // The first image shown matches the stored cycle-play value.
        if(!spUtil.isCyclePlay()) {
            mToggleCyclePlay.setBackgroundResource(R.drawable.toggle_off);
        } else {
            mToggleCyclePlay.setBackgroundResource(R.drawable.toggle_on);
        }
        mToggleCyclePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the stored value, not the image, so the preference and the
                // drawable flip together on each tap.
                if(!spUtil.isCyclePlay()) {
                    mToggleCyclePlay.setBackgroundResource(R.drawable.toggle_on);
                    spUtil.setCyclePlay(true);
                } else {
                    mToggleCyclePlay.setBackgroundResource(R.drawable.toggle_off);
                    spUtil.setCyclePlay(false);
                }
            }
        });

        // The launching intent must carry extras. If setting_changeable is missing from them,
        // getBoolean yields false and both pickers are locked.
        Bundle bundle = getIntent().getExtras();
        settingChangeable = bundle.getBoolean("setting_changeable");

        tvVoiceTypeDesc = (TextView)findViewById(R.id.setting_voice_type_tv_2);
        // Array order fixes the stored index: 0 is mp3 and 1 is wav. getRecordTypeCount() must
        // stay within 0..1, or the lookup below throws ArrayIndexOutOfBoundsException.
        final String[] items_type = new String[]{"mp3", "wav"};
        tvVoiceTypeDesc.setText(items_type[spUtil.getRecordTypeCount()]);

        mVoiceTypeRL = (RelativeLayout) findViewById(R.id.setting_voice_type_rl);
        mVoiceTypeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // When editing is locked, the notice's positive listener is empty and the return
                // skips the picker, so nothing is changed.
                if(!settingChangeable) {

                    new AlertDialog(SettingsActivity.this).builder()
                            .setPrivacyAndUserClauseShow(false)
                            .setNewFormat()
                            .setTitle("温馨提示")
                            .setMsg("录音类型设置需要在非录音状态才能更改。\n如需更改，请先结束录音。")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
                // The platform dialog preselects the stored index; the cancel button has no
                // listener and leaves the settings unchanged.
                new android.app.AlertDialog.Builder(SettingsActivity.this).setTitle("录音类型").setNegativeButton("取消", null)
                        .setSingleChoiceItems(items_type, spUtil.getRecordTypeCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, saved as the index. needFreshConfig is
                                // raised alongside it, and the label is updated before the dialog
                                // closes.
                                spUtil.setRecordTypeCount(which);
                                spUtil.setNeedFreshConfig(true);
                                tvVoiceTypeDesc.setText(items_type[which]);
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        });

        tvVoiceQualityDesc = (TextView)findViewById(R.id.tv_setting_quality_tv_2);
        // Index 0 is 48 kHz, 1 is 24 kHz and 2 is 8 kHz; the stored quality index must lie within
        // 0..2 for this lookup.
        final String[] items_quality = new String[]{"高清（采样率48kHz）", "标准（采样率24kHz）", "普通（采样率8kHz）"};
        tvVoiceQualityDesc.setText(items_quality[spUtil.getRecordQualityCount()]);
        mVoiceQualityRL = (RelativeLayout) findViewById(R.id.setting_voice_quality_rl);
        mVoiceQualityRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Same lock as the type picker, driven by settingChangeable.
                if(!settingChangeable) {

                    new AlertDialog(SettingsActivity.this).builder()
                            .setPrivacyAndUserClauseShow(false)
                            .setNewFormat()
                            .setTitle("温馨提示")
                            .setMsg("录音质量设置需要在非录音状态才能更改。\n如需更改，请先结束录音。")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
                new android.app.AlertDialog.Builder(SettingsActivity.this).setTitle("录音质量").setNegativeButton("取消", null)
                        .setSingleChoiceItems(items_quality, spUtil.getRecordQualityCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For example, tapping the second row stores 1 and shows the 24
                                // kHz label.
                                spUtil.setRecordQualityCount(which);
                                spUtil.setNeedFreshConfig(true);
                                tvVoiceQualityDesc.setText(items_quality[which]);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

    }
}
