/*
 * Drives the phone-number-and-password sign-in screen that starts device registration.
 * onCreateView wires the fields and buttons and registers this instance in
 * MyApplication.activationFragment, which onDetach clears again. onStart fills the fields and
 * adjusts the host activity's toolbar, status bar and bottom navigation, and onStop puts that
 * chrome back. A login tap checks the input, stores it on MyApplication and in SharedPreferences,
 * and after 100 ms installs a new TcpAppControl with the register action. The progress bar then
 * stays up until stopProgressBar, onStop or a thrown exception hides it. Keyboard and focus steps
 * are skipped while a fragment tagged with the onboarding title is present.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Sign-in fragment hosted by MainActivity. Nearly every step reaches MainActivity.instance() or
 * getActivity() and looks up toolbar views that belong to the activity, not to this fragment's
 * layout.
 */
public class ActivationFragment extends Fragment {

    private static final String TAG = "ActivationFragment";

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards to this only while it is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;
    private AppCompatEditText editText_MyCellPhoneNumber;
    private AppCompatEditText editText_Password;
    /**
     * False means the password is masked. The visibility icon flips it together with the field's
     * transformation method and its own image.
     */
    private Boolean password_visibility;
    private AppCompatImageView imageView_Visibility;
    private AppCompatTextView textView_Register;
    private AppCompatTextView textView_ForgotPassword;
    private AppCompatButton button_tb;
    private AppCompatButton button_tbk;

    /**
     * Assigned in onCreateView from MainActivity's application context. It carries the
     * credentials, flags, registration action and TcpAppControl that this screen hands on.
     */
    private MyApplication myApp;

    private View viewFragment;
    /**
     * Shown when a registration request starts. It is hidden by stopProgressBar, by onStop, or
     * when starting the request throws.
     */
    private ContentLoadingProgressBar progressBar;
    /**
     * The private "preferences" file, which holds the saved phone numbers, password,
     * legal-agreement flag and registration server name.
     */
    private SharedPreferences sharedPref;

    /**
     * onStart writes these into the fields, and setupToolbar copies the field text back into them.
     * onCreateView prefills them in debug builds and clears them otherwise.
     */
    private String strMyCellPhoneNumber;
    private String strPassword;


    /**
     * Public so that code holding myApp.activationFragment can end the spinner when registration
     * finishes. The null check is needed because progressBar is only assigned at the very end of
     * onCreateView.
     */
    public void stopProgressBar() {
        if(progressBar != null)
            progressBar.hide();
    }

    public ActivationFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static ActivationFragment newInstance(String param1, String param2) {
        ActivationFragment fragment = new ActivationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_activation, container, false);

        // On either early return only the inflated view exists: no field, listener, myApp or
        // progressBar below is assigned.
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return viewFragment;

        if(this.getActivity() == null)
            return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        // Publishes this instance so other components can reach stopProgressBar. onDetach sets it
        // back to null.
        myApp.activationFragment = this;

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Debug builds start with prefilled test credentials
        boolean isDebuggable = 0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        // The flag test is non-zero only when FLAG_DEBUGGABLE is set in the manifest. In that case
        // onStart keeps these values instead of loading the saved phone number.
        if(isDebuggable) {
            strMyCellPhoneNumber = "5555550100";
        } else {
            strMyCellPhoneNumber = "";
        }

        if(isDebuggable) {
            strPassword = "5555550100";
        } else {
            strPassword = "";
        }

        Log.cwd("20220817", "isDebuggable: " + isDebuggable);

        Log.cwd("20200817", "strMyCellPhoneNumber: " + strMyCellPhoneNumber);
        // Only the password length is logged, never its text.
        Log.cwd("20200817", "strPassword length: " + strPassword.length());

        editText_MyCellPhoneNumber = viewFragment.findViewById(R.id.edittext_phoneNumber);
        editText_Password = viewFragment.findViewById(R.id.edittext_password);
        password_visibility = false;
        // The formatting watcher inserts separators as the user types. The next watcher strips
        // them again before reading the digits.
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
                // Returns early while detached, or while onboarding is on screen, so typing cannot
                // move focus away from the onboarding content.
                if(getActivity() == null)
                    return;

