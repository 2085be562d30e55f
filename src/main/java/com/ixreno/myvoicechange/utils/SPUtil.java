/*
 * Wraps one private SharedPreferences file: each getter reads a fixed key with its default and
 * each setter writes it with apply, which returns before the write reaches disk. Ints default to
 * 0, the permission-request times to -1 and the flags to their own defaults, and the recordings
 * list is turned into one string and back through Utils. Every instance opened on the same name
 * sees the same values, so screens that each make their own SPUtil share their settings.
 */
package com.ixreno.myvoicechange.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreno.myvoicechange.models.DataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the recordings list, kept in the SharedPreferences file named by the second
 * constructor argument. The list is stored as JSON, oldest first.
 */
public class SPUtil {
    private final SharedPreferences sp;

    public SPUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private int getInt(String key) {
        // Missing keys read as 0, so the record type, quality, counters and voice-change position
        // all start at their first value.
        return sp.getInt(key, 0);
    }

    private void putInt(String key, int value) {
        // apply writes in the background, but a read straight after it already sees the new value
        // in memory.
        sp.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /** Never null: an empty list when nothing has been saved. */
    public List<DataHolder> getData() {
        // When the key is absent Utils is given an empty string; a null result from Utils becomes
        // a new empty list, so callers never see null.
        List<DataHolder> list = Utils.convertToListDataHolder(sp.getString("data", ""));
        return list == null ? new ArrayList<DataHolder>() : list;
    }

    public void setData(List<DataHolder> list) {
        // The whole list is rewritten on each call, in the order given, oldest first.
        sp.edit().putString("data", Utils.convertToStr(list)).apply();
    }

    public boolean isFirstOpen() {
        // Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
        // saved.
        return sp.getBoolean("first_open", true);
    }

    public void setFirstOpen(boolean firstOpen) {
        putBoolean("first_open", firstOpen);
    }

    /** The voice-change file, as a position counted from the newest recording. */
    public int getCurBianPos() {
        // Example: with 30 stored recordings, position 25 is the stored item at index 30 - 1 - 25
        // = 4.
        return getInt("cur_bian_pos");
    }

    public void setCurBianPos(int position) {
        putInt("cur_bian_pos", position);
    }

    /** 0 mp3, 1 wav. */
    public int getRecordTypeCount() {
        return getInt("record_type");
    }

    public void setRecordTypeCount(int count) {
        putInt("record_type", count);
    }

    /** 0 48 kHz, 1 24 kHz, 2 8 kHz. */
    public int getRecordQualityCount() {
        return getInt("record_quality");
    }

    public void setRecordQualityCount(int count) {
        putInt("record_quality", count);
    }

    public boolean isCyclePlay() {
        return sp.getBoolean("cycle_play", false);
    }

    public void setCyclePlay(boolean cyclePlay) {
        putBoolean("cycle_play", cyclePlay);
    }

    public boolean isAgreePrivacy() {
        return sp.getBoolean("agree_privacy", false);
    }

    public void setIsAgreePrivacy(boolean agree) {
        putBoolean("agree_privacy", agree);
    }

    /** Set when settings or the list change, so that the main screen reloads its configuration. */
    public boolean needFreshConfig() {
        // Defaults to false, so nothing reloads until a change sets it.
        return sp.getBoolean("need_fresh_config", false);
    }

    public void setNeedFreshConfig(boolean needFreshConfig) {
        putBoolean("need_fresh_config", needFreshConfig);
    }

    /** When the phone-state permission was last asked for, in ms; -1 if never. */
    public long getApplyStatePerTime() {
        // -1 marks never asked, which 0 could not, since 0 is itself a valid time.
        return sp.getLong("apply_state_per_time", -1);
    }

    public void setApplyStatePerTime(long time) {
        putLong("apply_state_per_time", time);
    }

    public long getApplyStoragePerTime() {
        return sp.getLong("apply_storage_per_time", -1);
    }

    public void setApplyStoragePerTime(long time) {
        putLong("apply_storage_per_time", time);
    }

    public long getApplyAudioPerTime() {
        return sp.getLong("apply_audio_per_time", -1);
    }

    public void setApplyAudioPerTime(long time) {
        putLong("apply_audio_per_time", time);
    }

    public int getCount() {
        return getInt("count");
    }

    public void setCount(int count) {
        putInt("count", count);
    }

    public int getRsplashCount() {
        return getInt("rsplash_count");
    }

    public void setRsplashCount(int count) {
        putInt("rsplash_count", count);
    }

    public int getKandianCount() {
        return getInt("kandian_count");
    }

    public void setKandianCount(int count) {
        putInt("kandian_count", count);
    }

    public int getFeedListCount() {
        return getInt("feed_list_count");
    }

    public void setFeedListCount(int count) {
        putInt("feed_list_count", count);
    }

    public int getFeedDetailCount() {
        return getInt("feed_detail_count");
    }

    public void setFeedDetailCount(int count) {
        putInt("feed_detail_count", count);
    }

    public int getShareButtonCount() {
        return getInt("share_button_count");
    }

    public void setShareButtonCount(int count) {
        putInt("share_button_count", count);
    }

    /** True until an install date has been saved. */
    public boolean isNeedSaveInstallDate() {
        // Tests the key itself rather than its value, because getInstallYear gives 0 both when
        // nothing is saved and when 0 was saved.
        return !sp.contains("install_year");
    }

    public int getInstallYear() {
        return getInt("install_year");
    }

    public void setInstallYear(int year) {
        putInt("install_year", year);
    }

    public int getInstallMonth() {
        return getInt("install_month");
    }

    public void setInstallMonth(int month) {
        putInt("install_month", month);
    }

    public int getInstallDay() {
        return getInt("install_day");
    }

    public void setInstallDay(int day) {
        putInt("install_day", day);
    }
}
