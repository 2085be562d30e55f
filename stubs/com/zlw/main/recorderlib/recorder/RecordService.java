// Stand-in for the recorder library's service (com.zlw.main.recorderlib, not served by any
// registry); here it only names the file a recording goes to.
package com.zlw.main.recorderlib.recorder;

import com.zlw.main.recorderlib.RecordManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService {

    /**
     * The file of the recording that is open, or else the one the next recording goes to: named by
     * the time, in the record folder, with the current format's suffix.
     */
    public static String getFilePath() {
        RecordManager manager = RecordManager.getInstance();
        if (manager.getOpenFilePath() != null) {
            return manager.getOpenFilePath();
        }
        RecordConfig config = manager.getRecordConfig();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return config.getRecordDir() + "record_" + time + config.getFormat().getExtension();
    }
}
