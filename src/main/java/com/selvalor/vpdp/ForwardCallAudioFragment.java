/*
 * Shows and edits three saved forwarding phone numbers in a six-row list held in a shared list on
 * MyApplication. onCreateView wires up preferences, the toolbar and the RecyclerView, then
 * initDataset fills rows 3 to 5 from the Select_voice_path_hotkey_02, _03 and _04 preferences. A
 * number is chosen either by picking a phone from contacts (fromContacts) or by creating a new
 * contact (addContact). Each launcher callback reads the contact, writes the number and label to
 * preferences and updates the list row chosen by myApp.forwardCallAudioSelectIndex, which must be
 * 3, 4 or 5 beforehand; any other value saves nothing. While the fragment is started or resumed,
 * the bottom navigation bar is hidden.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Implements OnStartDragListener so row views can ask the fragment to begin a drag through
 * onStartDrag.
 */
public class ForwardCallAudioFragment extends Fragment implements OnStartDragListener {

    /**
     * Log tag used by most android.util.Log and Log.cwd calls in this class.
     */
    private static final String TAG = "ForwardCallAudioFragment";

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Cleared in onDetach so the fragment does not keep a reference to its host after detaching;
     * passed to the adapter in onCreateView.
     */
    private OnListFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    /**
     * Application object that holds state shared with other screens: the row list, the adapter,
     * the RecyclerView, the empty view and the selected row index.
     */
    private MyApplication myApp;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Root view inflated in onCreateView; returned even when the activity checks fail.
     */
    private View viewFragment;

    /**
     * Rebuilds the six rows in the shared list, reusing the existing list object rather than
     * replacing it, so the list handed to the adapter stays the one a refresh refills. Row ids 0
     * to 5 match their positions. Rows 3, 4 and 5 come from hotkey preferences _02, _03 and _04,
     * the same mapping the result callbacks use. Every row is added with type 0. sharedPref must
     * already be set, which onCreateView does before its first call.
     */
    private void initDataset() {

        String strPhoneNumber, strName;
        Integer type;

        // Leaves the list untouched when there is no MainActivity or the fragment has no
        // MyApplication yet, for example before onCreateView has run.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (myApp == null) {
            return;
        }

        // Clearing first keeps a refresh from adding a second set of six rows.
        if (myApp.forwardCallAudioListItemsArrayList == null) {
            myApp.forwardCallAudioListItemsArrayList = new ArrayList<>();
        } else {
            myApp.forwardCallAudioListItemsArrayList.clear();
        }

