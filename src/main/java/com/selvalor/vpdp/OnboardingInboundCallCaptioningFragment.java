package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Getting-started page that explains inbound call captioning: calls to the cell number are captioned once
 * they are forwarded to the SelvaLor number. Continue leads to OnboardingImportantNoticeFragment, under the tag
 * that page looks itself up by.
 */
public class OnboardingInboundCallCaptioningFragment extends Fragment {

    private static final String TAG = OnboardingInboundCallCaptioningFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat mDotsLayout;

    public OnboardingInboundCallCaptioningFragment() {
        // Required empty public constructor
    }

    public static OnboardingInboundCallCaptioningFragment newInstance(String param1, String param2) {
        OnboardingInboundCallCaptioningFragment fragment = new OnboardingInboundCallCaptioningFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_inbound_call_captioning, container, false);

        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        loadDots(9);

        AppCompatTextView textViewTitle = viewFragment.findViewById(R.id.title);
        textViewTitle.setText("Inbound Call Captioning");
        AppCompatTextView textViewMessage = viewFragment.findViewById(R.id.message);
        textViewMessage.setText("To get captions on calls made to your cell number, forward them to your SelvaLor number "
                + Lf_PhoneFormat.number(sharedPref.getString("CaptionUserNumber", ""))
                + ". You can turn call forwarding on later in Settings.");

        AppCompatButton buttonContinue = viewFragment.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        OnboardingImportantNoticeFragment fragment = new OnboardingImportantNoticeFragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_settings_important_notice));
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        return viewFragment;
    }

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
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    public void doBackButton() {
    }

    /**
     * The page indicator of the getting-started pages: 11 dots with a blank between each pair, the
     * one of this page filled and white.
     */
    protected void loadDots(int currentPage) {
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            dotsTextView[i].setText(i == currentPage ? R.string.dot_fill : R.string.dot_empty);
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);
            if (i != dotsCount - 1) {
                TextView text = new TextView(getContext());
                text.setText(" ");
                mDotsLayout.addView(text);
            }
        }
        dotsTextView[currentPage].setTextColor(Color.WHITE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
