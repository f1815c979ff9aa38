/*
 * Builds and shows the advanced-features settings list, whose rows live in a list held on the
 * application object. initDataset reconciles the stored preferences with checks on the device,
 * writes the cellularCallingMode and connectionService flags onto MyApplication, and refills the
 * list. onCreateView, pull-to-refresh and onStart each call initDataset and then notify the
 * adapter. onCreateView must run first, because it sets myApp and sharedPref, which initDataset
 * reads. It also publishes the recycler view, adapter and empty view on MyApplication, and wires
 * swipe and drag handling through an ItemTouchHelper.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnStartDragListener so the adapter can ask this fragment to begin a drag through
 * mItemTouchHelper.
 */
public class SettingsAdvancedFeaturesFragment extends Fragment implements OnStartDragListener {
    private static final String TAG = "SettingsAdvancedFeaturesFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;
    private View viewFragment = null;
    private SwipeRefreshLayout swipeContainer = null;
    private SettingsAdvancedFeaturesSwipeController swipeController = null;

    /**
     * Created in onCreateView around the application-level item list; every rebuild must be
     * followed by a notify on it.
     */
    private SettingsAdvancedFeaturesRecyclerViewAdapter settings_adapter = null;
    private SettingsAdvancedFeaturesFragment.OnListFragmentInteractionListener mListener;
    /**
     * Opened on the "preferences" file in onCreateView and null before that, so initDataset cannot
     * run earlier.
     */
    private SharedPreferences sharedPref = null;
    /**
     * Replaced by a fresh edit() before each group of writes, and each group ends with apply().
     */
    private SharedPreferences.Editor sharedEditor = null;

    private SharedPreferences sharedPrefOthers = null;
    private SharedPreferences.Editor sharedEditorOthers = null;


    private TextView emptyTextView = null;
    private Dialog progressDialog = null;

    /**
     * Set in onCreateView; initDataset returns early while it is still null.
     */
    private MyApplication myApp = null;

    /**
     * Assigned in onCreateView, so onStartDrag works only after the view has been created.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Recomputes every row from preferences and device state, and also writes back corrected
     * preference values. It returns without touching the list if MainActivity or myApp is
     * unavailable.
     */
    public void initDataset()
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        if (myApp == null)
            return;

        String theVM_PinCode = sharedPref.getString("VM_PinCode", "");
        String pinCodeEnabled = "";
        // Only a stored pin of exactly four characters counts as enabled; "123" or "" is stored
        // back as "" and shown as Disabled.
        if (theVM_PinCode.length() == 4) {
            myApp.vM_PinCode = theVM_PinCode;
            pinCodeEnabled = getString(R.string.Enabled);
        }
        else {
            myApp.vM_PinCode = "";
            pinCodeEnabled = getString(R.string.Disabled);

            sharedEditor = sharedPref.edit();
            sharedEditor.putString("VM_PinCode", myApp.vM_PinCode);
            sharedEditor.apply();
        }


