/*
 * Clears the long-press highlight when the row's popup menu closes. It then asks the contacts
 * adapter to rebind that row, which it finds by looking up the holder's item in the shared contact
 * list.
 */
package com.selvalor.vpdp;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

class ContactsRecyclerViewAdapterDismissListener implements PopupMenu.OnDismissListener {

    final ContactsRecyclerViewAdapterLongClickListener outer;

    ContactsRecyclerViewAdapterDismissListener(ContactsRecyclerViewAdapterLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return; }

        outer.holder.mView.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.cardview_light_background));

        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
        if (myApp == null) { return; }

        // indexOf searches the shared list for the holder's item, so the index follows where the
        // item is now, not the position captured at long-press.
        myApp.adapter_contacts.notifyItemChanged(myApp.contactsListItemsArrayList.indexOf(outer.holder.mItem));
    }
}
