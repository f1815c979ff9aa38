/*
 * Opens the caption mode dialog when its view is clicked. It inflates a five-button layout, labels
 * the buttons and gives each one a listener built with this object and the dialog, so each
 * listener can reach the fragment and the activity and can dismiss the dialog. The fifth button
 * goes to AsrCancelListener as a negative button press.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Caption mode menu of a call: button1 CA ("210"), button2 ASR language 1 ("211"), button3 ASR
 * type 1 ("110"), button4 caption off ("010"); button5 cancels.
 */
class CaptionModeSelectListener implements View.OnClickListener
{
    final LiveCaptionViewFragment fragment;
    final MainActivity activity;

    CaptionModeSelectListener(LiveCaptionViewFragment fragment1, MainActivity activity1)
    {
        fragment = fragment1;
        activity = activity1;
    }

    public void onClick(View v)
    {
        // Without the activity there is no dialog, since both the inflater and the builder need
        // it.
        if (activity == null)
            return;

        // A null parent: the layout becomes the dialog's whole view instead of being attached to a
        // hierarchy.
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog_button_5, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogLayout).create();
        ((AppCompatTextView) dialogLayout.findViewById(R.id.textview_alterdialog_title)).setText("Caption Mode Selection");

        AppCompatButton button1 = (AppCompatButton) dialogLayout.findViewById(R.id.button1);
        button1.setText("AI - " + activity.getString(R.string.English));
        button1.setOnClickListener(new CaptionModeCaClickListener(this, dialog));
        AppCompatButton button2 = (AppCompatButton) dialogLayout.findViewById(R.id.button2);
        // The label shows the stored secondary language code, or "es-US" when none is saved.
        button2.setText("AI - " + fragment.sharedPref.getString("SECONDARY_LANGUAGE", "es-US"));
        button2.setOnClickListener(new CaptionModeAsrLang1ClickListener(this, dialog));
        AppCompatButton button3 = (AppCompatButton) dialogLayout.findViewById(R.id.button3);
        button3.setText("Human");
        button3.setOnClickListener(new CaptionModeAsrType1ClickListener(this, dialog));
        AppCompatButton button4 = (AppCompatButton) dialogLayout.findViewById(R.id.button4);
        button4.setText("Caption Off");
        button4.setOnClickListener(new CaptionModeOffClickListener(this, dialog));

        // The anonymous listener turns a plain View click into AsrCancelListener's dialog-style
        // onClick with BUTTON_NEGATIVE.
        final AsrCancelListener cancelListener = new AsrCancelListener(this);
        dialogLayout.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        // Back presses and touches outside are ignored, so the dialog closes only through a
        // dismiss call, such as the one in CaptionModeOffClickListener.
        dialog.setCancelable(false);
        dialog.show();
    }
}
