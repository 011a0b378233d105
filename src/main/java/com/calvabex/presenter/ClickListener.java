package com.calvabex.presenter;

import com.google.android.libraries.places.api.model.Place;

/**
 * Receives the place fetched for a tapped search suggestion.
 */
public interface ClickListener {
    void click(Place place);
}
