package com.ixreno.myvoicechange.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareFileUtils {

    /**
     * Hands the audio file at path to an app the user picks. The file goes as a file:// uri, which
     * the manifest's target SDK (23) still allows.
     */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, "分享录音"));
    }
}
