// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: how a video fills its container.
package net.nativo.sdk.video

enum class VideoResizeMode {
    /** The whole video shows inside the container, keeping its aspect ratio. */
    Fit
}
