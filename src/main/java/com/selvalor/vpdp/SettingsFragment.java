/*
 * Shows a settings screen as a list of nine rows rebuilt from saved preferences into a list kept
 * on the shared application object, and keeps the host activity's toolbar, bottom navigation bar
 * and status bar in step with the screen that is showing. onCreateView reads preferences, sets up
 * the toolbar, pull-to-refresh, adapter and swipe handling, and publishes the list view, adapter
 * and empty view on the application object. Pull-to-refresh and refreshInformation both rebuild
 * rows through initDataset, which relies on onCreateView having set myApp and sharedPref first.
 * When profile values are still defaults, or on start and resume, it sends requests through
 * request objects that are created on first use and cached on the application object.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * The fragment passes itself to the adapter as the adapter's third constructor argument, and
 * through OnStartDragListener it can be asked to begin a row drag.
 */
public class SettingsFragment extends Fragment implements OnStartDragListener {
  private static final String TAG = "SettingsFragment";

  /**
   * Pull-to-refresh wrapper around the list; its listener clears and rebuilds the rows.
   */
  private SwipeRefreshLayout swipeContainer = null;
  /**
   * Handles swipe gestures on rows and is also drawn through the item decoration added in
   * onCreateView.
   */
  private SettingsSwipeController swipeController = null;
  /**
   * The same adapter object is also published as myApp.adapter_settings, so either reference
   * refreshes the same rows.
   */
  private SettingsRecyclerViewAdapter settings_adapter = null;
  /**
   * Reads the private "preferences" file. It is assigned right after myApp in onCreateView, so
   * initDataset's myApp check also keeps it from running before this is set.
   */
  private SharedPreferences sharedPref = null;
  private TextView emptyTextView = null;
  /**
   * Holds the dialog most recently built by displayProgressDlg; each call replaces the reference.
   */
  private Dialog progressDialog = null;

