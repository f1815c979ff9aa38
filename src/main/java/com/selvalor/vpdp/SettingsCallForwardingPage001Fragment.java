/*
 * Shows the caption number as the inbound call number, with a set-up button that places an
 * ACTION_CALL to the forwarding code kept in preferences. When the call starts, the arrow hint
 * appears. A second after the fragment resumes, onResume takes that visible arrow as the sign the
 * dialer has returned and adds page 003 on top. onStart hides the top toolbar and bottom bar, and
 * both onDetach and removeSelf (Cancel) show them again. removeSelf removes the page by its
 * page-001 tag and calls onStart on the features settings fragment.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Call forwarding, first page: forwarding is not set up yet and the provider's set-up code is
 * known. The set-up button dials KEY_CALL_FW_SETUP; back from the dialer, page 003 tests the
 * forwarding. Page 002 is the same page once forwarding is on, with the release code instead.
 */
public class SettingsCallForwardingPage001Fragment extends Fragment {
    private static final String TAG = "SettingsCallForwardingPage001Fragment";

    private View viewFragment;
    private SharedPreferences sharedPref;
    private MyApplication myApp;

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewInboundCallNumber;
    private AppCompatTextView textViewMessage01, textViewMessage02;
    private AppCompatButton buttonSetup;
    private AppCompatButton buttonCancel;
    private AppCompatTextView textViewTitleArrow;
    private AppCompatImageView imageViewArrowDownward;

    /**
     * This page only ever hides it: after the dialer starts and when page 003 opens.
     */
    public ContentLoadingProgressBar progressBar;

    public SettingsCallForwardingPage001Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page 002's layout: its release button serves as the set-up button here.
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_002, container, false);

        progressBar = viewFragment.findViewById(R.id.progressBar);

        MainActivity ma = MainActivity.instance();
        // Without an activity or MainActivity, the bare layout is returned with no listeners, and
        // the arrow views stay null; onResume's null check on the arrow covers this case.
        if (getActivity() == null || ma == null) {
            return viewFragment;
        }

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp = (MyApplication) ma.getApplicationContext();

        textViewTitle = viewFragment.findViewById(R.id.title);
        textViewInboundCallNumber = viewFragment.findViewById(R.id.inbound_call_number);
        textViewMessage01 = viewFragment.findViewById(R.id.message01);
        textViewMessage02 = viewFragment.findViewById(R.id.message02);

        // Calls are forwarded to the caption line.
        textViewTitle.setText("Inbound Call Number");
        // Uses the number held on the application object, not the CaptionUserNumber preference.
        textViewInboundCallNumber.setText(Lf_PhoneFormat.number(myApp.captionUserNumber));
        textViewMessage01.setText(R.string.settings_call_forwarding_setup_message);
        textViewMessage02.setText("");

        // Nothing to test before forwarding is set up.
        viewFragment.findViewById(R.id.linear_button_test_call_forward).setVisibility(View.GONE);

        buttonSetup = viewFragment.findViewById(R.id.button_release_call_forward);
        buttonSetup.setText("Setup Call Forwarding");
        buttonSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return;

                // An unset KEY_CALL_FW_SETUP falls back to "-", giving tel:-, and any '#' in the
                // stored code is percent-encoded by ussdToCallableUri.
                Uri callUri = ussdToCallableUri("tel:" + sharedPref.getString("KEY_CALL_FW_SETUP", "-"));
                // Debug builds dial a test number instead of the set-up code, as page 002 does.
                if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    callUri = ussdToCallableUri("tel:5555550100");
                }

                try {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission; if
                    // it is missing, or nothing handles the intent, startActivity throws and the
                    // toast shows instead of the arrow.
                    ma.startActivity(new Intent(Intent.ACTION_CALL, callUri));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ma.getApplicationContext(), "The call could not be started.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // These hint views are looked up further down in onCreateView; that works because
                // this runs only on a later click, after onCreateView has returned.
                progressBar.hide();
                textViewTitleArrow.setText("Click \"Phone calls\"");
                // The arrow's visibility is the flag that onResume reads to know the dialer was
                // opened from here.
                textViewTitleArrow.setVisibility(View.VISIBLE);
                imageViewArrowDownward.setVisibility(View.VISIBLE);
            }
        });

        buttonCancel = viewFragment.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });

        // Both hint views start hidden, so onResume acts only after the set-up click has shown
        // them.
        textViewTitleArrow = viewFragment.findViewById(R.id.titleArrow);
        textViewTitleArrow.setVisibility(View.GONE);
        imageViewArrowDownward = viewFragment.findViewById(R.id.imageview_arrow_downward);
        imageViewArrowDownward.setVisibility(View.GONE);

        return viewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
        // Clears FLAG_LAYOUT_NO_LIMITS so the page lays out inside the system bars; nothing in
        // this class sets it again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from the dialer (the arrow shows): page 003 tests the new forwarding.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity ma = MainActivity.instance();
                if (ma == null || imageViewArrowDownward == null) return;
                // This runs on every resume but acts only while the arrow is visible, and it hides
                // the arrow first, so page 003 is added once per set-up call.
                if (imageViewArrowDownward.getVisibility() != View.VISIBLE) return;

                imageViewArrowDownward.setVisibility(View.GONE);
                progressBar.hide();

                FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                // add, not replace: page 003 sits over this page in nav_host_fragment, and this
                // page stays underneath.
                ft.add(R.id.nav_host_fragment, new SettingsCallForwardingPage003Fragment(), ma.getString(R.string.title_settings_call_forwarding_page_003));
                ft.commitAllowingStateLoss();
            }
        }, 1000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    private void removeSelf() {
        if (getActivity() == null) return;

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

        // The page finds itself by the page-001 tag, so it is removed only if it was added under
        // that tag.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_001));
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Calls onStart on the features settings fragment directly, so that fragment runs its
        // start-up code again as this page closes.
        if (myApp != null && myApp.settingsSelvaLorFeaturesFragment != null) {
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }
    }

    // Builds a tel: URI, encoding '#' so USSD codes can be dialed
    private Uri ussdToCallableUri(String ussd) {
        // Adds tel: only when it is missing and copies the other characters unchanged; for
        // example, tel:*12# becomes tel:*12%23, since a raw # would start the URI fragment and cut
        // off the code.
        String uriString = "";
        if (!ussd.startsWith("tel:"))
            uriString += "tel:";
        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }
}
