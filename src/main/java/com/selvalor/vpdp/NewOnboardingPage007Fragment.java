/*
 * Shows an onboarding page that explains why the app needs location access, asks for fine location
 * when its button is tapped, and then stacks the next onboarding page over it whatever the answer.
 * onCreateView sets the requested orientation from the system auto-rotate setting and the tablet
 * resource flags. It also registers this fragment on the application object, builds the partly
 * bold message, loads the illustration with Glide and hides the bottom button bar when the display
 * reports no soft keys. onStart and onResume hide the top toolbar, the bottom navigation and the
 * keyboard, and onStart also colours the status bar for the current night mode. All of this setup
 * needs MainActivity.instance() to return an activity; when it is null the inflated view is
 * returned without text, button handler or image.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NewOnboardingPage007Fragment extends Fragment 
{
	private static final String TAG = NewOnboardingPage007Fragment.class.getSimpleName();
	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private View viewFragment;
	private String mParam1;
	private String mParam2;
	private OnFragmentInteractionListener mListener;
	private MyApplication myApp;
	private SharedPreferences sharedPref;
	
	private ImageScaleView imageView;
    private AppCompatTextView textViewTitle;
    private AppCompatButton button;
    
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; the callback receives true or false for the single
     * permission passed to launch.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> 
        {
        	// Go on to the next onboarding page whether or not the permission was granted
        	if(getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null)
        	{
        		getActivity().runOnUiThread(new Runnable()
        		{
        			public void run()
        			{
        				// The activity can detach between posting this runnable and running it, so
        				// it is checked again here.
        				if(getActivity() == null)
        					return;
        				
        				NewOnboardingPage011Fragment fragment = new NewOnboardingPage011Fragment();
        				
        				FragmentTransaction fragmentTransaction = 
        						getActivity().getSupportFragmentManager().beginTransaction();
        				// Only an enter animation is set; the 0 means the page underneath gets no
        				// exit animation.
        				fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
        				// add rather than replace keeps this page in the container beneath the new
        				// one, and the string-resource tag lets other code find the new page by
        				// tag.
        				fragmentTransaction.add(R.id.nav_host_fragment, fragment, 
        						getActivity().getString(R.string.title_new_onboarding_page011));
        				// Back then pops the new page and shows this one again.
        				fragmentTransaction.addToBackStack(null);
        				// Unlike commit, this does not throw if the permission result arrives
        				// after the activity has saved its state, at the cost of the transaction
        				// possibly being lost on restore.
        				fragmentTransaction.commitAllowingStateLoss();
        			}
        		});
        	}
        });

	public NewOnboardingPage007Fragment() {
		// Required empty public constructor
	}
	
	/**
	 * Use this factory method to create a new instance of this fragment
	 * using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment NewOnboardingPage007Fragment.
	 */
	public static NewOnboardingPage007Fragment newInstance(String param1, String param2) 
	{
		NewOnboardingPage007Fragment fragment = new NewOnboardingPage007Fragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A fragment built through the empty constructor has no arguments, so both params stay
		// null.
		if (getArguments() != null) 
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_007, container, false);
		
		if(getActivity() == null)
			return viewFragment;
		
		MainActivity ma = MainActivity.instance();
		
    	if(ma == null)
    		return viewFragment;

		// The system setting is 1 when auto-rotate is on and 0 when off; 0 is also used if the
		// setting is missing.
		int autoRotateOn = (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

		if(autoRotateOn == 0)
		{
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
			boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

	    	// LOCKED keeps whatever orientation the screen has now, so the page does not turn
	    	// while auto-rotate is off.
	    	ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : " + autoRotateOn + " - l:266");
		}
		else if(autoRotateOn == 1)
		{
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
			boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

			// With auto-rotate on, a tablet flagged 600dp but not 720dp rotates freely; one
			// flagged 720dp but not 600dp is pinned to its current orientation, e.g. held in
			// landscape it stays landscape; any other tablet flag mix and every phone get
			// portrait. A setting other than 0 or 1 leaves the orientation untouched.
			if(isTablet == true)
			{
				if(isTablet600dp == true && isTablet720dp == false)
				{
					ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
				else if(isTablet600dp == false && isTablet720dp == true)
				{
					ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else
				{
					ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			else
			{
				ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		myApp = (MyApplication) ma.getApplicationContext();
		
		sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE); 
		
		// Publishes this instance on the application object so other code can reach the current
		// page; each new view creation overwrites it.
		myApp.newOnboardingPage007Fragment = this;
		
        textViewTitle = (AppCompatTextView)viewFragment.findViewById(R.id.title);
        
        // The message is joined from three pieces so that only the middle phrase is bold;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text placed at the edges of that phrase unbolded.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        
        SpannableString str1 = new SpannableString("You must ");
        SpannableString str2 = new SpannableString("allow location services");
        
        str2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        SpannableString str3 = new SpannableString(" permission for this app so that we can route emergency calls to your local 911 center.\n\n911 service may be limited or unavailable in the event of network disruptions or degradation, service connection or internet failure, or other circumstances.\n\nFor more information visit:\nwww.company.example/calling-911");

        sb.append(str1);
        sb.append(str2);
        sb.append(str3);
        
        textViewTitle.setText(sb);
        
        button = (AppCompatButton)viewFragment.findViewById(R.id.button);
		
		button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The answer comes back to the launcher callback above, which moves on to the next
				// page in both cases; the system may answer without showing a dialog.
				requestPermissionLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
		});
		
		// This flag lets the activity window lay out past the screen decorations; it is set on the
		// whole activity window and nothing here clears it.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
			    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		imageView = (ImageScaleView)viewFragment.findViewById(R.id.imageview);
        
        // Both Glide caches are skipped, so the drawable is decoded fresh every time the view is
        // created.
        Glide
        	.with(ma)
        	.load(R.drawable.new_onboarding_page_007)
        	.diskCacheStrategy(DiskCacheStrategy.NONE)
        	.skipMemoryCache(true)
        	.into(imageView);

		//HIDING ALL BUTTONS IF NO SOFTKEYS
		Log.cwd(TAG, "20220614 -- " + hasSoftKeys((WindowManager)ma.getSystemService(Context.WINDOW_SERVICE)));
		
        boolean hasSoftKeys = hasSoftKeys((WindowManager)ma.getSystemService(Context.WINDOW_SERVICE));

        // When the navigation keys take no screen space, the bottom button row is removed from
        // layout entirely with GONE rather than left as blank space.
        if(hasSoftKeys == false)
        {
        	LinearLayoutCompat linearLayout2 = 
        			(LinearLayoutCompat)viewFragment.findViewById(R.id.bottom_button);
			
        	linearLayout2.setVisibility(View.GONE);
        }
		
		return viewFragment;
	}

	/**
	 * Forwards the uri only when a listener is set; nothing in this class assigns one.
	 */
	public void onButtonPressed(Uri uri) 
	{
		if (mListener != null) 
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		// Dropping the listener stops the fragment from holding a reference to a detached host.
		mListener = null;
	}
	
	@Override
    public void onStart()
    { 
    	super.onStart();
    	
    	Log.d(TAG, "20210723 " + "20210119 OnboardingCaptionModesFragment -> onStart()");
    	
		if(getActivity() == null)
			return;
		
		MainActivity ma = MainActivity.instance();
		
    	if(ma == null)
    		return;
    	
    	//SET STATUS BAR ICONS: DARK BY DAY, LIGHT AT NIGHT
    	
    	clearLightStatusBar(getActivity());
    	
		//HIDE TOP TOOLBAR AND BOTTOM NAV
    	
		ma.runOnUiThread(new Runnable()
		{
			// ma is captured from the enclosing method; the toolbar and bottom navigation are
			// looked up in the activity layout and hidden for this full-screen page.
			public void run() 
			{
				if(getActivity() == null)
					return;
		    	   
				Toolbar bar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
				bar.setVisibility(View.GONE);
				
				BottomNavigationView navView = ma.findViewById(R.id.nav_view);
				
				navView.setVisibility(View.GONE);
				
				if(getView() != null)
				{
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				
					lManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}
			}
    	});
		
		// The keyboard is also hidden directly here; both calls are skipped while the fragment has
		// no view.
		InputMethodManager lManager = 
			(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(getView() != null)
			lManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(getActivity() == null)
			return;
		
		MainActivity ma = MainActivity.instance();
		
    	if(ma == null)
    		return;
    	
		// Fetched once and captured by the runnable, which needs it to be final.
		final InputMethodManager lManager = 
		(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	
		ma.runOnUiThread(new Runnable()
		{
			// Repeats the onStart hiding on every resume, so bars shown while this page was in the
			// background are hidden again.
			public void run() 
			{
				if(getActivity() == null)
					return;
		    	   
				Toolbar bar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
				bar.setVisibility(View.GONE);
				
				BottomNavigationView navView = ma.findViewById(R.id.nav_view);
				
				navView.setVisibility(View.GONE);
				
				if(getView() != null)
					lManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
    	});
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		if(getActivity() == null)
			return;
	}
	
	/**
	 * Contract used by onButtonPressed to pass a uri to the host.
	 */
	public interface OnFragmentInteractionListener 
	{
		void onFragmentInteraction(Uri uri);
	}
	
	//SET COLOR STATUS BAR
	
	private void setLightStatusBar(Activity activity)
    {
		// Removes the light-status-bar flag, giving light icons, and paints the bar with the
		// caption background colour; both calls need API 23 or above, so older versions are left
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			View decor = activity.getWindow().getDecorView();
			
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			
			activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, 
					R.color.caption_view_background_color_01));
		}
    }

	/**
	 * Sets the light-status-bar flag (dark icons). In night mode the bar is black with the flag
	 * removed again, and in forced day mode it is white. For any other night-mode setting the bar
	 * follows the system's night setting: black with the flag removed again at night, else white.
	 */
	private void clearLightStatusBar(Activity activity)
	{
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    {
	        View decor = activity.getWindow().getDecorView();
	        
	        // The flag is set first, and the night branches below remove it again, so only a white
	        // bar keeps dark icons.
	        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) // Night mode is set, we're using dark theme
			{
				activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
						R.color.black));

				decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO)
			{
				activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
						R.color.white));
			}
			else
			{
				// Masking uiMode isolates the night bits: a configuration reporting
				// UI_MODE_NIGHT_YES gives a black bar with light icons, while any other value
				// gives a white bar with dark icons.
				boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
				activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
						night ? R.color.black : R.color.white));

				if (night)
					decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
	    }
	}
	
	//TRANSPARENT STATUS AND NAVIGATION BAR
	
	private void transparentStatusAndNavigation()
	{
		//make fully Android Transparent Status bar

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
	    {
	        // API 19 and 20 cannot colour the bars directly, so they get the translucent status
	        // and navigation flags instead.
	        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
	        		| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
	    }
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
	    	// These layout flags let the content draw behind the status and navigation bars while
	    	// keeping insets stable.
	    	getActivity().getWindow().getDecorView().setSystemUiVisibility(
	                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	        );
	    }
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	        // From API 21 the translucent flags are cleared and both bars are painted fully
	        // transparent, which gives the same see-through result through the colour APIs.
	        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
	        		| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
	        getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
	        getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
	    }
	}

	/**
	 * Read-modify-write of the window attributes: with on true the given bits are ORed in,
	 * otherwise only those bits are cleared, e.g. clearing FLAG_TRANSLUCENT_STATUS leaves every
	 * other flag as it was; setAttributes applies the change.
	 */
	private void setWindowFlag(final int bits, boolean on)
	{
	    Window win = getActivity().getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    
	    if (on)
	    {
	        winParams.flags |= bits;
	    }
	    else
	    {
	        winParams.flags &=~bits;
	    }
	    
	    win.setAttributes(winParams);
	}
	
	/**
	 * Compares the full physical display size with the size available to apps; soft navigation
	 * keys take up the difference. For example, a real height of 2340 against a usable height of
	 * 2214 gives 126 > 0, so true; equal sizes on both axes give false.
	 */
	public static boolean hasSoftKeys(WindowManager windowManager)
	{
		Display d = windowManager.getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();

		d.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();

		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}
	
	public void doBackButton()
	{
	}
}
