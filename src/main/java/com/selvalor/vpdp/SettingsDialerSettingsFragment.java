/*
 * Shows the dialer settings as a list whose rows are built from boolean values in the
 * "preferences" shared-preferences file. onCreateView inflates the layout and registers this
 * fragment, its recycler view, adapter and empty view on the application object. It then fills the
 * application-held list through initDataset and binds that list to an adapter. initDataset refills
 * that same list object in place, so on pull-to-refresh and on every onStart a data-set-changed
 * notice is enough to redraw. setupToolbar takes over the activity's shared toolbar, and its back
 * button, which doBackButton also triggers, removes the hosted fragment and hands the toolbar back
 * to the settings fragment.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
 * A fragment representing a list of Items.
 */
public class SettingsDialerSettingsFragment extends Fragment implements OnStartDragListener {

    private static final String TAG = "SettingsDialerSettingsFragment";

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout swipeContainer = null;

    /**
     * Passed to the adapter when it is built and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private View viewFragment = null;

    /**
     * Application object that holds the list and views shared with other code; it stays null if
     * onCreateView returns early, and initDataset then does nothing.
     */
    private MyApplication myApp = null;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Created in onCreateView; the item decoration forwards each recycler view draw pass to it.
     */
    private SettingsDialerSettingsSwipeController swipeController = null;

    /**
     * Wraps the application's list; the refresh listener calls it, so it must exist before a
     * refresh can fire.
     */
    private SettingsDialerSettingsRecyclerViewAdapter settings_adapter = null;

    /**
     * Opened on the "preferences" file in private mode; initDataset reads the toggle keys from it.
     */
    private SharedPreferences sharedPref = null;

    /**
     * Text view shown instead of the list when there are no rows.
     */
    private TextView emptyTextView = null;

    private Dialog progressDialog = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SettingsDialerSettingsFragment() {
    }

    /**
     * Packs the two strings into the argument bundle, which the fragment manager restores when it
     * recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static SettingsDialerSettingsFragment newInstance(String param1, String param2) {
        SettingsDialerSettingsFragment fragment = new SettingsDialerSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: myApp and sharedPref must be set before initDataset runs, and
        // initDataset runs before the adapter is built so the adapter receives a non-null list.
        viewFragment = inflater.inflate(R.layout.fragment_settings_dialer_settings, container, false);

        // If the fragment is not attached or no main activity exists, the bare layout is returned
        // unwired and myApp stays null.
        if (getActivity() == null) {
            return (viewFragment);
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return (viewFragment);
        }

        myApp = ((MyApplication) ma.getApplicationContext());

        // Registered on the application so other code can reach this fragment.
        myApp.settingsDialerSettingsFragment = this;

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        setupToolbar();

        // Set the adapter
        emptyTextView = viewFragment.findViewById(R.id.empty);

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // A refresh clears the list and notifies, rebuilds it from preferences, stops the spinner,
        // then notifies again.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always call setRefreshing(false) when the refresh is finished.
                if (myApp.settingsDialerSettingsListItemsArrayList != null)
                    myApp.settingsDialerSettingsListItemsArrayList.clear();

                // Notifying right after the clear keeps the adapter's item count in step with the
                // emptied list before initDataset refills it.
                settings_adapter.notifyDataSetChanged();

                initDataset();

                swipeContainer.setRefreshing(false);

                settings_adapter.notifyDataSetChanged();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        initDataset();

        RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds the very list instance that initDataset refills, so later rebuilds
        // need only notifyDataSetChanged.
        settings_adapter = new SettingsDialerSettingsRecyclerViewAdapter(myApp.settingsDialerSettingsListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);

        // Published on the application so the swipe actions below can switch between the list and
        // the empty view.
        myApp.recyclerView_settingsDialerSettings = recyclerView;
        myApp.adapter_settingsDialerSettings = settings_adapter;
        myApp.emptyView_settingsDialerSettings = emptyTextView;

        // Matches the API 23 requirement of the scroll-change listener used in
        // joeRecyclerScrollChange.
        if (Build.VERSION.SDK_INT >= 23) {
            joeRecyclerScrollChange(myApp.recyclerView_settings);
        } // if (Build.VERSION.SDK_INT >= ...)

        // The right action removes the row at position, then notifies from that position to the
        // new count so later rows rebind; for example, removing row 2 of 7 leaves 6 rows and
        // notifies the range starting at 2.
        swipeController = new SettingsDialerSettingsSwipeController(new SettingsDialerSettingsSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                Log.d(TAG, "onRightClicked");
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                // Visibility follows the size of the application's settingsListItemsArrayList: one
                // or more entries shows the list, zero shows the empty text.
                if (myApp.settingsListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settingsDialerSettings.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsDialerSettings.setVisibility(View.GONE);
                } // if
                else {
                    myApp.recyclerView_settingsDialerSettings.setVisibility(View.GONE);
                    myApp.emptyView_settingsDialerSettings.setVisibility(View.VISIBLE);
                } // else
            } // public void onRightClicked(int position)

            // The second action only logs.
            @Override
            public void onRightClicked2(int position) {
                Log.d(TAG, "onRightClicked2");
            } // public void onRightClicked2(int position)
        });

        // Attaching the helper routes swipe gestures on the recycler view to the swipe controller.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsDialerSettings);

        // Let the swipe controller draw its decorations
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // ItemDecoration.onDraw runs on each redraw before the rows are drawn, so the
            // controller's drawing appears beneath them.
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        }); // recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() ...

        return (viewFragment);
    }

    /**
     * Returns early without a main activity or myApp, and reads sharedPref, which onCreateView
     * sets. Each boolean preference is rendered as "Enabled" or "Disabled".
     */
    private void initDataset() {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        if (myApp == null)
            return;

        // The list is created on the first call and cleared afterwards, so repeated calls from
        // onStart and refresh still leave exactly seven rows.
        if (myApp.settingsDialerSettingsListItemsArrayList == null) {
            myApp.settingsDialerSettingsListItemsArrayList = new ArrayList<SettingsDialerSettingsListItems>();
        } // if
        else {
            myApp.settingsDialerSettingsListItemsArrayList.clear();
        } // else

        // Defaults to false, so a fresh install shows Do Not Disturb as Disabled.
        boolean is_dnd = sharedPref.getBoolean("DO_NOT_DISTURB", false);

        String str_is_dnd = "Disabled";

        if (is_dnd == true)
            str_is_dnd = "Enabled";

        // This key and the three below default to true, so without stored values those rows show
        // Enabled.
        boolean is_touch_tone = sharedPref.getBoolean("dial_enable_dial_tone", true);

        String str_touch_tone = "Disabled";

        if (is_touch_tone == true)
            str_touch_tone = "Enabled";

        boolean is_touch_vibration = sharedPref.getBoolean("dial_enable_haptic", true);

        String str_touch_vibration = "Disabled";

        if (is_touch_vibration == true)
            str_touch_vibration = "Enabled";

        boolean is_speaker_mode = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);

