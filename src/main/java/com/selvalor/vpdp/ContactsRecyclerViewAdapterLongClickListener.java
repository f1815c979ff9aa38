package com.selvalor.vpdp;

import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Long-press handler for one contact row. It highlights the row, then passes the gesture on as an
 * ordinary click on the same view.
 */
class ContactsRecyclerViewAdapterLongClickListener implements View.OnLongClickListener {

    final ContactsRecyclerViewAdapter adapter;
    final ContactsRecyclerViewAdapter.ViewHolder1 holder;
    final int position;

    ContactsRecyclerViewAdapterLongClickListener(ContactsRecyclerViewAdapter adapter, ContactsRecyclerViewAdapter.ViewHolder1 holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return true; }

        // The highlight stays until the popup's dismiss or item-click listener resets the card
        // background.
        holder.mView.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.AntiqueWhite));
        holder.mView.performClick(); //Click
        // Returns true even when there is no activity, so the long press is always consumed.
        return true;
    }
}
