/*
 * Bottom sheet with stop and resume buttons for an alarm, showing the stored alarm label above
 * them. onCreateDialog makes the sheet ignore outside touches and open fully expanded, and
 * onCreateView fills in the label and wires both buttons. Each button sends a broadcast through
 * the application context with its own action string and then dismisses the sheet. Stopping or
 * playing is left to whatever receives that broadcast.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

public class AlarmBottomDialog extends BottomSheetDialogFragment {

    public TextView alarmLabelBottomSheetTxtView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the dialog
        BottomSheetDialog dialog =(BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // A tap outside the sheet does not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Expand the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog mDialog = (BottomSheetDialog ) dialogInterface;
                // The sheet's container is looked up by the Material library's design_bottom_sheet
                // id once the dialog is shown; expanding it shows the whole content at once
                // instead of a partial peek height.
                FrameLayout bottomSheet = mDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_bottom_sheet, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.transparent, view.getContext().getTheme()));

        // Fetch views
        TextView stopAlarmView = view.findViewById(R.id.stopAlarm);
        TextView containedButtonView = view.findViewById(R.id.containedButton);
        alarmLabelBottomSheetTxtView = view.findViewById(R.id.alarmLabelBottomSheetTxtView);

        // Set the alarm label
        alarmLabel = UserPrefs.getAlarmLabelForShowOnLabel();
        // An empty label hides the text view with GONE, so it takes up no space.
        if (!alarmLabel.isEmpty()) {
            alarmLabelBottomSheetTxtView.setVisibility(View.VISIBLE);
            alarmLabelBottomSheetTxtView.setText(alarmLabel);
        } else {
            alarmLabelBottomSheetTxtView.setVisibility(View.GONE);
        }

        // Stop Alarm
        stopAlarmView.setOnClickListener(v -> {
            // The broadcast is sent through the application context, and the sheet is dismissed
            // right after it.
            Context context = MFApp.getContext();
            Intent action = new Intent("ALARM_FOREGROUND_STOP");
            context.sendBroadcast(action);
            // Dismiss
            this.dismiss();
        });

        // Resume Play
        containedButtonView.setOnClickListener(v -> {
            Context context = MFApp.getContext();
            Intent action = new Intent("ALARM_FOREGROUND_PLAY");
            context.sendBroadcast(action);
            // Dismiss
            this.dismiss();
        });

        return view;
    }

    /**
     * Label read from UserPrefs in onCreateView; when it is empty, no label is shown.
     */
    String alarmLabel;

}
