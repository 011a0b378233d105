/*
 * Plays one stream URL at a time through a MediaPlayer that playAudio builds fresh and prepares
 * asynchronously. mIsPlaying records whether playback is wanted rather than whether sound is
 * coming out, so the prepared callback decides whether to start. Every change of that state goes
 * through setPlaying, which publishes the URL and state to AudioPlayerViewModel and refreshes the
 * strip. The alarm receiver is registered in onCreate and removed in onDestroy, and it routes into
 * the same pause and resume paths as the button. The views exist only between onCreateView and
 * onDestroyView, so updateUI must tolerate their absence.
 */
package com.calvabex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.mflib_common.R;
import com.calvabex.stations.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Small player strip that plays one audio stream with the platform MediaPlayer and publishes its
 * state to AudioPlayerViewModel. The alarm sheet's ALARM_FOREGROUND_STOP / ALARM_FOREGROUND_PLAY
 * broadcasts pause and resume it.
 */
public class MiniAudioPlayerFragment extends Fragment {
    private static final String ACTION_ALARM_STOP = "ALARM_FOREGROUND_STOP";
    private static final String ACTION_ALARM_PLAY = "ALARM_FOREGROUND_PLAY";

    private MediaPlayer mMediaPlayer;
    /**
     * Set only by the prepared callback and cleared by releasePlayer, so it is false whenever
     * mMediaPlayer is null. Starting or pausing a MediaPlayer before it is prepared is an illegal
     * state, so the player is only touched while this is true.
     */
    private boolean mIsPrepared;
    /**
     * Playing, or preparing to play as soon as the stream is ready.
     */
    private boolean mIsPlaying;
    private String mAudioUrl;
    /**
     * The list is copied when set, so later changes to the caller's list do not reach it. It stays
     * empty until setPlayQueue is called.
     */
    private List<Station> mPlayQueue = new ArrayList<>();
    private TextView mTvAudioTitle;
    private Button mBtnAudioPlayPause;

    private final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_ALARM_STOP.equals(intent.getAction())) {
                pause();
            } else if (ACTION_ALARM_PLAY.equals(intent.getAction())) {
                resume();
            }
        }
    };

    public MiniAudioPlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_ALARM_STOP);
        filter.addAction(ACTION_ALARM_PLAY);
        // The alarm sheet sends these implicit broadcasts from this app, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(mAlarmReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_audio_player_fragment, container, false);
        mTvAudioTitle = view.findViewById(R.id.tvAudioTitle);
        mBtnAudioPlayPause = view.findViewById(R.id.btnAudioPlayPause);
        mBtnAudioPlayPause.setOnClickListener(v -> togglePlayPause());
        updateUI();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTvAudioTitle = null;
        mBtnAudioPlayPause = null;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed here rather than in onDestroyView because onCreate registered
        // it, which pairs each registration with exactly one unregistration.
        requireContext().unregisterReceiver(mAlarmReceiver);
        releasePlayer();
        mAudioUrl = null;
        // mAudioUrl is already null at this point, so the view model is told that nothing is
        // playing.
        setPlaying(false);
        super.onDestroy();
    }

    /**
     * The stations whose names the strip shows for their streams.
     */
    public void setPlayQueue(List<Station> stations) {
        mPlayQueue = new ArrayList<>(stations);
        updateUI();
    }

    public void playAudio(String url, boolean autoPlay) {
        // The previous player is released first, so only one MediaPlayer is held at a time.
        releasePlayer();
        mAudioUrl = url;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mIsPrepared = true;
            // Playback starts only if it is still wanted. If pause was called while the stream was
            // loading, the stream ends up prepared but silent.
            if (mIsPlaying) {
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> setPlaying(false));
        // Returning true marks the error as handled, so the completion listener is not called as
        // well.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.d("MFDEBUG", "MiniAudioPlayerFragment::onError() " + what + " " + extra);
            releasePlayer();
            setPlaying(false);
            return true;
        });
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            // For example, autoPlay false publishes the new URL as not playing, and the button
            // shows Play while the stream is still loading.
            setPlaying(autoPlay);
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            setPlaying(false);
        }
    }

    public void togglePlayPause() {
        if (mIsPlaying) {
            pause();
        } else {
            resume();
        }
    }

    private void pause() {
        if (!mIsPlaying) {
            return;
        }
        // Because mIsPrepared is false whenever the player is null, this check also guards against
        // a released player. Before preparation, clearing mIsPlaying alone stops the prepared
        // callback from starting playback.
        if (mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        setPlaying(false);
    }

    private void resume() {
        // There is nothing to resume before the first playAudio call or after onDestroy has
        // cleared the URL.
        if (mIsPlaying || mAudioUrl == null) {
            return;
        }
        // After an error the player is gone, so the stream is loaded again.
        if (mMediaPlayer == null) {
            playAudio(mAudioUrl, true);
            return;
        }
        // While the stream is still preparing, setting mIsPlaying is enough, because the prepared
        // callback will start playback.
        if (mIsPrepared) {
            mMediaPlayer.start();
        }
        setPlaying(true);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The flag is reset even when no player exists, so a new player never inherits a stale
        // prepared flag.
        mIsPrepared = false;
    }

    private void setPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
        AudioPlayerViewModel.getInstance().setNowPlaying(mAudioUrl, isPlaying);
        updateUI();
    }

    private void updateUI() {
        if (mTvAudioTitle == null) {
            return;
        }
        // The title falls back to the raw URL, or to empty text when there is none. The last
        // queued station whose stream URL equals it wins, so if two stations share one URL the
        // later one's name is shown.
        String title = mAudioUrl != null ? mAudioUrl : "";
        for (Station station : mPlayQueue) {
            if (station.getStreamUrlAndroid() != null && station.getStreamUrlAndroid().equals(mAudioUrl)) {
                title = station.getDisplayName();
            }
        }
        mTvAudioTitle.setText(title);
        mBtnAudioPlayPause.setText(mIsPlaying ? "Pause" : "Play");
    }
}
