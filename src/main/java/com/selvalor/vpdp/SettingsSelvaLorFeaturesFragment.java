/*
 * Shows the features page of the settings as a fixed list of eight rows, each with a title and an
 * optional value built from stored preferences and MyApplication fields. initDataset reads the
 * "preferences" file and writes back normalised values for entries it does not recognise. It
 * copies spam filtering, voicemail PIN and cellular calling mode into MyApplication, then refills
 * myApp's row list. onCreateView sets up the shared toolbar, pull-to-refresh, the RecyclerView
 * with its adapter, swipe handling and drag support, and stores the fragment, list view, adapter
 * and empty view in MyApplication so other code can reach them. onStart, pull-to-refresh and
 * refreshInformation each rebuild the rows and then notify the adapter. Everything depends on
 * MainActivity.instance() being non-null; myApp and sharedPref are only set once onCreateView gets
 * past its early returns.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
 * Implements OnStartDragListener so the adapter, which is given this fragment, can ask
 * mItemTouchHelper to begin dragging a row.
 */
public class SettingsSelvaLorFeaturesFragment extends Fragment implements OnStartDragListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = SettingsSelvaLorFeaturesFragment.class.getSimpleName();

    private Context mContext = null;
    private View viewFragment = null;
    /**
     * Handed to the adapter in onCreateView and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Set in onCreateView from MainActivity's application context; it stays null if onCreateView
     * returned early, which initDataset and refreshInformation check for.
     */
    private MyApplication myApp;

    /**
     * Null until onCreateView attaches the helper; onStartDrag depends on it.
     */
    private ItemTouchHelper mItemTouchHelper;
    private SwipeRefreshLayout swipeContainer = null;
    private SettingsSelvaLorFeaturesSwipeController swipeController = null;
    private SettingsSelvaLorFeaturesRecyclerViewAdapter settings_adapter = null;
    private SharedPreferences sharedPref = null;

    private TextView emptyTextView = null;

    /**
     * Holds the dialog most recently shown by displayProgressDlg.
     */
    private Dialog progressDialog = null;

    /**
     * Rebuilds the eight rows and copies three settings into MyApplication fields. Where a stored
     * spam filter, PIN, cellular mode or forwarding entry is unrecognised or incomplete, it writes
     * a normalised value back with apply(). Existing rows are cleared and the list is refilled,
     * and a new list is made only when none exists. The method does not notify the adapter; each
     * caller does that afterwards.
     */
    private void initDataset() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }
        // myApp and sharedPref are both set in onCreateView, so a null myApp means setup never ran
        // and the list is left as it is.
        if (myApp == null) { return; }

        // Comparisons ignore case. The SelvaLor label and any unrecognised value both show the
        // formatted caption user number, the original label shows the formatted original number,
        // and the blocked label is shown as the stored text itself.
        String CALLER_ID = sharedPref.getString("CALLER_ID", ma.getString(R.string.selvalor_number));
        String callIdStringHead = "";
        if (CALLER_ID.equalsIgnoreCase(ma.getString(R.string.selvalor_number))) {
            callIdStringHead = Lf_PhoneFormat.number(myApp.captionUserNumber);
        } else if (CALLER_ID.equalsIgnoreCase(ma.getString(R.string.original_number))) {
            callIdStringHead = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
        } else if (CALLER_ID.equalsIgnoreCase(ma.getString(R.string.blocked))) {
            callIdStringHead = CALLER_ID;
        } else {
            callIdStringHead = Lf_PhoneFormat.number(myApp.captionUserNumber);
        }

        String SPAM_CALL_FILTERING;
        // Tested with contains rather than equality, and the yes label is checked first, so a
        // stored value holding both labels counts as enabled.
        if (sharedPref.getString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_no)).contains(ma.getString(R.string.spam_call_filtering_yes))) {
            myApp.spamCallFiltering = 1;
            SPAM_CALL_FILTERING = ma.getString(R.string.Enabled);
        } else if (sharedPref.getString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_no)).contains(ma.getString(R.string.spam_call_filtering_no))) {
            myApp.spamCallFiltering = 0;
            SPAM_CALL_FILTERING = ma.getString(R.string.Disabled);
        } else {
            // A value matching neither label is treated as enabled and overwritten with the yes
            // label, so the next read takes the first branch.
            myApp.spamCallFiltering = 1;
            SPAM_CALL_FILTERING = ma.getString(R.string.Enabled);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_yes));
            editor.apply();
        }
        String VM_PinCode = sharedPref.getString("VM_PinCode", "");
        // Only the length is checked, not the characters. A four-character value is kept, while
        // anything else, such as five characters or the empty default, is stored back and mirrored
        // as an empty string.
        if (VM_PinCode.length() == 4) {
            myApp.vM_PinCode = VM_PinCode;
            ma.getString(R.string.Enabled);
        } else {
            myApp.vM_PinCode = "";
            ma.getString(R.string.Disabled);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("VM_PinCode", myApp.vM_PinCode);
            editor.apply();
        }

        String CELLULAR_CALLING_MODE;

        // Called for its side effect: on most of its false paths it sets myApp.mcc and myApp.mnc
        // to 0.
        detectCellularCallingMode();
        if (sharedPref.getString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no)).contains(ma.getString(R.string.cellular_calling_mode_yes))) {
            myApp.cellularCallingMode = 1;
            CELLULAR_CALLING_MODE = ma.getString(R.string.Enabled);
        } else if (sharedPref.getString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no)).contains(ma.getString(R.string.cellular_calling_mode_no))) {
            myApp.cellularCallingMode = 0;
            CELLULAR_CALLING_MODE = ma.getString(R.string.Disabled);
        } else {
            // Unlike the spam filter, an unrecognised cellular mode falls back to disabled and is
            // overwritten with the no label.
            myApp.cellularCallingMode = 0;
            CELLULAR_CALLING_MODE = ma.getString(R.string.Disabled);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
            editor.apply();
        }

        // Reused when it already exists, so any holder of this list object sees the new rows after
        // a notify.
        if (myApp.settingsSelvaLorFeaturesListItemsArrayList == null) {
            myApp.settingsSelvaLorFeaturesListItemsArrayList = new ArrayList<SettingsSelvaLorFeaturesListItems>();
        } else {
            myApp.settingsSelvaLorFeaturesListItemsArrayList.clear();
        }

        String InboundCallNumber = "";
        // With forwarding on, a stored number of two or more characters is shown, while the "-"
        // placeholder or a one-character value falls back to the original phone number. With
        // forwarding off, the caption user number is shown.
        if (sharedPref.getBoolean("KEY_CALL_FW", false)) {
            String strInboundCallNumber = sharedPref.getString("KEY_INBOUND_CALL_NUMBER", "-");
            if (strInboundCallNumber.equalsIgnoreCase("-")) {
                InboundCallNumber = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
            } else if (strInboundCallNumber.length() >= 2) {
                InboundCallNumber = Lf_PhoneFormat.number(strInboundCallNumber);
            } else {
                InboundCallNumber = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
            }
        } else {
            InboundCallNumber = Lf_PhoneFormat.number(myApp.captionUserNumber);
        }

        // call forwarding is reset when its setup or release code is missing
        String KEY_CALL_FW_SETUP = sharedPref.getString("KEY_CALL_FW_SETUP", "-");
        String KEY_CALL_FW_RELEASE = sharedPref.getString("KEY_CALL_FW_RELEASE", "-");
        String KEY_CALL_FW_WEB_LINK = sharedPref.getString("KEY_CALL_FW_WEB_LINK", "-");
        if (KEY_CALL_FW_SETUP.equalsIgnoreCase("-") || KEY_CALL_FW_RELEASE.equalsIgnoreCase("-")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("KEY_CALL_FW", false);
            editor.putString("KEY_INBOUND_CALL_NUMBER", "-");
            editor.apply();

            // Replaces whatever the forwarding branch above chose, so the row matches the
            // forwarding-off case even when KEY_CALL_FW was true on entry.
            InboundCallNumber = Lf_PhoneFormat.number(myApp.captionUserNumber);
        }

        // Ids run from 0 to 7 in display order; titles keep their trailing padding, and rows
        // without a value pass an empty string.
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(0L, "News and Updates       ", "", 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(1L, "Outbound Caller ID     ", callIdStringHead, 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(2L, "Inbound Call Number    ", InboundCallNumber, 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(3L, "SelvaLor DeskView   ", "", 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(4L, "Text to Speech         ", "", 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(5L, "Spam Call Filter       ", SPAM_CALL_FILTERING, 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(6L, "Reactivate App         ", "", 0));
        myApp.settingsSelvaLorFeaturesListItemsArrayList.add(new SettingsSelvaLorFeaturesListItems(7L, "Advanced Features      ", "", 0));
    }

    public SettingsSelvaLorFeaturesFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments Bundle so they survive re-creation of the fragment;
     * onCreate reads them back with the same keys.
     */
    public static SettingsSelvaLorFeaturesFragment newInstance(String param1, String param2) {
        SettingsSelvaLorFeaturesFragment fragment = new SettingsSelvaLorFeaturesFragment();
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

    private String mParam1;
    private String mParam2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings_selvalor_features, container, false);
        viewFragment = view;

        // Without an activity or a MainActivity instance the bare layout is returned, leaving
        // myApp, sharedPref and the adapter null.
        if (getActivity() == null) {
            return view;
        }
        MainActivity ma = MainActivity.instance();
        if (ma == null) { return view; }
        myApp = (MyApplication)ma.getApplicationContext();
        myApp.settingsSelvaLorFeaturesFragment = this;

        // Same private preferences file that initDataset reads and normalises.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Runs before the list is built, because it only touches the activity's toolbar views.
        setupToolbar();

        emptyTextView = (TextView) view.findViewById(R.id.empty);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The list is cleared and the adapter notified before initDataset, so the RecyclerView
        // never shows positions for rows being rebuilt. The spinner is then stopped and a second
        // notify shows the new rows. If initDataset returns early, the list stays empty.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myApp.settingsSelvaLorFeaturesListItemsArrayList != null) {
                    myApp.settingsSelvaLorFeaturesListItemsArrayList.clear();
                }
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

        // Fills the rows before the adapter is created so the first layout already has all eight.
        initDataset();
        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        settings_adapter = new SettingsSelvaLorFeaturesRecyclerViewAdapter(myApp.settingsSelvaLorFeaturesListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);

        // Published to MyApplication so other code, including the swipe handler below, can reach
        // the list, its adapter and the empty-state view.
        myApp.recyclerView_settingsSelvaLorFeatures = recyclerView;
        myApp.adapter_settingsSelvaLorFeatures = settings_adapter;
        myApp.emptyView_settings = emptyTextView;

        // View.setOnScrollChangeListener only exists from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            joeRecyclerScrollChange(myApp.recyclerView_settingsSelvaLorFeatures);
        }

        // On a right-side swipe action the row at position is removed from the adapter's items.
        // Later rows are then renumbered and rebound. If myApp's list has no rows left, the list
        // is hidden and the empty text shown; otherwise the list stays visible.
        swipeController = new SettingsSelvaLorFeaturesSwipeController(new SettingsSelvaLorFeaturesSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                Log.d(TAG, "onRightClicked");
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());
                if (myApp.settingsSelvaLorFeaturesListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settingsSelvaLorFeatures.setVisibility(View.VISIBLE);
                    myApp.emptyView_settings.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_settingsSelvaLorFeatures.setVisibility(View.GONE);
                    myApp.emptyView_settings.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                Log.d(TAG, "onRightClicked2");
            }
        });

        // The swipe controller is the ItemTouchHelper callback, so swipes and drags on the list go
        // through it.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsSelvaLorFeatures);
        mItemTouchHelper = itemTouchhelper;

        // ItemDecoration.onDraw runs before the rows are drawn, so whatever the swipe controller
        // paints appears beneath them on every draw pass.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.cwd(TAG, "20220505 01 - onStart()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }

        // Rebuilds the rows on every start so that preference changes made on other screens show
        // up; myApp must already be set by onCreateView.
        initDataset();
        myApp.adapter_settingsSelvaLorFeatures.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // To get the activity instance from the fragment
        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }
        // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window within the screen bounds again.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

        Toolbar top_toolbar = (Toolbar)ma.findViewById(R.id.top_toolbar);
        BottomNavigationView nav_view = (BottomNavigationView)ma.findViewById(R.id.nav_view);

        // Only the first non-null fragment in this chain is checked. If it exists but is hidden,
        // the later ones are not examined and the bars are left as they are.
        if (myApp.settingsVerifiedDeleteYourAccountWebviewFragment != null) {
            if (myApp.settingsVerifiedDeleteYourAccountWebviewFragment.isVisible() == true) {
                // turn off both the top and bottom navigation common bars
                top_toolbar.setVisibility(View.GONE);
                nav_view.setVisibility(View.GONE);
            }
        } else if (myApp.newOnboardingPage003ForgotPasswordWebviewFragment != null) {
            if (myApp.newOnboardingPage003ForgotPasswordWebviewFragment.isVisible() == true) {
                // turn off both the top and bottom navigation common bars
                top_toolbar.setVisibility(View.GONE);
                nav_view.setVisibility(View.GONE);
            }
        } else if (myApp.newOnboardingPage003RegisterWebviewFragment != null) {
            if (myApp.newOnboardingPage003RegisterWebviewFragment.isVisible() == true) {
                // turn off both the top and bottom navigation common bars
                top_toolbar.setVisibility(View.GONE);
                nav_view.setVisibility(View.GONE);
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sets up the activity's shared toolbar for this screen. The back and fourth slots are shown,
     * the second and third slots are gone, the title is set and the back button is wired. Buttons
     * 2 to 4 are INVISIBLE, so they keep their layout space without being tappable. It returns
     * early when there is no activity.
     */
    public void setupToolbar() {
        if (getActivity() == null) { return; }
        // initialize the back layout
        LinearLayout ll_back = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        LinearLayout ll_right = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        LinearLayout ll_right2 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        LinearLayout ll_right3 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        ll_back.setVisibility(LinearLayout.VISIBLE);
        ll_right.setVisibility(LinearLayout.GONE);
        ll_right2.setVisibility(LinearLayout.GONE);
        ll_right3.setVisibility(LinearLayout.VISIBLE);

        // initialize the title
        AppCompatTextView top_toolbar_title = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_title1);
        top_toolbar_title.setText(R.string.title_settings_selvalor_features);

        AppCompatImageButton btn1 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
        btn1.setVisibility(AppCompatImageButton.VISIBLE);
        btn1.setImageResource(R.drawable.ic_back_indicator_001);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                // Delete current fragment first, then navigate back to previous fragment
                Fragment myFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (myFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the
                    // activity's state has been saved.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(myFragment).commitAllowingStateLoss();
                }
                try {
                    // popBackStackImmediate can throw IllegalStateException once state is saved,
                    // so it is only tried when entries exist and any failure is printed.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // This screen changed the shared toolbar, so the parent settings screen's
                // setupToolbar and onStart are called directly to restore its toolbar and data.
                if (myApp.settingsFragment != null) {
                    myApp.settingsFragment.setupToolbar();
                    myApp.settingsFragment.onStart();
                }
            }
        });

        AppCompatImageButton btn2 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn2);
        btn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton btn3 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn3);
        btn3.setVisibility(View.INVISIBLE);

        // setup the top right corner button
        AppCompatButton btn4 = (AppCompatButton)getActivity().findViewById(R.id.toolbar_btn4);
        btn4.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Works only after onCreateView has created mItemTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds and shows a dialog using the progress layout on the UI thread and keeps it in
     * progressDialog. Any exception while building or showing it is printed and ignored.
     * getActivity() must be non-null when this is called.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getActivity());

                    final View customLayout = getActivity().getLayoutInflater().inflate(R.layout.progress, null);
                    alertdialogBuilder.setView(customLayout);

                    Dialog dialog = alertdialogBuilder.create();
                    progressDialog = dialog;
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A list that cannot scroll up (canScrollVertically(-1) is false) logs top; otherwise, one
     * that cannot scroll down logs end. A list too short to scroll always logs top.
     */
    public void joeRecyclerScrollChange(final RecyclerView mRecyclerView) {
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!mRecyclerView.canScrollVertically(-1)) {
                    Log.i(TAG, "20180716 - Top of list");
                } else if (!mRecyclerView.canScrollVertically(1)) {
                    Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Returns true for a debuggable build, for one fixed original number, or when the SIM has a
     * carrier name and the network's mobile country code is in the accepted set. Every false
     * return after MainActivity is found also sets myApp.mcc and myApp.mnc to 0; true returns
     * leave them unchanged.
     */
    public boolean detectCellularCallingMode() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return false;
        }

        // FLAG_DEBUGGABLE is a bit in ApplicationInfo.flags, so any nonzero result of the mask
        // means a debuggable build.
        boolean debuggable = 0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (debuggable) {
            return true;
        }

        if (myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        TelephonyManager telephonyManager = ((TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE));
        String networkOperator = "";
        try {
            // Each telephony lookup is wrapped separately, and an exception from any of them ends
            // the check with false.
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String simOperator = "";
        try {
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String carrierName = "";
        try {
            carrierName = ma.getSimCarrierName();
        } catch (Exception ex) {
            ex.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // An empty carrier name is rejected before any country code is examined.
        if (carrierName.length() >= 1) {
            Log.cwd(TAG, "20210419 - carrierName : " + carrierName);
            // getNetworkOperator returns the country code followed by the network code, five or
            // six digits, so a value beginning 302 gives mcc "302". Shorter values, including an
            // empty string, are rejected.
            if (networkOperator.length() >= 5) {
                String mcc = networkOperator.substring(0, 3);

                Log.d(TAG, "20210419 - NetworkOperator() : " + networkOperator);
                Log.d(TAG, "20210419 - SimOperator() : " + simOperator);
                Log.d(TAG, "20210419 - mcc : " + mcc);

                if (mcc.equalsIgnoreCase("544")) {
                    // American Samoa
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                } else if (mcc.equalsIgnoreCase("540")) {
                    // Solomon Islands
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                } else if (mcc.equalsIgnoreCase("901")) {
                    // International
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                } else if (mcc.equalsIgnoreCase("310") ||
                        mcc.equalsIgnoreCase("311") ||
                        mcc.equalsIgnoreCase("312") ||
                        mcc.equalsIgnoreCase("313") ||
                        mcc.equalsIgnoreCase("314") ||
                        mcc.equalsIgnoreCase("315") ||
                        mcc.equalsIgnoreCase("316") ||
                        mcc.equalsIgnoreCase("330") ||
                        mcc.equalsIgnoreCase("332") ||
                        mcc.equalsIgnoreCase("336")) {
                    // U.S.A. Puerto Rico
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                } else if (mcc.equalsIgnoreCase("302")) {
                    // Canada
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                } else {
                    // Any country code outside the listed ones ends with false.
                    myApp.mcc = 0;
                    myApp.mnc = 0;
                    return false;
                }
            } else {
                // mismatch the PLMN
                Log.cwd(TAG, "20210419 - PLMN is mismatch : " + simOperator);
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
     * Goes back by simulating a tap on the toolbar back button, which runs the listener that
     * setupToolbar installed.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }
        AppCompatImageButton btn1 = (AppCompatImageButton)ma.findViewById(R.id.toolbar_btn1);
        btn1.performClick();
    }

    // Keeps only the alphanumeric characters of the given string
    public static String matchString(String phone) {
        // Null and empty input are returned unchanged.
        if (phone == null) { return phone; }
        if (phone.length() <= 0) { return phone; }
        if (phone.equals("")) { return phone; }

        String newString = "";

        for (int i = 0; i < phone.length(); i++) {
            String testcase = "";
            try {
                testcase = String.valueOf(phone.charAt(i));
                // checking for the given pattern
                if (testcase.matches("^[a-zA-Z0-9]")) {
                    newString += phone.charAt(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return newString;
    }

    public void refreshInformation() {
        // initDataset does its own null checks; the notify afterwards is skipped when myApp or the
        // adapter is missing.
        initDataset();

        if (myApp == null) {
            return;
        }

        if (myApp.adapter_settingsSelvaLorFeatures == null) {
            return;
        }

        myApp.adapter_settingsSelvaLorFeatures.notifyDataSetChanged();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

}
