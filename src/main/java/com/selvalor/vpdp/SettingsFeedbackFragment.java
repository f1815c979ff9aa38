/*
 * Shows the settings feedback screen as a swipeable list, and backs up or restores the app's
 * "preferences" SharedPreferences file. onCreateView fills the application-wide item list through
 * initDataset. It then wires up the adapter, swipe controller, drag helper and pull-to-refresh,
 * and publishes the list, adapter and empty view on MyApplication. saveFile and openFile start
 * system document pickers through launchers registered when the fragment is constructed. Their
 * callbacks either serialize the whole preferences map into the chosen document, or copy a chosen
 * ".icp" file into the app's backup folder and write each restored entry back by type.
 * setupToolbar repurposes the activity's shared toolbar, and its first button is the one
 * doBackButton clicks.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A fragment representing a list of Items.
 */
public class SettingsFeedbackFragment extends Fragment implements OnStartDragListener {

    /**
     * Bundle keys that newInstance uses to store the two strings and that onCreate uses to read
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "SettingsFeedbackFragment";

    private String mParam1;
    private String mParam2;

    /**
     * Cast from getApplicationContext in onCreateView. It stays null until onCreateView runs with
     * an attached activity, and initDataset returns early while it is null.
     */
    private MyApplication myApp;
    /**
     * Handed to the adapter when the adapter is built, and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeContainer = null;
    /**
     * Built from swipeController in onCreateView. onStartDrag calls through it, so a drag can only
     * start after the view has been created.
     */
    private ItemTouchHelper mItemTouchHelper;
    private SettingsFeedbackSwipeController swipeController = null;
    private SettingsFeedbackRecyclerViewAdapter settings_adapter = null;
    /**
     * Handle to the same "preferences" file that writeFileContent backs up. The restore callback
     * writes through it, so a restore needs onCreateView to have run first.
     */
    private SharedPreferences sharedPref = null;
    /**
     * Made visible in place of the list when a swipe removal leaves the application list with no
     * items.
     */
    private TextView emptyTextView = null;

    private View viewFragment;

    /**
     * Replaced by displayProgressDlg each time it builds a new dialog.
     */
    private Dialog progressDialog = null;

