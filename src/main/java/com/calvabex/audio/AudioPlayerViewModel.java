package com.calvabex.audio;

import java.util.Observable;

/**
 * Process-wide playback state published by the mini audio player: the stream it holds and whether
 * it is playing. Observers are told of every change on the thread that made it.
 */
public class AudioPlayerViewModel extends Observable {
    private static AudioPlayerViewModel audioPlayerViewModel;
    private String nowPlayingAudioUrl;
    private boolean isPlaying;

    public static AudioPlayerViewModel getInstance() {
        if (audioPlayerViewModel == null) {
            audioPlayerViewModel = new AudioPlayerViewModel();
        }
        return audioPlayerViewModel;
    }

    /**
     * The stream loaded in the player, playing or paused; null when none.
     */
    public String getNowPlayingAudioUrl() {
        return nowPlayingAudioUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setNowPlaying(String url, boolean isPlaying) {
        this.nowPlayingAudioUrl = url;
        this.isPlaying = isPlaying;
        setChanged();
        notifyObservers();
    }
}
