/*
 * Shows a sponsored article as a Nativo landing page and serves as the SDK's injectable view
 * holder. onCreate locks phones to portrait, passes this activity to NativoSDK.initLandingPage and
 * builds the gesture detector. getLayout and bindViews supply the layout and wire it: they tint
 * the controls with the app colour, hook up the back, share and font buttons, slide the header
 * with scrolling, send WebView touches to the detector and apply the saved text zoom. setShareUrl
 * stores the URL that the share button later reads, and contentWebViewOnPageFinished hides the
 * progress bar.
 */
package com.calvabex.ads.nativo

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.calvabex.fragments.FontSettingsFragment
import com.calvabex.mflib_common.R
import com.calvabex.ui.UIUtils
import com.calvabex.utils.AppConfig
import com.calvabex.utils.MFApp
import com.calvabex.utils.SharingHelper
import com.calvabex.utils.UserPrefs

import java.util.Date

import net.nativo.sdk.NativoSDK
import net.nativo.sdk.injectable.NtvLandingPageInjectable

class NtvNativeLandingPageActivity : AppCompatActivity(),
    NtvLandingPageInjectable,
    FontSettingsFragment.OnFontSizeChangedListener {

    /**
     * Intent extra key for the section name; shareContent passes null on when the caller did not
     * supply it.
     */
    private val MF_SECTION_LABEL = "MF_SECTION_LABEL"

    override lateinit var view: View

    override lateinit var contentWebView: WebView

    private lateinit var back: TextView
    override lateinit var titleLabel: TextView
    override lateinit var authorNameLabel: TextView
    /**
     * Never assigned in bindViews, so it stays null unless set from outside.
     */
    override var authorImageView: ImageView? = null
    override var previewImageView: ImageView? = null
    /**
     * Always null: this page supplies no preview text view.
     */
    override val previewTextLabel: TextView? = null

    /**
     * Always null, so the page has no date label to fill.
     */
    override val dateLabel: TextView? = null

    private var shareURL: String? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var headerLayout: View
    private lateinit var btnShare: ImageView
    private lateinit var btnFontSize: ImageView

    private lateinit var scrollView: ScrollView
    private lateinit var gestureDetector: GestureDetector


    // Double tap on the content closes the landing page
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true only consumes the gesture. The page is closed from onDoubleTapEvent,
         * which receives the events that make up the double tap.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            finish()
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPortraitOnlyOnPhone()
        NativoSDK.initLandingPage(this)
        // The WebView touch listener reads gestureDetector only when a touch arrives, so it must
        // be assigned before the first touch.
        gestureDetector = GestureDetector(applicationContext, GestureListener())
    }

    private fun setPortraitOnlyOnPhone() {
        // Tablets keep free rotation. If setting the orientation fails, the stack trace is printed
        // and the activity carries on.
        if (MFApp.isPhone()) {
            try {
                requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayout(context: Context): Int {
        return R.layout.native_landing_page
    }

    override fun bindViews(view: View) {
        this.view = view
        this.contentWebView = this.view.findViewById(R.id.webView)
        this.back = this.view.findViewById(R.id.back)
        this.titleLabel = this.view.findViewById(R.id.tvTitle)
        this.authorNameLabel = this.view.findViewById(R.id.tvAuthor)
        this.previewImageView = this.view.findViewById(R.id.ivPreviewImage)
        this.headerLayout = this.view.findViewById(R.id.headerLayout)


        UIUtils.setAppColor(back)
        TextViewCompat.setCompoundDrawableTintList(
            back,
            ColorStateList.valueOf(AppConfig.getAppColorScheme())
        )

        back.setOnClickListener {
            finish()
        }
        progressBar = view.findViewById(R.id.progress)
        UIUtils.setAppColor(progressBar)

        btnShare = view.findViewById(R.id.share)
        UIUtils.setAppColor(btnShare)
        btnShare.setOnClickListener {
            shareContent()
        }

        btnFontSize = view.findViewById(R.id.fontSize)
        UIUtils.setAppColor(btnFontSize)
        btnFontSize.setOnClickListener {
            FontSettingsFragment().show(
                supportFragmentManager,
                "FONT_SETTINGS_DIALOG_FRAGMENT"
            )
        }

        scrollView = view.findViewById(R.id.scrollLayout)
        // The header reacts only to moves of more than 10 pixels. From 215 to 200 is a 15-pixel
        // move up and shows it; from 200 to 206 does nothing.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (oldScrollY - scrollY > 10) {
                // Scrolling up
                showHeader()
            } else if (scrollY - oldScrollY > 10) {
                // Scrolling down
                hideHeader()
            }
        }

        // Returning the detector's result lets taps it does not consume reach the WebView.
        this.contentWebView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // A stored size of zero or less counts as unset and falls back to the defaultFont
        // resource. textZoom is a percentage, so 100 is normal size.
        var fontSize = UserPrefs.getFontSize()
        if (fontSize <= 0) {
            fontSize = resources.getInteger(R.integer.defaultFont)
        }

        contentWebView.settings.textZoom = fontSize

    }

    override fun contentWebViewOnPageFinished() {
        progressBar.visibility = View.GONE
    }

    private fun shareContent() {
        val sectionName = intent.getStringExtra(MF_SECTION_LABEL)

        val sharingHelper = SharingHelper(this).setTitle(contentWebView.title)
        // Until the SDK hands over a share URL, the page being shown is shared.
        sharingHelper.setContentUrl(shareURL ?: contentWebView.url)
            .setSectionName(sectionName)
            .setContentType("Sponsored Article")
            .share()
    }

    /**
     * Called by FontSettingsFragment. The new zoom applies at once; this method does not save it
     * to UserPrefs.
     */
    override fun onFontSizeChanged(newFontSize: Int) {
        contentWebView.settings.textZoom = newFontSize
    }

    private fun hideHeader() {
        // The visibility check keeps the animation from restarting on every scroll event while the
        // header is already hidden.
        if (headerLayout.visibility != View.GONE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_hide)
            headerLayout.startAnimation(animation)
            headerLayout.visibility = View.GONE
        }
    }

    private fun showHeader() {
        if (headerLayout.visibility != View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_show)
            headerLayout.startAnimation(animation)
            headerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * A null argument is ignored, so an earlier URL is kept and shareContent falls back to the
     * page URL only while none has arrived.
     */
    override fun setShareUrl(shareUrl: String?) {
        if (shareUrl != null) {
            shareURL = shareUrl
        }
    }

    override fun contentWebViewOnReceivedError(description: String?) {
    }

    override fun contentWebViewShouldScroll(): Boolean {
        return true
    }

    /**
     * Returns null for every date, whatever is passed in.
     */
    override fun formatDate(date: Date?): String? {
        return null
    }

    override fun onStop() {
        super.onStop()
        contentWebView.resumeTimers()
    }

    override fun finish() {
        // Called after super.finish so that the slide-out transition replaces the default exit
        // animation, including when the page is closed by double tap or the back button.
        super.finish()
        overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right)
    }
}
