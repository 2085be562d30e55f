package com.ixreno.myvoicechange.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that, once started, tells its listener at once and then every second until it is
 * stopped. What it shows is up to the listener; the base time is only kept for the caller.
 */
public class MyChronometer extends TextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long base;
    private boolean running;
    private OnChronometerTickListener onChronometerTickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (onChronometerTickListener != null) {
                onChronometerTickListener.onChronometerTick(MyChronometer.this);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
    }

    public long getBase() {
        return base;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        onChronometerTickListener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            tick.run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
