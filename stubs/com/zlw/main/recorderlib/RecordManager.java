// Stand-in for the recorder library's entry point (com.zlw.main.recorderlib, not served by any
// registry). It captures 16-bit mono PCM from the microphone through android.media.AudioRecord on
// a thread of its own, keeps nothing while paused, and writes the file as it goes: WAV (RIFF header
// and samples), raw PCM, or MP3 encoded by jump3r. stop() closes the file and then tells the
// listener on the main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int IDLE = 0, RECORDING = 1, PAUSED = 2;
    private static final RecordManager instance = new RecordManager();

    private final Object lock = new Object();
    private RecordConfig config = new RecordConfig();
    private RecordResultListener listener;
    private int state = IDLE;
    private AudioRecord audioRecord;
    private Thread thread;
    private String openFilePath;

    public static RecordManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean showLog) {
        // Nothing to set up: this recorder needs no context and logs only failures.
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void changeRecordDir(String dir) {
        config.setRecordDir(dir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.listener = listener;
    }

    /** The file of the recording that is open (recording or paused), else null. */
    public String getOpenFilePath() {
        return openFilePath;
    }

    public void start(String path) {
        synchronized (lock) {
            if (state != IDLE) {
                return;
            }
            final int rate = config.getSampleRate();
            int encoding = config.getEncodingConfig();
            int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, encoding), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, encoding, size);
            audioRecord.startRecording();
            state = RECORDING;
            openFilePath = path;
            final File file = new File(path);
            final RecordConfig.RecordFormat format = config.getFormat();
            final AudioRecord record = audioRecord;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    capture(record, file, format, rate);
                }
            }, TAG);
            thread.start();
        }
    }

    public void pause() {
        synchronized (lock) {
            if (state == RECORDING) {
                state = PAUSED;
                audioRecord.stop();
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (state == PAUSED) {
                audioRecord.startRecording();
                state = RECORDING;
                lock.notifyAll();
            }
        }
    }

    public void stop() {
        Thread captureThread;
        synchronized (lock) {
            if (state == IDLE) {
                return;
            }
            if (state == RECORDING) {
                audioRecord.stop();
            }
            state = IDLE;
            lock.notifyAll();
            captureThread = thread;
        }
        try {
            captureThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        final File result = new File(openFilePath);
        openFilePath = null;
        final RecordResultListener resultListener = listener;
        if (resultListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult(result);
                }
            });
        }
    }

    private void capture(AudioRecord record, File file, RecordConfig.RecordFormat format, int rate) {
        byte[] pcm = new byte[4096];
        LameEncoder encoder = null;
        byte[] mp3 = null;
        long dataLength = 0;
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (format == RecordConfig.RecordFormat.MP3) {
                encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(rate, 16, 1, true, false),
                        128, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
                mp3 = new byte[encoder.getMP3BufferSize()];
            } else if (format == RecordConfig.RecordFormat.WAV) {
                out.write(wavHeader(0, rate));
            }
            while (true) {
                synchronized (lock) {
                    while (state == PAUSED) {
                        lock.wait();
                    }
                    if (state == IDLE) {
                        break;
                    }
                }
                int n = record.read(pcm, 0, pcm.length);
                if (n <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                dataLength += n;
                if (encoder != null) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                } else {
                    out.write(pcm, 0, n);
                }
            }
            if (encoder != null) {
                out.write(mp3, 0, encoder.encodeFinish(mp3));
                encoder.close();
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "recording to " + file + " failed", e);
        }
        if (format == RecordConfig.RecordFormat.WAV) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.write(wavHeader(dataLength, rate));
            } catch (IOException e) {
                Log.e(TAG, "writing the WAV header of " + file + " failed", e);
            }
        }
    }

    /** The 44-byte RIFF header of a 16-bit mono WAV file holding dataLength bytes of samples. */
    private static byte[] wavHeader(long dataLength, int rate) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataLength);
        return b.array();
    }
}
