package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.LinphoneManager;

/**
 * Keypad screen. Each onStart refreshes the status bar, toolbar, server label, DND button and
 * caption mode from app state.
 */
public class KeypadFragment extends Fragment  {
    private static final String TAG = KeypadFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;
    private MyApplication myApp;
    private AppCompatTextView textViewServerType;
    private SharedPreferences sharedPref;
    private AppCompatButton buttonCaptionMode;
    private AppCompatButton buttonDnd;

    /**
     * Lets the containing activity receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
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
        // After detach, onButtonPressed does nothing until a listener is set again.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.cwd(TAG, "20230921 20210602 LifeCycle : onStart() ");
        Log.d(TAG, "20210324 - 20200729 onStart");
        MainActivity mainActivity = MainActivity.instance();
        // Nothing below runs until the activity instance exists.
        if (mainActivity == null) {
            return;
        }
        // This lets the window lay out within the screen limits again if the flag was set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.cwd(TAG, "20210624 - screenHeight : " + screenHeight);
        Log.cwd(TAG, "20210624 - screenWidth : " + screenWidth);
        Log.cwd(TAG, "20210624 - densityDpi : " + densityDpi);

        // Only MODE_NIGHT_NO clears the light status bar; follow-system and other modes set it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            mainActivity.clearLightStatusBar(getActivity());
        } else {
            mainActivity.setLightStatusBar(getActivity());
        }

        if (!sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.VISIBLE);
        }

        // Only MODE_NIGHT_YES picks DarkTheme; every other mode, including follow-system, gets
        // LightTheme.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().setTheme(R.style.DarkTheme);
            Log.d("20200729", "DarkTheme");
        } else {
            getActivity().setTheme(R.style.LightTheme);
            Log.d("20200729", "LightTheme");
        }

        // Whatever the onboarding check above set, the toolbar always ends hidden here unless the
        // speed dial list below is visible.
        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        // If the speed dial list is visible, show the top toolbar; otherwise, hide it.
        SpeedDialListFragment speedDialListFragment = (SpeedDialListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_speed_dial_list));
        if (speedDialListFragment != null && speedDialListFragment.isVisible()) {
            toolbar.setVisibility(View.VISIBLE);
        }

        // Show the server type label for the registration server in use
        Log.d("20200907", "myApp.TCP_REGISTRATION_SERVER_DNS : " + myApp.TCP_REGISTRATION_SERVER_DNS);
        // The match ignores case. Only the regtb host shows "TB", and every other host leaves the
        // label empty.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.captions.example")) {
            textViewServerType.setText("");
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.captions.example")) {
            textViewServerType.setText("TB");
        } else {
            textViewServerType.setText("");
        }

        // A zero flag hides the button with INVISIBLE, so it keeps its layout space.
        if (myApp.doNotDisturbFlag == 0) {
            buttonDnd.setVisibility(View.INVISIBLE);
        } else {
            buttonDnd.setVisibility(View.VISIBLE);
        }

        String captionModeText;
        // Both CA priority and CA only show the human label; only ASR-only shows a language.
        if (myApp.asrControlType == ParameterID.MIPX_ASR_CA_PRIORITY) {
            captionModeText = getActivity().getString(R.string.human);
        } else if (myApp.asrControlType == ParameterID.MIPX_ASR_CA_ONLY) {
            captionModeText = getActivity().getString(R.string.human);
        } else if (myApp.asrControlType == ParameterID.MIPX_ASR_ONLY) {
            if (myApp.language == ParameterID.MIPX_LANG_ENG) {
                captionModeText = getActivity().getString(R.string.ai) + " - EN";
            } else {
                // A missing key falls back to es-US, so the button reads as AI followed by " -
                // ES".
                String language = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
                String languageText = "ZH";
                if (language.equalsIgnoreCase("de-DE")) {
                    languageText = "DE";
                } else if (language.equalsIgnoreCase("es-ES")|| language.equalsIgnoreCase("es-US")) {
                    languageText = "ES";
                } else if (language.equalsIgnoreCase("fil-PH")) {
                    languageText = "FIL";
                } else if (language.equalsIgnoreCase("fr-CA")|| language.equalsIgnoreCase("fr-FR")) {
                    languageText = "FR";
                } else if (language.equalsIgnoreCase("it-IT")) {
                    languageText = "IT";
                } else if (language.equalsIgnoreCase("pl-PL")) {
                    languageText = "PL";
                } else if (language.equalsIgnoreCase("pt-BR")|| language.equalsIgnoreCase("pt-PT")) {
                    languageText = "PT";
                } else if (language.equalsIgnoreCase("vi-VN")) {
                    languageText = "VI";
                } else if (language.equalsIgnoreCase("el-GR")) {
                    languageText = "EL";
                } else if (language.equalsIgnoreCase("ru-RU")) {
                    languageText = "RU";
                } else if (language.equalsIgnoreCase("he-IL")) {
                    languageText = "HE";
                } else if (language.equalsIgnoreCase("ar-EG")) {
                    languageText = "AR";
                } else if (language.equalsIgnoreCase("hi-IN")) {
                    languageText = "HI";
                } else if (language.equalsIgnoreCase("zh-CN") || language.equalsIgnoreCase("zh-HK")) {
                    languageText = "ZH";
                } else if (language.equalsIgnoreCase("ja-JP")) {
                    languageText = "JA";
                } else if (language.equalsIgnoreCase("ko-KR")) {
                    languageText = "KO";
                } else {
                    // Unknown secondary language: reset to the default
                    languageText = "ES";
                    // Storing es-US means the next start matches a known tag directly; apply()
                    // writes in the background, so the label does not wait on it.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SECONDARY_LANGUAGE", "es-US");
                    editor.apply();
                }
                captionModeText = getActivity().getString(R.string.ai) + " - " + languageText;
            }
        } else {
            // Any control type other than the three above is reset to ASR-only English, so the
            // label and the stored state agree.
            captionModeText = getActivity().getString(R.string.ai) + " - EN";
            myApp.language = ParameterID.MIPX_LANG_ENG;
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
        }

        buttonCaptionMode.setText(captionModeText);

        myApp.recentsListItemsArrayList.size();

        // This check avoids calling getLc() once the manager is destroyed. The message is sent
        // only when no call is in progress.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getLc().getCallsNb() == 0) {
                mainActivity.splashHandler.sendEmptyMessage(909010);
            }
        }

        Log.cwd(TAG, "20220711 02 - onStart()");

    }

}