        String ccmStatus = "";
        Log.cwd(TAG, "20220308 - 001 - CCM: " + sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)));

        // The stored value is tested with contains, checking the "yes" text first; a value
        // containing neither text is rewritten to "no". When detection fails, the preference is
        // forced to "no" whatever it held.
        if(detectCellularCallingMode())
        {
            if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_yes)))
            {
                myApp.cellularCallingMode = 1;
                ccmStatus = getString(R.string.Enabled);
            }
            else if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_no)))
            {
                myApp.cellularCallingMode = 0;
                ccmStatus = getString(R.string.Disabled);
            }
            else
            {
                myApp.cellularCallingMode = 0;
                ccmStatus = getString(R.string.Disabled);

                sharedEditor = sharedPref.edit();
                sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
                sharedEditor.apply();
            }

        }
        else
        {
            myApp.cellularCallingMode = 0;
            ccmStatus = getString(R.string.Disabled);

            sharedEditor = sharedPref.edit();
            sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
            sharedEditor.apply();
        }

        // The list is cleared and refilled in place, so it stays the same object that was handed
        // to the adapter and published on MyApplication.
        if (myApp.settingsAdvancedFeaturesListItemsArrayList == null) {
            myApp.settingsAdvancedFeaturesListItemsArrayList = new ArrayList<SettingsAdvancedFeaturesListItems>();
        } else {
            myApp.settingsAdvancedFeaturesListItemsArrayList.clear();
        }

        // Rows 0 and 1 are always present; row 1's subtitle reflects the pin check above.
        myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(0L,"Audio to Landline", "", 0));
        myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(1L,"Remote Voicemail Access", pinCodeEnabled, 0));

        boolean isBuildTypeDebugMode = false;
        // FLAG_DEBUGGABLE is set for debuggable builds; the test below picks the branch that
        // decides whether row 2 appears.
        if((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            isBuildTypeDebugMode = false; // build type is not debug
        } else {
            isBuildTypeDebugMode = true;
        }

        // In a debuggable build row 2 is always added, as Enabled or Disabled. Since
        // detectCellularCallingMode returns true for debuggable builds, the first arm is the one
        // normally taken.
        if (isBuildTypeDebugMode) {
            if(detectCellularCallingMode())
            {
                String ccmCarrier = "";
                if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_yes)))
                {
                    myApp.cellularCallingMode = 1;
                    ccmCarrier = getString(R.string.Enabled);
                }
                else if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_no)))
                {
                    myApp.cellularCallingMode = 0;
                    ccmCarrier = getString(R.string.Disabled);
                }
                else
                {
                    myApp.cellularCallingMode = 0;
                    ccmCarrier = getString(R.string.Disabled);

                    sharedEditor = sharedPref.edit();
                    sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
                    sharedEditor.apply();
                }

                myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(2L,"CCM", ccmCarrier, 0));
            }
            else
            {
                myApp.cellularCallingMode = 0;
                String ccmCarrier = getString(R.string.Disabled);

                sharedEditor = sharedPref.edit();
                sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
                sharedEditor.apply();

                myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(2L,"CCM", ccmCarrier, 0));
            }


        } else {
            // In other builds row 2 is added only when detection passes; otherwise the preference
            // is reset to "no" and no CCM row appears.
            if(detectCellularCallingMode())
            {
                String ccmCarrier = "";
                if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_yes)))
                {
                    myApp.cellularCallingMode = 1;
                    ccmCarrier = getString(R.string.Enabled);
                }
                else if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_no)))
                {
                    myApp.cellularCallingMode = 0;
                    ccmCarrier = getString(R.string.Disabled);
                }
                else
                {
                    myApp.cellularCallingMode = 0;
                    ccmCarrier = getString(R.string.Disabled);

                    sharedEditor = sharedPref.edit();
                    sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
                    sharedEditor.apply();
                }

                myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(2L,"CCM", ccmCarrier, 0));
            }
            else
            {
                myApp.cellularCallingMode = 0;

                String ccmCarrier = getString(R.string.Disabled);

                sharedEditor = sharedPref.edit();
                sharedEditor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
                sharedEditor.apply();
            }
        }

        isBuildTypeDebugMode = false;
        if((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            isBuildTypeDebugMode = false; // build type is not debug
        } else {
            isBuildTypeDebugMode = true;
        }

        // The flag starts at 1, then is 0 for the listed manufacturer, and otherwise follows the
        // activity's own detectCellularCallingMode.
        myApp.connectionService = 1;
        if(Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            myApp.connectionService = 0;
        } else {
            if(ma.detectCellularCallingMode()) {
                myApp.connectionService = 1;
            } else {
                myApp.connectionService = 0;
            }
        }

        boolean isAllowedToShowCarSettings = false;
        boolean allowCarSettings = false;
        // Repeats the same decision and also sets both car-settings flags. Example: on an API 31
        // phone from another manufacturer where detection passes, both flags become true and
        // connectionService becomes 1.
        if(Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            isAllowedToShowCarSettings = false;
            allowCarSettings = false;
            myApp.connectionService = 0;
        } else {
            if(ma.detectCellularCallingMode()) {
                isAllowedToShowCarSettings = true;
                allowCarSettings = true;
                myApp.connectionService = 1;
            } else {
                isAllowedToShowCarSettings = false;
                allowCarSettings = false;
                myApp.connectionService = 0;
            }
        }

        // On a tablet the service flag is 0 on every API level and the car row is suppressed.
        // isAllowedToShowCarSettings keeps its value, but it matters only while allowCarSettings
        // is true.
        if(isTablet(ma) == true) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                myApp.connectionService = 0;
            } else {
                myApp.connectionService = 0;
            }
            allowCarSettings = false;
        }

        // From API 33 the stored preference is forced to 0 and the car row is never offered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myApp.connectionService = 0;

            sharedEditor = sharedPref.edit();
            sharedEditor.putInt("PREF_CONNECTION_SERVICE", 0);
            sharedEditor.apply();
            allowCarSettings = false;
        }

        // allowCarSettings is true only where isAllowedToShowCarSettings was also set true, so the
        // inner isAllowedToShowCarSettings tests below pass whenever this block runs. The value
        // read here is a starting point that the account check below overwrites on API 26 and up.
        if (allowCarSettings) {
            myApp.connectionService = sharedPref.getInt("PREF_CONNECTION_SERVICE", 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                sharedEditor = sharedPref.edit();

                // The stored preference and the flag mirror whether a call-capable account backed
                // by MyConnectionService is registered: "Enable" and 1 if found, "Disable" and 0
                // if not.
                boolean ret_checkAccountConnection = checkAccountConnection(ma);
                if (ret_checkAccountConnection == true) {
                    Log.cwd(TAG, "20230508 05 20230210 02 - checkAccountConnection: true");

                    if (isAllowedToShowCarSettings) {
                        myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(3L, "Car/Bluetooth Support (BETA)", "Enable", 0));

                        sharedEditor.putInt("PREF_CONNECTION_SERVICE", 1);
                        sharedEditor.apply();
                        myApp.connectionService = 1;
                    }

                } else {
                    Log.cwd(TAG, "20230508 05 20230210 02 - checkAccountConnection: false");

                    if (isAllowedToShowCarSettings) {
                        myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(3L, "Car/Bluetooth Support (BETA)", "Disable", 0));

                        sharedEditor.putInt("PREF_CONNECTION_SERVICE", 0);
                        sharedEditor.apply();
                        myApp.connectionService = 0;
                    }
                }

                Log.cwd(TAG, "20230520 01 l:301 connectionService: " + myApp.connectionService);
                // connectionService: 0 (disable), 1 (enable); anything else is shown as disabled
                if (myApp.connectionService != 0 && myApp.connectionService != 1) {
                    myApp.settingsAdvancedFeaturesListItemsArrayList.add(new SettingsAdvancedFeaturesListItems(3L, "Car/Bluetooth Support (BETA)", "Disable", 0));
                }

                // The TelecomManager fetched here is only logged as present or absent.
                TelecomManager telecomManager = null;
                telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);

                if (telecomManager == null) {
                    Log.cwd(TAG, "20230215 01 telecomManager == null");
                } else {
                    Log.cwd(TAG, "20230215 01 telecomManager != null");
                }

            } else {
                // Below API 26 the car feature is switched off and stored as 0.
                sharedEditor = sharedPref.edit();
                sharedEditor.putInt("PREF_CONNECTION_SERVICE", 0);
                sharedEditor.apply();

                myApp.connectionService = 0;
            }
        }

    }


    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public SettingsAdvancedFeaturesFragment() {
    }


    /**
     * Stores the arguments in a Bundle so they survive recreation; onCreate reads them back.
     */
    public static SettingsAdvancedFeaturesFragment newInstance(String param1, String param2) {
        SettingsAdvancedFeaturesFragment fragment = new SettingsAdvancedFeaturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container. If no activity or MainActivity is
        // available, the bare view is returned with no list, adapter or preferences set up.
        viewFragment = inflater.inflate(R.layout.fragment_settings_advanced_features, container, false);


        if(this.getActivity() == null)
            return viewFragment;

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return viewFragment;

        // Registers this fragment on MyApplication so other code can reach it.
        myApp = (MyApplication) ma.getApplicationContext();
        myApp.settingsAdvancedFeaturesFragment = this;

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);


        // Reconfigures the activity's shared toolbar for this screen.
        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);
        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // On pull-down, the list is emptied and the adapter notified, so the rows vanish. The list
        // is then rebuilt, the spinner is stopped, and the adapter is notified again to show the
        // refilled rows.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if( myApp.settingsAdvancedFeaturesListItemsArrayList != null)
                    myApp.settingsAdvancedFeaturesListItemsArrayList.clear();

                settings_adapter.notifyDataSetChanged();

                initDataset();
                swipeContainer.setRefreshing(false);
                settings_adapter.notifyDataSetChanged();

            }
        });
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs before the adapter is built, so the list exists and is filled when it is handed
        // over.
        initDataset();
        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        settings_adapter = new SettingsAdvancedFeaturesRecyclerViewAdapter(myApp.settingsAdvancedFeaturesListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);


        // Published so the swipe callback and other code can reach the list views through
        // MyApplication.
        myApp.recyclerView_settingsAdvancedFeatures = recyclerView;
        myApp.adapter_settingsAdvancedFeatures = settings_adapter;
        myApp.emptyView_settingsAdvancedFeatures = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            joeRecyclerScrollChange(myApp.recyclerView_settingsAdvancedFeatures);
        }


        // Swipe callbacks: the right action removes the row from the adapter's items.
        // notifyItemRangeChanged then rebinds the rows after it, so their positions stay correct.
        // The shared list's size then decides between the list and the empty view; at zero the
        // empty view is shown.
        swipeController = new SettingsAdvancedFeaturesSwipeController(new SettingsAdvancedFeaturesSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                if (myApp.settingsAdvancedFeaturesListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settingsAdvancedFeatures.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsAdvancedFeatures.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_settingsAdvancedFeatures.setVisibility(View.GONE);
                    myApp.emptyView_settingsAdvancedFeatures.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });
        // The swipe controller supplies the ItemTouchHelper callbacks. The same helper is kept for
        // onStartDrag, so swipe and drag share one attachment to the list.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        mItemTouchHelper = itemTouchhelper;
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsAdvancedFeatures);

        // The decoration hands the canvas to the swipe controller on every list redraw, letting it
        // paint during swipes.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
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


    /**
     * Rebuilds the rows each time the fragment starts, so preference changes made elsewhere show
     * up. It relies on onCreateView having set myApp and the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();

        initDataset();
        myApp.adapter_settingsAdvancedFeatures.notifyDataSetChanged();

        final MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        // Showing the activity's top toolbar and bottom navigation is posted to the UI thread.
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar top_toolbar = ma.findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.VISIBLE);

                BottomNavigationView nav_view = ma.findViewById(R.id.nav_view);
                nav_view.setVisibility(View.VISIBLE);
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
     * Shows the containers for buttons 1 and 4 and hides those for 2 and 3. Button 1 becomes a
     * back arrow. Buttons 2 to 4 are made INVISIBLE rather than GONE, so they keep their space;
     * container 4 stays visible while its button is invisible.
     */
    public void setupToolbar() {

        if (this.getActivity() == null)
            return;

        AppCompatTextView toolbar_title1 = this.getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_settings_advanced_features);

        LinearLayout linearlayout_toolbar_btn1 = this.getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayout_toolbar_btn2 = this.getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn3 = this.getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn4 = this.getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton toolbar_btn1 = this.getActivity().findViewById(R.id.toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);
        toolbar_btn1.setImageResource(R.drawable.ic_back_indicator_001);
        // Back removes whatever fragment sits in the nav host, using commitAllowingStateLoss so
        // the call does not throw after state has been saved. It then restores the toolbar of the
        // settings fragment beneath, since both fragments share one activity toolbar.
        toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                Fragment eachFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(eachFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(eachFragment).commitAllowingStateLoss();
                }

                if (myApp.settingsSelvaLorFeaturesFragment != null) {
                    myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
                }
            }
        });


        // Hidden but still laid out, keeping the toolbar's spacing unchanged.
        AppCompatImageButton toolbar_btn2 = this.getActivity().findViewById(R.id.toolbar_btn2);
        toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbar_btn3 = this.getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbar_btn4 = this.getActivity().findViewById(R.id.toolbar_btn4);
        toolbar_btn4.setVisibility(View.INVISIBLE);


    }

    /**
     * Called by the adapter to begin a drag on the touched row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Builds the progress dialog on the UI thread from the progress layout and keeps it in
     * progressDialog. Any failure while building or showing it is printed and ignored.
     */
    public void  displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Get the layout inflater
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    //  Pass null as the parent view because its going in the dialog layout
                    builder.setView(inflater.inflate(R.layout.progress, null));

                    Dialog dialog =  builder.create();
                    progressDialog = dialog;
                    progressDialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when the list reaches an edge. The top check (-1) comes first, so a list too short to
     * scroll logs only "Top of list".
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView ) {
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
     * Simulates a tap on the toolbar back button, reusing its listener so both paths leave the
     * screen the same way.
     */
    public void doBackButton() {

        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;


        AppCompatImageButton toolbar_btn1 = ma.findViewById(R.id.toolbar_btn1);
        toolbar_btn1.performClick();

    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(SettingsListItems item, int settings_position);
    }


    /**
     * The checks run in order: a debuggable build returns true, and a phone number equal to the
     * fixed string returns true. Otherwise the network operator, SIM operator and carrier name are
     * read. Every false path zeroes mcc and mnc; true paths leave them as they were.
     */
    public boolean detectCellularCallingMode() {
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return false;

        boolean isDebug = false;

        if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            isDebug = false;
        } else {
            isDebug = true;
        }

        if (isDebug) {
            return true;
        }

        if (myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        // If the TelephonyManager is null, the call below throws a NullPointerException, which the
        // catch turns into false.
        TelephonyManager telephonyManager = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);

        String swProtocol = "";
        String networkOperator = "";
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String swOperator = "";
        try {
            swOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }


        String strCarrier = "";
        try {
            strCarrier = ma.getSimCarrierName();
        } catch (Exception e) {
            e.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // An empty carrier name gives false. Otherwise the network operator must be at least five
        // characters, and its first three are compared with the listed codes. Example: "30212"
        // yields "302", which is listed, so the result is true. The SIM operator is only logged.
        if(strCarrier.length() >= 1) {
            Log.cwd(TAG, "20210419 - carrierName : " + strCarrier);
            if(networkOperator.length() >= 5) {
                swProtocol = networkOperator.substring(0, 3);
                Log.d(TAG, "20210419 - NetworkOperator() : " + networkOperator);
                Log.d(TAG, "20210419 - SimOperator() : " + swOperator);
                Log.d(TAG, "20210419 - mcc : " + swProtocol);
                // mobile country codes for which cellular calling mode is offered
                if (     swProtocol.equalsIgnoreCase("544")
                        || swProtocol.equalsIgnoreCase("540")
                        || swProtocol.equalsIgnoreCase("901")
                        || swProtocol.equalsIgnoreCase("310")
                        || swProtocol.equalsIgnoreCase("311")
                        || swProtocol.equalsIgnoreCase("312")
                        || swProtocol.equalsIgnoreCase("313")
                        || swProtocol.equalsIgnoreCase("314")
                        || swProtocol.equalsIgnoreCase("315")
                        || swProtocol.equalsIgnoreCase("316")
                        || swProtocol.equalsIgnoreCase("330")
                        || swProtocol.equalsIgnoreCase("332")
                        || swProtocol.equalsIgnoreCase("336")
                        || swProtocol.equalsIgnoreCase("302")
                ) {
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;

                } else {
                    myApp.mcc = 0;
                    myApp.mnc = 0;
                    return false;
                }
            } else {
                Log.cwd(TAG, "20210419 - PLMN is mismatch : " + swOperator);
                myApp.mcc = 0;
                myApp.mnc = 0;
                return false;
            }
        } else {
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

    }

    /**
     * Returns false below API 26, without the READ_PHONE_STATE permission, or when no call-capable
     * account matches. The context is used only for the permission check; TelecomManager comes
     * from MainActivity.
     */
    private boolean checkAccountConnection(Context context) {
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return false;

        boolean isValidPhoneHandler = false;
        TelecomManager telecomManager = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<PhoneAccountHandle> list = telecomManager.getCallCapablePhoneAccounts();
                Log.cwd(TAG, "20230215 02 list size: " + list.size());

                // An account counts only if its component's class name equals the canonical name
                // of MyConnectionService; the first match ends the scan.
                for (PhoneAccountHandle handle : list) {
                    // complete name
                    if (handle.getComponentName().getClassName().equals(MyConnectionService.class.getCanonicalName())) {
                        isValidPhoneHandler = true;
                        break;
                    }
                }

            }
        }

        Log.cwd(TAG, "20230508 05 01 - checkAccountConnection: " + isValidPhoneHandler);
        return isValidPhoneHandler;
    }

    /**
     * A missing TelephonyManager or PHONE_TYPE_NONE counts as a tablet. GSM, CDMA, SIP and any
     * unlisted phone type count as a phone.
     */
    private boolean isTablet(Context context) {
        TelephonyManager manager = null;

        try {
            manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (manager == null) {
            return true;
        }

        int phoneType = manager.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                // tablet use wifi
                return true;
            case TelephonyManager.PHONE_TYPE_GSM:
            case TelephonyManager.PHONE_TYPE_CDMA:
            case TelephonyManager.PHONE_TYPE_SIP:
                return false;
        }
        return false;
    }

}
