/*
 * Builds and shows a four-row summary of caption settings (default caption mode, unstable network
 * alerts, caption rating, secondary language) read from the "preferences" SharedPreferences file.
 * initDataset turns stored strings and a boolean into display text and refills a list held on the
 * application object. The RecyclerView adapter is constructed with that same list object, and
 * onCreateView, setupToolbar, onStart and pull-to-refresh each rebuild its contents. The fragment
 * also takes over the activity's shared toolbar and bottom navigation, publishes its list view,
 * adapter and empty view on the application object, and attaches a swipe controller whose action
 * removes a row from the adapter.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

/**
 * A fragment showing the caption mode settings as a list of items.
 */
public class SettingsCaptionModeFragment extends Fragment implements OnStartDragListener{

    /**
     * Log tag for this fragment's debug and info messages.
     */
    private static final String TAG = "SettingsCaptionModeFragment";

    // Drag is not being used for now but the infrastructure is here
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Root view inflated in onCreateView and returned to the framework; the list, empty text and
     * refresh container are looked up inside it.
     */
    private View viewFragment;
    /**
     * Application object set in onCreateView; initDataset does nothing while it is null, and the
     * row list, adapter and views shared with other code live on it.
     */
    private MyApplication myApp;

    private SwipeRefreshLayout swipeContainer = null;

    private SettingsCaptionModeSwipeController swipeController = null;

    private SettingsCaptionModeRecyclerViewAdapter settings_adapter = null;
    private SharedPreferences sharedPref = null;

    /**
     * Text shown in place of the list by the swipe action once the row list has no entries.
     */
    private TextView emptyTextView = null;
    private boolean bTtsFeatureFlag = false;

    /**
     * Holds the dialog most recently created by displayProgressDlg.
     */
    private Dialog progressDialog = null;

    /**
     * Bundle keys used by newInstance to store its two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Passed to the adapter for row interactions and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * arguments go through newInstance instead.
     */
    public SettingsCaptionModeFragment() {
    }

    /**
     * initialize the dataset for the fragment
     */
    private void initDataset() {

        // Rebuilds the rows in myApp.settingsCaptionModeListItemsArrayList from preferences. It
        // returns without touching the list when MainActivity or myApp is unavailable; otherwise
        // it clears and refills the same list object that onCreateView hands to the adapter, so
        // every completed call leaves exactly four rows and repeated calls never append
        // duplicates. sharedPref must already be set, since it is read without a null check.
        String cmp_strDetail = "";

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return;
        }

        if(myApp == null)
        {
            return;
        }

        // Create the list on first use; afterwards clear it in place rather than replacing it, so
        // the reference given to the adapter stays the one that gets refilled.
        if(myApp.settingsCaptionModeListItemsArrayList == null)
        {
            myApp.settingsCaptionModeListItemsArrayList = new ArrayList<>();
        }
        else
        {
            myApp.settingsCaptionModeListItemsArrayList.clear();
        }

        /******************************************************************************************
         CAPTION_ASR
         *****************************************************************************************/

