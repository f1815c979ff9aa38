/*
 * Shows the list held in myApp.voiceMailListItemsArrayList in a RecyclerView and shares its state
 * through fields on MyApplication: the list, its adapter, the recycler and empty views, and Tcp
 * helper objects that are created lazily and stored there. onCreateView fills the list and wires
 * the views. onStart and pull-to-refresh call ready_TCP_VM_STATUS_GET, and onResume calls
 * ready_TCP_GET_VM_INFO. A swipe removes an entry, saves the list, recounts unread entries for the
 * badge and calls ready_TCP_VM_ITEM_CONTROL. Tapping the settings card fills the call fields, then
 * reaches ready_TCP_SELECT_VOICE_PATH directly or through dialogs, depending on how many hotkey
 * numbers are set.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment representing a list of voicemail items.
 */
public class VoiceMailFragment extends Fragment implements  OnStartDragListener{

    /**
     * Log tag for most log calls in this class; the onConfigurationChanged log and the Edit button
     * log use their own literal tags instead.
     */
    private static final String TAG = "VoiceMailFragment";
    /**
     * Handed to the adapter when onCreateView builds it, and set to null in onDetach; no other
     * assignment appears in this class.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Set in onCreateView once both an activity and a MainActivity instance exist. onStart,
     * onResume, onStop, onConfigurationChanged and the two alert methods use it without a null
     * check, so they rely on onCreateView having got past its early returns.
     */
    private MyApplication myApp = null;
    /**
     * Root view inflated in onCreateView; the list, progress bar, empty view, swipe container and
     * settings card are all looked up inside it.
     */
    private View viewFragment = null;

    /**
     * Spinner driven by the show and hide methods below; it stays null if onCreateView returned
     * before looking it up, and every method that touches it checks for that.
     */
    private ContentLoadingProgressBar progressBar;
    /**
     * Pull-to-refresh container. In this class its refreshing indicator is switched off only by
     * hideProgressBar and by the delayed task that showProgressBar queues.
     */
    public SwipeRefreshLayout swipeContainer = null;

    /**
     * Swipe handler for list rows. It receives the row actions and also draws on the list canvas
     * through the item decoration added in onCreateView.
     */
    private VoiceMailSwipeController swipeController = null;
    /**
     * Adapter over the shared list; the same object is stored as myApp.adapter_voiceMail, and the
     * callbacks notify it through that field.
     */
    private VoiceMailRecyclerViewAdapter adapter = null;
    /**
     * Drag helper that onStartDrag delegates to.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; both stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * The "preferences" file, opened in onCreateView. The settings-card click reads the
     * registration flag and the voice path switch from it and writes the call numbers to it.
     */
    private SharedPreferences sharedPref = null;
    /**
     * Placeholder shown instead of the list. It is also stored as myApp.emptyView_voiceMail so the
     * swipe handler and onStart can switch between it and the recycler view.
     */
    private TextView emptyTextView = null;
    /**
     * Card whose click starts the voice path selection flow wired up at the end of onCreateView.
     */
    private CardView cardViewAccessVoicemailSettings;

    /**
     * Holds the most recent dialog created by displayProgressDlg; each call to that method
     * replaces it.
     */
    private Dialog progressDialog = null;

