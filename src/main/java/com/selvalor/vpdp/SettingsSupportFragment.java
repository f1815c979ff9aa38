/*
 * Shows the support menu as a swipe-refreshable list of six fixed entries kept on the application
 * object, so the list and any removals outlive this fragment's view. onCreateView fills that
 * shared list through initDataset, binds it to a SettingsSupportRecyclerViewAdapter, and publishes
 * the RecyclerView, adapter and empty view on MyApplication for other code to reach. A
 * SettingsSupportSwipeController attached through an ItemTouchHelper handles row swipes and drags,
 * and an item decoration lets it draw on each pass. setupToolbar reconfigures the activity's
 * shared toolbar for this screen; its back button removes the fragment, pops the back stack and
 * hands the toolbar back to the settings screen.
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
 * Implements OnStartDragListener so the adapter, which is given this fragment, can ask for a drag
 * to start through mItemTouchHelper.
 */
public class SettingsSupportFragment extends Fragment implements OnStartDragListener {

    private final static String TAG = SettingsSupportFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Handed to the adapter when it is built and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private MyApplication myApp;
    private View viewFragment;

    private SwipeRefreshLayout swipeContainer = null;
    /**
     * Created in onCreateView and also called from the item decoration on every draw of the list.
     */
    private SettingsSupportSwipeController swipeController = null;
    private SettingsSupportRecyclerViewAdapter settings_adapter = null;
    private ItemTouchHelper mItemTouchHelper;

    private SharedPreferences sharedPref = null;
    private SharedPreferences.Editor sharedEditor = null;
    private SharedPreferences sharedPrefOthers = null;
    private SharedPreferences.Editor sharedEditorOthers = null;
    private TextView emptyTextView = null;

    /**
     * Holds only the most recent dialog from displayProgressDlg; each call replaces the reference
     * with a new dialog.
     */
    private Dialog progressDialog = null;

    public SettingsSupportFragment() {
        // Required empty public constructor
    }

