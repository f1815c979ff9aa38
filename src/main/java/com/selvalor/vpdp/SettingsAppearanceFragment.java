/*
 * Shows the Appearance settings screen as a RecyclerView of three rows (Auto-Dark Mode, Color
 * Theme, Caption Screen), kept in a list on MyApplication and rebuilt by initDataset from the
 * "preferences" SharedPreferences. onCreateView has to run first: it sets myApp and sharedPref,
 * which initDataset depends on, and it stores this fragment, the RecyclerView, the adapter and the
 * empty view on MyApplication. It also sets up pull-to-refresh and a swipe controller whose right
 * action removes a row. onStart re-themes the activity, shows the bars, rebuilds the list and
 * removes a leftover keypad fragment. setupToolbar configures the activity toolbar, and
 * doBackButton clicks that toolbar's back button from code.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import androidx.appcompat.app.AppCompatDelegate;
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
 * Settings Appearance screen.
 * <p/>
 * Use the {@link SettingsAppearanceFragment#newInstance} factory method to create
 * an instance of this fragment.
 */
public class SettingsAppearanceFragment extends Fragment
    implements OnStartDragListener{

    /**
     * Log tag used by the swipe callbacks and the scroll listener.
     */
    private static final String TAG = "SettingsAppearanceFragment";
    private SwipeRefreshLayout swipeContainer = null;
    private SettingsAppearanceSwipeController swipeController = null;
    /**
     * This adapter is also stored as myApp.adapter_settingsAppearance, which is the reference
     * onStart uses.
     */
    public SettingsAppearanceRecyclerViewAdpater settings_adapter = null;
    /**
     * Stays null until onCreateView opens the "preferences" file, and initDataset reads
     * PREF_AUTO_DARK_MODE from it.
     */
    private SharedPreferences sharedPref = null;
    private TextView emptyTextView = null;
    /**
     * Holds the dialog most recently created by displayProgressDlg.
     */
    private Dialog progressDialog = null;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Refills myApp.settingsAppearanceListItemsArrayList with the three fixed rows. Only the
     * Auto-Dark Mode detail depends on stored state: if PREF_AUTO_DARK_MODE is true the row reads
     * "On", and if it is absent or false it reads "Off".
     */
    private void initDataset()
    {
        // Returns quietly when the activity is not available yet.
        if(MainActivity.instance() == null)
            return;

        // myApp is null until onCreateView assigns it, and sharedPref is assigned just after it,
        // so this check also prevents a read from a null preferences object.
        if(myApp == null)
            return;

        if(myApp.settingsAppearanceListItemsArrayList == null)
        {
            // Only the first call creates the list, and onCreateView then passes this same object
            // to the adapter constructor.
            myApp.settingsAppearanceListItemsArrayList = new ArrayList<SettingsAppearanceListItems>();

            String str_theme = "Off";
            if(sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false))
                str_theme = "On";

            // Row indexes are 0, 1 and 2, and every row starts with selection flag 0.
            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(0L, "Auto-Dark Mode", str_theme, 0));
            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(1L, "Color Theme", "", 0));
            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(2L, "Caption Screen", "", 0));
        }
        else
        {
            // Clearing in place keeps the list object that was passed to the adapter as the one
            // being refilled, and it stops repeated calls from stacking duplicate rows.
            myApp.settingsAppearanceListItemsArrayList.clear();

            String str_theme = "Off";
            if(sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false))
                str_theme = "On";

            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(0L, "Auto-Dark Mode", str_theme, 0));
            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(1L, "Color Theme", "", 0));
            myApp.settingsAppearanceListItemsArrayList.add(new SettingsAppearanceListItems(2L, "Caption Screen", "", 0));
        }
    }

    /**
     * Bundle keys that newInstance writes and onCreate reads.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Passed to the adapter in onCreateView and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;

    /**
     * The framework recreates fragments through a public no-argument constructor, so parameters
     * travel in the arguments bundle and not through constructor arguments.
     */
    public SettingsAppearanceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to instantiate this fragment using the provided
     * parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsAppearanceFragment.
     */
    public static SettingsAppearanceFragment newInstance(String param1, String param2) {
        // Putting the parameters in the arguments Bundle lets them survive when the system
        // recreates the fragment.
        SettingsAppearanceFragment fragment = new SettingsAppearanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor and not with
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_appearance, container, false);

        // Without an activity only the bare layout is returned, and myApp, sharedPref and the
        // adapter stay unset.
        if(getActivity() == null)
            return viewFragment;

        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return viewFragment;

        // MODE_NIGHT_NO clears the light status bar and any other mode sets it, and onStart
        // repeats the same choice.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            ma.clearLightStatusBar(getActivity());
        }
        else
            ma.setLightStatusBar(getActivity());

        // Storing this fragment on MyApplication lets code outside this class reach it through the
        // application object.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.settingsAppearanceFragment = this;

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Takes over the activity-wide toolbar for this screen.
        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // Setup refresh listener which reloads the list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified, then initDataset refills the same
                // list, the spinner stops, and a second notify shows the three rebuilt rows.
                if(myApp.settingsAppearanceListItemsArrayList != null)
                    myApp.settingsAppearanceListItemsArrayList.clear();
                settings_adapter.notifyDataSetChanged();

                initDataset();

                swipeContainer.setRefreshing(false);

                settings_adapter.notifyDataSetChanged();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The list must be filled before the adapter is built, because the adapter receives it as
        // a constructor argument.
        initDataset();

        RecyclerView recyclerView_local = (RecyclerView) viewFragment.findViewById(R.id.list);
        // Set the adapter
        Context context = viewFragment.getContext();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView_local.setLayoutManager(mLayoutManager);
        // Besides the shared list and mListener, the adapter receives this fragment, which
        // implements OnStartDragListener.
        settings_adapter = new SettingsAppearanceRecyclerViewAdpater(myApp.settingsAppearanceListItemsArrayList, mListener, this);
        recyclerView_local.setAdapter(settings_adapter);

        // Published on myApp so the swipe callback and onStart reach the views through it and not
        // through local variables.
        myApp.recyclerView_settingsAppearance = recyclerView_local;
        myApp.adapter_settingsAppearance = settings_adapter;
        myApp.emptyView_settingsAppearance = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices skip the
        // scroll logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            joeRecyclerScrollChange(myApp.recyclerView_settingsAppearance);

        /**
         * Swipe menu for the list items
         */
        swipeController = new SettingsAppearanceSwipeController(new SettingsAppearanceSwipeControllerActions() {
            // Removes the swiped row from the adapter's mItems and notifies the removal. It then
            // switches between the list and the empty text based on the size of myApp's list: when
            // one row remains and is removed, the size drops to 0, the RecyclerView becomes GONE
            // and the empty text appears.
            @Override
            public void onRightClicked(int position) {
                Log.d(TAG, "onRightClicked");
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward so that the rows that moved up
                // report their new positions.
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                if (myApp.settingsAppearanceListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settingsAppearance.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsAppearance.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_settingsAppearance.setVisibility(View.GONE);
                    myApp.emptyView_settingsAppearance.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                Log.d(TAG, "onRightClicked2");
            }
        });

        // ItemTouchHelper sends touch and swipe gestures on the list to swipeController.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsAppearance);
        // The decoration calls swipeController.onDraw on every list redraw, so the controller can
        // paint onto the RecyclerView's canvas.
        recyclerView_local.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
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
        mListener = null;
    }

    /**
     * Runs each time the fragment becomes visible, including when it returns from the back stack,
     * so the theme, bars and row contents are refreshed here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "20210513 20200729 - onStart()");
        // Uses the attached activity here, while onCreateView uses MainActivity.instance().
        final MainActivity ma = (MainActivity) getActivity();
        if(ma == null)
            return;

        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            ma.clearLightStatusBar(getActivity());
            ma.setTheme(R.style.LightTheme);
        }
        else {
            ma.setLightStatusBar(getActivity());
            ma.setTheme(R.style.DarkTheme);
        }

        // onStart already runs on the UI thread, so runOnUiThread runs this block immediately,
        // making the top toolbar and bottom navigation visible.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Toolbar) ma.findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
                ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
            }
        });





        // Rebuilding here makes the Auto-Dark Mode row show the current preference value. This
        // relies on onCreateView having set myApp and the adapter.
        initDataset();

        myApp.adapter_settingsAppearance.notifyDataSetChanged();







        // Remove any leftover keypad fragment
        if(ma.getSupportFragmentManager().getBackStackEntryCount() >= 1)
        {
            // Walks every fragment in the manager and removes each one whose tag equals the keypad
            // title string. It uses commitAllowingStateLoss so the removal does not throw after
            // state is saved, and it prints any other exception and continues.
            for (Fragment frag : ma.getSupportFragmentManager().getFragments())
            {
                if(frag.getTag() != null)
                {
                    if(frag.getTag().equals(ma.getString(R.string.title_keypad)))
                    {
                        try
                        {
                            ma.getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }



    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Receives a tapped row together with its position in the list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsAppearanceListItems item, int position);
    }






    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }





    /*
    *
    * Toolbar 시작
    *
    * */
    public void setupToolbar()
    {
        // Without an activity none of the toolbar views can be looked up, so the method returns
        // unchanged.
        if(getActivity() == null)
            return;

        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1)).setVisibility(View.VISIBLE);                    // back button
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2)).setVisibility(View.GONE);
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3)).setVisibility(View.GONE);
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4)).setVisibility(View.VISIBLE);

        ((AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1)).setText(R.string.title_settings_appearance);

        // to handle the Up navigation button
        AppCompatImageButton componentToolbarBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        componentToolbarBtn1.setVisibility(View.VISIBLE);
        componentToolbarBtn1.setImageResource(R.drawable.ic_back_indicator_001);
        // The back handler removes the fragment in nav_host_fragment, pops one back-stack entry
        // synchronously, then lets settingsFragment restore its toolbar. Because it runs last,
        // that restore is not overwritten by this screen's setup. Each step catches and prints its
        // own exception, so a failure in one step does not skip the others.
        componentToolbarBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null)
                    return;

                // Takes whatever fragment currently occupies the nav_host_fragment container.
                Fragment keypadsFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(keypadsFragment != null)
                {
                    try
                    {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(keypadsFragment).commitAllowingStateLoss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                try
                {
                    // popBackStackImmediate applies the pop before returning, so the back stack
                    // has settled when settingsFragment.setupToolbar runs.
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(myApp.settingsFragment != null)
                    myApp.settingsFragment.setupToolbar();
            }
        });

        // The other three buttons are INVISIBLE and so keep their space. Containers 2 and 3 are
        // GONE, so container 4 stays visible but shows nothing.
        AppCompatImageButton componentToolbarBtn3 = getActivity().findViewById(R.id.toolbar_btn2);
        componentToolbarBtn3.setVisibility(View.INVISIBLE);

        AppCompatImageButton componentToolbarBtn4 = getActivity().findViewById(R.id.toolbar_btn3);
        componentToolbarBtn4.setVisibility(View.INVISIBLE);

        AppCompatButton componentToolbarBtn1234 = getActivity().findViewById(R.id.toolbar_btn4);
        componentToolbarBtn1234.setVisibility(View.INVISIBLE);
    }
    /*
    *
    * Toolbar 끝
    *
    * */



    /*
    *
    * Dialog Progress 시작
    *
    * */
    public void displayProgressDlg()
    {
        // Building on the UI thread lets callers on any thread request the dialog. Each call
        // creates a new dialog and overwrites progressDialog.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // The root is null because the AlertDialog supplies the parent for the
                    // inflated progress layout.
                    builder.setView(inflater.inflate(R.layout.progress, null));

                    progressDialog = builder.create();
                    progressDialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /*
     *
     * Dialog Progress 끝
     *
     * */


    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {
        // canScrollVertically(-1) is false at the top and is checked first, so a list too short to
        // scroll logs only "Top of list".
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!recyclerView.canScrollVertically(-1)) {
                    Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Triggers the toolbar back button.
     * */
    public void doBackButton() {


        // performClick runs the listener installed by setupToolbar, so this takes the same path as
        // a user tapping back. It does nothing useful before setupToolbar has run.
        final MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;

        final AppCompatImageButton componentToolbarBtn1 = ma.findViewById(R.id.toolbar_btn1);
        componentToolbarBtn1.performClick();



    }
}
