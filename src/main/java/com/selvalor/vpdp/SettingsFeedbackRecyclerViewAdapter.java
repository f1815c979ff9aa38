/*
 * Turns a tap on a feedback settings row into an action chosen by the row's position at bind time.
 * The row count, moves and dismissals use the adapter's own copy of the given items, while each
 * row's text is read from the application's list, so both lists need an entry at every shown
 * position. Taps on the first two rows start activities through the current MainActivity. The last
 * two rows act only when the drag listener is the SettingsFeedbackFragment, whose saveFile and
 * openFile do the work.
 */
package com.selvalor.vpdp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds the feedback rows. Title and detail come from myApp.settingsFeedbackListItemsArrayList by
 * position. Row 0 opens the app's store page for a review, row 1 writes an issue report by email,
 * rows 2 and 3 (developer builds) back the settings up to a file and restore them through the
 * fragment.
 */
public class SettingsFeedbackRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsFeedbackItemTouchHelperAdapter {
    private static final String TAG = "SettingsFeedbackRecyclerViewAdapter";

    public List<SettingsFeedbackListItems> mItems;

    public SettingsFeedbackFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;

    public MyApplication myApp;

    public SettingsFeedbackRecyclerViewAdapter(List<SettingsFeedbackListItems> items, SettingsFeedbackFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        // Copies the items into a new list, so the caller's later changes do not reach this
        // adapter.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }

        mListener = listener;
        // The feedback fragment passes itself here.
        mDragStartListener = dragStartListener;

        // myApp stays null without a current MainActivity; binding then throws inside its try
        // block and returns before any listener is set.
        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }
        myApp = (MyApplication) currentActivity.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_support_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder2 holder2 = (ViewHolder2) holder;
        SettingsFeedbackListItems items;
        try {
            // A position past either list, or a null myApp, throws here. The exception is caught
            // and printed, and the method returns before any text or listener is set.
            items = myApp.settingsFeedbackListItemsArrayList.get(position);
            holder2.mItem = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        holder2.mTitle.setText(items.getStrTitle());
        holder2.mDetail.setText(items.getStrDetail());
        holder2.mIndicator.setVisibility(View.VISIBLE);

        // Views are recycled, so the clickable state and listener are set again on every bind.
        holder2.mView.setClickable(true);
        holder2.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity currentActivity = MainActivity.instance();
                if (currentActivity == null) {
                    return;
                }

                // Positions 2 and 3 act only when the fragment passed itself as the drag listener.
                // Otherwise, as for positions past 3, the tap does nothing.
                if (position == 0) {
                    openStorePage(currentActivity);
                } else if (position == 1) {
                    emailIssueReport(currentActivity);
                } else if (position == 2 && mDragStartListener instanceof SettingsFeedbackFragment) {
                    ((SettingsFeedbackFragment) mDragStartListener).saveFile();
                } else if (position == 3 && mDragStartListener instanceof SettingsFeedbackFragment) {
                    ((SettingsFeedbackFragment) mDragStartListener).openFile();
                }
            }
        });
    }

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is there.
     */
    private void openStorePage(MainActivity currentActivity) {
        // The market link goes to an installed store app. If none can handle it, the
        // ActivityNotFoundException falls back to the web page in a browser, and a toast appears
        // only when that also fails.
        String packageName = currentActivity.getPackageName();
        try {
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(currentActivity.getApplicationContext(), "There is no app to open the store page.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts an email to support whose subject names this line, as the support screen's email does.
     */
    private void emailIssueReport(MainActivity currentActivity) {
        String[] TO = {"support@vendor.example"};
        // ACTION_SEND with the message/rfc822 type asks for apps that handle email, and
        // EXTRA_EMAIL takes an array of recipients.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue Report from: " + myApp.originalMyPhoneNumber);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        try {
            // The chooser lets the user pick the app each time, and a missing handler shows a
            // toast instead of an uncaught exception.
            currentActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(currentActivity.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        public final AppCompatImageView mIndicator;

        public SettingsFeedbackListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the entry step by step. For example, moving 3 to 1 in [A, B, C, D] swaps 3 and 2
        // to give [A, B, D, C], then 2 and 1 to give [A, D, B, C].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the adapter's copy only, so the row count drops by one.
        mItems.remove(position);
        notifyItemRemoved(position);
    }
}
