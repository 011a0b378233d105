// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: video player events.
package net.nativo.sdk.video

/**
 * What the host tells a video ad row about its player.
 */
interface VideoEventListener {
    fun onVideoLoaded(player: VideoPlayer)
    fun onVideoError(error: VideoPlaybackError, player: VideoPlayer)
    fun onVideoLearnMore(player: VideoPlayer)
    fun onVideoFullscreen(player: VideoPlayer)
    fun onVideoStateChange(state: VideoState, player: VideoPlayer)
    fun onVideoProgress(progress: Long, player: VideoPlayer)
    fun onVideoExitFullscreen(player: VideoPlayer)
}