    // registers a request to save a backup file.
    private ActivityResultLauncher<Intent> requestLauncherSaveFile = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The fragment result API requires registration during initialization, which is
                // why this launcher is a field initializer. Only RESULT_OK with a non-null result
                // intent leads to writeFileContent; every other code is just logged.
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultData = result.getData();
                    android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                    if(resultData != null) {
                        // write the settings to the selected document
                        writeFileContent(resultData.getData());
                    }
                }
                else if(result.getResultCode() == Activity.RESULT_CANCELED) {
                    android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                }
                else {
                    android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                }

    });

    // registers a request to open a backup file.
    private ActivityResultLauncher<Intent> requestLauncherOpenFile = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Restore only continues for RESULT_OK with a result intent. A fragment without an
                // activity stops before any file work is done.
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultData = result.getData();
                    if(resultData != null) {
                        if(getActivity() == null) {
                            return;
                        }
                        // copy the selected file into the app's backup folder, then restore the settings from it

                        String path = getActivity().getExternalFilesDir(null).getAbsolutePath()
                                + File.separator + "SelvaLor+"
                                + File.separator + "Backup";


                        // The picked file is first copied to this single fixed path under the
                        // app's external files directory, and the restore then reads that copy
                        // rather than the picked URI.
                        String strBackup = path + File.separator + DBAdapter.DATABASE_BACKUP_NAME;

                        File backupFile = new File(strBackup);

                        Log.linphone("20200531", "1403 ---- " );
                        try {
                            Uri uri = resultData.getData();
                            // FileUtil.from turns the content URI into a File, and the check below
                            // looks only at that file's name. For example, "settings.icp" passes,
                            // but "settings.ICP" or "settings.txt" gets the toast, because
                            // endsWith is case-sensitive.
                            File file = FileUtil.from(getActivity().getApplicationContext(), uri);
                            if(file.getName().endsWith(".icp")) {
                                Log.linphone("20200531", "1403 -- : " + uri.getPath());
                                Log.linphone("20200531", "1403 -- : " + file.getName());
                                Log.linphone("20200531", "1403 -- exists: " + file.exists());
                                Log.linphone("20200531", "1403 -- getTotalSpace: " + file.getTotalSpace());
                                Log.linphone("20200531", "1403 -- : " + backupFile.getName());
                                Log.linphone("20200531", "1403 -- : " + backupFile.getAbsolutePath());
                                Log.linphone("20200531", "1403 -- file: " + file.getAbsolutePath());
                                Log.linphone("20200531", "1403 -- file: " + file.getTotalSpace());
                                Log.linphone("20200531", "1403 -- backupFile: " + backupFile.getTotalSpace() );
                                // An exception from FileUtil.from or from the copy goes to the
                                // outer catch, so no preference is changed.
                                DBAdapter.copyFile(file, backupFile);

                                // read objects
                                Map<String, ?> user_settings = new HashMap<>();
                                // user_settings starts as an empty map. If opening or reading the
                                // copy fails, the inner catch leaves it empty and the loop below
                                // changes nothing.
                                FileInputStream inputStream = null;
                                try {
                                    inputStream = new FileInputStream(backupFile);
                                    // resolveClass is called for every class descriptor in the
                                    // stream, superclasses included. Any class that
                                    // isPreferenceBackupClass rejects makes readObject throw
                                    // InvalidClassException, and the restore falls back to the
                                    // empty map.
                                    ObjectInputStream obj_in = new ObjectInputStream(inputStream) {
                                        @Override
                                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                            if (!isPreferenceBackupClass(desc.getName())) {
                                                throw new InvalidClassException(desc.getName(), "Unexpected class in settings backup");
                                            }
                                            return super.resolveClass(desc);
                                        }
                                    };
                                    // Only the first object in the stream is read and cast to a
                                    // map. A stream whose first object is an allowed non-map, such
                                    // as a String, fails the cast and also leaves the map empty.
                                    user_settings = (Map<String, ?>) obj_in.readObject();

                                    android.util.Log.d("20200922", "userSettings size(): " + user_settings.size());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // set the user settings
                                for (Map.Entry<String, ?> entry : user_settings.entrySet()) {
                                    // Each entry is written with the putter that matches its
                                    // runtime type, through its own editor and apply call, so
                                    // entries are applied one at a time. Keys present in the
                                    // preferences but missing from the backup are left unchanged.
                                    String userKey = entry.getKey();
                                    Object value = entry.getValue();

                                    if (value instanceof Boolean) {
                                        Log.cwd(TAG, "20230428 11 - Boolean - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean(userKey, (Boolean)value);
                                        editor.apply();
                                    } else if (value instanceof Integer) {
                                        Log.cwd(TAG, "20230428 11 - Integer - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putInt(userKey, (Integer)value);
                                        editor.apply();
                                    } else if (value instanceof String) {
                                        Log.cwd(TAG, "20230428 11 - String - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString(userKey, (String)value);
                                        editor.apply();
                                    } else if (value instanceof Long) {
                                        Log.cwd(TAG, "20230428 11 - Long - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putLong(userKey, (Long)value);
                                        editor.apply();
                                    } else if (value instanceof Float) {
                                        Log.cwd(TAG, "20230428 11 - Float - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putFloat(userKey, (Float)value);
                                        editor.apply();
                                    } else if (value instanceof Set) {
                                        Log.cwd(TAG, "20230428 11 - StringSet - key: " + value);

                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putStringSet(userKey, (Set<String>)value);
                                        editor.apply();
                                    } else {
                                        Log.cwd(TAG, "20230428 11 - Unknown - key: " + value);
                                    }
                                }

                            }
                            else {
                                // Shown for any picked file whose name lacks the ".icp" ending;
                                // nothing is copied or restored.
                                Toast.makeText(getActivity().getApplicationContext(), "It is not a valid file.", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // A failure in the URI conversion, the copy or the restore loop is
                            // printed and ends the callback. Entries already applied before the
                            // failure stay applied.
                            e.printStackTrace();
                        }
                    }
                }
                else if(result.getResultCode() == Activity.RESULT_CANCELED) {
                    android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                }
                else {
                    android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                }

    });

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SettingsFeedbackFragment() {
    }

    // classes that a serialized SharedPreferences map may contain
    private static boolean isPreferenceBackupClass(String name) {
        // Matches the exact binary class name. java.lang.Number is listed because deserializing an
        // Integer, Long or Float also resolves its superclass. Every other name, including
        // java.lang.Double, array names and other map classes, returns false.
        switch (name) {
            case "java.util.HashMap":
            case "java.util.HashSet":
            case "java.lang.String":
            case "java.lang.Boolean":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Float":
            case "java.lang.Number":
                return true;
            default:
                return false;
        }
    }

    /**
     * Rebuilds the application-wide list in place, clearing it if it exists or creating it if not,
     * so the same list object that the adapter was built with is kept. If MainActivity.instance()
     * or myApp is null, it returns without touching the list.
     */
    private void initDataset() {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        if(myApp == null) {
            return;
        }

        if(myApp.settingsFeedbackListItemsArrayList == null) {
            myApp.settingsFeedbackListItemsArrayList = new ArrayList<SettingsFeedbackListItems>();
        }
        else {
            myApp.settingsFeedbackListItemsArrayList.clear();
        }

        // Titles are fixed text, and every row gets an empty detail and a selection flag of 0.
        // Each index equals the row's position in the list.
        myApp.settingsFeedbackListItemsArrayList.add(new SettingsFeedbackListItems((long) 0, "Review on the Play Store", "", 0));
        myApp.settingsFeedbackListItemsArrayList.add(new SettingsFeedbackListItems((long) 1, "Report an Issue", "", 0));

        // check for developer mode
        if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // A release build therefore shows two rows and a debuggable build shows four; backup
            // and restore are only offered in debuggable builds.
            myApp.settingsFeedbackListItemsArrayList.add(new SettingsFeedbackListItems((long) 2, "Back Up Settings", "", 0));
            myApp.settingsFeedbackListItemsArrayList.add(new SettingsFeedbackListItems((long) 3, "Restore Settings", "", 0));
        }
    }

    @SuppressWarnings("unused")
    public static SettingsFeedbackFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle, which the fragment manager keeps across
        // re-creation, and onCreate copies them back out.
        SettingsFeedbackFragment fragment = new SettingsFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, for example after using the empty constructor, mParam1 and
        // mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container, since the fragment manager attaches it.
        // Without an activity the bare view is returned, and myApp, sharedPref, the adapter and
        // mItemTouchHelper stay null.
        viewFragment = inflater.inflate(R.layout.fragment_settings_feedback, container, false);

        if(getActivity() == null) {
            return viewFragment;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.settingsFeedbackFragment = this;

        // Same private file name that writeFileContent reads, so backup and restore cover exactly
        // this one preferences file.
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Changes views that belong to the activity, not to this fragment's layout.
        setupToolbar();

        // Set up the empty text view.
        emptyTextView = viewFragment.findViewById(R.id.empty);

        // Lookup SwipeRefreshLayout
        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // initDataset clears the list again itself, but when MainActivity.instance() is null
            // it returns early. In that case step 1 leaves the list empty after the refresh.
            @Override
            public void onRefresh() {
                //1. Clearing listview/arraylist mItems
                if(myApp.settingsFeedbackListItemsArrayList != null) {
                    myApp.settingsFeedbackListItemsArrayList.clear();
                }

                // 2. Update the adapter
                settings_adapter.notifyDataSetChanged();

                // 3. Rebuild the list items
                initDataset();

                // 4. Reset the refresh indicator
                swipeContainer.setRefreshing(false);

                // 5. Update the adapter again
                settings_adapter.notifyDataSetChanged();
            }
        });

        // Configure refresh colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs before the adapter is built so the adapter receives the filled list. If the list
        // was never created and initDataset returned early, the adapter is given null.
        initDataset();
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(viewFragment.getContext());

        settings_adapter = new SettingsFeedbackRecyclerViewAdapter(myApp.settingsFeedbackListItemsArrayList, mListener, this);

        final RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(settings_adapter);

        // store references in the application object
        myApp.recyclerView_settingsFeedback = recyclerView;
        myApp.adapter_settingsFeedback = settings_adapter;
        myApp.emptyView_settingsFeedback = emptyTextView;

        // setOnScrollChangeListener requires at least Marshmallow
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener only logs when the list reaches its top or end.
            joeRecyclerScrollChange(myApp.recyclerView_settingsFeedback);
        }

        // Create new SettingsFeedbackSwipeController that receives callbacks from the
        // SettingsFeedbackSwipeController click to delete an object.
        swipeController = new SettingsFeedbackSwipeController(new SettingsFeedbackSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                // Removes the row from the adapter's own item list, then rebinds the rows from
                // that position onward so their positions are refreshed. The count passed is
                // getItemCount after the removal.
                android.util.Log.d(TAG, "onRightClicked");

                // remove the item and notify the adapter of the removal and the changed range
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                // Visibility follows the size of the application list, not the adapter: one or
                // more items keeps the list shown, zero shows the empty text instead.
                if(myApp.settingsFeedbackListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_settingsFeedback.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsFeedback.setVisibility(View.GONE);
                }
                else {
                    myApp.recyclerView_settingsFeedback.setVisibility(View.GONE);
                    myApp.emptyView_settingsFeedback.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // This single helper handles both the swipe callbacks and the drags requested through
        // onStartDrag.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsFeedback);
        mItemTouchHelper = itemTouchhelper;

        // ItemDecoration.onDraw runs on every RecyclerView draw, before the item views are drawn,
        // so whatever the swipe controller paints appears beneath the rows.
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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every time the fragment starts, the activity's top toolbar and bottom navigation are
        // made visible; nothing happens if MainActivity.instance() is null.
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toolbar top_toolbar;
                top_toolbar = ma.findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.VISIBLE);
                final BottomNavigationView navView;
                navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * All views here are looked up in the activity, so these ids must exist in its layout.
     * Containers 1 and 4 are shown and 2 and 3 are removed. Buttons 2 to 4 are set INVISIBLE, so
     * they keep their space.
     */
    public void setupToolbar() {
        if(getActivity() == null) {
            return;
        }

        final AppCompatTextView toolbar_title1;
        toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_settings_feedback);

        final LinearLayout linearlayout_toolbar_btn1;
        linearlayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);
        final LinearLayout linearlayout_toolbar_btn2;
        linearlayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);
        final LinearLayout linearlayout_toolbar_btn3;
        linearlayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);
        final LinearLayout linearlayout_toolbar_btn4;
        linearlayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton backButton = getActivity().findViewById(R.id.toolbar_btn1);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_back_indicator_001);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Removes whatever fragment occupies nav_host_fragment, then pops the back stack
                // only if it has entries. Each step catches and prints its own exception, so a
                // failure in one does not stop the other.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                if (fragment != null) {
                    try {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state, where commit would throw.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Integer fragmentCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if (fragmentCount > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the settings fragment is registered on myApp, its toolbar is set up again.
                // Otherwise the settings tab is selected in the bottom navigation, unless
                // MainActivity.instance() is null.
                if (myApp.settingsFragment != null) {
                    myApp.settingsFragment.setupToolbar();
                }
                else {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }

                    final BottomNavigationView navView;
                    navView = ma.findViewById(R.id.nav_view);
                    navView.setSelectedItemId(R.id.navigation_settings);
                }
            }
        });


        final AppCompatImageButton btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        btn2.setVisibility(View.INVISIBLE);

        final AppCompatImageButton btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        btn3.setVisibility(View.INVISIBLE);
        final AppCompatButton btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        btn4.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Relies on onCreateView having created mItemTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void onButtonPressed(Uri uri) {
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

    public void displayProgressDlg() {
        // Each call builds and shows a new dialog from the progress layout and replaces the
        // reference in progressDialog. It needs an attached activity because getActivity() is used
        // without a check. Exceptions while building or showing are printed, and then no dialog
        // appears.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(getActivity());
                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Pass null as the parent view because its going in the dialog layout
                    progressDialogBuilder.setView(inflater.inflate(R.layout.progress, null));
                    progressDialog = progressDialogBuilder.create();
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void joeRecyclerScrollChange(RecyclerView rv)
    {
        rv.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange( View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // canScrollVertically(-1) is false at the top, and canScrollVertically(1) is false
                // at the end. For a list short enough to fit on screen, both are false, and only
                // "Top of list" is logged because the first branch wins.
                if (!rv.canScrollVertically(-1))
                {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!rv.canScrollVertically(1))
                {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    public void saveFile() {
        // ACTION_CREATE_DOCUMENT lets the user choose where to create the file. The MIME type and
        // suggested name are passed along, and the result goes to requestLauncherSaveFile.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/vnd.sqlite");

        Date now = new Date();
        // The pattern gives month, day, four-digit year, a 12-hour time with seconds and an AM/PM
        // marker, so two backups made in the same second get the same suggested name.
        String saveFileName = "selvalor_settings_backup_"
                + new SimpleDateFormat("MMddyyyy_hhmmss_a", Locale.getDefault()).format(now)
                + ".icp"    // custom extension for the settings backup file
                ;

        // Only a suggested name, which the user can change. The restore path later accepts a file
        // only if its resolved name still ends in ".icp".
        intent.putExtra(Intent.EXTRA_TITLE, saveFileName);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        requestLauncherSaveFile.launch(intent);
    }

    private void writeFileContent(Uri uri) {
        if(getActivity() == null) {
            return;
        }

        // getAll returns every entry in the file, and the whole map is written as a single object.
        // The restore callback therefore reads just one object and casts it to a map.
        Map<String, ?> prefsMap = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll();

        android.util.Log.d("20200922", "preferences size(): " + prefsMap.size());

        // This loop only logs each value's type and does not change what gets written.
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Boolean) {
                Log.cwd(TAG, "20230428 11 save - Boolean - key: " + value);
            }
            else if (value instanceof Integer) {
                Log.cwd(TAG, "20230428 11 save - Integer - key: " + value);
            }
            else if (value instanceof String) {
                Log.cwd(TAG, "20230428 11 save - String - key: " + value);
            }
            else if (value instanceof Long) {
                Log.cwd(TAG, "20230428 11 save - Long - key: " + value);
            }
            else {
                Log.cwd(TAG, "20230428 11 save - Unknown - key: " + value);
            }
        }

        // serialize the preferences map into the selected document
        try {
            // Opens the chosen document for writing. An exception here reaches the outer catch,
            // and nothing is written.
            ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream oos = null;

            try {
                fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                oos = new ObjectOutputStream(fileOutputStream);
                oos.writeObject(prefsMap);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // flush the object stream before the underlying file stream is closed
                    if (oos != null) {
                        oos.flush();
                        oos.close();
                    }
                    if(fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    // ignore failures while closing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // opens a file picker to choose a settings backup to restore
    public void openFile() {
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        // popup a dialog to select the file
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");

        Intent intent = Intent.createChooser(chooseFile, "Choose a file");
        requestLauncherOpenFile.launch(intent);
    }

    public void doBackButton() {
        // Performs a click on toolbar_btn1, which runs the back handler that setupToolbar
        // installed there; nothing happens if MainActivity.instance() is null.
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        final AppCompatImageButton btn1;
        btn1 = ma.findViewById(R.id.toolbar_btn1);
        btn1.performClick();
    }
}
