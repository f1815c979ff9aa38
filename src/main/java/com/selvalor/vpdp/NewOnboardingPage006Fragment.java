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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
 * First-run page 006: asks for READ_PHONE_STATE, then leads to the location page (007) whether or not it
 * was granted.
 */
public class NewOnboardingPage006Fragment extends Fragment {

    private static final String TAG = NewOnboardingPage006Fragment.class.getSimpleName();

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
    private AppCompatButton button;

    /**
     * Registered as a field initializer, since registerForActivityResult must run before the
     * fragment is created. The next page follows whether or not the permission was granted.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                Log.cwd(TAG, "READ_PHONE_STATE granted: " + isGranted);
                showNextPage();
            });

    public NewOnboardingPage006Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage006Fragment newInstance(String param1, String param2) {
        NewOnboardingPage006Fragment fragment = new NewOnboardingPage006Fragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_006, container, false);

        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp.newOnboardingPage006Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("Allow phone access");
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(str1);
        ssb.append(new SpannableString(" so the app can tell when you are on a call and place your captioned calls."));
        textViewTitle.setText(ssb);

        button = viewFragment.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionLauncher.launch(android.Manifest.permission.READ_PHONE_STATE);
            }
        });

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = viewFragment.findViewById(R.id.imageview);
        Glide.with(ma)
                .load(R.drawable.new_onboarding_page_006)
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

    /** Adds page 007 on top of this one; Back returns here. */
    private void showNextPage() {
        if (getActivity() == null) return;
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                NewOnboardingPage007Fragment fragment = new NewOnboardingPage007Fragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                fragmentTransaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_new_onboarding_page007));
                fragmentTransaction.addToBackStack(getActivity().getString(R.string.title_new_onboarding_page007));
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
