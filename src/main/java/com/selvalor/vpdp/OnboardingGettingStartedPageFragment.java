/*
 * Base for the getting-started onboarding pages. Each subclass supplies its layout, dot index,
 * title, message and next page through the abstract hooks. onCreateView inflates the layout,
 * builds the row of page dots, fills in the texts and wires Continue to swap in the next page. The
 * hooks run in a fixed order: layoutId first, then currentPage, title and message, and nextPage
 * with nextPageTag only on a tap. message runs after sharedPref is read from MainActivity, so
 * subclasses can read preferences there, and onStart hides the activity's toolbar and bottom
 * navigation while a page shows.
 */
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
 * Body shared by the getting-started pages that show a title, a message and the page dots, and whose Continue
 * replaces them with the next page. Each page names its layout, its dot, its texts and the page after it.
 */
abstract class OnboardingGettingStartedPageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;
    SharedPreferences sharedPref;

    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat mDotsLayout;

    /**
     * Layout inflated for the page; it must contain pageview_indicator, title, message and
     * button_continue, since onCreateView looks each one up and uses it without a null check.
     */
    abstract int layoutId();

    /** This page's dot among the getting-started pages. */
    abstract int currentPage();

    abstract String title();

    /** The message, read once sharedPref is set. */
    abstract String message();

    /** The page that replaces this one on Continue. */
    abstract Fragment nextPage();

    /** The tag (a string id) the next page is added under. */
    abstract int nextPageTag();

    /**
     * Puts both strings in a fresh Bundle as the fragment's arguments and returns the same
     * fragment, typed as the subclass, so each newInstance can return it directly; onCreate reads
     * them back.
     */
    static <T extends OnboardingGettingStartedPageFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without withArguments; the two fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(layoutId(), container, false);

        // Without a host activity or a MainActivity instance, the bare layout is returned: no
        // dots, texts or Continue handler are set, sharedPref stays null, and message is never
        // called.
        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        // Needs mDotsLayout from the line above, because loadDots adds its views to it.
        loadDots(currentPage());

        AppCompatTextView textViewTitle = viewFragment.findViewById(R.id.title);
        textViewTitle.setText(title());
        AppCompatTextView textViewMessage = viewFragment.findViewById(R.id.message);
        textViewMessage.setText(message());

        AppCompatButton buttonContinue = viewFragment.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // Continue does nothing unless a fragment sits in nav_host_fragment, the container
                // the next page replaces.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) return;
                // The swap is posted to the UI thread, and getActivity is checked again inside
                // because the page may be detached by the time it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Fragment fragment = nextPage();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // replace removes every fragment in nav_host_fragment, this page included,
                        // and adds the next page under the string that nextPageTag resolves to.
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment, getActivity().getString(nextPageTag()));
                        // Lets the switch go through even after the activity has saved its state,
                        // though it may then be lost if the activity is recreated.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        return viewFragment;
    }

    public void onButtonPressed(Uri uri) {
        // Calls mListener only when it is non-null; onDetach resets it to null.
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
        // Runs each time the page becomes visible, so the bars are hidden again on every return to
        // it.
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
        // The fixed count covers all the getting-started pages, so currentPage must be 0 to 10 or
        // the last line throws ArrayIndexOutOfBoundsException; the dots are appended to
        // mDotsLayout.
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            // Example: currentPage 9 gives dot 9 the filled glyph and dots 0 to 8 and 10 the empty
            // one.
            dotsTextView[i].setText(i == currentPage ? R.string.dot_fill : R.string.dot_empty);
            // setTextAppearance applies the style's font and color, so the bold typeface and gray
            // color must be set after it.
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);
            // A one-space view goes only between neighbours, giving 11 dots and 10 spacers.
            if (i != dotsCount - 1) {
                TextView text = new TextView(getContext());
                text.setText(" ");
                mDotsLayout.addView(text);
            }
        }
        // Overrides the gray set in the loop, so only the current dot is white.
        dotsTextView[currentPage].setTextColor(Color.WHITE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
