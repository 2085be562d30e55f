/*
 * Static helpers shared across the app: click debouncing, time and duration formatting, JSON
 * conversion of DataHolder lists, toasts, file-name and path handling, and date-gated per-key
 * counters kept in SPUtil. The only state held here is the last accepted click time, shared by
 * every caller in the process. convertToStr and convertToListDataHolder form a round trip, as do
 * getStorageDir and restorePath. saveInstallData writes the date fields that isDuringSpecificTime
 * later compares against.
 */
package com.ixreno.myvoicechange.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixreno.myvoicechange.models.DataHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {
    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_IMAGE = 112;
    /**
     * Not final, so other code can change this limit at runtime.
     */
    public static int MAX_RECORD_NUM = 30;
    /**
     * Holds the time of the last click that isFastDoubleClick accepted. A rejected click leaves it
     * unchanged.
     */
    private static long lastClickTime;

    /**
     * The gap is measured from the last accepted click, not the last attempt. Example: clicks at
     * 1000, 1500 and 1900 ms give false, then true (500 < 800), then false (900 since 1000). A gap
     * of zero or less, such as after the clock moves back, counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" in GMT+8 whatever the device zone. MONTH is zero-based, so 1 is
     * added. The 24-hour value comes from the 12-hour field: at 3 PM, HOUR is 3 and PM adds 12,
     * giving 15.
     */
    public static String getCurTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR));/* 获取当前年份 */
        boolean isAm = c.get(Calendar.AM_PM) == 0;
        return String.format(mYear + "-%02d-%02d %02d:%02d:%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                isAm ? (c.get(Calendar.HOUR)) : c.get(Calendar.HOUR) + 12, c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /**
     * 把时间戳转换成可读时间
     */
    public static String transferLongToDate(String dateFormat, Long millSec) {
        // The pattern uses the default locale. A null millSec fails when unboxed.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    public static String convertToStr(List<DataHolder> listDataHolder) {
        // A null list gives an empty string, and convertToListDataHolder maps an empty string back
        // to null.
        if (listDataHolder == null) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(listDataHolder);
    }

    public static List<DataHolder> convertToListDataHolder(String src) {
        if (src.isEmpty())
            return null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DataHolder objects rather than maps.
        List<DataHolder> listDataHolder = gson.fromJson(src, new TypeToken<List<DataHolder>>() {
        }.getType());
        return listDataHolder;
    }

    public static void popLongShow(Context ctx, String msg) {
        // The toast is created with empty text and the message is set afterwards.
        Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    public static void popShortShow(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static boolean isInteger(String str) {
        // Accepts an optional sign followed by zero or more digits, so "", "+" and "-12" all
        // match. There is no range check, so digit strings beyond int range also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static boolean targetVerDayu23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    // Counts per key only on 19-20 Jan 2021, and only on the saved install day once one is saved
    public static boolean isDuringSpecificTime(SPUtil spUtil, String key) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        if (2021 == year && month == 0
                && (date >= 19 && date <= 20)) {
            // Passes if the install date still needs saving, or if today equals the saved year,
            // zero-based month and day.
            if (!(spUtil.isNeedSaveInstallDate() || (year == spUtil.getInstallYear() && month == spUtil.getInstallMonth() && date == spUtil.getInstallDay()))) {
                return false;
            }
            // Each key has its own persisted counter. The first calls, while the stored count is
            // below 16, increment it and return true. Keys not listed here return false.
            if (key.equals("splash")) {
                int count = spUtil.getRsplashCount();
                if(count < 16) {
                    spUtil.setRsplashCount(count + 1);
                    return true;
                }
            } else if (key.equals("main_bottom_banner")) {
                int count = spUtil.getCount();
                if(count < 16) {
                    spUtil.setCount(count + 1);
                    return true;
                }
            } else if (key.equals("main_bottom_kandian")) {
                int count = spUtil.getKandianCount();
                if(count < 16) {
                    spUtil.setKandianCount(count + 1);
                    return true;
                }
            } else if (key.equals("feed_list_banner")) {
                int count = spUtil.getFeedListCount();
                if(count < 16) {
                    spUtil.setFeedListCount(count + 1);
                    return true;
                }
            } else if (key.equals("feed_detail_banner")) {
                int count = spUtil.getFeedDetailCount();
                if(count < 16) {
                    spUtil.setFeedDetailCount(count + 1);
                    return true;
                }
            } else if (key.equals("share_button")) {
                int count = spUtil.getShareButtonCount();
                if(count < 0) {
                    spUtil.setShareButtonCount(count + 1);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Stores the month zero-based, straight from Calendar, matching the comparison in
     * isDuringSpecificTime.
     */
    public static void saveInstallData(SPUtil spUtil) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        spUtil.setInstallYear(year);
        spUtil.setInstallMonth(month);
        spUtil.setInstallDay(date);
    }

    public static String getFileNameWithSuffix(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        // Example: "/a/b.mp3" gives "b.mp3". A path with no slash gives "".
        int pos = filePath.lastIndexOf("/");
        if (pos != -1) {
            return filePath.substring(pos + 1);
        } else {
            return "";
        }
    }

    public static String getFileNameWithNoSuffix(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        int pos = filePath.lastIndexOf("/");
        if (pos != -1) {
            String fileName = filePath.substring(pos + 1);
            // Only the last dot is cut: "/a/b.c.mp3" gives "b.c", and "/a/b" gives "b".
            int pos2 = fileName.lastIndexOf(".");
            if (pos2 != -1) {
                return fileName.substring(0, pos2);
            }
            return fileName;
        }
        return "";
    }

    public static boolean renameFile(String path, String oldName, String newName) {
        // The names are appended directly to path, so path must end with a separator.
        File olddir = new File(path + oldName);
        File newdir = new File(path + newName);
        return olddir.renameTo(newdir);
    }

    public static String getStorageDir() {
        String externalStorageRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String resultDir = String.format(Locale.getDefault(), "%s/voicechange/", externalStorageRootDir);
        // Shortens the emulated-storage prefix, so "/storage/emulated/0/voicechange/" becomes
        // "/sdcard/voicechange/". restorePath reverses this.
        if (resultDir.startsWith("/storage/emulated/0")) {
            resultDir = resultDir.replace("/storage/emulated/0", "/sdcard");
        }
        return resultDir;
    }

    public static String restorePath(String nativePath) {
        // Only the first occurrence is replaced because of the startsWith check, but replace would
        // also rewrite any later "/sdcard" in the path.
        if (nativePath.startsWith("/sdcard")) {
            return nativePath.replace("/sdcard", "/storage/emulated/0");
        }
        return nativePath;
    }

    /**
     * Example: 3725 seconds gives hours 1, a remainder of 125, minutes 2 and seconds 5, so
     * "01:02:05". With hide0Hour and zero hours, the result is "mm:ss" only. Hours above 99 print
     * with more digits.
     */
    public static String formatTime(int seconds, boolean hide0Hour) {
        int hours = (seconds / 60) / 60;
        String hs;
        if (hours > 9) {
            hs = hours + "";
        } else {
            hs = "0" + hours;
        }

        int subMinutes = seconds % 3600;
        int minutes = subMinutes / 60;
        String ms;
        if (minutes > 9) {
            ms = minutes + "";
        } else {
            ms = "0" + minutes;
        }

        int subSeconds = subMinutes % 60;
        String ss;
        if (subSeconds > 9) {
            ss = subSeconds + "";
        } else {
            ss = "0" + subSeconds;
        }
        String curTime;
        if (hide0Hour) {
            if (hours == 0) {
                curTime = ms + ":" + ss;
            } else {
                curTime = hs + ":" + ms + ":" + ss;
            }
        } else {
            curTime = hs + ":" + ms + ":" + ss;
        }
        return curTime;
    }

    public static class ComparatorByLastModified implements java.util.Comparator<File> {
        public int compare(File file1, File file2) {
            // Returns the sign of the difference instead of casting the long to int, which could
            // overflow. This sorts files oldest first.
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }

    }
}
