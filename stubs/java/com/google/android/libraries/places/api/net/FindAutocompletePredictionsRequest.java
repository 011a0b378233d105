// Stand-in for the Google Places SDK (com.google.android.libraries.places): autocomplete request.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
    private final String mQuery;

    private FindAutocompletePredictionsRequest(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String mQuery;

        /** Sessions only group billing on the real service; the stand-in has nothing to keep. */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(mQuery);
        }
    }
}
