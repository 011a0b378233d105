/*
 * Binds a Nativo video ad to the timeline video layout. getLayout names the layout, and bindViews
 * caches the title, author, video container, AdChoices icon, play and restart buttons, progress
 * bar and sponsored tag from it. The remaining members read that cached state, so bindViews must
 * come first because most fields are lateinit. authorImageView, dateLabel and previewTextLabel are
 * never assigned here and stay null.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.calvabex.mflib_common.R
import java.util.Date
import net.nativo.sdk.injectable.NtvVideoAdInjectable
import net.nativo.sdk.video.VideoEventListener

class NtvNativeTimelineVideoAd : NtvVideoAdInjectable {
    companion object {
        /**
         * Fully qualified class name, usable as a log tag.
         */
        val TAG: String = NtvNativeTimelineVideoAd::class.java.name
    }

    override lateinit var view: View
    override lateinit var titleLabel: TextView
    override lateinit var videoContainer: FrameLayout
    override lateinit var authorLabel: TextView
    override lateinit var adChoicesImageView: ImageView
    override var authorImageView: ImageView? = null
    override var dateLabel: TextView? = null
    override var previewTextLabel: TextView? = null
    override lateinit var playButton: ImageView
    override lateinit var restartButton: ImageView
    lateinit var tvSponsoredTag: TextView
    override lateinit var progressBar: ProgressBar

    // Created once and handed out on every request
    override val videoEventListener: VideoEventListener = NtvNativeTimelineVideoEventListener()

    override val shouldPrependAuthorByline: Boolean
        get() = true

    override fun getLayout(context: Context): Int {
        return R.layout.ntv_timeline_video_layout
    }

    override fun bindViews(v: View) {
        view = v
        // These lookups go through the view just assigned above, so that assignment must stay
        // first or reading the lateinit view throws.
        titleLabel = view.findViewById(R.id.tvTitle)
        authorLabel = view.findViewById(R.id.tvAuthor)
        videoContainer = view.findViewById(R.id.video_container)
        adChoicesImageView = view.findViewById(R.id.ivAdChoicesIndicator)

        playButton = view.findViewById(R.id.play)
        restartButton = view.findViewById(R.id.restart)
        progressBar = view.findViewById(R.id.video_progress_bar)
        tvSponsoredTag = view.findViewById(R.id.tvSponsoredTag)
    }

    override fun formatDate(date: Date?): String? {
        // Returns null for every date, including non-null ones.
        return null
    }

    /**
     * tvSponsoredTag is lateinit and non-null, so calling this before bindViews throws
     * UninitializedPropertyAccessException.
     */
    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            tvSponsoredTag.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, keeps the tag's space in the layout.
            tvSponsoredTag.visibility = View.INVISIBLE
        }
    }
}
