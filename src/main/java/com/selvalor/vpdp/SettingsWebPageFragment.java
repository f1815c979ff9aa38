/*
 * Drives a settings web page through the fragment lifecycle. onCreateView inflates the subclass's
 * layout, takes over the toolbar and configures the WebView. onStart hides the bottom navigation
 * and loads pageUrl afresh on every start. onStop, the toolbar back button and doBackButton all
 * end in removeSelf, which takes the page out and hands the toolbar back through
 * restoreToolbarBelow. myApp is set in onCreateView, and the subclasses' pageUrl reads it in
 * onStart, so onCreateView must have run with an activity.
 */
package com.selvalor.vpdp;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Body shared by the settings pages that show one address in a WebView. A page hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed. Each page names its layout, its title (also its
 * fragment tag), its address and the screen whose toolbar comes back underneath.
 */
abstract class SettingsWebPageFragment extends Fragment {
    // The tag of each page is its own class name.
    private final String TAG = getClass().getSimpleName();

    /**
     * The application object, set in onCreateView. It stays null when the view was built without
     * an activity.
     */
    MyApplication myApp;
    private View viewFragment;
    public ProgressBar mProgressBar;
    public WebView mWebView;

    /** The layout holding the progress bar and the web view. */
    abstract int layoutId();

    /** The title shown in the toolbar, also the tag the page was added under. */
    abstract int titleId();

    /** The address to load when the page starts. */
    abstract String pageUrl();

    /** Gives the toolbar back to the screen underneath. */
    abstract void restoreToolbarBelow();

    /** Hook for a page that adds to the web view before its client is set. */
    void setupWebView(WebView webView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewFragment = inflater.inflate(layoutId(), container, false);

        // Without an activity, the bare layout is returned: the toolbar, myApp, the progress bar
        // and the web view all stay unset.
        if (getActivity() == null) {
            return this.viewFragment;
        }

        // The toolbar is taken over at view creation, before any page loads; from here on, button
        // 1 runs removeSelf.
        setupToolbar();

        this.myApp = (MyApplication) getActivity().getApplicationContext();

        mProgressBar = (ProgressBar) this.viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) this.viewFragment.findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        // Both settings apply to every subclass's page, and they are in place before the first
        // load, which happens later in onStart.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The hook runs after the settings and before the first loadUrl, so an object it adds to
        // the web view is visible to the first page.
        setupWebView(mWebView);

        // The client's constructor shows the progress bar at once, and the bar stays until the
        // first page finishes.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        return this.viewFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Restores the bottom navigation when the page leaves its activity, whether or not
        // removeSelf ran. When MainActivity.instance() returns null, nothing changes.
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.GONE);

        // A transparent background lets what lies behind the web view show until the page paints.
        this.mWebView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        // pageUrl runs here, after onCreateView has set myApp, which the subclasses' addresses
        // read. The page loads from its start address on every onStart.
        String url = pageUrl();

        Log.cwd(TAG, "url : " + url);
        this.mWebView.loadUrl(url);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop, including the app going to the background, ends the page: it is removed rather
        // than kept for a return.
        removeSelf();
    }

    /**
     * Removes this page by its tag, pops the back stack and gives the toolbar back to the screen
     * underneath, as the sibling web pages do.
     */
    private void removeSelf() {
        // Without an activity, nothing is undone, including the navigation bar and the toolbar.
        if (getActivity() == null) return;

        // The tag is the string of titleId(). If the page was added under another tag, frag is
        // null and only the back stack is popped.
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(titleId()));
        if (frag != null) {
            // commitAllowingStateLoss lets this run from onStop, after the activity may have saved
            // its state, when a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        try {
            // One back stack entry is popped, and only when one exists. If popBackStackImmediate
            // throws, the catch lets the navigation bar and toolbar still be restored.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity activity = MainActivity.instance();
        if (activity != null) {
            ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        }

        // This is the last step, after the bottom navigation is back: the screen underneath
        // rebuilds the toolbar that this page took over.
        restoreToolbarBelow();
    }

    /**
     * Shows the progress bar as soon as it is constructed and hides it after a page finishes.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same web view; returning true stops the WebView from
            // handling the address itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Handler() binds to the calling thread's looper, and onPageFinished arrives on the UI
            // thread, so the bar is hidden there 1000 ms after a page finishes. Nothing shows the
            // bar again for later pages.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Takes over the shared toolbar: the title comes from titleId(), slot layouts 1 and 4 are
     * shown, 2 and 3 are gone, and button 1 acts as back. The screen underneath sets these views
     * again through restoreToolbarBelow.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(titleId());

        LinearLayout linearLayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutToolbarBtn1.setVisibility(View.VISIBLE);
        LinearLayout linearLayoutToolbarBtn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayoutToolbarBtn2.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayoutToolbarBtn3.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatImageButton imageBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageBtn1.setVisibility(View.VISIBLE);
        // This listener replaces any listener the screen underneath had set, and a tap runs the
        // same removeSelf as onStop.
        imageBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });

        AppCompatImageButton imageBtn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        // INVISIBLE, unlike GONE, keeps the buttons' space; button 4's slot layout stays VISIBLE
        // while the button itself is hidden.
        imageBtn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton imageBtn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageBtn3.setVisibility(View.INVISIBLE);
        AppCompatButton textBtn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        textBtn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Fires the toolbar back button's current listener, so a hardware back shares its path.
     */
    public void doBackButton() {
        MainActivity activity = MainActivity.instance();
        // With no live MainActivity, the back press is ignored.
        if (activity == null) {
            return;
        }
        AppCompatImageButton imageBtn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        // Runs whichever listener was last put on button 1; after this page's setupToolbar, that
        // listener is removeSelf.
        imageBtn1.performClick();
    }
}
