/*
 * Lets the user edit the shared list of recent items kept in MyApplication's
 * recentsListItemsArrayList: rows can be swiped away, their selection toggled, and selected rows
 * deleted from the database. onCreateView builds the list, its adapter, swipe and drag handling
 * and a SearchView, and publishes the list view, adapter, empty view and the fragment itself into
 * MyApplication fields that later handlers read back. setupToolbar takes over the activity's
 * shared toolbar: a check button inverts selection, a trash button opens a confirmation dialog
 * that removes selected rows from both the shared list and the h_index table, and a Done button
 * clears selection, resyncs the recents screen and removes this screen. Search state lives in the
 * adapter's mItems, mItemsOrig and mItemsFiltered; the blank-query, close and cancel handlers each
 * rebuild mItems as a fresh list before redrawing. Rows whose keep flag is 1 are skipped by the
 * swipe removal, the selection toggle and the delete.
 */
package com.selvalor.vpdp;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnStartDragListener because the adapter is given this fragment, so drag requests come
 * back here and reach the same ItemTouchHelper that handles swipes.
 */
public class RecentsEditFragment extends Fragment implements OnStartDragListener
{
    private final static String TAG = RecentsEditFragment.class.getSimpleName();

    /**
     * Passed to the adapter when it is constructed; onDetach sets it back to null.
     */
    private OnListFragmentInteractionListener mListener;
    public interface OnFragmentInteractionListener { void onFragmentInteraction(Uri uri); }

    private SwipeRefreshLayout swipeContainer = null;
    private RecentsEditSwipeController swipeController = null;
    /**
     * The adapter that holds mItems, mItemsOrig and mItemsFiltered. It is also published as
     * myApp.adapter_recentsEdit, and the toolbar and delete handlers go through that published
     * reference rather than this field.
     */
    private RecentsEditRecyclerViewAdapter recentsEdit_adapter = null;
    /**
     * Set only in onCreateView. initDataset returns without work while it is null, but the other
     * handlers use it without a check.
     */
    private MyApplication myApp;

    private SharedPreferences sharedPref = null;
    private TextView emptyTextView = null;
    private SearchView searchView = null;
    private Button searchViewCancel = null;
    /**
     * Holds the most recent dialog built by displayProgressDlg.
     */
    private Dialog progressDialog = null;

    /**
     * The helper created in onCreateView. onStartDrag calls it, so drags can only start after that
     * method has run.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Makes sure the shared list exists and has content. A null list is replaced by an empty one
     * and then refilled by reloadBackupSqlite, and an empty list is only refilled. A non-empty
     * list is left as it is. Nothing happens when MainActivity has no instance or when myApp has
     * not been set yet.
     */
    private void initDataset()
    {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;
        if (myApp == null) return;

        if ( myApp.recentsListItemsArrayList == null)
        {
            myApp.recentsListItemsArrayList = new ArrayList<>();
            mainActivity.reloadBackupSqlite();
        }
        else if (myApp.recentsListItemsArrayList.size()==0)
        {
            mainActivity.reloadBackupSqlite();
        }

    }

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Root view inflated in onCreateView. This screen's own views are looked up from it, while the
     * toolbar views are looked up from the activity.
     */
    private View viewFragment;

