/*
 * Starts the per-row options flow. The popup's item-click and dismiss listeners each keep a
 * reference to this object, and they use it to reach the shared adapter, holder and position.
 */
package com.selvalor.vpdp;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

/**
 * Long-press handler for one contact row. It highlights the row, then opens the row's options
 * menu (call, add to block list, delete).
 */
class ContactsRecyclerViewAdapterLongClickListener implements View.OnLongClickListener {

    final ContactsRecyclerViewAdapter adapter;
    final ContactsRecyclerViewAdapter.ViewHolder1 holder;
    /**
     * This is the adapter position captured when the listener was made, and the delete path passes
     * it to the adapter unchanged.
     */
    final int position;

    ContactsRecyclerViewAdapterLongClickListener(ContactsRecyclerViewAdapter adapter, ContactsRecyclerViewAdapter.ViewHolder1 holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        MainActivity mainActivity = MainActivity.instance();
        // Returning true, even when there is no activity, marks the long press as consumed.
        if (mainActivity == null) { return true; }

        holder.mView.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.AntiqueWhite));
        PopupMenu popup = new PopupMenu(mainActivity, holder.mView);
        popup.inflate(R.menu.contacts_options_menu);
        popup.setOnMenuItemClickListener(new ContactsRecyclerViewAdapterMenuClickListener(this));
        popup.setOnDismissListener(new ContactsRecyclerViewAdapterDismissListener(this));
        popup.show();
        return true;
    }
}
