/*
 * Shows the phone numbers of one system contact as a list and lets the user refresh it, swipe rows
 * away or open the system contact editor. initDataset calls getContact123 to read the Phone rows
 * for myApp.contactSelectContactId. It then fills the shared
 * myApp.contactsDetailListItemsArrayList with a title row, one data row per distinct number, a
 * space row and a bottom row, and the RecyclerView adapter built in onCreateView is given that
 * same list. setupToolbar wires the activity toolbar: its back button removes this fragment, and
 * Edit launches the editor through requestLauncher, whose callback rebuilds the data and stacks a
 * fresh instance of this fragment. onDetach empties the shared list, and the static helpers delete
 * contacts through the ContentResolver.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Detail screen fragment that also acts as the drag-start listener for its list rows; most of its
 * state lives on MyApplication so other screens can reach the list, adapter and views it creates.
 */
public class ContactsDetailFragment
        extends
            Fragment
        implements
            OnStartDragListener
{
    /** TAG */
    private static final String TAG = "ContactsDetailFragment";

    /** MyApplication **/
    private MyApplication myApp = null;

    /** Sharedpreferences **/
    private SharedPreferences sharedPref = null;

    /** SwipeRefreshLayout **/
    private SwipeRefreshLayout swipeContainer = null;

    // ContactsDetailSwipeController
    private ContactsDetailSwipeController swipeController = null;

    // Adapter
    private ContactsDetailRecyclerViewAdapter adapter = null;

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate when newInstance was used to build the
     * fragment.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Handed to the adapter in onCreateView and reset to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    /** ItemTouchHelper **/
    private ItemTouchHelper mItemTouchHelper;

    // viewFragment
    private View viewFragment = null;

    /** Progress Dialog **/
    private Dialog progressDialog = null;

    /** ActivityResultLauncher **/
    private ActivityResultLauncher<Intent> requestLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Runs when the contact editor started by the Edit button returns; if MainActivity
                // has no current instance, the result is dropped without touching the UI.
                MainActivity ma = MainActivity.instance();
                if (ma == null)
                {
                    return;
                }

                // Only a successful edit rebuilds the shared list, so the edited name and numbers
                // are re-read from the provider before the screen is shown again.
                if (result.getResultCode() == Activity.RESULT_OK)
                {
                    android.util.Log.d("20200829", "result : Activity.RESULT_OK");

                    initDataset();

                    // The UI steps are posted with a 30 ms delay on the activity handler instead
                    // of running inline in the result callback; all three result branches then do
                    // the same thing: reselect the contacts tab and push a new detail fragment.
                    ma.mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230512 01 20230510 01 navigation_contacts");

                            // A new instance is added on top of nav_host_fragment rather than
                            // reusing this one, with a slide-in enter animation and a back stack
                            // entry so the back button can pop it.
                            ContactsDetailFragment contactsDetailFragment = new ContactsDetailFragment();
                            FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            transaction.add(R.id.nav_host_fragment, contactsDetailFragment, ma.getString(R.string.title_contacts_detail));
                            transaction.addToBackStack(null);
                            // commitAllowingStateLoss avoids the IllegalStateException a plain
                            // commit throws if the activity state was already saved when the
                            // delayed runnable fires.
                            transaction.commitAllowingStateLoss();
                        }
                    }, 30);
                }
                else if (result.getResultCode() == Activity.RESULT_CANCELED)
                {
                    // A cancelled edit skips initDataset, so the list keeps the rows it already
                    // had, but the same tab reselection and fragment push still happen.
                    android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");

                    ma.mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230512 01 20230510 02 navigation_contacts");

                            ContactsDetailFragment contactsDetailFragment = new ContactsDetailFragment();
                            FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            transaction.add(R.id.nav_host_fragment, contactsDetailFragment, ma.getString(R.string.title_contacts_detail));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    }, 30);
                }
                else
                {
                    // Any other result code is treated like a cancel: no data reload, same
                    // navigation steps.
                    android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");

                    ma.mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_contacts);
                            Log.cwd(TAG, "20230512 01 20230510 03 navigation_contacts");

                            ContactsDetailFragment contactsDetailFragment = new ContactsDetailFragment();
                            FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            transaction.add(R.id.nav_host_fragment, contactsDetailFragment, ma.getString(R.string.title_contacts_detail));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    }, 30);
                }
            });

    // Empty view
    private TextView emptyTextView = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactsDetailFragment()
    {
    }

    /**
     * initDataset
     */
    public void initDataset()
    {
        // Each guard returns before the shared list is touched; because myApp is only assigned in
        // onCreateView, calling this before the view exists does nothing.
        if (MainActivity.instance() == null) {
            return;
        }
        if (myApp == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        // Three cases end in the same row layout: a null list is created and filled, an empty list
        // is filled, and a non-empty list is cleared and refilled. With two distinct numbers the
        // result is title (index 0), data (1 and 2), space (3) and bottom (4), five rows in all.
        if (myApp.contactsDetailListItemsArrayList == null)
        {
            // contactsDetailListItemsArrayList
            myApp.contactsDetailListItemsArrayList = new ArrayList<>();

            // get contacts list
            ArrayList<ContactModel> list = null;

            // A thrown exception, a null list or an empty list all leave the screen through
            // doBackButton, since a contact without phone rows has nothing to show.
            try
            {
                // get list
                list = getContact123(getContext(), myApp.contactSelectContactId);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // back button
                doBackButton();

                return;
            }

            if (list == null)
            {
                // back button
                doBackButton();

                return;
            }

            android.util.Log.d("20200829", "list size: " + list.size());

            if (list.size() == 0)
            {
                // back button
                doBackButton();

                return;
            }

            // The title row takes the name and number of the first phone row, so the header always
            // matches the first data row below it.
            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(0L, 1, list.get(0).name, list.get(0).mobileNumber, "", 0)); // type 1 : Title

            for (int i = 0; i < list.size(); i++)
            {
                ContactModel contactModel = list.get(i);

                // favoritesFlag
                int favoritesFlag = 0;

                // A number counts as a favorite when it equals a starred entry after
                // PhoneNumberUtils.stripSeparators on both sides, compared ignoring case; setting
                // j to the list size ends the scan after the first match.
                for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++)
                {
                    if (PhoneNumberUtils.stripSeparators(myApp.contactsListItemsStarArrayList.get(j).getPhoneNumber()).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(contactModel.mobileNumber)))
                    {
                        // break
                        j = myApp.contactsListItemsStarArrayList.size();

                        // favoritesFlag
                        favoritesFlag = 1;
                    }
                }

                // Data rows get ids 1..n, following the title's id 0; the row type value 2 tells
                // the adapter to draw a phone entry.
                myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(i+1L, 2, contactModel.name, contactModel.mobileNumber, contactModel.type, favoritesFlag)); // type 2 : Data

                android.util.Log.d("20200829", i + ", contactMode.id           : " + contactModel.id);
                android.util.Log.d("20200829", i + ", contactMode.name         : " + contactModel.name);
                android.util.Log.d("20200829 0", i + ", contactMode.mobileNumber : " + contactModel.mobileNumber);
                android.util.Log.d("20200829", i + ", contactMode.type         : " + contactModel.type);

                android.util.Log.d("20200829", i + ", favoritesFlag            : " + favoritesFlag);
            }

            // The space and bottom rows take ids n+1 and n+2, so ids stay unique and in row order;
            // for n = 2 they are 3 and 4.
            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+1L, 3, "", "", "", 0)); // type 3 : Space

            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+2L, 4, "", "", "", 0)); // type 4 : Bottom
        }
        else if (myApp.contactsDetailListItemsArrayList.size() == 0)
        {
            // get contacts list
            ArrayList<ContactModel> list = null;

            try
            {
                // get list
                list = getContact123(getContext(), myApp.contactSelectContactId);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // back button
                doBackButton();

                return;
            }

            if (list == null)
            {
                // back button
                doBackButton();

                return;
            }

            android.util.Log.d("20200829", "list size: " + list.size());

            // This branch is reached after onDetach or a swipe refresh has emptied the list; with
            // no phone rows it presses the toolbar back button through getActivity() instead of
            // calling doBackButton.
            if (list.size() >= 1)
            {
                myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(0L, 1, list.get(0).name, list.get(0).mobileNumber, "", 0)); // type 1 : Title

                for (int i = 0; i < list.size(); i++)
                {
                    ContactModel contactModel = list.get(i);

                    // favoritesFlag
                    int favoritesFlag = 0;

                    for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++)
                    {
                        if (PhoneNumberUtils.stripSeparators(myApp.contactsListItemsStarArrayList.get(j).getPhoneNumber()).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(contactModel.mobileNumber)))
                        {
                            // break
                            j = myApp.contactsListItemsStarArrayList.size();

                            // favoritesFlag
                            favoritesFlag = 1;
                        }
                    }

                    myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(i+1L, 2, contactModel.name, contactModel.mobileNumber, contactModel.type, favoritesFlag)); // type 2 : Data

                    android.util.Log.d("20200829", i + ", contactMode.id           : " + contactModel.id);
                    android.util.Log.d("20200829", i + ", contactMode.name         : " + contactModel.name);
                    android.util.Log.d("20200829 1", i + ", contactMode.mobileNumber : " + contactModel.mobileNumber);
                    android.util.Log.d("20200829", i + ", contactMode.type         : " + contactModel.type);

                    android.util.Log.d("20200829", i + ", favoritesFlag            : " + favoritesFlag);
                }

                myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+1L, 3, "", "", "", 0)); // type 3 : Space

                myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+2L, 4, "", "", "", 0)); // type 4 : Bottom
            }
            else
            {
                // back button
                ((AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1)).performClick();
            }
        }
        else
        {
            // clear
            if (myApp.contactsDetailListItemsArrayList != null)
            {
                // The list object is cleared in place rather than replaced, keeping the same
                // instance that onCreateView passed to the adapter and that the swipe callback
                // reads.
                myApp.contactsDetailListItemsArrayList.clear();
            }

            // get contacts list
            ArrayList<ContactModel> list = null;

            try
            {
                // get list
                list = getContact123(getContext(), myApp.contactSelectContactId);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // back button
                doBackButton();

                return;
            }

            if (list == null)
            {
                // back button
                doBackButton();

                return;
            }

            android.util.Log.d("20200829", "list size: " + list.size());

            if (list.size() == 0)
            {
                // back button
                doBackButton();

                return;
            }

            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(0L, 1, list.get(0).name, list.get(0).mobileNumber, "", 0)); // type 1 : Title

            for (int i = 0; i < list.size(); i++)
            {
                ContactModel contactModel = list.get(i);

                // favoritesFlag
                int favoritesFlag = 0;

                for (int j = 0; j < myApp.contactsListItemsStarArrayList.size(); j++)
                {
                    if (PhoneNumberUtils.stripSeparators(myApp.contactsListItemsStarArrayList.get(j).getPhoneNumber()).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(contactModel.mobileNumber)))
                    {
                        // break
                        j = myApp.contactsListItemsStarArrayList.size();

                        // favoritesFlag
                        favoritesFlag = 1;
                    }
                }

                myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(i+1L, 2, contactModel.name, contactModel.mobileNumber, contactModel.type, favoritesFlag)); // type 2 : Data

                android.util.Log.d("20200829", i + ", contactMode.id           : " + contactModel.id);
                android.util.Log.d("20200829", i + ", contactMode.name         : " + contactModel.name);
                android.util.Log.d("20200829 2", i + ", contactMode.mobileNumber : " + contactModel.mobileNumber);
                android.util.Log.d("20200829", i + ", contactMode.type         : " + contactModel.type);

                android.util.Log.d("20200829", i + ", favoritesFlag            : " + favoritesFlag);
            }

            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+1L, 3, "", "", "", 0)); // type 3 : Space

            myApp.contactsDetailListItemsArrayList.add(new ContactsDetailListItems(list.size()+2L, 4, "", "", "", 0)); // type 4 : Bottom
        }

        // Logs each row's type after the rebuild, whichever branch ran.
        for (int i = 0; i < myApp.contactsDetailListItemsArrayList.size(); i++)
        {
            ContactsDetailListItems listItems = myApp.contactsDetailListItemsArrayList.get(i);

            Log.cwd(TAG, "20210812 01 - i: " + i + ", type: " + listItems.getType());
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsDetailFragment.
     */
    public static ContactsDetailFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle so they survive re-creation of the fragment
        // by the fragment manager.
        ContactsDetailFragment fragment = new ContactsDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, as the
        // result callback does, so both fields stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * onCreateView
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_contacts_detail, container, false);

        // Without an activity or a MainActivity instance the bare inflated layout is returned, and
        // the toolbar, refresh, adapter and swipe setup below are all skipped.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // MyApplication
        myApp = (MyApplication) getActivity().getApplicationContext();

        // Registers this fragment on the application object so other code can reach the live
        // detail screen.
        myApp.contactsDetailFragment = this;

        // Sharedpreferences
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // ToolBar
        setupToolbar();

        // Empty view
        emptyTextView = viewFragment.findViewById(R.id.empty);

        // Lookup the swipe container view
        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // clear
                if (myApp.contactsDetailListItemsArrayList != null)
                {
                    // Refresh empties the list and notifies the adapter before rebuilding, so the
                    // RecyclerView never binds positions that no longer exist; initDataset then
                    // refills the same list and a second notify shows the new rows.
                    myApp.contactsDetailListItemsArrayList.clear();
                }

                adapter.notifyDataSetChanged();

                // datas
                initDataset();

                // stop swipe refresh
                swipeContainer.setRefreshing(false);

                adapter.notifyDataSetChanged();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // datas
        initDataset();

        // Set the adapter
        RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        // initDataset has already run by this point, so the adapter is created over a list that
        // holds the title, data, space and bottom rows.
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Customize the adapter
        adapter = new ContactsDetailRecyclerViewAdapter(myApp.contactsDetailListItemsArrayList, mListener, ContactsDetailFragment.this);
        recyclerView.setAdapter(adapter);

        // The RecyclerView, adapter and empty view are published on myApp; the swipe callback
        // below reads the RecyclerView and empty view back through these fields.
        myApp.recyclerView_contactsDetail = recyclerView;
        myApp.adapter_contactsDetail = adapter;

        myApp.emptyView_contactsDetail = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (Marshmallow), so the scroll
        // logger is attached only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            joeRecyclerScrollChange(myApp.recyclerView_contactsDetail);
        }

        // ContactsDetailSwipeController
        swipeController = new ContactsDetailSwipeController(new ContactsDetailSwipeControllerActions()
        {
            @Override
            public void onRightClicked(int position)
            {
                // Swiping a row and pressing its right button deletes the row from the adapter's
                // items only; the contact itself is not changed.
                android.util.Log.d(TAG, "onRightClicked");

                // notifyItemRemoved animates the removal, and notifyItemRangeChanged makes every
                // row after it rebind with its new position.
                adapter.mItems.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());

                // Show either the RecyclerView or the EmptyView
                if (myApp.contactsDetailListItemsArrayList.size() >= 1)
                {
                    // Visible RecyclerView
                    myApp.recyclerView_contactsDetail.setVisibility(View.VISIBLE);

                    // Gone EmptyView
                    myApp.emptyView_contactsDetail.setVisibility(View.GONE);
                }
                else
                {
                    // Gone RecyclerView
                    myApp.recyclerView_contactsDetail.setVisibility(View.GONE);

                    // Visible EmptyView
                    myApp.emptyView_contactsDetail.setVisibility(View.VISIBLE);
                }
            }

            // Second swipe action; it only logs.
            @Override
            public void onRightClicked2(int position)
            {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // The swipe controller becomes the ItemTouchHelper callback, which supplies the swipe
        // gestures on the detail list.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_contactsDetail);

        // The decoration calls swipeController.onDraw on every RecyclerView draw pass, so the
        // controller can paint its swipe buttons over the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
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
    public void onStart() {
        super.onStart();

        // Re-queries the contact only to log its phone rows; the shared list is not rebuilt here.
        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return;
        }

        // Test
        android.util.Log.d(TAG, "20210812 03 20200829 contactId: " + myApp.contactSelectContactId);

        // get contacts list
        ArrayList<ContactModel> list = null;

        try
        {
            // get list
            list = getContact123(ma, myApp.contactSelectContactId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Test
        if (list != null)
        {
            android.util.Log.d(TAG, "20210812 03  20200829 list size: " + list.size());

            for (int i = 0; i < list.size(); i++)
            {
                ContactModel contactModel = list.get(i);

                android.util.Log.d("20210812 03 20200829", i + ", contactMode.id           : " + contactModel.id);
                android.util.Log.d("20210812 03 20200829", i + ", contactMode.name         : " + contactModel.name);
                android.util.Log.d("20210812 03 20200829 3", i + ", contactMode.mobileNumber : " + contactModel.mobileNumber);
                android.util.Log.d("20210812 03 20200829", i + ", contactMode.type         : " + contactModel.type);
            }
        }

        // Test
        for (int i = 0; i < myApp.contactsDetailListItemsArrayList.size(); i++)
        {
            ContactsDetailListItems listItems = myApp.contactsDetailListItemsArrayList.get(i);

            Log.cwd(TAG, "20210812 03 index:" + i + ", id:" + listItems.getIndex());
            Log.cwd(TAG, "20210812 03 index:" + i + ", name:" + listItems.getStrName());
            Log.cwd(TAG, "20210812 03 index:" + i + ", phoneNumber:" + listItems.getStrPhoneNumber());
            Log.cwd(TAG, "20210812 03 index:" + i + ", label:" + listItems.getStrLabel());
            Log.cwd(TAG, "20210812 03 index:" + i + ", favoritesFlag:" + listItems.getIsFavoritesFlag());

            // Index 1 is the first data row right after the title; when its number is already a
            // favorite the toolbar_btn4 container is made INVISIBLE, otherwise VISIBLE, overriding
            // the VISIBLE set by setupToolbar.
            if (i == 1)
            {
                if (listItems.getIsFavoritesFlag() == 1)
                {
                    // linearlayout_toolbar_btn4
                    ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4)).setVisibility(View.INVISIBLE);
                }
                else
                {
                    // linearlayout_toolbar_btn4
                    ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4)).setVisibility(View.VISIBLE);
                }
            }
        }

        // Hide the soft keyboard
        InputMethodManager inputManager = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null)
        {
            // Hides any soft keyboard left open from the previous screen, using the window token
            // of this fragment's view.
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its activity.
        mListener = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return;
        }

        // MyApplication
        MyApplication mApp = (MyApplication) ma.getApplicationContext();
        if (mApp == null)
        {
            return;
        }

        // clear
        if (mApp.contactsDetailListItemsArrayList != null)
        {
            // Emptying the shared list means the next detail fragment's initDataset takes its
            // empty-list branch and reloads from the provider.
            mApp.contactsDetailListItemsArrayList.clear();
        }
    }

    /**
     * setupToolbar
     */
    public void setupToolbar()
    {
        // Reconfigures the activity's shared toolbar for this screen; it must run after the
        // activity has inflated its toolbar views.
        if (getActivity() == null) {
            return;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return;
        }

        // linearlayout_toolbar_btn1
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1)).setVisibility(View.VISIBLE);

        // linearlayout_toolbar_btn2
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2)).setVisibility(View.GONE);

        // linearlayout_toolbar_btn3
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3)).setVisibility(View.GONE);

        // linearlayout_toolbar_btn4
        ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4)).setVisibility(View.VISIBLE);

        // toolbar_title1
        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        // The title and the four buttons below belong to the activity, so every screen that shows
        // the toolbar resets them; the contacts screen does so through
        // myApp.contactsFragment.setupToolbar.
        toolbar_title1.setText(R.string.title_contacts_detail);

        // toolbar_btn1
        AppCompatImageButton toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        // The first button becomes a back arrow whose listener is also what doBackButton triggers.
        toolbar_btn1.setImageResource(R.drawable.ic_back_indicator_001);
        toolbar_btn1.setVisibility(View.VISIBLE);
        toolbar_btn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getActivity() == null) {
                    return;
                }

                // Back removes whatever fragment currently sits in nav_host_fragment, normally
                // this one, then pops one back stack entry if any exist.
                Fragment current_top_fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (current_top_fragment != null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(current_top_fragment).commitAllowingStateLoss();
                }

                // The pop is wrapped so that an exception from popBackStackImmediate is only
                // printed and the contacts toolbar is still restored below.
                try
                {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Hands the toolbar back to the contacts list screen when that fragment is
                // registered on myApp.
                if (myApp.contactsFragment != null)
                {
                    myApp.contactsFragment.setupToolbar();
                }
            }
        });

        // toolbar_btn2
        AppCompatImageButton toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the containers
        // above.
        toolbar_btn2.setVisibility(View.INVISIBLE);

        // toolbar_btn3
        AppCompatImageButton toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.INVISIBLE);

        // toolbar_btn4
        AppCompatButton toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        // The fourth button becomes a small-text Edit button that opens the system contact editor.
        toolbar_btn4.setText("Edit");
        toolbar_btn4.setTextAppearance(ma, android.R.style.TextAppearance_Small);
        toolbar_btn4.setVisibility(View.VISIBLE);
        toolbar_btn4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No rows means no title number to look the contact up by, so the button does
                // nothing.
                if (myApp.contactsDetailListItemsArrayList.size() == 0)
                {
                    return;
                }

                // Look up the contact by the phone number of the title row
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(PhoneNumberUtils.stripSeparators(myApp.contactsDetailListItemsArrayList.get(0).getStrPhoneNumber())));
                // The contact is found again by the title row's separator-stripped number through
                // PhoneLookup, rather than by contactSelectContactId.
                Cursor cursor = ma.getContentResolver().query(uri, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

                long contactId = 0;

                // First non-zero contact id
                if (cursor != null) {
                    // Takes the first matching row with a non-zero CONTACT_ID; a failure while
                    // reading closes the cursor and aborts without launching anything.
                    if (cursor.moveToFirst()) {
                        try {
                            do {
                                contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                                if (contactId != 0) {
                                    break;
                                }

                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            e.printStackTrace();
                            cursor.close();
                            return;
                        }
                    }
                    cursor.close();
                }

                // A zero id means no match was found, so the editor is not opened.
                if (contactId == 0) {
                    return;
                }

                // Open the system contact editor
                final Intent intent = new Intent(Intent.ACTION_EDIT);
                // ACTION_EDIT on the contact's Contacts URI asks the system editor to open that
                // contact; launching through requestLauncher makes the result callback above run
                // on return.
                final Uri uri_new = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                intent.setData(uri_new);

                requestLauncher.launch(intent);
            }
        });
    }

    // OnStartDragListener
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        // Starts a manual drag of the given row through the stored ItemTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * displayProgressDlg
     */
    public void displayProgressDlg()
    {
        // Dialog creation is posted to the UI thread so this method can be called from any thread;
        // the created dialog is kept in progressDialog.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    builder.setView(inflater.inflate(R.layout.progress, null));

                    progressDialog = builder.create();
                    progressDialog.show();

                }
                catch (Exception e)
                {
                    // Failures while building or showing the dialog are printed and otherwise
                    // ignored.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback for passing a Uri to the hosting activity.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * onButtonPressed
     */
    public void onButtonPressed(Uri uri)
    {
    }

    /**
     * joeRecyclerScrollChange
     * @param recyclerView RecyclerView
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView)
    {
        // setOnScrollChangeListener
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View view, int i, int i2, int i3, int i4)
            {
                // canScrollVertically(-1) is false at the top and canScrollVertically(1) is false
                // at the bottom; because top is tested first, a list too short to scroll only ever
                // logs the top message.
                if (!recyclerView.canScrollVertically(-1)) // top
                {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if (!recyclerView.canScrollVertically(1)) // bottom
                {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener
    {
        /**
         * Row click callback; it receives a SettingsListItems row and its position.
         */
        void onListFragmentInteraction(SettingsListItems listItems, int position);
    }

    /**
     * One phone row of a contact as read by getContact123; as a non-static inner class it can only
     * be created through an instance of this fragment.
     */
    public class ContactModel
    {
        // Data
        public String id;
        public String name;
        public String sortByPrimary;
        public String sortByAlternative;
        public String mobileNumber;
        public String type;
        /**
         * Filled by getContact123 with the contact's photo, or with the default account icon when
         * no photo stream is available.
         */
        public Bitmap photo; //Image Big
        public Uri photoURI; // Uri

        // Empty constructor
        public ContactModel()
        {
        }
    }

    /**
     * getContact
     *
     * @param context context
     * @return ArrayList<ContactModel>
     */
    public ArrayList<ContactModel> getContact123(Context context, String id)
    {
        // Every return hands back this list, which stays empty when MainActivity, the context, the
        // resolver or the cursor is missing.
        ArrayList<ContactModel> arrContacts = new ArrayList<>();

        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return arrContacts;
        }

        if (context == null)
        {
            return arrContacts;
        }

        ContentResolver cr = context.getContentResolver();

        if (cr == null)
        {
            return arrContacts;
        }

        // Selects all Phone data rows that belong to the contact with the given CONTACT_ID, one
        // row per stored number.
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";

        String[] selectionArgs = {id};

        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor == null) {
            return arrContacts;
        }

        // The name format preference picks the display name column: first-name-first reads
        // DISPLAY_NAME and last-name-first reads DISPLAY_NAME_ALTERNATIVE. Any other stored value,
        // or an exception while reading it, rewrites the preference to first-name-first.
        int order = 0; // 0 : Fisrt name first , 1 : Last name first

        try
        {
            final String preferencesString = sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));

            if (preferencesString.equalsIgnoreCase(ma.getString(R.string.first_name_first)))
            {
                // 0 - Fisrt name first
                order = 0;
            }
            else if (preferencesString.equalsIgnoreCase(ma.getString(R.string.last_name_first)))
            {
                // 1 - Last name first
                order = 1;
            }
            else
            {
                // Fisrt name first
                SharedPreferences.Editor editor = sharedPref.edit();

                // Reset to the default "First name first"
                editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                editor.apply();

                // 0 - Fisrt name first
                order = 0;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Fisrt name first
            SharedPreferences.Editor editor = sharedPref.edit();

            // Reset to the default "First name first"
            editor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
            editor.apply();

            // 0 - Fisrt name first
            order = 0;
        }

        // Each cursor row becomes one ContactModel, then goes through the duplicate check at the
        // end of the loop.
        if (cursor.getCount() >= 1)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    ContactModel contact = new ContactModel();

                    // Image Normal
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_gray);

                    // Image Big
                    if (id != null)
                    {
                        InputStream inputStream = null;

                        try
                        {
                            // inputStream
                            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id)));

                            // decodeStream
                            if (inputStream != null)
                            {
                                bitmap = BitmapFactory.decodeStream(inputStream);

                                // Close InsputStream
                                inputStream.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    String typeStr = "";

                    // data2 : type
                    int type = 0;

                    // If the TYPE column is missing, continue jumps to the loop condition, so the
                    // cursor moves on and the row is skipped.
                    try
                    {
                        type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // continue
                        continue;
                    }

                    // Label
                    typeStr = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "");

                    String customLabel = "";

                    try
                    {
                        // data3 : custom label
                        int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        // getTypeLabel returns the custom LABEL text when the type is TYPE_CUSTOM
                        // and the standard label otherwise; if this lookup fails, the label falls
                        // back to the standard one with no custom text.
                        customLabel = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                        typeStr = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor.getInt(typeIndex), customLabel);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // Label
                        typeStr = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "");
                    }

                    // data1 : phone number
                    String mobileNumberStr;
                    // Numbers are stored without separators, which keeps the duplicate check below
                    // and the favorite matching in initDataset consistent.
                    mobileNumberStr = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Strip separators
                    mobileNumberStr = PhoneNumberUtils.stripSeparators(mobileNumberStr);

                    String id1 = id;

                    // ID
                    contact.id = id1;

                    // order was fixed once before the loop from the preference, so every row uses
                    // the same name column.
                    if (order == 0)
                    {
                        // display_name : Name
                        contact.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                    else
                    {
                        // display_name_alt : Name
                        contact.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                    }

                    // sort_key : Name
                    contact.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));

                    // sort_key_alt : Name
                    contact.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));

                    // Mobile number
                    contact.mobileNumber = mobileNumberStr;

                    // Type
                    contact.type = typeStr;

                    // Image
                    contact.photo = bitmap;

                    // A number already in the result is not added again: if one row holds "12-34"
                    // and another "1234", both strip to "1234" and only the first is kept.
                    int count = 0;

                    for (int i = 0; i < arrContacts.size(); i++)
                    {
                        ContactModel contactMode = arrContacts.get(i);

                        if (contact.mobileNumber.equalsIgnoreCase(contactMode.mobileNumber))
                        {
                            // count
                            count++;
                        }
                    }

                    if (count == 0)
                    {
                        // Adding
                        arrContacts.add(contact);
                    }

                } while (cursor.moveToNext());
            }
        }

        // Closed after the loop; the Activity result and refresh paths query again each time
        // rather than reusing a cursor.
        cursor.close();

        return arrContacts;
    }

    public static void deleteContact1(final ContentResolver contactHelper, final String strNumber9)
    {
        // Deletes all raw contacts whose CONTACT_ID equals the given string, so the argument is
        // used as a contact id; provider errors are printed and not rethrown.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{strNumber9}).build());

            try
            {
                contactHelper.applyBatch(ContactsContract.AUTHORITY,ops);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            } catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
    }

    public static void deleteContact(final ContentResolver contactHelper, final String strNumber9)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Resolves the number to a contact id first; getContactID gives -1 when nothing matches,
        // and that is used as the selection value "-1".
        String id = String.valueOf(getContactID(contactHelper, strNumber9));
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}).build());
            try
            {
                contactHelper.applyBatch(ContactsContract.AUTHORITY,ops);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            } catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
    }

    private static long getContactID(final ContentResolver contactHelper, final String strNumber9)
    {
        // Asks PhoneLookup for contacts matching the number and takes the _ID of the first row.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strNumber9));
        String[] projection = { ContactsContract.PhoneLookup._ID };
        Cursor cursor = null;
        // Stays -1 when the cursor has no rows or when any exception occurs, including a null
        // cursor.
        long contactID = -1;
        try {
            cursor = contactHelper.query(contactUri, projection, null, null, null);

            if (cursor.moveToFirst()== false)
            {
                return contactID;
            }

            int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
            contactID = cursor.getLong(columnIndex);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The finally block closes the cursor on both the early return and the exception path.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return contactID;
    }

    public static boolean deleteContact2(Context context, final String strNumber9, final String strName9)
    {
        // The lookup and delete are posted to the UI thread and run later, so the boolean returned
        // here is false on every path and never reflects whether a contact was removed.
        MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return false;
        }

        Log.cwd(TAG, "20210808 Remove Contact : " + strName9 + ", " + strNumber9);

        ma.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strNumber9));
                Cursor cur = ma.getContentResolver().query(contactUri ,null,null,null,null);
                try
                {
                    if (cur.moveToFirst())
                    {
                        do
                        {
                            // Only the first lookup row whose display name equals strName9,
                            // ignoring case, is deleted, so a number shared by two differently
                            // named contacts removes just the named one.
                            if (cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)).equalsIgnoreCase(strName9))
                            {
                                String lookupKey = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                                // Deleting through the lookup-key URI removes the whole aggregated
                                // contact.
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                ma.getContentResolver().delete(uri ,null,null);
                                // Returning inside the try still runs the finally block, so the
                                // cursor is closed.
                                return;
                            }
                        }
                        while (cur.moveToNext());
                    }

                }
                catch (Exception e)
                {
                    System.out.println(e.getStackTrace());
                }
                finally
                {
                    cur.close();
                }
            }
        });
        return false;
    }

    public static void removeContact(Context c , String phone)
    {
        // Uses the deprecated Contacts.Phones table and deletes rows whose NUMBER equals the given
        // text exactly, separators included.
        ContentResolver cr = c.getContentResolver();
        Uri uri = Contacts.Phones.CONTENT_URI;
        cr.delete(uri, Contacts.Phones.NUMBER +"=?", new String[]{phone});
    }

    /**
     * doBackButton
     */
    public void doBackButton()
    {
        // Leaves the screen by simulating a click on toolbar_btn1, so it runs the back listener
        // installed by setupToolbar.
        final MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            return;
        }

        // click
        ((AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1)).performClick();
    }
}
