/*
 * Robolectric test that shows the alarm bottom sheet on the section front twice. It checks that
 * the saved alarm label appears only once set, and that each of the sheet's two buttons sends its
 * own broadcast and dismisses the sheet.
 */
package com.calvabex.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmBottomDialogTest {

    /**
     * Shows a new sheet, checks the label (null means it must be hidden), presses a button, waits
     * for dismissal, then checks the first broadcast and clears the list so the next press starts
     * empty.
     */
    private void press(SectionFrontActivity activity, int button, String broadcast, String label) throws Exception {
        AlarmBottomDialog sheet = new AlarmBottomDialog();
        // showNow attaches synchronously, so the sheet's view exists on the next line.
        sheet.showNow(activity.getSupportFragmentManager(), null);
        TextView shown = sheet.getView().findViewById(R.id.alarmLabelBottomSheetTxtView);
        assertEquals(label, shown.getVisibility() == View.VISIBLE ? shown.getText().toString() : null);
        sheet.getView().findViewById(button).performClick();
        LoopbackServer.waitFor(() -> !sheet.isAdded());
        assertEquals(broadcast, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Label shown / hidden when empty; Resume and Stop broadcast and close. */
    @Test
    public void alarmSheet() throws Exception {
        LoopbackServer.start();
        SectionFrontActivity activity = Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
        press(activity, R.id.containedButton, "ALARM_FOREGROUND_PLAY", null);
        // Written into the preferences file the sheet reads, before the second sheet is created;
        // apply updates memory at once, so the new sheet sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mf_user_prefs", Context.MODE_PRIVATE)
                .edit().putString("alarmLabel", "Wake up").apply();
        press(activity, R.id.stopAlarm, "ALARM_FOREGROUND_STOP", "Wake up");
    }
}
