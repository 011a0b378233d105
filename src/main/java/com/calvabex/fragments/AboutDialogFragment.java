/*
 * Shows an About text in a borderless, fixed-size dialog, rendered as an HTML document in a
 * WebView. onCreateView stores the inflated layout in mParentView and then calls setupAboutPage,
 * which wires the close button and logo to onClick, builds the HTML, and installs a WebViewClient.
 * That client sends tel: and mailto: links to other apps and keeps every other link inside the
 * same WebView. onCreateDialog strips the title and background, and onResume and
 * onConfigurationChanged both size the window from the same two dimension resources.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

/**
 * This is an About pop-up 
 *
 */

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "ABOUT_DIALOG_FRAGMENT";

    private View mParentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.about, container, false);

        setupAboutPage();

        return mParentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which the
        // DialogFragment adds after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        // Get dialog dimensions so that we can set our dialog size
        int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        Dialog dialog = getDialog();
        // The size is applied on every resume, so the window gets these dimensions each time the
        // dialog comes back to the foreground.
        dialog.getWindow().setLayout(width, height);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Dimensions are read again because the resources may resolve to different values for the
        // new configuration, such as another orientation.
        int width =  getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(width, height);

        super.onConfigurationChanged(newConfig);
    }

    private void setupAboutPage() {
        // set app color for close button
        UIUtils.setAppColor(mParentView.findViewById(R.id.close));

        View whizLogo = mParentView.findViewById(R.id.whizLogo);
        whizLogo.setOnClickListener(this);

        View closeBtn = mParentView.findViewById(R.id.close);
        closeBtn.setOnClickListener(this);

        // set text
        String text = "";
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
        // Only sizes above 1 are applied; a value of 1 or less leaves the WebView's own text size.
        if (fontSize > 1) {
            UIUtils.setWebViewTextSize(ws, fontSize);
        }

        String publisherWebsite = AppConfig.getPublisherWebsite();
        // TextUtils.isEmpty covers both null and "", and either case falls back to a fixed
        // address, so the document always has a base URL.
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
                        // ACTION_DIAL opens a dialer with the number filled in but places no call;
                        // a failure to start it is only printed, and the link still counts as
                        // handled.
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
                        startActivity(Utils.createEmailIntent(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return (true);
                }

                // Any other link, relative ones included, loads in this same WebView, and
                // returning true keeps the WebView from navigating on its own.
                aboutWebView.loadUrl(url);

                return true;
            }
        });

        // The publisher website is the base URL, so relative links and resources in the About text
        // resolve against it.
        aboutWebView.loadDataWithBaseURL(publisherWebsite, text, "text/html", "UTF-8", null);
    }


    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.whizLogo) {
            String whizUrl = "https://www.vendor.example";
            // The logo opens the same fixed address through Utils.launchUrl, whatever the
            // configured publisher website.
            Utils.launchUrl(getActivity(), whizUrl, "Vendor", "About");
        }
    }

}
