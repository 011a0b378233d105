package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;

/**
 * Text size dialog. The size is a WebView text zoom percentage from MIN_SIZE to MAX_SIZE in steps
 * of STEP; each change is saved and handed to the host activity if it listens.
 */
public class FontSettingsFragment extends DialogFragment {

    /**
     * Implemented by the activity that shows this dialog to apply a new size at once.
     */
    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int newFontSize);
    }

    private static final int MIN_SIZE = 75;
    private static final int MAX_SIZE = 200;
    private static final int STEP = 25;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_settings_dialog, container, false);
        SeekBar seekBar = view.findViewById(R.id.fontSizeSeekBar);

        // A saved size of zero (unset) shows the default.
        int fontSize = UserPrefs.getFontSize();
        if (fontSize <= 0) {
            fontSize = getResources().getInteger(R.integer.defaultFont);
        }
        seekBar.setMax((MAX_SIZE - MIN_SIZE) / STEP);
        seekBar.setProgress((fontSize - MIN_SIZE) / STEP);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newFontSize = MIN_SIZE + progress * STEP;
                UserPrefs.setFontSize(newFontSize);
                if (getActivity() instanceof OnFontSizeChangedListener) {
                    ((OnFontSizeChangedListener) getActivity()).onFontSizeChanged(newFontSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
