/*
 * Shows the call history settings screen as a pull-to-refresh list whose rows are rebuilt from the
 * private "preferences" file each time the view is created, refreshed or started. initDataset
 * reads three stored choices, rewrites older or unrecognized stored values into current ones, and
 * refills a list kept on the application object. The adapter, the swipe handler and the visibility
 * toggles all reach that list and its views through myApp. onCreateView has to run first, because
 * it sets myApp, sharedPref and the adapter that onStart and the refresh listener use. The
 * fragment also takes over the activity's shared toolbar, whose back button removes this screen
 * and hands the toolbar back to the settings fragment.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * A fragment showing the call history settings as a list of items.
 */
public class SettingsCallHistoryFragment extends Fragment implements OnStartDragListener {
    private static final String TAG = "SettingsCallHistoryFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SwipeRefreshLayout swipeContainer = null;
    private View viewFragment;
    private SettingsCallHistorySwipeController swipeController = null;
    private SettingsCallHistoryRecyclerViewAdapter settings_adapter = null;
    private MyApplication myApp;
    /**
     * Set in onCreateView from the private "preferences" file; initDataset reads and writes
     * through it, so it must be set before any rebuild.
     */
    private SharedPreferences sharedPref = null;
    private OnListFragmentInteractionListener mListener;
    private ItemTouchHelper mItemTouchHelper;
    private String mParam1;
    private String mParam2;
    private TextView emptyTextView = null;
    /**
     * Holds the dialog most recently created by displayProgressDlg; each call replaces the
     * reference.
     */
    private Dialog progressDialog = null;


