/*
 * Shows, in a swipe-to-refresh list, the call recents rows whose numbers match the transcript
 * entries (type 2) of the contacts detail list, and lets a row be swiped away. initDataset builds
 * these rows into the list kept on the application object. onCreateView hands that list to the
 * adapter, and initDataset rebuilds it on each onStart and pull-to-refresh; onStart then shows
 * either the list or the empty view. The fragment publishes itself, its RecyclerView, adapter and
 * empty view through the application object. It also takes over the activity's shared toolbar,
 * whose back button refreshes the contacts detail screen before removing this one.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class ContactsTranscriptFragment extends Fragment implements
        OnStartDragListener {
    // OnStartDragListener            : For ItemTouchHelper
	private static final String TAG = ContactsTranscriptFragment.class.getSimpleName();
    /**
     * Application object that holds the shared recents, contacts detail and transcript lists; set
     * in onCreateView, and initDataset does nothing while it is still null.
     */
    private MyApplication myApp;

    /**
     * Passed to the adapter as it stands and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read back from the arguments in onCreate; newInstance stores them in the arguments bundle so
     * they survive recreation of the fragment.
     */
    private String mParam1;
    private String mParam2;

    // Swipe to refresh
    private SwipeRefreshLayout swipeContainer = null;

    /**
     * Root of the inflated layout; set in onCreateView and returned even when there is no
     * activity.
     */
    private View viewFragment;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Kept in a field because the item decoration calls its onDraw on every redraw of the list.
     */
    private ContactsTranscriptSwipeController swipeController = null;

    /**
     * Created in onCreateView; onStart, the refresh listener and the swipe handler all notify it
     * after they change the list.
     */
    private ContactsTranscriptRecyclerViewAdapter contactsTranscript_adapter = null;

    // For preferences
    private SharedPreferences sharedPref = null;
    private SharedPreferences.Editor sharedEditor = null;

    private SharedPreferences sharedPrefOthers = null;
    private SharedPreferences.Editor sharedEditorOthers = null;

    /**
     * Shown in place of the list when it has no rows; also published as
     * myApp.emptyView_contactsTranscript.
     */
    private TextView emptyTextView = null;

    // Progress dialog
    private Dialog progressDialog = null;



    /**
     * Rebuilds myApp.contactsTranscriptListItemsArrayList from the recents rows that match any
     * type 2 entry of the contacts detail list. onCreateView hands this same list object to the
     * adapter, so it is cleared and refilled in place. It returns early and leaves the list
     * untouched when MainActivity has no instance or myApp is not yet set.
     */
    public void initDataset(){
        if(MainActivity.instance()==null){
            return;
        }

        if(myApp==null){
            return;
        }


        if(myApp.contactsTranscriptListItemsArrayList==null) {
            myApp.contactsTranscriptListItemsArrayList = new ArrayList<ContactsTranscriptListItems>();
        }

        myApp.contactsTranscriptListItemsArrayList.clear();

        ArrayList<RecentsListItems> sysRecentsListItemsArrayList = new ArrayList<RecentsListItems>();
        ArrayList<ContactsTranscriptListItems> tempArrayItems = new ArrayList<ContactsTranscriptListItems>();

        String strPhoneNumber = "";
        String strPhoneNumber_Transcript = "";
        String strPhoneNumber_3 = "";

        // A recents row is added once, even when several type 2 entries match it. The cost is
        // entries times recents rows.
        for(ContactsDetailListItems row: myApp.contactsDetailListItemsArrayList){
            // Type 2 : transcript entry
            if(row.getType()==2){
                for(RecentsListItems row1: myApp.recentsListItemsArrayList){
                    if(sysRecentsListItemsArrayList.contains(row1)) continue;
                    Log.cwd(TAG, "20221111 01 - row1.getPhoneNumber() : " + row1.getPhoneNumber());
                    Log.cwd(TAG, "20221111 01 - row.getStrPhoneNumber() : " + row.getStrPhoneNumber());
                    Log.cwd(TAG, "20221111 01 - row1.getFlag3() : " + row1.getFlag3());
                    // Separators are stripped so that formatted and plain forms of a number
                    // compare equal; flag3 goes through the same steps because it is also compared
                    // against the entry's number.
                    strPhoneNumber = PhoneNumberUtils.stripSeparators(row1.getPhoneNumber());
                    strPhoneNumber_Transcript = PhoneNumberUtils.stripSeparators(row.getStrPhoneNumber());
                    strPhoneNumber_3 = PhoneNumberUtils.stripSeparators(row1.getFlag3());
                    String strPhoneNumber_2 = "";

                    // Nulls become empty strings so the length checks and comparisons below cannot
                    // throw.
                    if(strPhoneNumber == null){
                        strPhoneNumber = "";
                    }

                    if(strPhoneNumber_3 == null){
                        strPhoneNumber_3 = "";
                    }

                    if(strPhoneNumber_Transcript == null){
                        strPhoneNumber_Transcript = "";
                    }

                    // Compare using the last 10 digits only
                    if(strPhoneNumber.length() >= 11){
                        // For example +10123456789 strips to 12 characters, so 0123456789 is kept
                        // and matches an entry stored as 0123456789; values of 10 characters or
                        // fewer stay whole.
                        strPhoneNumber = strPhoneNumber.substring((strPhoneNumber.length()-10));
                    }
                    if(strPhoneNumber_Transcript.length() >= 11){
                        strPhoneNumber_Transcript = strPhoneNumber_Transcript.substring((strPhoneNumber_Transcript.length()-10));
                    }
                    if(strPhoneNumber_3.length() >= 11){
                        strPhoneNumber_3 = strPhoneNumber_3.substring((strPhoneNumber_3.length()-10));
                    }

                    // strPhoneNumber_2 carries the row's own number only when flag3 is not 10
                    // characters long and does not read System. Otherwise it stays empty, so a row
                    // whose flag3 holds a full number is matched through flag3 in the else branch.
                    if(strPhoneNumber_3.length()!=10 && !strPhoneNumber_3.equalsIgnoreCase("System")) {
                        strPhoneNumber_2 = strPhoneNumber;
                    }

                    // A match on either the row's own number or its flag3 collects the row.
                    if(strPhoneNumber_2.equalsIgnoreCase(strPhoneNumber_Transcript)){
                        sysRecentsListItemsArrayList.add(row1);
                    }else if(strPhoneNumber_3.equalsIgnoreCase(strPhoneNumber_Transcript)){
                        sysRecentsListItemsArrayList.add(row1);
                    }
                }
            }
        }

        ContactsTranscriptListItems transcriptListItems = null;

        // Each collected recents row is copied field by field into a new transcript item, in the
        // order in which the rows were first matched.
        for(RecentsListItems row: sysRecentsListItemsArrayList){
            transcriptListItems = new ContactsTranscriptListItems(row.getId(), row.getPhoneName(), row.getPhoneNumber(),
                    row.getDateTimeStart(), row.getDateTimeEnd(), row.getDirection(),
                    row.getCaption(), row.getKeepFlag(), row.getIsSelectedFlag(),
                    row.getCallIndex(), row.getFlag1(), row.getFlag2(), row.getFlag3());

            tempArrayItems.add(transcriptListItems);
            myApp.contactsTranscriptListItemsArrayList.add(transcriptListItems);
        }

        Log.d("20200830", "myApp.contactsTranscriptListItemsArrayList : "+myApp.contactsTranscriptListItemsArrayList.size());
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsTranscriptFragment.
     */
    public static ContactsTranscriptFragment newInstance(String param1, String param2) {
        ContactsTranscriptFragment fragment = new ContactsTranscriptFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsTranscriptFragment() {
        // Required empty public constructor
    }

    /**
     * Restores the two parameters stored by newInstance; without arguments they stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * The order of steps matters: myApp must be set before initDataset, which returns early
     * without it. initDataset then runs before the adapter is built, so the adapter starts from
     * the filled list. With no activity, the bare layout is returned and nothing else is set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_contacts_transcript, container, false);

        if(getActivity()==null){
            return viewFragment;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Published so other screens can reach this fragment through the application object.
        myApp.contactsTranscriptFragment = this;

        setupToolbar();

        // Empty view with its own text for this list
        emptyTextView = viewFragment.findViewById(R.id.empty);

        // Swipe to refresh
        swipeContainer = (SwipeRefreshLayout)viewFragment.findViewById(R.id.swipeContainer);
        // Notifying before the reload makes the view drop the old rows before the list is
        // refilled; the second notify shows the rebuilt rows once the spinner stops.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myApp.contactsTranscriptListItemsArrayList != null) myApp.contactsTranscriptListItemsArrayList.clear();
                contactsTranscript_adapter.notifyDataSetChanged();
                // Reload the list
                initDataset();
                swipeContainer.setRefreshing(false);
                contactsTranscript_adapter.notifyDataSetChanged();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        contactsTranscript_adapter = new ContactsTranscriptRecyclerViewAdapter(myApp.contactsTranscriptListItemsArrayList, mListener, this);
        recyclerView.setAdapter(contactsTranscript_adapter);

        // Setup global references
        myApp.recyclerView_contactsTranscript = recyclerView;
        // The swipe handler and onStart reach the list and the empty view through these
        // application fields.
        myApp.adapter_contactsTranscript = contactsTranscript_adapter;

        myApp.emptyView_contactsTranscript = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices get no
        // scroll logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            joeRecyclerScrollChange(myApp.recyclerView_contactsTranscript);
        }


        // Handles the swipe controller
        swipeController = new ContactsTranscriptSwipeController(new ContactsTranscriptSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");

                contactsTranscript_adapter.mItems.remove(position);
                // The rows are drawn from myApp's list, so the row goes from there too.
                myApp.contactsTranscriptListItemsArrayList.remove(position);
                // notifyItemRemoved animates the removal, and the range change rebinds the rows
                // from position onward so their positions match the shortened list.
                contactsTranscript_adapter.notifyItemRemoved(position);
                contactsTranscript_adapter.notifyItemRangeChanged(position, contactsTranscript_adapter.getItemCount());

                // Show the empty view when the list is empty
                if(myApp.contactsTranscriptListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_contactsTranscript.setVisibility(View.VISIBLE);
                    myApp.emptyView_contactsTranscript.setVisibility(View.GONE);
                }else{
                    myApp.recyclerView_contactsTranscript.setVisibility(View.GONE);
                    myApp.emptyView_contactsTranscript.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position){
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // The swipe controller is the ItemTouchHelper callback; attaching the helper routes swipe
        // gestures on this list to it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(myApp.recyclerView_contactsTranscript);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Runs on every redraw of the list so the swipe controller can paint onto its
                // canvas.
                swipeController.onDraw(c);
            }
        });

        return viewFragment;
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Rebuilds the rows every time the fragment becomes visible, then shows the list when it has
     * at least one row and the empty view otherwise. It relies on onCreateView having created the
     * adapter and published the views to myApp.
     */
    @Override
    public void onStart() {
        super.onStart();

        initDataset();
        contactsTranscript_adapter.notifyDataSetChanged();
        if(myApp.contactsTranscriptListItemsArrayList.size() >= 1) {
            myApp.recyclerView_contactsTranscript.setVisibility(View.VISIBLE);
            myApp.emptyView_contactsTranscript.setVisibility(View.GONE);
        }else{
            myApp.recyclerView_contactsTranscript.setVisibility(View.GONE);
            myApp.emptyView_contactsTranscript.setVisibility(View.VISIBLE);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(RecentsListItems item, int position);
    }

    /**
     * Hands the holder to mItemTouchHelper so that a drag starts on that row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    // The form can be different with another fragments
    public void setupToolbar(){
        // The toolbar views belong to the activity and are shared with other screens, so each one
        // is set here. Button groups 1 and 4 are shown and 2 and 3 removed, the title is set, and
        // buttons 2 to 4 are hidden but keep their space.
        if(getActivity()==null){
            return;
        }

        LinearLayout linearlayout_toolbar_btn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayout_toolbar_btn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbarTitle1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText(R.string.title_contacts_transcript);

        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton.setVisibility(View.VISIBLE);
        appCompatImageButton.setImageResource(R.drawable.ic_back_indicator_001);
        // Back first refreshes the contacts detail screen, which takes the shared toolbar back,
        // then removes the fragment in nav_host_fragment and pops one back stack entry.
        appCompatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()==null){
                    return;
                }

                try{
                    // Restore the toolbar and list of ContactsDetailFragment when going back to it
                    if (myApp.contactsDetailFragment != null) {
                        myApp.contactsDetailFragment.setupToolbar();
                        myApp.contactsDetailFragment.initDataset();

                    }
                    if (myApp.adapter_contactsDetail != null) myApp.adapter_contactsDetail.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Remove the fragment covering the previous screen
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(fragment != null){
                    // commitAllowingStateLoss does not throw when the activity state has already
                    // been saved, but this removal can then be lost if that state is restored.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                // The refresh step and this pop each sit in their own try block, so a failure in
                // one does not stop the other.
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        appCompatImageButton2.setVisibility(View.INVISIBLE);
        AppCompatImageButton appCompatImageButton3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        appCompatImageButton3.setVisibility(View.INVISIBLE);

        AppCompatButton appCompatButton4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        appCompatButton4.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        appCompatButton4.setVisibility(View.INVISIBLE);
    }

    // Display progress dialog
    public void displayProgressDlg(){
        // Posted to the UI thread so it can be called from a background thread; the dialog is kept
        // in progressDialog, and any failure while building or showing it is only printed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflated with a null parent because the dialog supplies its own container;
                    // the lint warning about this is suppressed.
                    @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.progress, null);

                    // Change dialog style
                    builder.setView(dialogView);
                    progressDialog = builder.create();
                    progressDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // Logs when the list is scrolled to the top or the end
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // canScrollVertically(-1) is false at the top and canScrollVertically(1) is false
                // at the end; top is tested first, so a list too short to scroll logs only Top of
                // list.
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    // Back key: acts like the toolbar back button
    public void doBackButton(){
        // toolbar_btn1 is found through MainActivity.instance() rather than getActivity(), and
        // performClick runs the listener the button last received, which is this fragment's once
        // setupToolbar has run.
        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity==null){
            return;
        }

        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) mainActivity.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }
}
