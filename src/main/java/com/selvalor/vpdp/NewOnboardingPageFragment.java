/*
 * Shared body of the first-run pages. onCreateView inflates the subclass's layout, fetches
 * MyApplication and shared preferences through MainActivity, and registers the page. It then
 * builds the bold-then-plain title, sets up the buttons, loads the picture, and hides the bottom
 * row when there are no soft keys. Every tap ends in showNextPage, either directly or through a
 * permission callback or onChoice. showNextPage adds the next page over nav_host_fragment and puts
 * it on the back stack. onStart and onResume hide the toolbar and bottom navigation.
 */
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
 * Body shared by the first-run pages that show a picture and a title (its first part bold) and lead to the next
 * page: each page names its layout, picture, title, the field of MyApplication it registers in and the page after it.
 * A page with more than the one button (R.id.button, leading on) sets up its own.
 */
abstract class NewOnboardingPageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreateView. The button setups look their views up in it, so they only work after
     * inflation.
     */
    View viewFragment;
    /**
     * myApp and sharedPref are set only when MainActivity.instance() is not null. Subclasses use
     * them in registerPage and in their choice handlers.
     */
    MyApplication myApp;
    SharedPreferences sharedPref;

    private ImageScaleView imageView;
    private AppCompatTextView textViewTitle;
    private AppCompatButton button;
    private AppCompatButton button_choice1;
    private AppCompatButton button_choice2;
    private AppCompatButton button_back;

    abstract int layoutId();

    abstract int imageId();

    /** The bold start of the title. */
    abstract String titleBold();

    /** The rest of the title, after the bold start. */
    abstract String titleRest();

    /** Stores this page in its field of MyApplication. */
    abstract void registerPage();

    /** The page added on top of this one. */
    abstract Fragment nextPage();

    /** The tag (a string id) the next page is added and put on the back stack under. */
    abstract int nextPageTag();

    /**
     * Puts both strings into a new Bundle as the fragment's arguments and returns the same
     * fragment, so each newInstance is one line.
     */
    static <T extends NewOnboardingPageFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the page was made through withArguments. Pages made with new,
        // as every nextPage does, keep both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(layoutId(), container, false);

        // If the fragment is detached or MainActivity has no instance, the bare layout is returned
        // with no title, buttons, picture or registration.
        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Must follow the assignment of myApp, since every registerPage writes a field on it.
        registerPage();

        textViewTitle = viewFragment.findViewById(R.id.title);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(titleBold());
        // The bold span covers only titleBold, for example all 17 characters of "You're signed
        // in!". titleRest is appended without a span and shows in the normal style; each one
        // begins with its own space.
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(str1);
        ssb.append(new SpannableString(titleRest()));
        textViewTitle.setText(ssb);

        setupButtons();

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = viewFragment.findViewById(R.id.imageview);
        // The picture is cached neither on disk nor in memory, so each creation of the view
        // decodes the drawable again.
        Glide.with(ma)
                .load(imageId())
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

    /** The one button of the page; a page with other buttons overrides this. */
    void setupButtons() {
        // Every layout that keeps this default must contain R.id.button. Otherwise findViewById
        // gives null and setOnClickListener throws.
        button = viewFragment.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
    }

    /** For a page with two choices and Back instead of the one button: the first choice gives true. */
    void setupChoiceButtons(int choice1Id, int choice2Id) {
        // choice1Id gives onChoice(true) and choice2Id gives onChoice(false). Both ids and
        // R.id.button_back must exist in the layout.
        button_choice1 = viewFragment.findViewById(choice1Id);
        button_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(true);
            }
        });
        button_choice2 = viewFragment.findViewById(choice2Id);
        button_choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(false);
            }
        });
        button_back = viewFragment.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // Pops the latest back stack entry. When this page is on top, that is the
                // transaction that added it, so the previous page shows again.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /** What a page set up by setupChoiceButtons does with the choice made. */
    void onChoice(boolean first) {
    }

    /** Leads on; a page asking for a permission first overrides this. */
    void onButtonClick() {
        showNextPage();
    }

    /** Adds the next page on top of this one; Back returns here. */
    void showNextPage() {
        if (getActivity() == null) return;
        // Nothing is added unless a fragment already sits in R.id.nav_host_fragment, the container
        // the next page goes into.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked again inside the runnable, because the fragment may be detached before
                // it runs.
                if (getActivity() == null) return;
                Fragment fragment = nextPage();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                // Uses add rather than replace, so this page stays underneath and popping the
                // entry shows it again without recreating it.
                fragmentTransaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(nextPageTag()));
                fragmentTransaction.addToBackStack(getActivity().getString(nextPageTag()));
                // Allows the commit even after the activity has saved its state, for example when
                // a permission result arrives then. The step can then be lost on restore.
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
        // Both views are looked up on MainActivity, so its layout must contain R.id.top_toolbar
        // and R.id.nav_view.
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
