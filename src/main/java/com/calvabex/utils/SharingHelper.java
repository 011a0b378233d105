/*
 * Shares content as plain text: the chained setters store title, URL, section and content type,
 * and share() reads them, logs a Share analytics event and opens the system chooser.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvabex.analytics.FBAnalytics;

public class SharingHelper {
    private final Activity mActivity;
    private String mTitle;
    private String mContentUrl;
    private String mSectionName;
    private String mContentType;

    public SharingHelper(Activity activity) {
        mActivity = activity;
    }

    public SharingHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SharingHelper setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
        return this;
    }

    public SharingHelper setSectionName(String sectionName) {
        mSectionName = sectionName;
        return this;
    }

    public SharingHelper setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // A null or empty title sends the URL alone; otherwise the text is title, newline, URL, so
        // "Storm" and "u" give "Storm\nu".
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(mTitle) ? mContentUrl : mTitle + "\n" + mContentUrl);
        FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder("Share")
                .add(FBAnalytics.Param.CONTENT_URL, mContentUrl)
                .add("content_type", mContentType);
        // The section name is added only when set, while content_type goes in even when null.
        if (mSectionName != null) {
            builder.add(FBAnalytics.Param.SECTION_NAME, mSectionName);
        }
        // Logged before the chooser opens, so the event counts a share that was started even if
        // the user then cancels.
        FBAnalytics.logEvent(builder.build());
        mActivity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
