/*
 * A plain holder for one news section's title, URL, ad settings and section type.
 */
package com.calvabex.utils;

public class SectionHandler {

    public static class NewsSection {
        public String mTitle;
        public String mUrl;
        public String mDfpBannerAd;
        public String mBannerAdJson;
        @SectionType
        public int mSectionType = SectionType.UNKNOWN;
    }
}
