package com.calvabex.presenter;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the host of the stations fragments; asked to leave the given fragment for the
 * discover view.
 */
public interface DiscoverStationsFragmentCallback {
    void switchView(Fragment fragment);
}