        /*
         * filler item
         */
        type = 0;
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(0L, "", "", "", type));

        /*
         * filler item
         */
        type = 0;
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(1L, "", "", "", type));

        /*
         * Enable
         */
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(2L, "Enable", "", "", type));

        // A missing key yields an empty string, which does not equal the placeholder, so it still
        // goes through separator stripping and the contact name lookup.
        String phoneNumber_hotkey_02 = sharedPref.getString("Select_voice_path_hotkey_02", "");
        // The placeholder text means no number has been chosen yet, so the row is shown with a
        // blank name and number; the comparison ignores case.
        if (phoneNumber_hotkey_02.equalsIgnoreCase("+Add(Home/ Work/ 2nd Phone)")) {
            strPhoneNumber = "";
            strName = "";
        } else {
            // Separators are removed before the name lookup, e.g. "555-123 4567" becomes
            // "5551234567".
            strPhoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber_hotkey_02);
            strName = ma.retrieveContactName(strPhoneNumber);
        }
        // The label is read on its own and shown even when the number is the placeholder.
        String str_hotkey_02_label = sharedPref.getString("Select_voice_path_hotkey_02_label", "");
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(3L, strName, strPhoneNumber, str_hotkey_02_label, type));

        String phoneNumber_hotkey_03 = sharedPref.getString("Select_voice_path_hotkey_03", "");
        if (phoneNumber_hotkey_03.equalsIgnoreCase("+Add(Home/ Work/ 2nd Phone)")) {
            strPhoneNumber = "";
            strName = "";
        } else {
            strPhoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber_hotkey_03);
            strName = ma.retrieveContactName(strPhoneNumber);
        }
        String strLabel_hotkey_03 = sharedPref.getString("Select_voice_path_hotkey_03_label", "");
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(4L, strName, strPhoneNumber, strLabel_hotkey_03, type));

        String phoneNumber_hotkey_04 = sharedPref.getString("Select_voice_path_hotkey_04", "");
        if (phoneNumber_hotkey_04.equalsIgnoreCase("+Add(Home/ Work/ 2nd Phone)")) {
            strPhoneNumber = "";
            strName = "";
        } else {
            strPhoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber_hotkey_04);
            strName = ma.retrieveContactName(strPhoneNumber);
        }
        String strLabel_hotkey_04 = sharedPref.getString("Select_voice_path_hotkey_04_label", "");
        myApp.forwardCallAudioListItemsArrayList.add(new ForwardCallAudioListItems(5L, strName, strPhoneNumber, strLabel_hotkey_04, type));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForwardCallAudioFragment.
     */
    public static ForwardCallAudioFragment newInstance(String param1, String param2) {
        // Standard factory: the arguments travel in a Bundle so they survive the framework
        // recreating the fragment.
        ForwardCallAudioFragment fragment = new ForwardCallAudioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and take no parameters.
     */
    public ForwardCallAudioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance; the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager adds it.
        viewFragment = inflater.inflate(R.layout.fragment_forward_call_audio, container, false);

        // Without a host activity nothing below can run, so only the bare layout is returned.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = (MainActivity) getActivity();
        if (ma == null) {
            return viewFragment;
        }
        // Registers this instance on the application so other code can reach the fragment.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.forwardCallAudioFragment = this;

        // Must be set before setupToolbar's listeners and initDataset read preferences.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        setupToolbar();

        // Kept on myApp together with the RecyclerView so the swipe callback can switch between
        // list and empty view.
        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);
        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // Setup refresh listener which rebuilds the list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh: empties the list and notifies first so the RecyclerView does not
            // bind rows the list no longer holds, rebuilds from preferences, stops the spinner,
            // then notifies again to show the new rows.
            @Override
            public void onRefresh() {
                if (myApp.forwardCallAudioListItemsArrayList != null) {
                    myApp.forwardCallAudioListItemsArrayList.clear();
                }
                adapter.notifyDataSetChanged();
                initDataset();

                swipeContainer.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // First fill must happen before the adapter is created, since the adapter is built over
        // this list.
        initDataset();

        // Set the adapter
        RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter also gets this fragment as its OnStartDragListener.
        adapter = new ForwardCallAudioRecyclerViewAdapter(myApp.forwardCallAudioListItemsArrayList, mListener, this);

        recyclerView.setAdapter(adapter);

        // Shared through myApp so the result callbacks and swipe actions can refresh the same
        // views.
        myApp.recyclerView_forwardCallAudio = recyclerView;
        myApp.adapter_forwardCallAudio = adapter;
        myApp.emptyView_forwardCallAudio = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (Marshmallow), so older devices
        // skip the scroll logging.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            joeRecyclerScrollChange(myApp.recyclerView_forwardCallAudio);
        }

        // Swipe actions for a row: the first removes it, the second only logs.
        swipeController = new ForwardCallAudioSwipeController(new ForwardCallAudioSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");

                // Removes the row at the swiped position, then notifies the range from that
                // position on so later rows rebind with their shifted positions.
                adapter.mItems.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                // Shows the list while the shared list has at least one row and the empty text
                // view when it has none.
                if (myApp.forwardCallAudioListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_forwardCallAudio.setVisibility(View.VISIBLE);
                    myApp.emptyView_forwardCallAudio.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_forwardCallAudio.setVisibility(View.GONE);
                    myApp.emptyView_forwardCallAudio.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // Attaches the swipe controller as the RecyclerView's touch handler; this helper is local
        // and separate from mItemTouchHelper.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_forwardCallAudio);

        // Gives the swipe controller a draw pass on every RecyclerView redraw, drawn beneath the
        // rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        return viewFragment;
    }

    /**
     * Created in onCreateView; its onDraw is called from the item decoration.
     */
    private ForwardCallAudioSwipeController swipeController = null;

    /**
     * Built in onCreateView and also stored on myApp as adapter_forwardCallAudio.
     */
    private ForwardCallAudioRecyclerViewAdapter adapter = null;

    // For SharedPreferences
    private SharedPreferences sharedPref = null;

    // For Empty TextView
    private TextView emptyTextView = null;

    /**
     * Pull-to-refresh container; its listener rebuilds the list through initDataset.
     */
    private SwipeRefreshLayout swipeContainer = null;


    /**
     * Set by displayProgressDlg each time a progress dialog is shown.
     */
    private Dialog progressDialog = null;

    // Container Activity must implement this interface
    public interface OnFragmentInteractionListener {
        /**
         * Callback a host activity can implement to receive a Uri from this fragment.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only logs; the view is not rebuilt on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Drops the listener reference so a detached fragment cannot call into its old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Hides the bottom navigation while this screen is visible; onResume repeats it so coming back
     * from another screen hides it again, and onStop restores it.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Looks the bar up on the activity each time rather than caching it.
        final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    /**
     * Shows the bottom navigation again when the fragment leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the activity's shared toolbar for this screen: the title, button groups 1 and 4
     * shown, 2 and 3 removed, and button 1 acting as back. It is called from onCreateView and must
     * be called again whenever another screen takes over the toolbar.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        // These views belong to the activity, not to this fragment's layout, so lookups go through
        // getActivity().
        AppCompatTextView textView = getActivity().findViewById(R.id.toolbar_title1);
        textView.setText(R.string.title_forward_call_audio);

        LinearLayout ll_1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        ll_1.setVisibility(View.VISIBLE);

        LinearLayout ll_2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        ll_2.setVisibility(View.GONE);

        LinearLayout ll_3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        ll_3.setVisibility(View.GONE);

        LinearLayout ll_4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        ll_4.setVisibility(View.VISIBLE);

        final AppCompatImageButton appCompatImageButton2 = getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton2.setVisibility(View.VISIBLE);
        // Back action: removes this fragment, found by the tag equal to the title string, then
        // lets the advanced features screen set up its toolbar again and run its onStart directly.
        appCompatImageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // If nothing is registered under that tag, the removal is skipped but the previous
                // screen is still restored.
                Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_forward_call_audio));
                if (fragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state.
                    ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                // Calling onStart directly reapplies that fragment's visible state without a
                // lifecycle change.
                if (myApp.settingsAdvancedFeaturesFragment != null) {
                    myApp.settingsAdvancedFeaturesFragment.setupToolbar();
                    myApp.settingsAdvancedFeaturesFragment.onStart();
                }


            }
        });

        // INVISIBLE rather than GONE keeps the buttons' space in the toolbar so the layout does
        // not shift.
        final AppCompatImageButton appCompatImageButton3 = getActivity().findViewById(R.id.toolbar_btn2);
        appCompatImageButton3.setVisibility(View.INVISIBLE);
        final AppCompatImageButton appCompatImageButton4 = getActivity().findViewById(R.id.toolbar_btn3);
        appCompatImageButton4.setVisibility(View.INVISIBLE);
        final AppCompatButton appCompatImageButton5 = getActivity().findViewById(R.id.toolbar_btn4);
        appCompatImageButton5.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback for taps on a list item, giving the item and its index; passed to the adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int index);
    }

    /**
     * Called by the adapter through OnStartDragListener; forwards the view holder to
     * mItemTouchHelper to start dragging it.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Builds and shows a dialog using the progress layout; this may be called from any thread
     * because the work is posted to the UI thread.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any failure while building or showing the dialog, for example after the activity
                // has gone, is printed and ignored.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
                    View mView = layoutInflaterAndroid.inflate(R.layout.progress, null);
                    builder.setView(mView);
                    progressDialog = builder.create();
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when the list reaches the top or the bottom as it scrolls.
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

            @Override

            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Direction -1 is upward, so false means the top is reached; this is checked
                // first, so a list short enough to fit on screen logs as top, not end.
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Opens the system contact picker for phone numbers; the result is handled by
     * requestLauncherFromContacts1.
     */
    void fromContacts() {
        Log.cwd(TAG, "20210616 - fromContacts");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Setting the type to Phone.CONTENT_TYPE makes the picker return a single phone data row
        // rather than a whole contact.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            Log.cwd(TAG, "20210616 - requestLauncherFromContacts1.launch(i)");
            requestLauncherFromContacts1.launch(i);
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the pick intent, a short toast is shown on the UI thread.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the fragment is created. On RESULT_OK it reads the picked phone row and stores it
     * into the row chosen by myApp.forwardCallAudioSelectIndex.
     */
    private ActivityResultLauncher<Intent> requestLauncherFromContacts1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.cwd("20210616", "10101011");
        // Each early return leaves preferences and the list unchanged: null data, a null Uri or a
        // missing READ_CONTACTS permission.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            Uri contactData = data.getData();
            Log.cwd(TAG, "20210628 requestLauncherFromContacts1 contactUri : " + contactData);

            if (contactData == null) {
                return;
            }

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Columns requested from the picked phone row: number, display names in both orders,
            // phonetic name, phone type and custom label.
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_ALTERNATIVE,
                    ContactsContract.Contacts.PHONETIC_NAME,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL
            };

            String strName = "";
            String strNumber;
            String strPhoneLabel = "";
            Cursor cursor = getContext().getContentResolver()
                    .query(contactData, projection, null, null, null);
            // Only the first row is used; an empty cursor skips all the work but is still closed.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    /*
                    NUMBER == "data1"
                    NORMALIZED_NUMBER == "data4"
                     */
                    int NumberIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int NameIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    // The type column is looked up without throwing, unlike the others.
                    int PhoneType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int PhoneLabel = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL);

                    // The stored custom label is passed to getTypeLabel, which returns it for a
                    // custom type and a localized standard label otherwise, e.g. a mobile type
                    // gives the localized "Mobile".
                    strPhoneLabel = cursor.getString(PhoneLabel);
                    int type = cursor.getInt(PhoneType);
                    strPhoneLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, strPhoneLabel);

                    /*
                    KEY_CONTACT_NAME_FORMAT
                        First name first
                        Last name first
                     */
                    strNumber = cursor.getString(NumberIndex);
                    // This display name is replaced below by the primary or alternative name,
                    // depending on the name format setting.
                    strName = cursor.getString(NameIndex);

                    // Chooses the name order: first_name_first uses the primary display name and
                    // last_name_first the alternative; any other stored value, or an exception
                    // while reading, resets the preference to first_name_first and uses the
                    // primary name.
                    boolean boolFirstNameFirst;
                    try {
                        if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.first_name_first))) {

                            boolFirstNameFirst = true;
                        } else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.last_name_first))) {
                            boolFirstNameFirst = false;
                        } else {

                            SharedPreferences.Editor editCfg = sharedPref.edit();
                            editCfg.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                            editCfg.apply();

                            boolFirstNameFirst = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        SharedPreferences.Editor editCfg = sharedPref.edit();
                        editCfg.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                        editCfg.apply();
                        boolFirstNameFirst = true;
                    }

                    if (boolFirstNameFirst == true) {
                        strName = cursor.getString(cursor.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_PRIMARY));
                    } else {
                        strName = cursor.getString(cursor.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_ALTERNATIVE));
                    }

                    Log.cwd("20200916", "number : " + strNumber);
                    Log.cwd("20200916", "name : " + strName);
                    Log.cwd("20200916", "phoneLabel : " + strPhoneLabel);

                    // Maps the selected row to its preference keys: 3 to hotkey_02, 4 to
                    // hotkey_03, 5 to hotkey_04. For example, index 4 writes
                    // Select_voice_path_hotkey_03 and updates the list entry at position 4.
                    // Numbers are saved with separators stripped, the same form initDataset
                    // produces.
                    if (myApp.forwardCallAudioSelectIndex == 3) {
                        SharedPreferences.Editor editCfg = sharedPref.edit();

                        editCfg.putString("Select_voice_path_hotkey_02", PhoneNumberUtils.stripSeparators(strNumber));
                        editCfg.putString("Select_voice_path_hotkey_02_label", strPhoneLabel);

                        // Updates the row in memory so the list shows the change without calling
                        // initDataset again.
                        final ForwardCallAudioListItems item = myApp.forwardCallAudioListItemsArrayList.get(3);
                        item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                        item.setStrName(strName);
                        item.setStrLabel(strPhoneLabel);

                        // apply() writes the preferences asynchronously; the in-memory row is
                        // already updated.
                        editCfg.apply();
                    } else if (myApp.forwardCallAudioSelectIndex == 4) {
                        SharedPreferences.Editor editCfg = sharedPref.edit();

                        editCfg.putString("Select_voice_path_hotkey_03", PhoneNumberUtils.stripSeparators(strNumber));
                        editCfg.putString("Select_voice_path_hotkey_03_label", strPhoneLabel);

                        final ForwardCallAudioListItems item = myApp.forwardCallAudioListItemsArrayList.get(4);
                        item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                        item.setStrName(strName);
                        item.setStrLabel(strPhoneLabel);

                        editCfg.apply();
                    } else if (myApp.forwardCallAudioSelectIndex == 5) {
                        SharedPreferences.Editor editCfg = sharedPref.edit();

                        editCfg.putString("Select_voice_path_hotkey_04", PhoneNumberUtils.stripSeparators(strNumber));
                        editCfg.putString("Select_voice_path_hotkey_04_label", strPhoneLabel);

                        final ForwardCallAudioListItems item = myApp.forwardCallAudioListItemsArrayList.get(5);
                        item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                        item.setStrName(strName);
                        item.setStrLabel(strPhoneLabel);

                        editCfg.apply();
                    }

                    // The adapter is only refreshed while the fragment still has an activity.
                    if (getActivity() == null) {
                        return;
                    }

                    // The refresh is posted to the UI thread because RecyclerView changes must
                    // happen there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.adapter_forwardCallAudio.notifyDataSetChanged();
                        }
                    });
                }
                // Closed whether or not a row was found.
                cursor.close();

                android.util.Log.d("20200829", "result : Activity.RESULT_OK");
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
        } else {
            android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
        }
    });

    /**
     * Opens the system screen for creating a new contact; the result goes to
     * requestLauncherAddContact1.
     */
    void addContact() {
        android.util.Log.d("Add contact", "");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // Asks the contacts editor to close and return to this app once the new contact is saved.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        try {
            android.util.Log.d(TAG, "20210628 Start addContact ...");
            // Any failure to launch is printed and otherwise ignored.
            requestLauncherAddContact1.launch(intent);
            android.util.Log.d(TAG, "20210628 Finished insert contact ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as a field so it exists before the fragment is created. On RESULT_OK it takes the
     * new contact's Uri, reads a name, number and label for it and stores them into the selected
     * row, the same way the picker callback does.
     */
    private ActivityResultLauncher<Intent> requestLauncherAddContact1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Nothing is done without a live MainActivity.
        if (MainActivity.instance() == null) {
            return;
        }
        Log.cwd(TAG, "20210628 : requestLauncherAddContact1");

        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            Uri contactData = data.getData();
            if (contactData == null) {
                return;
            }
            Log.cwd(TAG, "20210628 contactUri : " + contactData.toString());

            // parseId reads the numeric id at the end of the returned Uri; the three helpers below
            // match it against Phone.CONTACT_ID.
            long rawContactId = ContentUris.parseId(contactData);
            Log.cwd(TAG, "20210628 rawContactId : " + rawContactId);

            // Each helper returns an empty string when it finds no phone row for the id.
            String strName = getName123(String.valueOf(rawContactId));
            String strNumber = getNumber123(String.valueOf(rawContactId));
            String strLabel = getLabel123(String.valueOf(rawContactId));

            // All three values must be non-empty; a contact saved without a phone number, for
            // example, changes nothing.
            if (strName.length() == 0) {
                return;
            }
            if (strNumber.length() == 0) {
                return;
            }
            if (strLabel.length() == 0) {
                return;
            }
            Log.cwd(TAG, "20210628 number : " + strNumber);
            Log.cwd(TAG, "20210628 myApp.forwardCallAudioSelectIndex : " + myApp.forwardCallAudioSelectIndex);

            SharedPreferences.Editor editCfg;
            ForwardCallAudioListItems item;
            // Same index-to-key mapping as the picker callback: 3 to hotkey_02, 4 to hotkey_03, 5
            // to hotkey_04; other values leave preferences and rows untouched.
            if (myApp.forwardCallAudioSelectIndex == 3) {
                editCfg = sharedPref.edit();

                editCfg.putString("Select_voice_path_hotkey_02", PhoneNumberUtils.stripSeparators(strNumber));
                editCfg.putString("Select_voice_path_hotkey_02_label", strLabel);

                item = myApp.forwardCallAudioListItemsArrayList.get(3);
                item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                item.setStrName(strName);
                item.setStrLabel(strLabel);

                editCfg.apply();
            } else if (myApp.forwardCallAudioSelectIndex == 4) {
                editCfg = sharedPref.edit();

                editCfg.putString("Select_voice_path_hotkey_03", PhoneNumberUtils.stripSeparators(strNumber));
                editCfg.putString("Select_voice_path_hotkey_03_label", strLabel);

                item = myApp.forwardCallAudioListItemsArrayList.get(4);
                item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                item.setStrName(strName);
                item.setStrLabel(strLabel);

                editCfg.apply();
            } else if (myApp.forwardCallAudioSelectIndex == 5) {
                editCfg = sharedPref.edit();

                editCfg.putString("Select_voice_path_hotkey_04", PhoneNumberUtils.stripSeparators(strNumber));
                editCfg.putString("Select_voice_path_hotkey_04_label", strLabel);

                item = myApp.forwardCallAudioListItemsArrayList.get(5);
                item.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                item.setStrName(strName);
                item.setStrLabel(strLabel);

                editCfg.apply();
            }
            // Null until onCreateView has created the adapter.
            if (myApp.adapter_forwardCallAudio != null) {
                myApp.adapter_forwardCallAudio.notifyDataSetChanged();
            }

            // With READ_CONTACTS granted, this branch only logs.
            if (getActivity() != null) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    android.util.Log.d("20200921", "0001 - AsyncTask_ReadContacts_contacts().execute()");
                }
            }

            android.util.Log.d("20200829", "result : Activity.RESULT_OK");
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
        } else {
            android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
        }
    });

    /**
     * Queries Contacts by _ID, walks the rows until one has a matching _ID, and logs that
     * contact's display name; the name is not returned.
     */
    public void getNameUsingContactId(String contactId) {

        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;

        String name = null;
        Cursor cursor = getContext().getContentResolver().query(
                contactUri, // Uri of the contact
                null, // columns to return
                ContactsContract.Contacts._ID + " = ? ", // columns to search
                new String[]{String.valueOf(contactId)}, // search for this value
                null
        );

        // The loop stops at the first match or after the last row.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor != null && !cursor.isAfterLast()) {
                if (cursor.getColumnIndex(ContactsContract.Contacts._ID) >= 0) {
                    if (contactId.equals(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)))) {
                        name = cursor.getString(cursor.getColumnIndexOrThrow((ContactsContract.Contacts.DISPLAY_NAME)));
                        Log.cwd(TAG, "20210628 name : " + name);
                        break;
                    }
                }
                cursor.moveToNext();
            }
        }
        // The cursor is closed on every path, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the display name of the first phone row whose CONTACT_ID equals contactId, in the
     * order chosen by KEY_CONTACT_NAME_FORMAT. Returns an empty string when there is no
     * MainActivity or no matching row.
     */
    public String getName123(String contactId) {

        ContentResolver cr = getContext().getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Positions matter below: column 3 holds DISPLAY_NAME and column 4
        // DISPLAY_NAME_ALTERNATIVE.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_ALTERNATIVE
        };
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[]{contactId};
        String sortOrder = null;
        Cursor phones = cr.query(uri, projection, selection, selectionArgs, sortOrder);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return "";
        }

        String fullName = "";
        if (phones != null && phones.getCount() >= 1) {
            phones.moveToFirst();

            String phoneNumber = "";
            if (phones.getCount() >= 1) phoneNumber = phones.getString(2);

            // 1 selects the primary name and 2 the alternative; it starts at 1, so an exception
            // while reading the preference falls back to the primary name.
            int various = 1;
            try {
                if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first)).equalsIgnoreCase(ma.getString(R.string.first_name_first))) {

                    various = 1;

                } else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first)).equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                    various = 2;

                } else {
                    various = 1;

                    SharedPreferences.Editor editCfg = sharedPref.edit();
                    editCfg.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                    editCfg.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();

                SharedPreferences.Editor editCfg = sharedPref.edit();
                editCfg.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                editCfg.apply();
            }

            // For example, with last_name_first stored, various is 2 and column 4, the alternative
            // name, is returned.
            if (various == 1) {
                fullName = phones.getString(3);
            } else if (various == 2) {
                fullName = phones.getString(4);
            }
        }
        return fullName;
    }

    /**
     * Returns the NUMBER of the first phone row for contactId, or an empty string when nothing
     * matches. With no sort order, a contact with several numbers gives whichever row the provider
     * returns first.
     */
    public String getNumber123(String contactId) {
        String fullNumber = "";

        ContentResolver cr = getContext().getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[]{contactId};
        String sortOrder = null;
        Cursor phones = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        // getString is only read when there is at least one row, so an empty result keeps the
        // empty default.
        if (phones != null) {
            phones.moveToFirst();
            if (phones.getCount() >= 1) fullNumber = phones.getString(0);
        }

        return fullNumber;
    }

    /**
     * Returns the display label of the first phone row for contactId, such as a localized "Home"
     * or a custom label, or an empty string when nothing matches.
     */
    public String getLabel123(String contactId) {

        ContentResolver cr = getContext().getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[]{contactId};
        String sortOrder = null;
        Cursor phones = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        String strPhoneLabel = "";
        if (phones != null) {
            phones.moveToFirst();
            if (phones.getCount() >= 1) {
                int PhoneType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                strPhoneLabel = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                int type = phones.getInt(PhoneType);
                // Same conversion as in the picker callback: a custom type returns the stored
                // label and any other type its localized standard label.
                strPhoneLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, strPhoneLabel);
            }
        }
        return strPhoneLabel;
    }

    private String findRawContactID(String contactId)
    {
        return "";
    }

    /**
     * Acts as the screen's back action by clicking toolbar button 1, so it runs the same listener
     * setupToolbar attached: the fragment is removed and the advanced features screen restored.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final AppCompatImageButton appCompatImageButton = ma.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }

}
