/*
 * Gives the Nativo SDK a video ad layout for the story view, binds its views by id and shows or
 * hides a sponsored tag. Playback events go to a separate StoryViewVideoNtvAdVideoEventListener
 * instance, which is created together with each ad object.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Date
import net.nativo.sdk.injectable.NtvVideoAdInjectable
import net.nativo.sdk.video.VideoEventListener

class StoryViewVideoNtvAd : NtvVideoAdInjectable {

    /**
     * bindViews looks up each of its ids in this layout.
     */
    override fun getLayout(context: Context): Int {
        return com.calvabex.mflib_common.R.layout.story_video_layout_ntv
    }

    override lateinit var view: View
    /**
     * Must run before any view property is read; the nullable date, author image and preview
     * fields are never bound here and stay null.
     */
    override fun bindViews(v: View) {
        view = v
        videoContainer = v.findViewById(com.calvabex.mflib_common.R.id.video_container)
        titleLabel = v.findViewById(com.calvabex.mflib_common.R.id.tvTitle)
        authorLabel = v.findViewById(com.calvabex.mflib_common.R.id.tvAuthor)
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
    lateinit var tvSponsoredTag: TextView

    /**
     * Created once per ad object at construction, not in bindViews.
     */
    override val videoEventListener: VideoEventListener = StoryViewVideoNtvAdVideoEventListener()

    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            tvSponsoredTag.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the tag's space in the layout, so hiding it does not move the other
            // views.
            tvSponsoredTag.visibility = View.INVISIBLE
        }
    }

    /**
     * Yields null for any date, null included.
     */
    override fun formatDate(date: Date?): String? {
        return null
    }

    override val shouldPrependAuthorByline: Boolean
        get() {
            return true
        }

    companion object {
        /**
         * Internal rather than private, so other code in the same module can refer to it.
         */
        internal val TAG = StoryViewVideoNtvAd::class.java.name
    }
}
