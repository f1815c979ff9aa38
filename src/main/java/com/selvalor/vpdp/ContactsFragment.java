/*
 * Shows the device's contacts as one flat list of rows: a Favorites header, the favorite numbers,
 * then contacts grouped under upper-case letter headers. AsyncTask_ReadContacts_contacts reads the
 * contacts provider off the main thread, rebuilds myApp.contactsListItemsArrayList and
 * contactsListItemsStarArrayList in place, and saves them as JSON in preferences; getList restores
 * them on a later start. Those two lists, the adapter, the recycler view and the empty view all
 * live on MyApplication, so the read task, swipe-to-delete, search and onStart all edit the same
 * objects. initDataset and updateContacts check myApp.bContactsAsyncTaskFlag so they do not start
 * a second read while one runs. onCreateView must run first, because it sets myApp and sharedPref,
 * which most other methods use.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvalor.vpdp.linphone.LinphoneManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.core.LinphoneCall;

public class ContactsFragment extends Fragment implements OnStartDragListener {
    private static final String TAG = ContactsFragment.class.getSimpleName();
    /**
     * Created in onCreateView around swipeController, and onStartDrag hands drags to it. It stays
     * null until the view has been built past that point.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Passed to the adapter as its row-interaction callback, and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Application object, set in onCreateView. It holds the contact lists and the views that this
     * fragment, its tasks and other screens share. It is null until then, so any method that reads
     * it depends on onCreateView having run.
     */
    private MyApplication myApp = null;
    /**
     * The "preferences" file. It holds the sort and name-format choices, the favorites string, the
     * saved JSON lists and the one-time navigation flags.
     */
    private SharedPreferences sharedPref = null;
    private SharedPreferences sharedPrefOthers = null;
    private View viewFragment;

    private TextView serialCode = null;
    private TextView channelID = null;
    private TextView emptyTextView = null;
    private SwipeRefreshLayout swipeContainer = null;
    private ContactsSwipeController swipeController = null;
    private ContactsRecyclerViewAdapter contacts_adapter = null;

    public SearchView searchView = null;
    public Button searchViewCancel = null;
    /**
     * Set to true by method() each time the list is scrolled to its bottom.
     */
    private boolean loadmore = true;
    public ContentLoadingProgressBar progressBar = null;
    /**
     * The read task that initDataset starts. onStart reads its status to show or hide the progress
     * bar, and the task's own onPostExecute sets it back to null. Tasks that fetchTimelineAsync
     * starts are not stored here.
     */
    public AsyncTask_ReadContacts_contacts asyncTask_readContacts_contacts = null;
    /**
     * True from a read task's onPreExecute until its onPostExecute.
     */
    public boolean bUpdateContacts = false;
    /**
     * The dialog that displayProgressDlg shows and that dismissProgressDlg closes and clears.
     */
    private Dialog progressDialog = null;
    /**
     * Holds the sort and name-format dialog once showAlertDialogContactDisplay has shown it, so
     * the dialog can still be reached after that method returns.
     */
    public AlertDialog dialogSortNameFormat;

    /**
     * Chooses how to fill the list when the view is built. A null or empty app list is first
     * filled from the saved JSON through getList. A list with more than one row is used as it is:
     * the progress bar is hidden and nothing is read. Otherwise, unless a read is already flagged
     * as running, the list is filled in one of two ways. An empty list starts a read task, but
     * only when READ_CONTACTS is granted. A non-empty list is cleared and reloaded by
     * fetchTimelineAsync.
     */
    private void initDataset() {
        android.util.Log.d(TAG, "20210713 20210519 20200921 initDataset()");
        if (myApp.contactsListItemsArrayList == null) {
            myApp.contactsListItemsArrayList = new ArrayList<>();
            myApp.contactsListItemsStarArrayList = new ArrayList<>();
            getList();
        } else if (myApp.contactsListItemsArrayList.size() == 0) {
            getList();
            if (myApp.contactsListItemsArrayList == null) {
                myApp.contactsListItemsArrayList = new ArrayList<>();
                myApp.contactsListItemsStarArrayList = new ArrayList<>();
            }
        } else {
            // Only more than one row counts as a usable cache. A list of exactly one row continues
            // below and, since it is not empty, is reloaded through fetchTimelineAsync.
            if (myApp.contactsListItemsArrayList.size() > 1) {

                // progressBar is a view, so it is touched through runOnUiThread. When the caller
                // is already on the main thread, the Runnable runs at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.hide();
                    }
                });
                return;
            }
        }

        android.util.Log.d("20200921", "0044 - myApp.bContactsAsyncTaskFlag : " + myApp.bContactsAsyncTaskFlag);
        // A read task already in progress will refill the shared list itself, so nothing more is
        // started here.
        if (myApp.bContactsAsyncTaskFlag) {
            return;
        }
        if (myApp.contactsListItemsArrayList.size() == 0) {
            if (getActivity() != null) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    android.util.Log.d(TAG, "20210519 20200921 0004 - AsyncTask_ReadContacts_contacts().execute()");
                    // At most one task is started from here. If one is already stored, whatever
                    // its status, no new task is started and the branches below only log.
                    if (asyncTask_readContacts_contacts == null) {
                        android.util.Log.d(TAG, "20210519 20200921 0011 - asyncTask_readContacts_contacts == null");
                        asyncTask_readContacts_contacts = new AsyncTask_ReadContacts_contacts();
                        asyncTask_readContacts_contacts.execute("");
                    } else {
                        android.util.Log.d(TAG, "20210519 202009210011 - asyncTask_readContacts_contacts != null");
                        if (asyncTask_readContacts_contacts.getStatus() == AsyncTask.Status.RUNNING) {
                            android.util.Log.d("20200921", "0012 - ==AsyncTask.Status.RUNNING ");
                        } else {
                            android.util.Log.d(TAG, "20210519 20200921 0012 - !=AsyncTask.Status.RUNNING ");
                        }
                    }
                }
            }
        } else {
            // The list has rows here, either restored by getList in the null branch or the single
            // row that fell through above. fetchTimelineAsync clears them and starts a fresh read.
            fetchTimelineAsync(0);
            if (progressBar != null) {
                progressBar.hide();
            }
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactsFragment() {
    }

    /**
     * Builds a fragment with no arguments attached.
     */
    public static ContactsFragment newInstance(int columnCount) {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and wires everything that works on the shared list: pull-to-refresh, the
     * recycler view and adapter, swipe-to-delete, search and the cancel button. If there is no
     * activity or no MainActivity instance, it returns the bare inflated view with none of that
     * wired and with myApp still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        viewFragment = view;

        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // Registered on the application so the read task and other screens can reach this
        // fragment.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.contactsFragment = this;
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        emptyTextView = viewFragment.findViewById(R.id.empty);

        progressBar = view.findViewById(R.id.progressBar);
        // Published so the read task can show and hide the bar. onPreExecute falls back to this
        // fragment's field if the application copy is still null.
        myApp.contactsFragmentProgressBar = progressBar;

        setupToolbar();

        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the list and reads the provider again. The spinner is
                // stopped by the read task's onPostExecute.
                fetchTimelineAsync(0);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        android.util.Log.d(TAG, "20210519 20200921 01000 - initDataset()");
        // Runs before the adapter is built because getList inside it can replace
        // myApp.contactsListItemsArrayList with a new list. The adapter below is handed whichever
        // list myApp holds at that moment.
        initDataset();

        IndexFastScrollRecyclerView recyclerView = viewFragment.findViewById(R.id.fast_scroller_recycler);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once no more content lies below the visible
                // rows.
                if (!recyclerView.canScrollVertically(1)) {
                    method();
                    android.util.Log.d("20200514", "loadMore()");
                }
            }
        });
        MainActivity activity = MainActivity.instance();
        // MainActivity.instance() was checked as non-null above; it serves as the layout manager's
        // context.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));


        ContactsRecyclerViewAdapter adapter;

        // Sets the adapter for this view.
        adapter = new ContactsRecyclerViewAdapter(myApp.contactsListItemsArrayList, mListener, this);
        // The search and swipe listeners attached below reach the adapter through this field.
        contacts_adapter = adapter;
        // If setAdapter throws, the view is returned with no swipe, search or cancel handling
        // attached.
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception error) {
            error.printStackTrace();
            return viewFragment;
        }

        // Published for the read tasks and for the delete handler. They notify the adapter and
        // switch visibility through myApp rather than through this fragment.
        myApp.recyclerView_contacts = recyclerView;
        myApp.adapter_contacts = contacts_adapter;
        myApp.emptyView_contacts = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23, which is why the version is
        // checked.
        if (Build.VERSION.SDK_INT >= 23) {
            // For API level 23+
            joeRecyclerScrollChange(myApp.recyclerView_contacts);
        }

        // Swiping a row reveals a right-side button. Tapping it asks for confirmation, then
        // deletes that row's record and removes the row from the adapter.
        swipeController = new ContactsSwipeController(new ContactsSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");

                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(getString(R.string.dialog_delete_selected_title));
                builder.setMessage(getString(R.string.dialog_delete_selected_message));
                // Add the buttons
                builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
// User clicked OK button
                        dialog.dismiss();
                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }
                        // The record is deleted from the favorites table by matching its h_index
                        // column against the row's getIndex().
                        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_FAVORITES);
                        db.open();
                        String columnName = "h_index";
                        // The position indexes the adapter's mItems, which holds the rows as
                        // shown, filtered or not.
                        db.deleteTableNoKeepFlag(columnName, contacts_adapter.mItems.get(position).getIndex());
                        // VACUUM rebuilds the SQLite file so the space freed by the delete is
                        // given back.
                        db.execSQL("VACUUM");
                        myApp.adapter_contacts.notifyDataSetChanged();
                        db.close();
                        // The adapter's mItems is edited directly. notifyItemRemoved animates the
                        // removal, and notifyItemRangeChanged rebinds the rows from that position
                        // onward so their positions stay current.
                        contacts_adapter.mItems.remove(position);
                        contacts_adapter.notifyItemRemoved(position);
                        contacts_adapter.notifyItemRangeChanged(position, contacts_adapter.getItemCount());

                        // The visibility choice here follows the shared app list, not the
                        // adapter's mItems.
                        if (myApp.contactsListItemsArrayList.size() >= 1) {
                            myApp.recyclerView_contacts.setVisibility(View.VISIBLE);
                            myApp.emptyView_contacts.setVisibility(View.GONE);
                        } else {
                            myApp.recyclerView_contacts.setVisibility(View.GONE);
                            myApp.emptyView_contacts.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The neutral button only closes the dialog; the database and the list are left as
                // they were.
                builder.setNeutralButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
// User cancelled the dialog
                        dialog.dismiss();
                    }
                });