  /**
   * Rebuilds the nine rows in a fixed order with ids 0 to 8. Row 0 is the profile row and carries
   * name, number and email; rows 1 to 8 carry only a title in the fifth argument. Both branches
   * add the same rows. The first branch creates the list when none exists. The second clears the
   * existing list in place, so repeated calls do not duplicate rows, and the adapter, which was
   * given this list object, keeps seeing it.
   */
  private void initDataset() {
    MainActivity ma = MainActivity.instance();
    // MainActivity is needed below to build the request object, so without it nothing is rebuilt.
    if (ma == null) {
      return;
    }

    // myApp is only set in onCreateView, so a call made before that returns without touching the
    // list.
    if (myApp == null) {
      return;
    }

    if (myApp.settingsListItemsArrayList == null) {
      myApp.settingsListItemsArrayList = new ArrayList<SettingsListItems>();

    String originalPhoneNumber = sharedPref.getString ("Original_PhoneNumber", "");
    String captionUserNumber = sharedPref.getString ("CaptionUserNumber", "");
    String captionUserName = sharedPref.getString ("PREF_CaptionUserName", "Name Surname");
    String captionUserEmail = sharedPref.getString ("PREF_CaptionUserEmail", "name@email.com");

    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(0), captionUserName, captionUserNumber, captionUserEmail, "","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(1), "","","", "Acme Features","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(2), "","","", "Device Information","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(3), "","","", "Appearance","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(4), "","","", "Caption Mode","", Integer.valueOf(0)));
       myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(5), "","","", "Dialer Settings","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(6), "","","", "Call History","", Integer.valueOf(0)));
       myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(7), "","","", "Support","", Integer.valueOf(0)));
       myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(8), "","","", "Feedback","", Integer.valueOf(0)));
    } else {
      // Clearing in place rather than replacing the list is what lets a following
      // notifyDataSetChanged show the new rows.
      myApp.settingsListItemsArrayList.clear();

    String originalPhoneNumber = sharedPref.getString ("Original_PhoneNumber", "");
    String captionUserNumber = sharedPref.getString ("CaptionUserNumber", "");
    String captionUserName = sharedPref.getString ("PREF_CaptionUserName", "Name Surname");
    String captionUserEmail = sharedPref.getString ("PREF_CaptionUserEmail", "name@email.com");

    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(0), captionUserName, captionUserNumber, captionUserEmail, "","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(1), "","","", "Acme Features","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(2), "","","", "Device Information","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(3), "","","", "Appearance","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(4), "","","", "Caption Mode","", Integer.valueOf(0)));

       myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(5), "","","", "Dialer Settings","", Integer.valueOf(0)));
   myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(6), "","","", "Call History","", Integer.valueOf(0)));

    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(7), "","","", "Support","", Integer.valueOf(0)));
    myApp.settingsListItemsArrayList.add(new SettingsListItems(Long.valueOf(8), "","","", "Feedback","", Integer.valueOf(0)));

    }

    // The "NONE" default separates a missing key from a saved empty string. A missing number
    // triggers the request below; a saved "" does not.
    String myPhoneNumber = sharedPref.getString("CaptionUserNumber", "NONE");
    String myUserName = sharedPref.getString("PREF_CaptionUserName", "Name Surname");
    // Only logs. Its default differs from the one used for the check below, so it affects only the
    // log text.
    Log.cwd("SettingsVerifiedEmailWebviewFragment", "20220216 03 - email: " + sharedPref.getString("PREF_CaptionUserEmail", "name@com"));
    String myUserEmail = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");

    // Any default value still present: request subscriber info from the server
    if ((myPhoneNumber.equalsIgnoreCase("NONE")) ||
        (myUserName.equalsIgnoreCase("Name Surname")) ||
        (myUserEmail.equalsIgnoreCase("name@email.com")))
    {
      // The request object is shared through the application object. It is built with MainActivity
      // the first time and stored, so later calls reuse it.
      TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
      if (tcpSubsInfoGet == null) {
        tcpSubsInfoGet = new TcpSubsInfoGet(ma);
        myApp.setTcpSubsInfoGet(tcpSubsInfoGet);
      }

      // Failures are only printed. The rows are already rebuilt, so they keep showing the stored
      // or default values.
      try {
        tcpSubsInfoGet.ready_TCP_SUBS_INFO_GET();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;

  /**
   * Passed to the adapter as its item listener and set to null in onDetach.
   */
  private OnListFragmentInteractionListener mListener;

  /**
   * Used by onStartDrag to begin a drag. The swipe helper built in onCreateView is a separate
   * local object.
   */
  private ItemTouchHelper mItemTouchHelper;
  /**
   * The application object shared with other screens; set in onCreateView and null until then.
   */
  private MyApplication myApp;

  /**
   * Root view inflated in onCreateView and returned on every path there.
   */
  private View viewFragment;

  public SettingsFragment() {
    // Required empty public constructor
  }

  /**
   * Both strings go into the arguments bundle, so they survive the system recreating the fragment;
   * onCreate reads them back.
   */
  public static SettingsFragment newInstance(String param1, String param2) {
    SettingsFragment fragment = new SettingsFragment();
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
   * The layout is inflated before the guards, so the early returns still hand back a view. On
   * those paths nothing is wired and myApp stays null.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    viewFragment = inflater.inflate(R.layout.fragment_settings, container, false);

    if (getActivity() == null) {
      return viewFragment;
    }
    MainActivity ma = MainActivity.instance();
    if (ma == null) {
      return viewFragment;
    }

    // The application context is cast to the app's own class. Storing this fragment in
    // myApp.settingsFragment lets code that holds the application object reach it.
    myApp = (MyApplication) (getActivity().getApplicationContext());
    myApp.settingsFragment = this;

    // This must come before initDataset, which reads preferences without its own check on this
    // field.
    sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    setupToolbar();

    emptyTextView = viewFragment.findViewById(R.id.empty);

    swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
    // The refresh clears the rows and notifies, so the list empties at once. It then rebuilds
    // through initDataset, stops the spinner and notifies again. If initDataset returns early, the
    // list stays empty.
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (myApp.settingsListItemsArrayList != null) {
          myApp.settingsListItemsArrayList.clear();
        }
        settings_adapter.notifyDataSetChanged();

        initDataset();

        swipeContainer.setRefreshing (false);

        settings_adapter.notifyDataSetChanged();
      }
    });

    // The spinner cycles through these four colours while refreshing.
    swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_red_light);

    // On the first call initDataset creates the list, so the adapter built below receives a
    // non-null list.
    initDataset();

    RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);

    Context context = viewFragment.getContext();
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    // The adapter holds the shared list object itself, which is why initDataset clears and refills
    // it rather than replacing it.
    settings_adapter = new SettingsRecyclerViewAdapter(myApp.settingsListItemsArrayList, mListener, this);
    recyclerView.setAdapter(settings_adapter);

    // These are published on the application object so the swipe handler and refreshInformation
    // can reach them without a reference to this fragment.
    myApp.recyclerView_settings = recyclerView;
    myApp.adapter_settings = settings_adapter;
    myApp.emptyView_settings = emptyTextView;

    // View.setOnScrollChangeListener exists only from API 23, hence the version check.
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      joeRecyclerScrollChange (myApp.recyclerView_settings);
    }

    // onRightClicked removes the row at the given position from the adapter's items, then notifies
    // removal and a range change so later rows rebind with new positions. The empty view is shown
    // only when the shared list has no rows left. For example, removing the only remaining row
    // gives size 0, which hides the list and shows the empty view.
    swipeController = new SettingsSwipeController(new SettingsSwipeControllerActions() {
      @Override
      public void onRightClicked(int position) {
        android.util.Log.d(TAG, "onRightClicked");

        settings_adapter.mItems.remove(position);
        settings_adapter.notifyItemRemoved(position);
        settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

        if (myApp.settingsListItemsArrayList.size() >= 1) {
          myApp.recyclerView_settings.setVisibility(View.VISIBLE);
          myApp.emptyView_settings.setVisibility(View.GONE);
        } else {
          myApp.recyclerView_settings.setVisibility(View.GONE);
          myApp.emptyView_settings.setVisibility(View.VISIBLE);
        }
      }

      // The second swipe action only logs.
      @Override
      public void onRightClicked2(int position) {
        android.util.Log.d(TAG, "onRightClicked2");
      }
    });
    // ItemTouchHelper turns the controller's callbacks into swipe handling on the list.
    ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
    itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settings);

    // The decoration's onDraw runs before the rows are drawn on each frame, so the controller can
    // draw its swipe graphics beneath them.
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
   * Dropping the listener reference here keeps the fragment from holding it after it leaves the
   * activity.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes the status bar icons light. The bar background
   * is then set to the caption view colour. Both calls need API 23.
   */
  private void setLightStatusBar(Activity a) {
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      View decorView = a.getWindow().getDecorView();
      int flags = decorView.getSystemUiVisibility();
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(flags);
      a.getWindow().setStatusBarColor(ContextCompat.getColor(a, R.color.caption_view_background_color_01));
    }
  }

  /**
   * Setting the light-status flag makes the icons dark. The background is then chosen from the
   * app-wide night mode: black for forced night, white for forced day.
   */
  private void clearLightStatusBar(Activity a) {
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      View decorView = a.getWindow().getDecorView();
      int flags = decorView.getSystemUiVisibility();
      flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(flags);

      if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
        a.getWindow().setStatusBarColor(ContextCompat.getColor(a, R.color.black));
      }
      else
      if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
        a.getWindow().setStatusBarColor(ContextCompat.getColor(a, R.color.white));
      }
      else {
        a.getWindow().setStatusBarColor(ContextCompat.getColor(a, R.color.white));
        decorView = a.getWindow().getDecorView();
        int flags1 = decorView.getSystemUiVisibility();
        flags1 &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags1);
      }
    }
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  /**
   * Lets the list report which item was chosen and its position in the adapter.
   */
  public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(SettingsListItems item, int position);
  }

  /**
   * Schedules the call-forwarding-digit request to run 100 ms later, picks the status bar style
   * from the night mode, and restores the toolbar and bottom bar that call-forwarding pages hide.
   */
  @Override
  public void onStart() {
    super.onStart();
    Log.cwd(TAG, "20220428 20210601 - onStart()");
    android.util.Log.d("20200729", "onStart");

    if (getActivity() == null) {
      return;
    }
    final MainActivity ma = (MainActivity) getActivity();
    if (ma == null) {
      return;
    }

    // Query the call forwarding digits for the current network provider
    ma.mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          // The provider name is lowercased and then cut to ASCII letters and digits. For example,
          // "My-Net 2" becomes "mynet2", and a name made only of symbols becomes "" and then
          // "unknown". If nwProvider is null, toLowerCase throws, the outer catch prints it, and
          // no request is sent.
          String nwProvider = matchString (myApp.nwProvider.toLowerCase());
          if ((nwProvider == null) || (nwProvider.length() == 0)) {
            nwProvider = "unknown";
          }
          Log.cwd (TAG, "20220823 03 20220427 - MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET : " + nwProvider);
          TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
          if (tcpFeatureCtrl == null) {
            tcpFeatureCtrl = new TcpFeatureCtrl(ma);
            myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
          }
          try {
            // The request value is "A", the user number, "@" and the provider. For number 12345
            // and provider "mynet2" it is "A12345@mynet2".
            tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET, "A" + myApp.captionUserNumber + "@" + nwProvider);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 100);


    // Only a forced day mode takes the activity's clearLightStatusBar path. Forced night and any
    // system-following mode take setLightStatusBar.
    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
      ma.clearLightStatusBar (getActivity());
    }
    else {
      ma.setLightStatusBar (getActivity());
    }

    // onStart runs on the main thread, so runOnUiThread runs this body at once rather than
    // queueing it.
    ma.runOnUiThread (new Runnable() {
      public void run() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
          return;
        }

          // Clearing FLAG_LAYOUT_NO_LIMITS keeps content inside the system bars again once the
          // toolbar and bottom bar are shown.
          ma.getWindow().clearFlags (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
          Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
          toolbar.setVisibility (View.VISIBLE);
          BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
          bottomNavigationView.setVisibility (View.VISIBLE);

        // Rebinds every row so values changed while the screen was away are shown.
        myApp.adapter_settings.notifyDataSetChanged();
      }
    });




  }

  /**
   * Checks the tagged call-forwarding pages in order 001 to 006. The first visible one hides the
   * toolbar and bottom bar and ends the method, which skips the news query and the bottom bar
   * restore at the end. A visible page 001 also shows its progress bar.
   */
  @Override
  public void onResume() {
    super.onResume();
    android.util.Log.d(TAG, "20220428 onResume");

    final MainActivity ma = (MainActivity) getActivity();
    if (ma == null) {
      return;
    }

    Fragment fragmentSettingsCallForwardingPage001Again =
        getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_001));
    if(fragmentSettingsCallForwardingPage001Again != null){
      if (fragmentSettingsCallForwardingPage001Again.isVisible()) {
        SettingsCallForwardingPage001Fragment settingsCallForwardingPage001Fragment = (SettingsCallForwardingPage001Fragment) fragmentSettingsCallForwardingPage001Again;

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        settingsCallForwardingPage001Fragment.progressBar.show();
        return;
      }
      else {
        // Page 001 exists but is hidden here, so it is looked up again and removed.
        fragmentSettingsCallForwardingPage001Again =
            ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_001));
        if (fragmentSettingsCallForwardingPage001Again != null) {
          ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);

          // commitAllowingStateLoss lets the removal go through even after the activity state has
          // been saved.
          ma.getSupportFragmentManager().beginTransaction().remove(fragmentSettingsCallForwardingPage001Again).commitAllowingStateLoss();

          Log.cwd(TAG, "20220429 - fragment remove: settings_call_forwarding_page_001");
        }
        Fragment fragmentSettingsCallForwardingPage003 =
            ma.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_003));
        // Page 003 is only logged here; the visibility check below handles it.
        if (fragmentSettingsCallForwardingPage003 != null) {
          Log.cwd(TAG, "20220429 - fragment 001: settings_call_forwarding_page_003");
        }
      }
    }

    // settings_call_forwarding_page_002
    Fragment fragmentSettingsCallForwardingPage002 = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_002));
    if (fragmentSettingsCallForwardingPage002 != null) {
      if (fragmentSettingsCallForwardingPage002.isVisible()) {
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        return;
      }
    }

    // settings_call_forwarding_page_003
    fragmentSettingsCallForwardingPage002 = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_003));
    if (fragmentSettingsCallForwardingPage002 != null) {
      if (fragmentSettingsCallForwardingPage002.isVisible()) {
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        return;
      }
    }

