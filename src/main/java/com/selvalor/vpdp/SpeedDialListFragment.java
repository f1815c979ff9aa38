/*
 * Shows speed-dial slots 1 to 9 in a RecyclerView and lets the user clear a slot by swiping or
 * fill it from the contacts app. Each slot's number, name and label live in the private
 * "preferences" file under keys Speed_dial_hotkey_NN, _NN_name and _NN_label. initDataset rebuilds
 * the application-wide list myApp.speedDialListListItemsArrayList from those keys, with a
 * placeholder at index 0 so slot n sits at position n. The swipe handler and both activity-result
 * callbacks write the preferences and the matching list item together, then notify the adapter
 * kept in myApp. onCreateView must run first, because it sets sharedPref and myApp and publishes
 * the adapter and RecyclerView that the later callbacks reach through myApp.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Implements OnStartDragListener so the adapter can ask this fragment to begin a drag; the request
 * is forwarded to the ItemTouchHelper built in onCreateView.
 */
public class SpeedDialListFragment extends Fragment implements OnStartDragListener {
    /**
     * Tag for the fragment's own log lines; several other log calls pass fixed literal tags
     * instead.
     */
    private static final String TAG = "SpeedDialListFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Handed to the adapter when it is built in onCreateView and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Root view inflated in onCreateView; the empty view, refresh container and list are all
     * looked up inside it.
     */
    private View viewFragment;

    /**
     * Pull-to-refresh wrapper around the list; its listener reloads every slot from the
     * preferences.
     */
    private SwipeRefreshLayout swipeContainer = null;

    /**
     * Handles swipe gestures on rows and also draws the swipe buttons, through the item decoration
     * added at the end of onCreateView.
     */
    private SpeedDialListSwipeController swipeController = null;

    /**
     * RecyclerView 의 아이템 Touch 이벤트를 처리하는 객체
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * RecyclerView Adapter
     */
    private SpeedDialListRecyclerViewAdapter adapter = null;

    /**
     * Opened in onCreateView and null before that, so initDataset and both result callbacks depend
     * on onCreateView having run; none of them checks it for null.
     */
    private SharedPreferences sharedPref = null;

    /**
     * Application object that holds the shared slot list, the adapter, the RecyclerView, the empty
     * view and the selected slot index. It is assigned in onCreateView.
     */
    private MyApplication myApp;

    /**
     * Passed to myApp as emptyView_speedDialList; this class does not change its visibility
     * itself.
     */
    private TextView emptyTextView = null;

    /**
     * Keeps the last dialog created by displayProgressDlg.
     */
    private Dialog progressDialog = null;


