// Stand-in for the Google Places SDK (com.google.android.libraries.places): client answering from android.location.Geocoder.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's PlacesClient, an interface whose calls reach the Places service in the
 * background, this class blocks on the calling thread and returns tasks that are already complete.
 */
public class PlacesClient {
    private final Context mContext;

    public PlacesClient(Context context) {
        mContext = context;
    }

    /**
     * Up to five predictions from Geocoder.getFromLocationName. Each place id is the address's
     * "lat,lng", which fetchPlace turns back into the point.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocationName(request.getQuery(), 5);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude())
                        continue;
                    String primaryText = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName()
                            : TextUtils.isEmpty(address.getLocality()) ? "" : address.getLocality();
                    String fullText = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : primaryText;
                    predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude(),
                            primaryText, fullText, request.getQuery()));
                }
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        } catch (Exception e) {
            // IOException when no geocoder backend answers, IllegalArgumentException for a null query
            return Tasks.forException(e);
        }
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        try {
            // A real Places id is not a comma-separated number pair, so it ends here as a failed
            // task.
            String[] latLng = request.getPlaceId().split(",");
            LatLng point = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(point)));
        } catch (RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId(), e));
        }
    }
}
