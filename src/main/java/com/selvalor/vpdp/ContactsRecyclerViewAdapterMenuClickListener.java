/*
 * Acts on the choice made in a contact row's popup menu. Before it dispatches, it clears the
 * highlight and rebinds the row, as the dismiss listener does. Call reuses the row's own click
 * handler. Add to block list writes the contact to the block-list table, appends it to the
 * in-memory block list and hands the number to the shared TCP number controller. Delete posts the
 * confirmation-dialog runnable to the UI thread.
 */
package com.selvalor.vpdp;

import android.content.ContentValues;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import java.io.IOException;

class ContactsRecyclerViewAdapterMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    final ContactsRecyclerViewAdapterLongClickListener outer;

    ContactsRecyclerViewAdapterMenuClickListener(ContactsRecyclerViewAdapterLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainActivity mainActivity = MainActivity.instance();
        // Returning false reports the menu item as not handled.
        if (mainActivity == null) { return false; }

        outer.holder.mView.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.cardview_light_background));

        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
        if (myApp == null) { return false; }

        myApp.adapter_contacts.notifyItemChanged(myApp.contactsListItemsArrayList.indexOf(outer.holder.mItem));

        switch (item.getItemId()) {
            case R.id.contacts_options_menu_call:
                // performClick runs the row's own click listener, so calling takes the same path
                // as a plain tap.
                outer.holder.mView.performClick(); //Click
                return true;
            case R.id.contacts_options_menu_add_to_block_list:
                DBAdapter dbAdapter = new DBAdapter(mainActivity, null, ParameterID.DB_TABLE_NAME_BLOCK_LIST);
                dbAdapter.open();
                String phoneNumberNoStrip = outer.holder.mItem.getPhoneNumber();
                // stripSeparators drops formatting such as spaces, dashes and brackets, so "(02)
                // 555-1234" becomes "025551234". Only the stripped form is stored and sent.
                String phoneNumberStrip = PhoneNumberUtils.stripSeparators(phoneNumberNoStrip);
                String phoneName = outer.holder.mItem.getName();
                // Empty names and the placeholder Unknown are stored as an empty name. The match
                // ignores case and accepts the two listed space variants.
                if (phoneName.length() <= 0 || phoneName.equalsIgnoreCase("Unknown") || phoneName.equalsIgnoreCase(" Unknown") || phoneName.equalsIgnoreCase(" Unknown ")) {
                    phoneName = "";
                }
                ContentValues values = new ContentValues();
                values.put("phoneName", phoneName);
                values.put("phoneNumber", phoneNumberStrip);
                // The row id returned by the insert is logged here and reused for the in-memory
                // entry.
                long _db_blocklist_index = dbAdapter.insertTable(values);
                Log.log_20190321(ContactsRecyclerViewAdapter.TAG, "db_blocklist_index : " + _db_blocklist_index);
                dbAdapter.close();

                // The in-memory entry uses the id returned by the insert, the stripped number and
                // the original name.
                if (myApp.blockListListItemsArrayList != null) {
                    myApp.blockListListItemsArrayList.add(new BlockListListItems(
                            _db_blocklist_index,
                            outer.holder.mItem.getName(),
                            phoneNumberStrip,
                            "",
                            0
                    ));
                }

                // The controller is created on first use and kept on the application object, so
                // later block requests share one instance.
                TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                if (tcpSetNumberCtrl == null) {
                    myApp.setTcpSetNumberCtrl(new TcpSetNumberCtrl(mainActivity));
                    tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                }
                // The block type and number are placed on the shared application object before the
                // ready call rather than passed to it as arguments.
                myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                myApp.blockPhoneNumber = phoneNumberStrip;
                // An IOException is only printed, and the database row and list entry added above
                // remain.
                try {
                    tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            case R.id.contacts_options_menu_delete:
                // The confirmation dialog is built inside the runnable, which reaches the row
                // through this listener.
                mainActivity.runOnUiThread(new ContactsRecyclerViewAdapterDeleteRunnable(this));
                return true;
            // Unknown menu ids are reported as not handled.
            default:
                return false;
        }
    }
}
