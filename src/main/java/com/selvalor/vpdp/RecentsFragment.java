/*
 * Shows the recent-calls list in a RecyclerView backed by the list held in MyApplication, and
 * publishes its RecyclerView, adapter and empty view back onto that application object so other
 * code can toggle them. The list is loaded through MainActivity.reloadBackupSqlite when it is
 * missing or empty; pull-to-refresh and refreshDataset clear it and repeat that load. Swiping a
 * row removes the item from the shared list, from both adapters' item lists and from the "h_index"
 * table, unless its keep flag is 1. A SearchView filters the adapter; clearing or closing the
 * search rebuilds the adapter's items from mItemsOrig, while the cancel button rebuilds them from
 * the shared list and restores the toolbar. The fragment also sets up the activity's shared
 * toolbar, opens the edit screen on top of itself, and can show a feedback dialog that dismisses
 * itself after ten seconds.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.util.ArrayList;

/**
 * Implements OnStartDragListener so onStartDrag can hand a row's holder to mItemTouchHelper.
 */
public class RecentsFragment extends Fragment implements OnStartDragListener {

    /**
     * Bundle keys under which newInstance stores the two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Handed to the adapter when it is built in onCreateView and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeContainer = null;
    private View viewFragment;

    /**
     * Built in onCreateView; it receives swipe gestures through an ItemTouchHelper and also draws
     * through an item decoration on every draw pass.
     */
    private RecentsSwipeController swipeController = null;
    /**
     * The same instance is published as myApp.adapter_recents, so the swipe handler, the search
     * listeners and refreshDataset all work on one adapter.
     */
    private RecentsRecyclerViewAdapter recents_adapter = null;
    private ItemTouchHelper mItemTouchHelper;
    private MyApplication myApp;
    private SharedPreferences sharedPref = null;
    private SharedPreferences.Editor sharedEditor = null;
    /**
     * Shown instead of the list whenever the shared list is empty; published as
     * myApp.emptyView_recents.
     */
    private TextView emptyTextView = null;
    public SearchView searchView = null;
    /**
     * Visible only while a search is active; clicking it resets the search, and both onResume and
     * the toolbar's Edit button trigger it through performClick.
     */
    public Button searchViewCancel = null;
    /**
     * Holds the dialog most recently created by displayProgressDlg.
     */
    private Dialog progressDialog = null;

    private static final String TAG = RecentsFragment.class.getSimpleName();

    public RecentsFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after onCreateView has set myApp and recents_adapter. The first notify lets the
     * RecyclerView drop its rows while the list is empty; because the list is then empty rather
     * than null, initDataset calls reloadBackupSqlite, and the second notify shows whatever the
     * reload put in. Example: 5 rows, cleared to 0, reloaded, notified again.
     */
    public void refreshDataset() {
        if (myApp.recentsListItemsArrayList != null){
            myApp.recentsListItemsArrayList.clear();
        }
        recents_adapter.notifyDataSetChanged();

        initDataset();
        recents_adapter.notifyDataSetChanged();
    }

