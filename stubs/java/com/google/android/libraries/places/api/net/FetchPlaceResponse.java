// Stand-in for the Google Places SDK (com.google.android.libraries.places): place details response.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place mPlace;

    private FetchPlaceResponse(Place place) {
        mPlace = place;
    }

    public static FetchPlaceResponse newInstance(Place place) {
        return new FetchPlaceResponse(place);
    }

    public Place getPlace() {
        return mPlace;
    }
}
