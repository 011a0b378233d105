/*
 * Replaces Geocoder's two lookups with searches over the static places list that tests fill
 * through add(). Name lookups match the feature name as a case-insensitive substring. Reverse
 * lookups need exactly equal latitude and longitude. Both return at most max results, in insertion
 * order.
 */
package com.calvabex.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The platform geocoder answering from a static list of places that tests fill. */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    public static final List<Address> places = new ArrayList<>();

    public static void add(String name, double lat, double lng, String postalCode, String line) {
        Address a = new Address(Locale.US);
        a.setFeatureName(name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setPostalCode(postalCode);
        a.setAddressLine(0, line);
        places.add(a);
    }

    @Implementation
    protected List<Address> getFromLocationName(String query, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            // For example, query "park" matches feature "Central Park". A max of 0 returns an
            // empty list.
            if (found.size() < max && a.getFeatureName().toLowerCase().contains(query.toLowerCase())) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            // Exact double equality, so callers must pass the same values that were given to
            // add().
            if (found.size() < max && a.getLatitude() == lat && a.getLongitude() == lng) {
                found.add(a);
            }
        }
        return found;
    }
}
