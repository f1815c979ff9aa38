/*
 * Shows the nine stored speed-dial slots in an editable list where entries can be selected,
 * dragged and cleared from preferences. initDataset rebuilds the shared list in MyApplication from
 * the "preferences" store, with a placeholder at index 0 and slot N at index N, and onCreateView
 * hands that list object to the edit-mode adapter. onCreateView also publishes the adapter, the
 * RecyclerView and the empty view through MyApplication. setupToolbar rewires the activity's
 * toolbar buttons into select-toggle, delete and Done actions; Done removes this fragment and
 * refreshes the normal speed-dial list. showAlertDialogDelete blanks each selected slot in
 * preferences and in memory, then notifies both list adapters.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnStartDragListener so the adapter can pass a touched row to the ItemTouchHelper.
 * onStartDrag depends on mItemTouchHelper, which stays null until onCreateView has run to its end.
 */
public class SpeedDialListEditModeFragment extends Fragment implements OnStartDragListener
{
    private static final String TAG = SpeedDialListEditModeFragment.class.getSimpleName();
    /**
     * Pull-to-refresh container; its listener, set in onCreateView, reloads every slot from
     * preferences.
     */
    private SwipeRefreshLayout  swipeContainer    = null;

    /**
     * Built in onCreateView around a SpeedDialListEditModeSimpleItemTouchHelperCallback for the
     * adapter and attached to the list; onStartDrag forwards drag requests to it.
     */
    private ItemTouchHelper               mItemTouchHelper;
    /**
     * Edit-mode adapter constructed over myApp.speedDialListListItemsArrayList. initDataset clears
     * and refills that existing list object whenever one exists, so the object given to this
     * adapter's constructor is the same one later refilled.
     */
    private SpeedDialListEditModeRecyclerViewAdapter adapter           = null;
    private View                          viewFragment     = null;
    /**
     * Application object shared with the other speed-dial screens; initDataset returns without
     * doing anything while this is null.
     */
    private MyApplication                 myApp            = null;
    /**
     * The "preferences" file holding the Speed_dial_hotkey_NN keys; onCreateView must set it
     * before the first initDataset call, which reads it unguarded.
     */
    private SharedPreferences             sharedPref       = null;
    /**
     * Empty-list view, published to other classes as myApp.emptyView_speedDialListEditMode.
     */
    private TextView                      emptyTextView    = null;
    /**
     * Latest dialog created by displayProgressDlg; each call overwrites it.
     */
    private Dialog                        progressDialog   = null;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String                  mParam1;
    private String                  mParam2;
    /**
     * Passed to the adapter in onCreateView and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SpeedDialListEditModeFragment()
    {

    }

    /**
     * Rebuilds the shared list as ten entries: a blank placeholder at index 0, then slots 1 to 9
     * in order, each with its selection flag reset to 0. For each slot it reads the number key,
     * falling back to the default hotkey string. A number equal to that default, ignoring case,
     * marks the slot unassigned, so the name and label are blanked without being read. Otherwise
     * the stored name is used, or the contact name when the stored name is empty or "-".
     */
    private void initDataset()
    {
        // Both the activity and myApp must exist; the activity supplies the string resources and
        // the contact lookup.
        MainActivity           ma       = MainActivity.instance();

        if (ma == null)
        {
            return;
        }

        if(myApp == null)
        {
            return;
        }

        // The list is reused and cleared rather than replaced when it exists, so any holder of the
        // list object sees the refilled contents.
        if(myApp.speedDialListListItemsArrayList == null )
        {
            myApp.speedDialListListItemsArrayList = new ArrayList<>();
        }
        else
        {
            myApp.speedDialListListItemsArrayList.clear();
        }

        // Placeholder with id 0 and an empty number, so list position N lines up with slot N for
        // the rest of this class. Its empty number also keeps the select-toggle button from ever
        // selecting it.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(0L, "", "", "", 0));

        String phoneNumber = "";
        String displayName = "";
        String label       = "";

        // If the key was never written, getString returns the default hotkey string, and the
        // comparison below then treats the slot as unassigned.
        phoneNumber = sharedPref.getString("Speed_dial_hotkey_01", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_01_name", "");
            // An empty stored name and the "-" marker both fall back to the contact lookup.
            // Example: number "+1 555-0100" with name "-" looks up "+15550100", because
            // stripSeparators drops the space and the dash.
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            // The label is read only for an assigned slot; unassigned slots keep the blank label
            // set above.
            label = sharedPref.getString("Speed_dial_hotkey_01_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_01 "+phoneNumber+" , "+displayName+" , "+label);
        // Slot 1 goes in at index 1 with id 1L; the blocks below repeat the same steps for slots 2
        // to 9 with their own keys.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(1L, displayName, phoneNumber, label, 0));

        // The local variables are overwritten on every path of each block, so no value carries
        // over from the previous slot.
        phoneNumber = sharedPref.getString("Speed_dial_hotkey_02", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_02_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_02_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_02 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(2L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_03", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_03_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_03_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_03 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(3L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_04", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_04_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_04_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_04 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(4L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_05", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_05_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_05_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_05 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(5L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_06", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_06_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_06_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_06 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(6L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_07", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_07_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_07_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_07 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(7L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_08", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_08_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_08_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_08 "+phoneNumber+" , "+displayName+" , "+label);
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(8L, displayName, phoneNumber, label, 0));

        phoneNumber = sharedPref.getString("Speed_dial_hotkey_09", ma.getString(R.string.default_speed_dial_hotkey));
        if (phoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))
        { displayName = "";label       = ""; }
        else
        {
            displayName = sharedPref.getString("Speed_dial_hotkey_09_name", "");
            if(displayName.length()==0)
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            else if(displayName.equalsIgnoreCase("-"))
            {
                displayName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(phoneNumber));
            }
            label = sharedPref.getString("Speed_dial_hotkey_09_label", "");
        }
        android.util.Log.d("20200916", "seepd_dial_09 "+phoneNumber+" , "+displayName+" , "+label);
        // After slot 9 the list holds ten entries, and index i corresponds to slot i; the delete
        // dialog and the select toggle both rely on this layout.
        myApp.speedDialListListItemsArrayList.add(new SpeedDialListListItems(9L, displayName, phoneNumber, label, 0));


    }

    /**
     * Returns a SpeedDialListFragment whose argument bundle carries the two strings under
     * ARG_PARAM1 and ARG_PARAM2, the keys onCreate reads.
     */
    @SuppressWarnings("unused")
    public static SpeedDialListFragment newInstance(String param1, String param2)
    {
        SpeedDialListFragment fragment = new SpeedDialListFragment();
        Bundle                args     = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none are set, mParam1 and mParam2 stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, then initializes the fragment in a fixed order. It links to the
     * application and preferences, sets up the toolbar, the refresh gesture and the dataset, then
     * creates the adapter, drag helper and scroll logger. Steps that read sharedPref or the list
     * must come after the lines that set them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_feedback, container, /* attachToRoot = */false);

        // Without a host activity, the view is returned uninitialized; myApp and sharedPref stay
        // null, so any later initDataset call returns early.
        if (getActivity() == null)
        {
            return viewFragment;
        }
        MainActivity ma = (MainActivity) getActivity();
        if(ma == null)
        {
            return viewFragment;
        }

        // Registers this instance in the application so other classes can reach the edit-mode
        // fragment.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.speedDialListEditModeFragment = this;

        // Must be assigned before initDataset below, which calls getString on it without a null
        // check.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Takes over the activity's shared toolbar buttons as soon as the view is built.
        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);
        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // The listener reads adapter, which is assigned further down in this method; it only runs
        // on a refresh gesture, after this method has returned.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the list from the stored preferences
                if(myApp.speedDialListListItemsArrayList != null)
                {
                    myApp.speedDialListListItemsArrayList.clear();
                }
                // The first notify shows the emptied list. initDataset then clears it again, which
                // does no harm, and refills all ten entries. The second notify, after the spinner
                // stops, shows the reloaded rows.
                adapter.notifyDataSetChanged();
                initDataset();
                swipeContainer.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Runs before the adapter is created, so the list it creates or refills is the one handed
        // to the adapter constructor.
        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context      context      = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // mListener is handed over as it stands at this point.
        adapter = new SpeedDialListEditModeRecyclerViewAdapter(myApp.speedDialListListItemsArrayList, mListener, this);
        recyclerView.setAdapter(adapter);
        // Publishes the list view, adapter and empty view through MyApplication so other screens,
        // including the delete dialog, can refresh this list.
        myApp.recyclerView_speedDialListEditMode = recyclerView;
        myApp.adapter_speedDialListEditMode = adapter;
        myApp.emptyView_speedDialListEditMode = emptyTextView;


        // The callback wraps the same adapter, so drag and swipe gestures act on the rows it
        // shows.
        ItemTouchHelper.Callback callback = new SpeedDialListEditModeSimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(myApp.recyclerView_speedDialListEditMode);

        // catch when we are at bottom of list or top of list
        if (Build.VERSION.SDK_INT >= 23)
        {
            joeRecyclerScrollChange(myApp.recyclerView_speedDialListEditMode);
        }



        return viewFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * toolbar_btn4 belongs to the activity and outlives this fragment; setupToolbar made it a bold
     * "Done", so detaching resets it to a normal-weight "Edit".
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        // If the activity is already gone, the button text is left as it is.
        if(getActivity()==null) { return; }
        // restore what the button would look like
        AppCompatButton b = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        SpannableString output = new SpannableString("Edit");
        output.setSpan(new StyleSpan(Typeface.NORMAL), 0, output.length(), 0);
        b.setText(output);
    }

