/*
 * Shows the account-deletion confirmation screen: a styled warning paragraph, a button that opens
 * the deletion webview, and a cancel button. A webview click first reads the stored
 * call-forwarding flag and, when it is set and detectCellularCallingMode agrees, shows
 * displayAlertDialog instead. That dialog either steps back or walks the user into the settings
 * lists through timed, chained clicks. The lifecycle methods hide the top toolbar and bottom
 * navigation while this screen is started and bring them back on stop or detach. onCreateView must
 * run fully before any click, because it loads the shared preferences that both the click handler
 * and the carrier check read.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cancel button and onStop find this fragment by the tag
 * title_settings_verified_delete_account, so it has to be added under that tag or neither can
 * remove it.
 */
public class SettingsVerifiedDeleteAccountFragment extends Fragment {
    private static final String TAG = "SettingsVerifiedDeleteAccountFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;

    private View viewFragment; 
    /**
     * Assigned only in onCreateView after the activity checks pass, so it stays null if that
     * method returned early.
     */
    private SharedPreferences sharedPref;
    private Fragment me;

    public SettingsVerifiedDeleteAccountFragment() {
    }

    /**
     * Stores both strings in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment; onCreate reads them back.
     */
    public static SettingsVerifiedDeleteAccountFragment newInstance(String param1, String param2) {
        SettingsVerifiedDeleteAccountFragment fragment = new SettingsVerifiedDeleteAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework does the attaching. Each
        // early return below still hands back this view, but with no text or listeners set up.
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_delete_account, container, false);
        if (getActivity() == null) {
            return viewFragment;
        }

        me = this;

