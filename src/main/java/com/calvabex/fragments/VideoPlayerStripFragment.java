package com.calvabex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;

/**
 * The video strip of the section front. It plays the video named by the argument ARG_VIDEO_URL,
 * if any, and video ad rows pause and resume it so two videos never play sound together.
 */
public class VideoPlayerStripFragment extends Fragment {

    public static final String ARG_VIDEO_URL = "videoUrl";

    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player_strip, container, false);
        mVideoView = view.findViewById(R.id.videoView);

        String videoUrl = getArguments() != null ? getArguments().getString(ARG_VIDEO_URL) : null;
        if (videoUrl != null) {
            mVideoView.setVideoURI(Uri.parse(videoUrl));
            mVideoView.start();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        mVideoView = null;
        super.onDestroyView();
    }

    /**
     * Pauses the strip, e.g. while an ad video plays with sound. Does nothing without a view.
     */
    public void pauseVideo() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Resumes the strip if it is not playing. Ad rows call this on each progress tick while their
     * ad is muted.
     *
     * @param withSound whether the strip should play with sound; the ad rows pass false. A
     *                  VideoView has no mute, so the strip plays as its video is either way.
     */
    public void resumeVideo(boolean withSound) {
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }
}
