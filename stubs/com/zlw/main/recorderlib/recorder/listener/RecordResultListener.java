// Stand-in for the recorder library's result callback (com.zlw.main.recorderlib, not served by any
// registry): told on the main thread of the file a stopped recording was written to.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
