/*
 * Turns a tap on a call history settings row into the action for the item's stored index rather
 * than its position. The adapter holds the fragment's own list, so refilling that list and calling
 * notifyDataSetChanged redraws the rows, and dismiss and move edit the same list. Choice rows push
 * a screen over the list through showChoice. The backup row hands off to DBAdapter.copyDatabase.
 * The restore row runs restoreBackup, which copies the saved file over the database and then has
 * MainActivity and the recents adapter reload. Every tap first needs MainActivity.instance() and
 * does nothing without it.
 */
package com.selvalor.vpdp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The rows of the call history settings screen. A row acts by its item's index: 0 auto-save,
 * 1 display count and 5 period open their choice screens, 2 backs the history up and 3 restores
 * it, both in the app's files folder (SelvaLor+/Backup); 4 is the description.
 */
public class SettingsCallHistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsCallHistoryItemTouchHelperAdapter {
    private static final String TAG = SettingsCallHistoryRecyclerViewAdapter.class.getSimpleName();
    /**
     * Starts empty so getItemCount still works when the constructor is given null; otherwise the
     * caller's list replaces it.
     */
    public ArrayList<SettingsCallHistoryListItems> mItems = new ArrayList<>();
    public SettingsCallHistoryFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;

    /**
     * The list is kept as given, not copied: the fragment's initDataset refills it in place.
     */
    public SettingsCallHistoryRecyclerViewAdapter(ArrayList<SettingsCallHistoryListItems> items, SettingsCallHistoryFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        if (items != null) {
            mItems = items;
        }
        mListener = listener;
        mDragStartListener = dragStartListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_call_history_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder2 viewHolder = (ViewHolder2) holder;
        viewHolder.mItem = mItems.get(position);
        viewHolder.mTitle.setText(viewHolder.mItem.getStrTitle());
        viewHolder.mDetail.setText(viewHolder.mItem.getStrDetail());

        // The index is read at bind time and captured by the click listener below, so a tap acts
        // on the item this view showed when it was last bound.
        final int index = viewHolder.mItem.getIndex().intValue();
        // Views are recycled, so both branches set the indicator, the listener and the clickable
        // state. Without these resets, a view reused from the description row would stay
        // unclickable, and the description row could keep an old listener.
        if (index == 4) {
            viewHolder.mIndicator.setVisibility(View.GONE);
            viewHolder.mView.setOnClickListener(null);
            viewHolder.mView.setClickable(false);
            return;
        }
        viewHolder.mIndicator.setVisibility(View.VISIBLE);
        viewHolder.mView.setClickable(true);
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                // With no current MainActivity there is no fragment manager to use, so the tap is
                // ignored.
                if (ma == null) {
                    return;
                }
                if (index == 0) {
                    showChoice(ma, new SettingsCallHistoryAutoSaveFragment(), R.string.title_settings_call_history_auto_save);
                } else if (index == 1) {
                    showChoice(ma, new SettingsCallHistoryDisplayFragment(), R.string.title_settings_call_history_display);
                } else if (index == 5) {
                    showChoice(ma, new SettingsCallHistoryPeriodFragment(), R.string.title_settings_call_history_period);
                } else if (index == 2) {
                    DBAdapter.copyDatabase(ma);
                } else if (index == 3) {
                    restoreBackup(ma);
                }
            }
        });
    }

    /** A choice screen slides up over the list, tagged with its title as it looks itself up. */
    private void showChoice(MainActivity ma, Fragment fragment, int title) {
        // add, not replace, keeps the list under the new screen, and the exit animation 0 leaves
        // the list still. The back-stack entry lets back pop the screen, and
        // commitAllowingStateLoss does not throw when the activity has already saved its state.
        FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
        transaction.add(R.id.nav_host_fragment, fragment, ma.getString(title));
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts the copy that the backup row made back in place of the history database and reloads the
     * recents list from it.
     */
    private void restoreBackup(MainActivity ma) {
        // Only this one name under the files folder is looked for. A missing file shows a toast
        // and leaves the database untouched.
        File backup = new File(ma.getExternalFilesDir(null).getAbsolutePath() + "/SelvaLor+/Backup/" + DBAdapter.DATABASE_BACKUP_NAME);
        if (!backup.exists()) {
            Toast.makeText(ma.getApplicationContext(), R.string.call_history_no_backup, Toast.LENGTH_LONG).show();
            return;
        }
        // Any exception from the copy shows the failure toast and returns before the reload, so
        // the database is reloaded only after copyFile returns normally.
        try {
            DBAdapter.copyFile(backup, ma.getDatabasePath(DBAdapter.DATABASE_NAME));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ma.getApplicationContext(), R.string.call_history_restore_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The reload comes after the copy so that MainActivity reads the restored file. The
        // recents adapter, when one exists, is then told to redraw.
        ma.reloadBackupSqlite();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp.adapter_recents != null) {
            myApp.adapter_recents.notifyDataSetChanged();
        }
        Toast.makeText(ma.getApplicationContext(), R.string.call_history_restore_completed, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the row from the shared list itself, so the fragment's list loses the row too.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list and reports the change as a move of one row.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle, mDetail;
        public final AppCompatImageView mIndicator;
        public SettingsCallHistoryListItems mItem;

        /**
         * Looks up the row's views once per holder, so binding only sets text, visibility and
         * listeners.
         */
        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mDetail = view.findViewById(R.id.settings_detail);
            mIndicator = view.findViewById(R.id.settings_indicator);
        }
    }
}