    /**
     * Refills the shared list with ten items: a blank placeholder at index 0, then slots 1 to 9 in
     * order, so a slot's number equals its list index. An existing list object is cleared and
     * refilled rather than replaced, so the reference handed to the adapter in onCreateView stays
     * the same object. Nothing is built when MainActivity.instance() or myApp is null. sharedPref
     * is dereferenced without a check, so onCreateView must have set it first.
     */
    private void initDataset () {

        // The activity supplies the default-hotkey string resource and retrieveContactName for
        // every slot below.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        if (myApp == null)
            return;

        // A new list is made only when none exists yet, for example on the first onCreateView
        // after the application starts.
        if (myApp.speedDialListListItemsArrayList == null) {
            myApp.speedDialListListItemsArrayList = new ArrayList<SpeedDialListListItems>();

            // This runs only when the list did not exist yet. Slots 01 and 02 that have no stored
            // number are written, with their labels, as empty strings before they are read back
            // below. Their _name keys are not touched.
            SharedPreferences.Editor editor = sharedPref.edit();
            if (!sharedPref.contains("Speed_dial_hotkey_01")) {
                editor.putString("Speed_dial_hotkey_01", "");
                editor.putString("Speed_dial_hotkey_01_label", "");
            }
            if (!sharedPref.contains("Speed_dial_hotkey_02")) {
                editor.putString("Speed_dial_hotkey_02", "");
                editor.putString("Speed_dial_hotkey_02_label", "");
            }
            editor.apply();

        } else {
            // Clearing first keeps repeated calls, such as one per pull-to-refresh, from appending
            // a second set of ten items.
            myApp.speedDialListListItemsArrayList.clear();
        }

        // The index-0 placeholder has id 0 and empty fields; without it every slot would shift
        // down one position and the get(n) calls in the swipe handler and the result callbacks
        // would hit the wrong slot.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(0), "", "", "", 0));

        // A missing key yields the default-hotkey resource string, and the check below treats that
        // value as an unassigned slot.
        String speed_dial_hotkey_01 = sharedPref.getString("Speed_dial_hotkey_01", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_01_name;
        String speed_dial_hotkey_01_label;

        // A number equal to the default string, ignoring case, means the slot is empty, so name
        // and label are blanked and no contact lookup runs.
        if (speed_dial_hotkey_01.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_01_name = "";
            speed_dial_hotkey_01_label = "";
        } else {
            // A stored name that is empty or exactly "-" is replaced by a lookup on the number
            // with its separators stripped. For example, number "555-0100" with name "-" calls
            // retrieveContactName("5550100"). Any other stored name is used as it is.
            speed_dial_hotkey_01_name = sharedPref.getString("Speed_dial_hotkey_01_name", "");
            if (speed_dial_hotkey_01_name.length() == 0) {
                speed_dial_hotkey_01_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_01));
            } else if (speed_dial_hotkey_01_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_01_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_01));
            }

            // The label is taken from the preferences as stored and has no lookup fallback.
            speed_dial_hotkey_01_label = sharedPref.getString("Speed_dial_hotkey_01_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_01 " + speed_dial_hotkey_01 + " , " + speed_dial_hotkey_01_name + " , " + speed_dial_hotkey_01_label);

        // Slot 1 goes to position 1, straight after the placeholder; the id passed matches the
        // position.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(1), speed_dial_hotkey_01_name, speed_dial_hotkey_01, speed_dial_hotkey_01_label, 0));

        // Slot 2 follows the same rules as slot 1: default value means blank, otherwise a stored
        // name or a lookup, and the stored label.
        String speed_dial_hotkey_02 = sharedPref.getString("Speed_dial_hotkey_02", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_02_name;
        String speed_dial_hotkey_02_label;

        if (speed_dial_hotkey_02.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_02_name = "";
            speed_dial_hotkey_02_label = "";
        } else {
            speed_dial_hotkey_02_name = sharedPref.getString("Speed_dial_hotkey_02_name", "");
            if (speed_dial_hotkey_02_name.length() == 0) {
                speed_dial_hotkey_02_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_02));
            } else if (speed_dial_hotkey_02_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_02_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_02));
            }

            speed_dial_hotkey_02_label = sharedPref.getString("Speed_dial_hotkey_02_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_02 " + speed_dial_hotkey_02 + " , " + speed_dial_hotkey_02_name + " , " + speed_dial_hotkey_02_label);
        // Added at position 2; the order of these add calls is what keeps index and slot number
        // aligned.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(2), speed_dial_hotkey_02_name, speed_dial_hotkey_02, speed_dial_hotkey_02_label, 0));


        // Slot 3 repeats the same read, lookup and blanking rules with its own three keys.
        String speed_dial_hotkey_03 = sharedPref.getString("Speed_dial_hotkey_03", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_03_name;
        String speed_dial_hotkey_03_label;

        if (speed_dial_hotkey_03.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_03_name = "";
            speed_dial_hotkey_03_label = "";
        } else {
            speed_dial_hotkey_03_name = sharedPref.getString("Speed_dial_hotkey_03_name", "");
            if (speed_dial_hotkey_03_name.length() == 0) {
                speed_dial_hotkey_03_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_03));
            } else if (speed_dial_hotkey_03_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_03_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_03));
            }

            speed_dial_hotkey_03_label = sharedPref.getString("Speed_dial_hotkey_03_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_03 " + speed_dial_hotkey_03 + " , " + speed_dial_hotkey_03_name + " , " + speed_dial_hotkey_03_label);

        // Added at position 3.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(3), speed_dial_hotkey_03_name, speed_dial_hotkey_03, speed_dial_hotkey_03_label, 0));

        // Slot 4 uses the same rules; only the key suffix differs.
        String speed_dial_hotkey_04 = sharedPref.getString("Speed_dial_hotkey_04", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_04_name;
        String speed_dial_hotkey_04_label;

        if (speed_dial_hotkey_04.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_04_name = "";
            speed_dial_hotkey_04_label = "";
        } else {
            speed_dial_hotkey_04_name = sharedPref.getString("Speed_dial_hotkey_04_name", "");
            if (speed_dial_hotkey_04_name.length() == 0) {
                speed_dial_hotkey_04_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_04));
            } else if (speed_dial_hotkey_04_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_04_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_04));
            }

            speed_dial_hotkey_04_label = sharedPref.getString("Speed_dial_hotkey_04_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_04 " + speed_dial_hotkey_04 + " , " + speed_dial_hotkey_04_name + " , " + speed_dial_hotkey_04_label);

        // Added at position 4.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(4), speed_dial_hotkey_04_name, speed_dial_hotkey_04, speed_dial_hotkey_04_label, 0));

        // Slot 5 uses the same rules.
        String speed_dial_hotkey_05 = sharedPref.getString("Speed_dial_hotkey_05", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_05_name;
        String speed_dial_hotkey_05_label;

        if (speed_dial_hotkey_05.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_05_name = "";
            speed_dial_hotkey_05_label = "";
        } else {
            speed_dial_hotkey_05_name = sharedPref.getString("Speed_dial_hotkey_05_name", "");
            if (speed_dial_hotkey_05_name.length() == 0) {
                speed_dial_hotkey_05_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_05));
            } else if (speed_dial_hotkey_05_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_05_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_05));
            }

            speed_dial_hotkey_05_label = sharedPref.getString("Speed_dial_hotkey_05_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_05 " + speed_dial_hotkey_05 + " , " + speed_dial_hotkey_05_name + " , " + speed_dial_hotkey_05_label);

        // Added at position 5.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(5), speed_dial_hotkey_05_name, speed_dial_hotkey_05, speed_dial_hotkey_05_label, 0));

        // Slot 6 uses the same rules.
        String speed_dial_hotkey_06 = sharedPref.getString("Speed_dial_hotkey_06", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_06_name;
        String speed_dial_hotkey_06_label;

        if (speed_dial_hotkey_06.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_06_name = "";
            speed_dial_hotkey_06_label = "";
        } else {
            speed_dial_hotkey_06_name = sharedPref.getString("Speed_dial_hotkey_06_name", "");
            if (speed_dial_hotkey_06_name.length() == 0) {
                speed_dial_hotkey_06_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_06));
            } else if (speed_dial_hotkey_06_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_06_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_06));
            }

            speed_dial_hotkey_06_label = sharedPref.getString("Speed_dial_hotkey_06_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_06 " + speed_dial_hotkey_06 + " , " + speed_dial_hotkey_06_name + " , " + speed_dial_hotkey_06_label);

        // Added at position 6.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(6), speed_dial_hotkey_06_name, speed_dial_hotkey_06, speed_dial_hotkey_06_label, 0));

        // Slot 7 uses the same rules.
        String speed_dial_hotkey_07 = sharedPref.getString("Speed_dial_hotkey_07", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_07_name;
        String speed_dial_hotkey_07_label;

        if (speed_dial_hotkey_07.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_07_name = "";
            speed_dial_hotkey_07_label = "";
        } else {
            speed_dial_hotkey_07_name = sharedPref.getString("Speed_dial_hotkey_07_name", "");
            if (speed_dial_hotkey_07_name.length() == 0) {
                speed_dial_hotkey_07_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_07));
            } else if (speed_dial_hotkey_07_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_07_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_07));
            }

            speed_dial_hotkey_07_label = sharedPref.getString("Speed_dial_hotkey_07_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_07 " + speed_dial_hotkey_07 + " , " + speed_dial_hotkey_07_name + " , " + speed_dial_hotkey_07_label);

        // Added at position 7.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(7), speed_dial_hotkey_07_name, speed_dial_hotkey_07, speed_dial_hotkey_07_label, 0));

        // Slot 8 uses the same rules.
        String speed_dial_hotkey_08 = sharedPref.getString("Speed_dial_hotkey_08", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_08_name;
        String speed_dial_hotkey_08_label;

        if (speed_dial_hotkey_08.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_08_name = "";
            speed_dial_hotkey_08_label = "";
        } else {
            speed_dial_hotkey_08_name = sharedPref.getString("Speed_dial_hotkey_08_name", "");
            if (speed_dial_hotkey_08_name.length() == 0) {
                speed_dial_hotkey_08_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_08));
            } else if (speed_dial_hotkey_08_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_08_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_08));
            }

            speed_dial_hotkey_08_label = sharedPref.getString("Speed_dial_hotkey_08_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_08 " + speed_dial_hotkey_08 + " , " + speed_dial_hotkey_08_name + " , " + speed_dial_hotkey_08_label);

        // Added at position 8.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(8), speed_dial_hotkey_08_name, speed_dial_hotkey_08, speed_dial_hotkey_08_label, 0));

        // Slot 9 is the last slot read; the list ends with ten items, indices 0 to 9.
        String speed_dial_hotkey_09 = sharedPref.getString("Speed_dial_hotkey_09", mainActivity.getString(R.string.default_speed_dial_hotkey));
        String speed_dial_hotkey_09_name;
        String speed_dial_hotkey_09_label;

        if (speed_dial_hotkey_09.equalsIgnoreCase(mainActivity.getString(R.string.default_speed_dial_hotkey))) {
            speed_dial_hotkey_09_name = "";
            speed_dial_hotkey_09_label = "";
        } else {
            speed_dial_hotkey_09_name = sharedPref.getString("Speed_dial_hotkey_09_name", "");
            if (speed_dial_hotkey_09_name.length() == 0) {
                speed_dial_hotkey_09_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_09));
            } else if (speed_dial_hotkey_09_name.equalsIgnoreCase("-")) {
                speed_dial_hotkey_09_name = mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(speed_dial_hotkey_09));
            }

            speed_dial_hotkey_09_label = sharedPref.getString("Speed_dial_hotkey_09_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_09 " + speed_dial_hotkey_09 + " , " + speed_dial_hotkey_09_name + " , " + speed_dial_hotkey_09_label);

        // Added at position 9; any swipe or pick that targets a position above 9 finds no item.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(Long.valueOf(9), speed_dial_hotkey_09_name, speed_dial_hotkey_09, speed_dial_hotkey_09_label, 0));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SpeedDialListFragment.
     */
    public static SpeedDialListFragment newInstance(String param1, String param2) {
        // Builds the fragment with both strings stored in its arguments Bundle, so the framework
        // can pass them back after it recreates the fragment.
        SpeedDialListFragment fragment = new SpeedDialListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory constructor for instantiating the Fragment
     */
    public SpeedDialListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; the plain
        // constructor leaves both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Wires the whole screen in a fixed order: preferences and myApp first, then the toolbar,
     * refresh handling, the data load, the adapter, and finally swipe handling and drawing.
     * initDataset needs sharedPref, and the adapter needs the list that initDataset creates, so
     * these steps cannot be reordered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_feedback, container, false);

        // Without a host activity the bare view is returned, with no data, adapter, refresh or
        // swipe handling attached.
        if (getActivity() == null)
            return viewFragment;

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null)
            return viewFragment;

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Registers this instance on the application object so other code can reach the live
        // fragment.
        myApp.speedDialListFragment = this;

        // This is the same file, opened by the same name, that the swipe handler edits, so both
        // sides see each other's writes.
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        //*********************************************
        // toolbar Setup
        setupToolbar();

        emptyTextView = viewFragment.findViewById(R.id.empty);

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // Reloads every slot from the preferences. Because the user must pull to refresh, this
        // runs after onCreateView has assigned the adapter.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (myApp.speedDialListListItemsArrayList != null) {
                    myApp.speedDialListListItemsArrayList.clear();
                }

                // Notifies while the list is empty, then again after the refill, so the adapter
                // sees both the cleared and the rebuilt contents.
                adapter.notifyDataSetChanged();

                initDataset();

                // The reload runs at once on the UI thread, so the spinner can be stopped straight
                // after initDataset returns.
                swipeContainer.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
        // Colours that the refresh spinner cycles through.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Must come before the adapter is built: it creates the list when myApp has none. If it
        // returns early, the adapter gets whatever the field holds, which may be null.
        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);

        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // This fragment is passed as the OnStartDragListener, so drag requests from rows reach
        // onStartDrag below.
        adapter = new SpeedDialListRecyclerViewAdapter(myApp.speedDialListListItemsArrayList, mListener, this);
        recyclerView.setAdapter(adapter);

        // Published on myApp so the swipe handler and both result callbacks can notify the adapter
        // without holding a reference to this fragment.
        myApp.recyclerView_speedDialList = recyclerView;
        myApp.adapter_speedDialList = adapter;
        myApp.emptyView_speedDialList = emptyTextView;

        // View.setOnScrollChangeListener, used by joeRecyclerScrollChange, exists only from API
        // 23, so older devices skip the scroll logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requires API >= 23
            joeRecyclerScrollChange(myApp.recyclerView_speedDialList);
        }

        // Swiping a row and tapping its right-hand action calls onRightClicked with that row's
        // position, which clears the matching slot.
        swipeController = new SpeedDialListSwipeController(new SpeedDialListSwipeControllerActions() {
            @Override
            public void onRightClicked(int pos) {
                android.util.Log.d(TAG, "onRightClicked");

                // The activity and application are looked up again here and shadow the fragment's
                // own fields inside this callback.
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null)
                    return;

                final MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                // A fresh editor on the same "preferences" file that sharedPref points to.
                SharedPreferences.Editor editor = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();

                // Positions 1 to 9 reset the stored number, name and label of that hotkey. Any
                // other position writes nothing, though the empty edit is still applied.
                if (pos == 1) {
                    editor.putString("Speed_dial_hotkey_01", "");
                    editor.putString("Speed_dial_hotkey_01_name", "");
                    editor.putString("Speed_dial_hotkey_01_label", "");
                } else if (pos == 2) {
                    editor.putString("Speed_dial_hotkey_02", "");
                    editor.putString("Speed_dial_hotkey_02_name", "");
                    editor.putString("Speed_dial_hotkey_02_label", "");
                } else if (pos == 3) {
                    editor.putString("Speed_dial_hotkey_03", "");
                    editor.putString("Speed_dial_hotkey_03_name", "");
                    editor.putString("Speed_dial_hotkey_03_label", "");
                } else if (pos == 4) {
                    editor.putString("Speed_dial_hotkey_04", "");
                    editor.putString("Speed_dial_hotkey_04_name", "");
                    editor.putString("Speed_dial_hotkey_04_label", "");
                } else if (pos == 5) {
                    editor.putString("Speed_dial_hotkey_05", "");
                    editor.putString("Speed_dial_hotkey_05_name", "");
                    editor.putString("Speed_dial_hotkey_05_label", "");
                } else if (pos == 6) {
                    editor.putString("Speed_dial_hotkey_06", "");
                    editor.putString("Speed_dial_hotkey_06_name", "");
                    editor.putString("Speed_dial_hotkey_06_label", "");
                } else if (pos == 7) {
                    editor.putString("Speed_dial_hotkey_07", "");
                    editor.putString("Speed_dial_hotkey_07_name", "");
                    editor.putString("Speed_dial_hotkey_07_label", "");
                } else if (pos == 8) {
                    editor.putString("Speed_dial_hotkey_08", "");
                    editor.putString("Speed_dial_hotkey_08_name", "");
                    editor.putString("Speed_dial_hotkey_08_label", "");
                } else if (pos == 9) {
                    editor.putString("Speed_dial_hotkey_09", "");
                    editor.putString("Speed_dial_hotkey_09_name", "");
                    editor.putString("Speed_dial_hotkey_09_label", "");
                }

                // apply writes to disk in the background; the in-memory preferences change at
                // once, so a reload right after sees the blanks.
                editor.apply();

                SpeedDialListListItems speedDialListListItems;
                // get(pos) throws when pos is beyond the list, for example after the list was
                // cleared. The catch then returns without touching the adapter, but the
                // preferences above have already been written.
                try {
                    speedDialListListItems = myApp.speedDialListListItemsArrayList.get(pos);
                    speedDialListListItems.setStrLabel("");
                    speedDialListListItems.setStrName("");
                    speedDialListListItems.setStrPhoneNumber("");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Redraws only the changed row instead of the whole list.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.adapter_speedDialList.notifyItemChanged(pos);
                    }
                });
            }

            @Override
            public void onRightClicked2(int pos) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // Kept in mItemTouchHelper so onStartDrag can start drags on this same helper.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_speedDialList);
        mItemTouchHelper = itemTouchhelper;

        // Called on every redraw of the list, so the swipe controller can paint its buttons under
        // a row that is partly swiped.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(canvas);
            }
        });

        return viewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Shows the activity's top toolbar. The bottom navigation bar is hidden when the keypad or
     * settings tab is selected and shown for any other tab.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.cwd(TAG, "20210601 - onStart()");

        if (getActivity() == null)
            return;

        Toolbar toolbarFew = getActivity().findViewById(R.id.top_toolbar);
        toolbarFew.setVisibility(View.VISIBLE);

        final BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        if (navView.getSelectedItemId() == R.id.navigation_keypad) {
            navView.setVisibility(View.GONE);
        } else if (navView.getSelectedItemId() == R.id.navigation_settings) {
            navView.setVisibility(View.GONE);
        } else {
            navView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the bottom navigation bar whatever tab is selected. Since onResume follows onStart,
     * this overrides the choice made there. The toolbar is shown again after a 1000 ms delay on
     * the activity's handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        final BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        mainActivity.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after the fragment has left its activity, so it checks
                // again before touching views.
                if (getActivity() == null)
                    return;

                Toolbar toolbarFew = getActivity().findViewById(R.id.top_toolbar);
                toolbarFew.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Restores both bars on leaving the screen. When the keypad tab is selected, the toolbar is
     * then hidden again, so the keypad ends with the bar visible and no toolbar.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.cwd(TAG, "20210601 - onStop()");

        if (getActivity() == null)
            return;

        Toolbar toolbarFew = getActivity().findViewById(R.id.top_toolbar);
        toolbarFew.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        if (navView.getSelectedItemId() == R.id.navigation_keypad)
        {
            toolbarFew.setVisibility(View.GONE);
            Log.cwd(TAG, "20230426 03 toolbar.gone");
        }
    }

    /**
     * Only logs; no layout or data is rebuilt on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sets up the activity's shared toolbar for this screen: the title, button groups 1 and 4
     * shown and 2 and 3 gone, image button 1 as a back arrow, image buttons 2 and 3 invisible, and
     * button 4 labelled "Edit". These views belong to the activity, so other screens reset them,
     * and the back action asks the settings fragment to redo its own toolbar.
     */
    public void setupToolbar() {
        if (getActivity() == null)
            return;

        AppCompatTextView textViewTitle = getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(R.string.title_speed_dial_list);

        LinearLayout linearLayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearLayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton appCompatImageButton_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton_btn1.setVisibility(View.VISIBLE);
        appCompatImageButton_btn1.setImageResource(R.drawable.ic_back_indicator_001);
        // Back action. On the keypad tab it clears the keypad's number and name fields, otherwise
        // it restores the settings fragment's toolbar. It then removes whatever fragment sits in
        // nav_host_fragment and pops one back-stack entry if there is one.
        appCompatImageButton_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null)
                    return;

                BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                if (navView.getSelectedItemId() == R.id.navigation_keypad) {

                    // The keypad fragment is found by the tag equal to the keypad title string; if
                    // no fragment has that tag, nothing is cleared.
                    KeypadFragment keypadFragment = (KeypadFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_keypad));
                    if (keypadFragment != null) {
                        keypadFragment.setTextView_phoneNumber("");
                        keypadFragment.setTextView_phoneName("");
                    }

                } else {
                    if (myApp.settingsDialerSettingsFragment != null) {
                        myApp.settingsDialerSettingsFragment.setupToolbar();
                    }
                }

                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (fragment != null) {
                    try {
                        // commitAllowingStateLoss avoids the exception a normal commit throws once
                        // the activity has saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // popBackStackImmediate runs synchronously, and only when an entry exists;
                    // errors are printed and ignored.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AppCompatImageButton appCompatImageButton_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        appCompatImageButton_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton appCompatImageButton_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        appCompatImageButton_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton appCompatButton_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        appCompatButton_btn4.setText("Edit");

        appCompatButton_btn4.setVisibility(View.VISIBLE);
        // Opens the edit-mode screen on top of this one. add, not replace, keeps this fragment
        // underneath, and addToBackStack lets a back press remove the edit screen.
        appCompatButton_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity != null) {
                            Fragment fragment = new SpeedDialListEditModeFragment();
                            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                            // The slide-in animation is used on enter; 0 means no animation on
                            // exit.
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0 );
                            // Tagged with the edit-mode title string so other code can find the
                            // fragment by that tag.
                            transaction.add(R.id.nav_host_fragment, fragment, mainActivity.getString(R.string.title_speed_dial_list_edit_mode));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                });
            }
        });
    }

    /**
     * mItemTouchHelper is set near the end of onCreateView, so a drag can only start once the view
     * has been built.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Shows a dialog holding the R.layout.progress view, built and shown on the UI thread.
     * getActivity() is called without a check, so the fragment must be attached. Errors while
     * building or showing the dialog are printed and ignored.
     */
    public void displayProgressDlg() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                    LayoutInflater factory = getActivity().getLayoutInflater();
                    final View view = factory.inflate(R.layout.progress, null);
                    alertadd.setView(view);

                    // The chained assignment keeps the same dialog in progressDialog and in the
                    // local variable.
                    Dialog dlg = progressDialog = alertadd.create();
                    dlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Logs when the list is scrolled to its top or bottom end.
     *
     * @param recyclerView the list to watch
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {
        // Logs when a scroll leaves the list at either end. The top is checked first, so a list
        // too short to scroll logs only "Top of list".
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });

    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback handles the phone-number picker started by
     * fromContacts.
     */
    final private ActivityResultLauncher<Intent> requestLauncherFromContacts =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            // The Intent's data Uri identifies which contact was selected.
                            Uri contactData = result.getData().getData();

                            String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
                                    ContactsContract.CommonDataKinds.Phone.PHONETIC_NAME,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.LABEL
                            };

                            // Without READ_CONTACTS the result is dropped and no cursor is opened.
                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            Cursor c = getContext().getContentResolver().query(contactData, PROJECTION, null, null, null);
                            if (c == null) {
                                return;
                            } else {
                                // Only the first row is read; an empty cursor skips to close with
                                // no change.
                                if (c.moveToFirst()) {
                                    int phoneIdx = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                    int nameIdx = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                    int typeIdx = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
                                    final int labelIdx = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL);

                                    String phoneLabel = c.getString(labelIdx);
                                    // getTypeLabel turns the numeric phone type into a localized
                                    // word. For a custom type it uses the row's own LABEL text.
                                    String label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), c.getInt(typeIdx), phoneLabel);

                                    String number = c.getString(phoneIdx);
                                    String name = c.getString(nameIdx);
                                    int idx = 0;

                                    // Chooses the name column from KEY_CONTACT_NAME_FORMAT.
                                    // First-name-first, or a missing key, keeps idx 0.
                                    // Last-name-first sets idx 1. Any other stored value is reset
                                    // to first-name-first, and so is the key when reading it
                                    // throws.
                                    try {
                                        if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.first_name_first))) {

                                            if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.last_name_first))) {
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                                editor.apply();
                                            } else {
                                                idx = 1;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();


                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                        editor.apply();
                                    }

                                    // idx 0 keeps DISPLAY_NAME; idx 1 switches to
                                    // DISPLAY_NAME_ALTERNATIVE, the last-name-first form.
                                    if (idx == 0) {
                                        name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    } else {
                                        name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                                    }

                                    android.util.Log.d("20200916", "number : " + number);
                                    android.util.Log.d("20200916", "name : " + name);
                                    android.util.Log.d("20200916", "phoneLabel : " + label);

                                    // myApp.speedDialListSelectIndex names the slot to fill and
                                    // must be set before the picker opens. The number is stored
                                    // with separators stripped: "(555) 010-0100" becomes
                                    // "5550100100". An index outside 1 to 9 writes nothing, but
                                    // the adapter is still notified.
                                    if (myApp.speedDialListSelectIndex == 1) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_01", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_01_name", name);
                                        editor.putString("Speed_dial_hotkey_01_label", label.toString());
                                        editor.apply();

                                        // The list item at the same index is updated too, so the
                                        // row changes without a full reload from the preferences.
                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(1);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 2) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_02", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_02_name", name);
                                        editor.putString("Speed_dial_hotkey_02_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(2);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 3) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_03", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_03_name", name);
                                        editor.putString("Speed_dial_hotkey_03_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(3);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 4) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_04", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_04_name", name);
                                        editor.putString("Speed_dial_hotkey_04_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(4);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 5) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_05", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_05_name", name);
                                        editor.putString("Speed_dial_hotkey_05_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(5);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 6) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_06", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_06_name", name);
                                        editor.putString("Speed_dial_hotkey_06_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(6);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 7) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_07", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_07_name", name);
                                        editor.putString("Speed_dial_hotkey_07_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(7);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 8) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_08", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_08_name", name);
                                        editor.putString("Speed_dial_hotkey_08_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(8);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());

                                    } else if (myApp.speedDialListSelectIndex == 9) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Speed_dial_hotkey_09", PhoneNumberUtils.stripSeparators(number));
                                        editor.putString("Speed_dial_hotkey_09_name", name);
                                        editor.putString("Speed_dial_hotkey_09_label", label.toString());
                                        editor.apply();

                                        SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(9);
                                        speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                        speedDialListListItems.setStrName(name);
                                        speedDialListListItems.setStrLabel(label.toString());
                                    }

                                    // runOnUiThread runs the notify at once when already on the
                                    // main thread and posts it otherwise.
                                    if (getActivity() == null)
                                        return;

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myApp.adapter_speedDialList.notifyDataSetChanged();
                                        }
                                    });
                                }
                                // Reached whether or not the cursor had a row, so the cursor is
                                // closed on both paths once it is non-null.
                                c.close();
                            }

                            android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");

                        } else {
                            android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                        }
                    });


    /**
     * Also registered as a field initializer. The callback handles the result of the new-contact
     * screen started by addContact: it fills the selected slot with the new contact's name, first
     * number and label.
     */
    final private ActivityResultLauncher<Intent> requestLauncherAddContact1 =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity == null)
                            return;

                        Log.cwd(TAG, "20210628 : requestLauncherAddContact1");

                        if (result.getResultCode() == Activity.RESULT_OK) {

                            // A RESULT_OK with no Intent or no data Uri leaves the slot unchanged.
                            Intent intent = result.getData();
                            if (intent == null) {
                                return;
                            }

                            Uri contactUri =  intent.getData();
                            if (contactUri == null) {
                                return;
                            }

                            Log.cwd(TAG, "20210628 contactUri : " + contactUri.toString());

                            // parseId reads the trailing numeric segment of the returned Uri; a
                            // Uri ending in /42 gives 42. That value is passed as CONTACT_ID to
                            // the three lookups below.
                            final long rawContactId = ContentUris.parseId(contactUri);
                            Log.cwd(TAG, "20210628 rawContactId : " + rawContactId);

                            String name = getName123(String.valueOf(rawContactId));
                            String number = getNumber123(String.valueOf(rawContactId));
                            String label = getLabel123(String.valueOf(rawContactId));

                            // A contact saved without a name or a number is not stored; an empty
                            // label is allowed.
                            if (name.length() == 0)
                                return;

                            if (number.length() == 0)
                                return;

                            android.util.Log.d(TAG, "20210628 number : " + number);
                            android.util.Log.d(TAG, "20210628 name : " + name);
                            android.util.Log.d(TAG, "20210628 phoneLabel : " + label);

                            // Same slot-writing rules as the picker callback: the slot comes from
                            // myApp.speedDialListSelectIndex, the stored number has its separators
                            // stripped, and the matching list item is updated in memory.
                            if (myApp.speedDialListSelectIndex == 1) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_01", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_01_name", name);
                                editor.putString("Speed_dial_hotkey_01_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(1);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 2) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_02", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_02_name", name);
                                editor.putString("Speed_dial_hotkey_02_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(2);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 3) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_03", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_03_name", name);
                                editor.putString("Speed_dial_hotkey_03_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(3);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 4) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_04", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_04_name", name);
                                editor.putString("Speed_dial_hotkey_04_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(4);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 5) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_05", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_05_name", name);
                                editor.putString("Speed_dial_hotkey_05_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(5);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 6) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_06", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_06_name", name);
                                editor.putString("Speed_dial_hotkey_06_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(6);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 7) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_07", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_07_name", name);
                                editor.putString("Speed_dial_hotkey_07_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(7);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 8) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_08", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_08_name", name);
                                editor.putString("Speed_dial_hotkey_08_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(8);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());

                            } else if (myApp.speedDialListSelectIndex == 9) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Speed_dial_hotkey_09", PhoneNumberUtils.stripSeparators(number));
                                editor.putString("Speed_dial_hotkey_09_name", name);
                                editor.putString("Speed_dial_hotkey_09_label", label.toString());
                                editor.apply();

                                SpeedDialListListItems speedDialListListItems = myApp.speedDialListListItemsArrayList.get(9);
                                speedDialListListItems.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                                speedDialListListItems.setStrName(name);
                                speedDialListListItems.setStrLabel(label.toString());
                            }

                            if (mainActivity == null)
                                return;

                            // Refreshes every row, since the callback does not track which
                            // position changed.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myApp.adapter_speedDialList.notifyDataSetChanged();
                                }
                            });

                            if (getActivity() != null
                                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                android.util.Log.d("20200921", "0001 - AsyncTask_ReadContacts_contacts().execute()");
                            }

                            android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");

                        } else {
                            android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                        }
                    });

    /**
     * Opens the system picker for a single phone number, using the phone_v2 directory type; the
     * choice comes back to requestLauncherFromContacts. myApp.speedDialListSelectIndex must name
     * the target slot before this is called. When no app can handle the pick, a short toast is
     * shown on the UI thread.
     */
    void fromContacts() {
        android.util.Log.i("Send email", "");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        Intent emailIntent = new Intent(Intent.ACTION_PICK);
        emailIntent.setType("vnd.android.cursor.dir/phone_v2");

        try {
            requestLauncherFromContacts.launch(emailIntent);

            android.util.Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException e) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the contacts app's insert screen for a new raw contact. The
     * finishActivityOnSaveCompleted extra asks the editor to return right after saving, so the
     * result reaches requestLauncherAddContact1. Launch errors are printed and ignored.
     */
    void addContact() {
        android.util.Log.d("Add contact", "");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        Intent emailIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        emailIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        emailIntent.putExtra("finishActivityOnSaveCompleted", true);

        try {
            android.util.Log.d(TAG, "20210628 Start addContact ...");

            requestLauncherAddContact1.launch(emailIntent);

            android.util.Log.d(TAG, "20210628 Finished insert contact ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one contact by _ID and logs its display name; nothing is returned or stored.
     * Without READ_CONTACTS it returns before querying.
     */
    public void getNameUsingContactId (String myContactId) {


        String mySelection = ContactsContract.Contacts._ID +                 // Column name
                        " = ? ";                                            // Selection criteria

        String[] mySelectionArgs = { String.valueOf(myContactId) };    // Selection criteria


        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Cursor cursorWhere = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, mySelection, mySelectionArgs, null);
        // The selection already limits rows to that _ID, so the walk normally stops on the first
        // row.
        if ((cursorWhere != null) && (cursorWhere.getCount() > 0)) {

            cursorWhere.moveToFirst();
            while ((cursorWhere != null) && !cursorWhere.isAfterLast()) {

                int columnIndex1Name = cursorWhere.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                if (columnIndex1Name >= 0) {
                    String str_columnIndex1Name = cursorWhere.getString(columnIndex1Name);
                    if (myContactId.equals(str_columnIndex1Name)) {

                        columnIndex1Name = cursorWhere.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                        String strName = cursorWhere.getString(columnIndex1Name);

                        Log.cwd(TAG, "20210628 name : " + strName);

                        break;
                    }
                }

                cursorWhere.moveToNext();
            }
        }

        if (cursorWhere !=null) {
            cursorWhere.close();
        }

    }

    /**
     * Returns the display name of the first phone row for the given contact id. It returns "" when
     * there is no activity, no READ_CONTACTS permission, a null cursor or no rows. Columns are
     * read by position in the projection: 0 NUMBER, 1 CONTACT_ID, 2 DISPLAY_NAME, 3
     * DISPLAY_NAME_PRIMARY, 4 DISPLAY_NAME_ALTERNATIVE.
     */
    public String getName123 (String myContactId) {

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            return  "";
        }

        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        Cursor cursor1 = mainActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {  myContactId }, null);

        if (cursor1 != null) {
            if (!cursor1.moveToFirst()) {
                cursor1.close();
                return "";
            }
            if (cursor1.getCount() >= 1) {
                cursor1.getString(2);
            }

            // The same name-format rule as the picker callback: only a stored last-name-first
            // value selects the alternative column, and other unknown values are reset.
            int idx = 0;
            try {
                if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString( R.string.first_name_first )).equalsIgnoreCase(mainActivity.getString( R.string.first_name_first ))) {

                    if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString( R.string.first_name_first )).equalsIgnoreCase( mainActivity.getString( R.string.last_name_first ))) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString( R.string.first_name_first ));
                        editor.apply();
                    } else {
                        idx = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString( R.string.first_name_first ));
                editor.apply();
            }

            String name = "";
            // idx 0 reads column 3, the primary display name; idx 1 reads column 4, the
            // alternative one.
            if (idx == 0) {
                name = cursor1.getString(3);
            } else {
                name = cursor1.getString(4);
            }

            return name;

        } else {
            return "";
        }
    }

    /**
     * Returns the NUMBER, column 0, of the first phone row for the contact id, in the provider's
     * default order since no sort is given. A contact with several numbers therefore yields just
     * one. It returns "" without an activity, without permission, or with no rows.
     */
    public String getNumber123 (String myContactId) {

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            return  "";
        }

        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String number = "";
        Cursor cursor6 = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {  myContactId }, null);
        if (cursor6 != null) {
            cursor6.moveToFirst();
            // The count check stands in for the ignored moveToFirst result, so an empty cursor
            // reads no column.
            if (cursor6.getCount() >= 1) {
                number = cursor6.getString(0);
                return number;
            }
        }

        return "";
    }

    /**
     * Returns the localized type word for the first phone row of the contact, or the row's custom
     * LABEL for a custom type. It returns "" without an activity, without permission, or with no
     * rows. Column positions are looked up by name here rather than by index.
     */
    public String getLabel123 (String myContactId) {

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            return  "";
        }

        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String label = "";

        Cursor cursor3 = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {  myContactId }, null);

        if (cursor3 != null) {
            cursor3.moveToFirst();
            if (cursor3.getCount() >= 1) {

                int columnIndex3Type = cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int dataIdx = cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                String phoneLabel = cursor3.getString(dataIdx);

                label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor3.getInt(columnIndex3Type), phoneLabel);

                Log.cwd(TAG, "20210628 - label: " + label);
            }
        }

        return label;
    }

    /**
     * Clicks toolbar image button 1 from code, so a hardware back press runs whatever listener
     * that button holds at that moment; after setupToolbar here, that is the back action above.
     */
    public void doBackButton () {

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        AppCompatImageButton appCompatImageButton_btn1 = mainActivity.findViewById(R.id.toolbar_btn1);
        appCompatImageButton_btn1.performClick();
    }

    public void onButtonPressed(Uri uri) {}

} // End of For Class
