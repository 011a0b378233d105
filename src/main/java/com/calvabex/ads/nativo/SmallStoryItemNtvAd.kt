/*
 * Supplies a small story-item layout for a Nativo native ad and caches its views in bindViews,
 * which must run before the other members. Besides the title, author, thumbnail, AdChoices icon
 * and sponsored tag, bindViews finds the root ConstraintLayout and makes it visible.
 * authorImageView, dateLabel and previewTextLabel stay null.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvabex.mflib_common.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.nativo.sdk.injectable.NtvNativeAdInjectable

class SmallStoryItemNtvAd : NtvNativeAdInjectable {

    override lateinit var view: View
    private lateinit var rootConstraintLayout: ConstraintLayout

    override lateinit var titleLabel: TextView
    override lateinit var authorLabel: TextView
    override var authorImageView: ImageView? = null
    override var dateLabel: TextView? = null
    override lateinit var previewImageView: ImageView
    override var previewTextLabel: TextView? = null
    override lateinit var adChoicesImageView: ImageView
    private var sponsoredTag: TextView? = null

    override val shouldPrependAuthorByline = true

    override fun getLayout(context: Context): Int {
        return R.layout.myhome_small_story_item_native_ad_nativo
    }

    override fun bindViews(v: View) {

        view = v

        rootConstraintLayout = v.findViewById(R.id.rootConstraintLayout)

        titleLabel = v.findViewById(R.id.tvTitle)
        authorLabel = v.findViewById(R.id.tvAuthor)
        previewImageView = v.findViewById(R.id.ivThumbnail)
        sponsoredTag = v.findViewById(R.id.tvSponsoredTag)
        adChoicesImageView = v.findViewById(R.id.ivAdChoicesIndicator)

        // Makes the root visible on every bind, whatever visibility the layout starts with.
        rootConstraintLayout.visibility = View.VISIBLE
    }

    /**
     * A null date yields null. Other dates become a zero-padded day/month/four-digit-year string
     * in the default time zone, with Locale.US digits.
     */
    override fun formatDate(date: Date?): String? {
        if (date == null)
            return null
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)
    }

    /**
     * sponsoredTag is nullable, so before bindViews both branches do nothing instead of throwing.
     */
    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            sponsoredTag?.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, so hiding the tag keeps its space in the layout.
            sponsoredTag?.visibility = View.INVISIBLE
        }
    }

}