    /**
     * Seeds the application-level support list with entries indexed 0 to 5 and leaves a list that
     * already holds items untouched, so swipe removals persist when the view is recreated. Does
     * nothing until both MainActivity.instance() and myApp are available; myApp is assigned in
     * onCreateView before the first call.
     */
    private void initDataset() {

        if (MainActivity.instance() == null) {
            return;
        }
        if (this.myApp == null) {
            return;
        }

        // Null means first use: a new list is created and filled.
        if (this.myApp.settingsSupportListItemsArrayList == null) {

            this.myApp.settingsSupportListItemsArrayList = new ArrayList<>();
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(0L, "Getting Started User Guide", "", 0));
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(1L, "Troubleshooting Guide", "", 0));
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(2L, "Restart Onboarding Process", "", 0));
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(3L, "Make a Test Call", "", 0));
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(4L, "Email Customer Support", "", 0));
            this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(5L, "Text Customer Support", "", 0));
        }
        else {

            // An existing but empty list, such as one emptied by pull-to-refresh, is refilled in
            // place without replacing the list object; in this branch the entry at index 1 is
            // titled Frequently Asked Questions, while the null branch titles it Troubleshooting
            // Guide.
            if (this.myApp.settingsSupportListItemsArrayList.size() == 0) {

                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(0L, "Getting Started User Guide", "", 0));
                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(1L, "Frequently Asked Questions", "", 0));
                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(2L, "Restart Onboarding Process", "", 0));
                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(3L, "Make a Test Call", "", 0));
                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(4L, "Email Customer Support", "", 0));
                this.myApp.settingsSupportListItemsArrayList.add(new SettingsSupportListItems(5L, "Text Customer Support", "", 0));
            }
        }
    }

    /**
     * Packs the two strings into the arguments bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back.
     */
    public static SettingsSupportFragment newInstance(String param1, String param2) {
        SettingsSupportFragment fragment = new SettingsSupportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.viewFragment = inflater.inflate(R.layout.fragment_settings_support, container, false);

        // Without an activity the bare layout is returned and none of the wiring below happens.
        if (getActivity() == null) {
            return this.viewFragment;
        }

        // The application context is cast to MyApplication, which holds the shared list and the
        // references published further down.
        this.myApp = (MyApplication) getActivity().getApplicationContext();
        this.myApp.settingsSupportFragment = this;

        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // Pull-to-refresh resets the list: clearing it and then calling initDataset refills it
        // with the six default entries, undoing any swipe removals. The first notify runs while
        // the list is empty, the second after it is refilled and the spinner has stopped.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (myApp.settingsSupportListItemsArrayList != null) {

                    myApp.settingsSupportListItemsArrayList.clear();
                }

                settings_adapter.notifyDataSetChanged();

                initDataset();


                swipeContainer.setRefreshing(false);
                settings_adapter.notifyDataSetChanged();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Must run before the adapter is built, so a null list has already been replaced by a
        // filled one.
        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        settings_adapter = new SettingsSupportRecyclerViewAdapter(myApp.settingsSupportListItemsArrayList,
                mListener,
                SettingsSupportFragment.this);
        recyclerView.setAdapter(settings_adapter);
        // Published so code outside this fragment can reach the list view, adapter and empty view.
        myApp.recyclerView_settingsSupport = recyclerView;
        myApp.adapter_settingsSupport = settings_adapter;
        myApp.emptyView_settingsSupport = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23, so older devices skip the scroll
        // logging.
        if (Build.VERSION.SDK_INT >= 23) {

            joeRecyclerScrollChange(myApp.recyclerView_settingsSupport);
        }

        //
        // Swipe handling for the list rows
        //
        this.swipeController = new SettingsSupportSwipeController(new SettingsSupportSwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {

                android.util.Log.d(TAG, "onRightClicked");

                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward so each row's bound position
                // matches its new place.
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                // Visibility follows the size of the application-level list, not the adapter's
                // item count: one or more items shows the list, zero shows the empty text.
                if ( myApp.settingsSupportListItemsArrayList.size() >= 1) {

                    myApp.recyclerView_settingsSupport.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsSupport.setVisibility(View.GONE);
                }
                else {

                    myApp.recyclerView_settingsSupport.setVisibility(View.GONE);
                    myApp.emptyView_settingsSupport.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {

                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // The touch helper drives swipe and drag gestures through the controller and is kept in
        // mItemTouchHelper for onStartDrag.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsSupport);
        mItemTouchHelper = itemTouchhelper;

        // An extra decoration calls the controller on each RecyclerView draw, giving it the list's
        // canvas to paint on.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        return this.viewFragment;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        this.mListener = null;
    }

    /**
     * The toolbar and bottom navigation are shown again on every start, because other screens such
     * as the user guide hide the bottom navigation.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Uses the activity's static instance rather than getActivity() and returns quietly when
        // none exists.
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //
                // show toolbar .. must run at UI thread
                //
                ((Toolbar) activity.findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);

                //
                // show footer navigation menu .. must run at UI thread
                //
                ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

            }
        });
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The toolbar views belong to the activity and are shared by every screen, so each call
     * overwrites the title, visibility and click listener left by whichever screen configured them
     * last. Here slots 1 and 4 are shown with a back arrow in button 1, slots 2 and 3 are gone,
     * and buttons 2 to 4 are invisible.
     */
    public void setupToolbar() {

        //
        // Title of toolbar
        //
        if (getActivity() == null) return;

        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(R.string.title_settings_support);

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
        // Removes whatever fragment sits in nav_host_fragment, pops one back stack entry if any
        // exist, then lets the settings screen set the toolbar up again for itself.
        imageBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() == null) return;

                Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(frag != null) {
                    // commitAllowingStateLoss lets the removal go through even after the
                    // activity's state has been saved, where a plain commit would throw.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                }

                // popBackStackImmediate can throw, for example once state is saved; the exception
                // is printed and the toolbar is still restored below.
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs last so the settings screen's toolbar setup replaces this screen's after
                // navigation.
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

    /**
     * mItemTouchHelper is assigned only in onCreateView, so a drag request must come after the
     * view exists.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

        mItemTouchHelper.startDrag(viewHolder);
    }

    //
    // Display progress dialog
    //
    public void displayProgressDlg() {

        //
        // Run code at UI thread
        //
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Each call builds and shows a fresh dialog from the progress layout; errors
                    // while building or showing it are printed and ignored. Callers must invoke
                    // this while the fragment is attached, since getActivity() is used both before
                    // posting and inside the runnable.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));

                    progressDialog = builder.create();
                    progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when a scroll leaves the list at an edge: canScrollVertically(-1) false means no room
     * upward, and canScrollVertically(1) false means no room downward. Because the top test runs
     * first, a list too short to scroll logs top on every change.
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView) {

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {

                if (!recyclerView.canScrollVertically(-1)) {

                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!recyclerView.canScrollVertically(1)) {

                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Clicks toolbar button 1 in code, so it runs whatever listener the most recent setupToolbar
     * call installed, normally the removal and back stack pop set up above.
     */
    public void doBackButton() {

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        //
        // Imitate back button to fire click event
        //
        AppCompatImageButton imageBtn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        imageBtn1.performClick();
    }
}
