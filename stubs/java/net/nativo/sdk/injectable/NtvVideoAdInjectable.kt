// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the video ad row contract.
package net.nativo.sdk.injectable

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Date
import net.nativo.sdk.video.VideoEventListener

/**
 * A video ad row: like a native ad row, plus the container the player goes in, its controls, and
 * the listener the host tells about the player's events.
 */
interface NtvVideoAdInjectable {
    val view: View
    val titleLabel: TextView
    val authorLabel: TextView
    val previewTextLabel: TextView?
    val dateLabel: TextView?
    val authorImageView: ImageView?
    val adChoicesImageView: ImageView
    val videoContainer: FrameLayout
    val playButton: ImageView
    val restartButton: ImageView
    val progressBar: ProgressBar
    val shouldPrependAuthorByline: Boolean
    val videoEventListener: VideoEventListener

    fun getLayout(context: Context): Int
    fun bindViews(view: View)
    fun displaySponsoredIndicators(isSponsored: Boolean)
    fun formatDate(date: Date?): String?
}