    /**
     * Makes the top toolbar visible and hides the bottom navigation whichever tab is selected. The
     * work is posted through runOnUiThread, so it runs immediately when onStart is already on the
     * main thread.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Log.cwd(TAG, "20210601 - onStart()");
        if(getActivity()==null){ return; }

        MainActivity ma = MainActivity.instance();

        if (ma == null)
        {
            return;
        }

        // ma is a local captured by the Runnable, which is allowed because it is never reassigned.
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar                 topToolbar    = ma.findViewById(R.id.top_toolbar);
                topToolbar.setVisibility(View.VISIBLE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
                if (navView.getSelectedItemId() == R.id.navigation_keypad)
                {
                    navView.setVisibility(View.GONE);
                }
                else
                {
                    navView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the bottom navigation again each time the fragment resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MainActivity ma = MainActivity.instance();

        if (ma == null)
        {
            return;
        }

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    /**
     * Leaves the top toolbar visible and the bottom navigation hidden for the next screen, except
     * that the toolbar is hidden when the keypad tab is selected.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Log.cwd(TAG, "20210601 - onStop()");
        if(getActivity()==null){ return; }
        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return;
        }
        Toolbar                 topToolbar    = ma.findViewById(R.id.top_toolbar);
        topToolbar.setVisibility(View.VISIBLE);
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
        if (navView.getSelectedItemId() == R.id.navigation_keypad)
        {
            // Hide the toolbar while the keypad tab is selected
            topToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Points the activity's shared toolbar at this edit screen. It sets the title and shows all
     * four button containers. Button 1 toggles selection, button 2 opens the delete dialog, button
     * 3 is hidden, and button 4 becomes "Done". Each listener is replaced, so whichever screen ran
     * setupToolbar last owns the buttons.
     */
    public void setupToolbar()
    {
        if(getActivity()==null) { return; }

        AppCompatTextView tv = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        tv.setText(R.string.title_speed_dial_list);

        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        ll.setVisibility(View.VISIBLE);
        ll = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        ll.setVisibility(View.VISIBLE);
        ll = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        ll.setVisibility(View.VISIBLE);
        ll = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        ll.setVisibility(View.VISIBLE);

        // Select toggle: flips the flag of every slot that has a number, leaving empty slots and
        // the placeholder untouched. Example: slots 1 and 3 are filled and only slot 1 is
        // selected; one press leaves slot 1 at 0 and slot 3 at 1. When nothing is selected, one
        // press selects every filled slot.
        AppCompatImageButton b = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        b.setVisibility(View.VISIBLE);
        b.setImageResource(R.drawable.ic_check_black_24dp);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                for(int i=0;i<myApp.speedDialListListItemsArrayList.size();i++)
                {
                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(i);
                    Log.cwd(TAG, "20210519 - i:"+i+" name:"+items.getStrPhoneNumber());
                    String phoneNumber = items.getStrPhoneNumber();
                    // A null number counts as empty, so length() below is never called on null.
                    if(phoneNumber==null){phoneNumber = "";}
                    // Empty numbers include the placeholder at index 0 and any cleared slot, so
                    // neither can become selected.
                    if(phoneNumber.length()>0)
                    {
                        if(items.getIsSelectedFlag() == 0)
                        {
                            items.setIsSelectedFlag(1);
                        }
                        else if(items.getIsSelectedFlag() == 1)
                        {
                            items.setIsSelectedFlag(0);
                        }
                        else
                        {
                            items.setIsSelectedFlag(0);
                        }
                        Log.cwd(TAG, "20210519 - change i:"+i+" isSelectedFlag:"+items.getIsSelectedFlag());
                        // If the activity goes away during the loop, the remaining items keep
                        // their old flags.
                        if (getActivity() == null)
                        {
                            return;
                        }

                        // A refresh is posted for each toggled item; each one redraws the whole
                        // list from the flags as they stand when it runs.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                myApp.adapter_speedDialListEditMode.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }});

        // Delete button: the dialog acts on the current selection.
        b = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        b.setVisibility(View.VISIBLE);
        b.setImageResource(R.drawable.ic_toolbar_trash);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showAlertDialogDelete();
            }});

