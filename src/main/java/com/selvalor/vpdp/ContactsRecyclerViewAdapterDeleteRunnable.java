/*
 * Builds a Yes/No dialog that asks whether to delete the long-pressed contact, and shows it when
 * run on the UI thread. Yes goes to the confirm listener and No to the cancel listener, and both
 * keep this runnable as their outer link. The theme depends on the platform level: the framework
 * material alert theme on API 21, AlertDialogStyle1 from 22 up, and the default theme below 21.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

class ContactsRecyclerViewAdapterDeleteRunnable implements Runnable {

    final ContactsRecyclerViewAdapterMenuClickListener outer;

    ContactsRecyclerViewAdapterDeleteRunnable(ContactsRecyclerViewAdapterMenuClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return; }

        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
        if (myApp == null) { return; }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT == 21) {
            builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
        } else if (Build.VERSION.SDK_INT >= 22 ){
            builder = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
        } else {
            builder = new AlertDialog.Builder(mainActivity);
        }

        myApp.contactsListItemsArrayList.get(outer.outer.position).getPhoneNumber();

        builder.setTitle(mainActivity.getString(R.string.alertDialog_delete_title));
        builder.setMessage(mainActivity.getString(R.string.alertDialog_delete_message));
        // A back press or a touch outside the dialog does not close it, so only one of the two
        // buttons ends it.
        builder.setCancelable(false);
        builder.setPositiveButton(mainActivity.getString(R.string.dialog_yes), new ContactsRecyclerViewAdapterDeleteConfirmListener(this));
        builder.setNeutralButton(mainActivity.getString(R.string.dialog_no), new ContactsRecyclerViewAdapterDeleteCancelListener(this));

        // Any exception while creating, sizing or showing the dialog is printed, and then no
        // dialog appears.
        try {
            AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            // The window is sized to its content and centred before show is called.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