        String cmp_caption_asr = sharedPref.getString("CAPTION_ASR", mainActivity.getString(R.string.asr_only));
        // Default caption mode row: with the stored mode equal to R.string.asr_only (also the
        // default when unset), the detail is "AI - " plus a short language code;
        // R.string.ca_priority and R.string.ca_only both show R.string.human; any other stored
        // value falls back to "AI - EN". All comparisons ignore case.
        if(cmp_caption_asr.equalsIgnoreCase(mainActivity.getString(R.string.asr_only)))
        {
            /** English */
            if(sharedPref.getString("caption_language", mainActivity.getString(R.string.english)).equalsIgnoreCase(mainActivity.getString(R.string.english)))
            {
                // Caption language is English or unset, so no secondary-language lookup is needed.
                cmp_strDetail = "AI - EN";
            }
            /** Other Languages */
            else
            {
                String strLanguage = "";

                // Map the stored locale tag to a short code, ignoring case; regional variants
                // share a code, e.g. "pt-BR" and "pt-PT" both give "PT", and "fr-CA" yields the
                // detail "AI - FR".
                String secondary_language_locale_string = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
                if (secondary_language_locale_string.equalsIgnoreCase("de-DE")) {
                    strLanguage = "DE";

                } else if (secondary_language_locale_string.equalsIgnoreCase("es-ES")) {
                    strLanguage = "ES";

                } else if (secondary_language_locale_string.equalsIgnoreCase("es-US")) {
                    strLanguage = "ES";

                } else if (secondary_language_locale_string.equalsIgnoreCase("fil-PH")) {
                    strLanguage = "FIL";

                } else if (secondary_language_locale_string.equalsIgnoreCase("fr-CA")) {
                    strLanguage = "FR";

                } else if (secondary_language_locale_string.equalsIgnoreCase("fr-FR")) {
                    strLanguage = "FR";

                } else if (secondary_language_locale_string.equalsIgnoreCase("it-IT")) {
                    strLanguage = "IT";

                } else if (secondary_language_locale_string.equalsIgnoreCase("pl-PL")) {
                    strLanguage = "PL";

                } else if (secondary_language_locale_string.equalsIgnoreCase("pt-BR")) {
                    strLanguage = "PT";

                } else if (secondary_language_locale_string.equalsIgnoreCase("pt-PT")) {
                    strLanguage = "PT";

                } else if (secondary_language_locale_string.equalsIgnoreCase("vi-VN")) {
                    strLanguage = "VI";

                } else if (secondary_language_locale_string.equalsIgnoreCase("el-GR")) {
                    strLanguage = "EL";

                } else if (secondary_language_locale_string.equalsIgnoreCase("ru-RU")) {
                    strLanguage = "RU";

                } else if (secondary_language_locale_string.equalsIgnoreCase("he-IL")) {
                    strLanguage = "HE";

                } else if (secondary_language_locale_string.equalsIgnoreCase("ar-EG")) {
                    strLanguage = "AR";

                } else if (secondary_language_locale_string.equalsIgnoreCase("hi-IN")) {
                    strLanguage = "HI";

                } else if (secondary_language_locale_string.equalsIgnoreCase("zh-CN")) {
                    strLanguage = "ZH";

                } else if (secondary_language_locale_string.equalsIgnoreCase("zh-HK")) {
                    strLanguage = "ZH";

                } else if (secondary_language_locale_string.equalsIgnoreCase("ja-JP")) {
                    strLanguage = "JA";

                } else if (secondary_language_locale_string.equalsIgnoreCase("ko-KR")) {
                    strLanguage = "KO";

                } else {
                    // An unrecognised tag shows as ES and the preference is reset to es-US;
                    // because apply updates the in-memory preferences at once, the Secondary
                    // Language row read further down then shows the Spanish (United States) name
                    // rather than the raw tag.
                    strLanguage = "ES";

                    // unknown locale: fall back to Spanish (United States)
                    SharedPreferences.Editor mEditor = sharedPref.edit();
                    mEditor.putString("SECONDARY_LANGUAGE", "es-US");
                    mEditor.apply();
                }

                cmp_strDetail = "AI - " + strLanguage;
            }
        }
        else if(cmp_caption_asr.equalsIgnoreCase(mainActivity.getString(R.string.ca_priority)))
        {
            cmp_strDetail = mainActivity.getString(R.string.human);
        }
        else if(cmp_caption_asr.equalsIgnoreCase(mainActivity.getString(R.string.ca_only)))
        {
            cmp_strDetail = mainActivity.getString(R.string.human);
        }
        else
        {
            cmp_strDetail = "AI - EN";
        }

        /******************************************************************************************
         CAPTION_NETWORK_ALERT_SENSITIVITY
         *****************************************************************************************/

        String cmp_unstable_network_alerts = sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", mainActivity.getString(R.string.enable));
        // Detail text is "Disabled" only when the stored value matches R.string.disable ignoring
        // case; an unset preference defaults to R.string.enable and shows "Enabled".
        String cmp_unstable_network_alerts_detail;

