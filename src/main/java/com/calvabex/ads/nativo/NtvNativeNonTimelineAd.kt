/*
 * Describes the Nativo native ad card used outside the timeline. getLayout names its layout and
 * bindViews finds the title, author, thumbnail, AdChoices icon and sponsored tag. The SDK then
 * fills these through the overridden properties. displaySponsoredIndicators switches the tag on or
 * off, and formatDate renders dates as zero-padded day/month/year.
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

class NtvNativeNonTimelineAd : NtvNativeAdInjectable {

    /**
     * The root view of your injectable ad
     */
    override lateinit var view: View

    /**
     * Always true, so the ad asks for the author byline to be prepended.
     */
    override val shouldPrependAuthorByline: Boolean
        get() = true

    /**
     * Labels
     */
    override lateinit var titleLabel: TextView
    override lateinit var authorLabel: TextView
    /**
     * Not bound in bindViews, so the ad shows no date or preview text unless these are set
     * elsewhere.
     */
    override var dateLabel: TextView? = null
    override var previewTextLabel: TextView? = null

    /**
     * ImageViews
     */
    override var authorImageView: ImageView? = null
    override lateinit var previewImageView: ImageView

    /**
     * Sponsorship
     */
    override lateinit var adChoicesImageView: ImageView
    /**
     * Assigned in bindViews; while it is null the safe calls below do nothing.
     */
    private var sponsoredTag: TextView? = null

    override fun getLayout(context: Context): Int {
        return R.layout.nativo_native_ad_non_timeline
    }

    override fun bindViews(view: View) {
        this.view = view
        this.titleLabel = view.findViewById(R.id.tvTitle)
        this.authorLabel = view.findViewById(R.id.tvAuthor)
        this.previewImageView = view.findViewById(R.id.ivThumbnail)
        this.adChoicesImageView = view.findViewById(R.id.ivAdChoicesIndicator)
        this.sponsoredTag = view.findViewById(R.id.tvSponsoredTag)
    }


    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            sponsoredTag?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the card layout does not shift
            // when the tag is hidden.
            sponsoredTag?.visibility = View.INVISIBLE
        }
    }

    override fun formatDate(date: Date?): String? {
        if (date == null) {
            return null
        }

        // Locale.US keeps the digits ASCII whatever the device locale. A new formatter on each
        // call means no SimpleDateFormat instance is shared between calls.
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        return formatter.format(date)
    }
}
