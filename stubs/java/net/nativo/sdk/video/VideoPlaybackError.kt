// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: a playback failure.
package net.nativo.sdk.video

/**
 * Why an ad video failed to play.
 */
data class VideoPlaybackError(val description: String)
