// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the sponsored landing page contract.
package net.nativo.sdk.injectable

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import java.util.Date

/**
 * A landing page activity that NativoSDK.initLandingPage sets up: its layout, title, author and
 * the ad's page in contentWebView.
 */
interface NtvLandingPageInjectable {
    val view: View
    val contentWebView: WebView
    val titleLabel: TextView
    val authorNameLabel: TextView
    val authorImageView: ImageView?
    val previewImageView: ImageView?
    val previewTextLabel: TextView?
    val dateLabel: TextView?

    fun getLayout(context: Context): Int
    fun bindViews(view: View)
    fun contentWebViewOnPageFinished()
    fun setShareUrl(shareUrl: String?)
    fun contentWebViewOnReceivedError(description: String?)
    fun contentWebViewShouldScroll(): Boolean
    fun formatDate(date: Date?): String?
}