                Fragment fragment = ma.getSupportFragmentManager()
                        .findFragmentByTag(ma.getString(R.string.title_onboarding));
                if (fragment != null) {
                    return;
                }

                // handle the input 'number' here.
                String number = PhoneNumberUtils.stripSeparators(s.toString());
                // "11" is tested before "1" because any "11…" string also starts with "1" and
                // would otherwise be judged against the 11-character rule. Here 12 characters
                // means 2 + 10, so substring(2) keeps the last ten digits. Calling setText inside
                // afterTextChanged re-enters both watchers with the rewritten text.
                if(number.startsWith("11"))
                {
                    if(number.length() == 12) {
                        editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(number.substring(number.length() - 10)));
                        editText_Password.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText_Password, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else if(number.startsWith("+1"))
                {
                    // '+','1' plus ten digits is 12 characters, so the last ten are kept, the same
                    // as in the "11" branch.
                    if(number.length() == 12) {
                        editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(number.substring(number.length() - 10)));
                        editText_Password.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText_Password, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else if(number.startsWith("1")) {
                    // A single leading 1 plus ten digits is 11 characters, so substring(1) drops
                    // the 1.
                    if(number.length() == 11) {
                        editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(number.substring(number.length() - 10)));
                        editText_Password.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText_Password, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else {
                    // A plain ten-digit number is left as typed, and only focus and the keyboard
                    // move on to the password field.
                    if(number.length() == 10) {
                        editText_Password.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText_Password, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }
        });

        imageView_Visibility = viewFragment.findViewById(R.id.imageview_visibility);
        // The icon starts as "off" to match the masked field and password_visibility being false.
        imageView_Visibility.setImageResource(R.drawable.ic_visibility_off_black_24dp);
        imageView_Visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PasswordTransformationMethod shows dots; HideReturnsTransformationMethod shows
                // the plain text.
                if(password_visibility == true) {
                    password_visibility = false;
                    editText_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imageView_Visibility.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                } else {
                    password_visibility = true;
                    editText_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imageView_Visibility.setImageResource(R.drawable.ic_visibility_black_24dp);
                }
            }
        });

        textView_ForgotPassword = viewFragment.findViewById(R.id.textview_forgot_password);
        // Underlines the whole label by spanning from 0 to its length. A later setOnClickListener
        // on the same view replaces the click handler set here.
        SpannableString forgotPassword = new SpannableString(textView_ForgotPassword.getText().toString());
        forgotPassword.setSpan(new UnderlineSpan(), 0, forgotPassword.length(), 0);
        textView_ForgotPassword.setText(forgotPassword);
        textView_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ;
            }
        });

        textView_Register = viewFragment.findViewById(R.id.textview_register);
        textView_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks arrive on the UI thread, so runOnUiThread runs the block at once.
                // getActivity() is still re-checked inside.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        // Uses add rather than replace, so this fragment stays underneath. The
                        // back-stack entry makes Back pop the web view and return here.
                        // commitAllowingStateLoss avoids the exception a plain commit throws after
                        // the activity state is saved.
                        Fragment fragment = new ActivationRegisterWebviewFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                        transaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_register));
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        textView_ForgotPassword = viewFragment.findViewById(R.id.textview_forgot_password);
        // Same pattern as Register, but opens the forgot-password web view under the
        // forgot-password title tag.
        textView_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        Fragment fragment = new ActivationForgotPasswordWebviewFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                        transaction.add(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_forgot_password));
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });


        AppCompatButton buttonLogin = viewFragment.findViewById(R.id.button_login);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                // Reads the raw field text; the separators added by the formatting watcher are
                // stripped a few steps below.
                String strPhoneNumber = editText_MyCellPhoneNumber.getText().toString();
                String strPassword = editText_Password.getText().toString();
                Log.linphone("20200817", "strPhoneNumber : " + strPhoneNumber);
                Log.linphone("20200817", "strPassword length : " + strPassword.length());

                InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(buttonLogin.getWindowToken(), 0);
                }

                strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);
                // Nine characters or fewer is rejected, and focus plus a forced keyboard return to
                // the phone field.
                if(strPhoneNumber.length() <= 9) {
                    editText_MyCellPhoneNumber.requestFocus();
                    imm.showSoftInput(editText_MyCellPhoneNumber, InputMethodManager.SHOW_FORCED);

                    return;
                }
                // Keeps only the last ten characters, e.g. an 11-character "1" plus ten digits
                // loses its leading 1. Exactly ten is kept as is.
                if(strPhoneNumber.length() >= 11) {
                    strPhoneNumber= strPhoneNumber.substring(strPhoneNumber.length() - 10);
                }
                // An empty password sends focus back to the password field, and nothing is stored.
                if(strPassword.length() <= 0) {
                    editText_Password.requestFocus();
                    imm.showSoftInput(editText_Password, InputMethodManager.SHOW_FORCED);

                    return;
                }

                // These MyApplication flags are set here for other code to read. Both phone fields
                // receive the same ten-digit value.
                myApp.legalAgreementButtonClick = 1;

                myApp.originalMyPhoneNumber = strPhoneNumber;
                myApp.originalMyPhoneNumber_MVNO = strPhoneNumber;
                myApp.userPassword = strPassword;
                // apply() writes asynchronously. The agreement flag is stored as true on every
                // successful login tap.
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor1.putString("Original_PhoneNumber", myApp.originalMyPhoneNumber);
                editor1.putString("Original_PhoneNumber_MVNO", myApp.originalMyPhoneNumber_MVNO);
                editor1.putString("KEY_USER_PASSWORD", myApp.userPassword);
                editor1.putBoolean("LEGAL_AGREEMENT", true);
                editor1.apply();

                myApp.icaActivationViewFlag = 1;

                // The no-argument Handler posts to the looper of the thread that creates it, which
                // is the UI thread here.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Do something after 100ms
                        if (getActivity() == null) return;
                        // The fragment may have detached during the 100 ms delay, so attachment
                        // and the view are checked again before anything is touched.
                        if (getView() == null) return;
                        MainActivity activity = MainActivity.instance();
                        if(activity == null) {
                            return;
                        }

                        LinearLayout linearlayoutButton1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
                        LinearLayout linearlayoutButton2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
                        LinearLayout linearlayoutButton3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
                        LinearLayout linearlayoutButton4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);


                        // While registration runs, toolbar containers 1 and 4 are shown and 2 and
                        // 3 are removed.
                        linearlayoutButton1.setVisibility(View.VISIBLE);
                        linearlayoutButton2.setVisibility(View.GONE);
                        linearlayoutButton3.setVisibility(View.GONE);
                        linearlayoutButton4.setVisibility(View.VISIBLE);

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        // These flags are snapshots taken at the end of onCreateView and are not
                        // rechecked here. Both branches end in the same request.
                        if(permissionContact == true &&
                                permissionLocation == true &&
                                permissionMicrophone == true &&
                                permissionPhoneState == true) {
                            Log.cwd(TAG, "20220313 l:451");

                            TcpAppControl tcpAppControl;
                            // Either arm stores a newly built TcpAppControl, so any instance
                            // already held by myApp is replaced.
                            if(myApp.getTcpAppControl() == null) {
                                myApp.setTcpAppControl(new TcpAppControl(activity));
                                tcpAppControl = myApp.getTcpAppControl();
                            } else {
                                myApp.setTcpAppControl(new TcpAppControl(activity));
                                tcpAppControl = myApp.getTcpAppControl();
                            }

                            // Shown before the call. On success nothing here hides it again, which
                            // leaves that to stopProgressBar or onStop.
                            progressBar.show();

                            try {
                                myApp.action = ParameterID.MIPX_APP_ACTION_REGISTER;
                                tcpAppControl.ready_TCP_APP_CONTROL();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressBar.hide();
                            }
                        } else {
                            // Already on the UI thread, so this block runs immediately rather than
                            // being queued.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) return;
                                    TcpAppControl tcpAppControl;
                                    if (myApp.getTcpAppControl() == null) {
                                        tcpAppControl = new TcpAppControl(activity);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    } else {
                                        tcpAppControl = new TcpAppControl(activity);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    }

                                    Log.cwd(TAG, "20220313 l:518");

                                    try {
                                        progressBar.show();
                                        myApp.action = ParameterID.MIPX_APP_ACTION_REGISTER;
                                        tcpAppControl.ready_TCP_APP_CONTROL();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progressBar.hide();
                                    }
                                }
                            });
                        }
                    }
                }, 100);
            }
        });

        // Tapping the background hides the keyboard.
        ConstraintLayout activityFragment = viewFragment.findViewById(R.id.activity_fragment);
        // If nothing has focus, getCurrentFocus() returns null. The resulting exception is caught
        // and printed, and nothing else happens.
        activityFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager inm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must run after the two text fields are assigned, because setupToolbar reads their text.
        setupToolbar();


        // Long press opens a hidden dialog that switches the registration server.
        button_tb = viewFragment.findViewById(R.id.button_tb);
        // Returns false without showing anything when MainActivity.instance() is null.
        button_tb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MainActivity activity = MainActivity.instance();
                if(activity == null)
                    return false;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                final EditText loginTestView2 = new EditText(activity);
                loginTestView2.setHint( "Password");

                builder.setTitle( "Enter Password");
                // The second setView call replaces this one, so the vertical LinearLayout holding
                // the field is what the dialog shows.
                builder.setView(loginTestView2);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(loginTestView2);

                builder.setView(linearLayout);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String loginTestPW = loginTestView2.getText().toString();
                        // The text is compared case-insensitively with a fixed value. Any other
                        // input closes the dialog with no change.
                        if( loginTestPW.equalsIgnoreCase("9449"))
                        {
                            // Toggles the registration server: the first hostname switches to the
                            // second, and any other stored value resets to the first. The result
                            // is persisted under KEY_REGISTRATION_SERVER_DNS and shown in a
                            // centered toast.
                            if( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.service.example"))
                                myApp.TCP_REGISTRATION_SERVER_DNS = "regtb.service.example";
                            else
                                myApp.TCP_REGISTRATION_SERVER_DNS = "reg.service.example";

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("KEY_REGISTRATION_SERVER_DNS", myApp.TCP_REGISTRATION_SERVER_DNS);
                            editor.apply();

                            Toast toast = Toast.makeText(getActivity(),
                                    myApp.TCP_REGISTRATION_SERVER_DNS,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("20200907", "myApp.TCP_REGISTRATION_SERVER_DNS : " + sharedPref.getString("KEY_REGISTRATION_SERVER_DNS", "reg.service.example") );
                        }

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


                builder.show();

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        // Each permission is checked once here, when the view is created. The login tap reads only
        // these cached flags.
        permissionContact = false;
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            permissionContact = true;
        }

        permissionLocation = false;
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionLocation = true;
        }

        permissionMicrophone = false;
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionMicrophone = true;
        }

        permissionPhoneState = false;
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            permissionPhoneState = true;
        }

        // Assigned last, so stopProgressBar's null check covers calls that arrive before this
        // point. Starting as GONE keeps it hidden until a login is sent.
        progressBar = viewFragment.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        return viewFragment;
    }

    /**
     * True only if the permission was granted when onCreateView ran.
     */
    private boolean permissionContact;
    private boolean permissionLocation;
    private boolean permissionMicrophone;
    private boolean permissionPhoneState;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.cwd("20200817", "ActivationFragment: onAttach()");
    }

    /**
     * Clears the app's back-reference, so code holding myApp.activationFragment no longer reaches
     * this detached instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        Log.cwd("20200817", "ActivationFragment: onDetach()");

        MainActivity activity = MainActivity.instance();
        if(activity == null) return;
        MyApplication applicationContext = (MyApplication) activity.getApplicationContext();
        if(applicationContext == null) return;
        if(applicationContext != null)
            applicationContext.activationFragment = null;

    }

    public void doBackButton() {
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.cwd("20200817", "ActivationFragment: onStart()");

        if(getActivity() == null)
            return;

        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;

        boolean isDebuggable = 0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        // Debug builds keep the prefilled values from onCreateView. Release builds reload only the
        // phone number from preferences, so strPassword stays as onCreateView or setupToolbar left
        // it.
        if(isDebuggable) {
            Log.cwd("20200817", "strMyCellPhoneNumber: " + strMyCellPhoneNumber);
            Log.cwd("20200817", "strPassword length: " + (strPassword == null ? 0 : strPassword.length()));
        } else {
            strMyCellPhoneNumber = sharedPref.getString("Original_PhoneNumber", "");

            if(strMyCellPhoneNumber == null) {
                strMyCellPhoneNumber = "";
            } else {
                // The stored markers "NONE" and "NN" count as no number, as does an absent key.
                if (strMyCellPhoneNumber.equalsIgnoreCase("NONE")) {
                    strMyCellPhoneNumber = "";
                } else if (strMyCellPhoneNumber.equalsIgnoreCase("NN")) {
                    strMyCellPhoneNumber = "";
                }
            }
        }

        Log.cwd(TAG, "20210323 : Original_PhoneNumber : " + strMyCellPhoneNumber);
        Log.cwd(TAG, "20210323 : myApp.originalMyPhoneNumber : " + myApp.originalMyPhoneNumber);
        // Clears the light-status-bar flag and colors the bar, so the status bar matches the
        // toolbar color set below.
        setLightStatusBar(getActivity());

        LinearLayout linearlayoutButton1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        LinearLayout linearlayoutButton2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        LinearLayout linearlayoutButton3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        LinearLayout linearlayoutButton4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);

        // INVISIBLE keeps the space of containers 1 and 4 while hiding them, while GONE removes 2
        // and 3 entirely. onStop makes all four visible again.
        linearlayoutButton1.setVisibility(View.INVISIBLE);
        linearlayoutButton2.setVisibility(View.GONE);
        linearlayoutButton3.setVisibility(View.GONE);
        linearlayoutButton4.setVisibility(View.INVISIBLE);

        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_01));
        toolbar.setVisibility(View.VISIBLE);

        // The bottom navigation is hidden while this screen is shown; onStop restores it.
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        // Setting the phone text runs both watchers, which may already move focus to the password
        // field.
        editText_MyCellPhoneNumber.setText(Lf_PhoneFormat.number(strMyCellPhoneNumber));
        editText_Password.setText(strPassword);
        // Puts the cursor after the last password character, but only when there is at least one.
        if(editText_Password.getText() != null) {
            if (editText_Password.getText().length() >= 1)
                editText_Password.setSelection(editText_Password.getText().length());
        }

        // With no number, the phone field gets focus and the keyboard is toggled on after 500 ms.
        // Otherwise the password field gets focus and a forced keyboard after 100 ms. Both are
        // skipped while onboarding is on screen.
        if(strMyCellPhoneNumber.length() == 0) {
            Fragment fragment = ma.getSupportFragmentManager()
                    .findFragmentByTag(ma.getString(R.string.title_onboarding));
            if (fragment == null) {
                Log.cwd(TAG, "20210314 strMyCellPhoneNumber " + strMyCellPhoneNumber + ", " + strMyCellPhoneNumber.length());
                editText_MyCellPhoneNumber.requestFocus();
                editText_MyCellPhoneNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivationFragment.showKeyboard(ma);
                        Log.cwd(TAG, "20210702 - ActivationFragment - MyCellPhoneNumber");
                    }
                }, 500);
            }

        } else {
            Fragment fragment = ma.getSupportFragmentManager()
                    .findFragmentByTag(ma.getString(R.string.title_onboarding));
            if (fragment == null) {
                editText_Password.requestFocus();
                editText_Password.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm1 = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm1 != null) {
                            imm1.showSoftInput(editText_Password, InputMethodManager.SHOW_FORCED);
                            Log.cwd(TAG, "20210314 imm.showSoftInput l:693");
                            Log.cwd(TAG, "20210702 - ActivationFragment - Password");
                        }
                    }
                }, 100);
            }
        }

        // When myApp.result is 21, the phone field is cleared and focused. The flag is then reset
        // to 0 so this happens only once per set.
        if(myApp.result == 21) {
            Log.cwd(TAG, "20210314  l:699");
            editText_MyCellPhoneNumber.setText("");
            editText_MyCellPhoneNumber.requestFocus();
            editText_MyCellPhoneNumber.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm1 = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm1 != null) {
                        imm1.showSoftInput(editText_MyCellPhoneNumber, InputMethodManager.SHOW_FORCED);
                        Log.cwd(TAG, "20210314 imm.showSoftInput l:685");
                    }
                }
            }, 100);
            myApp.result = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = MainActivity.instance();
        if(activity == null) {
            return;
        }

        // Re-shows the activity's top toolbar every time the fragment resumes.
        Toolbar toolbar = activity.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.cwd("20200817", "ActivationFragment: onStop()");

        if(getActivity() == null)
            return;

        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;

        // Hides the keyboard using the window tokens of the root view and both fields. Any
        // exception, for example a null view, is printed and ignored.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(editText_MyCellPhoneNumber.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(editText_Password.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LinearLayout linearlayoutButton1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        LinearLayout linearlayoutButton2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        LinearLayout linearlayoutButton3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        LinearLayout linearlayoutButton4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);

        // Undoes onStart: all four toolbar containers and the bottom navigation become visible
        // again.
        linearlayoutButton1.setVisibility(View.VISIBLE);
        linearlayoutButton2.setVisibility(View.VISIBLE);
        linearlayoutButton3.setVisibility(View.VISIBLE);
        linearlayoutButton4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        // Hiding here means a pending registration spinner does not stay up after the screen is
        // left.
        if(progressBar != null)
            progressBar.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }


    private void setLightStatusBar(Activity activity){
        // Both status-bar helpers act only on API 23 and above, the first level with
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. "& ~flag" clears that one bit and leaves the other
        // visibility flags as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.caption_view_background_color_01));
        }
    }


    /**
     * Sets the light-status-bar bit, then picks the bar color from the default night mode. For any
     * mode other than explicit yes or no, the bar is white and the bit is cleared again.
     */
    private void clearLightStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Titles the toolbar and hides every toolbar container and button. It then snapshots the field
     * text into strMyCellPhoneNumber and strPassword. Finally it gives focus and an implicit
     * keyboard to the phone field if that is empty, or to the password field otherwise, unless
     * onboarding is present.
     */
    public void setupToolbar() {
        if(getActivity() == null)
            return;

        MainActivity activity = MainActivity.instance();
        if(activity == null) {
            return;
        }

        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_activation);

        LinearLayout linearlayoutButton1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        LinearLayout linearlayoutButton2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        LinearLayout linearlayoutButton3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        LinearLayout linearlayoutButton4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);

        linearlayoutButton1.setVisibility(View.GONE);
        linearlayoutButton2.setVisibility(View.GONE);
        linearlayoutButton3.setVisibility(View.GONE);
        linearlayoutButton4.setVisibility(View.GONE);

        AppCompatImageButton toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolbar_btn1.setVisibility(View.GONE);

        AppCompatImageButton toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbar_btn2.setVisibility(View.GONE);

        AppCompatImageButton toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.GONE);

        AppCompatButton toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolbar_btn4.setVisibility(View.GONE);

        if(editText_MyCellPhoneNumber.getText() != null) {
            strMyCellPhoneNumber = editText_MyCellPhoneNumber.getText().toString();
        } else {
            strMyCellPhoneNumber = "";
        }
        if(editText_Password.getText() != null) {
            strPassword = editText_Password.getText().toString();
        } else {
            strPassword = "";
        }

        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.title_onboarding));
        // The text snapshot above is taken even when onboarding is present; only the focus step is
        // skipped.
        if (fragment != null) {
            return;
        }

        if(strMyCellPhoneNumber.length() == 0) {
            editText_MyCellPhoneNumber.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.showSoftInput(editText_MyCellPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            editText_Password.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.showSoftInput(editText_Password, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * context must be an Activity, otherwise the cast throws and the exception is only printed.
     * The window's soft-input mode is also set to always-hidden, which stays in effect after this
     * call returns.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if(((Activity)context).getCurrentFocus() != null)
            {
                if(((Activity)context).getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden. If it is showing, HIDE_IMPLICIT_ONLY
     * hides it only when it was shown implicitly, so a forced keyboard stays up.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
