/*
 * Declares the playback controls an implementing player must provide.
 */
package com.ixreno.myvoicechange.models;

public interface MusicInterface {

    void play(String path);

    void seekTo(int msc);

    void continuePlay();

    void pause();

    void stop();

    public void stopTimer();
}
