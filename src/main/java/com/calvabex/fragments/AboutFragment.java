/*
 * Shows the About text as a full page rather than a dialog, with the publication name above it.
 * onCreateView stores the inflated layout in mParentView and then calls setupAboutPage, which
 * reads it to fill in the name, wire the close button and logo to onClick, build the HTML and load
 * it into a WebView. The WebViewClient passes tel: and mailto: links to other apps and loads all
 * other links in the same WebView. Close goes back through the activity instead of dismissing a
 * dialog.
 */
package com.calvabex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

/**
 * This is an About page fragment.
 *
 */

public class AboutFragment extends MFFragment implements View.OnClickListener {
    public static final String TAG = "ABOUT_PAGE_FRAGMENT";

    /**
     * Set in onCreateView before setupAboutPage, which finds every view through it.
     */
    private View mParentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.about, container, false);

        setupAboutPage();

        return mParentView;
    }

    private void setupAboutPage() {
        UIUtils.setAppColor(mParentView.findViewById(R.id.close));

        TextView pubNameText = mParentView.findViewById(R.id.pubName);
        String pubName = AppConfig.getPaperName();
        // A null or empty name shows as blank text.
        pubNameText.setText(TextUtils.isEmpty(pubName) ? "" : pubName);

        View whizLogo = mParentView.findViewById(R.id.whizLogo);
        whizLogo.setOnClickListener(this);

        View closeBtn = mParentView.findViewById(R.id.close);
        closeBtn.setOnClickListener(this);

        // set text
        String text = "";
        // Plain text doubles its line breaks and converts through Linkify and toHtml; HTML is
        // used as it is.
        if (getResources().getBoolean(R.bool.aboutTextIsHtml)) {
            // The text is HTML already, links included: it goes into the document as it is.
            String aboutText = AppConfig.getAboutText();
            text = "<HTML><BODY><P>" + aboutText + "</P></BODY></HTML>";
        } else {
            // We need double new lines, also for the U+2028 line separator

            String aboutText = AppConfig.getAboutText().replaceAll("\n","\n\n").replaceAll("\u2028","\n\n");

            // Example: "a\nb" became "a\n\nb" above; Linkify then marks web, email and phone
            // patterns as spans, which toHtml writes out as anchor tags.
            SpannableString spannable = new SpannableString(aboutText);
            Linkify.addLinks(spannable, Linkify.ALL);
            String html = HtmlCompat.toHtml(spannable, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
            text = "<HTML><BODY><P>" + html + "</P></BODY></HTML>";
        }

        final WebView aboutWebView = mParentView.findViewById(R.id.aboutText);

        // Get the size the user has selected
        int fontSize = UserPrefs.getFontSize();

        WebSettings ws = aboutWebView.getSettings();
        // Only sizes above 1 change the WebView text size.
        if (fontSize > 1) {
            UIUtils.setWebViewTextSize(ws, fontSize);
        }

        String publisherWebsite = AppConfig.getPublisherWebsite();
        // Null or empty falls back to a fixed address, so loadDataWithBaseURL always gets a base
        // for relative links.
        if(TextUtils.isEmpty(publisherWebsite)) {
            publisherWebsite = "https://www.vendor.example";
        }

        // We need an intercept here so that we can get the tel: links to work
        aboutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.startsWith("tel:")) {
                    try {
                        // ACTION_DIAL only fills in the number in a dialer; a failure to start it
                        // is printed, and the link is still reported as handled.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return (true);
                }

                if (url.startsWith("mailto:")) {
                    try {
                        // The whole mailto: URL goes to Utils.createEmailIntent, and a failure is
                        // only printed.
                        startActivity(Utils.createEmailIntent(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return (true);
                }

                // Other links load in this WebView, and returning true keeps the WebView from
                // navigating on its own.
                aboutWebView.loadUrl(url);

                return true;
            }
        });

        aboutWebView.loadDataWithBaseURL(publisherWebsite, text, "text/html", "UTF-8", null);
    }


    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.close) {
            // Closing goes through the activity's back handling, so that handling decides what is
            // shown next.
            getActivity().onBackPressed();
        } else if (id == R.id.whizLogo) {
            String whizUrl = "https://www.vendor.example";
            Utils.launchUrl(getActivity(), whizUrl, "Vendor", "About");
        }
    }

}
