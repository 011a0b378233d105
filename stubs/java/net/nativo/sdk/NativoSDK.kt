// Stand-in for the Nativo SDK (net.nativo.sdk), an ad service that is not served: the host's part for the landing page.
package net.nativo.sdk

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.WebView
import android.webkit.WebViewClient
import net.nativo.sdk.injectable.NtvLandingPageInjectable

object NativoSDK {

    /**
     * Sets up a landing page activity: inflates its layout as the content view, binds it, shows
     * the launching intent's extras "title" and "author", and loads its extra "url" into
     * contentWebView, which becomes the share URL. When the page has loaded, its final URL becomes the
     * share URL and the page is told.
     */
    @JvmStatic
    fun initLandingPage(injectable: NtvLandingPageInjectable) {
        val activity = injectable as Activity
        val view = LayoutInflater.from(activity).inflate(injectable.getLayout(activity), null)
        activity.setContentView(view)
        injectable.bindViews(view)

        val intent = activity.intent
        injectable.titleLabel.text = intent.getStringExtra("title")
        injectable.authorNameLabel.text = intent.getStringExtra("author")

        injectable.contentWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                injectable.setShareUrl(url)
                injectable.contentWebViewOnPageFinished()
            }
        }
        intent.getStringExtra("url")?.let {
            injectable.setShareUrl(it)
            injectable.contentWebView.loadUrl(it)
        }
    }
}
