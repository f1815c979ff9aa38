package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * First-run page 014: the caption mode. ASR only or live stenographer first (CA priority) is stored
 * (CAPTION_ASR, caption_language) and sent with TcpAsrCtrl; then the caller ID page (015).
 */
public class NewOnboardingPage014Fragment extends Fragment {

    private static final String TAG = NewOnboardingPage014Fragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    private ImageScaleView imageView;
    private AppCompatTextView textViewTitle;
    private AppCompatButton button_choice1;
    private AppCompatButton button_choice2;
    private AppCompatButton button_back;

    public NewOnboardingPage014Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage014Fragment newInstance(String param1, String param2) {
        NewOnboardingPage014Fragment fragment = new NewOnboardingPage014Fragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_014, container, false);

        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp.newOnboardingPage014Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("Choose how your calls are captioned.");
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(str1);
        ssb.append(new SpannableString(" ASR captions appear instantly; with a live stenographer first, a person writes the captions. You can change this at any time in Settings."));
        textViewTitle.setText(ssb);

        button_choice1 = viewFragment.findViewById(R.id.button_caption_asr);
        button_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCaptionMode(true);
            }
        });
        button_choice2 = viewFragment.findViewById(R.id.button_caption_ca);
        button_choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCaptionMode(false);
            }
        });
        button_back = viewFragment.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = viewFragment.findViewById(R.id.imageview);
        Glide.with(ma)
                .load(R.drawable.new_onboarding_page_014)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        // Without on-screen navigation keys the bottom row is removed
        if (!NewOnboardingPage002Fragment.hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE))) {
            LinearLayoutCompat bottomButton = viewFragment.findViewById(R.id.bottom_button);
            bottomButton.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /** ASR only (true) or CA priority (false): stored, then sent with TcpAsrCtrl. */
    private void chooseCaptionMode(boolean asrOnly) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        myApp.asrControlType = asrOnly ? ParameterID.MIPX_ASR_ONLY : ParameterID.MIPX_ASR_CA_PRIORITY;
        myApp.language = ParameterID.MIPX_LANG_ENG;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CAPTION_ASR", ma.getString(asrOnly ? R.string.asr_only : R.string.ca_priority));
        editor.putString("caption_language", ma.getString(R.string.english));
        editor.apply();

        TcpAsrCtrl tcpAsrCtrl = myApp.getTcpAsrCtrl();
        if (tcpAsrCtrl == null) {
            tcpAsrCtrl = new TcpAsrCtrl(ma);
            myApp.setTcpAsrCtrl(tcpAsrCtrl);
        }
        // A failed send is only printed; the user still moves on.
        try {
            tcpAsrCtrl.ready_TCP_ASR_CTRL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNextPage();
    }

    /** Adds page 015 on top of this one; Back returns here. */
    private void showNextPage() {
        if (getActivity() == null) return;
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                NewOnboardingPage015Fragment fragment = new NewOnboardingPage015Fragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                fragmentTransaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_new_onboarding_page015));
                fragmentTransaction.addToBackStack(getActivity().getString(R.string.title_new_onboarding_page015));
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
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
        hideBars();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBars();
    }

    /** The first-run pages show neither the toolbar nor the tabs. */
    private void hideBars() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    public void doBackButton() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
