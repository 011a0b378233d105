package com.calvabex.ads.nativo

import android.util.Log
import net.nativo.sdk.video.VideoEventListener
import net.nativo.sdk.video.VideoPlaybackError
import net.nativo.sdk.video.VideoPlayer
import net.nativo.sdk.video.VideoResizeMode
import net.nativo.sdk.video.VideoState

/**
 * Video events of NtvNativeTimelineVideoAd, logged under tag. It holds no view, so it only handles
 * the player: fit on load, sound on in fullscreen and off again on leaving it.
 */
open class NtvNativeTimelineVideoEventListener(private val tag: String = NtvNativeTimelineVideoAd.TAG) : VideoEventListener {

    override fun onVideoLoaded(player: VideoPlayer) {
        player.setResizeMode(VideoResizeMode.Fit)
    }

    override fun onVideoError(error: VideoPlaybackError, player: VideoPlayer) {
        Log.d(tag, "onVideoError: $error")
    }

    override fun onVideoLearnMore(player: VideoPlayer) {
        Log.d(tag, "onVideoLearnMore: ")
    }

    override fun onVideoFullscreen(player: VideoPlayer) {
        Log.d(tag, "onVideoFullscreen: ")
        if (player.isMuted) player.unmute()
    }

    override fun onVideoStateChange(state: VideoState, player: VideoPlayer) = Unit

    override fun onVideoProgress(progress: Long, player: VideoPlayer) = Unit

    override fun onVideoExitFullscreen(player: VideoPlayer) {
        Log.d(tag, "onVideoExitFullscreen: ")
        player.mute()
    }
}