// Create the AlertDialog
                try {
                    // create or show can throw, for example when the activity's window is already
                    // gone. The error is only printed.
                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception error) {
                    error.printStackTrace();
                    return;
                }
            }
        });

        // The helper passes swipe gestures to swipeController and is kept in mItemTouchHelper for
        // onStartDrag.
        ItemTouchHelper itemTouchhelper = mItemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_contacts);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Lets the controller draw its swipe buttons each time the list redraws.
                swipeController.onDraw(c);
            }
        });

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The search_view comes from this fragment's layout, while its searchable configuration
        // comes from the host activity's component.
        searchView = (SearchView) viewFragment.findViewById(R.id.search_view);


        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lifts SearchView's default width limit so the view can fill its
        // container. setIconifiedByDefault(false) keeps the text field open instead of showing a
        // single icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint("Search Here");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                android.util.Log.d("20200513", "onQueryTextSubmit");
                // Both submitting and typing run the adapter's filter. Returning false lets
                // SearchView carry out its default submit action.
                contacts_adapter.getFilter().filter(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                android.util.Log.d("20200513", "onQueryTextChange : " + newText);

                // An empty or blank query does not filter. Instead it restores mItems from
                // mItemsOrig, the snapshot taken when the search was opened.
                if (newText == null || newText.trim().isEmpty()) {
                    if (contacts_adapter.mItems == null) {
                        contacts_adapter.mItems = new ArrayList<>();
                        if (contacts_adapter.mItemsOrig != null) {
                            contacts_adapter.mItems.addAll(contacts_adapter.mItemsOrig);
                        }
                    } else {
                        contacts_adapter.mItems.clear();
                        // mItems gets a new list either way, so it never shares a list object with
                        // the mItemsOrig snapshot it was copied from.
                        contacts_adapter.mItems = new ArrayList<>();
                        if (contacts_adapter.mItemsOrig != null) {
                            contacts_adapter.mItems.addAll(contacts_adapter.mItemsOrig);
                        }
                    }
                    contacts_adapter.notifyDataSetChanged();
                    return false;
                }

                contacts_adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Closing the search restores the snapshot. Returning false lets SearchView clear its text
        // and collapse as it does by default.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                android.util.Log.d("20200513", "searchView.setOnCloseListener");
                if (contacts_adapter.mItems == null) {
                    contacts_adapter.mItems = new ArrayList<>();
                    if (contacts_adapter.mItemsOrig != null) {
                        contacts_adapter.mItems.addAll(contacts_adapter.mItemsOrig);
                    }
                } else {
                    contacts_adapter.mItems.clear();
                    contacts_adapter.mItems = new ArrayList<>();
                    if (contacts_adapter.mItemsOrig != null) {
                        contacts_adapter.mItems.addAll(contacts_adapter.mItemsOrig);
                    }
                }
                contacts_adapter.notifyDataSetChanged();
                return false;
            }
        });

        // Opening the search copies the current mItems into mItemsOrig. The blank-query and close
        // handlers restore from this copy.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewCancel.setVisibility(View.VISIBLE);

                android.util.Log.d("20200513", "setOnSearchClickListener");
                if (contacts_adapter.mItemsOrig == null) {
                    contacts_adapter.mItemsOrig = new ArrayList<>();
                    if (contacts_adapter.mItems != null) {
                        contacts_adapter.mItemsOrig.addAll(contacts_adapter.mItems);
                    }
                } else {
                    contacts_adapter.mItemsOrig.clear();
                    contacts_adapter.mItemsOrig = new ArrayList<>();
                    if (contacts_adapter.mItems != null) {
                        contacts_adapter.mItemsOrig.addAll(contacts_adapter.mItems);
                    }
                }
                contacts_adapter.notifyDataSetChanged();
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                android.util.Log.d("20200513", "setOnQueryTextFocusChangeListener 001");
                // ma is the MainActivity instance captured when the view was created.
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                // The bottom navigation is hidden while the search field has focus and shown again
                // when it loses focus.
                if (hasFocus) {
                    navView.setVisibility(View.GONE);

                    // When focus arrives, the cancel button appears only if the query is still
                    // empty.
                    if (searchView.getQuery().toString().length() == 0) {
                        searchViewCancel.setVisibility(View.VISIBLE);
                        android.util.Log.d("20200513", "setOnQueryTextFocusChangeListener 002");
                    }
                } else {
                    navView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Assigned after the listeners above that use it. Those listeners only run on user
        // interaction, and by then this field is set.
        searchViewCancel = viewFragment.findViewById(R.id.imageButton_searchCancel);
        searchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button collapses the search and refills mItems from the shared app
                // list, not from the mItemsOrig snapshot. Any reload that finished while searching
                // therefore shows up.
                searchViewVisibility(false);

                if (contacts_adapter.mItems == null) {
                    contacts_adapter.mItems = new ArrayList<>();
                    if (myApp.contactsListItemsArrayList != null) {
                        contacts_adapter.mItems.addAll(myApp.contactsListItemsArrayList);
                    }
                } else {
                    contacts_adapter.mItems.clear();
                    contacts_adapter.mItems = new ArrayList<>();
                    if (myApp.contactsListItemsArrayList != null) {
                        contacts_adapter.mItems.addAll(myApp.contactsListItemsArrayList);
                    }
                }
                contacts_adapter.notifyDataSetChanged();
            }
        });

        // ADJUST_PAN moves the window up when the keyboard opens instead of resizing the layout.
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // One-time flag: it is reset before the bottom navigation switches to the recents tab, so
        // the redirect happens only once per setting of the flag.
        if (sharedPref.getBoolean("CALL_END_ACITIVITY_RESTART", false)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("CALL_END_ACITIVITY_RESTART", false);
            editor.apply();
            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
            navView.setSelectedItemId(R.id.navigation_recents);
        }

        return viewFragment;
    }


    private void method() {
        loadmore = true;
    }

    /**
     * Passing true only shows the cancel button. Passing false iconifies the search view, removes
     * its focus and hides the button.
     */
    public void searchViewVisibility(Boolean visibility) {
        if (visibility) {
            searchViewCancel.setVisibility(View.VISIBLE);
        } else {
            searchView.setIconified(true);
            searchView.clearFocus();
            searchViewCancel.setVisibility(View.GONE);
        }
    }


    /**
     * Reads one ContactModel for each contact that has a phone number, in the chosen sort order.
     * It returns an empty list when the context or MainActivity is missing or READ_CONTACTS is not
     * granted. Only the first phone row of each contact is used. A contact with three numbers
     * therefore yields one model, holding whichever number the phone query returns first.
     */
    public List<ContactModel> getContacts(Context context) {
        List<ContactModel> list = new ArrayList<>();

        if (context == null) {
            return list;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return list;
        }

        if (ContextCompat.checkSelfPermission(ma,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return list;
        }

        ContentResolver contentResolver = context.getContentResolver();

        // KEY_CONTACT_SORT_BY is compared, ignoring case, with the localised first-name and
        // last-name strings. Last name gives index_sort 1. Any other stored value is rewritten to
        // first name and treated as 0.
        int index_sort = 0;
        if (!(sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.first_name))) {
            if ((sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.last_name))) {
                index_sort = 1;
            } else {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
                editor.apply();
            }
        }

        // SORT_KEY_PRIMARY and SORT_KEY_ALTERNATIVE are the "sort_key" and "sort_key_alt" columns.
        // This order therefore matches the sortByPrimary or sortByAlternative values that the read
        // task uses for its letter headers.
        String str_order = "sort_key ASC";
        if (index_sort == 0) {
            str_order = "sort_key ASC";//from A-Z
        } else {
            str_order = "sort_key_alt ASC";
        }

        // The same rule applies to KEY_CONTACT_NAME_FORMAT. Last name first gives 1. An unknown
        // value, or any exception while reading it, resets the preference to first name first and
        // keeps 0.
        int index_name_format = 0;
        try {
            if (!(sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))).equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                if ((sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))).equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                    index_name_format = 1;
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                    editor.apply();
                }
            }
        } catch (Exception error) {
            error.printStackTrace();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
            editor.apply();
        }


        // A null projection returns every contact column. The selection keeps only contacts with
        // at least one phone number.
        Cursor cursor = contentResolver
                .query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, str_order);

        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {

                do {
                    String id = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    int hasPhone = cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone > 0) {
                        // A second query for each contact fetches its phone data rows by
                        // CONTACT_ID.
                        Cursor pCursor = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        // The photo is decoded once per contact, and the stream is closed right
                        // after decoding. A contact without a photo leaves photo null.
                        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));

                        // The URI of the contact's photo sub-directory, stored on the model as
                        // photoURI.
                        Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));
                        Uri photoUri = Uri.withAppendedPath(personUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                        Bitmap photo = null;
                        if (inputStream != null) {
                            photo = BitmapFactory.decodeStream(inputStream);
                            try {
                                inputStream.close();
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        }
                        if (pCursor != null) {
                            if (pCursor.moveToFirst()) {

                                ContactModel model = new ContactModel();

                                int phoneType = pCursor.getInt(pCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                // The type label is first computed with an empty custom label,
                                // then recomputed with the row's LABEL column. If that second read
                                // throws, the empty-label version is used again.
                                CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                        context.getResources(),
                                        phoneType,
                                        "");

                                try {
                                    type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                            context.getResources(),
                                            pCursor.getInt(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                            pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))
                                    );
                                } catch (Exception error) {
                                    error.printStackTrace();

                                    type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                            context.getResources(),
                                            phoneType,
                                            ""
                                    );
                                }


                                model.id = id;
                                // DISPLAY_NAME is used for first name first, and
                                // DISPLAY_NAME_ALTERNATIVE, the provider's alternative name
                                // ordering, for index_name_format 1.
                                if (index_name_format == 0) {
                                    model.name = cursor.getString(
                                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                } else {
                                    model.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
                                }
                                model.sortByPrimary = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));

                                model.sortByAlternative = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));

                                // The number is kept as the provider stores it, separators
                                // included. getContact123 strips them instead.
                                model.mobileNumber = pCursor.getString(pCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                model.type = (String) type;

                                model.photo = photo;

                                model.photoURI = photoUri;

                                list.add(model);
                            }

                            pCursor.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }


        return list;
    }


    /**
     * Returns one ContactModel for each phone row of the given contact id, with separators removed
     * by stripSeparators, so "555-0100" becomes "5550100". It returns an empty list when
     * MainActivity is missing or the query finds no rows. Favorite numbers are matched against
     * these stripped numbers.
     */
    public ArrayList<ContactModel> getContact123(Context context, String id_str) {

        ArrayList<ContactModel> list = new ArrayList<>();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return list;
        }

        String id = id_str;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor pCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id}, null);


        // Same name-format rule and reset as in getContacts.
        int index_name_format = 0;
        try {
            if (!(sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))).equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                if ((sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))).equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                    index_name_format = 1;
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                    editor.apply();
                }
            }
        } catch (Exception error) {
            error.printStackTrace();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
            editor.apply();
        }

        if (pCursor != null) {


            if (pCursor.moveToFirst()) {

                do {
                    ContactModel model = new ContactModel();
                    Bitmap photo = null;
                    if (id != null) {
                        InputStream in;
                        try {
                            // The photo is read only when the id parses to a positive number. The
                            // stream is closed after decoding.
                            if (Long.valueOf(id) > 0) {
                                in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id)));
                                if (in != null) {
                                    photo = BitmapFactory.decodeStream(in);
                                    in.close();
                                }
                            }
                        } catch (IOException error) {
                            error.printStackTrace();
                        }
                    }

                    int phoneType = pCursor.getInt(pCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            context.getResources(),
                            phoneType,
                            "");

                    try {
                        type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                pCursor.getInt(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))
                        );
                    } catch (Exception error) {
                        error.printStackTrace();

                        type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                phoneType,
                                ""
                        );
                    }

                    String phoneNo = pCursor.getString(pCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNo = PhoneNumberUtils.stripSeparators(phoneNo);

                    model.id = id;
                    if (index_name_format == 0) {
                        // Phone data rows carry the contact's display name and sort-key columns.
                        // The name and sort keys therefore come from the phone cursor here rather
                        // than from a contacts cursor.
                        model.name = pCursor.getString(
                                pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    } else {
                        model.name = pCursor.getString(
                                pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                    }

                    model.sortByPrimary = pCursor.getString(
                            pCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));

                    model.sortByAlternative = pCursor.getString(
                            pCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));
                    model.mobileNumber = phoneNo;
                    model.type = (String) type;
                    model.photo = photo;

                    list.add(model);
                } while (pCursor.moveToNext());
            }

            pCursor.close();
        }


        return list;
    }

    /**
     * Looks the number up with PhoneLookup and returns that contact's photo. It returns the gray
     * account icon when no contact matches or the contact has no photo. When several contacts
     * match, the loop keeps the last row's _ID.
     */
    public Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_gray);
        if (contactId != null) {
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException error) {
                error.printStackTrace();
            }
        }

        return photo;
    }

    /**
     * Reloads only when no read is flagged as running; otherwise the running read already
     * refreshes the list.
     */
    public void updateContacts() {

        Log.cwd(TAG, "20210812 03 - updateContacts()");
        if (myApp.bContactsAsyncTaskFlag) {
            Log.cwd(TAG, "20230419 20210812 03 - updateContacts() : myApp.bContactsAsyncTaskFlag : true");
        } else {
            Log.cwd(TAG, "20230419 20210812 03 - updateContacts() : myApp.bContactsAsyncTaskFlag : false");
            fetchTimelineAsync(0);
            Log.cwd(TAG, "20230419 20210812 03 - updateContacts() : fetchTimelineAsync(0)");
        }
    }

    /**
     * Starts a new read task, and needs both app lists to exist because it logs the star list's
     * size. An empty main list is reloaded after 100 ms through MainActivity's handler, and not at
     * all if MainActivity is gone. A non-empty list is cleared first and the task starts at once.
     * Neither task is stored in asyncTask_readContacts_contacts.
     */
    public void fetchTimelineAsync(int page) {
        String strFavorites = sharedPref.getString("V1_FAVORITES_STR", "");
        Log.cwd(TAG, "20220130 01 - myApp.contactsListItemsStarArrayList.size() : " + myApp.contactsListItemsStarArrayList.size() + ", " + strFavorites);

        android.util.Log.d(TAG, "20210723 02 -  20210519 20200511 AsyncTask_ReadContacts_contacts:0000");
        android.util.Log.d(TAG, "20210723 02 -  20200921 0002 - AsyncTask_ReadContacts_contacts().execute()");
        if (myApp.contactsListItemsArrayList.size() == 0) {
            android.util.Log.d(TAG, "20210723 02 -  20210519 20210418 - 20200921 0003 - myApp.contactsListItemsArrayList.size: " + myApp.contactsListItemsArrayList.size());
            MainActivity ma = MainActivity.instance();
            if (ma != null) {
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask_ReadContacts_contacts asyncTask ;
                        asyncTask = new AsyncTask_ReadContacts_contacts();
                        asyncTask.execute("");
                    }
                }, 100);
            }
        } else {
            android.util.Log.d(TAG, "20210723 02 -  20210519 20210418 - 20200921 0002 - myApp.contactsListItemsArrayList.size: " + myApp.contactsListItemsArrayList.size());
            if (myApp.contactsListItemsArrayList != null) {
                myApp.contactsListItemsArrayList.clear();
            }
            android.util.Log.d(TAG, "20210723 20210519 20210418 - 20200921 0003 - myApp.contactsListItemsArrayList.size: " + myApp.contactsListItemsArrayList.size());
            AsyncTask_ReadContacts_contacts asyncTask ;
            asyncTask = new AsyncTask_ReadContacts_contacts();
            asyncTask.execute("");
        }
    }

    /**
     * Logs whether the list is at its top, at its end or in between. canScrollVertically(-1) is
     * false at the top.
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                } else {
                    android.util.Log.i(TAG, "20180716 - idle");
                }
            }
        });
    }

    /**
     * Fills the shared list from the favorites database table instead of the provider.
     * onPreExecute empties the list and shows a progress dialog. doInBackground adds one row per
     * table record, but only while the list is still empty. onPostExecute stops the refresh
     * spinner, shows the list or the empty view, and scrolls to the top.
     */
    private class AsyncTask_ReadDB_contacts extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

            if (myApp.contactsListItemsArrayList != null) {
                myApp.contactsListItemsArrayList.clear();

                MainActivity ma = MainActivity.instance();
                if (ma != null) {
                    // onPreExecute already runs on the main thread, so runOnUiThread runs this
                    // Runnable at once.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.adapter_contacts.notifyDataSetChanged();
                        }
                    });
                }
            }

            displayProgressDlg();
        }


        /**
         * Returns "Error" when MainActivity or myApp is missing or the database read throws.
         * Otherwise it returns "Executed", including when the list already had rows and nothing
         * was read.
         */
        protected String doInBackground(final String... args) {

            MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return "Error";
            }

            if (myApp == null) {
                return "Error";
            }


            if (myApp.contactsListItemsArrayList == null) {
                myApp.contactsListItemsArrayList = new ArrayList<>();
            }

            if (myApp.contactsListItemsArrayList.size() == 0) {
                try {
                    DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_FAVORITES);
                    db.open();
                    // Columns come in projection order: 0 h_index, 1 h_callPhoneName, 2
                    // phoneNumber, 3 phoneType, 4 isSelectedFlag. Rows are sorted by _id
                    // descending.
                    Cursor cursor = db.selectTable(
                            new String[]{"h_index", "h_callPhoneName", "phoneNumber", "phoneType", "isSelectedFlag"},
                            null,
                            null,
                            null,
                            null,
                            "_id desc"
                    );

                    if (cursor != null && cursor.getCount() > 0) {
                        // Walking from the last row backwards over a descending sort adds the rows
                        // in ascending _id order, oldest record first.
                        if (cursor.moveToLast()) {
                            do {
                                // h_index is passed both as a long and as text, followed by the
                                // name, number and type columns and the selection flag. The two
                                // trailing strings are empty.
                                ContactsListItems item = new ContactsListItems(
                                        cursor.getLong(0),
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getInt(4),
                                        "",
                                        ""
                                );

                                // contains uses ContactsListItems.equals, so a row equal to one
                                // already in the list is skipped.
                                if (!myApp.contactsListItemsArrayList.contains(item)) {
                                    myApp.contactsListItemsArrayList.add(item);
                                }
                            } while (cursor.moveToPrevious());
                        }
                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Error";
                }
            }
            return "Executed";
        }


        /**
         * Runs on the main thread. The view changes below follow the shared list's size, and the
         * list scrolls back to its first row when it has any.
         */
        protected void onPostExecute(String result) {
            swipeContainer.setRefreshing(false);

            MainActivity ma = MainActivity.instance();
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myApp.adapter_contacts.notifyDataSetChanged();

                    if (myApp.contactsListItemsArrayList.size() >= 1) {
                        myApp.recyclerView_contacts.setVisibility(View.VISIBLE);
                        myApp.emptyView_contacts.setVisibility(View.GONE);
                    } else {
                        myApp.recyclerView_contacts.setVisibility(View.GONE);
                        myApp.emptyView_contacts.setVisibility(View.VISIBLE);
                    }

                    if (myApp.contactsListItemsArrayList.size() >= 1) {
                        myApp.recyclerView_contacts.smoothScrollToPosition(0);
                    }
                }
            });
            dismissProgressDlg();

            recyclerViewEmptyViewUpdate();
        }

        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Rebuilds the contacts list from the provider. onPreExecute raises the running flags, empties
     * both shared lists in place and shows the progress bar. doInBackground builds the contact
     * rows, the Favorites header, the letter headers and the favorite rows, and saves the lists.
     * onPostExecute clears the flags and updates the views.
     */
    public class AsyncTask_ReadContacts_contacts extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

            MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return;
            }

            Log.cwd(TAG, "20230419 onPreExecute : " + myApp.readContact_contact_flag);
            // readContact_contact_flag is 1 while a read is in progress and is set back to 0 in
            // onPostExecute.
            myApp.readContact_contact_flag = 1;

            bUpdateContacts = true;
            // This is the flag that initDataset and updateContacts check. It is set here, on the
            // main thread, before doInBackground starts.
            myApp.bContactsAsyncTaskFlag = true;

            // The lists are cleared in place rather than replaced, so anything holding these list
            // objects sees them emptied.
            if (myApp.contactsListItemsArrayList == null) {
                myApp.contactsListItemsArrayList = new ArrayList<ContactsListItems>();
            } else {
                myApp.contactsListItemsArrayList.clear();
            }

            if (myApp.contactsListItemsStarArrayList == null) {
                myApp.contactsListItemsStarArrayList = new ArrayList<ContactsListItems>();
            } else {
                myApp.contactsListItemsStarArrayList.clear();
            }

            if (ma != null) {
                // The bar is shown 100 ms later through MainActivity's handler. If myApp has no
                // bar yet, this fragment's progressBar is published and used instead.
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myApp.contactsFragmentProgressBar != null) {
                                    myApp.contactsFragmentProgressBar.bringToFront();
                                    myApp.contactsFragmentProgressBar.show();
                                    myApp.contactsFragmentProgressBar.animate();
                                } else {
                                    myApp.contactsFragmentProgressBar = progressBar;
                                    myApp.contactsFragmentProgressBar.bringToFront();
                                    myApp.contactsFragmentProgressBar.show();
                                    myApp.contactsFragmentProgressBar.animate();
                                }
                                myApp.contactsFragmentProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 100);
            }

            Log.cwd(TAG, "20210519 - AsyncTask_ReadContacts - 0220");

            try {
                if (myApp.adapter_contacts != null) {
                    // Tells the adapter its list was just emptied.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.adapter_contacts.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }


        /**
         * Runs on a background thread, where every provider query in getContacts and getContact123
         * takes place. It returns "Executed" or "Error", and only "Executed" makes onPostExecute
         * update the views.
         */
        protected String doInBackground(final String... args) {

            List<ContactModel> contactList = new ArrayList<>();

            MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return "Error";
            }

            Log.cwd(TAG, "20230419 doInBackground : " + myApp.readContact_contact_flag);

            android.util.Log.d(TAG, "20230419 20210723 02 - ## 20200511 20210519 - 001 AsyncTask_ReadContacts_contacts:0002  size: " + myApp.contactsListItemsArrayList.size());
            // getContacts returns an empty list without permission, which ends the task with
            // "Error" a few lines below.
            contactList = getContacts(ma);

            if (myApp.contactsListItemsArrayList != null) {
                // Cleared again right before refilling, so only the rows built below end up in it.
                myApp.contactsListItemsArrayList.clear();
            }

            android.util.Log.d(TAG, "20230419 20210723 02 - ## 20200511 20210519 - 002 AsyncTask_ReadContacts_contacts:0002  size: " + myApp.contactsListItemsArrayList.size());
            for (ContactModel cn : contactList) {
                // Contacts with a null or empty id are skipped. The id is parsed with Long.valueOf
                // to give the row its numeric key, and the favorites flag starts at 0.
                if (cn.id != null) {
                    if (cn.id.length() >= 1) {
                        ContactsListItems item = new ContactsListItems(Long.valueOf(cn.id),
                                cn.id, cn.name, cn.mobileNumber, cn.type, 0, cn.sortByPrimary, cn.sortByAlternative);

                        if (!myApp.contactsListItemsArrayList.contains(item)) {
                            myApp.contactsListItemsArrayList.add(item);
                        }
                    }
                }
            }


            // With no contacts, the task ends with "Error". onPostExecute then skips the view
            // update, and the emptied lists are not saved.
            if (myApp.contactsListItemsArrayList.size() == 0) {
                return "Error";
            }
            android.util.Log.d("20200511", "AsyncTask_ReadContacts_contacts:0004 " + myApp.contactsListItemsArrayList.size());

            android.util.Log.d("20200513", "AsyncTask_ReadContacts_contacts:0001");

            android.util.Log.d("20200921", "0003 - AsyncTask_ReadContacts_contacts().execute()");
            // Walks backwards so that removing a row does not shift rows still to be visited. Rows
            // with favorites flag 1 or 2, or with section type 1, are dropped, leaving only plain
            // contact rows.
            for (int i = myApp.contactsListItemsArrayList.size(); i > 0; i--) {
                if (myApp.contactsListItemsArrayList.size() != 0) {
                    ContactsListItems item;
                    try {
                        item = myApp.contactsListItemsArrayList.get(i - 1);
                    } catch (Exception error) {
                        error.printStackTrace();
                        // If a get fails, setting i to 0 ends the loop.
                        i = 0;
                        continue;
                    }
                    if (item.getFavoritesFlag() == 1) {
                        myApp.contactsListItemsArrayList.remove(item);
                        android.util.Log.d("20200513", "13 ContactsFlag:1  name: " + item.getName());
                    } else if (item.getFavoritesFlag() == 2) {
                        myApp.contactsListItemsArrayList.remove(item);
                        android.util.Log.d("20200513", "13 ContactsFlag:2  name: " + item.getName());
                    } else {
                        if (item.getItemSectionType() == 1) {
                            myApp.contactsListItemsArrayList.remove(item);
                            android.util.Log.d("20200513", "13 ItemSectionType:1  name: " + item.getName());
                        }
                    }
                } else {
                    i = 0;
                }
            }


            if (myApp.contactsListItemsArrayList.size() >= 1) {
                try {
                    // Puts the Favorites header at position 0 unless the first row is already
                    // named Favorites. The letter headers below are built with the same
                    // constructor and a section value of 1.
                    if (!(myApp.contactsListItemsArrayList.get(0).getName().equalsIgnoreCase("Favorites"))) {
                        ContactsListItems item;
                        item = new ContactsListItems("0", "Favorites", 1, "", "");

                        if (!myApp.contactsListItemsArrayList.contains(item)) {
                            myApp.contactsListItemsArrayList.add(0, item);
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            // Inserts a header row holding the upper-case first letter of the sort key wherever
            // that letter changes. Index 0 is the Favorites header, so the scan starts at 1. With
            // primary order, [Favorites, Anna, Ben, Bob] becomes [Favorites, A, Anna, B, Ben,
            // Bob]. Each insertion at i shifts the contact to i+1, so the next pass compares that
            // same contact with the newly inserted header.
            String strSectionCode = "";
            if (myApp.contactsListItemsArrayList.size() >= 1) {
                for (int i = 1; i < myApp.contactsListItemsArrayList.size(); i++) {
                    ContactsListItems item;

                    try {
                        item = myApp.contactsListItemsArrayList.get(i);
                    } catch (Exception error) {
                        error.printStackTrace();
                        continue;
                    }

                    // The Favorites header, favorite rows and section rows never get a letter
                    // header of their own.
                    if ((item.getName()).equalsIgnoreCase("Favorites")) {
                        continue;
                    } else if (item.getFavoritesFlag() == 1) {
                        continue;
                    } else if (item.getItemSectionType() == 1) {
                        continue;
                    }

                    // The first contact always opens a section. Its letter comes from the sort key
                    // that matches the sort preference, then falls back to the name's first
                    // letter, and finally to an empty string.
                    if (i == 1) {
                        try {
                            strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        // The sort preference is read again for every row, with the same rule as
                        // in getContacts; unknown values are reset to first name.
                        int index_sort = 0;
                        if (!(sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.first_name))) {
                            if ((sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.last_name))) {
                                index_sort = 1;
                            } else {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
                                editor.apply();
                            }
                        }

                        if (index_sort == 0) {
                            try {
                                strSectionCode = String.valueOf(item.getStrSortByPrimary().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                error.printStackTrace();

                                try {
                                    strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strSectionCode = "";
                                }
                            }
                        } else {
                            try {
                                strSectionCode = String.valueOf(item.getStrSortByAlternative().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                error.printStackTrace();

                                try {
                                    strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strSectionCode = "";
                                }
                            }
                        }

                        ContactsListItems sectionItem = new ContactsListItems("0", strSectionCode, 1, "", "");
                        // contains relies on ContactsListItems.equals to keep an equal header from
                        // being inserted twice.
                        if (!myApp.contactsListItemsArrayList.contains(sectionItem)) {
                            myApp.contactsListItemsArrayList.add(i, sectionItem);
                            Log.cwd(TAG, "20210902 - 9090 : " + strSectionCode);
                        }
                    } else {
                        // Each later row compares its letter with the previous row's, and the
                        // previous row may be a header inserted on the pass before.
                        ContactsListItems itemPrevious = myApp.contactsListItemsArrayList.get((i - 1));
                        String strCodePrevious = "";
                        try {
                            strCodePrevious = String.valueOf(itemPrevious.getName().charAt(0)).toUpperCase();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        try {
                            strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        int index_sort = 0;
                        if (!(sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.first_name))) {
                            if ((sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))).equalsIgnoreCase(ma.getString(R.string.last_name))) {
                                index_sort = 1;
                            } else {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
                                editor.apply();
                            }
                        }

                        // Each letter comes from the sort key for the current order: a sort key
                        // "smith" gives "S". A null or empty key falls back to the name's first
                        // letter, then to an empty string.
                        if (index_sort == 0) {
                            try {
                                strCodePrevious = String.valueOf(itemPrevious.getStrSortByPrimary().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                try {
                                    strCodePrevious = String.valueOf(itemPrevious.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strCodePrevious = "";
                                }
                            }

                            try {
                                strSectionCode = String.valueOf(item.getStrSortByPrimary().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                try {
                                    strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strSectionCode = "";
                                }
                            }
                        } else {
                            try {
                                strCodePrevious = String.valueOf(itemPrevious.getStrSortByAlternative().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                try {
                                    strCodePrevious = String.valueOf(itemPrevious.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strCodePrevious = "";
                                }
                            }

                            try {
                                strSectionCode = String.valueOf(item.getStrSortByAlternative().charAt(0)).toUpperCase();
                            } catch (Exception error) {
                                try {
                                    strSectionCode = String.valueOf(item.getName().charAt(0)).toUpperCase();
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                    strSectionCode = "";
                                }
                            }
                        }

                        // A change of letter inserts a header before the current row, for example
                        // between a "B" row and a "C" row. Letters that are equal, ignoring case,
                        // add nothing.
                        if (!strCodePrevious.equalsIgnoreCase(strSectionCode)) {
                            ContactsListItems sectionItem = new ContactsListItems("0", strSectionCode, 1, "", "");
                            if (!myApp.contactsListItemsArrayList.contains(sectionItem)) {
                                myApp.contactsListItemsArrayList.add(i, sectionItem);
                            }
                        }
                    }
                }
            }


            // The lists are saved here, after the headers are added and before the favorites are
            // merged in. At this point the star list is still the one emptied in onPreExecute.
            putList();

            ArrayList<String> listFavorite = new ArrayList<>();
            String strFavorites = sharedPref.getString("V1_FAVORITES_STR", "");
            if (strFavorites.length() >= 1) {
                // V1_FAVORITES_STR holds favorite numbers joined by ':'. For "5550100:5550111",
                // each of the two numbers is matched on its own.
                String[] strSplitArr = strFavorites.split(":");

                listFavorite = new ArrayList<String>(Arrays.asList(strSplitArr));

                for (int i = 0; i < listFavorite.size(); i++) {
                    String favoritesNumber = listFavorite.get(i);

                    // Every row, header rows included, is looked up by its contact id through
                    // getContact123. The first row whose phones include the favorite number
                    // produces the favorite item. Each favorite can therefore cost one phone query
                    // per row before it is found.
                    for (int j = 0; j < myApp.contactsListItemsArrayList.size(); j++) {
                        ContactsListItems contactsListItems = myApp.contactsListItemsArrayList.get(j);

                        ArrayList<ContactModel> list = new ArrayList<ContactModel>();
                        ArrayList<ContactModel> list_new = new ArrayList<ContactModel>();

                        list = getContact123(ma.getApplicationContext(), contactsListItems.getContactId());

                        // list_new keeps each number once, in first-seen order, so a contact that
                        // lists the same number twice yields it only once.
                        for (int k = 0; k < list.size(); k++) {
                            ContactModel contactModel = list.get(k);

                            int index_q = 0; //search
                            for (int l = 0; l < list_new.size(); l++) {
                                ContactModel contactModel_new = list_new.get(l);

                                if (contactModel.mobileNumber
                                        .equalsIgnoreCase(contactModel_new.mobileNumber)) {
                                    index_q++;
                                }
                            }

                            if (index_q == 0) {
                                list_new.add(contactModel);
                            }
                        }

                        for (int k = 0; k < list_new.size(); k++) {
                            try {
                                ContactModel contactModel = list_new.get(k);

                                // Matching is exact apart from case. Contact numbers arrive
                                // stripped of separators while the favorite is used as stored, so
                                // "555-0100" would not match "5550100".
                                if (contactModel.mobileNumber.equalsIgnoreCase(favoritesNumber)) {

                                    myApp.contactSelectContactId = contactsListItems.getContactId();
                                    try {
                                        // Checks that the id parses as a long. If it does not, "0"
                                        // is used, so the Long.valueOf call below cannot fail.
                                        long contactIDLong = Long.valueOf(myApp.contactSelectContactId);
                                    } catch (Exception error) {
                                        error.printStackTrace();
                                        myApp.contactSelectContactId = "0";
                                    }

                                    // Favorite rows use the constructor with three int arguments,
                                    // here 0, 0 and 1. Contact rows use the one with a single 0.
                                    ContactsListItems item = new ContactsListItems(
                                            Long.valueOf(myApp.contactSelectContactId),
                                            myApp.contactSelectContactId,
                                            contactModel.name,
                                            contactModel.mobileNumber,
                                            contactModel.type,
                                            0,
                                            0,
                                            1,
                                            contactModel.sortByPrimary,
                                            contactModel.sortByAlternative
                                    );

                                    if (!myApp.contactsListItemsStarArrayList.contains(item)) {
                                        myApp.contactsListItemsStarArrayList.add(item);
                                    }

                                    // Setting k and j to their sizes ends both inner loops. Each
                                    // favorite number is thus matched to at most one row, and the
                                    // next number is tried.
                                    k = list_new.size();
                                    j = myApp.contactsListItemsArrayList.size();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                                k = list_new.size();
                            }
                        }
                    }
                }
            }


            // Removes star rows whose phone number repeats, keeping the first. The outer catch
            // ends the scan if a get fails.
            for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                try {
                    ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                    int index_q = 0; //search
                    for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++) {
                        try {
                            ContactsListItems contactsListItems_new = myApp.contactsListItemsStarArrayList.get(j);
                            if (contactsListItems.getPhoneNumber().equalsIgnoreCase(contactsListItems_new.getPhoneNumber())) {
                                index_q++;

                                if (index_q > 1) {
                                    myApp.contactsListItemsStarArrayList.remove(j);
                                }
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                            j = myApp.contactsListItemsStarArrayList.size();
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    i = myApp.contactsListItemsStarArrayList.size();
                }
            }


            // Favorite rows go in right after the Favorites header at 0: star rows [X, Y] land at
            // positions 1 and 2, before the first letter header. A row the list already contains,
            // by equals, is not inserted again.
            for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                if (i < myApp.contactsListItemsStarArrayList.size()) {
                    try {
                        ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                        if (!myApp.contactsListItemsArrayList.contains(contactsListItems)) {
                            Log.cwd(TAG, "20210713 - 001 - 005 - i : " + i);
                            Log.cwd(TAG, "20210713 - 001 - 005 - myApp.contactsListItemsArrayList.add : " + i + "1");
                            myApp.contactsListItemsArrayList.add(i + 1, contactsListItems);
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                        i = myApp.contactsListItemsStarArrayList.size();
                    }
                }
            }


            return "Executed";
        }

        /**
         * Runs on the main thread after every read, whatever its result. The flags are cleared
         * first so a new read can start; the views are updated only for "Executed".
         */
        protected void onPostExecute(String result) {
            bUpdateContacts = false;

            Log.cwd(TAG, "20230419 onPostExecute : " + myApp.readContact_contact_flag);
            myApp.readContact_contact_flag = 0;

            MainActivity ma = MainActivity.instance();
            if (ma != null) {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden one second later through MainActivity's handler.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (myApp.contactsFragmentProgressBar != null) {
                                    myApp.contactsFragmentProgressBar.hide();
                                }
                            }
                        }, 1000);
                    }
                });
            }
            // Cleared so that initDataset and updateContacts may start the next read.
            myApp.bContactsAsyncTaskFlag = false;

            swipeContainer.setRefreshing(false);

            // For "Executed", the empty view is shown when the list ended up empty, and the
            // recycler view otherwise.
            if (result.equalsIgnoreCase("Executed")) {
                if (myApp.contactsListItemsArrayList != null) {
                    if (myApp.contactsListItemsArrayList.size() == 0) {
                        myApp.recyclerView_contacts.setVisibility(View.GONE);
                        myApp.emptyView_contacts.setVisibility(View.VISIBLE);
                    } else {
                        myApp.recyclerView_contacts.setVisibility(View.VISIBLE);
                        myApp.emptyView_contacts.setVisibility(View.GONE);
                    }
                } else {
                    myApp.recyclerView_contacts.setVisibility(View.GONE);
                    myApp.emptyView_contacts.setVisibility(View.VISIBLE);
                }

                // remove duplicate
                for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                    ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                    int index_q = 0; //search
                    for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++) {
                        ContactsListItems contactsListItems_new = myApp.contactsListItemsStarArrayList.get(j);
                        if (contactsListItems.getPhoneNumber().equalsIgnoreCase(contactsListItems_new.getPhoneNumber())) {
                            index_q++;

                            if (index_q > 1) {
                                myApp.contactsListItemsStarArrayList.remove(j + 1);
                            }
                        }
                    }
                }

                // Update the UI
                try {
                    // Redraws the list from the rebuilt shared list.
                    if (myApp.adapter_contacts != null) {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myApp.adapter_contacts.notifyDataSetChanged();
                            }

                        });
                    }


                    // When the contacts tab is selected, selecting recents and then contacts makes
                    // the bottom navigation run its selection handling for both tabs again. This
                    // is skipped while the current call's streams are running.
                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                    boolean bContactSelected = true;
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

                        if (call != null) {
                            if (call.getState() == LinphoneCall.State.StreamsRunning) {
                                bContactSelected = false;
                            }
                        }
                    }
                    if (bContactSelected) {
                        if (navView.getSelectedItemId() == R.id.navigation_contacts) {
                            navView.setSelectedItemId(R.id.navigation_recents);
                            navView.setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230508 09 01 - " + "navigation_contacts");
                        }
                    }
                } catch (Exception error) {
                    // Any failure in this block, such as a null MainActivity, is only printed.
                    error.printStackTrace();
                }

            }

            Log.cwd(TAG, "20230508 07 20210723 02 - " + "contacts size: " + myApp.contactsListItemsArrayList.size());
            try {
                // Cleared so that a later initDataset creates a new task instead of only logging
                // the stored task's status.
                asyncTask_readContacts_contacts = null;
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * A row read from the contacts provider. id is the contact _ID as text, mobileNumber is one
     * phone number, and type is its localised type label. photo is the decoded bitmap or null, and
     * the two sort keys are those of the contact.
     */
    public class ContactModel {
        public String id;
        public String name;
        public String mobileNumber;
        public String type;
        public Bitmap photo;
        public String sortByPrimary;
        public String sortByAlternative;
        public Uri photoURI;
    }

    /**
     * Restores both lists from the JSON written by putList. A parsed list replaces the app's list
     * object only when parsing gives non-null; a missing key leaves that list as it was. Favorite
     * rows not yet in the main list are then inserted from position 1, after the Favorites header,
     * as the read task does.
     */
    void getList() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<ContactsListItems>>() {
        }.getType();

        Type type_2 = new TypeToken<ArrayList<ContactsListItems>>() {
        }.getType();

        String json = sharedPref.getString("ContactsListItemsArrayList", null);
        if (json != null) {
            ArrayList<ContactsListItems> arrayList = gson.fromJson(json, type);
            if (arrayList != null) {
                myApp.contactsListItemsArrayList = arrayList;
            }
        }

        String json_2 = sharedPref.getString("ContactsListItemsStarArrayList", null);
        if (json_2 != null) {
            ArrayList<ContactsListItems> arrayList = gson.fromJson(json_2, type_2);

            if (arrayList != null) {
                myApp.contactsListItemsStarArrayList = arrayList;

                if (myApp.contactsListItemsStarArrayList.size() > 0) {
                    for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                        ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);
                        if (!myApp.contactsListItemsArrayList.contains(contactsListItems)) {
                            Log.cwd(TAG, "20210713 - 001 - 007 - i : " + i);
                            Log.cwd(TAG, "20210713 - 001 - 007 - myApp.contactsListItemsArrayList.add : " + i + "1");
                            myApp.contactsListItemsArrayList.add(i + 1, contactsListItems);
                        }
                    }

                }
            }
        }
    }

    /**
     * Saves both lists as JSON, each under two keys; getList reads the
     * "ContactsListItemsArrayList" and "ContactsListItemsStarArrayList" pair. If the main list
     * fails to serialise, nothing is written. apply() writes to disk in the background.
     */
    void putList() {
        Gson gson = new Gson();
        String json;
        try {
            json = gson.toJson(myApp.contactsListItemsArrayList);
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }

        Gson gson_2;
        gson_2 = new Gson();
        String json_2;
        json_2 = gson_2.toJson(myApp.contactsListItemsStarArrayList);


        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("KEY_CONTACTS_LIST", json);
        editor.putString("KEY_CONTACTS__FAVORITES_LIST", json_2);
        editor.putString("ContactsListItemsArrayList", json);
        editor.putString("ContactsListItemsStarArrayList", json_2);
        editor.apply();
    }

    /**
     * Saves only the main list, under the same two keys that putList uses for it.
     */
    void putContactList() {
        Gson gson_2 = new Gson();
        String json_2 = gson_2.toJson(myApp.contactsListItemsArrayList);


        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("KEY_CONTACTS_LIST", json_2);
        editor.putString("ContactsListItemsArrayList", json_2);
        editor.apply();
    }

    /**
     * Saves only the favorites list, under its two keys.
     */
    void putContactsFavoritesList() {
        Gson gson_2 = new Gson();
        String json_2 = gson_2.toJson(myApp.contactsListItemsStarArrayList);


        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("KEY_CONTACTS__FAVORITES_LIST", json_2);
        editor.putString("ContactsListItemsStarArrayList", json_2);
        editor.apply();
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
     * Cleans up the host's fragments, sets the status bar style and honours the call-end redirect.
     * It then updates the progress bar and makes sure favorite rows are in the main list. When no
     * star rows exist, they are rebuilt from V1_FAVORITES_STR; otherwise any missing ones are
     * inserted again after the Favorites header.
     */
    @Override
    public void onStart() {
        Log.cwd(TAG, "20230512 20210525 onStart()");
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // The splash screen is removed once this screen starts. commitAllowingStateLoss avoids the
        // exception a plain commit throws after the activity has saved its state.
        Fragment splashScreenFragment = ma.getSupportFragmentManager()
                .findFragmentByTag(ma.getString(R.string.title_splash_screen));
        if (splashScreenFragment != null) {
            ma.getSupportFragmentManager().beginTransaction().remove(splashScreenFragment)
                    .commitAllowingStateLoss();
        }

        try {
            // popBackStackImmediate pops the top back stack entry synchronously, before the rest
            // of onStart runs.
            if ((getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                (getActivity()).getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // The status bar style follows AppCompat's default night mode: clearLightStatusBar for
        // MODE_NIGHT_NO, and setLightStatusBar for yes and for every other mode.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
                ma.clearLightStatusBar(getActivity());
                break;
            case AppCompatDelegate.MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                ma.setLightStatusBar(getActivity());
                break;
            default:
                ma.setLightStatusBar(getActivity());
                break;
        }

        // Same one-time redirect as in onCreateView. Here it also ends onStart, so neither the
        // progress bar nor the favorites are touched.
        if (sharedPref.getBoolean("CALL_END_ACITIVITY_RESTART", false)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("CALL_END_ACITIVITY_RESTART", false);
            editor.apply();
            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
            navView.setSelectedItemId(R.id.navigation_recents);
            return;
        }

        // Shows the bar while the stored read task is running and hides it otherwise. Nothing
        // changes when no task is stored.
        Runnable runnableUpdateProgressBar = new Runnable() {
            @Override
            public void run() {
                if (asyncTask_readContacts_contacts != null) {
                    if (asyncTask_readContacts_contacts.getStatus() == AsyncTask.Status.RUNNING) {
                        if (progressBar != null) {
                            progressBar.show();
                        }
                    } else {
                        if (progressBar != null) {
                            progressBar.hide();
                        }
                    }
                }
            }
        };
        ma.runOnUiThread(runnableUpdateProgressBar);

        if (ContextCompat.checkSelfPermission(ma,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // No star rows yet, so they are rebuilt from V1_FAVORITES_STR using the contacts in the
        // main list.
        if (myApp.contactsListItemsStarArrayList.size() == 0) {
            String strFavorites = sharedPref.getString("V1_FAVORITES_STR", "");
            if (strFavorites.length() >= 1) {
                String[] strSplitArr = strFavorites.split(":");

                ArrayList<String> list = new ArrayList<>(Arrays.asList(strSplitArr));

                for (int i = 0; i < list.size(); i++) {
                    String favoritesNumber = list.get(i);

                    // counts numbers found more than once within a contact; a phone lookup follows only when zero
                    int duplicateNumberCount = 0;
                    for (int j = 0; j < myApp.contactsListItemsArrayList.size(); j++) {
                        ContactsListItems contactsListItems = myApp.contactsListItemsArrayList.get(j);

                        ArrayList<ContactModel> list_original = new ArrayList<ContactModel>();
                        ArrayList<ContactModel> list_new = new ArrayList<ContactModel>();

                        // getContact123 queries the phone rows for this row's contact id; the
                        // numbers come back without separators.
                        list_original = getContact123(ma.getApplicationContext(), contactsListItems.getContactId());

                        for (int k = 0; k < list_original.size(); k++) {
                            ContactModel contactModel = list_original.get(k);

                            int index_q = 0; //search
                            for (int l = 0; l < list_new.size(); l++) {
                                ContactModel contactModel_new = list_new.get(l);

                                if (contactModel.mobileNumber
                                        .equalsIgnoreCase(contactModel_new.mobileNumber)) {
                                    index_q++;
                                    duplicateNumberCount++;
                                }
                            }

                            if (index_q == 0) {
                                list_new.add(contactModel);
                            }
                        }

                        for (int k = 0; k < list_new.size(); k++) {
                            ContactModel contactModel = list_new.get(k);

                            // The first match ends both loops through k and j, as in the read
                            // task.
                            if (contactModel.mobileNumber.equalsIgnoreCase(favoritesNumber)) {

                                myApp.contactSelectContactId = contactsListItems.getContactId();
                                ContactsListItems item = new ContactsListItems(
                                        Long.valueOf(myApp.contactSelectContactId),
                                        myApp.contactSelectContactId,
                                        contactModel.name,
                                        contactModel.mobileNumber,
                                        contactModel.type,
                                        0,
                                        0,
                                        1,
                                        contactModel.sortByPrimary,
                                        contactModel.sortByAlternative
                                );

                                if (!myApp.contactsListItemsStarArrayList.contains(item)) {
                                    myApp.contactsListItemsStarArrayList.add(item);
                                }

                                k = list_new.size();
                                j = myApp.contactsListItemsArrayList.size();
                            }
                        }
                    }

                    // For a favorite whose count is zero, the number is looked up with
                    // PhoneLookup, and this runs whether or not the loop above matched it. If
                    // several contacts match, the last row's _ID is kept. contactSelectContactId
                    // is set to an empty string first, and that is what getContact123 receives
                    // when nothing matches.
                    if (duplicateNumberCount == 0) {
                        myApp.contactSelectContactId = "";
                        ContentResolver contentResolver = ma.getContentResolver();
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(PhoneNumberUtils.stripSeparators(favoritesNumber)));

                        String[] projection = new String[]{
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup._ID};

                        Bitmap photo = BitmapFactory.decodeResource(ma.getResources(),
                                R.drawable.ic_account_circle_black_24dp);

                        Cursor cursor =
                                contentResolver.query(uri, projection, null, null, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    myApp.contactSelectContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }


                        ArrayList<ContactModel> list_original = new ArrayList<ContactModel>();
                        list_original = getContact123(ma.getApplicationContext(), myApp.contactSelectContactId);
                        // If the found contact has a phone whose stripped form equals the stripped
                        // favorite, that phone's name, number and type are used; contactModel is
                        // that phone's model because the loop stops there. Otherwise the name
                        // comes from retrieveContactName, the number is the stripped favorite, and
                        // the type is empty. In that case contactModel, whose sort keys are used,
                        // is the contact's last phone row.
                        if (list_original.size() >= 1) {
                            ContactModel contactModel = list_original.get(0);
                            boolean bGetNameFlag = false;
                            for (int k = 0; k < list_original.size(); k++) {
                                contactModel = list_original.get(k);

                                if (PhoneNumberUtils.stripSeparators(contactModel.mobileNumber).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(favoritesNumber))) {
                                    bGetNameFlag = true;
                                    k = list_original.size();
                                }
                            }

                            String strGetName = "";
                            String strGetPhoneNumber = "";
                            String strGetPhoneNumberType = "";
                            if (bGetNameFlag) {
                                strGetName = contactModel.name;
                                strGetPhoneNumber = contactModel.mobileNumber;
                                strGetPhoneNumberType = contactModel.type;
                            } else {
                                strGetName = ma.retrieveContactName(favoritesNumber);
                                strGetPhoneNumber = PhoneNumberUtils.stripSeparators(favoritesNumber);
                                strGetPhoneNumberType = "";
                            }

                            ContactsListItems item = new ContactsListItems(
                                    Long.valueOf(myApp.contactSelectContactId),
                                    myApp.contactSelectContactId,
                                    strGetName,
                                    strGetPhoneNumber,
                                    strGetPhoneNumberType,
                                    0,
                                    0,
                                    1,
                                    contactModel.sortByPrimary,
                                    contactModel.sortByAlternative
                            );

                            if (!myApp.contactsListItemsStarArrayList.contains(item)) {
                                myApp.contactsListItemsStarArrayList.add(item);
                            }
                        }
                    }
                }

                if (sharedPref.getString("V1_FAVORITES_STR", "").length() == 0) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("V1_FAVORITES_STR", "");
                    editor.apply();
                    Log.cwd(TAG, "20220130 0010 3 : " + "V1_FAVORITES_STR" + " : " + null);
                }
            }


            // Removes star rows with a repeated phone number, keeping the first, as the read task
            // does.
            for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                int index_q = 0; //search
                for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++) {
                    ContactsListItems contactsListItems_new = myApp.contactsListItemsStarArrayList.get(j);
                    if (contactsListItems.getPhoneNumber().equalsIgnoreCase(contactsListItems_new.getPhoneNumber())) {
                        index_q++;

                        if (index_q > 1) {
                            myApp.contactsListItemsStarArrayList.remove(j);
                        }
                    }
                }
            }


            if (myApp.contactsListItemsArrayList == null) {
                myApp.contactsListItemsArrayList = new ArrayList<>();
            }
            // Inserts each star row at i+1, after the Favorites header. If the list is too short,
            // add throws IndexOutOfBoundsException and the row goes at i instead. On an empty main
            // list, the rows start at 0 with no header before them. For example, [Favorites, A,
            // Anna] with stars [X, Y] becomes [Favorites, X, Y, A, Anna].
            for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                if (myApp.contactsListItemsArrayList.size() >= 1) {
                    if (!myApp.contactsListItemsArrayList.contains(contactsListItems)) {
                        Log.cwd(TAG, "20210713 - 001 - 008 - i : " + i);
                        Log.cwd(TAG, "20210713 - 001 - 008 - myApp.contactsListItemsArrayList.add : " + i + "1");
                        try {
                            myApp.contactsListItemsArrayList.add(i + 1, contactsListItems);
                        } catch (Exception error) {
                            error.printStackTrace();
                            myApp.contactsListItemsArrayList.add(i, contactsListItems);
                        }
                    }
                } else {
                    Log.cwd(TAG, "20210713 - 001 - 009 - i : " + i);
                    Log.cwd(TAG, "20210713 - 001 - 009 - myApp.contactsListItemsArrayList.add : " + i);
                    myApp.contactsListItemsArrayList.add(i, contactsListItems);
                }
            }
        } else {
            //favorites add contact
            try {
                // Counts how many of rows 1 to n of the main list have favorites flag 1, where n
                // is the number of star rows. If that count differs from n, star rows missing from
                // the list are inserted at i+1. With n rows or fewer, get throws and the catch
                // skips the whole check.
                int index = 0;
                for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                    if (myApp.contactsListItemsArrayList.get(i + 1).getFavoritesFlag() == 1) {
                        index = index + 1;
                    }
                }

                if (myApp.contactsListItemsStarArrayList.size() != index) {
                    for (int i = 0; i < myApp.contactsListItemsStarArrayList.size(); i++) {
                        ContactsListItems contactsListItems = myApp.contactsListItemsStarArrayList.get(i);

                        if (!myApp.contactsListItemsArrayList.contains(contactsListItems)) {
                            Log.cwd(TAG, "20210713 - 001 - 006 - i : " + i);
                            Log.cwd(TAG, "20210713 - 001 - 006 - myApp.contactsListItemsArrayList.add : " + i + "1");
                            myApp.contactsListItemsArrayList.add(i + 1, contactsListItems);
                        }
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }


    /**
     * Decides whether this screen may stay. Before registration, meaning APP_ACTION_REGISTER is
     * false, the top toolbar and bottom navigation are hidden and nothing else runs. After
     * onboarding, with no call active, a missing READ_CONTACTS permission pushes
     * ContactsSyncFragment over this screen. During a call, the one-time call-end redirect to
     * recents is honoured instead.
     */
    @Override
    public void onResume() {
        android.util.Log.d(TAG, "20230512 20210525 onResume()");
        super.onResume();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false)) {
        } else {
            Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.GONE);

            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
            navView.setVisibility(View.GONE);
            return;
        }

        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            int permissionCheckFlag = ContextCompat.checkSelfPermission(ma,
                    Manifest.permission.READ_CONTACTS);

            // callEndFlag_1 turns false when the current call is StreamsRunning or Connected.
            // callEndFlag_2 turns false when the core reports at least one call. Both stay true
            // when LinphoneManager has no core.
            boolean callEndFlag_1 = true;
            boolean callEndFlag_2 = true;
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

                if (call != null) {
                    if (call.getState() == LinphoneCall.State.StreamsRunning
                            || call.getState() == LinphoneCall.State.Connected
                            || call.getState() == LinphoneCall.State.Connected
                    ) {
                        callEndFlag_1 = false;
                    }
                }

                int callsNumber = LinphoneManager.getLc().getCallsNb();
                if (callsNumber >= 1) {
                    callEndFlag_2 = false;
                }
            }

            // navigator setting
            if (callEndFlag_1 && callEndFlag_2) {
                if (permissionCheckFlag != PackageManager.PERMISSION_GRANTED) {
                    // Added on top of this screen and pushed on the back stack, so going back
                    // returns here.
                    ContactsSyncFragment fragment = new ContactsSyncFragment();
                    FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                    fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_contacts_sync));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                    return;
                }
            } else if (sharedPref.getBoolean("CALL_END_ACITIVITY_RESTART", false)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("CALL_END_ACITIVITY_RESTART", false);
                editor.apply();
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setSelectedItemId(R.id.navigation_recents);
                return;
            }
        }


        // Without permission, or while the activation or onboarding fragment is visible, onResume
        // returns early. A failed cast in these lookups also makes it return.
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
        } else {
            return;
        }

        try {
            ActivationFragment fragment_activation = (ActivationFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(getActivity().getString(R.string.title_activation));
            if (fragment_activation != null) {
                if (fragment_activation.isVisible()) {
                    return;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }

        try {
            OnboardingPermissionFragment fragment_onboarding = (OnboardingPermissionFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.title_onboarding));
            if (fragment_onboarding != null) {
                if (fragment_onboarding.isVisible()) {
                    return;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }

        try {
            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.title_live_caption_view));
            if (liveCaptionViewFragment != null) {
                liveCaptionViewFragment.isVisible();
            }
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }

        return;
    }

    @Override
    public void onPause() {
        android.util.Log.d(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Hides the keyboard and undoes the toolbar changes that setupToolbar made. Button 4 goes back
     * to small plus text and button 1 to the back indicator icon.
     */
    @Override
    public void onStop() {
        android.util.Log.d(TAG, "onStop()");
        super.onStop();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        hideKeyboard(ma);

        AppCompatButton toolbarBtn4_OnClickListener;
        toolbarBtn4_OnClickListener = getActivity().findViewById(R.id.toolbar_btn4);
        toolbarBtn4_OnClickListener.setVisibility(View.VISIBLE);
        toolbarBtn4_OnClickListener.setText(ma.getString(R.string.plus_sign1));
        // The two-argument setTextAppearance taking a Context is the form available before API 23.
        toolbarBtn4_OnClickListener.setTextAppearance(ma, android.R.style.TextAppearance_Small);

        AppCompatImageButton toolbarBtn1_ImageButton;
        toolbarBtn1_ImageButton = getActivity().findViewById(R.id.toolbar_btn1);
        toolbarBtn1_ImageButton.setImageResource(R.drawable.ic_back_indicator_001);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "ContactsFragment - onConfigurationChanged");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
    }


    /**
     * mItemTouchHelper exists only once onCreateView has created it, so a drag that starts earlier
     * throws NullPointerException.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Callback for interactions with an item of the contacts list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ContactsListItems item, int index);
    }

    /**
     * Sets up the activity's shared toolbar for this screen. Slots 1 and 4 are shown, 2 and 3 are
     * hidden, and the title is set to contacts. Button 1 shows the sort icon and opens the sort
     * and name-format dialog. Button 4 is a large plus that opens the system editor for a new
     * contact. The cast requires the host activity to be MainActivity.
     */
    public void setupToolbar()
    {
        if (getActivity() == null) {
            return;
        }

        MainActivity ma = (MainActivity)getActivity();
        if (ma == null) {
            return;
        }

        LinearLayout linearLayoutToolbar_OnClickListener = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutToolbar_OnClickListener.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutToolbar_OnClickListener2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayoutToolbar_OnClickListener2.setVisibility(View.GONE);

        LinearLayout linearLayoutToolbar_OnClickListener3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayoutToolbar_OnClickListener3.setVisibility(View.GONE);

        LinearLayout linearLayoutToolbar_OnClickListener4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutToolbar_OnClickListener4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbarTitle1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText(R.string.title_contacts);

        AppCompatImageButton toolbarBtn1_OnClickListener;
        toolbarBtn1_OnClickListener = getActivity().findViewById(R.id.toolbar_btn1);
        toolbarBtn1_OnClickListener.setVisibility(View.INVISIBLE);
        toolbarBtn1_OnClickListener.setImageResource(R.drawable.ic_contact_sort_black_24dp);
        toolbarBtn1_OnClickListener.setVisibility(View.VISIBLE);
        toolbarBtn1_OnClickListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogContactDisplay();
            }
        });

        AppCompatImageButton toolbarBtn2_OnClickListener;
        toolbarBtn2_OnClickListener = getActivity().findViewById(R.id.toolbar_btn2);
        toolbarBtn2_OnClickListener.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbarBtn3_OnClickListener;
        toolbarBtn3_OnClickListener = getActivity().findViewById(R.id.toolbar_btn3);
        toolbarBtn3_OnClickListener.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarBtn4_OnClickListener;
        toolbarBtn4_OnClickListener = getActivity().findViewById(R.id.toolbar_btn4);
        toolbarBtn4_OnClickListener.setVisibility(View.VISIBLE);
        toolbarBtn4_OnClickListener.setText(ma.getString(R.string.plus_sign1));
        toolbarBtn4_OnClickListener.setTextAppearance(ma, android.R.style.TextAppearance_Large);

        // The plus text is black for MODE_NIGHT_NO and white for every other mode.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
                toolbarBtn4_OnClickListener.setTextColor(ContextCompat.getColor(ma, R.color.black));
                break;
            case AppCompatDelegate.MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                toolbarBtn4_OnClickListener.setTextColor(ContextCompat.getColor(ma, R.color.white));
                break;
            default:
                toolbarBtn4_OnClickListener.setTextColor(ContextCompat.getColor(ma, R.color.white));
                break;
        }
        toolbarBtn4_OnClickListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                android.util.Log.d("20200729", "Contacts_toolbarButton4");
                // Click handlers already run on the main thread, so this Runnable runs at once.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addContact();
                    }
                });
            }
        });
    }

    /**
     * Shows the progress layout as a dialog and needs an attached activity. A second call replaces
     * the stored reference, so dismissProgressDlg closes only the latest dialog.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));
                    Dialog dialog = builder.create();
                    progressDialog = dialog;
                    progressDialog.show();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses and forgets the stored dialog whether or not it is showing. With no dialog stored,
     * it does nothing.
     */
    public void dismissProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } else {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Shows the recycler view when the shared list has rows and the empty view otherwise.
     */
    public void recyclerViewEmptyViewUpdate() {
        if (myApp.contactsListItemsArrayList.size() > 0) {
            myApp.recyclerView_contacts.setVisibility(View.VISIBLE);
            myApp.emptyView_contacts.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_contacts.setVisibility(View.GONE);
            myApp.emptyView_contacts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up whatever fragment sits in the activity's R.id.content container and casts it. It
     * returns null when that container holds nothing.
     */
    public ContactsFragment getFragment() {
        return (ContactsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * registerForActivityResult must be called before the fragment is created, so it runs in the
     * field initialiser. Whatever the result, whether OK, cancelled or another code, selecting the
     * contacts tab is posted to MainActivity's handler.
     */
    private ActivityResultLauncher<Intent> requestLauncherAddContact = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                if (result.getResultCode() == Activity.RESULT_OK) {
                    Log.cwd(TAG, "20230419 - 01 : RESULT_OK: " + result.getResultCode());

                    if (getActivity() != null) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED) {
                            android.util.Log.d("20200921", "0001 - AsyncTask_ReadContacts_contacts().execute()");
                        }
                    }
                    android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                    ma.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230510 04 " + "navigation_contacts");
                            Log.cwd(TAG, "20230508 07 09 02 - " + "navigation_contacts");
                        }
                    });
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    android.util.Log.d(TAG, "20230419 result : Activity.RESULT_CANCELED");

                    ma.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230510 05 " + "navigation_contacts");
                            Log.cwd(TAG, "20230508 07 09 03 - " + "navigation_contacts");
                        }
                    });
                } else {
                    android.util.Log.d(TAG, "20230419 result : Not Activity.RESULT_OK");

                    ma.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230510 06 " + "navigation_contacts");
                            Log.cwd(TAG, "20230508 07 09 04 - " + "navigation_contacts");
                        }
                    });
                }
            });

    /**
     * ACTION_INSERT with the contacts content type opens the system's new-contact editor, and its
     * result arrives in requestLauncherAddContact. If no app handles the intent, launch throws and
     * the error is printed.
     */
    private void addContact() {
        android.util.Log.d("Add contact", "");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        try {
            requestLauncherAddContact.launch(intent);
            android.util.Log.d("20200811", "Finished insert contact ...");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Sets the window to keep the keyboard hidden and hides it from the focused view's window. The
     * context must be an Activity; a failed cast is caught and printed.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if ((((Activity) context).getCurrentFocus() != null)
                    && (((Activity) context).getCurrentFocus().getWindowToken() != null))
                ((InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                (((Activity) context).getCurrentFocus()
                                        .getWindowToken()),
                                0
                        );

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * toggleSoftInput with SHOW_FORCED shows the keyboard when it is hidden and hides it when it
     * is shown.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Finishes the whole MainActivity, not just this fragment.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        ma.finish();
    }

    /**
     * Shows a non-cancelable dialog with three rows: Sort by, Name format, and a Cancel row with
     * no label. Each row has its current value in a second text view. Stored values other than the
     * known strings are shown as the first-name defaults. The from and to arrays pair the "text"
     * and "text_value" keys of each row map with the two text views of dialogue_list_row_2.
     */
    private void showAlertDialogContactDisplay() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) {
            return;
        }

        int[] imageList = {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_circle_black_24dp
        };

        String[] textList = {
                "Sort by",
                "Name format",
                "Cancel",
        };

        String[] textListValue = {
                "Sort by",
                "Name format",
                "Cancel",
        };

        String strSortBy = sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
        String strNameFormat = sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));

        Log.cwd(TAG, "20210902 - sortBy : " + strSortBy);
        Log.cwd(TAG, "20210902 - nameFormat : " + strNameFormat);

        SpannableStringBuilder cs = new SpannableStringBuilder(textList[0]);
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
        StyleSpan iss = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC); // Span to make text bold italic
        StyleSpan uss = new StyleSpan(android.graphics.Typeface.ITALIC); // Span to make text italic

        // Each branch ends by setting the plain label, while the value shown beside it goes to
        // textListValue.
        if (strSortBy.equalsIgnoreCase(ma.getString(R.string.first_name))) {
            textList[0] = "Sort by                       First name";
            textListValue[0] = "First name";

            textList[0] = "Sort by";
        }
        else if (strSortBy.equalsIgnoreCase(ma.getString(R.string.last_name))) {
            textList[0] = "Sort by                        Last name";
            textListValue[0] = "Last name";

            textList[0] = "Sort by";
        } else {
            textList[0] = "Sort by                       First name";
            textListValue[0] = "First name";

            textList[0] = "Sort by";
        }

        if (strNameFormat.equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
            textList[1] = "Name format     First name first";
            textListValue[1] = "First name first";

            textList[1] = "Name format";
        }
        else if (strNameFormat.equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
            textList[1] = "Name format      Last name first";
            textListValue[1] = "Last name first";

            textList[1] = "Name format";
        } else {
            textList[1] = "Name format     First name first";
            textListValue[1] = "First name first";

            textList[1] = "Name format";
        }


        // The third row has no label text; its value column reads Cancel.
        textList[2] = "";
        textListValue[2] = "Cancel";

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < textList.length; i++) {
            Map<String, Object> datum = new HashMap<String, Object>();
            datum.put("image", imageList[i]);
            datum.put("text", textList[i]);
            datum.put("text_value", textListValue[i]);
            data.add(datum);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);

        LayoutInflater inflater = ma.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(rootView);

        AppCompatTextView textViewTitle = rootView.findViewById(R.id.textview_alterdialog_title);
        textViewTitle.setText("Contacts List Format");

        ListView listView = rootView.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialogAlert = builder.create();

        String[] from = {"text", "text_value"};
        int[] to = {R.id.alertDialogItemTextView1, R.id.alertDialogItemTextView2};

        CustomAdapter adapter = new CustomAdapter(ma, data, R.layout.dialogue_list_row_2, from, to);

        // Set the data behind the view
        listView.setAdapter(adapter);

        dialogAlert.setCancelable(false);

        if (dialogAlert.getWindow() != null) {
            // A transparent window background means only the alert_dialog layout's own background
            // shows.
            dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogAlert.show();
        dialogSortNameFormat = dialogAlert;
    }

}
