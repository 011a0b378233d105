package com.calvabex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;

public class UIUtils {

    /**
     * Paints a view in the paper's colour: a button's background, a text's colour, an image's
     * colour filter or a progress bar's tint.
     */
    public static void setAppColor(View view) {
        if (view == null) {
            return;
        }
        int color = AppConfig.getAppColorScheme();
        if (view instanceof Button) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * fontSize is a text zoom in percent, where 100 is the normal size.
     */
    public static void setWebViewTextSize(WebSettings webSettings, int fontSize) {
        webSettings.setTextZoom(fontSize);
    }

    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * A tap on the clear icon at the end of the field empties it.
     */
    public static void setEditTextClearButtonListener(EditText editText) {
        editText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() >= editText.getWidth() - editText.getCompoundPaddingEnd()) {
                editText.setText("");
                return true;
            }
            return false;
        });
    }

    /**
     * The badge is drawn only on a screen that holds the weather views.
     */
    public static boolean canShowWeatherWidgetOnSectionFront(Context context) {
        return context instanceof Activity && ((Activity) context).findViewById(R.id.weatherLayout) != null;
    }
}
