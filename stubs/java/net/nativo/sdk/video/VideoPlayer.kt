// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the ad video player.
package net.nativo.sdk.video

/**
 * The state of an ad's player: muted or not (ads start muted) and the resize mode last asked for.
 */
class VideoPlayer {
    var isMuted: Boolean = true
        private set

    private var _resizeMode: VideoResizeMode? = null

    /** The mode given to setResizeMode, null until it is called. */
    val resizeMode: VideoResizeMode?
        get() = _resizeMode

    fun mute() {
        isMuted = true
    }

    fun unmute() {
        isMuted = false
    }

    fun setResizeMode(mode: VideoResizeMode) {
        _resizeMode = mode
    }
}