        // INVISIBLE hides the button but keeps its space in the toolbar layout.
        b = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        b.setVisibility(View.INVISIBLE);

        // Done: leaves edit mode. It removes whichever fragment is in the nav host, pops one
        // back-stack entry if there is one, and hands the toolbar back to the normal speed-dial
        // list. doBackButton triggers the same path.
        AppCompatButton b2 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        b2.setVisibility(View.VISIBLE);
        b2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(getActivity()==null){ return; }
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(fragment!=null)
                {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                // Exceptions from the immediate pop are printed, and the toolbar hand-back below
                // still runs.
                try
                {
                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if(count>0)
                    {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                catch (Exception f)
                {
                    f.printStackTrace();
                }
                // The normal list's fragment and adapter may not exist; each is used only when
                // set, so deletions made here show up there.
                if(myApp.speedDialListFragment != null )
                {
                    myApp.speedDialListFragment.setupToolbar();
                }
                if(myApp.adapter_speedDialList != null)
                {
                    myApp.adapter_speedDialList.notifyDataSetChanged();
                }
                MainActivity ma = MainActivity.instance();

                if (ma == null)
                {
                    return;
                }

                Toolbar topToolbar    = ma.findViewById(R.id.top_toolbar);
                topToolbar.setVisibility(View.VISIBLE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);


            }});
        // Bold "Done" marks edit mode; onDetach puts back a normal-weight "Edit".
        SpannableString output = new SpannableString("Done");
        output.setSpan(new StyleSpan(Typeface.BOLD), 0, output.length(), 0);
        b2.setText(output);
    }


    /**
     * Called by the adapter when a row's drag begins; it works only after onCreateView has built
     * mItemTouchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Posts to the UI thread the creation and display of a dialog built from R.layout.progress,
     * and stores it in progressDialog. getActivity() is called before posting, so a host activity
     * must be present.
     */
    public void displayProgressDlg()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Failures while building or showing the dialog are printed and nothing is shown.
                try
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    int dialogLayout = R.layout.progress;
                    View dialogView = inflater.inflate(dialogLayout, null);
                    dialogBuilder.setView(dialogView);
                    progressDialog = dialogBuilder.create();
                    progressDialog.show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when the list is scrolled to its top or its bottom.
     * @param recyclerView
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView)
    {
        // The listener only writes log lines; it does not change the list or load anything.
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // Top is checked first, so a list too short to scroll in either direction logs
                // "Top of list".
                if(!recyclerView.canScrollVertically(-1))
                {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if(!recyclerView.canScrollVertically(1))
                {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Shows a non-cancelable two-row dialog, YES and Cancel. YES clears every selected slot in the
     * "preferences" file and in memory, then refreshes both the edit-mode and the normal list
     * adapters. Either choice dismisses the dialog.
     */
    private void showAlertDialogDelete()
    {

        MainActivity                           ma       = MainActivity.instance();

        if (ma == null)
        {
            return;
        }

        // This local shadows the field, and the row listener below uses the local.
        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        if(myApp==null)
        {
            return;
        }
        // Parallel arrays indexed by row: row 0 is YES and row 1 is Cancel, matching the which
        // value checked in the listener.
        final int []texturess={R.drawable.ic_account_circle_black_24dp,R.drawable.ic_account_gray};

        final String      texts[]={"YES","Cancel"};
        List<Map<String,Object>>  listitems=new ArrayList<Map<String, Object>>();

        for(int i=0; i<2; i++) {

            Map<String,Object> listitem=new HashMap<String, Object>();
            listitem.put("image", texturess[i]);
            listitem.put("text",  texts[i]);
            listitems.add(listitem);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ma);

        LayoutInflater           inflater = ma.getLayoutInflater();
        View                     view     = inflater.inflate(R.layout.alert_dialog, null);

        builder.setView(view);

        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        String strTitle = "Do you want to delete the selected?";
        textView.setText(strTitle);

        ListView                    listView = (ListView) view.findViewById(R.id.listview_alterdialog_list);
        // The dialog is created before the listener is attached so the listener can capture it as
        // final and dismiss it.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Only the "text" key is bound, to alertDialogItemTextView in each row.
        SimpleAdapter adapter=new SimpleAdapter(ma, listitems, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                                android.util.Log.d("20200815", "select index: " + which);
                                                MainActivity ma = MainActivity.instance();

                                                // Without the activity, preferences cannot be
                                                // opened, so the dialog closes with nothing deleted.
                                                if (ma == null)
                                                {
                                                    dialog.dismiss();
                                                    return;
                                                }

                                                // Row 0 is YES; row 1, Cancel, falls straight
                                                // through to dismiss.
                                                if(which == 0)
                                                {
                                                    // The position in the list is used as the slot
                                                    // number, which holds for the layout that
                                                    // initDataset builds.
                                                    for(int i=0;i<myApp.speedDialListListItemsArrayList.size(); i++)
                                                    {

                                                        SharedPreferences    sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                                        SpeedDialListListItems items              = myApp.speedDialListListItemsArrayList.get(i);
                                                        // Only items flagged 1 by the select toggle are
                                                        // cleared; each cleared item writes its own editor
                                                        // batch.
                                                        if(items.getIsSelectedFlag() == 1)
                                                        {

                                                            SharedPreferences.Editor prefEdit   = sharedPref.edit();

                                                            // Positions 1 to 9 map to slots 01 to 09. Position
                                                            // 0, the placeholder, matches no branch, though it
                                                            // is never selected because its number is empty.
                                                            if(i == 1)
                                                            {
                                                                // The number, name and label keys are all blanked,
                                                                // so no stale name is read back for the slot. The
                                                                // in-memory item is reset to empty fields below.
                                                                prefEdit.putString("Speed_dial_hotkey_01", "");
                                                                prefEdit.putString("Speed_dial_hotkey_01_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_01_label", "");
                                                            }
                                                            else if(i == 2)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_02", "");
                                                                prefEdit.putString("Speed_dial_hotkey_02_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_02_label", "");
                                                            }
                                                            else if(i == 3)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_03", "");
                                                                prefEdit.putString("Speed_dial_hotkey_03_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_03_label", "");
                                                            }
                                                            else if(i == 4)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_04", "");
                                                                prefEdit.putString("Speed_dial_hotkey_04_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_04_label", "");
                                                            }
                                                            else if(i == 5)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_05", "");
                                                                prefEdit.putString("Speed_dial_hotkey_05_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_05_label", "");
                                                            }
                                                            else if(i == 6)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_06", "");
                                                                prefEdit.putString("Speed_dial_hotkey_06_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_06_label", "");
                                                            }
                                                            else if(i == 7)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_07", "");
                                                                prefEdit.putString("Speed_dial_hotkey_07_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_07_label", "");
                                                            }
                                                            else if(i == 8)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_08", "");
                                                                prefEdit.putString("Speed_dial_hotkey_08_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_08_label", "");
                                                            }
                                                            else if(i == 9)
                                                            {
                                                                prefEdit.putString("Speed_dial_hotkey_09", "");
                                                                prefEdit.putString("Speed_dial_hotkey_09_name", "");
                                                                prefEdit.putString("Speed_dial_hotkey_09_label", "");
                                                            }
                                                            // apply() updates the in-memory preferences at once
                                                            // and writes the file asynchronously, so a refresh
                                                            // reading them right away sees the blanks.
                                                            prefEdit.apply();
                                                            // The item is reset to empty fields and unselected,
                                                            // so the adapters show the slot as empty without a
                                                            // reload.
                                                            items.setIsSelectedFlag(0);
                                                            items.setStrPhoneNumber("");
                                                            items.setStrName("");
                                                            items.setStrLabel("");
                                                        }

                                                    }
                                                    // Both adapters are refreshed because both show the
                                                    // same slot data, and either may be absent.
                                                    if(myApp.adapter_speedDialListEditMode != null)
                                                    {
                                                        myApp.adapter_speedDialListEditMode.notifyDataSetChanged();
                                                    }
                                                    if(myApp.adapter_speedDialList != null)
                                                    {
                                                        // Failures while refreshing the normal list are
                                                        // printed so the dialog still closes.
                                                        try {
                                                            myApp.adapter_speedDialList.notifyDataSetChanged();
                                                        }
                                                        catch(Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }
                                                // Reached after either row, so the dialog always
                                                // closes on a choice.
                                                dialog.dismiss();



                                            }

                                        }

        );


        // Back and outside touches do not close the dialog; only a row choice does.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null)
        {
            // A transparent window background lets the custom alert_dialog layout supply its own
            // look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }
    /**
     * Back-key handling for edit mode: clicking toolbar_btn4 runs the Done listener from
     * setupToolbar, so back leaves edit mode the same way Done does.
     */
    public void doBackButton()
    {

        MainActivity ma = MainActivity.instance();

        if (ma == null)
        {
            return;
        }

        AppCompatButton b2 = (AppCompatButton) ma.findViewById(R.id.toolbar_btn4);


        // performClick runs the registered listener synchronously on this thread.
        b2.performClick();

    }

    public void onButtonPressed(Uri uri)
    {
    }

    /**
     * Callback shape taking a Uri, matching onButtonPressed's parameter.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback receiving a SettingsListItems and the position of the clicked row; instances are
     * passed to the adapter as mListener.
     */
    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(SettingsListItems item, int positionOfItemThatWasClicked);
    }
}
