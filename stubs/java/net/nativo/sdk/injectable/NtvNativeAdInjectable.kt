// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the native ad row contract.
package net.nativo.sdk.injectable

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Date

/**
 * A native ad row the host inflates from getLayout, binds with bindViews and then fills: labels,
 * images, the sponsored flag and the date as formatDate gives it.
 */
interface NtvNativeAdInjectable {
    val view: View
    val titleLabel: TextView
    val authorLabel: TextView
    val previewTextLabel: TextView?
    val dateLabel: TextView?
    val authorImageView: ImageView?
    val previewImageView: ImageView
    val adChoicesImageView: ImageView
    val shouldPrependAuthorByline: Boolean

    fun getLayout(context: Context): Int
    fun bindViews(view: View)
    fun displaySponsoredIndicators(isSponsored: Boolean)
    fun formatDate(date: Date?): String?
}
