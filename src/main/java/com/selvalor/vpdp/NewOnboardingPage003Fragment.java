/*
 * Runs the first-run sign-in page: the phone field is reformatted as it is typed and hands focus
 * to the password once a full number is seen, and the login button calls signIn. signIn checks and
 * trims the number, saves number and password to MyApplication and the "preferences" file, then
 * after a short delay starts a fresh TcpAppControl with the register action while the progress bar
 * shows. onCreateView puts this fragment on MyApplication and onDetach takes it off, which lets
 * TcpAppControl reach progressBar and call onStart, where the fields are refilled each time the
 * page is shown.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * First-run page 003: sign in with the cell phone number and password. The same job as
 * ActivationFragment: the number and password are stored and the registration request
 * (MIPX_APP_ACTION_REGISTER) goes out through TcpAppControl, whose reply handler takes the flow on
 * (page 004, or the keypad tab). The register and forgot-password links open the setup web views.
 */
public class NewOnboardingPage003Fragment extends Fragment {

    private static final String TAG = NewOnboardingPage003Fragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    private AppCompatEditText editText_MyCellPhoneNumber;
    private AppCompatEditText editText_Password;
    private AppCompatImageView imageView_Visibility;
    /**
     * False means the password is masked; only the eye icon's click handler flips it, and the icon
     * image is kept in step with it.
     */
    private boolean password_visibility;

    /**
     * Both start empty and only get values in debug builds (onCreateView) or, for the number, from
     * preferences in onStart; signIn's parameter of the same name shadows the strPassword field,
     * so signing in never changes it.
     */
    private String strMyCellPhoneNumber = "";
    private String strPassword = "";

    // TcpAppControl hides it when the registration reply comes in
    public ContentLoadingProgressBar progressBar;

    public NewOnboardingPage003Fragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the fragment's arguments bundle, which onCreate reads back into
     * mParam1 and mParam2.
     */
    public static NewOnboardingPage003Fragment newInstance(String param1, String param2) {
        NewOnboardingPage003Fragment fragment = new NewOnboardingPage003Fragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_003, container, false);

        // Without an activity or a MainActivity the inflated layout comes back with no listeners
        // and no MyApplication link.
        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        myApp.newOnboardingPage003Fragment = this;

        // Debug builds start with prefilled test credentials, as on the activation screen
        boolean isDebuggable = 0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (isDebuggable) {
            strMyCellPhoneNumber = "5555550100";
            strPassword = "5555550100";
        }

