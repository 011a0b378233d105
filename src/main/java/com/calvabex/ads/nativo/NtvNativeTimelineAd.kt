/*
 * Supplies a timeline layout for a Nativo native ad and keeps references to its views. bindViews
 * must run on the inflated layout before the other members are used. It caches the title, author,
 * thumbnail, AdChoices icon and sponsored tag, while authorImageView, dateLabel and
 * previewTextLabel stay null.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvabex.mflib_common.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.nativo.sdk.injectable.NtvNativeAdInjectable

class NtvNativeTimelineAd : NtvNativeAdInjectable {

    override lateinit var view: View

    // Views
    override lateinit var titleLabel: TextView
    override lateinit var authorLabel: TextView
    override var authorImageView: ImageView? = null
    override var dateLabel: TextView? = null
    override lateinit var previewImageView: ImageView
    override var previewTextLabel: TextView? = null
    override lateinit var adChoicesImageView: ImageView
    /**
     * Set in bindViews. Nullable, so the indicator calls below are skipped while it is unset.
     */
    private var sponsoredTag: TextView? = null

    override val shouldPrependAuthorByline = true

    override fun getLayout(context: Context): Int {
        return R.layout.nativo_native_ad_timeline
    }

    override fun bindViews(v: View) {
        view = v
        titleLabel = v.findViewById(R.id.tvTitle)
        authorLabel = v.findViewById(R.id.tvAuthor)
        previewImageView = v.findViewById(R.id.ivThumbnail)
        adChoicesImageView = v.findViewById(R.id.ivAdChoicesIndicator)
        sponsoredTag = v.findViewById(R.id.tvSponsoredTag)
    }

    /**
     * Returns null for a null date. Otherwise it gives a zero-padded day/month/four-digit-year
     * string in the default time zone, and Locale.US keeps the digits independent of the device
     * locale.
     */
    override fun formatDate(date: Date?): String? {
        if (date == null)
            return null
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)
    }

    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            sponsoredTag?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the surrounding layout does not
            // shift.
            sponsoredTag?.visibility = View.INVISIBLE
        }
    }
}
