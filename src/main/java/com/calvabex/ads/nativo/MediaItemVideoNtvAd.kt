/*
 * Binds the Nativo video ad layout and coordinates ad playback with the host screen's video strip.
 * bindViews must run first: it assigns the lateinit views, including tvSponsoredTag and view,
 * which the listener and displaySponsoredIndicators read. The listener ties the strip to the ad's
 * sound. While the ad plays muted, the strip is resumed, and while the ad is audible, the strip is
 * paused. Entering fullscreen unmutes the ad and pauses the strip, and exiting fullscreen mutes
 * the ad again. previewTextLabel, dateLabel and authorImageView are never assigned, so they stay
 * null.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.calvabex.activity.SectionFrontActivity
import com.calvabex.mflib_common.R
import java.util.Date
import net.nativo.sdk.injectable.NtvVideoAdInjectable
import net.nativo.sdk.video.VideoEventListener
import net.nativo.sdk.video.VideoPlaybackError
import net.nativo.sdk.video.VideoPlayer
import net.nativo.sdk.video.VideoResizeMode
import net.nativo.sdk.video.VideoState

class MediaItemVideoNtvAd : NtvVideoAdInjectable {
    companion object {
        private val TAG = MediaItemVideoNtvAd::class.java.name
    }

    override lateinit var titleLabel: TextView
    override var previewTextLabel: TextView? = null
    override lateinit var authorLabel: TextView
    override var dateLabel: TextView? = null
    override var authorImageView: ImageView? = null
    override lateinit var adChoicesImageView: ImageView
    override lateinit var videoContainer: FrameLayout

    /**
     * Each callback that reads view assumes bindViews has already assigned it; otherwise it
     * throws.
     */
    override val videoEventListener: VideoEventListener = object : VideoEventListener {
        override fun onVideoLoaded(player: VideoPlayer) {
            // setup any video view components here as needed, example:
            player.setResizeMode(VideoResizeMode.Fit)
        }

        override fun onVideoError(error: VideoPlaybackError, player: VideoPlayer) {
            Log.d(TAG, "onVideoError: $error")
        }

        override fun onVideoLearnMore(player: VideoPlayer) {
            Log.d(TAG, "onVideoLearnMore: ")
        }

        override fun onVideoFullscreen(player: VideoPlayer) {
            Log.d(TAG, "onVideoFullscreen: ")

            // Fullscreen plays with sound, so the strip is paused to avoid two audio sources at
            // once.
            if (player.isMuted) {
                player.unmute()
            }


            // Only a SectionFrontActivity context has the strip fragment; any other context skips
            // the coordination.
            if (view.context is SectionFrontActivity) {
                (view.context as SectionFrontActivity)?.videoPlayerStripFragment?.let {
                    it.pauseVideo()
                }
            }
        }

        override fun onVideoStateChange(state: VideoState, player: VideoPlayer) {
        }

        // Runs on every progress tick, so the strip keeps following the ad's mute state. A muted
        // ad calls resumeVideo(false), and an audible one calls pauseVideo.
        override fun onVideoProgress(progress: Long, player: VideoPlayer) {
            if (view.context is SectionFrontActivity) {
                (view.context as SectionFrontActivity)?.videoPlayerStripFragment?.let {
                    if (player.isMuted) {
                        it.resumeVideo(false)
                    } else {
                        it.pauseVideo()
                    }
                }
            }
        }

        // Muting here lets the next progress tick resume the strip.
        override fun onVideoExitFullscreen(player: VideoPlayer) {
            Log.d(TAG, "onVideoExitFullscreen: ")
            // mute video
            player.mute()
        }
    }
    override val shouldPrependAuthorByline: Boolean get() {
        return true
    }

    /**
     * Always returns null, so this ad never produces date text.
     */
    override fun formatDate(date: Date?): String? {
        return null
    }

    /**
     * tvSponsoredTag is lateinit, so calling this before bindViews throws instead of being
     * skipped.
     */
    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            tvSponsoredTag.visibility = View.VISIBLE


        } else {
            tvSponsoredTag.visibility = View.INVISIBLE

        }
    }

    @LayoutRes
    override fun getLayout(context: Context): Int {
        return R.layout.media_item_video_ntv_ad
    }

    override lateinit var view: View

    /**
     * Stores v first, because every lookup below and the listener's context checks go through
     * view.
     */
    override fun bindViews(v: View) {
        view = v
        titleLabel = view.findViewById<TextView>(R.id.tvTitle)
        authorLabel = view.findViewById<TextView>(R.id.tvAuthor)
        videoContainer = view.findViewById<FrameLayout>(R.id.video_container)
        adChoicesImageView = view.findViewById<ImageView>(R.id.ivAdChoicesIndicator)
        playButton = view.findViewById<ImageView>(R.id.play)
        restartButton = view.findViewById<ImageView>(R.id.restart)
        progressBar = view.findViewById<ProgressBar>(R.id.video_progress_bar)

        tvSponsoredTag = view.findViewById<TextView>(R.id.tvSponsoredTag)
    }
    override lateinit var playButton: ImageView
    override lateinit var restartButton: ImageView
    override lateinit var progressBar: ProgressBar
    /**
     * Not part of the SDK interface; only bindViews and displaySponsoredIndicators use it.
     */
    lateinit var tvSponsoredTag: TextView
}