    /**
     * Rebuilds the six settings rows from stored preferences, normalizing each stored value and
     * writing it back when it changed. It returns early when there is no activity or myApp is not
     * yet set, which leaves the list untouched.
     */
    private void initDataset()
    {
        MainActivity ma = (MainActivity)getActivity();
        if(ma == null)
        { return; }

        if(myApp == null)
        { return; }

        // The list is cleared and refilled in place rather than replaced, so anything holding this
        // same list reference sees the new rows after a notify.
        if(myApp.settingsCallHistoryListItemsArrayList == null)
        { myApp.settingsCallHistoryListItemsArrayList = new ArrayList<SettingsCallHistoryListItems>();  }
        else
        {
            if(myApp.settingsCallHistoryListItemsArrayList!=null)
            { myApp.settingsCallHistoryListItemsArrayList.clear(); }
        }

        // Auto-save choice. When the key is absent the save-all option is the default, and
        // matching against the resource strings ignores letter case.
        String strCaptionAutoSave = sharedPref.getString("CAPTION_SAVE_FLAG", ma.getString(R.string.dialog_yes_save_all));
        String strCaptionAutoSave_setter = ma.getString(R.string.dialog_yes_save_all);

        if(strCaptionAutoSave.equalsIgnoreCase(ma.getString(R.string.dialog_yes_save_all)) == true)
        { strCaptionAutoSave_setter = ma.getString(R.string.dialog_yes_save_all); }
        else if(strCaptionAutoSave.equalsIgnoreCase(ma.getString(R.string.dialog_no_ask_before_saving))==true)
        { strCaptionAutoSave_setter = ma.getString(R.string.dialog_no_ask_before_saving); }
        else if(strCaptionAutoSave.equalsIgnoreCase(ma.getString(R.string.dont_save_all))==true)
        {
            // A stored dont_save_all value is migrated: the row shows dont_save_any and that value
            // replaces it in storage, so the next call takes the dont_save_any branch.
            strCaptionAutoSave_setter = ma.getString(R.string.dont_save_any);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_SAVE_FLAG", strCaptionAutoSave_setter);
            editor.apply();
        }
        else if(strCaptionAutoSave.equalsIgnoreCase(ma.getString(R.string.dont_save_any))==true)
        { strCaptionAutoSave_setter = ma.getString(R.string.dont_save_any); }
        else
        {
            // A value matching none of the four options is reset to save-all and written back.
            strCaptionAutoSave_setter = ma.getString(R.string.dialog_yes_save_all);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_SAVE_FLAG", strCaptionAutoSave_setter);
            editor.apply();
        }



        // Display count, defaulting to the list_num_3000 resource text. The _storage copy is what
        // the second chain matches, so a migrated value takes effect within this same call.
        String strCallDisplay = sharedPref.getString("history_list_max_count", ma.getString(R.string.list_num_3000));
        String strCallDisplay_setter = ma.getString(R.string.list_num_3000);
        String strCallDisplay_storage = strCallDisplay;
        if(strCallDisplay.equalsIgnoreCase(ma.getString(R.string.list_num_100))==true)
        {
            // Legacy choices are mapped upward and stored as plain digits: list_num_100 becomes
            // "1000", list_num_200 becomes "2000" and list_num_500 becomes "3000". Those digits
            // then have to equal one of the resource texts below to be shown as they are.
            strCallDisplay_storage = "1000";
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_max_count", strCallDisplay_storage);
            editor.apply();
        }
        else if(strCallDisplay.equalsIgnoreCase(ma.getString(R.string.list_num_200))==true)
        {
            strCallDisplay_storage = "2000";
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_max_count", strCallDisplay_storage);
            editor.apply();
        }
        else if(strCallDisplay.equalsIgnoreCase(ma.getString(R.string.list_num_500))==true)
        {
            strCallDisplay_storage = "3000";
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_max_count", strCallDisplay_storage);
            editor.apply();
        }

        if(strCallDisplay_storage.equalsIgnoreCase(ma.getString(R.string.list_num_300))==true)
        {
            strCallDisplay_setter =ma.getString(R.string.list_num_300);
        }
        else if(strCallDisplay_storage.equalsIgnoreCase(ma.getString(R.string.list_num_1000))==true)
        {
            strCallDisplay_setter =ma.getString(R.string.list_num_1000);
        }
        else if(strCallDisplay_storage.equalsIgnoreCase(ma.getString(R.string.list_num_2000))==true)
        {
            strCallDisplay_setter =ma.getString(R.string.list_num_2000);
        }
        else if(strCallDisplay_storage.equalsIgnoreCase(ma.getString(R.string.list_num_3000))==true)
        {
            strCallDisplay_setter =ma.getString(R.string.list_num_3000);
        }
        else
        {
            // Anything matching none of the four current options falls back to list_num_3000 and
            // is saved, and so does a migrated digit string that equals none of the resource
            // texts.
            strCallDisplay_setter =ma.getString(R.string.list_num_3000);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_max_count", strCallDisplay_setter);
            editor.apply();
        }




        // Period. Unlike the other two settings, this one is stored as fixed English text and
        // defaults to "Last 6 Months". Resource-text values are first converted to that form, and
        // last_2_months maps to "Last 3 Months" while last_4_months maps to "Last 6 Months".
        String strTimeRange = sharedPref.getString("history_list_time_range", "Last 6 Months");
        if(strTimeRange.equalsIgnoreCase(ma.getString(R.string.last_2_weeks))==true)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 2 Weeks");
            editor.apply();
            strTimeRange = "Last 2 Weeks";
        }
        else if(strTimeRange.equalsIgnoreCase(ma.getString(R.string.last_1_month))==true)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 1 Month");
            editor.apply();
            strTimeRange = "Last 1 Month";
        }
        else if(strTimeRange.equalsIgnoreCase(ma.getString(R.string.last_2_months))==true)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 3 Months");
            editor.apply();
            strTimeRange = "Last 3 Months";
        }
        else if(strTimeRange.equalsIgnoreCase(ma.getString(R.string.last_4_months))==true)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 6 Months");
            editor.apply();
            strTimeRange = "Last 6 Months";
        }

        // The setter starts at the default. A stored value matching none of the four literals
        // therefore shows "Last 6 Months", and the else branch overwrites storage with it. Because
        // the match ignores case, a stored "last 1 month" shows as "Last 1 Month" and is not
        // rewritten.
        String strTimeRange_setter = "Last 6 Months";
        if(strTimeRange.equalsIgnoreCase("Last 2 Weeks"))
        { strTimeRange_setter = "Last 2 Weeks"; }
        else if(strTimeRange.equalsIgnoreCase("Last 1 Month"))
        { strTimeRange_setter = "Last 1 Month"; }
        else if(strTimeRange.equalsIgnoreCase("Last 3 Months"))
        { strTimeRange_setter = "Last 3 Months"; }
        else if(strTimeRange.equalsIgnoreCase("Last 6 Months"))
        { strTimeRange_setter = "Last 6 Months"; }
        else
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 6 Months");
            editor.apply();
        }

        if(!strTimeRange_setter.equalsIgnoreCase("Last 2 Weeks") && !strTimeRange_setter.equalsIgnoreCase("Last 1 Month")
                && !strTimeRange_setter.equalsIgnoreCase("Last 3 Months") && !strTimeRange_setter.equalsIgnoreCase("Last 6 Months"))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 6 Months");
            editor.apply();
        }



        // The row order and the indices 0 to 5 are fixed. Rows 2 and 3 carry no detail text. Row 4
        // has an empty title and holds the screen's description text.
        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(0L, "Call History Auto-Save", strCaptionAutoSave_setter, 0));
        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(1L, "Call History Display", strCallDisplay_setter, 0));
        // This row has id 5 but is added third, so ids and positions differ from here on:
        // positions 2 to 5 hold ids 5, 2, 3 and 4.
        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(5L, "Call History Period", strTimeRange_setter, 0));
        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(2L, "Call History Backup", "", 0));
        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(3L, "Call History Restore", "", 0));

        myApp.settingsCallHistoryListItemsArrayList.add(new SettingsCallHistoryListItems(4L, "", ma.getString(R.string.settings_call_history_description), 0));
    }





    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsCallHistoryFragment.
     */
    public static SettingsCallHistoryFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle rather than fields so that they survive the framework
        // recreating the fragment; onCreate reads them back.
        SettingsCallHistoryFragment fragment = new SettingsCallHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is returned even on the early exits below, in which case myApp,
        // sharedPref and the adapter stay unset.
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_history, container, false);

        if(getActivity() == null)
        { return viewFragment; }

        MainActivity ma = MainActivity.instance();
        if(ma == null)
        { return viewFragment; }

        myApp = (MyApplication)getActivity().getApplicationContext();
        myApp.settingsCallHistoryFragment = this;


        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);


        // setupToolbar runs before the list exists because it only touches views of the activity.
        setupToolbar();


        emptyTextView = (TextView)viewFragment.findViewById(R.id.empty);


        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // pull to refresh: rebuild the list and notify the adapter
                if(myApp.settingsCallHistoryListItemsArrayList != null)
                { myApp.settingsCallHistoryListItemsArrayList.clear(); }
                // Notifying between the clear and the rebuild tells the adapter the rows are gone
                // before initDataset adds the new six. The rebuild is synchronous, so
                // setRefreshing(false) runs only once the data is ready.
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



        // initDataset creates the list when it is still null, so it must run before the list is
        // handed to the adapter.
        initDataset();
        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        settings_adapter = new SettingsCallHistoryRecyclerViewAdapter(myApp.settingsCallHistoryListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);

        // The list view, adapter and empty view are published on myApp, and the swipe handler and
        // onStart reach them only through these fields.
        myApp.recyclerView_settingsCallHistory = recyclerView;
        myApp.adapter_settingsCallHistory = settings_adapter;
        myApp.emptyView_settingsCallHistory = emptyTextView;


        // View.setOnScrollChangeListener exists only from API 23, hence the version check; older
        // devices get no scroll logging.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        { joeRecyclerScrollChange(myApp.recyclerView_settingsCallHistory); }


        swipeController = new SettingsCallHistorySwipeController(new SettingsCallHistorySwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");

                // The row is removed from the adapter's own mItems. notifyItemRangeChanged then
                // rebinds the rows from the removed position to the end so that their positions
                // update.
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                // Visibility follows the size of the list on myApp: one or more rows shows the
                // list, and zero rows shows the empty text view.
                if(myApp.settingsCallHistoryListItemsArrayList.size() >= 1)
                {
                    myApp.recyclerView_settingsCallHistory.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsCallHistory.setVisibility(View.GONE);
                }
                else
                {
                    myApp.recyclerView_settingsCallHistory.setVisibility(View.GONE);
                    myApp.emptyView_settingsCallHistory.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });


        // The ItemTouchHelper routes swipe gestures on the list to the swipe controller.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(myApp.recyclerView_settingsCallHistory);

        // The decoration's onDraw runs on every redraw of the list, which lets the swipe
        // controller paint onto the list canvas.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });


        return viewFragment;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // The rows are rebuilt every time the fragment starts, so values saved on other screens
        // appear when the user returns.
        initDataset();
        myApp.adapter_settingsCallHistory.notifyDataSetChanged();


        final MainActivity ma = MainActivity.instance();
        if(ma == null)
        { return; }

        // make sure the toolbars are visible when returning to this screen
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar top_toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.VISIBLE);


                final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Configures the activity's shared toolbar for this screen. The title is set, slots 1 and 4
     * are shown and slots 2 and 3 are hidden. Buttons 2 to 4 are made invisible, which leaves the
     * back button as the only visible control. It returns early when there is no activity.
     */
    public void setupToolbar()
    {
        if(getActivity() == null)
        { return; }

        AppCompatTextView toolbar_title1_view = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1_view.setText(R.string.title_settings_call_history);


        LinearLayout btn1_layout = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        btn1_layout.setVisibility(View.VISIBLE);

        LinearLayout btn2_layout = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        btn2_layout.setVisibility(View.GONE);

        LinearLayout btn3_layout = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        btn3_layout.setVisibility(View.GONE);

        LinearLayout btn4_layout = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        btn4_layout.setVisibility(View.VISIBLE);


        final AppCompatImageButton btn1_button = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
        btn1_button.setVisibility(View.VISIBLE);
        btn1_button.setImageResource(R.drawable.ic_back_indicator_001);
        btn1_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(getActivity() == null)
                { return; }

                // Back removes whatever fragment currently sits in nav_host_fragment, then pops
                // one back stack entry if any exist. commitAllowingStateLoss lets the removal go
                // through even after the activity has saved its state, where commit() would throw.
                Fragment frag1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (frag1 != null)
                {
                    try {
                        FragmentTransaction ft1 = getActivity().getSupportFragmentManager().beginTransaction();
                        ft1.remove(frag1);
                        ft1.commitAllowingStateLoss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                    { getActivity().getSupportFragmentManager().popBackStackImmediate(); }
                } catch (Exception e) { e.printStackTrace(); }



                // Hands the shared toolbar back to the settings screen, reached through myApp.
                // Without this step the toolbar would keep this screen's title and back button.
                if(myApp.settingsFragment != null)
                { myApp.settingsFragment.setupToolbar(); }
            }
        });

        final AppCompatImageButton btn2_button = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn2);
        btn2_button.setVisibility(View.INVISIBLE);

        final AppCompatImageButton btn3_button = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn3);
        btn3_button.setVisibility(View.INVISIBLE);

        final AppCompatButton btn4_button = (AppCompatButton)getActivity().findViewById(R.id.toolbar_btn4);
        btn4_button.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int caption_select_flag);
    }


    /**
     * Builds a dialog from the progress layout and shows it on the UI thread, so callers on other
     * threads can use it. Exceptions while building or showing the dialog are printed and
     * swallowed.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));
                    progressDialog = builder.create();
                    progressDialog.show();
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }
        });
    }


    // logs when the list is scrolled to its top or bottom
    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Top is tested first, so a list too short to scroll logs only "Top of list", and
                // scrolling in the middle logs nothing.
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }


    // acts like pressing the toolbar back button
    public void doBackButton()
    {
        // Clicks the back button programmatically, so it runs the listener that setupToolbar
        // installed. It does nothing when MainActivity has no instance.
        MainActivity ma = MainActivity.instance();
        if(ma == null)
        { return; }

        AppCompatImageButton back_btn = (AppCompatImageButton)ma.findViewById(R.id.toolbar_btn1);
        back_btn.performClick();
    }


    public void onButtonPressed(Uri uri) {}
}
