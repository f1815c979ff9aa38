/*
 * Handles the Yes button of the delete-confirmation dialog. It reaches back through the runnable,
 * the menu listener and the long-press listener to ask the adapter to remove the row at the stored
 * position.
 */
package com.selvalor.vpdp;

import android.content.DialogInterface;

class ContactsRecyclerViewAdapterDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ContactsRecyclerViewAdapterDeleteRunnable outer;

    ContactsRecyclerViewAdapterDeleteConfirmListener(ContactsRecyclerViewAdapterDeleteRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = MainActivity.instance();
        // Nothing is removed when no activity or application object is available.
        if (mainActivity == null) { return; }

        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
        if (myApp == null) { return; }

        // outer.outer.outer is the long-press listener, and its position was fixed at construction.
        outer.outer.outer.adapter.onItemDismiss(outer.outer.outer.position);
    }
}