    public RecentsEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecentsEditFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static RecentsEditFragment newInstance(String param1, String param2) {
        RecentsEditFragment fragment = new RecentsEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment =inflater.inflate(R.layout.fragment_recents_edit, container, false);

        // Without an activity, the bare layout is returned with no adapter, no listeners and no
        // MyApplication registration, so the fields filled below stay null.
        if(getActivity()==null) return viewFragment;

        myApp = ((MyApplication) getActivity().getApplicationContext());
        // Registers this instance so that other code holding MyApplication can reach the edit
        // screen.
        myApp.recentsEditFragment = this;

        // The toolbar is set up before the list exists. This works because its click handlers read
        // myApp.adapter_recentsEdit only when clicked, and by then it has been stored below.
        setupToolbar();

        emptyTextView = viewFragment.findViewById(R.id.empty);

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull-to-refresh stops the spinner at once and redraws the current rows;
                // nothing is reloaded.
                swipeContainer.setRefreshing(false);
                recentsEdit_adapter.notifyDataSetChanged();
            }
        });

        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter is handed the shared list reference, so it starts with whatever rows
        // MyApplication holds at this point.
        RecyclerView rv = viewFragment.findViewById(R.id.list);
        {
            Context context = viewFragment.getContext();
            rv.setLayoutManager(new LinearLayoutManager(context));
            recentsEdit_adapter = new RecentsEditRecyclerViewAdapter(
                    myApp.recentsListItemsArrayList,
                    mListener,
                    this );
            rv.setAdapter(recentsEdit_adapter);
        }

        // Published so that the swipe handler, onStart and the delete dialog can switch between
        // the list and the empty view through MyApplication.
        myApp.recyclerView_recentsEdit = rv;
        myApp.adapter_recentsEdit = recentsEdit_adapter;
        myApp.emptyView_recentsEdit = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23, hence the version check. The
        // listener is attached to myApp.recyclerView_recents, not to the list built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            joeRecyclerScrollChange(myApp.recyclerView_recents);
        }

        // The controller calls back with a row position. onRightClicked removes that row from the
        // adapter, while onRightClicked2 only logs.
        swipeController = new RecentsEditSwipeController(new RecentsEditSwipeControllerActions()
        {
            @Override
            public void onRightClicked(int position)
            {
                android.util.Log.d(TAG,"onRightClicked");

                // The keep check reads the shared list at this position, while the removal below
                // acts on the adapter's mItems at the same position.
                RecentsListItems item = myApp.recentsListItemsArrayList.get(position) ;
                android.util.Log.d("20200830","01 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

                // A kept row (flag 1) stays in place and nothing is removed.
                if( item.getKeepFlag() == 1)
                {
                    return;
                }

                recentsEdit_adapter.mItems.remove(position);
                // notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the
                // rows from that position on, because their positions moved down by one. Example:
                // removing row 2 of 5 turns old rows 3 and 4 into rows 2 and 3.
                recentsEdit_adapter.notifyItemRemoved(position);
                recentsEdit_adapter.notifyItemRangeChanged(position, recentsEdit_adapter.getItemCount());

                // Which view is shown follows the shared list's size after the removal, not the
                // adapter's count.
                if( myApp.recentsListItemsArrayList.size() >= 1)
                {
                    myApp.recyclerView_recentsEdit.setVisibility(View.VISIBLE);
                    myApp.emptyView_recentsEdit.setVisibility(View.GONE);
                }
                else
                {
                    myApp.recyclerView_recentsEdit.setVisibility(View.GONE);
                    myApp.emptyView_recentsEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position)
            {
                android.util.Log.d(TAG,"onRightClicked2");
            }
        });

        // One ItemTouchHelper serves both the swipes from the controller and the drags started
        // through onStartDrag.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(rv);
        mItemTouchHelper = itemTouchhelper;
        // ItemDecoration.onDraw runs on each draw pass of the list, beneath the rows, so whatever
        // the controller paints is redrawn in step with scrolling and swiping.
        rv.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                swipeController.onDraw(c);
            }
        });

        // Ties the field to the activity's searchable configuration.
        // setMaxWidth(Integer.MAX_VALUE) removes the width cap, and setIconifiedByDefault(false)
        // keeps the field expanded.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = viewFragment.findViewById(R.id.search_view);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search Here");

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Submitting runs the same adapter filter as typing. Returning false leaves the
            // SearchView to do its default submit handling.
            @Override
            public boolean onQueryTextSubmit(String text)
            {
                android.util.Log.d("20200513","onQueryTextSubmit");
                recentsEdit_adapter.getFilter().filter(text);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text)
            {
                // Blank or whitespace-only text counts as no query. Instead of filtering, mItems
                // is rebuilt as a new list copied from mItemsOrig, which stays empty if mItemsOrig
                // is null, and the filtered view ends.
                android.util.Log.d("20200513","onQueryTextChange : " + text);
                // filter recycler view when text is changed
                if (text == null || text.trim().isEmpty())
                {
                    // search cancel first
                    if (recentsEdit_adapter.mItems == null)
                    {
                        recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                        if (recentsEdit_adapter.mItemsOrig != null)
                        {
                            recentsEdit_adapter.mItems.addAll(recentsEdit_adapter.mItemsOrig);
                        }

                    }
                    else
                    {
                        // clear() runs on the list object that mItems pointed to before it is
                        // replaced, so any other holder of that same object sees it emptied as
                        // well.
                        recentsEdit_adapter.mItems.clear();
                        recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                        if (recentsEdit_adapter.mItemsOrig != null)
                        {
                            recentsEdit_adapter.mItems.addAll(recentsEdit_adapter.mItemsOrig);
                        }
                    }

                    recentsEdit_adapter.notifyDataSetChanged();

                    return false;
                }

                // Any other text goes to the adapter's filter. Returning false lets the SearchView
                // keep its default behaviour, such as showing suggestions.
                recentsEdit_adapter.getFilter().filter(text);

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Closing the field restores mItems the same way a blank query does. Returning
                // false lets the SearchView go on to clear and collapse itself.
                android.util.Log.d("20200513","searchView.setOnCloseListener");

                // search cancel first
                if (recentsEdit_adapter.mItems == null)
                {
                    recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                    if (recentsEdit_adapter.mItemsOrig != null)
                    {
                        recentsEdit_adapter.mItems.addAll(recentsEdit_adapter.mItemsOrig);
                    }
                }
                else
                {
                    recentsEdit_adapter.mItems.clear();
                    recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                    if (recentsEdit_adapter.mItemsOrig != null)
                    {
                        recentsEdit_adapter.mItems.addAll(recentsEdit_adapter.mItemsOrig);
                    }
                }

                recentsEdit_adapter.notifyDataSetChanged();

                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the search shows the cancel button and points mItemsOrig at the shared
                // list object itself, not a copy. Later restores therefore copy whatever the
                // shared list holds at that time.
                searchViewVisibility(true);

                android.util.Log.d("20200513","setOnSearchClickListener");

                recentsEdit_adapter.mItemsOrig = myApp.recentsListItemsArrayList;
                recentsEdit_adapter.notifyDataSetChanged();
                return;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                android.util.Log.d("20200513","setOnQueryTextFocusChangeListener 001");
                // The cancel button appears when the field gains focus while still empty; losing
                // focus does not hide it here.
                if (hasFocus && (searchView.getQuery().toString().length() == 0))
                {
                    searchViewCancel.setVisibility(View.VISIBLE);

                    android.util.Log.d("20200513","setOnQueryTextFocusChangeListener 002");
                }
            }
        });

        // Cancel is the full reset: it collapses the field, drops the last filter result and
        // rebuilds mItems from the shared list rather than from mItemsOrig. The Done button and
        // the delete dialog trigger it through performClick, so it has to work without user input.
        searchViewCancel = viewFragment.findViewById(R.id.imageButton_searchCancel);
        searchViewCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchViewVisibility(false);

                recentsEdit_adapter.mItemsFiltered = null;

                // search cancel first
                if (recentsEdit_adapter.mItems == null)
                {
                    recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                    if (myApp.recentsListItemsArrayList != null)
                    {
                        recentsEdit_adapter.mItems.addAll(myApp.recentsListItemsArrayList);
                    }
                }
                else
                {
                    recentsEdit_adapter.mItems.clear();
                    recentsEdit_adapter.mItems = new ArrayList<RecentsListItems>();
                    if (myApp.recentsListItemsArrayList != null)
                    {
                        recentsEdit_adapter.mItems.addAll(myApp.recentsListItemsArrayList);
                    }
                }

                recentsEdit_adapter.notifyDataSetChanged();
            }
        });

        if(getActivity().getWindow()!=null)
        {
            // With ADJUST_PAN, the window pans to keep the focused field visible when the keyboard
            // opens instead of resizing. The mode is set on the activity's window, so it stays in
            // effect after this screen closes unless other code changes it.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return viewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;


        // Night mode NO clears the light status bar; YES and every other mode set it.
        if( AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO )
        {
            mainActivity.clearLightStatusBar(getActivity());
        }
        else if( AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
        {
            mainActivity.setLightStatusBar(getActivity());
        }
        else
        {
            mainActivity.setLightStatusBar(getActivity());
        }

        // Picks the list or the empty view from the shared list's size. The list is read without a
        // null check, so it must exist before the screen starts.
        if(myApp.recentsListItemsArrayList.size() == 0 )
        {
            myApp.emptyView_recentsEdit.setVisibility(View.VISIBLE);
            myApp.recyclerView_recentsEdit.setVisibility(View.GONE);
        }
        else
        {
            myApp.emptyView_recentsEdit.setVisibility(View.GONE);
            myApp.recyclerView_recentsEdit.setVisibility(View.VISIBLE);
        }

        // Carries over a query typed on the recents screen. setQuery with submit true fires
        // onQueryTextSubmit, which filters this adapter, and the cancel button is shown so the
        // filter can be dropped. An empty or null query leaves this screen unfiltered.
        if( myApp.recentsFragment !=null)
        {
            if(myApp.recentsFragment.searchView.getQuery() == null) return;

            String query = myApp.recentsFragment.searchView.getQuery().toString();
            if( query.length() > 0)
            {
                searchView.setQuery(query, true);
                searchViewCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    public void onButtonPressed(Uri uri)
    {
    }

    /**
     * Leaves the recents screen as Done does, also when Back pops this screen: no row selected,
     * its rows redrawn as edited, its own toolbar in place of setupToolbar's, its search collapsed
     * and the tab bar shown.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;

        // The remaining steps need the activity's views; mListener has already been cleared either
        // way.
        if(getActivity()==null) return;

        for (int i = 0; i < myApp.recentsListItemsArrayList.size(); i++)
        {
            if ( myApp.recentsListItemsArrayList.get(i) != null) myApp.recentsListItemsArrayList.get(i).setIsSelectedFlag(0);
        }
        if( myApp.adapter_recents != null) myApp.adapter_recents.notifyDataSetChanged();
        if( myApp.recentsFragment != null)
        {
            myApp.recentsFragment.setupToolbar();
            myApp.recentsFragment.searchViewVisibility(false);
            getActivity().findViewById(R.id.nav_view).setVisibility(View.VISIBLE);
        }

        // These steps run after the recents screen's setupToolbar() and override it for these
        // views. They also run when no recents fragment is registered, and they replace this
        // screen's bold Done with a normal-weight Edit.
        LinearLayout linearlayout_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_btn2.setVisibility(View.GONE);

        LinearLayout linearlayout_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_btn3.setVisibility(View.GONE);

        AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolBarButton1.setImageResource(R.drawable.ic_back_indicator_001);

        AppCompatButton toolBarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
        SpannableString s2 = new SpannableString("Edit");
        s2.setSpan(new StyleSpan(Typeface.NORMAL), 0, s2.length(), 0);
        toolBarButton4.setText(s2);

    }

    /**
     * Callback type handed to the adapter; implementers receive a list item and a target position.
     */
    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(RecentsListItems item, int targetPosition);
    }

    /**
     * The shared ItemTouchHelper moves the given holder, with the swipe controller acting as its
     * callback.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /*-------------------------------------------------------------------------
    Func Name : setupToolbar
  --------------------------------------------------------------------------*/
    public void setupToolbar()
    {
        // Every change below is made to activity-level toolbar views, so it stays until another
        // screen rewrites the same views, as onDetach and the Done handler do through the recents
        // screen's setupToolbar.
        if(getActivity()==null) return;

        // All four button slots are made visible, even though button 3 is then hidden inside its
        // slot.
        LinearLayout linearLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout2.setVisibility(View.VISIBLE);

        linearLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout2.setVisibility(View.VISIBLE);

        linearLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout2.setVisibility(View.VISIBLE);

        linearLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout2.setVisibility(View.VISIBLE);

        // Display Toolbar Title
        AppCompatTextView toolBarText = getActivity().findViewById(R.id.toolbar_title1);
        toolBarText.setText(R.string.title_recents_edit);

        AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolBarButton1.setVisibility(View.VISIBLE);
        toolBarButton1.setImageResource(R.drawable.ic_check_black_24dp);
        toolBarButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                android.util.Log.d("20200919","toolBarButton1 - Click"  );
                android.util.Log.d("20200919"," myApp.adapter_recentsEdit.mItems.size(): " + myApp.adapter_recentsEdit.mItems.size());

                // Inverts the selection of each row in the adapter's mItems, then forces kept rows
                // back to 0. Example: rows with flags 0, 1, 0, where only the third is kept, end
                // as 1, 0, 0.
                for (int i = 0; i < myApp.adapter_recentsEdit.mItems.size(); i++)
                {
                    RecentsListItems item = myApp.adapter_recentsEdit.mItems.get(i);
                    if ( item.getIsSelectedFlag()==0 )
                    {
                        item.setIsSelectedFlag(1);
                    }
                    else
                    {
                        item.setIsSelectedFlag(0);
                    }

                    if( item.getKeepFlag() == 1)
                    {
                        item.setIsSelectedFlag(0);
                    }
                }

                // runOnUiThread runs the Runnable immediately when called on the UI thread, as
                // this click handler is, so the redraw is not deferred.
                if(getActivity()==null) return;

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        myApp.adapter_recentsEdit.notifyDataSetChanged();
                    }
                });
            }
        });

        AppCompatImageButton toolBarButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolBarButton2.setVisibility(View.VISIBLE);
        toolBarButton2.setImageResource(R.drawable.ic_toolbar_trash);
        toolBarButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAlertDialogDelete();
            }
        });

        AppCompatImageButton toolBarButton3 = getActivity().findViewById(R.id.toolbar_btn3);
        // INVISIBLE rather than GONE, so button 3 keeps its layout space and the other buttons do
        // not shift.
        toolBarButton3.setVisibility(View.INVISIBLE);

        AppCompatButton toolBarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
        // Done clears every selection on the shared list, ends any search, resyncs the recents
        // adapter and removes this screen. doBackButton, and the delete dialog when the list
        // becomes empty, reach this same code through performClick.
        toolBarButton4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if( getActivity() == null ) return;

                for (int i = 0; i < myApp.recentsListItemsArrayList.size(); i++)
                {
                    RecentsListItems item = myApp.recentsListItemsArrayList.get(i);
                    if ( item == null) continue;

                    if ( item.getIsSelectedFlag()!= 0 )
                    {
                        item.setIsSelectedFlag(0);
                    }
                }

                // Ends this screen's search through the cancel handler, but only when that button
                // is showing.
                if( searchViewCancel.getVisibility() == View.VISIBLE)
                {
                    searchViewCancel.performClick();
                }

                android.util.Log.d("20200919"," myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());
                // The recents adapter's mItems becomes a fresh copy of the shared list, so rows
                // deleted here also leave that screen and its filtered rows are replaced by the
                // full list.
                if( myApp.adapter_recents != null)
                {
                    // search cancel first
                    if (myApp.adapter_recents.mItems == null)
                    {
                        myApp.adapter_recents.mItems = new ArrayList<RecentsListItems>();
                        if (myApp.recentsListItemsArrayList != null)
                        {
                            myApp.adapter_recents.mItems.addAll(myApp.recentsListItemsArrayList);
                        }
                    }
                    else
                    {
                        myApp.adapter_recents.mItems.clear();
                        myApp.adapter_recents.mItems = new ArrayList<RecentsListItems>();
                        if (myApp.recentsListItemsArrayList != null)
                        {
                            myApp.adapter_recents.mItems.addAll(myApp.recentsListItemsArrayList);
                        }

                    }
                }

                if( myApp.adapter_recents != null)
                {
                    myApp.adapter_recents.notifyDataSetChanged();
                }

                // Restores the recents screen's toolbar and collapses its search field, which this
                // screen's toolbar setup replaced. Collapsing can leave the focus in that field, whose
                // listener hides the tab bar, so the bar is shown again after it.
                if( myApp.recentsFragment != null)
                {
                    myApp.recentsFragment.setupToolbar();
                    myApp.recentsFragment.searchViewVisibility(false);
                    getActivity().findViewById(R.id.nav_view).setVisibility(View.VISIBLE);
                }

                // Removes whatever fragment the nav_host_fragment container currently holds.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, at the cost of this change not being part of that saved state.
                Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
                if ( fragment != null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                // popBackStackImmediate throws once the activity has saved its state; here the
                // exception is only printed.
                try
                {
                    int getCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if( getCount > 0 )
                    {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Button 4 reads Done in bold here; onDetach turns it back into Edit in normal weight.
        SpannableString s2 = new SpannableString("Done");
        s2.setSpan(new StyleSpan(Typeface.BOLD), 0, s2.length(), 0);
        toolBarButton4.setText(s2);
    }

    /*-------------------------------------------------------------------------
    Func Name : displayProgressDlg
  --------------------------------------------------------------------------*/
    public void displayProgressDlg()
    {
            // Builds and shows a dialog from the progress layout on the UI thread and keeps it in
            // progressDialog. getActivity() is used without a check, so this must run only while
            // attached. Exceptions from building or showing are printed, not thrown.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));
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

    /**
     * true only shows the cancel button; false collapses the field, clears its focus and hides the
     * button. The parameter is a Boolean, so passing null throws a NullPointerException when it is
     * unboxed.
     */
    public void searchViewVisibility(Boolean displayFlag)
    {
        if(displayFlag)
        {
            searchViewCancel.setVisibility(View.VISIBLE);
        }
        else
        {
            searchView.setIconified(true);
            searchView.clearFocus();
            searchViewCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Logs only when the given list reaches its top or its end.
     */
    public void joeRecyclerScrollChange(RecyclerView lv_progView)
    {
        lv_progView.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // A list too short to scroll either way fails this first test, so every scroll
                // event then logs Top of list.
                if (!lv_progView.canScrollVertically(-1))
                {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!lv_progView.canScrollVertically(1))
                {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Shows a dialog with four reason buttons and Cancel, stores it in myApp.responseAlertDialog,
     * and closes it after 10 seconds if no button has closed it by then.
     */
    public void showAlertDialogResponse()
    {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        View viewDialog = mainActivity.getLayoutInflater().inflate(R.layout.live_caption_view_response_alert_dialog, null);
        builder.setView(viewDialog);

        AppCompatTextView tv = viewDialog.findViewById(R.id.textview_alterdialog_title);

        AppCompatButton button_inaccurate_captions = viewDialog.findViewById(R.id.button_inaccurate_captions);
        AppCompatButton button_delayed_captions = viewDialog.findViewById(R.id.button_delayed_captions);
        AppCompatButton button_poor_connection = viewDialog.findViewById(R.id.button_poor_connection);
        AppCompatButton button_other = viewDialog.findViewById(R.id.button_other);
        AppCompatButton button_cancel = viewDialog.findViewById(R.id.button_cancel);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The shared field tells the buttons and the timer whether this dialog is still open: each
        // button sets it to null when it dismisses.
        myApp.responseAlertDialog = dialog;

        // All four reason buttons run the same steps, and which one was pressed is not passed on.
        // Each reuses the report object held by MyApplication, or creates and stores one, then
        // calls ready_TCP_CA_RATING_REPORT and prints any exception.
        button_inaccurate_captions.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                myApp.responseAlertDialog = null;

                MainActivity mainActivity = MainActivity.instance();
                // The dialog is dismissed before this check, so it closes even when MainActivity
                // has no instance; the report step is then skipped.
                if (mainActivity == null) return;

                TcpCaRatingReport eventReport = myApp.getTcpCaRatingReport();
                if ( eventReport == null)
                {
                    eventReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(eventReport);
                }

                try
                {
                    eventReport.ready_TCP_CA_RATING_REPORT();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        button_delayed_captions.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                myApp.responseAlertDialog = null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                TcpCaRatingReport eventReport = myApp.getTcpCaRatingReport();
                if ( eventReport == null)
                {
                    eventReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(eventReport);
                }

                try
                {
                    eventReport.ready_TCP_CA_RATING_REPORT();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        button_poor_connection.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                myApp.responseAlertDialog = null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                TcpCaRatingReport eventReport = myApp.getTcpCaRatingReport();
                if ( eventReport == null)
                {
                    eventReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(eventReport);
                }

                try
                {
                    eventReport.ready_TCP_CA_RATING_REPORT();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        button_other.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                myApp.responseAlertDialog = null;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                TcpCaRatingReport eventReport = myApp.getTcpCaRatingReport();
                if ( eventReport == null)
                {
                    eventReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(eventReport);
                }

                try
                {
                    eventReport.ready_TCP_CA_RATING_REPORT();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        button_cancel.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
                myApp.responseAlertDialog = null;
            }
        });

        // Back presses and outside touches do not close it, which leaves the buttons and the timer
        // as the only ways out.
        dialog.setCancelable(false);
        if(dialog.getWindow()!=null)
        {
            // Replacing the window's default background with a transparent one leaves only the
            // inflated layout drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        Log.cwd(TAG,"20230913 030303 dismiss()");
        // new Handler() binds to the calling thread's Looper, which must exist. After 10000 ms the
        // timer checks the shared field, not this dialog. If a button already closed it, the field
        // is null and nothing happens; if another call stored a newer dialog meanwhile, that newer
        // one is closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if ( myApp.responseAlertDialog !=null)
                {
                    myApp.responseAlertDialog.dismiss();
                    myApp.responseAlertDialog = null;
                }
            }
        }, 10000);   //10 seconds
    }

    /**
     * Asks for confirmation: row 0 (YES) deletes the selected rows, and row 1 (Cancel) only closes
     * the dialog.
     */
    private void showAlertDialogDelete()
    {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // The loop runs over resId's length and indexes text too, so text needs at least as many
        // entries. Only the text key is bound by the SimpleAdapter below, so the image ids sit in
        // the row maps without being shown.
        int resId[]={
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray,
        };

        String text[]={"YES","Cancel",};

        final List<Map<String, Object>> listAlertDialogItems = new ArrayList<>();
        Map<String, Object> tempMap = null;
        for( int i =0; i< resId.length ; i++ )
        {
            tempMap = new HashMap<>();
            tempMap.put("image", resId[i] );
            tempMap.put("text", text[i]);
            listAlertDialogItems.add(tempMap);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        View viewDialog = mainActivity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(viewDialog);

        ListView listViewAlertDialog = viewDialog.findViewById(R.id.listview_alterdialog_list);
        AppCompatTextView dialog_title = viewDialog.findViewById(R.id.textview_alterdialog_title);
        dialog_title.setText(mainActivity.getString(R.string.delete_message));

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter( mainActivity, listAlertDialogItems, R.layout.dialogue_list_row,
                new String[] {"text"}, new int[] {R.id.alertDialogItemTextView});
        listViewAlertDialog.setAdapter(adapter);

        listViewAlertDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                android.util.Log.d("20200815","select index: " + i);

                MainActivity mainActivity = MainActivity.instance();
                // Without MainActivity the dialog just closes, even when YES was chosen.
                if (mainActivity == null)
                {
                    dialog.dismiss();
                    return;
                }

                if( i == 0) // delete
                {
                    android.util.Log.d("20200919","myApp.recentsListItemsArrayList.size(): " + myApp.recentsListItemsArrayList.size());
                    // Item clicks arrive on the UI thread, so runOnUiThread runs this at once, and
                    // all deletion and list updates finish before dialog.dismiss() below.
                    mainActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DBAdapter db = new DBAdapter(mainActivity,"","call");
                            db.open();
                            // Walks the rows the edit adapter shows, last to first, and for each
                            // selected row looks up the row with the same id in the shared list.
                            // An unkept match is deleted from h_index and from the shared list; a
                            // kept one is found but left alone. Setting j past the size ends the
                            // lookup after the first id match. Example: shared ids 5, 7, 9 with id
                            // 7 selected and unkept: j=1 matches, row 7 is deleted, the list
                            // becomes 5, 9 and j becomes 3.
                            for (int i = myApp.adapter_recentsEdit.mItems.size(); i > 0 ; i--)
                            {
                                RecentsListItems item = myApp.adapter_recentsEdit.mItems.get(i-1);
                                android.util.Log.d("20200919","myApp.adapter_recentsEdit.mItems.get(): " + (i-1));
                                android.util.Log.d("20200919","item.getIsSelectedFlag(): " + item.getIsSelectedFlag());

                                if ( item.getIsSelectedFlag() == 1 )
                                {
                                    if(getActivity()==null) return;
                                    for (int j = 0; j < myApp.recentsListItemsArrayList.size(); j++)
                                    {
                                        RecentsListItems item2 = myApp.recentsListItemsArrayList.get(j);
                                        android.util.Log.d("20200919","item.getIsSelectedFlag() : " + item.getIsSelectedFlag());

                                        // The ids are compared as long values rather than as Long
                                        // objects, so equal ids match even when they are different
                                        // objects.
                                        Long itemId = item.getId();
                                        Long itemId2 = item2.getId();
                                        if ( itemId.longValue() == itemId2.longValue() )
                                        {
                                            android.util.Log.d("20200919","item.getId() : " + item.getId());
                                            android.util.Log.d("20200919","item1.getId() : " + item2.getId());

                                            if( item2.getKeepFlag() == 0)
                                            {
                                                db.deleteTable("h_index", item.getId());
                                                myApp.recentsListItemsArrayList.remove(j);
                                            }
                                            j = myApp.recentsListItemsArrayList.size()+1;
                                        }
                                    }
                                }
                            }

                            // VACUUM rebuilds the database file so the space used by deleted rows
                            // is released. It runs even when nothing was deleted.
                            db.execSQL("VACUUM");

                            db.close();

                            {
                                // The null checks allow for views that have not been published to
                                // MyApplication yet.
                                if( myApp.recentsListItemsArrayList.size() == 0 )
                                {
                                    if ( myApp.emptyView_recentsEdit != null)
                                        myApp.emptyView_recentsEdit.setVisibility(View.VISIBLE);
                                    if ( myApp.recyclerView_recentsEdit != null)
                                        myApp.recyclerView_recentsEdit.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if ( myApp.emptyView_recentsEdit != null)
                                        myApp.emptyView_recentsEdit.setVisibility(View.GONE);
                                    if ( myApp.recyclerView_recentsEdit != null)
                                        myApp.recyclerView_recentsEdit.setVisibility(View.VISIBLE);
                                }

                                myApp.adapter_recentsEdit.notifyDataSetChanged();
                            }

                            // Rebuilds the edit adapter's mItems from the shared list, which no
                            // longer contains the deleted rows, and collapses the search.
                            searchViewCancel.performClick();

                            // When no rows are left, Done is clicked to leave the screen;
                            // runOnUiThread runs that at once on the UI thread.
                            if ( myApp.recentsListItemsArrayList.size() == 0 )
                            {
                                mainActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AppCompatButton toolBarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
                                        toolBarButton4.performClick();
                                    }
                                });
                            }
                        }
                    });
                }

                // Reached for both rows, after the YES work has completed.
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        if(dialog.getWindow()!=null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    /**
     * Routes a back action through the Done button's click handler, so leaving by back clears
     * selections, resets searches and removes the screen the same way Done does.
     */
    public void doBackButton()
    {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        AppCompatButton tb4 = mainActivity.findViewById(R.id.toolbar_btn4);
        tb4.performClick();
    }
}
