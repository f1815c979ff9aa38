/*
 * Draws one feature page from three values that each subclass constructor fixes: its pager item, a
 * title string and a message string. onCreateView inflates the shared layout, adds seven dots
 * marking that item, sets both texts and wires Previous and Next to showPage, which moves the
 * ViewPager2 of the fragment registered in MyApplication.
 */
package com.selvalor.vpdp;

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
import androidx.fragment.app.Fragment;

/**
 * Body shared by the feature pages of the update introduction pager (UpdateIntroduction00Fragment): a title,
 * a message and the page dots. Previous and Next turn the pager's page; the first page has no Previous.
 */
abstract class UpdateIntroductionPageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // This page's item in the pager, its title and its message
    private final int pageIndex;
    private final int titleId;
    private final int messageId;

    private MyApplication myApp;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private AppCompatButton buttonPrevious;
    private AppCompatButton buttonNext;

    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat mDotsLayout;
    private View viewFragment;

    /**
     * Package-private, so only subclasses here supply the values; pageIndex must lie in 0 to 6,
     * because loadDots indexes its seven-entry array with it.
     */
    UpdateIntroductionPageFragment(int pageIndex, int titleId, int messageId) {
        this.pageIndex = pageIndex;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    /**
     * Generic, so each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends UpdateIntroductionPageFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_update_introduction_page, container, false);

        // With no activity the bare layout is returned: no text, dot or button is set up and myApp
        // stays null.
        if (getActivity() == null) return viewFragment;
        myApp = (MyApplication) getActivity().getApplicationContext();

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        loadDots(pageIndex);

        AppCompatTextView textViewTitle = viewFragment.findViewById(R.id.title);
        textViewTitle.setText(titleId);
        AppCompatTextView textViewMessage = viewFragment.findViewById(R.id.message);
        textViewMessage.setText(messageId);

        buttonPrevious = viewFragment.findViewById(R.id.button_previous);
        if (pageIndex == 0) {
            // The first page has no page before it
            buttonPrevious.setVisibility(View.INVISIBLE);
        } else {
            buttonPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For item 2, Previous moves the pager to item 1.
                    showPage(pageIndex - 1);
                }
            });
        }

        buttonNext = viewFragment.findViewById(R.id.button_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For item 5, Next moves to item 6, the seventh dot.
                showPage(pageIndex + 1);
            }
        });

        return viewFragment;
    }

    private void showPage(int item) {
        // Does nothing if the host fragment is not registered in MyApplication, so a click then
        // leaves the page unchanged.
        if (myApp == null || myApp.updateIntroduction00Fragment == null) return;
        myApp.updateIntroduction00Fragment.myViewPager2.setCurrentItem(item);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /** Seven dots with a blank between each pair; this page's dot is filled and white. */
    protected void loadDots(int index) {
        // For index 2 the layout gets dot, blank, dot, blank, filled dot and so on: seven dots and
        // six blanks, 13 views in all.
        dotsCount = 7;
        dotsTextView = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            dotsTextView[i].setText(i == index ? R.string.dot_fill : R.string.dot_empty);
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);
            if (i != dotsCount - 1) {
                TextView tvEmpty = new TextView(getContext());
                tvEmpty.setText(" ");
                mDotsLayout.addView(tvEmpty);
            }
        }
        // Set after the loop, this replaces the gray of the chosen dot; an index outside 0 to 6
        // throws here, not in the loop.
        dotsTextView[index].setTextColor(Color.WHITE);
    }

    public void doBackButton() {
    }
}
