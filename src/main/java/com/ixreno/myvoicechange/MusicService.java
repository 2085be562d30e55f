/*
 * Runs one MediaPlayer at a time for a bound client: the client gets a MusicControl from onBind
 * and calls play, pause, continuePlay, seekTo and stop on it, all acting on the shared player
 * field. Once play starts a file, the progress runnable reposts itself on the main looper every
 * 500 ms and broadcasts the position until the file ends, stopTimer is called or the player is
 * gone.
 */
package com.ixreno.myvoicechange;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixreno.myvoicechange.models.MusicInterface;

import java.io.IOException;

/**
 * Plays one recording for MusicPlayActivity. While it plays, the progress is broadcast about twice
 * a second as com.ixreno.myvoicechange.msg (duration and currentPosition in ms); the end of the
 * file is broadcast as com.ixreno.myvoicechange.music_completed.
 */
public class MusicService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Once stop has released the player and set it to null, the next tick returns here
            // without reposting, which ends the loop.
            if (player == null) {
                return;
            }
            Intent intent = new Intent("com.ixreno.myvoicechange.msg");
            intent.putExtra("duration", player.getDuration());
            intent.putExtra("currentPosition", player.getCurrentPosition());
            sendBroadcast(intent);
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new MusicControl();
    }

    @Override
    public void onDestroy() {
        // Any MusicControl does here, since every one of them acts on the same outer player field.
        new MusicControl().stop();
        super.onDestroy();
    }

    public class MusicControl extends Binder implements MusicInterface {

        @Override
        public void play(String path) {
            // Releases any earlier player first, so a new play never leaves an old one running.
            stop();
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // No progress may follow the end.
                    stopTimer();
                    sendBroadcast(new Intent("com.ixreno.myvoicechange.music_completed"));
                }
            });
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
                // Removing a pending tick before posting keeps a single loop when play is called
                // while another file is still being reported.
                stopTimer();
                handler.post(progress);
            } catch (IOException e) {
                Log.e("MusicService", "cannot play " + path, e);
                player.release();
                player = null;
            }
        }

        @Override
        public void seekTo(int msc) {
            if (player != null) {
                player.seekTo(msc);
            }
        }

        @Override
        public void continuePlay() {
            if (player != null) {
                player.start();
            }
        }

        @Override
        public void pause() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void stop() {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }

        @Override
        public void stopTimer() {
            handler.removeCallbacks(progress);
        }
    }
}
