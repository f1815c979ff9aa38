/*
 * Fills the application's shared list with device information rows, shows them through
 * SettingsDeviceInformationRecyclerViewAdapter, and fits the activity's shared toolbar with a back
 * button. onCreateView must run first. It sets myApp and sharedPref, which initDataset reads,
 * fills the list, and only then builds the adapter on that list. onStart and pull-to-refresh later
 * refill the same list and notify the adapter. The fragment, list, adapter and empty view are
 * stored in myApp. The back button removes the page by its title tag and hands the toolbar back to
 * the settings screen.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Device information screen: app version (row 0, opens the update page), phone number, device,
 * Android version and lab mode (row 4, opens the lab mode page), bound by
 * SettingsDeviceInformationRecyclerViewAdapter.
 */
public class SettingsDeviceInformationFragment extends Fragment implements OnStartDragListener {
    private final static String TAG = SettingsDeviceInformationFragment.class.getSimpleName();

    private OnListFragmentInteractionListener mListener;
    private MyApplication myApp;
    private View viewFragment;
    private SwipeRefreshLayout swipeContainer = null;
    private SettingsDeviceInformationRecyclerViewAdapter settings_adapter = null;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Read by initDataset for the lab mode value and set in onCreateView before the first fill.
     */
    private SharedPreferences sharedPref = null;
    private TextView emptyTextView = null;

    public SettingsDeviceInformationFragment() {
    }

    /**
     * Refills the shared list in place, so an adapter built on it shows the new values after
     * notifyDataSetChanged.
     */
    private void initDataset() {
        // Without a current MainActivity, or before onCreateView has set myApp, the list is left
        // as it was.
        MainActivity ma = MainActivity.instance();
        if (ma == null || myApp == null) {
            return;
        }

        // A null list is created once, on the first fill. Without the clear, each refresh would
        // append five more rows.
        if (myApp.settingsDeviceInformationListItemsArrayList == null) {
            myApp.settingsDeviceInformationListItemsArrayList = new ArrayList<>();
        } else {
            myApp.settingsDeviceInformationListItemsArrayList.clear();
        }

        // Starts from the stored myApp.appVersion and is replaced by the installed package's
        // versionName. If the lookup throws, the stored value stays, and a null from either source
        // becomes an empty string.
        String appVersion = myApp.appVersion;
        try {
            appVersion = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appVersion == null) {
            appVersion = "";
        }

        // A null number shows as an empty detail instead of being passed to Lf_PhoneFormat.number.
        String phoneNumber = myApp.originalMyPhoneNumber == null ? "" : Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
        // With no saved KEY_LAB_MODE1 value, the row shows the lab_mode_yes text.
        String labMode = sharedPref.getString("KEY_LAB_MODE1", ma.getString(R.string.lab_mode_yes));

        // Order matters: the adapter acts on rows 0 and 4, so App Version must stay first and Lab
        // Mode fifth.
        myApp.settingsDeviceInformationListItemsArrayList.add(new SettingsDeviceInformationListItems(0L, "App Version", appVersion, 0));
        myApp.settingsDeviceInformationListItemsArrayList.add(new SettingsDeviceInformationListItems(1L, "Phone Number", phoneNumber, 0));
        myApp.settingsDeviceInformationListItemsArrayList.add(new SettingsDeviceInformationListItems(2L, "Device", Build.MANUFACTURER + " " + Build.MODEL, 0));
        myApp.settingsDeviceInformationListItemsArrayList.add(new SettingsDeviceInformationListItems(3L, "Android Version", Build.VERSION.RELEASE, 0));
        myApp.settingsDeviceInformationListItemsArrayList.add(new SettingsDeviceInformationListItems(4L, "Lab Mode", labMode, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The support screen's layout holds the same list, empty view and refresh container.
        this.viewFragment = inflater.inflate(R.layout.fragment_settings_support, container, false);

        // Without an activity, the bare layout is returned and settings_adapter stays null, so
        // onStart skips its refresh.
        if (getActivity() == null) {
            return this.viewFragment;
        }

        this.myApp = (MyApplication) getActivity().getApplicationContext();
        // Registered so that the lab mode and update pages can call this fragment's onStart when
        // they close.
        this.myApp.settingsDeviceInformationFragment = this;
        sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // The listener runs only after a pull, by which time settings_adapter has been assigned
        // below.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDataset();
                swipeContainer.setRefreshing(false);
                settings_adapter.notifyDataSetChanged();
            }
        });

        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(viewFragment.getContext()));
        settings_adapter = new SettingsDeviceInformationRecyclerViewAdapter(myApp.settingsDeviceInformationListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);

        // Stored so that other code can reach this list, adapter and empty view.
        myApp.recyclerView_settingsDeviceInformation = recyclerView;
        myApp.adapter_settingsDeviceInformation = settings_adapter;
        myApp.emptyView_settingsDeviceInformation = emptyTextView;

        return this.viewFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the detached fragment no longer refers to it.
        this.mListener = null;
    }

    /**
     * Also called by the lab mode and update pages when they close: shows the bars and the
     * current values.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((Toolbar) activity.findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

        // The adapter is null until onCreateView has built it, so a start before then shows the
        // bars but refills nothing.
        if (settings_adapter != null) {
            initDataset();
            settings_adapter.notifyDataSetChanged();
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void setupToolbar() {
        if (getActivity() == null) return;

        // The toolbar belongs to the activity and is shared by the settings pages, so each page
        // sets its own title, slots and buttons, and a later page overwrites these.
        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(R.string.title_settings_device_information);

        // Slot layouts 1 and 4 are visible and 2 and 3 are gone. Inside them only button 1, the
        // back arrow, is shown, and buttons 2 to 4 are invisible, so slot 4 still takes its space.
        LinearLayout linearLayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutToolbarBtn1.setVisibility(View.VISIBLE);
        LinearLayout linearLayoutToolbarBtn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayoutToolbarBtn2.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayoutToolbarBtn3.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatImageButton imageBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageBtn1.setVisibility(View.VISIBLE);
        imageBtn1.setImageResource(R.drawable.ic_back_indicator_001);
        // setOnClickListener replaces any earlier listener, so whichever page set up the toolbar
        // last owns the back button.
        imageBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                // The page was added with its title as its tag. Both the remove and the back-stack
                // pop run, and a pop that throws is caught and printed.
                Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_device_information));
                if (frag != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                }
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This page overwrote the shared toolbar, so the settings screen sets it up again
                // once the page is gone.
                if (myApp.settingsFragment != null) {
                    myApp.settingsFragment.setupToolbar();
                }
            }
        });

        AppCompatImageButton imageBtn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        imageBtn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton imageBtn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageBtn3.setVisibility(View.INVISIBLE);
        AppCompatButton textBtn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        textBtn4.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags start only after a helper has been set in mItemTouchHelper.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    }

    public void doBackButton() {
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        // Clicks the toolbar's back button, so a back press takes the same path as a tap on it,
        // including the settings screen's toolbar setup.
        AppCompatImageButton imageBtn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        imageBtn1.performClick();
    }
}
