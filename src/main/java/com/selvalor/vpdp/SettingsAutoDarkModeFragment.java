/*
 * A settings screen with two choices: the first stores PREF_AUTO_DARK_MODE as true, the second
 * stores it as false. onStart hides the activity's toolbar and bottom navigation, then marks the
 * choice that matches the stored flag. buttonSelect redraws both rows and writes the flag at once.
 * The Done button removes the fragment in nav_host_fragment, picks a night mode and theme, resets
 * the Linphone Bluetooth manager and recreates MainActivity. onDetach shows the two bars again.
 */
package com.selvalor.vpdp;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneService;

public class SettingsAutoDarkModeFragment extends Fragment {
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private static final String TAG = "SettingsAutoDarkModeFragment";

  /**
   * Assigned only in onCreateView, and only when MainActivity.instance() is non-null; onStart,
   * buttonSelect and the Done handler all read it afterwards.
   */
  private SharedPreferences sharedPref = null;

  private String mParam1;
  private String mParam2;

  private OnFragmentInteractionListener mListener;

  private View viewFragment;
  private MyApplication myApp;

  private AppCompatImageView imageView1;
  private AppCompatTextView textView1;
  private AppCompatImageView imageView2;
  private AppCompatTextView textView2;
  private LinearLayoutCompat linearLayoutCompat1;
  private LinearLayoutCompat linearLayoutCompat2;

  public SettingsAutoDarkModeFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment SettingsAutoDarkModeFragment.
   */
  public static SettingsAutoDarkModeFragment newInstance(String param1, String param2) {
    // Both strings go into the arguments Bundle, which the fragment manager keeps across
    // re-creation; onCreate reads them back into mParam1 and mParam2.
    SettingsAutoDarkModeFragment fragment = new SettingsAutoDarkModeFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are absent when the public constructor is used directly, so mParam1 and mParam2
    // then stay null.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    viewFragment = inflater.inflate(R.layout.fragment_settings_auto_dark_mode, container, false);

    MainActivity ma = MainActivity.instance();
    // With no MainActivity instance, the bare layout is returned: no views are looked up, no
    // listeners are set, and myApp and sharedPref stay null.
    if (ma == null) {
      return viewFragment;
    }
    myApp = (MyApplication) ma.getApplicationContext();
    sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    imageView1 = viewFragment.findViewById(R.id.button1_imageview);
    textView1 = viewFragment.findViewById(R.id.button1_textview);
    imageView2 = viewFragment.findViewById(R.id.button2_imageview);
    textView2 = viewFragment.findViewById(R.id.button2_textview);
    linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
    linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

    // Tapping a row saves the flag immediately through buttonSelect, even if Done is never
    // pressed.
    linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        buttonSelect(1);
      }
    });

    linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        buttonSelect(2);

      }
    });


    AppCompatButton button = viewFragment.findViewById(R.id.button_done);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(getActivity()==null) return;
        // Removes whatever fragment currently fills the nav_host_fragment container, which need
        // not be this one.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fragment != null) {
          getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
          try {
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state; any exception is only printed, and the theme steps below still run.
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
          }catch(Exception ex){
            ex.printStackTrace();
          }
        }


        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SETTINGS_APPEARANCE_COLOR_THEME", true);
        editor.apply();

        // The auto branch reads the system night mode and writes the same value back. YES and NO
        // also set the AppCompat default and the activity theme. AUTO changes only UiModeManager.
        // Any other value is forced to light.
        if (sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false)) {
          UiModeManager uiModeManager = (UiModeManager) ma.getSystemService(Context.UI_MODE_SERVICE);
          if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: TRUE : MODE_NIGHT_YES");

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            ma.setTheme(R.style.DarkTheme);

          } else if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: TRUE : MODE_NIGHT_NO");

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            ma.setTheme(R.style.LightTheme);

          } else if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_AUTO) {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_AUTO);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: TRUE : MODE_NIGHT_AUTO");

          } else { // NOT EXIST UI MODE : ---> LIGHT
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: TRUE : MODE_NIGHT_NO");

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            ma.setTheme(R.style.LightTheme);

          }

          // The Bluetooth manager is destroyed, re-initialised and then stopped, but only when the
          // service reports ready. Failures are printed so that recreate is still reached.
          try {
            if (LinphoneService.isReady()) {
              LinphoneService.instance().mBluetoothManager.destroy();
              LinphoneService.instance().mBluetoothManager.initBluetooth();
              Log.cwd(TAG, "20230418 l:210 stopBluetooth()");
              LinphoneService.instance().mBluetoothManager.stopBluetooth();
            }
          }catch(Exception ex){
            ex.printStackTrace();
          }

          // recreate rebuilds the activity so that the night mode and theme set above take effect.
          ma.recreate();


        } else {
          // In manual mode, PREF_COLOR_THEME is compared ignoring case, and a missing key reads as
          // "LIGHT". For example, "Dark" picks the dark theme.
          String colorTheme = sharedPref.getString("PREF_COLOR_THEME", "LIGHT");

          if (colorTheme.equalsIgnoreCase("LIGHT")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            ma.setTheme(R.style.LightTheme);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: FALSE");
            Log.cwd(TAG, "20210324 - PREF_COLOR_THEME: LIGHT");

          } else if (colorTheme.equalsIgnoreCase("DARK")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            ma.setTheme(R.style.DarkTheme);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: FALSE");
            Log.cwd(TAG, "20210324 - PREF_COLOR_THEME: DARK");

          } else { // NOT EXIST COLOR THEME ---> LIGHT

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            ma.setTheme(R.style.LightTheme);
            Log.cwd(TAG, "20210324 - AUTO_DARK_MODE: FALSE");
            Log.cwd(TAG, "20210324 - PREF_COLOR_THEME: ---> LIGHT");
            // An unknown stored value such as "blue" is replaced with "LIGHT", so the next read
            // matches the first case.
            editor = sharedPref.edit();
            editor.putString("PREF_COLOR_THEME", "LIGHT");
            editor.apply();

          }

          try {
            if (LinphoneService.isReady()) {
              LinphoneService.instance().mBluetoothManager.destroy();
              LinphoneService.instance().mBluetoothManager.initBluetooth();
              Log.cwd(TAG, "20230418 l:251 stopBluetooth()");
              LinphoneService.instance().mBluetoothManager.stopBluetooth();
            }
          }catch(Exception ex){
            ex.printStackTrace();
          }

          ma.recreate();

        }

        // myApp.settingsAppearanceFragment lives on the application object; when it is set, its
        // onStart is called directly after recreate has been requested.
        if(myApp.settingsAppearanceFragment!=null) {
          myApp.settingsAppearanceFragment.onStart();
        }

      }
    });

    return viewFragment;
  }


  /**
   * Forwards the Uri only when mListener is non-null; onAttach here does not assign it, and
   * onDetach clears it.
   */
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
    // The listener is cleared before the null-activity check, so it is dropped even when no
    // activity is attached.
    mListener = null;

    // Shows the toolbar and bottom navigation again, undoing what onStart hid.
    if(getActivity()==null) return;
    ((Toolbar)getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
    ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
  }

  @Override
  public void onStart(){
    super.onStart();

    // Hides the bars while this screen is visible, then selects the row that matches the stored
    // flag; buttonSelect writes that same value back.
    if (getActivity()==null) return;
    ((Toolbar)getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
    ((BottomNavigationView)getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);



    if (sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false) == true) {
      buttonSelect(1);

    } else {
      buttonSelect(2);

    }

  }

  @Override
  public void onStop() {
    super.onStop();

    if(getActivity()==null) return;
    // The fragment is looked up by the screen title string used as its tag, so stopping this
    // screen removes it from the fragment manager instead of keeping it for a later return.
    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_auto_dark_mode));
    if (fragment != null) {
      getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
      try {
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
      }catch(Exception ex){
        ex.printStackTrace();
      }
    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Log.d("20201015", "onConfigurationChanged");

  }

  /**
   * Maps a row number to a flag. 1 sets the check on the first row and stores true; 2 sets it on
   * the second row and stores false. Any other number draws like 1 but stores false:
   * buttonSelect(3) shows the first row checked while PREF_AUTO_DARK_MODE becomes false.
   */
  private void buttonSelect(int buttonNum) {

    boolean isBoolean = false;


    if (buttonNum == 1) {

      isBoolean = true;
      // 아이콘
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

    } else if (buttonNum == 2) {

      isBoolean = false;
      // 아이콘
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);


      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

    } else {

      isBoolean = false;
      // 아이콘
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_circle_black_24dp);


      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

    }


    // apply writes to disk in the background, but the new value is visible at once to later
    // getBoolean calls, so the Done handler sees the current choice.
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean("PREF_AUTO_DARK_MODE", isBoolean);
    editor.apply();

  }

  /**
   * Has an empty body; calling it has no effect.
   */
  public void doBackButton(){


  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnFragmentInteractionListener {
    /**
     * Receives the Uri passed to onButtonPressed, which is its only caller here.
     */
    void onFragmentInteraction(Uri uri);
  }
}
