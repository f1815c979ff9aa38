/*
 * Shows the signed-in user's profile as a list of rows and handles picking or capturing a profile
 * picture. onCreateView configures the activity's shared toolbar, builds the rows from
 * SharedPreferences with initDataset and wires the adapter, swipe controller and ItemTouchHelper
 * to the RecyclerView. The row list, RecyclerView, adapter, empty view and this fragment are all
 * published on MyApplication, so other code can rebuild or redraw the list through
 * refreshInformation or onStart. Two activity-result launchers handle a camera capture and a
 * gallery pick; the gallery path stores the picture in preferences as Base64, then re-runs onStart
 * on both settings fragments so their rows redraw. The remaining static and instance helpers read
 * EXIF or MediaStore orientation and rotate bitmaps.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements OnStartDragListener so the adapter can ask this fragment to begin a drag; the request
 * is forwarded to the ItemTouchHelper built in onCreateView.
 */
public class SettingsVerifiedFragment extends Fragment
        implements OnStartDragListener {
    private static final String TAG = "SettingsVerifiedFragment";
    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Handed to the adapter when it is built and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    public SettingsVerifiedFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both optional strings in the arguments Bundle rather than in fields, so they survive
     * the fragment being recreated; onCreate copies them back into mParam1 and mParam2.
     */
    @SuppressWarnings("unused")
    public static SettingsVerifiedFragment newInstance(@Nullable String param1, @Nullable String param2) {
        SettingsVerifiedFragment fragment = new SettingsVerifiedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public int CAMERA_REQUEST = 20001;
    public int IMAGE_PICK = 20002;

    private View viewFragment;
    private SwipeRefreshLayout swipeContainer = null;
    private SettingsVerifiedSwipeController swipeController = null;
    /**
     * Decides whether initDataset appends the ninth row, "Delete Account", after the eight fixed
     * rows.
     */
    private boolean bDeleteYourAccount = true;

    /**
     * Set in onCreateView; initDataset returns without building rows while it is still null.
     */
    private MyApplication myApp;
    private SettingsVerifiedRecyclerViewAdapter settingsVerified_adapter = null;
    public Uri image;
    private SharedPreferences sharedPref = null;
    private TextView emptyTextView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Returns the bare inflated view, with no adapter or listeners, when there is no host activity
     * or MainActivity.instance() is null. Order matters below: myApp and sharedPref must be set
     * before initDataset, which reads both, and initDataset must run before the adapter is built
     * so the shared list exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified, container, false);
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // Both branches set the flag to true, so the Delete Account row is added in debuggable and
        // release builds alike.
        boolean debuggable = (0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable)
            bDeleteYourAccount = true;
        else
            bDeleteYourAccount = true;

        myApp = (MyApplication) ma.getApplicationContext();
        // Registers this instance so the image-pick callback and other code can reach it through
        // myApp.
        myApp.settingsVerifiedFragment = this;
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        setupToolbar();

        // Kept in myApp as emptyView_settings so the swipe-removal callback can switch between the
        // list and this view.
        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);

        // Setup refresh listener which rebuilds the list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Empties the shared list and notifies before rebuilding, so the adapter never binds
            // rows from the old contents; after initDataset refills the same list, the spinner is
            // stopped and the adapter notified again.
            @Override
            public void onRefresh() {
                if (myApp.settingsVerifiedListItemsArrayList != null)
                    myApp.settingsVerifiedListItemsArrayList.clear();
                settingsVerified_adapter.notifyDataSetChanged();

                initDataset();

                swipeContainer.setRefreshing(false);
                settingsVerified_adapter.notifyDataSetChanged();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // On the first visit this creates myApp.settingsVerifiedListItemsArrayList; the adapter
        // below is built over that exact list, so it must exist first.
        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        // Set the adapter
        Context context = viewFragment.getContext();
        {
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // The adapter holds the same list object that initDataset fills; because initDataset
        // clears and refills it in place instead of replacing it, later rebuilds reach this
        // adapter with only a notify call.
        settingsVerified_adapter = new SettingsVerifiedRecyclerViewAdapter(this.myApp.settingsVerifiedListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settingsVerified_adapter);

        // Published so code outside this fragment can reach the list view, adapter and empty view.
        myApp.recyclerView_settings = recyclerView;
        myApp.adapter_settingsVerified = settingsVerified_adapter;
        myApp.emptyView_settings = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23, so older devices get no scroll
        // logging.
        if (Build.VERSION.SDK_INT >= 23)
            joeRecyclerScrollChange(myApp.recyclerView_settings);

        // Callbacks the swipe controller invokes when a swiped row's action buttons are pressed.
        swipeController = new SettingsVerifiedSwipeController(new SettingsVerifiedSwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");
                // Removes the row, then notifies the range from that position to the end so later
                // rows rebind with their new positions; removing position 3 of 9 rebinds the rows
                // now at 3 to 7.
                settingsVerified_adapter.mItems.remove(position);
                settingsVerified_adapter.notifyItemRemoved(position);
                settingsVerified_adapter.notifyItemRangeChanged(position, settingsVerified_adapter.getItemCount());

                // Visibility is decided by the size of myApp.settingsListItemsArrayList: one or
                // more entries shows the list, otherwise the empty view.
                if (myApp.settingsListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settings.setVisibility(View.VISIBLE);
                    myApp.emptyView_settings.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_settings.setVisibility(View.GONE);
                    myApp.emptyView_settings.setVisibility(View.VISIBLE);
                }

            }

            // Second action button only logs.
            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(myApp.recyclerView_settings);
        // Kept for onStartDrag, which would fail with a null pointer if called before this point.
        mItemTouchHelper = itemTouchHelper;

        // Lets the swipe controller paint over the list on every RecyclerView draw pass.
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
     * Also called directly from the image-pick callback to force a redraw of the rows.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        Fragment fragment;
        // While the delete-account webview fragment, found by its string-resource tag, is present,
        // returns early so the layout flag, toolbar and bottom navigation are left as that
        // fragment set them.
        fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_delete_your_account_webview));
        if (fragment != null) {
            Log.cwd(TAG, "20221120 onStart()");
            return;
        }

        // Restores normal window bounds, shows the toolbar and bottom navigation, then redraws
        // every row through the adapter stored in myApp.
        ma.runOnUiThread(new Runnable() {
            public void run() {
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.VISIBLE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);

                myApp.adapter_settingsVerified.notifyDataSetChanged();
            }
        });
    }

    /**
     * Re-applies the toolbar because other fragments reconfigure the same activity-owned toolbar
     * views.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dropping the listener keeps the fragment from calling into an activity it is no longer
     * attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
        {

        }
    }

    /**
     * The toolbar views belong to the activity and are shared by fragments, so every visible state
     * is set here explicitly: groups 1 and 4 shown, 2 and 3 removed, the profile title, a back
     * arrow, and buttons 2 to 4 made INVISIBLE, which keeps their space in the layout unlike GONE.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        LinearLayout linearLayout1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout1.setVisibility(View.VISIBLE);
        LinearLayout linearLayout2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout2.setVisibility(View.GONE);
        LinearLayout linearLayout3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout3.setVisibility(View.GONE);
        LinearLayout linearLayout4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout4.setVisibility(View.VISIBLE);


        AppCompatTextView toolbar_title1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_settings_my_profile);

        AppCompatImageButton toolbar_btn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);
        toolbar_btn1.setImageResource(R.drawable.ic_back_indicator_001);
        // Back handling: removes whatever fragment sits in the nav_host_fragment container, pops
        // one back-stack entry if there is any, then asks the settings fragment to reclaim the
        // toolbar. Each step catches and prints its own exception so a failure does not skip the
        // later steps.
        toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null)
                    return;

                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (fragment != null) {
                    try {
                        // commitAllowingStateLoss avoids the exception a normal commit throws once
                        // the activity has saved its state.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }

                try {
                    // Checked first so the pop is attempted only when an entry exists.
                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if (count > 0)
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This fragment had configured the shared toolbar, so the settings fragment has to
                // restore its own title and buttons.
                if (myApp.settingsFragment != null) {
                    myApp.settingsFragment.setupToolbar();
                }
            }
        });


        AppCompatImageButton toolbar_btn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbar_btn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbar_btn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        toolbar_btn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback for passing a Uri to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback carrying a tapped row and its position; the adapter receives it through mListener.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsVerifiedListItems item, int position);
    }

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Drag requests from the adapter go straight to the ItemTouchHelper built in onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Builds the rows in myApp's shared list: creates the list on the first call, otherwise clears
     * the existing instance so the adapter bound to it stays valid. Either way it adds a header
     * row with id 0, label/value rows with ids 1 to 7, and the Delete Account row with id 8 when
     * bDeleteYourAccount is set, giving 9 rows or 8. Afterwards it may ask the server for
     * subscriber info.
     */
    private void initDataset() {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        if (myApp == null)
            return;

        android.util.Log.d("20200804", "initDataset()");

        if (myApp.settingsVerifiedListItemsArrayList == null) {
            myApp.settingsVerifiedListItemsArrayList = new ArrayList<SettingsVerifiedListItems>();

            {
                String strOriginal_PhoneNumber = sharedPref.getString("Original_PhoneNumber", "");
                String strCaptionUserNumber = sharedPref.getString("CaptionUserNumber", "");
                String strCaptionUserName = sharedPref.getString("PREF_CaptionUserName", "Name Surname");
                String strCaptionUserEmail = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");

                // Header row carrying name, number and email in the first three text fields; its
                // label and value are empty.
                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(0),
                        strCaptionUserName, strCaptionUserNumber, strCaptionUserEmail, "", "", Integer.valueOf(0)));

                // Label/value rows leave the first three text fields empty; rows 4 to 7 have empty
                // values and act as entries that only show a label.
                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(1),
                        "", "", "", "Cell Phone Number", strOriginal_PhoneNumber, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(2),
                        "", "", "", "SelvaLor Number", strCaptionUserNumber, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(3),
                        "", "", "", "Email", strCaptionUserEmail, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(4),
                        "", "", "", "Address for Registration", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(5),
                        "", "", "", "Address for Emergency 911", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(6),
                        "", "", "", "Terms of Service", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(7),
                        "", "", "", "Privacy Policy", "", Integer.valueOf(0)));

                if (bDeleteYourAccount) {
                    myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(8),
                            "", "", "", "Delete Account", "", Integer.valueOf(0)));
                }
            }
        } else {
            // The null test is always true in this branch; clearing in place rather than creating
            // a new list keeps the adapter's reference pointing at the live data.
            if (myApp.settingsVerifiedListItemsArrayList != null)
                myApp.settingsVerifiedListItemsArrayList.clear();

            {
                String strOriginal_PhoneNumber = sharedPref.getString("Original_PhoneNumber", "");
                String strCaptionUserNumber = sharedPref.getString("CaptionUserNumber", "");
                String strCaptionUserName = sharedPref.getString("PREF_CaptionUserName", "Name Surname");
                String strCaptionUserEmail = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(0),
                        strCaptionUserName, strCaptionUserNumber, strCaptionUserEmail, "", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(1),
                        "", "", "", "Cell Phone Number", strOriginal_PhoneNumber, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(2),
                        "", "", "", "SelvaLor Number", strCaptionUserNumber, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(3),
                        "", "", "", "Email", strCaptionUserEmail, Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(4),
                        "", "", "", "Address for Registration", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(5),
                        "", "", "", "Address for Emergency 911", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(6),
                        "", "", "", "Terms of Service", "", Integer.valueOf(0)));

                myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(7),
                        "", "", "", "Privacy Policy", "", Integer.valueOf(0)));

                if (bDeleteYourAccount) {
                    myApp.settingsVerifiedListItemsArrayList.add(new SettingsVerifiedListItems(Long.valueOf(8),
                            "", "", "", "Delete Account", "", Integer.valueOf(0)));
                }
            }

        }

        // Fetch subscriber info from the server while name or email still hold defaults
        String strProfileName = sharedPref.getString("PREF_CaptionUserName", "Name Surname");
        // The comparison ignores case. When the name is still the placeholder, the shared
        // TcpSubsInfoGet is created on first use, stored in myApp and asked to start a fetch; its
        // failures are printed, not thrown.
        if (strProfileName.equalsIgnoreCase("Name Surname")) {
            TcpSubsInfoGet mTcpSubsInfoGet = myApp.getTcpSubsInfoGet();
            if (mTcpSubsInfoGet == null) {
                mTcpSubsInfoGet = new TcpSubsInfoGet(ma);
                myApp.setTcpSubsInfoGet(mTcpSubsInfoGet);
            }
            try {
                mTcpSubsInfoGet.ready_TCP_SUBS_INFO_GET();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String mail_addr = sharedPref.getString("PREF_CaptionUserEmail", "name@com");
        Log.cwd("SettingsVerifiedEmailWebviewFragment", "20220216 04 - email: " + mail_addr);
        // Separate from the name check: on a fresh install where both values are placeholders,
        // ready_TCP_SUBS_INFO_GET runs twice on the same instance.
        if (sharedPref.getString("PREF_CaptionUserEmail", "name@email.com").equalsIgnoreCase("name@email.com")) {
            TcpSubsInfoGet mTcpSubsInfoGet = myApp.getTcpSubsInfoGet();
            if (mTcpSubsInfoGet == null) {
                mTcpSubsInfoGet = new TcpSubsInfoGet(ma);
                myApp.setTcpSubsInfoGet(mTcpSubsInfoGet);
            }
            try {
                mTcpSubsInfoGet.ready_TCP_SUBS_INFO_GET();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the last dialog shown by displayProgressDlg.
     */
    @Nullable
    private Dialog progressDialog = null;

    /**
     * getActivity() is called before posting, so calling this while detached throws a null pointer
     * exception. On the UI thread it inflates R.layout.progress into an AlertDialog, keeps it in
     * progressDialog and shows it; exceptions there are printed.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.progress, null);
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
     * canScrollVertically(-1) false means the list is at its top, checked first; otherwise
     * canScrollVertically(1) false means the bottom. A list short enough to fit on screen logs
     * only "Top of list".
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into a memory buffer, then inserts it into
     * MediaStore with the title "Title_" followed by a MMddyyyy_HHmmss timestamp in the default
     * locale, and returns the path string MediaStore gives back, parsed as a Uri.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String timeStamp = new SimpleDateFormat("MMddyyyy_HHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title_" + timeStamp, null);
        return Uri.parse(path);
    }

    /**
     * Queries every image in external MediaStore, newest DATE_ADDED first, and returns the
     * ORIENTATION column of the first row only, which is what the break does. Returns 0 when the
     * cursor is null or empty. The imageUri argument is not part of the query.
     */
    private static int getRotation(Context context, Uri imageUri) {
        int rotation = 0;
        ContentResolver content = context.getContentResolver();
        Cursor mediaCursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATE_ADDED
                },
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc"
        );
        if (mediaCursor != null && mediaCursor.getCount() != 0) {
            while (mediaCursor.moveToNext()) {
                rotation = mediaCursor.getInt(0);
                break;
            }
        }
        if (mediaCursor != null)
            mediaCursor.close();
        return rotation;
    }

    /**
     * Reads EXIF from the Uri's path as a file path. If opening fails, ei stays null and the
     * result is 0. The three rotate tags map to 90, 180 and 270 degrees; UNDEFINED, NORMAL and
     * every flip or transpose value give 0.
     */
    private static int getRotation1(Context context, Uri imageFile) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imageFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    return 0;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * Encodes img to PNG in memory and reads EXIF from that stream, but rotates mBitmap.
     * ExifInterface over an InputStream is only used above API 23 (M); on older devices, or if
     * parsing throws, mBitmap comes back unrotated. Any rotation recycles mBitmap, so callers must
     * switch to the returned bitmap.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap mBitmap, Bitmap img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, out);
        ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
        ExifInterface ei = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ei = new ExifInterface(bis);
            } else {
                return mBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mBitmap;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        android.util.Log.d("20201013", "001 - rotateImageIfRequired : " + orientation);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(mBitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(mBitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(mBitmap, 270);

            default:
                return mBitmap;
        }
    }

    /**
     * Rotates about the origin; createBitmap shifts the result back into positive space, so a
     * 400x300 bitmap turned 90 degrees comes back 300x400. The source is recycled, so the caller
     * must not draw mBitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap mBitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mBitmap.recycle();
        return rotatedBitmap;
    }

    /**
     * Rotates about the centre with filtering. A degree of 0 or a null src returns src unchanged.
     * The source is recycled only when createBitmap returns a different object. On
     * OutOfMemoryError the original, unrotated bitmap is returned, so callers must use the return
     * value and cannot tell whether rotation happened.
     */
    public Bitmap rotate(Bitmap src, int degree) {
        if (degree == 0 || null == src)
            return src;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, src.getWidth() / 2f, src.getHeight() / 2f);
        Bitmap after;
        try {
            after = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (src != after) {
                src.recycle();
                src = after;
            }
        } catch (OutOfMemoryError ignored) {
        }
        return src;
    }
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. On RESULT_OK it ignores the result intent and reads
     * files/default_image.png from app storage, takes its EXIF orientation (NORMAL when absent),
     * decodes it, maps that to degrees and calls rotate, then starts ProfileImageSaveAsyncTask on
     * the UI thread. Errors in the EXIF step are printed and the save task still starts.
     */
    public ActivityResultLauncher<Intent> requestLauncherCameraRequest =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            MainActivity ma = MainActivity.instance();
                            if (ma == null) {
                                android.util.Log.d("20201014", "ma == null");
                                return;
                            }

                            File path = new File(ma.getFilesDir(), "");
                            File imageFile = new File(path, "default_image.png");

                            // Rotate the captured image according to its EXIF orientation
                            int exifDegree = 0;

                            try {
                                String filePath = imageFile.getAbsolutePath();
                                ExifInterface exif = new ExifInterface(filePath);
                                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                                Bitmap bm = BitmapFactory.decodeFile(filePath);
                                exifDegree = exifOrientationToDegrees(exifOrientation);

                                rotate(bm, exifDegree);

                                android.util.Log.d("20201014", "OK - exifDegree: " + exifDegree);
                            } catch (Exception e) {
                                android.util.Log.d("20201014", "NOK - exifDegree:");
                                e.printStackTrace();
                            }


                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProfileImageSaveAsyncTask profileImageSaveAsyncTask = new ProfileImageSaveAsyncTask(ma);
                                    profileImageSaveAsyncTask.execute("");
                                }
                            });
                        }
                        else {
                            // Cancelled and other non-OK results are only logged.
                            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                                android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                            }
                            else {
                                android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                            }
                        }
                    }
            );

    /**
     * On RESULT_OK, reads the picked image's bytes through the content resolver, Base64-encodes
     * them and stores them under "profileImage", with the fixed string "imageName" under
     * "profileName". It then calls onStart on both settings fragments so their rows redraw. A
     * missing intent, Uri, activity or stream returns quietly without saving.
     */
    public ActivityResultLauncher<Intent> requestLauncherImagePick =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode()  == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if( data != null ) {
                                Uri imageUri = data.getData();

                                MainActivity ma = MainActivity.instance();
                                if (ma == null)
                                    return;
                                if (imageUri == null)
                                    return;

                                InputStream imageStream;
                                try {
                                    imageStream = ma.getContentResolver().openInputStream(imageUri);
                                    if (imageStream == null)
                                        return;

                                    byte[] imageByteArray = MainActivity.getBytes(imageStream);
                                    // Base64.DEFAULT wraps lines, so a 3000-byte image becomes
                                    // 4000 characters plus line breaks in the stored preference
                                    // string.
                                    String strProfileImageArray = Base64.encodeToString(imageByteArray, Base64.DEFAULT);

                                    String imageName = "imageName";

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("profileName", imageName);
                                    editor.putString("profileImage", strProfileImageArray);
                                    // apply writes to disk asynchronously but updates the
                                    // in-memory preferences at once, so the onStart calls below
                                    // already see the new image.
                                    editor.apply();

                                    if (myApp.settingsVerifiedFragment != null)
                                        myApp.settingsVerifiedFragment.onStart();
                                    if (myApp.settingsFragment != null)
                                        myApp.settingsFragment.onStart();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                android.util.Log.d("20200804", "IMAGE_PICK");
                            }
                            android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                        }
                        else {
                            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                                android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                            }
                            else {
                                android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                            }
                        }
                    }
            );


    /**
     * Rebuilds the rows in place, then redraws them. If myApp is null, initDataset returns early
     * and the null pointer thrown while reaching the adapter is caught and printed.
     */
    public void refreshInformation() {
        initDataset();
        try {
            myApp.adapter_settingsVerified.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends back navigation through the toolbar back button's own click handler, so the listener
     * installed in setupToolbar must already be attached; otherwise the click does nothing.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;
        AppCompatImageButton toolbar_btn1 = (AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1);
        toolbar_btn1.performClick();
    }

    /**
     * Uses the framework android.media.ExifInterface constants, although the camera callback reads
     * the tag with the androidx class. ROTATE_90, 180 and 270 map to those degrees; NORMAL,
     * UNDEFINED and every flip or transpose value give 0, which rotate then treats as no rotation.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
