// Stand-in for the Google Places SDK (com.google.android.libraries.places): one autocomplete suggestion.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * Unlike the Places SDK, whose match ranges come from the service, this stub styles only the first
 * case-insensitive occurrence of the whole query, and only when a style is given.
 */
public class AutocompletePrediction {
    private final String mPlaceId;
    private final String mPrimaryText;
    private final String mFullText;
    private final String mQuery;

    public AutocompletePrediction(String placeId, String primaryText, String fullText, String query) {
        mPlaceId = placeId;
        mPrimaryText = primaryText;
        mFullText = fullText;
        mQuery = query;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styleMatch(mPrimaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styleMatch(mFullText, matchStyle);
    }

    /** As the SDK does, the style marks the part of the text that matches the query. */
    private SpannableString styleMatch(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        int start = text.toLowerCase(Locale.ROOT).indexOf(mQuery.toLowerCase(Locale.ROOT));
        if (matchStyle != null && start >= 0 && start + mQuery.length() <= text.length()) {
            spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + mQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
