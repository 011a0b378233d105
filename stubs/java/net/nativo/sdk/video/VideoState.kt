// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the player's states.
package net.nativo.sdk.video

enum class VideoState {
    Playing,
    Paused,
    Ended
}