        // If the static activity instance is not available, the screen shows only what the layout
        // itself contains.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return viewFragment;
        }

        // The same private "preferences" file holds KEY_CALL_FW and the forwarding setup and
        // release values that the click handler and detectCellularCallingMode read.
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        textViewTitle = viewFragment.findViewById( R.id.title );
        textViewMessage = viewFragment.findViewById( R.id.message );

        // The message is built from five pieces so that only the two key phrases get emphasis; the
        // plain pieces carry no spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString ss_message1 = new SpannableString("If you delete your account, you will no longer have access to your current SelvaLor number. Deleted accounts cannot be restored. If you have set up automatic ");
        SpannableString ss_message2 = new SpannableString("call forwarding");
        // "call forwarding" is 15 characters, so both spans cover 0 to 15: 1.5 times the text
        // size, in bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps the styling from spreading to text added
        // at either edge.
        ss_message2.setSpan(new RelativeSizeSpan(1.5f), 0, ss_message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_message2.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss_message3 = new SpannableString(" for inbound calls to your regular cell phone number, be sure to ");
        SpannableString ss_message4 = new SpannableString("disable");
        // Same styling for "disable", spans 0 to 7.
        ss_message4.setSpan(new RelativeSizeSpan(1.5f), 0, ss_message4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_message4.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_message4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss_message5 = new SpannableString(" this before you delete your SelvaLor account.");

        ssb.append(ss_message1);
        ssb.append(ss_message2);
        ssb.append(ss_message3);
        ssb.append(ss_message4);
        ssb.append(ss_message5);

        // Passing the builder itself, not a String, keeps the size and bold spans.
        textViewMessage.setText( ssb ); 

        AppCompatButton buttonWebview = (AppCompatButton) viewFragment.findViewById(R.id.button_webview);
        buttonWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment can be detached by the time the click arrives, and then getActivity
                // is null.
                if (getActivity() == null) {
                    return;
                }

                Log.cwd( TAG, "20230509 01 - Click buttonWebview - KEY_CALL_FW : " + sharedPref.getBoolean("KEY_CALL_FW", false) );
                // KEY_CALL_FW defaults to false, so the carrier check runs only when forwarding
                // was recorded as on. If both checks hold, the warning dialog replaces navigation
                // and the return skips the webview.
                if (sharedPref.getBoolean("KEY_CALL_FW", false)) {
                    if (detectCellularCallingMode()) {
                        displayAlertDialog();
                        return;
                    }
                }

                // This is whatever fragment currently sits in the nav host container; while this
                // screen is shown, it may be this fragment itself.
                Fragment fragmentNavHost = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                if (fragmentNavHost != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    // commitAllowingStateLoss avoids an exception if the activity has already
                    // saved its state. The removal runs asynchronously, after this handler
                    // returns.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentNavHost).commitAllowingStateLoss();
                }

                // Open the webview fragment after a short delay
                Handler handler = new Handler();
                // The 150 ms delay lets the queued removal run before the webview fragment is
                // added into the same container.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The activity is fetched again because it may have gone away during the
                        // delay.
                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity == null) {
                            return;
                        }

                        // The Handler was created on the click's main thread, so this runnable
                        // already runs there and runOnUiThread executes the inner block at once.
                        // The instance is still checked again.
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null) {
                                    return;
                                }
                                Fragment fragment = new SettingsVerifiedDeleteYourAccountWebviewFragment();
                                FragmentTransaction transaction2 = mainActivity.getSupportFragmentManager().beginTransaction();
                                transaction2.setCustomAnimations( R.anim.anim_slide_in_right, R.anim.anim_slide_out_left );
                                // onStop looks for this tag. When it finds it, the bottom
                                // navigation stays hidden and this fragment is not removed behind
                                // the webview.
                                transaction2.add(R.id.nav_host_fragment, fragment, mainActivity.getString(R.string.title_delete_your_account_webview) );
                                // Added to the back stack with no name, so Back pops the webview.
                                transaction2.addToBackStack(null);
                                transaction2.commitAllowingStateLoss();
                            }
                        });
                    }
                }, 150); // 150ms
            }
        });

        AppCompatButton buttonCancel = (AppCompatButton) viewFragment.findViewById(R.id.button_cancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Looked up by tag rather than by container. If the tag does not match, nothing
                // happens and the bottom navigation stays hidden.
                Fragment fragmentMe= getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_verified_delete_account ));
                if (fragmentMe != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentMe).commitAllowingStateLoss();

                    // onStart hid the bottom navigation, so it is shown again when the user
                    // cancels out.
                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                    navView.setVisibility(View.VISIBLE);
                }
            }
        });

        return viewFragment;
    }

    /**
     * Does nothing while mListener is null; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both bars are restored here as well as in onStop, so they reappear however the fragment
        // leaves.
        mListener = null;

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Hides the toolbar and bottom navigation each time the screen becomes visible; onStop and
        // onDetach undo this.
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        Log.cwd( TAG, "20230426 03 toolbar.gone");

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the hiding done in onStart, so both bars stay hidden each time the fragment
        // returns to the foreground.
        Toolbar toolbar = getActivity().findViewById( R.id.top_toolbar );
        toolbar.setVisibility(View.GONE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // The toolbar always comes back. What happens next depends on whether the deletion webview
        // was opened from here.
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById( R.id.top_toolbar );
        toolbar.setVisibility(View.VISIBLE);

        Fragment fragmentWebview = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_delete_your_account_webview));
        // When the webview is present, it is now on top, so the bottom navigation stays hidden and
        // this fragment stays under it for Back to return to. The branch only writes a log line.
        if ( fragmentWebview != null ) {
            Log.cwd( TAG, "20221120 onStart()" );
        }
        else {
            // Otherwise the user left this screen some other way. The navigation is restored and
            // the fragment removes itself, so it is not still there when the user returns.
            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
            navView.setVisibility(View.VISIBLE);

            Fragment fragmentMe = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_verified_delete_account));
            if (fragmentMe != null) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentMe).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; the layout and text are not rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
        Log.d( "20201015", "onConfigurationChanged" ); 
    }

    /**
     * Interaction callback for activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds a non-cancelable dialog from the custom alert_dialog layout. It shows a title and a
     * two-row list, and all navigation happens in the row click handler.
     */
    public void displayAlertDialog() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        final MainActivity ma = mainActivity;

        // Row order sets the meaning of the click index: 0 is "Go to Settings", 1 is "Cancel".
        int[] images = new int[]{R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_circle_black_24dp};
        String[] texts = new String[]{"Go to Settings", "Cancel"};
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", images[i]);
            item.put("text", texts[i]);
            data.add(item);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        // Inflated with a null parent because the dialog supplies the window the view goes into.
        View view = ma.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(view);

        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        textView.setText(
                "Warning" + "\n" +
                        "\n" +
                        "Release call forwarding before deleting your SelvaLor account to make sure you continue to receive inbound calls.\u00A0"
        );

        // "Warning\n\n" is 9 characters and gets the bold, 1.5 times size spans over 0 to 9. The
        // body that follows stays plain and ends in a no-break space. This replaces the plain
        // title text set just above.
        SpannableStringBuilder text = new SpannableStringBuilder();
        SpannableString message1 = new SpannableString("Warning\n\n");
        message1.setSpan(new RelativeSizeSpan(1.5f), 0, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message1.setSpan(new StyleSpan(Typeface.BOLD), 0, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString message2 = new SpannableString("Release call forwarding before deleting your SelvaLor account to make sure you continue to receive inbound calls.\u00A0");
        text.append(message1);
        text.append(message2);
        textView.setText(text);

        ListView listView = (ListView) view.findViewById(R.id.listview_alterdialog_list);

        // The dialog is created before the list listener, so the listener can capture the final
        // reference and dismiss it.
        final AlertDialog dialog = builder.create();
        final String[] from = {"text"};
        final int[] to = {R.id.alertDialogItemTextView};
        // Only the "text" key is mapped, into alertDialogItemTextView of each row, so the image
        // values in the maps are not bound to any view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, data, R.layout.dialogue_list_row_delete_your_account, from, to);
        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // i is the position of the clicked row, which matches the order of the texts
                // array.
                android.util.Log.d("20200815", "select index: " + i);

                // If the activity is gone, the dialog is dismissed and nothing else is done.
                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    dialog.dismiss();
                    return;
                }

                // The dialog is dismissed before any fragment changes, so it is closed when the
                // navigation below runs.
                dialog.dismiss();

                // index[1] = "Cancel"
                if (i == 1) {
                    // Cancel: removes whatever is in the nav host container, then after 150 ms
                    // calls doBackButton and shows the bottom navigation again.
                    Fragment fragment = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (fragment != null) {
                        ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                        ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity == null) {
                                return;
                            }

                            mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity mainActivity = MainActivity.instance();
                                    if (mainActivity == null) {
                                        return;
                                    }

                                    doBackButton();

                                    // The bottom navigation is shown again because the screen that
                                    // hid it was removed above.
                                    BottomNavigationView bnv = mainActivity.findViewById(R.id.nav_view);
                                    bnv.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, 150); // 150ms
                } else if (i == 0) {     // index[0] = "Go to Settings"
                    // Go to Settings: removes the current fragment, then runs three steps on the
                    // activity's mHandler at 300, 600 and 900 ms. The steps are spaced so that
                    // each screen opened by one step is normally in place before the next step
                    // looks it up by tag.
                    final MainActivity main = ma;

                    Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (fragment != null) {
                        main.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }

                    // Navigate step by step: Settings tab, then SelvaLor features, then its item
                    main.mHandler.postDelayed(new Runnable() {
                        // Step one at 300 ms selects the settings tab in the bottom navigation,
                        // which is expected to show the settings fragment.
                        public void run() {
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    ( (BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
                                }
                            });
                        }
                    }, 300); // 300ms

                    // Step two at 600 ms clicks the row at adapter position 1 of the settings
                    // list, which is held on the application object.
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out. The resulting exception is caught and printed, and the later step still
                    // runs.
                    main.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    Fragment fragmentSettingContainer = main.getSupportFragmentManager().findFragmentByTag( main.getString(R.string.title_settings) );
                                    if (fragmentSettingContainer != null) {
                                        SettingsFragment fragment = (SettingsFragment) fragmentSettingContainer;

                                        MyApplication app = (MyApplication) main.getApplicationContext();
                                        if (app.recyclerView_settings != null) {
                                            try {
                                                app.recyclerView_settings.findViewHolderForAdapterPosition( 1 ).itemView.performClick();
                                            } catch( Exception e ) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }, 600); // 600ms

                    // Step three at 900 ms clicks adapter position 2 in the features list, opened
                    // by step two, and handles failure the same way. If any earlier step did not
                    // take effect, its tag lookup finds nothing and the step is skipped.
                    main.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    Fragment fragmentSettingSelvaLorFeaturesContainer = main.getSupportFragmentManager().findFragmentByTag( main.getString(R.string.title_settings_selvalor_features) );
                                    if (fragmentSettingSelvaLorFeaturesContainer != null) {
                                        SettingsSelvaLorFeaturesFragment fragment = (SettingsSelvaLorFeaturesFragment) fragmentSettingSelvaLorFeaturesContainer;

                                        MyApplication app = (MyApplication) main.getApplicationContext();
                                        if (app.recyclerView_settingsSelvaLorFeatures != null) {
                                            try {
                                                app.recyclerView_settingsSelvaLorFeatures.findViewHolderForAdapterPosition( 2 ).itemView.performClick();
                                            } catch( Exception e ) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }, 900); // 900ms
                }
            }
        });

        // Back and outside touches do not close the dialog; the user has to pick one of the two
        // rows.
        dialog.setCancelable(false);
        // AlertDialog - Unnecessary grey background color - start
        if (dialog.getWindow() != null) {
            // A transparent window background means only the custom layout's own background shows
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // AlertDialog - Unnecessary grey background color - end
        dialog.show();
    }

    /**
     * Returns true when the forwarding warning should be shown. The checks run in order: a
     * debuggable build or the matching stored phone number returns true at once. Otherwise it
     * needs a readable operator, a non-empty carrier name, a listed country code, and both
     * forwarding values stored.
     */
    public boolean detectCellularCallingMode() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return false;
        }

        MyApplication app = (MyApplication) mainActivity.getApplicationContext();
        if (app == null) {
            return false;
        }

        // A debuggable build always returns true here, so in debug builds the warning appears
        // whenever KEY_CALL_FW is set. The stored-number comparison that follows is the second
        // shortcut to true.
        int debuggable = (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (debuggable != 0) {
            return true;
        }

        // Test account number
        if (app.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);

        String networkOperator = null;
        try {
            // getNetworkOperator gives the registered network's country and network codes as one
            // digit string. On any exception, this exit and every later failure exit before the
            // preferences check zero app.mcc and app.mnc and return false.
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            app.mcc = 0;
            app.mnc = 0;
            return false;
        }

        String sim_operator = null;
        try {
            sim_operator = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            app.mcc = 0;
            app.mnc = 0;
            return false;
        }

        String carrierName = null;
        try {
            carrierName = mainActivity.getSimCarrierName();
        }
        catch( Exception e ) {
            e.printStackTrace();
            app.mcc = 0;
            app.mnc = 0;
            return false;
        }
        // An empty carrier name counts as no usable SIM and returns false.
        if( carrierName.length( ) < 1 ) {
            app.mcc = 0;
            app.mnc = 0;
            return false;
        }

        Log.cwd(TAG, "20210419 - carrierName : " + carrierName);

        // Mobile Country Code (MCC) is the first three digits of the network operator
        String mcc = null;

        // At least five characters are needed: three for the country code plus at least two for
        // the network code. For example, "31012" has length 5, and substring(0, 3) gives "310",
        // which is in the list below.
        if (networkOperator.length() >= 5) {
            mcc = networkOperator.substring(0, 3);

            Log.cwd(TAG, "20210419 - carrierName : " + carrierName);
            Log.d(TAG, "20210419 - NetworkOperator() : " + networkOperator);
            Log.d(TAG, "20210419 - SimOperator() : " + sim_operator);
            Log.d(TAG, "20210419 - mcc : " + mcc);

            // Allowed MCCs
            if (mcc.equalsIgnoreCase("544") || mcc.equalsIgnoreCase("540") || mcc.equalsIgnoreCase("901")
                    || mcc.equalsIgnoreCase("310") || mcc.equalsIgnoreCase("311") || mcc.equalsIgnoreCase("312")
                    || mcc.equalsIgnoreCase("313") || mcc.equalsIgnoreCase("314") || mcc.equalsIgnoreCase("315")
                    || mcc.equalsIgnoreCase("316") || mcc.equalsIgnoreCase("330") || mcc.equalsIgnoreCase("332")
                    || mcc.equalsIgnoreCase("336")
                    || mcc.equalsIgnoreCase("302")) {
                Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");

                // The two stored values default to "-", and null or empty is also treated as "-".
                // The result is true only if both differ from "-". For example, setup "x" with
                // release "-" returns false.
                String callForwardingSetup = sharedPref.getString("KEY_CALL_FW_SETUP", "-");
                String callForwardingRelease = sharedPref.getString("KEY_CALL_FW_RELEASE", "-");
                if (callForwardingSetup == null) {
                    callForwardingSetup = "-";
                }
                if (callForwardingRelease == null) {
                    callForwardingRelease = "-";
                }
                if (callForwardingSetup.length() <= 0) {
                    callForwardingSetup = "-";
                }
                if (callForwardingRelease.length() <= 0) {
                    callForwardingRelease = "-";
                }
                if (callForwardingSetup.equalsIgnoreCase("-")) {
                    // No call forwarding setup value stored
                    return false;
                }
                else {
                    if (callForwardingRelease.equalsIgnoreCase("-") ) {
                        // No call forwarding release value stored
                        return false;
                    }
                    else {
                        // Both setup and release values are stored
                        return true;
                    }
                }
            } else {
                // A country code not in the list zeroes the cached codes and returns false.
                app.mcc = 0;
                app.mnc = 0;
                return false;
            }
        } else {
            // Fail to check Mobile Country Code (MCC) and Mobile Network Code (MNC)
            Log.cwd(TAG, "20210419 - PLMN is mismatch : " + sim_operator);
            // An empty or short operator string, such as when no network is registered, also
            // zeroes the cached codes and returns false.
            app.mcc = 0;
            app.mnc = 0;
            return false;
        }
    }

    public void doBackButton() {
    }
}