    /**
     * Settles myApp.voiceMailListItemsArrayList before the adapter is built. A missing list
     * becomes empty. A non-empty list is cleared and its adapter told on the UI thread. An empty
     * list is then replaced by what MainActivity.ReadVoiceMailListItemsArrayList returns, or by a
     * new empty list when that is null. Once past the two guards, the list is therefore non-null
     * and holds the stored entries rather than rows from an earlier view. With no MainActivity
     * instance, or myApp still unset, it returns without changing anything.
     */
    private void initDataset() {

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        if (myApp == null) {
            return;
        }

        // Initialize the data we'll end up displaying
        if (null == myApp.voiceMailListItemsArrayList) {
            Log.cwd(TAG, "20210730 01 20210723 20210521 - myApp.voiceMailListItemsArrayList == null 000");
            myApp.voiceMailListItemsArrayList = new ArrayList<>();
        }
        else if (myApp.voiceMailListItemsArrayList.size() > 0) {
            Log.cwd(TAG, "20210730 01 20210723 20210521 - myApp.voiceMailListItemsArrayList.size() > 0 001");
            myApp.voiceMailListItemsArrayList.clear();

            // Posted to the UI thread because RecyclerView adapters must be notified on the main
            // thread; a failure during the notify is printed and ignored.
            mainActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if (null != myApp.adapter_voiceMail) {
                        try {
                            myApp.adapter_voiceMail.notifyDataSetChanged();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Reached both for a brand-new list and for one just cleared, so the stored entries are
        // loaded here on every pass. A null result is turned into an empty list so that later
        // size() calls find a list.
        if (myApp.voiceMailListItemsArrayList.size() == 0) {
            Log.cwd(TAG, "20210730 01 20210723 20210521 - myApp.voiceMailListItemsArrayList.size() == 0 003");
            myApp.voiceMailListItemsArrayList = mainActivity.ReadVoiceMailListItemsArrayList();
            if (myApp.voiceMailListItemsArrayList == null) {
                myApp.voiceMailListItemsArrayList = new ArrayList<>();
            }
        }
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VoiceMailFragment() {
    }

    /**
     * Builds the fragment with both strings in its argument bundle. The fragment manager keeps
     * that bundle when it recreates the fragment, which constructor parameters would not survive.
     */
    @SuppressWarnings("unused")
    public static VoiceMailFragment newInstance(String param1, String param2) {
        VoiceMailFragment fragment = new VoiceMailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the empty constructor alone, and
        // then both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.cwd(TAG, "20210730 01 onCreateView");

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        viewFragment = inflater.inflate(R.layout.fragment_voice_mail, container, false);

        // Without an activity, or without a MainActivity instance, the bare layout is returned.
        // None of the wiring below happens, so myApp, the adapter and all listeners stay unset.
        if (getActivity() == null) {
            return viewFragment;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // Stores this fragment on myApp, next to the list, adapter and views that are stored there
        // further down.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.voiceMailFragment = this;

        // Opens the same "preferences" file that the swipe and click handlers below reopen by
        // name.
        sharedPref = ma.getSharedPreferences("preferences", MainActivity.MODE_PRIVATE);

        // toolbar
        setupToolbar();

        // ProgressBar
        progressBar = viewFragment.findViewById(R.id.progressBar);

        // recycler_view_empty
        emptyTextView = viewFragment.findViewById(R.id.empty);
        // Assigned again right after the adapter is built; both assignments store the same view.
        myApp.emptyView_voiceMail = emptyTextView;

        swipeContainer = (SwipeRefreshLayout) viewFragment.findViewById(R.id.swipeContainer);

        // On a pull, the list is cleared in place, or created if it is missing, and the adapter is
        // notified. Then ready_TCP_VM_STATUS_GET is called on the shared TcpVmStatusGet, which is
        // created and stored on myApp on first use. Each step prints and swallows its own
        // exceptions, so a failure in one still lets the next run. The refreshing indicator
        // started by the gesture is not cleared in this listener.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    int temp_size = 0;
                    if (null != myApp.voiceMailListItemsArrayList) {
                        temp_size = myApp.voiceMailListItemsArrayList.size();
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                Log.cwd(TAG, "20210730 01 20210521 - myApp.voiceMailListItemsArrayList.clear() 002");
                ArrayList<VoiceMailListItems> tmp = myApp.voiceMailListItemsArrayList;

                // Clearing in place keeps the same list object that the adapter was built with.
                // Only the null case and the catch below assign a new list.
                try {

                    if (null != myApp.voiceMailListItemsArrayList) {
                        myApp.voiceMailListItemsArrayList.clear();
                        Log.d(TAG, "20210730 01 myApp.voiceMailListItemsArrayList.clear()");
                    }
                    else {
                        myApp.voiceMailListItemsArrayList = new ArrayList<>();
                    }

                    // The first notify runs before the status call, so the removed rows leave the
                    // screen straight away.
                    if (null != myApp.adapter_voiceMail) {
                        try {
                            myApp.adapter_voiceMail.notifyDataSetChanged();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    myApp.voiceMailListItemsArrayList = new ArrayList<>();
                }

                // Lazily creates the shared TcpVmStatusGet and stores it on myApp, so onStart and
                // later refreshes reuse the same object.
                TcpVmStatusGet tcpVmStatusGetObj = myApp.getTcpVmStatusGet();
                if (tcpVmStatusGetObj == null) {
                    tcpVmStatusGetObj = new TcpVmStatusGet(ma);
                    myApp.setTcpVmStatusGet(tcpVmStatusGetObj);
                }
                Log.d(TAG, "20210730 01 20210521 20210119 VoiceMailFragment -> ready_TCP_VM_STATUS_GET()");
                try {
                    tcpVmStatusGetObj.ready_TCP_VM_STATUS_GET();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // A second notify after the call rebinds the list in whatever state it is in at
                // that point.
                if (null != myApp.adapter_voiceMail) {
                    try {
                        myApp.adapter_voiceMail.notifyDataSetChanged();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Must run before the adapter below is built, because the adapter is handed
        // myApp.voiceMailListItemsArrayList and initDataset may replace that list with the stored
        // one.
        initDataset();

        // 리사이클러뷰 시작.
        RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the shared list, the interaction listener, and this fragment, which
        // implements OnStartDragListener.
        adapter = new VoiceMailRecyclerViewAdapter(myApp.voiceMailListItemsArrayList, mListener, this);
        recyclerView.setAdapter(adapter);
        // The recycler view, adapter and empty view are stored on myApp. The swipe callback and
        // onStart reach them only through these fields.
        myApp.recyclerView_voiceMail = recyclerView;
        myApp.adapter_voiceMail = adapter;
        myApp.emptyView_voiceMail = emptyTextView;

        // joeRecyclerScrollChange uses View.setOnScrollChangeListener, which exists only from API
        // 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            joeRecyclerScrollChange(myApp.recyclerView_voiceMail);
        }

        // ==========================================================================

        swipeController = new VoiceMailSwipeController(new VoiceMailSwipeControllerActions() {
            // Swipe action for the row at position. It removes the row from the shared list, saves
            // the list and redraws. It then recounts unread entries for the badge and for the
            // stored count. Finally it fills the myApp vm fields from the removed entry and calls
            // ready_TCP_VM_ITEM_CONTROL.
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "20210714 020 onRightClicked");

                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {
                    return;
                }

                // This local myApp, taken from the activity's application context, shadows the
                // fragment's field for the rest of the callback.
                final MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
                if (myApp == null) {
                    return;
                }

                // A negative position is ignored. A position past the end makes get throw, which
                // is caught just below and also ends the callback.
                if (position < 0) {
                    return;
                }

                // The entry is captured before removal so its time stamp is still available for
                // the control fields set at the end.
                VoiceMailListItems recvVoiceMailListItems = null;
                try {
                    recvVoiceMailListItems = myApp.voiceMailListItemsArrayList.get(position);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Removal and save happen before any notify, so SaveVoiceMailListItemsArrayList
                // receives the list without the removed entry.
                myApp.voiceMailListItemsArrayList.remove(position);
                mainActivity.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);
                // When the last entry is gone, the edit adapter and the main adapter are both
                // refreshed wholesale instead of being told of one removed row. For example,
                // removing the only entry leaves size 0, so notifyItemRemoved below is skipped.
                if (myApp.voiceMailListItemsArrayList.size() == 0) {
                    if (null != myApp.adapter_voiceMailEdit) {
                        myApp.adapter_voiceMailEdit.notifyDataSetChanged();
                    }
                    if (null != myApp.adapter_voiceMail) {
                        myApp.adapter_voiceMail.notifyDataSetChanged();
                    }
                }


                // notifyItemRemoved runs only when entries remain. For example, removing position
                // 2 of 5 leaves 4 rows, and only that row animates out; the empty case was handled
                // above.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != myApp.adapter_voiceMail) {
                            if (myApp.voiceMailListItemsArrayList.size() >= 1) {
                                myApp.adapter_voiceMail.notifyItemRemoved(position);
                            }
                        }
                    }
                });

                // Count the unread voicemails that remain
                int voiceMailUnReadCount = 0;
                // Counts entries whose getState() is 0, skipping nulls and any index that fails to
                // load. For example, remaining states 0, 1, 0 give a count of 2.
                for (int index = 0; index < myApp.voiceMailListItemsArrayList.size();index++) {

                    VoiceMailListItems voiceMailListItems = null;
                    try {
                        voiceMailListItems = myApp.voiceMailListItemsArrayList.get(index);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    if (voiceMailListItems == null) {
                        continue;
                    }

                    if (voiceMailListItems.getState() == 0) {
                        voiceMailUnReadCount = voiceMailUnReadCount + 1;
                    }
                }

                // The badge is removed first and shown again only for a count of at least 1, so a
                // count of 0 leaves no badge. If showing the number throws, the badge is shown
                // with an empty string instead.
                BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                if (navView != null) {
                    final int unReadVoiceMailCountFinal = voiceMailUnReadCount;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                            Log.cwd(TAG, "20210602 20200304 - removeBadge l:173");
                            MainActivity.removeBadge(navView, R.id.navigation_voicemail);
                            if (unReadVoiceMailCountFinal >= 1) {
                                try {
                                    MainActivity.showBadge(mainActivity, navView, R.id.navigation_voicemail, String.valueOf(unReadVoiceMailCountFinal));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    MainActivity.showBadge(mainActivity, navView, R.id.navigation_voicemail, "");
                                }
                            }
                        }
                    });
                }


                // The count is kept on myApp and written as a string under VOICE_MAIL_COUNT, so
                // whatever reads that key must parse it back into a number.
                myApp.voiceMailCnt = voiceMailUnReadCount;
                SharedPreferences sharedPref = mainActivity.getSharedPreferences("preferences", MainActivity.MODE_PRIVATE);
                SharedPreferences.Editor sharedPref_edit = sharedPref.edit();
                sharedPref_edit.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
                sharedPref_edit.apply();
                Log.cwd(TAG, "20210714 020  - myApp.voiceMailCnt : " + myApp.voiceMailCnt);

                // Filled from the removed entry before ready_TCP_VM_ITEM_CONTROL is called. vmIdx
                // is its time stamp divided by 1000 and cast to int, so 5432100 gives 5432.
                // vmTimeStamp keeps the full value. vmInfoNum is 1, and only slot 0 of
                // vmInfoNumTimeStamp is written.
                myApp.vmControl = 2;
                myApp.vmIdx = (int) (recvVoiceMailListItems.getTimeStamp() / 1000L);
                myApp.vmTimeStamp = recvVoiceMailListItems.getTimeStamp();
                myApp.vmInfoNum = 1;
                myApp.vmInfoNumTimeStamp[0] = recvVoiceMailListItems.getTimeStamp();

                // Lazily creates and stores the shared TcpVmItemControl. Any exception from the
                // call is printed, and the callback goes on to the view update.
                TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
                if (tcpVmItemControl == null) {
                    tcpVmItemControl = new TcpVmItemControl(mainActivity);
                    myApp.setTcpVmItemControl(tcpVmItemControl);
                }
                try {
                    Log.cwd(TAG, "20210811 01 001 - 20210714 020  - ready_TCP_VM_ITEM_CONTROL ");
                    tcpVmItemControl.ready_TCP_VM_ITEM_CONTROL();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // With entries left, the list is made visible and the empty view hidden; otherwise
                // the adapter is notified once more and visibility is left as it is.
                if (myApp.voiceMailListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_voiceMail.setVisibility(View.VISIBLE);
                    myApp.emptyView_voiceMail.setVisibility(View.GONE);
                }
                else {
                    myApp.adapter_voiceMail.notifyDataSetChanged();
                }

            }

            // The second swipe action only logs.
            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });
        // Gives the swipe controller to an ItemTouchHelper as its callback, attached to the same
        // recycler view that is stored on myApp.
        new ItemTouchHelper(swipeController).attachToRecyclerView(myApp.recyclerView_voiceMail);

        // ItemDecoration.onDraw runs on every draw pass of the list, before the rows themselves
        // are drawn, which lets the swipe controller paint onto the list canvas.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        cardViewAccessVoicemailSettings = (CardView) viewFragment.findViewById(R.id.card_view_voicemail_settings);
        // Card tap. It returns early when APP_ACTION_REGISTER is false or a call is active.
        // Otherwise it asks for the progress bar and stops if this fragment's bar is already
        // animating or either of the select-path and connection-info connections is running. It
        // then copies captionUserNumber into the number fields and persists them. Last, it counts
        // the configured hotkey numbers to choose between a direct ready_TCP_SELECT_VOICE_PATH
        // call and a chain of dialogs.
        cardViewAccessVoicemailSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.cwd(TAG, "20210818 - onClick()");

                // A missing key reads as false, so the tap does nothing until APP_ACTION_REGISTER
                // has been stored as true.
                if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
                    return;
                }

                // getLcIfManagerNotDestroyedOrNull is checked first, so getLc is used only while
                // the manager exists; any call in progress stops the flow.
                if (null != LinphoneManager.getLcIfManagerNotDestroyedOrNull() && LinphoneManager.getLc().getCallsNb() >= 1) {
                    Log.cwd(TAG, "20210818 - LinphoneManager.getLc().getCallsNb() >= 1");
                    return;
                }

                // The fragment is found by its title tag and asked to show its progress bar from a
                // separate thread; exceptions there are only printed.
                Thread t1 = new Thread() {
                    public void run() {
                        try {
                            VoiceMailFragment voiceMailFragment =
                                    (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma
                                            .getString(R.string.title_voicemail));
                            if (voiceMailFragment != null) {
                                voiceMailFragment.showProgressBar();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                t1.start();

                // Same tag lookup. When the fragment is not found, the busy checks below are
                // skipped and the flow continues.
                VoiceMailFragment voiceMailFragment =
                        (VoiceMailFragment) ma.getSupportFragmentManager()
                                .findFragmentByTag(ma.getString(R.string.title_voicemail));
                if (voiceMailFragment != null) {
                    // Stops when the bar is already animating. Below API 26, isShowingProgressBar
                    // always returns false, so this check never stops the flow on those devices.
                    if (voiceMailFragment.isShowingProgressBar() == true) {
                        Log.cwd(TAG, "20210818 - isShowingProgressBar() : true ");
                        return;
                    }

                    // Either TCP helper reporting isRunning stops the flow. An exception while
                    // checking is printed and treated as not running.
                    if (myApp.getTcpSelectVoicePath() != null) {
                        try {
                            if (myApp.getTcpSelectVoicePath().tcpConn_SELECT_VOICE_PATH.isRunning() == true) {
                                Log.cwd(TAG, "20210818 - tcpConn_SELECT_VOICE_PATH.isRunning() : true ");
                                return;
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (myApp.getTcpConnectionInfoGet() != null) {
                        try {
                            if (myApp.getTcpConnectionInfoGet().tcpConn_CONNECTION_INFO_GET.isRunning() == true) {
                                Log.cwd(TAG, "20210818 - tcpConn_CONNECTION_INFO_GET.isRunning() : true ");
                                return;
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // stripSeparators drops characters that are not dialable, so "(555) 010-1234"
                // becomes "5550101234". The stripped number is then used to look up the contact
                // name.
                myApp.keypadTextViewPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.captionUserNumber);
                myApp.keypadTextViewPhoneName = ma.retrieveContactName(myApp.keypadTextViewPhoneNumber);

                KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));

                // Call-related flags and vmIdx are reset before the new numbers are filled in;
                // both string flags become "System".
                myApp.flag1 = 0;
                myApp.flag2 = 0;
                myApp.flag3 = "System";
                myApp.vmIdx = 0;
                myApp.tmpFlag4 = "System";

                // contactsPhoneNumber, incomingNumber and lastCallNumber take the raw
                // captionUserNumber. incomingNumber_orig and docUserNumber take its separator-free
                // form. docUserNumber is what the voice path choices below are compared against.
                myApp.contactsPhoneNumber = myApp.captionUserNumber;
                myApp.incomingNumber = myApp.captionUserNumber;
                myApp.lastCallNumber = myApp.incomingNumber;
                String temp = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);
                myApp.incomingNumber_orig = temp;
                myApp.docUserNumber = myApp.incomingNumber_orig;

                Log.cwd(TAG, "myApp.lastCallNumber : " + myApp.lastCallNumber);
                Log.cwd(TAG, "myApp.incomingNumber_orig : " + myApp.incomingNumber_orig);
                Log.cwd(TAG, "myApp.incomingNumber : " + myApp.incomingNumber);
                Log.cwd(TAG, "myApp.docUserNumber : " + myApp.docUserNumber);

                SharedPreferences.Editor sharedPref_edit = sharedPref.edit();

                // incomingNumber becomes "" when null so the length check works. Each number is
                // written only when non-empty, so an empty value leaves the earlier stored one in
                // place.
                if (myApp.incomingNumber == null) {
                    myApp.incomingNumber = "";
                }
                if (myApp.incomingNumber.length() >= 1) {
                    sharedPref_edit.putString("myApp_incomingNumber", myApp.incomingNumber);
                }

                if (myApp.incomingNumber_orig.length() >= 1) {
                    sharedPref_edit.putString("myApp_incomingNumber_orig", myApp.incomingNumber_orig);
                }

                if (myApp.docUserNumber.length() >= 1) {
                    sharedPref_edit.putString("myApp_docUserNumber", myApp.docUserNumber);
                }

                sharedPref_edit.apply();

                // Each of the four hotkey settings defaults to default_select_voice_path_hotkey. A
                // stored value equal to that default, ignoring case, counts as unset and becomes
                // "".
                SharedPreferences sharedPref__preferences = ma.getSharedPreferences("preferences", MainActivity.MODE_PRIVATE);
                String myPhoneIconString = sharedPref__preferences.getString("Select_voice_path_hotkey_01",ma.getString(R.string.default_select_voice_path_hotkey));
                String hotkey2Default = sharedPref__preferences.getString("Select_voice_path_hotkey_02",ma.getString(R.string.default_select_voice_path_hotkey));
                String hotkey3Default = sharedPref__preferences.getString("Select_voice_path_hotkey_03",ma.getString(R.string.default_select_voice_path_hotkey));
                String hotkey4Default = sharedPref__preferences.getString("Select_voice_path_hotkey_04",ma.getString(R.string.default_select_voice_path_hotkey));

                if (myPhoneIconString.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                    myPhoneIconString = "";
                }
                if (hotkey2Default.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                    hotkey2Default = "";
                }
                if (hotkey3Default.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                    hotkey3Default = "";
                }
                if (hotkey4Default.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                    hotkey4Default = "";
                }

                // Names of 10 or more characters are cut to their first 7 plus "...", so
                // "Reception Desk" (14 characters) becomes "Recepti...", while a 9-character name
                // stays whole. The My Phone entry uses a fixed label and is not shortened.
                String hotkey2_name = ma.retrieveContactName(hotkey2Default);
                String hotkey3_name = ma.retrieveContactName(hotkey3Default);
                String hotkey4_name = ma.retrieveContactName(hotkey4Default);

                if (hotkey2_name.length() >= 10) {
                    String hotkey2_name_head = hotkey2_name.substring(0, 7);
                    hotkey2_name = hotkey2_name_head + "...";
                }

                if (hotkey3_name.length() >= 10) {
                    String hotkey3_name_head = hotkey3_name.substring(0, 7);
                    hotkey3_name = hotkey3_name_head + "...";
                }

                if (hotkey4_name.length() >= 10) {
                    String hotkey4_name_head = hotkey4_name.substring(0, 7);
                    hotkey4_name = hotkey4_name_head + "...";
                }

                // num1 to num4 start as "label  -  number". Each entry that counts below is
                // rewritten as "label : formatted number".
                String num1 = "My Phone" + "  -  " + myPhoneIconString;
                String num2 = hotkey2_name + "  -  " + hotkey2Default;
                String num3 = hotkey3_name + "  -  " + hotkey3Default;
                String num4 = hotkey4_name + "  -  " + hotkey4Default;
                // num counts consecutive entries of at least 3 characters, starting with My Phone,
                // and the nesting stops at the first short one. For example, with My Phone and
                // hotkey 2 set, hotkey 3 empty and hotkey 4 set, num is 2 and hotkey 4 is not
                // offered. With My Phone unset, num stays 0 and none of the branches below runs.
                int num = 0;
                if (myPhoneIconString.length() >= 3) {
                    num = 1;
                    num1 = String.format(Locale.getDefault(), "%s : %s", "My Phone", Lf_PhoneFormat.number(myPhoneIconString));
                    if (hotkey2Default.length() >= 3) {
                        num = 2;
                        num2 = String.format(Locale.getDefault(), "%s : %s", hotkey2_name, Lf_PhoneFormat.number(hotkey2Default));
                        if (hotkey3Default.length() >= 3) {
                            num = 3;
                            num3 = String.format(Locale.getDefault(), "%s : %s", hotkey3_name, Lf_PhoneFormat.number(hotkey3Default));
                            if (hotkey4Default.length() >= 3) {
                                num = 4;
                                num4 = String.format(Locale.getDefault(), "%s : %s", hotkey4_name, Lf_PhoneFormat.number(hotkey4Default));
                            }
                        }
                    }
                }

                // A false Select_voice_path_enable (the default is true) or a cellularCallingMode
                // of 1 forces num to 1, even from 0, which skips every dialog.
                if(sharedPref.getBoolean("Select_voice_path_enable", true) == false) {
                    num = 1;
                }

                // if cellular only mode
                if (myApp.cellularCallingMode == 1) {
                    num = 1;
                }

                Log.null_pointer(TAG, "20180425 : num: " + num);
                Log.null_pointer(TAG, "20180425 : myApp.originalMyPhoneNumber:" + myApp.originalMyPhoneNumber);
                Log.null_pointer(TAG, "20180425 : myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
                Log.null_pointer(TAG, "20180425 : myApp.docUserNumber:" + myApp.docUserNumber);
                Log.null_pointer(TAG, "20180425 : myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
                Log.null_pointer(TAG, "20180425 : myApp.incomingNumber:" + myApp.incomingNumber);

                // Each label array lines up by index with a number array: index 0 is My Phone and
                // 1 to 3 are the hotkeys. The index a list dialog returns therefore picks the
                // number at the same position.
                final CharSequence[] items = {num1, num2};
                final CharSequence[] itemsPN = {myPhoneIconString, hotkey2Default};
                final CharSequence[] items_2 = {num1, num2, num3};
                final CharSequence[] itemsPN_2 = {myPhoneIconString, hotkey2Default, hotkey3Default};
                final CharSequence[] items_3 = {num1, num2, num3, num4};
                final CharSequence[] itemsPN_4 = {myPhoneIconString, hotkey2Default, hotkey3Default, hotkey4Default};

                myApp.innoCapState = 0;

                // Single path. The call type becomes MIPX_CALL_TYPE_OB, originalMyPhoneNumber
                // becomes voicePhoneNumber and the stripped caption number becomes docUserNumber.
                // Then ready_TCP_SELECT_VOICE_PATH is called with no dialog. The start time is
                // stamped only outside cellular-only mode, and the return skips the dialog
                // branches.
                if (num == 1) {
                    Log.null_pointer(TAG, "20180425 : num:1, ");
                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                    myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                    myApp.docUserNumber = myApp.incomingNumber_orig;

                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                    // Lazily creates and stores the shared TcpSelectVoicePath. An IOException from
                    // the call is printed, and the flow continues to the return.
                    TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                    if (tcpSelectVoicePath == null) {
                        tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                    }

                    try {
                        tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    Log.cwd(TAG, "20210520 - liveCaptionViewController : 008");

                    if (myApp.cellularCallingMode != 1) {
                        myApp.dateTimeStart = new Date().getTime();
                    }

                    return;
                }

                // Two entries. A non-cancelable confirm dialog comes first: Yes opens a list of My
                // Phone and hotkey 2, and No falls back to the own-number path of the single-entry
                // case without stamping dateTimeStart. runOnUiThread runs the block at once here,
                // since click handlers already run on the UI thread.
                if (num == 2) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.null_pointer(TAG, "20180425 : num:2, cancel");

                            AlertDialog.Builder builder;

                            // API 21 uses the platform Material alert theme, 22 and above use the
                            // app's AlertDialogStyle1, and older versions use the default theme.
                            if (Build.VERSION.SDK_INT == 21) {
                                builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (Build.VERSION.SDK_INT >= 22) {
                                builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                            }
                            else {
                                builder = new AlertDialog.Builder(ma);
                            }

                            builder.setTitle(ma.getString(R.string.alter_voice_list_confirm_dialogue_title));
                            builder.setMessage(ma.getString(R.string.alter_voice_list_confirm_dialogue_message));
                            builder.setCancelable(false);
                            builder.setPositiveButton(ma.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // All three version branches build the list dialog with the
                                    // default theme.
                                    AlertDialog.Builder builder1;
                                    if (Build.VERSION.SDK_INT == 21) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else if (Build.VERSION.SDK_INT >= 22) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }

                                    builder1.setTitle(ma.getString(R.string.dialog_title_select_voice_path));
                                    builder1.setCancelable(true);
                                    // Choice handler. Picking the number equal to docUserNumber,
                                    // ignoring case, resets the call fields to "NONE" and zero,
                                    // calls ready_TCP_GET_VM_INFO and shows the voice path error
                                    // dialog; an example is the caption number itself saved as
                                    // hotkey 2. Any other pick is saved as
                                    // Select_voice_path_hotkey_default, becomes voicePhoneNumber
                                    // and goes out through ready_TCP_SELECT_VOICE_PATH, and the
                                    // start time is stamped.
                                    builder1.setItems(items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int index) {

                                            dialog.dismiss();

                                            Log.log20160715test(TAG, "select_voice_path: " + itemsPN[index] + "docUserNumber: " + myApp.docUserNumber);
                                            // docUserNumber still holds incomingNumber_orig here,
                                            // so this compares the chosen number with the stripped
                                            // caption number.
                                            if (itemsPN[index].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                myApp.appStartFlag = false;
                                                myApp.callType = 0;
                                                myApp.appendCaptionData = "";
                                                myApp.caption = "";
                                                myApp.dateTimeEnd = 0;
                                                myApp.dateTimeStart = 0;
                                                myApp.name = "NONE";
                                                myApp.incomingNumber = "NONE";
                                                myApp.incomingNumber_orig = "NONE";
                                                myApp.recentDB_index = 0;
                                                myApp.callEndButton = true;
                                                myApp.originalPhoneNumberTxFlag = 0;
                                                myApp.callState = 0;
                                                myApp.docUserNumber = "NONE";

                                                // The fields are reset before ready_TCP_GET_VM_INFO
                                                // is called, in the same order as the Cancel handler
                                                // below.
                                                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                if (tcpGetVmInfo == null) {
                                                    tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                    myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                }
                                                try {
                                                    Log.cwd(TAG, "Tx GET_VM_INFO, 2311");
                                                    Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 024");
                                                    tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                AlertDialog.Builder builder;

                                                if (Build.VERSION.SDK_INT == 21) {
                                                    builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                }
                                                else if (Build.VERSION.SDK_INT >= 22) {
                                                    builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                }
                                                else {
                                                    builder = new AlertDialog.Builder(ma);
                                                }

                                                builder.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                builder.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                builder.setPositiveButton(ma.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                try {
                                                    AlertDialog dialog11 = builder.create();
                                                    Window window1 = dialog11.getWindow();
                                                    if (window1 != null) {
                                                        window1.setGravity(Gravity.CENTER);
                                                    }
                                                    dialog11.show();
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {
                                                // The pick is stored under its own key,
                                                // Select_voice_path_hotkey_default, separate from
                                                // the four hotkey settings read above.
                                                SharedPreferences.Editor sharedPref_edit = sharedPref__preferences.edit();
                                                sharedPref_edit.putString("Select_voice_path_hotkey_default",  itemsPN[index].toString());
                                                sharedPref_edit.apply();

                                                //선택 필요시에는 myApp.voicePhoneNumber >> 선택값으로 변경해 줘야 한다.
                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                myApp.voicePhoneNumber = itemsPN[index].toString();
                                                myApp.docUserNumber = myApp.incomingNumber_orig;

                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, myApp.voicePhoneNumber + " : " + index);
                                                Log.d(TAG, myApp.docUserNumber + " : " + index);

                                                TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath1 == null) {
                                                    tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                                }

                                                try {
                                                    tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 009");

                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        }
                                    });
                                    // Cancel in the list performs the same reset and
                                    // ready_TCP_GET_VM_INFO call as the self-number pick, without
                                    // the error dialog. Dismissing with Back or an outside tap
                                    // does not run this handler, because setCancelable(true) only
                                    // dismisses.
                                    builder1.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            myApp.appStartFlag = false;
                                            myApp.callType = 0;
                                            myApp.appendCaptionData = "";
                                            myApp.caption = "";
                                            myApp.dateTimeEnd = 0;
                                            myApp.dateTimeStart = 0;
                                            myApp.name = "NONE";
                                            myApp.incomingNumber = "NONE";
                                            myApp.incomingNumber_orig = "NONE";
                                            myApp.recentDB_index = 0;
                                            myApp.callEndButton = true;
                                            myApp.originalPhoneNumberTxFlag = 0;
                                            myApp.callState = 0;
                                            myApp.docUserNumber = "NONE";

                                            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                            if (tcpGetVmInfo == null) {
                                                tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                            }
                                            try {
                                                Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 023");
                                                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                            }
                                            catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    try {
                                        AlertDialog dialog1 = builder1.create();

                                        Window window = dialog1.getWindow();
                                        if (window != null) {
                                            window.setGravity(Gravity.CENTER);
                                        }
                                        dialog1.show();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // No keeps the own number as the path, with the same field setup and
                            // ready_TCP_SELECT_VOICE_PATH call as the single-entry case, but
                            // dateTimeStart is not stamped.
                            builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                    myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                    myApp.docUserNumber = myApp.incomingNumber_orig;

                                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                    TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                    if (tcpSelectVoicePath1 == null) {
                                        tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                    }
                                    try {
                                        tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.show();
                        }
                    });
                }

                // Three entries: the same flow as two, with hotkey 3 added to the list. This
                // branch centers the confirm dialog's window before showing it, and No again
                // leaves dateTimeStart unchanged.
                if (num == 3) {

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.null_pointer(TAG, "20180425 : num:3,");

                            AlertDialog.Builder builder;

                            if (Build.VERSION.SDK_INT == 21) {
                                builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (Build.VERSION.SDK_INT >= 22) {
                                builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                            }
                            else {
                                builder = new AlertDialog.Builder(ma);
                            }

                            builder.setTitle(ma.getString(R.string.alter_voice_list_confirm_dialogue_title));
                            builder.setMessage(ma.getString(R.string.alter_voice_list_confirm_dialogue_message));
                            builder.setCancelable(false);
                            builder.setPositiveButton(ma.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    AlertDialog.Builder builder1;
                                    if (Build.VERSION.SDK_INT == 21) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else if (Build.VERSION.SDK_INT >= 22) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }

                                    builder1.setTitle(ma.getString(R.string.dialog_title_select_voice_path));
                                    builder1.setCancelable(true);
                                    // Same choice rules as the two-entry list, applied over
                                    // items_2 and itemsPN_2.
                                    builder1.setItems(items_2, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int index) {

                                            dialog.dismiss();

                                            if (itemsPN_2[index].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                myApp.appStartFlag = false;
                                                myApp.callType = 0;
                                                myApp.appendCaptionData = "";
                                                myApp.caption = "";
                                                myApp.dateTimeEnd = 0;
                                                myApp.dateTimeStart = 0;
                                                myApp.name = "NONE";
                                                myApp.incomingNumber = "NONE";
                                                myApp.incomingNumber_orig = "NONE";
                                                myApp.recentDB_index = 0;
                                                myApp.callEndButton = true;
                                                myApp.originalPhoneNumberTxFlag = 0;
                                                myApp.callState = 0;
                                                myApp.docUserNumber = "NONE";

                                                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                if (tcpGetVmInfo == null) {
                                                    tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                    myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                }
                                                try {
                                                    Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                    Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 022");
                                                    tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                AlertDialog.Builder builder;

                                                if (Build.VERSION.SDK_INT == 21) {
                                                    builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                }
                                                else if (Build.VERSION.SDK_INT >= 22) {
                                                    builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                }
                                                else {
                                                    builder = new AlertDialog.Builder(ma);
                                                }

                                                builder.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                builder.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                builder.setPositiveButton(ma.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                try {
                                                    AlertDialog dialog11 = builder.create();
                                                    Window window1 = dialog11.getWindow();
                                                    window1.setGravity(Gravity.CENTER);
                                                    dialog11.show();
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {

                                                SharedPreferences.Editor sharedPref_edit = sharedPref__preferences.edit();
                                                sharedPref_edit.putString("Select_voice_path_hotkey_default", itemsPN_2[index].toString());
                                                sharedPref_edit.apply();

                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                myApp.voicePhoneNumber = itemsPN_2[index].toString();
                                                myApp.docUserNumber = myApp.incomingNumber_orig;

                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, "myApp.voicePhoneNumber: " + myApp.voicePhoneNumber + " : " + index);
                                                Log.d(TAG, "myApp.docUserNumber: " + myApp.docUserNumber+ " : " + index);

                                                TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath1 == null) {
                                                    tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                                }
                                                try {
                                                    tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 0010");

                                                myApp.dateTimeStart =new Date().getTime();
                                            }
                                        }
                                    });
                                    // Cancel in the three-entry list: the same field reset and
                                    // ready_TCP_GET_VM_INFO call as in the other lists.
                                    builder1.setNeutralButton(ma.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            myApp.appStartFlag = false;
                                            myApp.callType = 0;
                                            myApp.appendCaptionData = "";
                                            myApp.caption = "";
                                            myApp.dateTimeEnd = 0;
                                            myApp.dateTimeStart = 0;
                                            myApp.name = "NONE";
                                            myApp.incomingNumber = "NONE";
                                            myApp.incomingNumber_orig = "NONE";
                                            myApp.recentDB_index = 0;
                                            myApp.callEndButton = true;
                                            myApp.originalPhoneNumberTxFlag = 0;
                                            myApp.callState = 0;
                                            myApp.docUserNumber = "NONE";

                                            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                            if (tcpGetVmInfo == null) {
                                                tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                            }
                                            try {
                                                Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 021");
                                                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                            }
                                            catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    try {
                                        AlertDialog dialog1 = builder1.create();
                                        Window window = dialog1.getWindow();
                                        window.setGravity(Gravity.CENTER);
                                        dialog1.show();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Own-number fallback when the change is declined. The fields match
                            // the single-entry case, and dateTimeStart stays as it was.
                            builder.setNeutralButton(ma.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Log.null_pointer(TAG, "20180425 : num:3, setPositiveButton");

                                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                    myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                    myApp.docUserNumber = myApp.incomingNumber_orig;

                                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                    Log.null_pointer(TAG, "20180425 : num:3, myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
                                    Log.null_pointer(TAG, "20180425 : num:3, myApp.docUserNumber:" + myApp.docUserNumber);
                                    Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
                                    Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber:" + myApp.incomingNumber);

                                    TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                    if (tcpSelectVoicePath1 == null) {
                                        tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                    }
                                    try {
                                        tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            try {
                                AlertDialog dialog1 = builder.create();
                                Window window = dialog1.getWindow();
                                window.setGravity(Gravity.CENTER);
                                dialog1.show();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Four entries: the same flow over items_3 and itemsPN_4, with titles and buttons
                // given as resource ids. Here No also stamps dateTimeStart, unlike the two- and
                // three-entry cases.
                if (num == 4) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT == 21) {
                                builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (Build.VERSION.SDK_INT >= 22) {
                                builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                            }
                            else {
                                builder = new AlertDialog.Builder(ma);
                            }

                            builder.setTitle(R.string.alter_voice_list_confirm_dialogue_title);
                            builder.setMessage(R.string.alter_voice_list_confirm_dialogue_message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    AlertDialog.Builder builder1;
                                    if (Build.VERSION.SDK_INT == 21) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else if (Build.VERSION.SDK_INT >= 22) {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    else {
                                        builder1 = new AlertDialog.Builder(ma);
                                    }
                                    builder1.setTitle(R.string.dialog_title_select_voice_path);
                                    builder1.setCancelable(true);
                                    // Choice handler for four entries; index 3 maps to hotkey 4,
                                    // and the self-number check is the same as in the shorter
                                    // lists.
                                    builder1.setItems(items_3, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int index) {

                                            dialog.dismiss();

                                            if (itemsPN_4[index].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                myApp.appStartFlag = false;
                                                myApp.callType = 0;
                                                myApp.appendCaptionData = "";
                                                myApp.caption = "";
                                                myApp.dateTimeEnd = 0;
                                                myApp.dateTimeStart = 0;
                                                myApp.name = "NONE";
                                                myApp.incomingNumber = "NONE";
                                                myApp.incomingNumber_orig = "NONE";
                                                myApp.recentDB_index = 0;
                                                myApp.callEndButton = true;
                                                myApp.originalPhoneNumberTxFlag = 0;
                                                myApp.callState = 0;
                                                myApp.docUserNumber = "NONE";

                                                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                if (tcpGetVmInfo == null) {
                                                    tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                    myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                }
                                                try {
                                                    Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                    Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 020");
                                                    tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                AlertDialog.Builder builder;

                                                if (Build.VERSION.SDK_INT == 21) {
                                                    builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                }
                                                else if (Build.VERSION.SDK_INT >= 22) {
                                                    builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                }
                                                else {
                                                    builder = new AlertDialog.Builder(ma);
                                                }

                                                builder.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                builder.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                builder.setPositiveButton(ma.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                try {
                                                    AlertDialog dialog11 = builder.create();
                                                    Window window1 = dialog11.getWindow();
                                                    window1.setGravity(Gravity.CENTER);
                                                    dialog11.show();
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {

                                                SharedPreferences.Editor sharedPref_edit = sharedPref__preferences.edit();
                                                sharedPref_edit.putString("Select_voice_path_hotkey_default",  itemsPN_4[index].toString());
                                                sharedPref_edit.apply();

                                                //선택 필요시에는 myApp.voicePhoneNumber >> 선택값으로 변경해 줘야 한다.
                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                myApp.voicePhoneNumber = itemsPN_4[index].toString();
                                                myApp.docUserNumber = myApp.incomingNumber_orig;

                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, myApp.voicePhoneNumber + " : " + index);
                                                Log.d(TAG, myApp.docUserNumber+ " : " + index);

                                                TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath1 == null) {
                                                    tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                                }
                                                try {

                                                    tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                                }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 0011");

                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        }
                                    });
                                    // Cancel in the four-entry list resets the call fields and
                                    // calls ready_TCP_GET_VM_INFO, as in the other lists.
                                    builder1.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            myApp.appStartFlag = false;
                                            myApp.callType = 0;
                                            myApp.appendCaptionData = "";
                                            myApp.caption = "";
                                            myApp.dateTimeEnd = 0;
                                            myApp.dateTimeStart = 0;
                                            myApp.name = "NONE";
                                            myApp.incomingNumber = "NONE";
                                            myApp.incomingNumber_orig = "NONE";
                                            myApp.recentDB_index = 0;
                                            myApp.callEndButton = true;
                                            myApp.originalPhoneNumberTxFlag = 0;
                                            myApp.callState = 0;
                                            myApp.docUserNumber = "NONE";

                                            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                            if (tcpGetVmInfo == null) {
                                                tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                            }
                                            try {
                                                Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 019");
                                                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                            }
                                            catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    try {
                                        AlertDialog dialog1 = builder1.create();
                                        Window window = dialog1.getWindow();
                                        window.setGravity(Gravity.CENTER);
                                        dialog1.show();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Own-number fallback for four entries. Unlike the shorter cases, it
                            // stamps the start time after sending the path.
                            builder.setNeutralButton(ma.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                    myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                    myApp.docUserNumber = myApp.incomingNumber_orig;

                                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                    TcpSelectVoicePath tcpSelectVoicePath1 = myApp.getTcpSelectVoicePath();
                                    if (tcpSelectVoicePath1 == null) {
                                        tcpSelectVoicePath1 = new TcpSelectVoicePath(ma);
                                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath1);
                                    }
                                    try {

                                        tcpSelectVoicePath1.ready_TCP_SELECT_VOICE_PATH();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    Log.cwd(TAG, "20210520 - liveCaptionViewController : 0012");

                                    myApp.dateTimeStart =new Date().getTime();
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }
        });
        return viewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs each time the fragment starts. It sets the status bar style for the night mode, shows
     * the progress bar (see showProgressBar), toggles between the list and the empty view, and
     * calls ready_TCP_VM_STATUS_GET. It reads myApp and the adapter and recycler view stored on it
     * without checks, so it depends on onCreateView having stored them.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.cwd(TAG, "20210730 01 onStart");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Dark/light mode handling.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            // Only MODE_NIGHT_NO leads to clearLightStatusBar; every other night mode setting,
            // including follow-system, leads to setLightStatusBar.
            ma.clearLightStatusBar(getActivity());
        }
        else {
            ma.setLightStatusBar(getActivity());
        }

        showProgressBar();

        // With no entries, only notifyDataSetChanged is called, and the visibility of the list and
        // empty view is not changed here.
        if (myApp.voiceMailListItemsArrayList.size() >= 1) {
            myApp.recyclerView_voiceMail.setVisibility(View.VISIBLE);
            myApp.emptyView_voiceMail.setVisibility(View.GONE);
        }
        else {
            myApp.adapter_voiceMail.notifyDataSetChanged();
        }

        Log.cwd(TAG, "20210730 01 20210723 Tx ready_TCP_VM_STATUS_GET() 004");
        // Lazily creates the shared TcpVmStatusGet, the same object the refresh listener uses.
        TcpVmStatusGet tcpVmStatusGetObj = myApp.getTcpVmStatusGet();
        if (tcpVmStatusGetObj == null) {
            tcpVmStatusGetObj = new TcpVmStatusGet(ma);
            myApp.setTcpVmStatusGet(tcpVmStatusGetObj);
        }
        Log.d(TAG, "20210730 01  VoiceMailFragment -> ready_TCP_VM_STATUS_GET()");
        try {
            tcpVmStatusGetObj.ready_TCP_VM_STATUS_GET();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On each resume it calls ready_TCP_GET_VM_INFO and, when no call is active, shows the entry
     * count against 200. It resets the Bluetooth manager now and again two seconds later. When a
     * call is active and the live caption fragment is visible, it hides the top and bottom bars.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.cwd(TAG,"20220922 05 - 20210730 01 onResume");

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        Log.cwd(TAG, "20210730 01 20210723 Tx ready_TCP_GET_VM_INFO() 005");
        // Lazily creates and stores the shared TcpGetVmInfo used by the dialogs above as well; an
        // IOException is printed and onResume carries on.
        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
        if (tcpGetVmInfo == null) {
            tcpGetVmInfo = new TcpGetVmInfo(mainActivity);
            myApp.setTcpGetVmInfo(tcpGetVmInfo);
        }
        try {
            Log.cwd(TAG, "20210730 01 Tx GET_VM_INFO, 1561");
            Log.cwd(TAG, "20210730 01 20210528 - ready_TCP_GET_VM_INFO() : 018");
            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // The counter is the list size followed by a fixed "/200", so 37 entries show "37/200". It
        // is set only when the core exists and has no calls.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() == 0) {
            AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
            toolBarButton1.setVisibility(View.GONE);
            AppCompatTextView toolBarTextView1 = getActivity().findViewById(R.id.toolbar_textview1);
            toolBarTextView1.setVisibility(View.VISIBLE);
            toolBarTextView1.setText(myApp.voiceMailListItemsArrayList.size() + "/200");
            Log.cwd(TAG, "20220222 05 001 - toolBarTextView1: " + toolBarTextView1.getText().toString());
        }

        // The Bluetooth manager is destroyed and initialized again only when LinphoneService
        // reports ready, has an instance and holds a manager.
        AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            Log.cwd(TAG, "20190507 : 90999 onResume() audioManager.isBluetoothScoOn(): TRUE 01");

            if (LinphoneService.isReady() == true && LinphoneService.instance() != null) {
                if (LinphoneService.instance().mBluetoothManager != null) {
                    LinphoneService.instance().mBluetoothManager.destroy();

                    LinphoneService.instance().mBluetoothManager.initBluetooth();
                }
            }
        }

        // Reset the audio mode and reinitialise bluetooth after a short delay
        Runnable bt_SCO = new Runnable() {
            @Override
            public void run() {
                // Runs two seconds after onResume. The audio mode goes back to MODE_NORMAL, and
                // the Bluetooth manager is reset once more if the core and service exist;
                // exceptions are printed.
                if (audioManager != null) {
                    Log.cwd(TAG, "20190507 : 90999 onResume() audioManager.isBluetoothScoOn(): TRUE 03");

                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    try {
                        if (null != LinphoneManager.getLcIfManagerNotDestroyedOrNull()) {
                            if (LinphoneService.isReady() == true && LinphoneService.instance() != null) {
                                LinphoneService.instance().mBluetoothManager.destroy();
                                LinphoneService.instance().mBluetoothManager.initBluetooth();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Posted on MainActivity.mHandler with a 2000 ms delay.
        mainActivity.mHandler.postDelayed(bt_SCO, 2000);

        // During a call, if the live caption fragment exists and is visible, the top toolbar and
        // the bottom navigation are hidden.
        if (null != LinphoneManager.getLcIfManagerNotDestroyedOrNull() && LinphoneManager.getLc().getCallsNb() >= 1) {
            MainActivity mainActivity1 = MainActivity.instance();
            if (mainActivity1 != null) {
                androidx.fragment.app.Fragment liveCaptionViewFragment = mainActivity1.getSupportFragmentManager().findFragmentByTag(mainActivity1.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    Log.cwd(TAG,"20220922 05 - VoicemailFragmet > onResume() > LiveCaptonView");
                    if (liveCaptionViewFragment.isVisible()) {
                        Toolbar top_toolbar = mainActivity1.findViewById(R.id.top_toolbar);
                        BottomNavigationView bottom_navigationView = mainActivity1.findViewById(R.id.nav_view);
                        Log.cwd(TAG,"20220922 05 - VoicemailFragmet > onResume() > toolbar,bottom -> Gone");
                        top_toolbar.setVisibility(View.GONE);
                        bottom_navigationView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Hides the shared toolbar counter and image button that setupToolbar and onResume adjust, and
     * cancels any toast left by showAlertDialogVoiceMail50.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolBarButton1.setVisibility(View.INVISIBLE);
        AppCompatTextView toolBarTextView1 = getActivity().findViewById(R.id.toolbar_textview1);
        toolBarTextView1.setVisibility(View.GONE);
        if (myApp.voicemailToast != null) {
            myApp.voicemailToast.cancel();
        }
    }

    /**
     * Detaching the child views and setting the same adapter again makes the list bind every row
     * afresh under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");

        myApp.recyclerView_voiceMail.removeAllViewsInLayout();
        myApp.recyclerView_voiceMail.setAdapter(myApp.adapter_voiceMail);

    }

    /**
     * Drops the listener reference when the fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int pos);
    }

    /**
     * Configures the activity's shared toolbar for this screen. Button containers 1 and 4 are
     * visible and 2 and 3 are gone, and the title is set. In slot 1 the image button is hidden in
     * favour of the text view that onResume fills with the count. Slot 4 becomes an "Edit" text
     * button. Every view is found on the activity and used without a null check, so the activity
     * layout must already contain them.
     */
    public void setupToolbar() {

        if (getActivity() == null) {
            return;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        LinearLayout toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);
        LinearLayout toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbar_btn2.setVisibility(View.GONE);
        LinearLayout toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbar_btn3.setVisibility(View.GONE);
        LinearLayout toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_voicemail);

        // toolBarButton1
        AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolBarButton1.setVisibility(View.GONE);
        AppCompatTextView toolBarTextView1 = getActivity().findViewById(R.id.toolbar_textview1);
        toolBarTextView1.setVisibility(View.VISIBLE);

        // Contacts_toolbarButton1
        AppCompatImageButton Contacts_toolbarButton1 = getActivity().findViewById(R.id.toolbar_btn2);
        Contacts_toolbarButton1.setVisibility(View.INVISIBLE);

        // Contacts_toolbarButton2
        AppCompatImageButton Contacts_toolbarButton2 = getActivity().findViewById(R.id.toolbar_btn3);
        Contacts_toolbarButton2.setVisibility(View.INVISIBLE);

        AppCompatButton Contacts_toolbarButton3 = getActivity().findViewById(R.id.toolbar_btn4);
        Contacts_toolbarButton3.setVisibility(View.VISIBLE);
        Contacts_toolbarButton3.setText("Edit");

        Contacts_toolbarButton3.setTextAppearance(ma, android.R.style.TextAppearance_Small);

        // Edit adds a VoiceMailEditFragment over nav_host_fragment with a slide animation and puts
        // the transaction on the back stack, so Back removes it and shows this list again. Because
        // this is an add, not a replace, this fragment stays underneath. commitAllowingStateLoss
        // lets the commit go through even after the activity state is saved, at the cost of losing
        // the change if the activity is recreated.
        Contacts_toolbarButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("20200729", "Contacts_toolbarButton1");

                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {
                    return;
                }

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity == null) {
                            return;
                        }
                        VoiceMailEditFragment voiceMailEditFragment = new VoiceMailEditFragment();
                        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

                        transaction.add(R.id.nav_host_fragment, voiceMailEditFragment, mainActivity.getString(R.string.title_voicemail_edit));
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });

    }

    /**
     * Starts a manual drag of the given row through mItemTouchHelper, without waiting for a long
     * press.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Builds and shows, on the UI thread, an alert dialog whose only content is the progress
     * layout, and stores it in progressDialog. Each call makes a new dialog, and exceptions while
     * building or showing it are printed.
     */
    public void displayProgressDlg() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));
                    progressDialog = alert.create();
                    progressDialog.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Logs when the list reaches its top or bottom: canScrollVertically(-1) false means nothing is
     * above, and canScrollVertically(1) false means nothing is below. It needs API 23 for
     * setOnScrollChangeListener, which onCreateView checks before calling it.
     */
    public void joeRecyclerScrollChange(RecyclerView recyclerView_joe) {


        recyclerView_joe.setOnScrollChangeListener(
                new View.OnScrollChangeListener() {

                    public void onScrollChange(View v, int scrollX,
                                               int scrollY,
                                               int oldScrollX,
                                               int oldScrollY) {

                        if (!recyclerView_joe.canScrollVertically(-1)) {
                            android.util.Log.i(TAG, "20180716 - Top of list");
                        }
                        else if (!recyclerView_joe.canScrollVertically(1)) {
                            android.util.Log.i(TAG, "20180716 - End of list");

                            final MainActivity mainActivity = MainActivity.instance();
                        }

                    }
                });
    }


    /**
     * Sets the bar visible before calling show(), so it can appear even if its visibility was
     * changed elsewhere. The delayed task also stops the swipe refresh indicator. new Handler()
     * binds to the Looper of the calling thread, so the task runs on that thread. Each call queues
     * its own task, so two calls 3 seconds apart hide the bar at 5 and again at 8 seconds.
     */
    public void showProgressBar() {

        if (null != progressBar) {
            Log.cwd(TAG, "20210520 - progressBar.show()");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.show();
        }

        // Hide the progress indicators again after five seconds
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (null != progressBar) {
                        Log.cwd(TAG, "20210520 - progressBar.hide() 001");
                        progressBar.hide();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }

        }, 5000);

    }

    /**
     * Hides the bar at once and stops the swipe refresh indicator; a pending five-second task from
     * showProgressBar still runs later.
     */
    public void hideProgressBar() {

        if (null != progressBar) {
            Log.cwd(TAG, "20210520 - progressBar.hide() 002");
            progressBar.hide();
        }
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Finishes the whole activity rather than popping this fragment.
     */
    public void doBackButton() {

        MainActivity ma = MainActivity.instance();
        if (ma != null) {
            ma.finish();
        }
    }

    /**
     * Shows the bar without touching its visibility or queuing an automatic hide. It stays until a
     * hide method runs, or until a pending showProgressBar task hides it.
     */
    public void showProgressBar_Calling() {
        if (null != progressBar) {
            Log.cwd(TAG, "20210805 20210520 - progressBar.show()");
            progressBar.show();
        }
    }

    /**
     * Hides only the bar, leaving the swipe refresh indicator as it is.
     */
    public void hideProgressBar_Calling() {

        if (null != progressBar) {
            Log.cwd(TAG, "20210805 20210520 - progressBar.hide() 002");
            progressBar.hide();
        }
    }

    /**
     * Reports isAnimating on API 26 and above; on older versions, or when the bar was never found,
     * the result is false.
     */
    public boolean isShowingProgressBar() {
        if (progressBar != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                return false;
            }
            return progressBar.isAnimating();
        }
        return false;
    }

    /**
     * A vmStorageAlertDialogueTime of 0 means the toast was never shown, so the time check is
     * skipped. Otherwise, if it was last shown at T, a call at T + 1800000 ms gives a difference
     * below 3600000 and returns; a zero or negative difference from a clock set back also returns.
     * The previous toast is cancelled and a new one is shown from the UI thread.
     */
    public void showAlertDialogVoiceMail50() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Show the alert at most once an hour
        if (myApp.vmStorageAlertDialogueTime > 0) {
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - myApp.vmStorageAlertDialogueTime;
            Log.cwd(TAG,"20221220 showAlertDialogVoiceMail45 diffTime: " + diffTime);
            if (diffTime <= 0 || diffTime < 3600000L) {
                return;
            }
        }

        // show toast
        if (myApp.voicemailToast != null) {
            myApp.voicemailToast.cancel();
        }
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ma.getApplicationContext(), "Your voicemail is full.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                myApp.voicemailToast = toast;
                toast.show();
            }
        });


        // The time is recorded right after posting, before the toast has actually appeared, so the
        // hour window starts from the request.
        myApp.vmStorageAlertDialogueTime = System.currentTimeMillis();
        Log.cwd(TAG, "20221122 03 - dialogVoicemail50.show()");
    }

    public void showAlertDialogVoiceMail45() {

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        Log.cwd(TAG,"20221122 03 - dialogVoicemail45.show()");
    }
}