    /**
     * Reloads only when the shared list is null or empty, so a list that already holds items is
     * left as it is. Returns without doing anything if there is no MainActivity instance or myApp
     * has not been set.
     */
    private void initDataset() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }
        if (myApp == null){
            return;
        }
        if (myApp.recentsListItemsArrayList == null){
            // Creating the list first means myApp.recentsListItemsArrayList is non-null from here
            // on, even if the reload adds nothing.
            myApp.recentsListItemsArrayList = new ArrayList<RecentsListItems>();
            mainActivity.reloadBackupSqlite();
        } else {
            if (myApp.recentsListItemsArrayList.size() == 0){
                mainActivity.reloadBackupSqlite();
            }
        }
    }

    /**
     * Stores the strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static RecentsFragment newInstance(String param1, String param2) {
        RecentsFragment fragment = new RecentsFragment();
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

    /**
     * Wires the whole screen. Fields that the other lifecycle methods rely on (myApp,
     * recents_adapter, searchView, searchViewCancel) are set only when an activity is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_recents, container, false);

        // Without an activity there is no application context to reach, so the bare view is
        // returned and every listener below stays unregistered.
        if (getActivity() == null){
            return viewFragment;
        }

        myApp = (MyApplication)getActivity().getApplicationContext();
        // Registers this fragment on the application object so other code can call refreshDataset
        // and the other public methods on it.
        myApp.recentsFragment = this;

        // onCreateView runs on the UI thread, so runOnUiThread runs setupToolbar immediately,
        // before the list views below are published to myApp; setupToolbar null-checks those views
        // for this reason.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // The clear empties the list, which makes initDataset reload it from storage. The spinner
        // is then stopped, rows are refreshed, and the empty text or the list is shown depending
        // on the resulting size.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myApp.recentsListItemsArrayList != null){
                    myApp.recentsListItemsArrayList.clear();
                }

                initDataset();
                swipeContainer.setRefreshing(false);

                recents_adapter.notifyDataSetChanged();

                if(myApp.recentsListItemsArrayList.size() == 0){
                    myApp.emptyView_recents.setVisibility(View.VISIBLE);
                    myApp.recyclerView_recents.setVisibility(View.GONE);
                } else {
                    myApp.emptyView_recents.setVisibility(View.GONE);
                    myApp.recyclerView_recents.setVisibility(View.VISIBLE);
                }
            }
        });
        // Colours that the refresh spinner cycles through while it is showing.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Runs before the adapter is built, so the adapter receives the list that initDataset may
        // have just created.
        initDataset();
        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recents_adapter = new RecentsRecyclerViewAdapter(myApp.recentsListItemsArrayList, mListener, this);
        recyclerView.setAdapter(recents_adapter);

        // Published so that the swipe handler, onStart and setupToolbar can reach these views
        // through myApp.
        myApp.recyclerView_recents = recyclerView;
        myApp.adapter_recents = recents_adapter;
        myApp.emptyView_recents = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23, so older devices skip the scroll
        // logging.
        if (Build.VERSION.SDK_INT >= 23) {
            joeRecyclerScrollChange(myApp.recyclerView_recents);
        }

        // onRightClicked removes one history entry from every in-memory list and from the
        // database, then switches between the list and the empty text.
        swipeController = new RecentsSwipeController(new RecentsSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");

                // The position indexes the adapter's displayed, possibly filtered, list.
                RecentsListItems item1 = recents_adapter.mItems.get(position);
                android.util.Log.d("20200830", "01 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

                // A keep flag of 1 marks a protected row; the swipe is ignored and nothing is
                // removed.
                if (item1.getKeepFlag() == 1){
                    return;
                }

                // The item is removed by object rather than by index because the position belongs
                // to the possibly filtered list. Example: filtered [B] at position 0 while the
                // shared list is [A, B]; remove(item) drops B, whereas remove(0) would drop A.
                myApp.recentsListItemsArrayList.remove(item1);
                if (myApp.adapter_recents != null){
                    // Each removal is wrapped separately, so a failure on one adapter's list still
                    // lets the database delete below run.
                    try{
                        myApp.adapter_recents.mItems.remove(item1);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (myApp.adapter_recentsEdit != null){
                    try{
                        myApp.adapter_recentsEdit.mItems.remove(item1);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (myApp.adapter_recents != null){
                    myApp.adapter_recents.notifyDataSetChanged();
                }
                android.util.Log.d("20200830", "02 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity != null){
                    // A DBAdapter on the "call" database is opened for this one delete and closed
                    // afterwards.
                    DBAdapter dbAdapter = new DBAdapter(mainActivity, null, "call");
                    dbAdapter.open();
                    dbAdapter.deleteTable("h_index", item1.getId());

                    // SQLite's VACUUM rebuilds the database file so the pages freed by the delete
                    // are released.
                    dbAdapter.execSQL("VACUUM");
                    dbAdapter.close();
                }

                // The visibility check uses the shared list, not the adapter's possibly filtered
                // items.
                if (myApp.recentsListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_recents.setVisibility(View.VISIBLE);
                    myApp.emptyView_recents.setVisibility(View.GONE);
                } else {
                    myApp.recyclerView_recents.setVisibility(View.GONE);
                    myApp.emptyView_recents.setVisibility(View.VISIBLE);
                }
            }

            // Registered only to satisfy the interface; it logs and does nothing else.
            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // Attaching the helper is what routes swipe gestures on the list to swipeController.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_recents);

        // Hands the canvas to swipeController on every RecyclerView draw pass so the controller
        // can draw over the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView)viewFragment.findViewById(R.id.search_view);

        // The searchable configuration is looked up for the hosting activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE removes the width cap, so the search field can fill the space it is
        // given.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Not iconified by default, so the text field is expanded instead of collapsing to an
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search Here");

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves SearchView's default submit handling in place after the
            // adapter filter has started.
            @Override
            public boolean onQueryTextSubmit(String query) {
                android.util.Log.d("20200513", "onQueryTextSubmit");

                recents_adapter.getFilter().filter(query);

                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                android.util.Log.d("20200513", "onQueryTextChange : " + query);

                // A null or whitespace-only query, e.g. "  ", resets the list instead of
                // filtering. Both branches end with mItems as a new list holding mItemsOrig's
                // items; when mItemsOrig is null that list stays empty.
                if (query == null || query.trim().isEmpty()){
                    if (recents_adapter.mItems == null) {
                        recents_adapter.mItems = new ArrayList<RecentsListItems>();

                        if (recents_adapter.mItemsOrig != null){
                            recents_adapter.mItems.addAll(recents_adapter.mItemsOrig);
                        }
                    } else {
                        recents_adapter.mItems.clear();
                        recents_adapter.mItems = new ArrayList<RecentsListItems>();

                        if (recents_adapter.mItemsOrig != null){
                            recents_adapter.mItems.addAll(recents_adapter.mItemsOrig);
                        }
                    }
                    recents_adapter.notifyDataSetChanged();
                } else {
                    // Any other text goes through the adapter's Filter.
                    recents_adapter.getFilter().filter(query);
                }
                return false;
            }
        });

        // Closing the search runs the same reset as an emptied query, restoring mItems from
        // mItemsOrig.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                android.util.Log.d("20200513", "searchView.setOnCloseListener");

                // reset the list data
                if (recents_adapter.mItems == null) {
                    recents_adapter.mItems = new ArrayList<RecentsListItems>();

                    if (recents_adapter.mItemsOrig != null){
                        recents_adapter.mItems.addAll(recents_adapter.mItemsOrig);
                    }
                } else {
                    recents_adapter.mItems.clear();
                    recents_adapter.mItems = new ArrayList<RecentsListItems>();

                    if (recents_adapter.mItemsOrig != null){
                        recents_adapter.mItems.addAll(recents_adapter.mItemsOrig);
                    }
                }
                recents_adapter.notifyDataSetChanged();

                return false;
            }
        });

        // Opening the search hides toolbar slot 4 and shows the cancel button. It also points
        // mItemsOrig at the shared list, which is what later empty queries and onClose restore
        // from.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
                linearLayout.setVisibility(View.INVISIBLE);

                searchViewCancel.setVisibility(View.VISIBLE);

                android.util.Log.d("20200513", "setOnSearchClickListener");
                recents_adapter.mItemsOrig = myApp.recentsListItemsArrayList;
                recents_adapter.notifyDataSetChanged();
            }
        });

        // While the query field has focus the bottom navigation is hidden, and it is shown again
        // when focus leaves. The cancel button is shown either way, but toolbar slot 4 is hidden
        // only when the query already holds at least one character.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                android.util.Log.d("20200513", "20211213 500 setOnQueryTextFocusChangeListener 001");

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);

                if (hasFocus == true) {
                    navView.setVisibility(View.GONE);

                    if (searchView.getQuery().toString().length() >= 1) {
                        searchViewVisibility(true);

                        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
                        linearLayout.setVisibility(View.INVISIBLE);

                        android.util.Log.d("20200513", "20211213 500 setOnQueryTextFocusChangeListener 002");
                    } else {
                        android.util.Log.d("20200513", "20211213 500 setOnQueryTextFocusChangeListener 002");

                        searchViewVisibility(true);

                        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
                    }
                } else {
                    navView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Cancel ends the search. It collapses the SearchView, shows toolbar slot 4 again, drops
        // mItemsFiltered and rebuilds mItems from the shared list, not from mItemsOrig, so
        // removals made while searching are reflected.
        searchViewCancel = (Button)viewFragment.findViewById(R.id.imageButton_searchCancel);
        searchViewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                searchViewVisibility(false);

                LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
                linearLayout.setVisibility(View.VISIBLE);

                recents_adapter.mItemsFiltered = null;

                if (recents_adapter.mItems == null) {
                    recents_adapter.mItems = new ArrayList<RecentsListItems>();

                    if (myApp.recentsListItemsArrayList != null){
                        recents_adapter.mItems.addAll(myApp.recentsListItemsArrayList);
                    }
                } else {
                    recents_adapter.mItems.clear();
                    recents_adapter.mItems = new ArrayList<RecentsListItems>();

                    if (myApp.recentsListItemsArrayList != null){
                        recents_adapter.mItems.addAll(myApp.recentsListItemsArrayList);
                    }
                }
                recents_adapter.notifyDataSetChanged();

                // FLAG_DEBUGGABLE is set only in debuggable builds, where the title gets the item
                // count appended; e.g. 12 items adds "(12)" after the title string.
                if (((mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
                    AppCompatTextView textView = (AppCompatTextView) mainActivity.findViewById(R.id.toolbar_title1);
                    textView.setText(mainActivity.getString(R.string.title_recents) + "(" + myApp.recentsListItemsArrayList.size() + ")");
                }
            }
        });

        // Pan the window instead of resizing it when the keyboard shows
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return viewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Chooses the status bar style from the night-mode setting: clearLightStatusBar when night
     * mode is explicitly off, setLightStatusBar otherwise, which includes follow-system. It then
     * switches between the list and the empty text, using the myApp fields that onCreateView set.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }

        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            mainActivity.clearLightStatusBar(getActivity());
        } else {
            mainActivity.setLightStatusBar(getActivity());
        }

        if (myApp.recentsListItemsArrayList.size() == 0) {
            myApp.emptyView_recents.setVisibility(View.VISIBLE);
            myApp.recyclerView_recents.setVisibility(View.GONE);
        } else {
            myApp.emptyView_recents.setVisibility(View.GONE);
            myApp.recyclerView_recents.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called each time the tab returns. It clears the red dot on the Recents tab, refreshes the
     * rows, shows the bottom navigation and toolbar unless a fragment tagged with
     * title_caption_view exists, applies the theme's fragment background to the toolbar, and ends
     * any search that is still active.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }

        mainActivity.displayRecentsTabRedDot(false);
        Log.cwd(TAG,"20220616 - RecentsFragment - onResume - displayRecentsTabRedDot(false)");

        Log.cwd(TAG, "20220616 099 008 - bRecentsMissedCallFlag : " + false);
        recents_adapter.notifyDataSetChanged();

        // App Debuggable - Recents title
        if (((mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            AppCompatTextView textView = (AppCompatTextView) mainActivity.findViewById(R.id.toolbar_title1);
            textView.setText(mainActivity.getString(R.string.title_recents) + "(" + myApp.recentsListItemsArrayList.size() + ")");
        }

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);

        CaptionViewFragment captionViewFragment = (CaptionViewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_caption_view));
        if (captionViewFragment == null) {
            // not visible to user
            navView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }

        // resolveAttribute with resolveRefs true follows references, so typedValue.data holds the
        // resolved colour that setBackgroundColor needs.
        TypedValue typedValue = new TypedValue();
        mainActivity.getTheme().resolveAttribute(R.attr.bgColorFragment, typedValue, true);
        toolbar.setBackgroundColor(typedValue.data);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                int count = LinphoneManager.getLc().getCallsNb();
            }
        }

        // performClick runs the cancel listener synchronously, so the search is reset before
        // onResume returns.
        if (searchView.isActivated()){
            searchViewCancel.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The keyboard is hidden when the fragment stops, so it does not stay open over the next
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }
        hideKeyboard(mainActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Clears the listener so the adapter-facing reference is dropped once the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Row-tap callback type; the instance held in mListener is the one passed to the adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(RecentsListItems item, int position);
    }

    /**
     * Forwards the holder to mItemTouchHelper to start a drag of that row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Configures the toolbar that the activity shares with other screens. Slots 1 and 4 are shown
     * and slots 2 and 3 are gone; image buttons 1 to 3 are set to INVISIBLE, which keeps their
     * space so the title does not shift. Button 4 becomes "Edit".
     */
    public void setupToolbar(){
        if (getActivity() == null){
            return;
        }

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }

        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout.setVisibility(View.GONE);

        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout.setVisibility(View.GONE);

        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout.setVisibility(View.VISIBLE);

        AppCompatTextView textView = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textView.setText(R.string.title_recents);

        AppCompatImageButton imageButton = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageButton.setVisibility(View.INVISIBLE);
        imageButton.setImageResource(R.drawable.ic_back_indicator_001);

        imageButton = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        imageButton.setVisibility(View.INVISIBLE);

        imageButton = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageButton.setVisibility(View.INVISIBLE);

        AppCompatButton button = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        button.setVisibility(View.VISIBLE);
        button.setText("Edit");
        button.setTextAppearance(mainActivity, android.R.style.TextAppearance_Small);
        // The click handler already runs on the UI thread, so both runnables execute immediately
        // and in order: any active search is cancelled first, then the edit screen is opened.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.util.Log.d("20200729", "Contacts_toolbarButton4");

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchViewCancel.getVisibility() == View.VISIBLE){
                            searchViewCancel.performClick();
                        }
                    }
                });

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity == null) {
                            return;
                        }

                        RecentsEditFragment fragment = new RecentsEditFragment();

                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                        // add rather than replace keeps this fragment underneath, and
                        // addToBackStack(null) lets Back pop the edit screen.
                        // commitAllowingStateLoss lets the commit go through even after state has
                        // been saved, at the cost of losing the transaction if the activity is
                        // later restored.
                        transaction.add(R.id.nav_host_fragment, fragment, mainActivity.getString(R.string.title_recents_edit));
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        // The null checks matter because, when called from onCreateView, this runs before the
        // views are published to myApp.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(myApp.recentsListItemsArrayList.size() == 0){
                    if (myApp.emptyView_recents != null){
                        myApp.emptyView_recents.setVisibility(View.VISIBLE);
                    }
                    if (myApp.recyclerView_recents != null){
                        myApp.recyclerView_recents.setVisibility(View.GONE);
                    }
                } else {
                    if (myApp.emptyView_recents != null){
                        myApp.emptyView_recents.setVisibility(View.GONE);
                    }
                    if (myApp.recyclerView_recents != null){
                        myApp.recyclerView_recents.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the dialog on the UI thread from R.layout.progress; any exception while
     * building or showing it is printed and no dialog appears.
     */
    public void displayProgressDlg(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));
                    progressDialog = builder.create();
                    progressDialog.show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * true only shows the cancel button. false iconifies the SearchView and clears its focus,
     * which makes the focus listener show the bottom navigation again, and then hides the cancel
     * button.
     */
    public void searchViewVisibility(Boolean bool){
        if (bool == true){
            searchViewCancel.setVisibility(View.VISIBLE);
        } else {
            searchView.setIconified(true);
            searchView.clearFocus();
            searchViewCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Logs when the list reaches its top or bottom. canScrollVertically(-1) is false at the top;
     * because the top is checked first, a list too short to scroll logs only "Top of list".
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView){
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
     * All four reason buttons run the same steps: dismiss, clear myApp.responseAlertDialog, obtain
     * the shared TcpCaRatingReport, and call ready_TCP_CA_RATING_REPORT. Cancel only dismisses and
     * clears.
     */
    public void showAlertDialogResponse() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        View view = mainActivity.getLayoutInflater().inflate(R.layout.live_caption_view_response_alert_dialog, null);
        builder.setView(view);

        AppCompatTextView textView = view.findViewById(R.id.textview_alterdialog_title);
        AppCompatButton button_inaccurate_captions = view.findViewById(R.id.button_inaccurate_captions);
        AppCompatButton button_delayed_captions = view.findViewById(R.id.button_delayed_captions);
        AppCompatButton button_poor_connection = view.findViewById(R.id.button_poor_connection);
        AppCompatButton button_other = view.findViewById(R.id.button_other);
        AppCompatButton button_cancel = view.findViewById(R.id.button_cancel);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Stored on myApp so the timed dismiss below can tell whether the dialog is still open;
        // every button sets it back to null.
        myApp.responseAlertDialog = dialog;

        button_inaccurate_captions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.responseAlertDialog= null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                // Created on first use and cached on myApp, so later clicks reuse the same report
                // object.
                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                if (tcpCaRatingReport == null){
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        button_delayed_captions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.responseAlertDialog= null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                if (tcpCaRatingReport == null){
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        button_poor_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.responseAlertDialog= null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                if (tcpCaRatingReport == null){
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        button_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.responseAlertDialog= null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null){
                    return;
                }

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                if (tcpCaRatingReport == null){
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.responseAlertDialog= null;
            }
        });

        // Not cancelable, so Back and outside taps leave it open; only a button or the timer
        // closes it.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        // Auto-dismiss the dialog after 10 seconds
        Handler handler = new Handler();
        // new Handler() uses the calling thread's Looper, which is the main thread here. The
        // runnable checks myApp.responseAlertDialog rather than the local dialog, so it does
        // nothing if a button already cleared the field.
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.cwd(TAG,"20230913 03031 dismiss");
                if (myApp.responseAlertDialog != null){
                    myApp.responseAlertDialog.dismiss();
                    myApp.responseAlertDialog = null;
                }
            }
        }, 10000);
    }

    /**
     * Sets the window to keep the keyboard hidden and, when a focused view with a window token
     * exists, hides the keyboard from that token. Any exception is printed, including a
     * ClassCastException when the context is not an Activity.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if(((Activity)context).getCurrentFocus()!=null && ((Activity)context).getCurrentFocus().getWindowToken()!=null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown; unlike
     * hideKeyboard, exceptions are not caught.
     */
    public static void showKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Finishes the whole MainActivity rather than popping a fragment.
     */
    public void doBackButton(){
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity != null){
            mainActivity.finish();
        }
    }

}
