/*
 * Gives the Nativo SDK a video ad card for the small story list: a layout, the views found in it,
 * and a listener that keeps the ad's sound from overlapping a video strip hosted by
 * SectionFrontActivity. bindViews must run before any lateinit view or the listener is used,
 * because the listener reads view.context. During playback the strip is paused while the ad has
 * sound and resumed while the ad is muted. Entering fullscreen unmutes the ad and pauses the
 * strip, and leaving fullscreen mutes the ad again.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.calvabex.activity.SectionFrontActivity
import java.util.Date
import net.nativo.sdk.injectable.NtvVideoAdInjectable
import net.nativo.sdk.video.VideoEventListener
import net.nativo.sdk.video.VideoPlaybackError
import net.nativo.sdk.video.VideoPlayer
import net.nativo.sdk.video.VideoResizeMode
import net.nativo.sdk.video.VideoState

class SmallStoryItemVideoNtvAd : NtvVideoAdInjectable {

    /**
     * Returns the layout resource from the shared common module; bindViews looks up its ids in
     * this layout.
     */
    override fun getLayout(context: Context): Int {
        return com.calvabex.mflib_common.R.layout.small_story_item_video_ntv_ad
    }

    override lateinit var view: View
    /**
     * Stores the inflated root and resolves each lateinit view by id; reading any of them before
     * this call throws UninitializedPropertyAccessException. The nullable date, author image and
     * preview fields are not bound here and stay null.
     */
    override fun bindViews(v: View) {
        view = v
        titleLabel = v.findViewById(com.calvabex.mflib_common.R.id.tvTitle)
        authorLabel = v.findViewById(com.calvabex.mflib_common.R.id.tvAuthor)
        videoContainer = v.findViewById(com.calvabex.mflib_common.R.id.video_container)
        adChoicesImageView = v.findViewById(com.calvabex.mflib_common.R.id.ivAdChoicesIndicator)
        playButton = v.findViewById(com.calvabex.mflib_common.R.id.play)
        restartButton = v.findViewById(com.calvabex.mflib_common.R.id.restart)
        progressBar = v.findViewById(com.calvabex.mflib_common.R.id.video_progress_bar)
        tvSponsoredTag = v.findViewById(com.calvabex.mflib_common.R.id.tvSponsoredTag)
    }

    override lateinit var titleLabel: TextView
    override lateinit var authorLabel: TextView
    override var dateLabel: TextView? = null
    override var authorImageView: ImageView? = null
    override lateinit var videoContainer: FrameLayout
    override lateinit var adChoicesImageView: ImageView
    override var previewTextLabel: TextView? = null
    override lateinit var playButton: ImageView
    override lateinit var restartButton: ImageView
    override lateinit var progressBar: ProgressBar
    /**
     * Not part of the SDK interface; only displaySponsoredIndicators uses it.
     */
    lateinit var tvSponsoredTag: TextView


    override val videoEventListener: VideoEventListener = object : VideoEventListener {
            override fun onVideoLoaded(player: VideoPlayer) {
                player.setResizeMode(VideoResizeMode.Fit)
            }

            override fun onVideoStateChange(state: VideoState, player: VideoPlayer) = Unit
            // Runs repeatedly while the ad plays, so the strip's state is re-synced on each tick:
            // a muted ad lets the strip resume, and an audible ad pauses it. Does nothing when the
            // card is not inside SectionFrontActivity or the strip fragment is null.
            override fun onVideoProgress(progress: Long, player: VideoPlayer) {
                if (view.context is SectionFrontActivity) {
                    val videoPlayerStripFragment =
                        (view.context as SectionFrontActivity).videoPlayerStripFragment
                    if (videoPlayerStripFragment != null) {
                        if (player.isMuted) {
                            videoPlayerStripFragment.resumeVideo(false)
                        } else
                            videoPlayerStripFragment.pauseVideo()
                    }
                }
            }

            override fun onVideoError(error: VideoPlaybackError, player: VideoPlayer) {
                Log.d(TAG, "onVideoError: $error")
            }

            override fun onVideoFullscreen(player: VideoPlayer) {
                Log.d(TAG, "onVideoFullscreen: ")
                // Fullscreen playback is made audible, so the strip is paused to avoid two sources
                // of sound.
                if (player.isMuted) player.unmute()
                if (view.context is SectionFrontActivity) {
                    val videoPlayerStripFragment =
                        (view.context as SectionFrontActivity).videoPlayerStripFragment
                    videoPlayerStripFragment?.pauseVideo()
                }
            }

            override fun onVideoExitFullscreen(player: VideoPlayer) {
                Log.d(TAG, "onVideoExitFullscreen: ")
                // Back in the card the ad is muted, so the next progress callback resumes the
                // strip.
                player.mute()
            }

            override fun onVideoLearnMore(player: VideoPlayer) {
                Log.d(TAG, "onVideoLearnMore: ")
            }
        }

    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            tvSponsoredTag.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the card does not shift between
            // sponsored and unsponsored ads.
            tvSponsoredTag.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns null for every date, a null date included.
     */
    override fun formatDate(date: Date?): String? {
        return null
    }

    override val shouldPrependAuthorByline: Boolean
        get() {
            return true
        }

    companion object {
        private val TAG = SmallStoryItemVideoNtvAd::class.java.name
    }
}