        editText_MyCellPhoneNumber = viewFragment.findViewById(R.id.edittext_phoneNumber);
        editText_Password = viewFragment.findViewById(R.id.edittext_password);
        // Added before the focus watcher below, so the separators are laid out before that watcher
        // reads the text.
        editText_MyCellPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editText_MyCellPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A full number (10 digits, or 11/12 with the country code) moves on to the password
                String number = PhoneNumberUtils.stripSeparators(s.toString());
                // && binds tighter than ||, so there are two cases: a 12-character string led by
                // "11" or "+1" (for example "+12345678901"), or an 11-digit string led by a single
                // "1" (for example "12345678901"). Both carry a country code in front of 10
                // digits.
                if ((number.startsWith("11") || number.startsWith("+1")) && number.length() == 12
                        || number.startsWith("1") && !number.startsWith("11") && number.length() == 11) {
                    // Keeps only the last 10 digits, so "12345678901" becomes "2345678901" before
                    // formatting; setText fires this watcher again on the new text.
                    editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(number.substring(number.length() - 10)));
                    editText_Password.requestFocus();
                } else if (!number.startsWith("1") && !number.startsWith("+1") && number.length() == 10) {
                    editText_Password.requestFocus();
                }
            }
        });

        password_visibility = false;
        imageView_Visibility = viewFragment.findViewById(R.id.imageview_visibility);
        imageView_Visibility.setImageResource(R.drawable.ic_visibility_off_black_24dp);
        imageView_Visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password_visibility = !password_visibility;
                // HideReturnsTransformationMethod shows the characters as typed, while
                // PasswordTransformationMethod masks them.
                editText_Password.setTransformationMethod(password_visibility
                        ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                imageView_Visibility.setImageResource(password_visibility
                        ? R.drawable.ic_visibility_black_24dp : R.drawable.ic_visibility_off_black_24dp);
            }
        });

        AppCompatTextView textView_Register = viewFragment.findViewById(R.id.textview_register);
        textView_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title string also becomes the fragment's tag in showWebPage.
                showWebPage(new NewOnboardingPage003RegisterWebviewFragment(), R.string.title_new_onboarding_page003_register);
            }
        });

        AppCompatTextView textView_ForgotPassword = viewFragment.findViewById(R.id.textview_forgot_password);
        SpannableString forgotPassword = new SpannableString(textView_ForgotPassword.getText().toString());
        // The underline covers the whole link text, from index 0 to its length, and is applied
        // once when the view is built.
        forgotPassword.setSpan(new UnderlineSpan(), 0, forgotPassword.length(), 0);
        textView_ForgotPassword.setText(forgotPassword);
        textView_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebPage(new NewOnboardingPage003ForgotPasswordWebviewFragment(), R.string.title_new_onboarding_page003_forgot_password);
            }
        });

        AppCompatButton buttonLogin = viewFragment.findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                // Raw field text is passed on; separators are stripped inside signIn.
                signIn(editText_MyCellPhoneNumber.getText().toString(), editText_Password.getText().toString());
            }
        });

        // Tapping the background hides the keyboard.
        viewFragment.findViewById(R.id.activity_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        progressBar = viewFragment.findViewById(R.id.progressBar);
        // Kept hidden until a sign-in request is actually started.
        progressBar.setVisibility(View.GONE);

        return viewFragment;
    }

    /**
     * A number of 9 digits or fewer, or an empty password, is refused here and nothing is sent.
     * A longer number keeps its last 10 digits.
     */
    private void signIn(String strPhoneNumber, String strPassword) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        hideKeyboard();

        // Stripping first means "(234) 567-8901" counts as 10 characters, not 14.
        strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);
        // Nine characters or fewer is too short; focus goes back to the number and nothing is
        // stored or sent.
        if (strPhoneNumber.length() <= 9) {
            editText_MyCellPhoneNumber.requestFocus();
            return;
        }
        // "+12345678901" (12 characters) becomes "2345678901"; a 10-digit number passes through
        // unchanged.
        if (strPhoneNumber.length() >= 11) {
            strPhoneNumber = strPhoneNumber.substring(strPhoneNumber.length() - 10);
        }
        // Checked after the number, so a short number takes focus before an empty password does.
        if (strPassword.length() <= 0) {
            editText_Password.requestFocus();
            return;
        }
        Log.cwd(TAG, "signIn: " + strPhoneNumber + ", password length " + strPassword.length());

        // Everything is written to MyApplication and to preferences before the request is sent;
        // apply() saves in the background and does not block the click.
        myApp.legalAgreementButtonClick = 1;
        myApp.originalMyPhoneNumber = strPhoneNumber;
        myApp.originalMyPhoneNumber_MVNO = strPhoneNumber;
        myApp.userPassword = strPassword;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Original_PhoneNumber", myApp.originalMyPhoneNumber);
        editor.putString("Original_PhoneNumber_MVNO", myApp.originalMyPhoneNumber_MVNO);
        editor.putString("KEY_USER_PASSWORD", myApp.userPassword);
        editor.putBoolean("LEGAL_AGREEMENT", true);
        editor.apply();

        // Set together with the fields above, before the request goes out.
        myApp.icaActivationViewFlag = 1;

        // The Handler is created on the click's thread and runs the request 100 ms later, once the
        // keyboard hide has been issued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may have been detached during the delay, so the activity is checked
                // again before any network work.
                if (getActivity() == null) return;
                MainActivity activity = MainActivity.instance();
                if (activity == null) return;

                // A new TcpAppControl is made for every attempt and stored on MyApplication in
                // place of any earlier one.
                TcpAppControl tcpAppControl = new TcpAppControl(activity);
                myApp.setTcpAppControl(tcpAppControl);
                progressBar.show();
                try {
                    // The action is set before ready_TCP_APP_CONTROL is called, so it is already
                    // in place when the control starts.
                    myApp.action = ParameterID.MIPX_APP_ACTION_REGISTER;
                    tcpAppControl.ready_TCP_APP_CONTROL();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.hide();
                }
            }
        }, 100);
    }

    /**
     * Adds the web view over nav_host_fragment instead of replacing, so this page stays
     * underneath; the back-stack entry lets Back remove only the web view, and
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    private void showWebPage(Fragment fragment, int tagId) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                hideKeyboard();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                transaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(tagId));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Uses the fragment's root view token and does nothing once the fragment has no activity or
     * view.
     */
    private void hideKeyboard() {
        if (getActivity() == null || getView() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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
        // TcpAppControl reads null as "not signing in from the first-run pages"
        if (myApp != null && myApp.newOnboardingPage003Fragment == this) myApp.newOnboardingPage003Fragment = null;
    }

    /** Also called by TcpAppControl and the web views to show the page again after a refusal. */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window inside the screen's normal bounds for
        // this page.
        ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
        // The toolbar and bottom navigation stay hidden for the whole first-run page; onResume
        // hides them again.
        toolbar.setVisibility(View.GONE);
        BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        boolean isDebuggable = 0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        // Debug builds keep the values prefilled in onCreateView; release builds show the number
        // last saved by signIn.
        if (!isDebuggable) {
            strMyCellPhoneNumber = sharedPref.getString("Original_PhoneNumber", "");
            // "NONE", "NN" (any case) and a missing value all mean there is no saved number, so
            // the field starts empty.
            if (strMyCellPhoneNumber == null || strMyCellPhoneNumber.equalsIgnoreCase("NONE")
                    || strMyCellPhoneNumber.equalsIgnoreCase("NN")) {
                strMyCellPhoneNumber = "";
            }
        }
        editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(strMyCellPhoneNumber));
        // Release builds set an empty string here, because the field is only filled in debug
        // builds.
        editText_Password.setText(strPassword);
        // Puts the cursor after the last character so typing continues at the end.
        if (editText_Password.getText() != null) {
            editText_Password.setSelection(editText_Password.getText().length());
        }
        // With no number the user starts there; otherwise the password is the next thing to fill
        // in.
        if (strMyCellPhoneNumber.length() == 0) {
            editText_MyCellPhoneNumber.requestFocus();
        } else {
            editText_Password.requestFocus();
        }

        // result 21: the server did not know the number, so it is asked again
        if (myApp.result == 21) {
            // This runs after the refill above, so it wins over the saved number.
            editText_MyCellPhoneNumber.setText("");
            editText_MyCellPhoneNumber.requestFocus();
            // Reset so the next onStart does not clear the field again.
            myApp.result = 0;
        }
    }

    @Override
    public void onResume() {
        // Also runs when the app returns from the background, hiding the bars without repeating
        // onStart's field refill.
        super.onResume();
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Hides the keyboard and any running progress so neither is still showing when the page
        // comes back.
        super.onStop();
        hideKeyboard();
        if (progressBar != null) progressBar.hide();
    }

    public void doBackButton() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
