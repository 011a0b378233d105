/*
 * An empty Fragment subclass that adds no fields, methods or overrides.
 */
package com.calvabex.fragments;

import androidx.fragment.app.Fragment;

public class MFFragment extends Fragment {
}
