/*
 * Shows the caption mode settings and opens a settings page for the tapped row. The adapter keeps
 * its own copy of the given items for the row count, moves and dismissals, while the row text
 * comes from the application's list, so both lists need an entry at every shown position. A tap
 * picks its page by the position captured at bind time. It slides that page in through the
 * activity's fragment manager, which requires MainActivity.instance() to be set, as the
 * constructor also does for myApp and sharedPref.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds the caption mode settings rows. Title and detail come from
 * myApp.settingsCaptionModeListItemsArrayList by position, so the fragment can rebuild that list
 * and call notifyDataSetChanged. Row 0 opens the default caption mode, row 1 the network alert
 * sensitivity, row 2 the caption rating and row 3 the secondary language page.
 */
public class SettingsCaptionModeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsCaptionModeItemTouchHelperAdapter {
    private static final String TAG = "SettingsCaptionModeRecyclerViewAdapter";

    public List<SettingsCaptionModeListItems> mItems;

    public SettingsCaptionModeFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;

    public MyApplication myApp;

    public SharedPreferences sharedPref;

    public SettingsCaptionModeRecyclerViewAdapter(List<SettingsCaptionModeListItems> items, SettingsCaptionModeFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        // Copies the items into a new list, so later changes to the caller's list do not alter the
        // row count.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }

        mListener = listener;
        mDragStartListener = dragStartListener;

        // myApp and sharedPref stay null when no MainActivity is current; binding then fails
        // inside its try block and returns.
        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }

        myApp = (MyApplication) currentActivity.getApplicationContext();
        sharedPref = currentActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_support_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        initLayoutViewHolder2((ViewHolder2) holder, position);
    }

    private void initLayoutViewHolder2(final ViewHolder2 holder, final int position) {
        SettingsCaptionModeListItems items;
        // A position past either list, or a null myApp, throws here. The exception is caught and
        // printed, and the method returns before any text or listener is set.
        try {
            items = myApp.settingsCaptionModeListItemsArrayList.get(position);
            holder.mItem = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        holder.mTitle.setText(items.getStrTitle());
        holder.mDetail.setText(items.getStrDetail());
        // Every row is a link, so the indicator and the clickable state are set on each bind.
        holder.mIndicator.setVisibility(View.VISIBLE);

        holder.mView.setClickable(true);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity currentActivity = MainActivity.instance();
                if (currentActivity == null) {
                    return;
                }

                Fragment fragment;
                int tag;
                // position is the value captured at bind time; positions past 3 have no page, so
                // the tap is ignored.
                if (position == 0) {
                    fragment = new SettingsDefaultCaptionModeFragment();
                    tag = R.string.title_settings_default_caption_mode;
                } else if (position == 1) {
                    fragment = new SettingsNetworkAlertSensitivityFragment();
                    tag = R.string.title_settings_network_alert_sensitivity;
                } else if (position == 2) {
                    fragment = new SettingsCaptionRatingFragment();
                    tag = R.string.title_settings_caption_rating;
                } else if (position == 3) {
                    fragment = new SettingsSecondaryLanguageWebviewFragment();
                    tag = R.string.title_settings_secondary_language_webview;
                } else {
                    return;
                }

                // The pages look themselves up by these tags to remove themselves.
                FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                // Slides the page in from the right while the list slides out to the left. add
                // keeps the list underneath, and the back-stack entry lets back undo the
                // transaction.
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                fragmentTransaction.add(R.id.nav_host_fragment, fragment, currentActivity.getString(tag));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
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

        public SettingsCaptionModeListItems mItem;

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
        // Moves the entry one step at a time so the rows between shift by one. For example, moving
        // 0 to 2 in [A, B, C] swaps 0 and 1 to give [B, A, C], then 1 and 2 to give [B, C, A].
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
        // Removes the item from the adapter's own copy, so the row count drops by one.
        mItems.remove(position);
        notifyItemRemoved(position);
    }
}