        // Enable
        if(cmp_unstable_network_alerts.equalsIgnoreCase(mainActivity.getString(R.string.enable)))
        {
            cmp_unstable_network_alerts_detail = "Enabled";
            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putString("", mainActivity.getString(R.string.enable));
            mEditor.apply();
        }
        // Disable
        else if(cmp_unstable_network_alerts.equalsIgnoreCase(mainActivity.getString(R.string.disable)))
        {
            cmp_unstable_network_alerts_detail = "Disabled";

            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putString("", mainActivity.getString(R.string.disable));  // Disabled
            mEditor.apply();
        }
        /**
         * Any other value is shown as Enabled
         */
        else
        {
            cmp_unstable_network_alerts_detail = "Enabled";

            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putString("", mainActivity.getString(R.string.disable));
            mEditor.apply();
        }

        /******************************************************************************************
         CAPTION RATING
         *****************************************************************************************/

        String cmp_caption_rating = "";
        // Boolean preference defaulting to true, so the Caption Rating row reads "Enabled" until
        // it is explicitly set to false.
        final boolean bCaptionRatingOption = sharedPref.getBoolean("CAPTION_RATING_OPTION", true);
        if(bCaptionRatingOption)
        {
            cmp_caption_rating = "Enabled";
        }
        else
        {
            cmp_caption_rating = "Disabled";
        }

        /******************************************************************************************
         SECONDARY LANGUAGE
         *****************************************************************************************/
        String cmp_secondary_language = "";