// settings_call_forwarding_page_004
    fragmentSettingsCallForwardingPage002 = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_004));
    if (fragmentSettingsCallForwardingPage002 != null) {
      if (fragmentSettingsCallForwardingPage002.isVisible()) {
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        return;
      }
    }

// settings_call_forwarding_page_005
    fragmentSettingsCallForwardingPage002 = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_005));
    if (fragmentSettingsCallForwardingPage002 != null) {
      if (fragmentSettingsCallForwardingPage002.isVisible()) {
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        return;
      }
    }

// settings_call_forwarding_page_006
    fragmentSettingsCallForwardingPage002 = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_006));
    if (fragmentSettingsCallForwardingPage002 != null) {
      if (fragmentSettingsCallForwardingPage002.isVisible()) {
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility (View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility (View.GONE);

        return;
      }
    }

    // Query the news and updates URL, later if other queries are still pending
    if (myApp.newsAndUpdatesFlag == true) {
      // The type and value are recorded on the application object at once, even though the request
      // itself is sent later.
      myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL;
      myApp.featureValue = "QUERY";

      // When all four query flags are true the request waits 2500 ms; otherwise it waits 3000 ms.
      // For example, queryDND alone being false gives the 3000 ms delay.
      if ((myApp.queryRemoteVoicemailAccess == true) &&
          (myApp.querySpamCallFilter == true) &&
          (myApp.queryCellularCallingMode == true) &&
          (myApp.queryDND == true)) {
        ma.mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {

            // This uses the same lazily created feature request object as onStart, kept on the
            // application object.
            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
            if (tcpFeatureCtrl == null) {
              tcpFeatureCtrl = new TcpFeatureCtrl(ma);
              myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
            }

            try {
              tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL, "QUERY");
            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }
        }, 2500);
      }
      else {
        ma.mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {

            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
            if (tcpFeatureCtrl == null) {
              tcpFeatureCtrl = new TcpFeatureCtrl(ma);
              myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
            }

            try {
              tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL, "QUERY");
            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }
        }, 3000);
      }
    }

    // The bottom bar is shown again unless a fragment with the delete-account webview tag is
    // present.
    if (getActivity().getSupportFragmentManager().findFragmentByTag (getActivity().getString(R.string.title_delete_your_account_webview)) != null) {
      Log.cwd (TAG, "20221120 onResume()");
    } else {
      BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
      bottomNavigationView.setVisibility (View.VISIBLE);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    android.util.Log.d("20200729", "onPause");
  }

  /**
   * Apart from logging, the activity check returns with nothing left to do either way.
   */
  @Override
  public void onStop() {
    super.onStop();
    Log.cwd(TAG, "20210601 - onStop()");
    android.util.Log.d("20200729", "onStop");

    if (getActivity() == null) {
      return;
    }

  }

  /**
   * Hides the four toolbar button containers with GONE, so they take no space. The four buttons
   * themselves are set INVISIBLE, and the title is set to the settings title. Everything is looked
   * up on the activity, so the calls below throw if that layout lacks any of these ids.
   */
  public void setupToolbar() {

    if (getActivity() == null) {
      return;
    }
    MainActivity ma = MainActivity.instance();
    if (ma == null) {
      return;
    }

    // Hide the toolbar button containers
    LinearLayout linearlayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
    linearlayout_toolbar_btn1.setVisibility (View.GONE);
    LinearLayout linearlayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
    linearlayout_toolbar_btn2.setVisibility (View.GONE);
    LinearLayout linearlayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
    linearlayout_toolbar_btn3.setVisibility (View.GONE);
    LinearLayout linearlayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
    linearlayout_toolbar_btn4.setVisibility (View.GONE);

    AppCompatTextView toolbar_title1 = getActivity().findViewById (R.id.toolbar_title1);
    toolbar_title1.setText (R.string.title_settings);
    AppCompatImageButton toolbar_btn1 = getActivity().findViewById (R.id.toolbar_btn1);
    toolbar_btn1.setVisibility (View.INVISIBLE);
    AppCompatImageButton toolbar_btn2 = getActivity().findViewById (R.id.toolbar_btn2);
    toolbar_btn2.setVisibility (View.INVISIBLE);
    AppCompatImageButton toolbar_btn3 = getActivity().findViewById (R.id.toolbar_btn3);
    toolbar_btn3.setVisibility (View.INVISIBLE);

    AppCompatButton toolbar_btn4 = getActivity().findViewById (R.id.toolbar_btn4);
    toolbar_btn4.setVisibility (View.INVISIBLE);

    // The back icon and small text style are applied while the buttons remain invisible.
    toolbar_btn1.setImageResource (R.drawable.ic_back_indicator_001);
    toolbar_btn4.setTextAppearance (ma, android.R.style.TextAppearance_Small);
  }

  /**
   * Hands the row's holder to mItemTouchHelper to begin a drag.
   */
  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }

  /**
   * Building and showing the dialog is posted to the UI thread, so callers on other threads can
   * use this method. Any exception from building or showing is printed, and progressDialog then
   * keeps whatever it held before.
   */
  public void displayProgressDlg() {

    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          LayoutInflater inflater = getActivity().getLayoutInflater();
          builder.setView(inflater.inflate(R.layout.progress, null));
          progressDialog = builder.create();
          progressDialog.show();

        } catch(Exception ex) {
          ex.printStackTrace();
        }

      }
    });
  }

  /**
   * On every scroll it logs whether the list is at the top, at the bottom or in between. The top
   * test comes first, so a list too short to scroll always logs the top.
   */
  public void joeRecyclerScrollChange(RecyclerView rvContacts)
  {
    rvContacts.setOnScrollChangeListener(new View.OnScrollChangeListener() {
      @Override
      public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (!rvContacts.canScrollVertically(-1)) {
          android.util.Log.i(TAG, "20180716 - Top of list");
        } else if (!rvContacts.canScrollVertically(1)) {
          android.util.Log.i(TAG, "20180716 - End of list");
        } else {
          android.util.Log.i(TAG, "20180716 - idle");
        }
      }
    });
  }

  /**
   * Rebuilds the rows and then notifies the published adapter. If myApp is null, both steps do
   * nothing.
   */
  public void refreshInformation ()
  {
    initDataset();

    if (myApp != null) {
      if (myApp.adapter_settings != null) {
        myApp.adapter_settings.notifyDataSetChanged();
      }
    }
  }

  /**
   * Finishes the whole activity rather than going back one screen.
   */
  public void doBackButton () {
    MainActivity ma = MainActivity.instance();
    if (ma == null) {
      return;
    }

    ma.finish ();
  }

  /**
   * Null or empty input is returned unchanged. Otherwise each character is tested on its own and
   * kept only if it is an ASCII letter or digit. For example, "Net-One 5G" becomes "NetOne5G", and
   * " -" becomes "".
   */
  public static String matchString(String nwProvider) {

    String result= "";
    if ((nwProvider == null) || (nwProvider.length() == 0)) {
      return nwProvider;
    }
    if(!nwProvider.equals("")) {
      for (int i = 0; i < nwProvider.length(); i++) {
        // String.matches must match the whole one-character string, so the pattern accepts exactly
        // one letter or digit.
        if (String.valueOf(nwProvider.charAt(i)).matches("^[a-zA-Z0-9]")) {
          result += nwProvider.charAt(i);
        }
      }
      return result;
    }
    return nwProvider;
  }
}
