// Stand-in for the Google Places SDK (com.google.android.libraries.places): entry point.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    /**
     * The stand-in answers from the platform Geocoder, which needs no key, so there is nothing to
     * set up here.
     */
    public static void initializeWithNewPlacesApiEnabled(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