        String str_speaker_mode = "Disabled";

        if (is_speaker_mode == true)
            str_speaker_mode = "Enabled";

        boolean is_flash_for_alerts = sharedPref.getBoolean("KEY_FLASH_LIGHT", true);

        String str_flash_for_alerts = "Disabled";

        if (is_flash_for_alerts == true)
            str_flash_for_alerts = "Enabled";

        // Seven fixed rows with ids 0 to 6 in display order, each with selection flag 0; Block
        // List and Speed Dial List carry an empty detail.
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(0L, "Do Not Disturb", str_is_dnd, 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(1L, "Touch Tone", str_touch_tone, 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(2L, "Touch Vibration", str_touch_vibration, 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(3L, "Speaker Mode", str_speaker_mode, 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(4L, "LED Flash for Alerts", str_flash_for_alerts, 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(5L, "Block List", "", 0));
        myApp.settingsDialerSettingsListItemsArrayList.add(new SettingsDialerSettingsListItems(6L, "Speed Dial List", "", 0));
    } // private void initDataset()

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Rebuilds the rows from preferences each time the fragment starts, so values changed
     * elsewhere show on return; it uses myApp and the adapter stored on it, which onCreateView
     * sets.
     */
    @Override
    public void onStart() {
        super.onStart();
        initDataset();

        myApp.adapter_settingsDialerSettings.notifyDataSetChanged();

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Makes the top toolbar and bottom navigation visible on the UI thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar_top = ma.findViewById(R.id.top_toolbar);
                toolbar_top.setVisibility(View.VISIBLE);

                BottomNavigationView navigation = ma.findViewById(R.id.nav_view);
                navigation.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Sets the title, shows button slots 1 and 4, hides slots 2 and 3, shows the back button, and
     * makes buttons 2 to 4 invisible. It returns if the fragment is not attached.
     */
    public void setupToolbar() {
        if (getActivity() == null)
            return;

        AppCompatTextView appCompatTextView_toolbartitle = getActivity().findViewById(R.id.toolbar_title1);
        appCompatTextView_toolbartitle.setText(R.string.title_settings_dialer_settings);

        LinearLayout linearlayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton appCompatImageButton_toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton_toolbar_btn1.setVisibility(View.VISIBLE);
        // The back click removes whatever fragment sits in the nav host, pops one back-stack entry
        // if any exist, then asks the settings fragment to set up its toolbar again.
        appCompatImageButton_toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (frag != null) {
                    // commitAllowingStateLoss does not throw when the activity's state has already
                    // been saved.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                }

                try {
                    // popBackStackImmediate runs the pop synchronously; any exception is printed
                    // and the click still goes on to restore the settings toolbar.
                    int backstack = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if (backstack > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    } // if (backstack > 0)
                } // try
                catch (Exception e) {
                    e.printStackTrace();
                }

                // settingsFragment is read from the application and skipped when null.
                if (myApp.settingsFragment != null) {
                    myApp.settingsFragment.setupToolbar();
                }
            }
        });

        AppCompatImageButton imageButton_toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        imageButton_toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton imageButton_toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        imageButton_toolbar_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton button_toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        button_toolbar_btn4.setVisibility(View.INVISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Implements OnStartDragListener by passing the holder to mItemTouchHelper to begin a drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Builds a dialog from the progress layout on the UI thread, stores it in progressDialog and
     * shows it; build or show failures are printed. getActivity is called outside the try, so the
     * fragment must be attached.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    int dialogLayout = R.layout.progress;
                    View dialogView = inflater.inflate(dialogLayout, null);
                    dialogBuilder.setView(dialogView);
                    progressDialog = dialogBuilder.create();

                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when the list reaches its top or bottom; the top is checked first, so a list too short
     * to scroll logs only the top.
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView) {
        // OnScrollChangeListener只有在API23以上才有效
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(-1) returning false means the list cannot scroll further up.
                if (!recyclerView.canScrollVertically(-1)) {
                    Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    } // public void joeRecyclerScrollChange(RecyclerView recyclerView)

    /**
     * Simulates a tap on the toolbar back button, running the handler installed by setupToolbar;
     * does nothing without a main activity.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        AppCompatImageButton appCompatImageButton_toolbar_btn1 = ma.findViewById(R.id.toolbar_btn1);
        appCompatImageButton_toolbar_btn1.performClick();
    } // public void doBackButton()

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }
}
