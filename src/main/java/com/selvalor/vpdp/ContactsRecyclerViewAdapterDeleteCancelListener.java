/*
 * Handles the No button of the delete-confirmation dialog: it dismisses the dialog and leaves the
 * contact list unchanged.
 */
package com.selvalor.vpdp;

import android.content.DialogInterface;

class ContactsRecyclerViewAdapterDeleteCancelListener implements DialogInterface.OnClickListener {

    final ContactsRecyclerViewAdapterDeleteRunnable outer;

    ContactsRecyclerViewAdapterDeleteCancelListener(ContactsRecyclerViewAdapterDeleteRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
