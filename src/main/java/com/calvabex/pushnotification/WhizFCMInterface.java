package com.calvabex.pushnotification;

import android.content.Context;

import com.calvabex.utils.UserPrefs;

/**
 * The app's own push on/off flag, kept in UserPrefs.
 */
public class WhizFCMInterface {

    public static boolean isPushEnabled(Context context) {
        return UserPrefs.isPushEnabled();
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        UserPrefs.setPushEnabled(enabled);
    }
}
