/*
 * Base activity for the app's screens: it locks portrait on phones only and shows short toasts,
 * including from background threads.
 */
package com.calvabex.activity;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvabex.utils.MFApp;

public class MFFragmentActivity extends AppCompatActivity {

    public void setPortraitOnlyOnPhone() {
        if (MFApp.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastOnUiThread(String message) {
        // Toasts need the main thread, so worker threads go through runOnUiThread.
        runOnUiThread(() -> showToast(message));
    }
}
