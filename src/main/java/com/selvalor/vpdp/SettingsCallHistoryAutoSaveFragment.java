/*
 * Lets the user pick one of three options for auto-saving call history, stored as a localized
 * string under CAPTION_SAVE_FLAG in the "preferences" SharedPreferences. onStart reads the stored
 * value and maps it to an option number. buttonSelect highlights the matching row and writes that
 * option's string back, and each row tap calls it again, so the stored value is rewritten on every
 * start that gets past the null checks. The Done button and onStop both refresh
 * settingsCallHistoryFragment through its onStart and remove this fragment by its tag
 * title_settings_call_history_auto_save. onCreateView registers the fragment on MyApplication so
 * other code can reach it.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCallHistoryAutoSaveFragment extends Fragment {
  /**
   * Bundle keys shared by newInstance and onCreate; both sides must use the same strings.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;

  private View viewFragment = null;
  private MyApplication myApp = null;
  private SharedPreferences sharedPref = null;

  private OnFragmentInteractionListener mListener;

  /**
   * Check icons for the three rows; buttonSelect sets the chosen one to a checked circle and the
   * others to plain circles.
   */
  private AppCompatImageView    imageView1;
  private AppCompatImageView    imageView2;
  private AppCompatImageView    imageView3;

  private AppCompatTextView     textView1;
  private AppCompatTextView     textView2;
  private AppCompatTextView     textView3;

  /**
   * The three tappable rows; the chosen row gets the select background.
   */
  private LinearLayoutCompat    linearLayoutCompat1;
  private LinearLayoutCompat    linearLayoutCompat2;
  private LinearLayoutCompat    linearLayoutCompat3;

  public SettingsCallHistoryAutoSaveFragment() {
    // Required empty public constructor
  }

  /**
   * Arguments are stored in a Bundle so they survive the framework re-creating the fragment with
   * the empty constructor.
   */
  public static SettingsCallHistoryAutoSaveFragment newInstance(String param1, String param2) {
    SettingsCallHistoryAutoSaveFragment fragment = new SettingsCallHistoryAutoSaveFragment();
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    viewFragment = inflater.inflate(R.layout.fragment_settings_call_history_auto_save, container, false);

    // Without MainActivity the view is returned with no views bound and no listeners set, and
    // buttonSelect would then return early.
    MainActivity mainActivity = MainActivity.instance();
    if( mainActivity == null )  { return viewFragment; }        //Null 예외처리.

    myApp = (MyApplication)mainActivity.getApplicationContext();
    sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    // Makes this instance reachable through MyApplication while its view exists.
    myApp.settingsCallHistoryAutoSaveFragment = this;

    imageView1 = viewFragment.findViewById(R.id.button1_imageview);
    textView1 = viewFragment.findViewById(R.id.button1_textview);

    imageView2 = viewFragment.findViewById(R.id.button2_imageview);
    textView2 = viewFragment.findViewById(R.id.button2_textview);

    imageView3 = viewFragment.findViewById(R.id.button3_imageview);
    textView3 = viewFragment.findViewById(R.id.button3_textview);

    linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
    linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);
    linearLayoutCompat3 = viewFragment.findViewById(R.id.button3);
    // Row n selects option n, and each selection immediately writes the matching string to
    // preferences.
    linearLayoutCompat1.setOnClickListener(new View.OnClickListener()  {
      @Override
      public void onClick(View view) {
        buttonSelect(1);
      }
    });
    linearLayoutCompat2.setOnClickListener(new View.OnClickListener()  {
      @Override
      public void onClick(View view) {
        buttonSelect(2);
      }
    });
    linearLayoutCompat3.setOnClickListener(new View.OnClickListener()  {
      @Override
      public void onClick(View view) {
        buttonSelect(3);
      }
    });

    AppCompatButton button_done = viewFragment.findViewById(R.id.button_done);

    // Refreshes the call-history fragment first so it shows the new setting, then removes this
    // fragment by tag; a failed commit is only printed.
    button_done.setOnClickListener(new View.OnClickListener()  {
      @Override
      public void onClick(View v) {
        if( getActivity() == null )  { return; }       //Null 예외처리.
        if( myApp.settingsCallHistoryFragment != null ) {
          myApp.settingsCallHistoryFragment.onStart();
        }
        Fragment currentView = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_auto_save));
        if( currentView != null ) {
          getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom );
          try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(currentView).commitAllowingStateLoss();
          }
          catch ( Exception ex )   {
            ex.printStackTrace();
          }
        }
      }
    } );

    return viewFragment;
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

    if( getActivity() == null )  { return; }        //Null 예외처리.
    MainActivity mainActivity = MainActivity.instance();
    if( mainActivity == null )  { return; }       //Null 예외처리.

    Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
    toolbar.setVisibility(View.VISIBLE);  //top toolbar 표시

    BottomNavigationView mainBottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
    mainBottomNav.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStart() {
    super.onStart();

    if( getActivity() == null )  { return; }       //Null 예외처리.
    MainActivity mainActivity = MainActivity.instance();
    if( mainActivity == null )  { return; }       //Null 예외처리.

    Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
    toolbar.setVisibility(View.GONE);  //top toolbar 숨김처리

    BottomNavigationView mainBottomNav = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
    mainBottomNav.setVisibility(View.GONE);

    // Defaults to dialog_yes_save_all. Comparisons are case-insensitive against the current
    // locale's strings, so a value saved under another language falls to the final else branch.
    String caption_save_flag = sharedPref.getString("CAPTION_SAVE_FLAG", mainActivity.getString(R.string.dialog_yes_save_all) );

    if( caption_save_flag.equalsIgnoreCase(mainActivity.getString(R.string.dialog_yes_save_all)) ) {
      buttonSelect(1);
    }
    else if( caption_save_flag.equalsIgnoreCase(mainActivity.getString(R.string.dialog_no_ask_before_saving)) ) {
      buttonSelect(2);
    }
    else if( caption_save_flag.equalsIgnoreCase(mainActivity.getString(R.string.dialog_dont_save_all)) ) {
      buttonSelect(3);
    }
    else if( caption_save_flag.equalsIgnoreCase(mainActivity.getString(R.string.dialog_dont_save_any)) ) {
      buttonSelect(3);
    }
    else {
      // An unrecognised value is overwritten with dialog_yes_save_all before row 1 is shown;
      // buttonSelect(1) then writes the same value again.
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString("CAPTION_SAVE_FLAG", mainActivity.getString(R.string.dialog_yes_save_all));
      editor.apply();
      buttonSelect(1);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    MainActivity mainActivity = MainActivity.instance();
    if( mainActivity == null )  { return; }       //Null 예외처리.

    Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
    toolbar.setVisibility(View.VISIBLE);  //top toolbar 표시

    BottomNavigationView mainBottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
    mainBottomNav.setVisibility(View.VISIBLE);

    if( getActivity() == null )  { return; }       //Null 예외처리.
    if( myApp.settingsCallHistoryFragment != null ) {
      myApp.settingsCallHistoryFragment.onStart();
    }
    Fragment currentView = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_auto_save));
    if( currentView != null ) {
      getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom );
      try {
        getActivity().getSupportFragmentManager().beginTransaction().remove(currentView).commitAllowingStateLoss();
      }
      catch ( Exception ex )   {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Accepts 1 to 3; any other value behaves like 1. Each branch makes all three icons visible,
   * checks only the chosen one, highlights only its row and picks that option's string.
   */
  private void buttonSelect( int select ) {
    MainActivity      mainActivity      = MainActivity.instance();
    if( mainActivity == null )  { return; }        //Null 예외처리.

    // Starts as the save-all string; every branch reassigns it, so this value is only a fallback.
    String            sTag     = mainActivity.getString(R.string.dialog_yes_save_all);
    SharedPreferences.Editor editor;

    if( select == 1 )   {
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);
      imageView3.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

      sTag = mainActivity.getString(R.string.dialog_yes_save_all);
    }
    else if( select == 2 )   {
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);
      imageView3.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
      imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
      linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

      sTag = mainActivity.getString(R.string.dialog_no_ask_before_saving);
    }
    else if( select == 3 )   {
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);
      imageView3.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView3.setImageResource(R.drawable.ic_check_circle_black_24dp);

      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_select_shape);

      sTag = mainActivity.getString(R.string.dialog_dont_save_all);
    }
    else {
      imageView1.setVisibility(View.VISIBLE);
      imageView2.setVisibility(View.VISIBLE);
      imageView3.setVisibility(View.VISIBLE);

      imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
      imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
      imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

      linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
      linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
      linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

      sTag = mainActivity.getString(R.string.dialog_yes_save_all);
    }

    // apply writes asynchronously and runs even when the value is unchanged, so each tap rewrites
    // the key.
    editor = sharedPref.edit();
    editor.putString("CAPTION_SAVE_FLAG", sTag);
    editor.apply();
  }

  public void doBackButton() {
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }
}
