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
 * First-run page 016: spam call filtering on or off, sent with TcpFeatureCtrl
 * (MIPX_FEATURE_TYPE_SPAM_CALL_FILTER); then the Text-to-Speech page (018).
 */
public class NewOnboardingPage016Fragment extends Fragment {

    private static final String TAG = NewOnboardingPage016Fragment.class.getSimpleName();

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

    public NewOnboardingPage016Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage016Fragment newInstance(String param1, String param2) {
        NewOnboardingPage016Fragment fragment = new NewOnboardingPage016Fragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_016, container, false);

        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp.newOnboardingPage016Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("Filter spam calls?");
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(str1);
        ssb.append(new SpannableString(" Calls from numbers reported as spam can be held back before they ring your phone."));
        textViewTitle.setText(ssb);

        button_choice1 = viewFragment.findViewById(R.id.button_spam_filter_on);
        button_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSpamCallFiltering(true);
            }
        });
        button_choice2 = viewFragment.findViewById(R.id.button_spam_filter_off);
        button_choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSpamCallFiltering(false);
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
                .load(R.drawable.new_onboarding_page_016)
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

    /** Filtering on (true) or off (false), sent with TcpFeatureCtrl. */
    private void chooseSpamCallFiltering(boolean on) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
        if (tcpFeatureCtrl == null) {
            tcpFeatureCtrl = new TcpFeatureCtrl(ma);
            myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
        }
        myApp.spamCallFiltering = on ? 1 : 0;
        myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;
        myApp.featureValue = on ? "1" : "0";
        // A failed send is only printed; the user still moves on.
        try {
            tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, myApp.featureValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNextPage();
    }

    /** Adds page 018 on top of this one; Back returns here. */
    private void showNextPage() {
        if (getActivity() == null) return;
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                NewOnboardingPage018Fragment fragment = new NewOnboardingPage018Fragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                fragmentTransaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_new_onboarding_page018));
                fragmentTransaction.addToBackStack(getActivity().getString(R.string.title_new_onboarding_page018));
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
