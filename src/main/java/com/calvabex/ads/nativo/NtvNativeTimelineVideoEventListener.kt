package com.calvabex.ads.nativo

import android.util.Log
import net.nativo.sdk.video.VideoEventListener
import net.nativo.sdk.video.VideoPlaybackError
import net.nativo.sdk.video.VideoPlayer
import net.nativo.sdk.video.VideoResizeMode
import net.nativo.sdk.video.VideoState

/**
 * Video events of NtvNativeTimelineVideoAd. It holds no view, so it only handles the player: fit
 * on load, sound on in fullscreen and off again on leaving it.
 */
class NtvNativeTimelineVideoEventListener : VideoEventListener {

    override fun onVideoLoaded(player: VideoPlayer) {
        player.setResizeMode(VideoResizeMode.Fit)
    }

    override fun onVideoError(error: VideoPlaybackError, player: VideoPlayer) {
        Log.d(NtvNativeTimelineVideoAd.TAG, "onVideoError: $error")
    }

    override fun onVideoLearnMore(player: VideoPlayer) {
        Log.d(NtvNativeTimelineVideoAd.TAG, "onVideoLearnMore: ")
    }

    override fun onVideoFullscreen(player: VideoPlayer) {
        Log.d(NtvNativeTimelineVideoAd.TAG, "onVideoFullscreen: ")
        if (player.isMuted) player.unmute()
    }

    override fun onVideoStateChange(state: VideoState, player: VideoPlayer) = Unit

    override fun onVideoProgress(progress: Long, player: VideoPlayer) = Unit

    override fun onVideoExitFullscreen(player: VideoPlayer) {
        Log.d(NtvNativeTimelineVideoAd.TAG, "onVideoExitFullscreen: ")
        player.mute()
    }
}
