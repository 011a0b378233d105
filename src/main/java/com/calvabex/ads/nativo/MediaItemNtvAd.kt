/*
 * Binds the Nativo native ad layout from getLayout to the views the SDK fills. The SDK must call
 * bindViews before it reads the lateinit labels and images, because those stay unassigned until
 * then. After binding, the SDK writes the title, author and thumbnail, and calls formatDate and
 * displaySponsoredIndicators. previewTextLabel, dateLabel and authorImageView are never assigned
 * here, so they remain null.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvabex.mflib_common.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.nativo.sdk.injectable.NtvNativeAdInjectable

class MediaItemNtvAd : NtvNativeAdInjectable {
    private var rootConstraintLayout: ConstraintLayout? = null
    override lateinit var titleLabel: TextView
    override var previewTextLabel: TextView? = null
    override lateinit var authorLabel: TextView
    override var dateLabel: TextView? = null

    override var authorImageView: ImageView? = null

    override lateinit var previewImageView: ImageView
    override lateinit var adChoicesImageView: ImageView
    private var sponsoredTag: TextView? = null

    /**
     * A null date gives null. Locale.US keeps the digits and separators of the fixed
     * day/month/year pattern independent of the device locale.
     */
    override fun formatDate(date: Date?): String? {
        return if (date == null) {
            null
        } else {
            SimpleDateFormat(DATE_FORMAT, Locale.US).format(date)
        }
    }

    /**
     * INVISIBLE keeps the tag's space in the constraint layout, so neighbouring views don't shift.
     * The safe call does nothing if bindViews has not run or the layout has no tvSponsoredTag.
     */
    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            sponsoredTag?.visibility = View.VISIBLE


        } else {
            sponsoredTag?.visibility = View.INVISIBLE

        }
    }

    override val shouldPrependAuthorByline: Boolean get() {
        return true
    }

    @LayoutRes
    override fun getLayout(context: Context): Int {
        return R.layout.myhome_media_item_native_ad_nativo
    }

    /**
     * Assigned only in bindViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var view: View

    override fun bindViews(v: View) {
        view = v
        rootConstraintLayout = view.findViewById<ConstraintLayout>(R.id.rootConstraintLayout)
        titleLabel = view.findViewById<TextView>(R.id.tvTitle)

        authorLabel = view.findViewById<TextView>(R.id.tvAuthor)

        previewImageView = view.findViewById<ImageView>(R.id.ivThumbnail)


        sponsoredTag = view.findViewById<TextView>(R.id.tvSponsoredTag)

        adChoicesImageView = view.findViewById<ImageView>(R.id.ivAdChoicesIndicator)
    }

    companion object {
        private const val DATE_FORMAT = "dd/MM/yyyy"
    }
}
