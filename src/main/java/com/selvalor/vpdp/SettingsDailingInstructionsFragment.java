/*
 * Shows the dialing instructions full screen and closes them on Done. The page hides the shared
 * toolbar and bottom navigation while it is started and shows them again when it stops, so closing
 * it by any route restores the bars.
 */
package com.selvalor.vpdp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Dialing instructions, shown when cellular calling mode is turned on. Done removes the page and
 * returns to the cellular calling mode screen.
 */
public class SettingsDailingInstructionsFragment extends Fragment {
    private static final String TAG = "SettingsDailingInstructionsFragment";

    public SettingsDailingInstructionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_settings_dialing_instructions, container, false);

        AppCompatButton buttonDone = viewFragment.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after the fragment has been detached finds no activity and does nothing.
                if (getActivity() == null) return;

                // The page was added with its title string as its tag, so it is found by that tag
                // and removed.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_dialing_instructions));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                try {
                    // Pops only when there is an entry. popBackStackImmediate throws
                    // IllegalStateException once the activity's state is saved; that exception is
                    // caught and printed.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return viewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the bars are hidden again whenever the page comes back to the
        // front.
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the bars again whenever the page stops, so the screen beneath gets them back.
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }
}
