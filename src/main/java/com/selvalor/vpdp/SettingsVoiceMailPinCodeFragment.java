/*
 * A settings screen for turning the voice-mail PIN on or off and, when it is on, typing a
 * four-character PIN. The PIN is held in three places that each path keeps in step: the
 * "preferences" file under "VM_PinCode", the application object's vM_PinCode and featureValue
 * fields, and the text box. onStart reloads the stored PIN and picks the matching option through
 * buttonSelect, which redraws both option rows and writes the value back to storage. Each edit in
 * the box is written through at once. The Done button checks the length, hands the PIN to the TCP
 * feature control and removes the fragment. While shown, the fragment hides the top toolbar and
 * bottom navigation, and onStop brings them back.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsVoiceMailPinCodeFragment extends Fragment {

    private final static String TAG = SettingsVoiceMailPinCodeFragment.class.getSimpleName();

    /**
     * Root of the inflated layout, kept so onCreateView can return it from every exit path.
     */
    private View viewFragment;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private MyApplication myApp;

    private SharedPreferences sharedPref;

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    private AppCompatTextView textView3;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private LinearLayoutCompat linearLayoutCompat3;

    private AppCompatEditText editText3;

    /**
     * Set only by buttonSelect; the Done handler reads it to decide whether to clear the PIN or
     * take it from the text box.
     */
    private int voiceMailEnableType = 0; // 0:DEactive, 1:Active

    private static final boolean TxMipxMsgFlag = true;


    public SettingsVoiceMailPinCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsVoiceMailPinCodeFragment.
     */
    public static SettingsVoiceMailPinCodeFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle and are read back into mParam1 and
        // mParam2 in onCreate.
        SettingsVoiceMailPinCodeFragment fragment = new SettingsVoiceMailPinCodeFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_vm_pin_code, container, false);

        // With no attached activity, or when MainActivity.instance() returns null below, the bare
        // layout is returned with no views looked up and no listeners wired.
        if(getActivity() == null)
        {
            return viewFragment;
        }

        MainActivity activity = MainActivity.instance();

        if (activity == null) {
            return viewFragment;
        }

        // Uses the same "preferences" file that onStart, buttonSelect and the text watcher read
        // and write under "VM_PinCode".
        myApp = (MyApplication)activity.getApplicationContext();
        sharedPref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // 設置,進階編輯功能,VM_PIN CODE,
        myApp.settingsVoiceMailPinCodeFragment = this;

        textViewTitle           = viewFragment.findViewById(R.id.textview_title);
        textViewMessage         = viewFragment.findViewById(R.id.textview_message);
        imageView1              = viewFragment.findViewById(R.id.button1_imageview);
        textView1               = viewFragment.findViewById(R.id.button1_textview);
        imageView2              = viewFragment.findViewById(R.id.button2_imageview);
        textView2               = viewFragment.findViewById(R.id.button2_textview);
        textView3               = viewFragment.findViewById(R.id.button3_textview);
        editText3               =  viewFragment.findViewById(R.id.button3_edittext);
        linearLayoutCompat1     = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2     = viewFragment.findViewById(R.id.button2);
        linearLayoutCompat3     = viewFragment.findViewById(R.id.button3);

        // The first row selects the enabled mode (type 1) and the second row the disabled mode
        // (type 0), so the row numbers and the type values run in opposite order.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(1);
            }
        });

        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(0);
            }
        });

        AppCompatButton buttonClose = viewFragment.findViewById(R.id.button_done);
        //"""Closing clicked"""
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null) {
                    return;
                }

                MainActivity activity = (MainActivity) getActivity();
                if (activity == null)
                    return;

                // Example: with the enabled mode on and "12" typed, the watcher has already stored
                // "12". The length check fails, and buttonSelect(1) reloads "12" into the box,
                // focuses it and raises the keyboard, so the screen stays open.
                if (voiceMailEnableType == 0) {
                    // 0:停用
                    myApp.vM_PinCode = "";
                } else {
                    // 1:啟用
                    myApp.vM_PinCode = editText3.getText().toString();
                    if (myApp.vM_PinCode.length() != 4) {
                        buttonSelect(1);
                        return;
                    }

                }
                // Hides the keyboard before the screen is torn down.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Created lazily and cached on the application object so later callers reuse the
                // same controller.
                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(activity);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }

                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
                String dataName = "";
                // By this point vM_PinCode is either empty (disabled) or exactly four characters
                // (enabled), so dataName is either "" or the PIN itself.
                if (myApp.vM_PinCode.length() == 0) {
                    myApp.featureValue = "";
                } else if (myApp.vM_PinCode.length() == 4) {
                    myApp.featureValue = myApp.vM_PinCode;
                    dataName = myApp.vM_PinCode;
                } else {
                    myApp.featureValue = "";
                }
                Log.cwd(TAG, "20210616  myApp.vM_PinCode length : " + myApp.vM_PinCode.length());
                Log.cwd(TAG, "20210616  myApp.featureValue length : " + myApp.featureValue.length());
                // Any exception while sending is printed and swallowed, so the screen still
                // refreshes its parent and closes.
                try {
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(
                            ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE, dataName);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Re-runs the advanced-features screen's toolbar setup and start logic directly
                // before this fragment is removed.
                if (myApp.settingsAdvancedFeaturesFragment != null) {
                    myApp.settingsAdvancedFeaturesFragment.setupToolbar();
                    myApp.settingsAdvancedFeaturesFragment.onStart();
                }

                // The fragment is looked up by the title_vm_pin_code string used as its tag;
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                Fragment settingsVoiceMailFragmentFragment =
                        activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_vm_pin_code));

                if (settingsVoiceMailFragmentFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    activity.getSupportFragmentManager().beginTransaction().remove(settingsVoiceMailFragmentFragment).commitAllowingStateLoss();
                }

            }
        });


        // Only afterTextChanged does work; it runs on every edit, including the setText calls made
        // by buttonSelect.
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable et) {

                if (getActivity() == null) {
                    return;
                }

                // Both branches store the text as typed, even a partial one such as "12". A
                // complete four-character entry also closes the keyboard and moves focus to the
                // Done button, so typing the fourth character of "1234" dismisses input.
                String pinCode = et.toString();

                if (pinCode.length() == 4) {
                    // activity is the local captured from onCreateView, not a fresh lookup.
                    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(editText3.getWindowToken() , 0);
                    }
                    buttonClose.requestFocus();

                    myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
                    myApp.featureValue = pinCode;
                    myApp.vM_PinCode = pinCode;

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("VM_PinCode", myApp.vM_PinCode);
                    editor.apply();
                } else {
                    myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
                    myApp.featureValue = pinCode;
                    myApp.vM_PinCode = pinCode;

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("VM_PinCode", myApp.vM_PinCode);
                    editor.apply();
                }
            }
        });

        return viewFragment;
    }

    // TODO: Rename method, update argument and hook method into UI event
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
        //VM_PIN_CODE_Application

        if(getActivity() == null)
        {
            return;
        }

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        // ADJUST_PAN makes the keyboard pan the window instead of resizing it, so the layout keeps
        // its size while the PIN box is edited.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Both the toolbar and the navigation bar stay hidden until onStop makes them visible
        // again.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);

        toolbar.setVisibility(View.GONE);

        BottomNavigationView navigation = (BottomNavigationView)getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.GONE);

        // Only a stored value of exactly four characters reopens in the enabled mode. Anything
        // else, such as "" or a leftover "12", selects the disabled mode and wipes the stored
        // value, so a partly typed PIN does not survive leaving and returning.
        myApp.vM_PinCode = sharedPref.getString("VM_PinCode", "");
        if (myApp.vM_PinCode.length() == 4) {
            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
            myApp.featureValue = myApp.vM_PinCode;
            buttonSelect(1);
        } else {
            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
            myApp.featureValue = "";
            myApp.vM_PinCode = "";
            buttonSelect(0);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("VM_PinCode", "");
            editor.apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //"""Called when return from screen"""
        if(getActivity() == null)
        {
            return;
        }

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        // Restores the navigation bar. The toolbar stays hidden only when the keypad tab is
        // selected, matching that tab's own layout.
        BottomNavigationView navigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);

        if (navigation.getSelectedItemId() == R.id.navigation_keypad) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

        // The fragment also removes itself on stop, so leaving by any route, not only the Done
        // button, drops it from the fragment manager.
        Fragment settingsVoiceMailFragmentFragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_vm_pin_code));
        if (settingsVoiceMailFragmentFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            activity.getSupportFragmentManager().beginTransaction().remove(settingsVoiceMailFragmentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015","onConfigurationChanged");

    }

    /**
     * function    : 選擇語音信箱PIN碼設定
     * @param type : 0當停用設定 1當啟動設定
     */
    public void buttonSelect(int type) {

        // Returns before touching any view or storage when no MainActivity instance exists.
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        // Checks the first row, shows the PIN row and reloads the stored PIN into the box. That
        // setText triggers the text watcher, which writes the same value straight back.
        if (type == 1) {

            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setVisibility(View.VISIBLE);

            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
            myApp.featureValue = sharedPref.getString("VM_PinCode", "");
            myApp.vM_PinCode = myApp.featureValue;
            editText3.setText(myApp.vM_PinCode);

            // The keyboard is forced up only when the stored PIN is incomplete, for example empty
            // or "12"; a full "1234" leaves it down.
            if (myApp.vM_PinCode.length() != 4) {
                editText3.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

            voiceMailEnableType = 1;

        } else if (type == 0) {

            // Checks the second row and hides the PIN row with INVISIBLE, so it still takes up
            // layout space. The PIN is cleared in memory here and in storage by the write at the
            // end.
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat3.setVisibility(View.INVISIBLE);

            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
            myApp.featureValue = "";
            myApp.vM_PinCode = "";

            voiceMailEnableType = 0;

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(editText3.getWindowToken(), 0);
            }

        } else {

            // Any type other than 0 or 1 looks the same as the disabled mode but keeps the stored
            // PIN instead of clearing it.
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat3.setVisibility(View.INVISIBLE);

            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
            myApp.featureValue = sharedPref.getString("VM_PinCode", "");
            myApp.vM_PinCode = myApp.featureValue;

            voiceMailEnableType = 0;
        }
        // Runs for every type. After type 0 it stores "", which erases the PIN; after type 1 or
        // any other type it rewrites the value just read.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("VM_PinCode", myApp.vM_PinCode);
        editor.apply();
    }

    public void doBackButton() {
    }

    /**
     * Callback type that onButtonPressed forwards a Uri to when mListener is set.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