        // Read again rather than reusing the earlier value, because that lookup only runs in AI
        // mode with a non-English caption language; in other modes an unknown tag is not reset and
        // reaches the raw-tag branch below.
        String cmp_secondary_language_locale_string = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
        if(cmp_secondary_language_locale_string.equalsIgnoreCase("de-DE"))
        {
            cmp_secondary_language = "Deutsch (Deutschland)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("es-ES"))
        {
            cmp_secondary_language = "Español (España)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("es-US"))
        {
            cmp_secondary_language = "Español (Estados Unidos)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("fil-PH"))
        {
            cmp_secondary_language = "Filipino";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("fr-CA"))
        {
            cmp_secondary_language = "Français (Canada)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("fr-FR"))
        {
            cmp_secondary_language = "Français (France)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("it-IT"))
        {
            cmp_secondary_language = "Italiano (Italia)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("pl-PL"))
        {
            cmp_secondary_language = "Polski";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("pt-BR"))
        {
            cmp_secondary_language = "Português (Brasil)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("pt-PT"))
        {
            cmp_secondary_language = "Português (Portugal)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("vi-VN"))
        {
            cmp_secondary_language = "Tiếng Việt";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("el-GR"))
        {
            cmp_secondary_language = "Ελληνικά";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("ru-RU"))
        {
            cmp_secondary_language = "Русский";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("he-IL"))
        {
            cmp_secondary_language = "עברית";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("ar-EG"))
        {
            cmp_secondary_language = "العربية (مصر)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("hi-IN"))
        {
            cmp_secondary_language = "हिंदी";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("zh-CN"))
        {
            cmp_secondary_language = "中文 (普通话、简体)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("zh-HK"))
        {
            cmp_secondary_language = "中文 (粵語、繁體)";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("ja-JP"))
        {
            cmp_secondary_language = "日本語";
        }
        else if(cmp_secondary_language_locale_string.equalsIgnoreCase("ko-KR"))
        {
            cmp_secondary_language = "한국어";
        }
        /**
         * Unknown locales are shown as stored
         */
        else
        {
            cmp_secondary_language = cmp_secondary_language_locale_string;
        }

        /******************************************************************************************
         STORE VALUES
         *****************************************************************************************/
        myApp.settingsCaptionModeListItemsArrayList.add(new SettingsCaptionModeListItems(0L, "Default Caption Mode", cmp_strDetail, 0));
        // Rows are added with indexes 0 to 3 in list-position order, each created with a selection
        // flag of 0.
        myApp.settingsCaptionModeListItemsArrayList.add(new SettingsCaptionModeListItems(1L, "Unstable Network Alerts", cmp_unstable_network_alerts_detail, 0));
        myApp.settingsCaptionModeListItemsArrayList.add(new SettingsCaptionModeListItems(2L, "Caption Rating", cmp_caption_rating, 0));
        myApp.settingsCaptionModeListItemsArrayList.add(new SettingsCaptionModeListItems(3L, "Secondary Language", cmp_secondary_language, 0));
    }

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps across fragment
     * recreation, so onCreate can read them back.
     */
    @SuppressWarnings("unused")
    public static SettingsCaptionModeFragment newInstance(String param1, String param2) {
        SettingsCaptionModeFragment fragment = new SettingsCaptionModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was made with the bare constructor; the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate without attaching (false) because the framework adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_settings_caption_mode, container, false);

        // Without an activity or a MainActivity instance, the bare layout is returned and none of
        // the wiring below happens.
        if(getActivity() == null)
        {
            return viewFragment;
        }

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return viewFragment;
        }

        // The application context is cast to MyApplication; registering this fragment there lets
        // other code reach it.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.settingsCaptionModeFragment = this;

        // sharedPref must be set before setupToolbar, which calls initDataset and reads it without
        // a null check.
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        /**
         * Swipe refresh
         */
        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // Pull-to-refresh clears the rows and notifies the adapter, rebuilds them from
        // preferences, stops the spinner and notifies again so the reloaded values are drawn.
        // settings_adapter is assigned further down, and this listener only runs on a user pull
        // after that assignment.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // ensures a new list
                if(myApp.settingsCaptionModeListItemsArrayList != null)
                {
                    myApp.settingsCaptionModeListItemsArrayList.clear();
                }
                settings_adapter.notifyDataSetChanged();

                // rebuild the list
                initDataset();
                swipeContainer.setRefreshing(false);

                // show changes onscreen
                settings_adapter.notifyDataSetChanged();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Rebuild once more before the adapter is created; setupToolbar already called
        // initDataset, and the clear-and-refill keeps the count at four.
        initDataset();

        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);

        // Set the adapter
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the application's list object itself, which is why initDataset
        // clears and refills it rather than replacing it.
        settings_adapter = new SettingsCaptionModeRecyclerViewAdapter(myApp.settingsCaptionModeListItemsArrayList, mListener, this);
        recyclerView.setAdapter(settings_adapter);

        // Publish the list view, adapter and empty view on the application object; the swipe
        // callback and onStart go through these fields.
        myApp.recyclerView_settingsCaptionMode = recyclerView;
        myApp.adapter_settingsCaptionMode = settings_adapter;
        myApp.emptyView_settingsCaptionMode = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices get no
        // scroll logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            joeRecyclerScrollChange(myApp.recyclerView_settingsCaptionMode);
        }

        // Swipe actions from the controller; onRightClicked deletes the row at the swiped
        // position.
        swipeController = new SettingsCaptionModeSwipeController(new SettingsCaptionModeSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                Log.d(TAG, "onRightClicked");

                // Removal only changes the adapter's rows; nothing here writes preferences, so the
                // next initDataset call brings back all four rows.
                settings_adapter.mItems.remove(position);
                settings_adapter.notifyItemRemoved(position);
                // Rebind rows from the removed position onward so their displayed positions are
                // current for later swipes.
                settings_adapter.notifyItemRangeChanged(position, settings_adapter.getItemCount());

                /**
                 * Switch to an empty view as needed
                 */
                if(myApp.settingsCaptionModeListItemsArrayList.size() < 1)
                {
                    // Emptiness is judged from myApp's list; with no rows left the list view is
                    // hidden and the empty text shown, otherwise the reverse.
                    myApp.recyclerView_settingsCaptionMode.setVisibility(View.GONE);
                    myApp.emptyView_settingsCaptionMode.setVisibility(View.VISIBLE);
                }
                else
                {
                    myApp.recyclerView_settingsCaptionMode.setVisibility(View.VISIBLE);
                    myApp.emptyView_settingsCaptionMode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRightClicked2(int position) {
                // The second action only logs.
                Log.d(TAG, "onRightClicked2");
            }
        });

        // Attaching the helper routes touch gestures on the list to swipeController.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(myApp.recyclerView_settingsCaptionMode);

        // Each time the list draws, the controller gets the canvas so it can paint its swipe
        // visuals beneath the rows.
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
    public void onStart()
    {
        // Each start rebuilds the rows from preferences and notifies the adapter stored on myApp,
        // so values changed while the fragment was stopped appear. This runs before the
        // MainActivity check below and depends on onCreateView having set myApp and its adapter.
        super.onStart();
        Log.d("20201112", "SettingsCaptionModeFragment : onStart()");

        initDataset();
        myApp.adapter_settingsCaptionMode.notifyDataSetChanged();

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return;
        }

        // Make the activity's top toolbar and bottom navigation visible whenever this fragment
        // starts, posted to the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = (Toolbar) mainActivity.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.VISIBLE);

                // show bottom navigation bar
                BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the listener reference once detached from the activity.
        mListener = null;
    }

    /**
     * Reconfigures the activity's shared toolbar for this screen: sets the title, shows slot
     * layouts 1 and 4, hides 2 and 3, turns button 1 into a back arrow and makes buttons 2 to 4
     * invisible. It also rebuilds the rows through initDataset, so sharedPref and myApp must be
     * set first.
     */
    public void setupToolbar() {
        if(getActivity() == null)
        {
            return;
        }

        initDataset();

        AppCompatTextView toolbar_title1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);

        toolbar_title1.setText(R.string.title_settings_caption_mode);

        LinearLayout linearlayout_toolbar_btn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayout_toolbar_btn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearlayout_toolbar_btn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        btn1.setVisibility(View.VISIBLE);
        btn1.setImageResource(R.drawable.ic_back_indicator_001);
        // Back: remove whatever fragment sits in nav_host_fragment, pop the back stack if it has
        // entries, then let the settings fragment restore its own toolbar.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity() == null)
                {
                    return;
                }

                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);
                if(fragment != null)
                {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state; any exception is printed so the pop and parent refresh
                    // still run.
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // popBackStackImmediate runs the pop synchronously, so the parent's setupToolbar
                // below runs with the stack already updated.
                try {
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // refresh parent fragment
                if(myApp.settingsFragment != null)
                {
                    myApp.settingsFragment.setupToolbar();
                }
            }
        });

        AppCompatImageButton btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        // INVISIBLE rather than GONE keeps these buttons' space in the toolbar layout, unlike the
        // GONE slot layouts above.
        btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        btn3.setVisibility(View.INVISIBLE);

        AppCompatButton btn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        btn4.setVisibility(View.INVISIBLE);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Forwards the holder to mItemTouchHelper to begin a drag; that field must be non-null by
        // then.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Interaction callback for this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback for interactions with list items of this fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int index);
    }

    /**
     * Builds and shows a dialog from R.layout.progress on the UI thread, keeping it in
     * progressDialog. The fragment must be attached, since getActivity is used without a null
     * check; any failure while building or showing is printed and ignored.
     */
    public void displayProgressDlg()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    alertDialog.setView(inflater.inflate(R.layout.progress, null));
                    progressDialog = alertDialog.create();
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs where the list is on every scroll change. canScrollVertically(-1) false means nothing
     * above and (1) false means nothing below; the top test comes first, so a list too short to
     * scroll logs "Top of list".
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView)
    {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final View v, int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {

                if (!recyclerView.canScrollVertically(-1))
                {
                    Log.i(TAG, "20180716 - Top of list");
                }
                else if (!recyclerView.canScrollVertically(1))
                {
                    Log.i(TAG, "20180716 - End of list");
                }
                else {
                    Log.i(TAG, "20180716 - idle");
                }
            }
        });
    }

    /**
     * Runs the same steps as tapping the toolbar back button by performing a click on
     * toolbar_btn1, so it only has an effect after setupToolbar has set that button's listener.
     */
    public void doBackButton()
    {
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return;
        }

        AppCompatImageButton btn1 = mainActivity.findViewById(R.id.toolbar_btn1);
        btn1.performClick();
    }
}
