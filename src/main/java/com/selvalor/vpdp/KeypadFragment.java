package com.selvalor.vpdp;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import io.palaima.smoothbluetooth.SmoothBluetooth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telecom.Connection;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.selvalor.vpdp.net.IpAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

/**
 * Keypad screen: digit entry with live formatting and contact-name lookup, clipboard paste on long
 * press, speed dial on digit long press, and feature and developer codes. It also runs the
 * outgoing call checks and voice-path selection before a call goes out.
 *
 * Keypad screen. Each onStart refreshes the status bar, toolbar, server label, DND button and
 * caption mode from app state.
 *
 * Keypad screen. It also hosts the nearby-devices dialog, the location lookup, the data-network
 * check and the caption-mode button title. Most methods return early when MainActivity.instance()
 * is null.
 *
 * This is the dial pad screen. It handles digit entry, the Add Contact button, the call button
 * state, and tasks that add or delete test contacts in bulk.
 */
public class KeypadFragment extends Fragment {

    /**
     * Lets the containing activity receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String TAG = "KeypadFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    long then = 0;
    private int str123RepeatNum = 0;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private AppCompatTextView textViewServerStatus;
    private AppCompatTextView textViewServerType;

    private AppCompatButton buttonDnd;
    private AppCompatButton buttonCaptionMode;
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    /**
     * These hold the number and name taken for dialing and are copied to myApp just before the
     * call is set up.
     */
    private String contactsPhoneNumber = "";
    private String contactsDisplayName = "";
    private LinearLayout linearLayoutSearch;
    private LinearLayout linearLayoutStatus;
    private LinearLayout linear_empty_001;
    private AppCompatTextView textViewPhoneNumber_001;
    private AppCompatTextView textview_phone_name_001;
    private AppCompatTextView textViewPhoneName;
    private AppCompatEditText textViewPhoneNumber;
    private View viewFragment;
    private Boolean isVisible = false;
    private ImageButton imageButtonCall;
    private ImageButton imageButtonDel;
    private ImageButton imageButtonAddContact;
    private ImageButton imageButton0;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private ImageButton imageButton4;
    private ImageButton imageButton5;
    private ImageButton imageButton6;
    private ImageButton imageButton7;
    private ImageButton imageButton8;
    private ImageButton imageButton9;
    private ImageButton imageButtonStar;
    private ImageButton imageButtonPound;

    private ToneGenerator toneGenerator;
    private ProgressBar progressBar;

    /**
     * The factory stores both strings in the arguments bundle, which survives re-creation of the
     * fragment; onCreate reads them back.
     */
    public static KeypadFragment newInstance(String param1, String param2) {
        KeypadFragment fragment = new KeypadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built with the plain constructor, and mParam1
        // and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.cwd(TAG, "20230921 20210602 LifeCycle : onCreateView() ");

        viewFragment = inflater.inflate(R.layout.fragment_keypad_new_01, container, false);

        // Without an activity or a MainActivity instance the bare layout is returned. Every field
        // and listener below then stays unset.
        if (getActivity() == null) return viewFragment;
        // The listeners below capture this ma, the instance that was current when the view was
        // created. Some handlers fetch MainActivity.instance() again instead.
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return viewFragment;
        toneGenerator = null;

        myApp = (MyApplication) getActivity().getApplicationContext();
        // The application object keeps a reference to this fragment in keypadFragment.
        myApp.keypadFragment = this;
        // This is the same "preferences" file that the voice path code reads again at call time.
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        textViewServerStatus = viewFragment.findViewById(R.id.textview_server_status);
        textViewServerType = viewFragment.findViewById(R.id.textview_server_type);

        buttonDnd = viewFragment.findViewById(R.id.button_dnd);
        // bringToFront raises the button above its siblings, so overlapping views do not cover it
        // or take its touches.
        buttonDnd.bringToFront();
        buttonDnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MainActivity ma = MainActivity.instance();
                if (ma == null) return;
                myApp.settingsDialerSettingsFragment = null;
                SettingsDoNotDisturbFragment settingsDoNotDisturbFragment = new SettingsDoNotDisturbFragment();
                FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                // The added screen slides in from the bottom. 0 means no exit animation for the
                // keypad, which stays underneath because the new screen is added, not replaced.
                ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                ft2.add(R.id.nav_host_fragment, settingsDoNotDisturbFragment, ma.getString(R.string.title_settings_do_not_disturb));
                // With the back-stack entry, Back removes the added screen and shows the keypad
                // again.
                ft2.addToBackStack(null);
                // commitAllowingStateLoss lets the commit go through after the activity has saved
                // its state. The cost is that the transaction can be lost if the activity is later
                // restored.
                ft2.commitAllowingStateLoss();
            }
        });

        buttonCaptionMode = (viewFragment.findViewById(R.id.button_caption_mode));
        buttonCaptionMode.bringToFront();
        buttonCaptionMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MainActivity main = MainActivity.instance();
                if (main == null) return;
                myApp.settingsDialerSettingsFragment = null;
                SettingsDefaultCaptionModeFragment settingsDefaultCaptionModeFragment = new SettingsDefaultCaptionModeFragment();
                FragmentTransaction ft2 = main.getSupportFragmentManager().beginTransaction();
                ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                ft2.add(R.id.nav_host_fragment, settingsDefaultCaptionModeFragment, main.getString(R.string.title_settings_default_caption_mode));
                ft2.addToBackStack(null);
                ft2.commitAllowingStateLoss();
            }
        });

        linearLayoutSearch = viewFragment.findViewById(R.id.linear_search);

        textViewPhoneNumber_001 = viewFragment.findViewById(R.id.textview_phone_number_001);
        // str123RepeatNum starts again at 0 each time the view is created.
        str123RepeatNum = 0;
        textViewPhoneNumber = viewFragment.findViewById(R.id.textview_phone_number);
        Log.cwd(TAG, "20230921 l:329 textViewPhoneNumber is set.");

        // TYPE_NULL together with setShowSoftInputOnFocus(false) keeps the system keyboard from
        // opening, so the keypad buttons are the only input. The field stays selectable so its
        // text can be copied.
        textViewPhoneNumber.setInputType(InputType.TYPE_NULL);

        textViewPhoneNumber.setMovementMethod(null);
        // getTextSize returns pixels, so the size is set in COMPLEX_UNIT_PX to match
        // textViewPhoneNumber_001 exactly.
        textViewPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewPhoneNumber_001.getTextSize());
        // setShowSoftInputOnFocus exists only from API 21, hence the version split. Older devices
        // only get selectability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textViewPhoneNumber.setShowSoftInputOnFocus(false);
            textViewPhoneNumber.setTextIsSelectable(true);
        } else {
            textViewPhoneNumber.setTextIsSelectable(true);
        }

        textViewPhoneNumber.setLines(1);
        // A single line with the ellipsis at the start keeps the last typed characters visible
        // when the number is wider than the field.
        textViewPhoneNumber.setEllipsize(TextUtils.TruncateAt.START);

        // Long press on the empty number field pastes the clipboard text
        textViewPhoneNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Paste only goes into an empty field. With text present the press is consumed and
                // nothing changes.
                if (textViewPhoneNumber.getText().toString().length() >= 1) {
                    Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                    return true;
                }

                // A 5 ms vibration marks the long press. API 26 and later use a one-shot
                // VibrationEffect; older versions use the plain duration call.
                Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(5);
                    }
                }
                ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                // getPrimaryClip returns null when the clipboard is empty, and the press is still
                // consumed.
                ClipData abc = clipboard.getPrimaryClip();
                if (abc == null) {
                    return true;
                }
                ClipData.Item item = abc.getItemAt(0);
                String strPaste = item.getText().toString();
                if (strPaste != null) {
                    if (strPaste.length() >= 1) {
                        // Pasted text is formatted before it is shown, and the contact name is
                        // looked up from the formatted form.
                        strPaste = Lf_PhoneFormat.number(strPaste);
                        textViewPhoneNumber.setText(strPaste);
                        textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                        displayEnableDisableAddContact();
                    }
                }
                return true;
            }
        });


        textViewPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The watcher sorts the field into three states: null text, empty and non-empty. Null
            // and empty hide the delete and add-contact buttons and set up paste on long press.
            // Non-empty removes the number field's paste handler and shows delete.
            public void afterTextChanged(Editable c) {
                if (textViewPhoneNumber.getText() == null) {
                    myApp.keypadTextViewPhoneNumber = "";
                    myApp.keypadTextViewPhoneName = "";
                    imageButtonAddContact.setVisibility(View.INVISIBLE);
                    imageButtonDel.setVisibility(View.INVISIBLE);
                    // In the null state only the number field gets the paste handler.
                    // keypadTextViewPhoneNumber and keypadTextViewPhoneName are also cleared here,
                    // which the empty state does not do.
                    textViewPhoneNumber.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (textViewPhoneNumber.getText().toString().length() >= 1) {
                                Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                                return true;
                            }

                            Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(5);
                                }
                            }
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData abc = clipboard.getPrimaryClip();
                            if (abc == null) {
                                return true;
                            }
                            ClipData.Item item = abc.getItemAt(0);
                            String strPaste = item.getText().toString();
                            if (strPaste != null) {
                                if (strPaste.length() >= 1) {
                                    strPaste = Lf_PhoneFormat.number(strPaste);
                                    textViewPhoneNumber.setText(strPaste);
                                    textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                                    displayEnableDisableAddContact();
                                }
                            }
                            return true;
                        }
                    });
                } else if (textViewPhoneNumber.getText().length() == 0) {
                    imageButtonAddContact.setVisibility(View.INVISIBLE);
                    imageButtonDel.setVisibility(View.INVISIBLE);
                    // The empty state installs the same paste behaviour on four views: the number
                    // field, the name label, the search row and linear_empty_001. A long press
                    // anywhere in that area pastes.
                    textViewPhoneNumber.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (textViewPhoneNumber.getText().toString().length() >= 1) {
                                Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                                return true;
                            }

                            Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(5);
                                }
                            }

                            // onLongClick already runs on the UI thread, so runOnUiThread runs
                            // this block at once. The try/catch keeps a clipboard failure inside
                            // the listener.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData abc = clipboard.getPrimaryClip();
                                        if (abc != null) {
                                            ClipData.Item item = abc.getItemAt(0);
                                            if (item != null) {
                                                String strPaste = item.getText().toString();
                                                if (strPaste != null) {
                                                    if (strPaste.length() >= 1) {
                                                        strPaste = Lf_PhoneFormat.number(strPaste);
                                                        textViewPhoneNumber.setText(strPaste);
                                                        textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                                                        displayEnableDisableAddContact();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        }
                    });

                    textViewPhoneName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Each handler checks the field first. Once it holds text a long press
                            // is consumed and nothing is pasted, so handlers that stay on these
                            // views after typing change nothing.
                            if (textViewPhoneNumber.getText().toString().length() >= 1) {
                                Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                                return true;
                            }

                            Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(5);
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData abc = clipboard.getPrimaryClip();
                                        if (abc != null) {
                                            ClipData.Item item = abc.getItemAt(0);
                                            if (item != null) {
                                                String strPaste = item.getText().toString();
                                                if (strPaste != null) {
                                                    if (strPaste.length() >= 1) {
                                                        strPaste = Lf_PhoneFormat.number(strPaste);
                                                        textViewPhoneNumber.setText(strPaste);
                                                        textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                                                        displayEnableDisableAddContact();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        }
                    });

                    linearLayoutSearch.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (textViewPhoneNumber.getText().toString().length() >= 1) {
                                Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                                return true;
                            }
                            Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(5);
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData abc = clipboard.getPrimaryClip();
                                        if (abc != null) {
                                            ClipData.Item item = abc.getItemAt(0);
                                            if (item != null) {
                                                String strPaste = item.getText().toString();
                                                if (strPaste != null) {
                                                    if (strPaste.length() >= 1) {
                                                        strPaste = Lf_PhoneFormat.number(strPaste);
                                                        textViewPhoneNumber.setText(strPaste);
                                                        textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                                                        displayEnableDisableAddContact();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        }
                    });

                    linear_empty_001.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (textViewPhoneNumber.getText().toString().length() >= 1) {
                                Log.cwd("20210130", "textViewPhoneNumber : true : " + textViewPhoneNumber.getText().toString().length());
                                return true;
                            }
                            Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(5);
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData abc = clipboard.getPrimaryClip();
                                        if (abc != null) {
                                            ClipData.Item item = abc.getItemAt(0);
                                            if (item != null) {
                                                String strPaste = item.getText().toString();
                                                if (strPaste != null) {
                                                    if (strPaste.length() >= 1) {
                                                        strPaste = Lf_PhoneFormat.number(strPaste);
                                                        textViewPhoneNumber.setText(strPaste);
                                                        textViewPhoneName.setText(ma.retrieveContactName(strPaste));
                                                        displayEnableDisableAddContact();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        }
                    });
                } else {
                    // With text present the number field has no long-click listener of its own. A
                    // long press then falls back to the field's own handling, which is text
                    // selection since the field is selectable.
                    textViewPhoneNumber.setOnLongClickListener(null);
                    try {
                        // The add-contact button is not shown here; its visibility is left to
                        // displayEnableDisableAddContact.
                        if (imageButtonDel != null)
                            imageButtonDel.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        textview_phone_name_001 = viewFragment.findViewById(R.id.textview_phone_name_001);
        linear_empty_001 = viewFragment.findViewById(R.id.linear_empty_001);
        textViewPhoneName = viewFragment.findViewById(R.id.textview_phone_name);

        imageButton1 = viewFragment.findViewById(R.id.ib_num_1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(1);
                // Each press strips separators, appends the digit and formats the whole string
                // again, so formatting is always rebuilt from the raw characters. For example
                // "212" plus 5 is formatted from "2125".
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "1");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                // setText replaces the content, so the cursor is moved back to the end after the
                // newest digit.
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                // The add-contact state is refreshed after every change, once the new text and
                // name are in place.
                displayEnableDisableAddContact();
            }
        });
        // Long press on a digit dials its speed dial entry or opens the speed dial list
        imageButton1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                String speedDialKey = "Speed_dial_hotkey_01";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                // Hotkeys are stored under "Speed_dial_hotkey_01" to "_09" in the "preferences"
                // file, one per digit key. Zero, star and pound have none.
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_01_name", "");
                // A stored value equal to the default hotkey string counts as unassigned and
                // becomes "". That leads to the speed dial list instead of a call.
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                // The contact name wins. The name saved with the hotkey is used only when the
                // number matches no contact.
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_01_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    // performClick runs the call button's full handler, so a speed dial number
                    // goes through the same feature-code, network, registration and voice path
                    // checks as a typed one.
                    imageButtonCall.performClick();
                } else {
                    // The field and name are cleared before the list opens, so the keypad is empty
                    // when the user comes back from it.
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton2 = viewFragment.findViewById(R.id.ib_num_2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(2);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "2");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 2 uses Speed_dial_hotkey_02 and its "_name" entry and follows the same rules
                // as key 1.
                String speedDialKey = "Speed_dial_hotkey_02";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_02_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_02_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton3 = viewFragment.findViewById(R.id.ib_num_3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(3);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "3");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 3 uses the "_03" keys; an unassigned slot opens the speed dial list.
                String speedDialKey = "Speed_dial_hotkey_03";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_03_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_03_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton4 = viewFragment.findViewById(R.id.ib_num_4);
        imageButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(4);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "4");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 4 uses the "_04" keys; an assigned slot dials through the call button.
                String speedDialKey = "Speed_dial_hotkey_04";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_04_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_04_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton5 = viewFragment.findViewById(R.id.ib_num_5);
        imageButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(5);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "5");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton5.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 5 uses the "_05" keys, with the stored name as fallback when no contact
                // matches.
                String speedDialKey = "Speed_dial_hotkey_05";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_05_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_05_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton6 = viewFragment.findViewById(R.id.ib_num_6);
        imageButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(6);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "6");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton6.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 6 uses the "_06" keys.
                String speedDialKey = "Speed_dial_hotkey_06";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_06_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_06_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton7 = viewFragment.findViewById(R.id.ib_num_7);
        imageButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(7);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "7");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton7.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 7 uses the "_07" keys.
                String speedDialKey = "Speed_dial_hotkey_07";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_07_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_07_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton8 = viewFragment.findViewById(R.id.ib_num_8);
        imageButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(8);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "8");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton8.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 8 uses the "_08" keys.
                String speedDialKey = "Speed_dial_hotkey_08";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_08_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_08_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                        }
                    });
                }
                return true;
            }
        });

        imageButton9 = viewFragment.findViewById(R.id.ib_num_9);
        imageButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(9);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "9");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        imageButton9.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                // Key 9 uses the "_09" keys.
                String speedDialKey = "Speed_dial_hotkey_09";
                String speedDialValue = ma.getString(R.string.default_speed_dial_hotkey);
                String db_name = sharedPref.getString(speedDialKey, speedDialValue);
                sharedPref.getString("Speed_dial_hotkey_09_name", "");
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(db_name.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)) ? "" : db_name);
                ma.retrieveContactName(strPhoneNumber).length();
                String strDisplayName = ma.retrieveContactName(strPhoneNumber);
                if (strDisplayName.length() == 0) {
                    strDisplayName = sharedPref.getString("Speed_dial_hotkey_09_name", "");
                }
                if (strPhoneNumber.length() >= 1) {
                    setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber));
                    setTextView_phoneName(strDisplayName);
                    imageButtonCall.performClick();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;
                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                            ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ft2.add(R.id.nav_host_fragment, speedDialListFragment, ma.getString(R.string.title_speed_dial_list));
                            ft2.addToBackStack(null);
                            ft2.commitAllowingStateLoss();
                            // For key 9 the field is cleared inside the posted block after the
                            // list transaction is committed, not before posting as on keys 1 to 8.
                            textViewPhoneNumber.setText("");
                            textViewPhoneName.setText("");
                        }
                    });
                }
                return true;
            }
        });

        imageButtonStar = viewFragment.findViewById(R.id.ib_num_star);
        imageButtonStar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                // The tone code follows the key: digits pass their own value, star passes 10 and
                // pound passes 11.
                doVibrationAndTone(10);
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "*");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        // Long press on star appends a pause (",") for an extension
        imageButtonStar.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                doVibrationAndTone(10);
                // The comma is appended to the stripped text. stripSeparators keeps dialable
                // characters such as ',', '*', '#' and '+', so a pause already in the field stays
                // and a second long press adds another one.
                String result = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + ",";
                String result1 = Lf_PhoneFormat.number(result);
                textViewPhoneNumber.setText(result1);
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                // For result "212," split returns ["212"], because Java drops trailing empty
                // strings, so the name lookup sees "212". For result "," alone split returns an
                // empty array. items[0] then throws, and the catch leaves phoneNumber as "".
                String[] items = result.split(",");
                String phoneNumber = "";
                try {
                    phoneNumber = items[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name lookup uses only the part before the first comma, so a pause and
                // extension digits do not stop a contact match.
                textViewPhoneName.setText(ma.retrieveContactName(phoneNumber));
                displayEnableDisableAddContact();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }
        });
        imageButton0 = viewFragment.findViewById(R.id.ib_num_0);
        imageButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(0);
                // Zero is appended like any other digit; "+" comes only from the long press.
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "0");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        // Long press on zero appends "+"
        imageButton0.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;
                doVibrationAndTone(0);
                // "+" is appended after whatever is already typed, not put in front. On an empty
                // field the result is just "+".
                String result = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "+";
                String result1 = Lf_PhoneFormat.number(result);
                textViewPhoneNumber.setText(result1);
                // Unlike the star key, the name lookup here uses the formatted text.
                textViewPhoneName.setText(ma.retrieveContactName(result1));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }
        });
        imageButtonPound = viewFragment.findViewById(R.id.ib_num_pound);
        imageButtonPound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) return;
                doVibrationAndTone(11);
                // '#' survives stripSeparators, so it stays in the number and in the feature codes
                // built from it.
                String result = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()) + "#");
                textViewPhoneNumber.setText(result);
                textViewPhoneName.setText(ma.retrieveContactName(result));
                textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
                displayEnableDisableAddContact();
            }
        });
        // A long press on pound is consumed with no effect. Returning true also stops the click
        // from firing on release, so holding # does not append it.
        imageButtonPound.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (getActivity() == null) return true;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }
        });

        imageButtonAddContact = viewFragment.findViewById(R.id.ib_add_contact);
        imageButtonAddContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() == null) return;
                if (textViewPhoneNumber.getText() == null) return;
                // Add contact does nothing on an empty field.
                if (textViewPhoneNumber.getText().length() == 0) return;
                doVibrationAndTone(15);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The insert action with the raw-contact type opens the system's
                        // new-contact form. The user finishes saving there.
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        // The form gets the stripped number, so any pause and extension the field
                        // holds go in as well, typed as mobile.
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()));
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        getActivity().startActivity(intent);
                    }
                });
            }
        });

        imageButtonCall = viewFragment.findViewById(R.id.ib_call);
        imageButtonCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() == null) return;
                final MainActivity ma = (MainActivity) getActivity();
                if (ma == null)
                    return;

                // mipxEventDocDisconnected is reset on every press, before any check can return.
                myApp.mipxEventDocDisconnected = 0;

                String strPhoneNumber = "";
                if (textViewPhoneNumber.getText() == null) return;

                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null) {
                    // While the core reports one or more calls, the call button is ignored unless
                    // it is in its "StartCall" reset state, so a second press cannot start another call.
                    if (LinphoneManager.getLc().getCallsNb() >= 1 && !"StartCall".equals(imageButtonCall.getTag())) {
                        Log.cwd(TAG, "20210818 - LinphoneManager.getLc().getCallsNb() >= 1");
                        return;
                    }
                }

                try {
                    // A tag of "StartCall" turns the button into a reset. The keypad and call
                    // fields on myApp are cleared, any calls are ended, and the press returns
                    // without dialing. An exception here is only logged, and the press then
                    // carries on to the dialing code.
                    if (imageButtonCall.getTag() != null) {
                        if (imageButtonCall.getTag().equals("StartCall")) {
                            displayProgressBar(false);
                            // The reset clears both text views before the myApp fields. The
                            // watcher therefore sees an empty field and shows the paste behaviour
                            // again.
                            textViewPhoneName.setText("");
                            textViewPhoneNumber.setText("");
                            myApp.keypadTextViewPhoneName = "";
                            myApp.keypadTextViewPhoneNumber = "";
                            // callType 0 and the emptied numbers mark that no outgoing call is
                            // being prepared.
                            myApp.callType = 0;
                            myApp.voicePhoneNumber = "";
                            myApp.incomingNumber_orig = "";
                            myApp.docUserNumber = "";
                            myApp.contactsPhoneNumber = "";
                            myApp.name = "";
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                if (LinphoneManager.getLc().getCallsNb() >= 1) {
                                    // All calls are ended only when the core still exists and
                                    // reports at least one call.
                                    LinphoneManager.getLc().terminateAllCalls();
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Separators are stripped, but ',', '*', '#' and '+' stay. The feature codes, the
                // extension split and the voicemail "#" check below rely on that.
                strPhoneNumber = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());


                if (strPhoneNumber.length() == 0) {
                    // On an empty field, if the last keypad number ends with the test-call digits,
                    // the full test-call number is used again.
                    if (myApp.keypadTextViewPhoneNumber.endsWith("5555550100")) {
                        strPhoneNumber = "+15555550100";
                    }
                }

                Log.d(TAG, "20230306 01 - textViewPhoneNumber.getText().toString(): " + textViewPhoneNumber.getText().toString());

                // The field can show the test-call label instead of digits. The label is matched
                // ignoring case and is mapped to the test-call number.
                if (textViewPhoneNumber.getText().toString().equalsIgnoreCase("SelvaLor Test Call")) {
                    strPhoneNumber = "+15555550100";
                }

                Log.d(TAG, "20230306 01 - strPhoneNumber: " + strPhoneNumber);

                // A "," separates the number from the extension digits
                if (strPhoneNumber.length() >= 1) {
                    if (textViewPhoneNumber.getText().toString().contains(",")) {
                        // Only the text before the first comma is dialed. The field is then
                        // rewritten with that part alone, so the extension is no longer shown once
                        // dialing goes on. The extension lives only in keypadExtendNumber.
                        String[] items = textViewPhoneNumber.getText().toString().split(",");
                        String phoneNumber = items[0];
                        // The extension keeps its leading comma, because the substring starts
                        // right after the number part. For a field reading "2125550100,12" the
                        // number is "2125550100" and keypadExtendNumber becomes ",12". The comma
                        // is carried over, not dropped.
                        String ext = textViewPhoneNumber.getText().toString().substring(phoneNumber.length());
                        myApp.keypadExtendNumber = ext;
                        textViewPhoneNumber.setText(Lf_PhoneFormat.number(phoneNumber));
                        // From here strPhoneNumber is the number part exactly as shown in the
                        // field, including any formatting, not the stripped form computed earlier.
                        // Later code strips the field text again before it dials.
                        strPhoneNumber = phoneNumber;
                    } else {
                        // Without a comma the extension is cleared. A value left over from an
                        // earlier call is never reused for a number typed without one.
                        myApp.keypadExtendNumber = "";
                    }
                }


                // An empty field is filled with the most recent call
                if (textViewPhoneNumber.getText().length() == 0) {
                    if (myApp.keypadTextViewPhoneNumber.endsWith("5555550100")) {
                        strPhoneNumber = "+15555550100";
                    } else {
                        // With an empty recents list the press does nothing at all.
                        if (myApp.recentsListItemsArrayList.size() >= 1) {
                            RecentsListItems item = myApp.recentsListItemsArrayList.get(0);
                            // Flag3 decides which number is used. Null, empty or "System" means
                            // the entry's phone number; any other value is itself stripped and
                            // used as the number.
                            if (item.getFlag3() != null) {
                                if (item.getFlag3().equalsIgnoreCase("System")) {
                                    textViewPhoneNumber.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                                    textViewPhoneName.setText(ma.retrieveContactName(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                                } else if (item.getFlag3().length() == 0) {
                                    textViewPhoneNumber.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                                    textViewPhoneName.setText(ma.retrieveContactName(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                                } else if (item.getFlag3().length() >= 1) {
                                    textViewPhoneNumber.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(item.getFlag3())));
                                    textViewPhoneName.setText(ma.retrieveContactName(PhoneNumberUtils.stripSeparators(item.getFlag3())));
                                }
                            } else {
                                textViewPhoneNumber.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                                textViewPhoneName.setText(ma.retrieveContactName(PhoneNumberUtils.stripSeparators(item.getPhoneNumber())));
                            }
                        }
                        return;
                    }
                }

                // Feature codes must match exactly, so any extra character makes the input count
                // as a number to dial. Each code clears the field and returns before any network
                // or registration check.
                if (strPhoneNumber.equalsIgnoreCase("*0000*")) {
                    // "*0000*" shows the list of user feature codes.
                    ma.displayAlertUserFeatureCodes();
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.equalsIgnoreCase("*0001*")) {
                    // "*0001*" turns log collection on, and "*0002*" below turns it off and mails
                    // what was collected.
                    LinphoneCoreFactory.instance().enableLogCollection(true);
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.equalsIgnoreCase("*0002*")) {
                    LinphoneCoreFactory.instance().enableLogCollection(false);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                            Locale.getDefault());
                    try {
                        StringBuilder sb = new StringBuilder();
                        Context context = getActivity();
                        // openFileInput throws if linphone1.log does not exist. The Throwable
                        // catch then shows the error text in a toast, nothing is sent, and the
                        // field is still cleared below.
                        FileInputStream fis = context.openFileInput("linphone1.log");
                        // getExternalFilesDir returns null when shared storage is unavailable. The
                        // resulting exception also ends in the toast.
                        String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "linphone1.log";
                        File file = new File(path);
                        Uri.fromFile(file);
                        // The subject is captionUserNumber, an underscore, and the local time in
                        // MM/dd/yyyy HH:mm:ss, so mails from one user can be told apart by time.
                        String subject = myApp.captionUserNumber + "_" + simpleDateFormat.format(new Date());
                        String title = "Debugging Log";
                        String content = title + "\n" + file.getAbsolutePath() + "\n\n";
                        try (BufferedReader buf = new BufferedReader(new InputStreamReader(fis))) {
                            String line;
                            while ((line = buf.readLine()) != null) {
                                sb.append(line).append('\n');
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (file.exists()) {
                            Log.linphone(TAG, "20210126 - file exists");
                            // The external copy is deleted. Its path appears in the mail body only
                            // as text; nothing is attached.
                            file.delete();
                        }

                        FileOutputStream outputStream;
                        // openFileOutput in MODE_PRIVATE replaces the file, so the internal log
                        // starts again with a single newline after its text has been copied into
                        // the mail.
                        outputStream = context.openFileOutput("linphone1.log", Context.MODE_PRIVATE);
                        outputStream.write(("\n").getBytes());
                        // The whole log becomes the mail body under the title and path lines.
                        content = content + "\n\n" + sb;
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        emailIntent.setType("text/*");
                        // The recipient array holds one empty string, so the user enters the
                        // address in the mail app.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                    } catch (Throwable t) {
                        Toast.makeText(getActivity(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                    }
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.equalsIgnoreCase("*0003*")) {
                    // "*0003*" only clears the field and the name.
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.equalsIgnoreCase("*00051*")) {
                    // "*00051*" sets and "*00052*" clears CCM_WITHOUT_WIFI. The single-path call
                    // code reads this flag later.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("CCM_WITHOUT_WIFI", true);
                    editor.apply();
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.equalsIgnoreCase("*00052*")) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("CCM_WITHOUT_WIFI", false);
                    editor.apply();
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else if (strPhoneNumber.startsWith("#9449#")) {
                    // Developer feature codes
                    String strPhoneNumber1 = strPhoneNumber.substring(6, strPhoneNumber.length());
                    Log.d("20200903", "strPhoneNumber1: " + strPhoneNumber1);
                    // Developer codes are the six-character prefix, a two-digit group and "#",
                    // then a two-digit subcode. For example "#9449#04#01" gives strPhoneNumber1
                    // "04#01" and strPhoneNumber2 "01". Matching uses startsWith, so extra
                    // trailing digits are ignored.
                    if (strPhoneNumber1.startsWith("00#")) {
                        // The "#" and the digits survive because stripSeparators keeps '#' and
                        // '*'. A formatted field still yields the exact code.
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        if (strPhoneNumber2.startsWith("00")) {
                            ma.displayAlertDeveloperFeatureCodes();
                        } else if (strPhoneNumber2.startsWith("01")) {
                            // Account registration and the simulated incoming call need API 26
                            // here. On older devices "00#01" only clears the field.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // After 2000 ms the app's phone account is registered and an
                                // incoming call from a fixed test address is reported. On any
                                // failure the user is sent to the phone account settings, and one
                                // manufacturer's devices get a specific telecom settings screen by
                                // component name.
                                ma.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TelecomManager telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);
                                            PhoneAccountHandle mPhoneAccountHandle = new PhoneAccountHandle(new ComponentName(ma.getApplicationContext(),
                                                    MyConnectionService.class), "SelvaLor");
                                            PhoneAccount account = PhoneAccount.builder(mPhoneAccountHandle, "SelvaLor")
                                                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER
                                                            | PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                                                    .build();
                                            telecomManager.registerPhoneAccount(account);

                                            Bundle callInfo = new Bundle();
                                            Uri address = Uri.fromParts(PhoneAccount.SCHEME_TEL, "+1 234-567-8912", null);
                                            callInfo.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
                                            callInfo.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, address);
                                            callInfo.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mPhoneAccountHandle);
                                            telecomManager.addNewIncomingCall(mPhoneAccountHandle, callInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            if (manufacturer.equalsIgnoreCase("Samsung")) {
                                                Intent intent = new Intent();
                                                intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                                                ma.startActivity(intent);
                                            } else {
                                                ma.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
                                            }
                                        }
                                    }
                                }, 2000);
                            }
                        } else if (strPhoneNumber2.startsWith("02")) {
                            Log.cwd(TAG, "20230520 01 l:2340 connectionService: " + myApp.connectionService);
                            Log.cwd(TAG, "20230508 03 - myApp.connectionService : " + myApp.connectionService);
                            // This runs only with connectionService set to 1 and on API 26 or
                            // later. docUserNumber is overwritten before the account is
                            // registered, and placeCall is skipped without CALL_PHONE.
                            if (myApp.connectionService == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    try {
                                        TelecomManager telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);
                                        PhoneAccountHandle mPhoneAccountHandle = new PhoneAccountHandle(new ComponentName(ma.getApplicationContext(),
                                                MyConnectionService.class), "SelvaLor");
                                        PhoneAccount account = PhoneAccount.builder(mPhoneAccountHandle, "SelvaLor")
                                                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER
                                                        | PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                                                .build();
                                        // docUserNumber is set before the account is registered,
                                        // and it stays set even if placing the call fails.
                                        myApp.docUserNumber = "8005550199";
                                        telecomManager.registerPhoneAccount(account);

                                        Bundle extras = new Bundle();
                                        Uri telUri = Uri.fromParts(PhoneAccount.SCHEME_TEL, myApp.docUserNumber, null);
                                        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, telUri);
                                        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mPhoneAccountHandle);
                                        if (ActivityCompat.checkSelfPermission(ma, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                            telecomManager.placeCall(telUri, extras);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String manufacturer = android.os.Build.MANUFACTURER;
                                        if (manufacturer.equalsIgnoreCase("Samsung")) {
                                            Intent intent = new Intent();
                                            intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                                            ma.startActivity(intent);
                                        } else {
                                            ma.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
                                        }
                                    }
                                }
                            }
                        } else if (strPhoneNumber2.startsWith("03")) {
                            AudioManager am = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
                            if (am != null) {
                                // The Bluetooth manager is torn down and set up again only when
                                // LinphoneService is ready. Without an AudioManager nothing
                                // happens.
                                if (LinphoneService.isReady()) {
                                    Log.cwd(TAG, "20230520 BT: destory/init l:2439");
                                    LinphoneService.instance().mBluetoothManager.destroy();
                                    LinphoneService.instance().mBluetoothManager.initBluetooth();
                                }
                            }
                        } else if (strPhoneNumber2.startsWith("04")) {
                            AudioManager am = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
                            if (am != null) {
                                // Mode 0 is AudioManager.MODE_NORMAL, which leaves any call or
                                // communication audio mode.
                                am.setMode(0);
                            }
                        } else if (strPhoneNumber2.startsWith("05")) {
                        }
                    } else if (strPhoneNumber1.startsWith("04#")) {
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        Log.d("20200903", "strPhoneNumber2: " + strPhoneNumber2);
                        if (strPhoneNumber2.startsWith("00")) {
                            // "04#00" and "04#01" switch the registration, proxy and WCTSS hosts
                            // to one host set. Only the registration host is written to
                            // preferences.
                            myApp.TCP_REGISTRATION_SERVER_DNS = "reg.vendor.example";
                            myApp.TCP_PROXY_SERVER_IP = "reg.vendor.example";
                            myApp.TCP_WCTSS_SERVER_IP = "reg.vendor.example";
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("KEY_REGISTRATION_SERVER_DNS", myApp.TCP_REGISTRATION_SERVER_DNS);
                            editor.apply();
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                // The NAT policy changes only when the core exists: STUN on, and
                                // ICE, TURN and UPnP off. The STUN host follows the registration
                                // host, and the first STUN host is used for anything unmatched or
                                // on error.
                                LinphoneNatPolicy natPolicy = LinphoneManager.getLc().getNatPolicy();
                                natPolicy.enableStun(true);
                                natPolicy.enableIce(false);
                                natPolicy.enableTurn(false);
                                natPolicy.enableUpnp(false);
                                try {
                                    if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")) {
                                        natPolicy.setStunServer("stun.sip.vendor.example");
                                    } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
                                        natPolicy.setStunServer("stun-tb.sip.vendor.example");
                                    } else {
                                        natPolicy.setStunServer("stun.sip.vendor.example");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    natPolicy.setStunServer("stun.sip.vendor.example");
                                }
                                LinphoneManager.getLc().setNatPolicy(natPolicy);
                            }

                            // After 300 ms a new TcpAppControl replaces any existing one, since
                            // both branches create one, and the refresh action is sent through it.
                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TcpAppControl tcpAppControl;
                                    if (myApp.getTcpAppControl() == null) {
                                        tcpAppControl = new TcpAppControl(ma);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    } else {
                                        tcpAppControl = new TcpAppControl(ma);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    }
                                    try {
                                        myApp.action = ParameterID.MIPX_APP_ACTION_REFRESH;
                                        tcpAppControl.ready_TCP_APP_CONTROL();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The server type label is cleared once the refresh has been
                                    // started.
                                    textViewServerType.setText("");
                                }
                            }, 300);
                        } else if (strPhoneNumber2.startsWith("01")) {
                            myApp.TCP_REGISTRATION_SERVER_DNS = "regtb.vendor.example";
                            myApp.TCP_PROXY_SERVER_IP = "regtb.vendor.example";
                            myApp.TCP_WCTSS_SERVER_IP = "regtb.vendor.example";
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("KEY_REGISTRATION_SERVER_DNS", myApp.TCP_REGISTRATION_SERVER_DNS);
                            editor.apply();
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneNatPolicy natPolicy = LinphoneManager.getLc().getNatPolicy();
                                natPolicy.enableStun(true);
                                natPolicy.enableIce(false);
                                natPolicy.enableTurn(false);
                                natPolicy.enableUpnp(false);
                                try {
                                    if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")) {
                                        natPolicy.setStunServer("stun.sip.vendor.example");
                                    } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
                                        natPolicy.setStunServer("stun-tb.sip.vendor.example");
                                    } else {
                                        natPolicy.setStunServer("stun.sip.vendor.example");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    natPolicy.setStunServer("stun.sip.vendor.example");
                                }
                                LinphoneManager.getLc().setNatPolicy(natPolicy);
                            }
                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TcpAppControl tcpAppControl;
                                    if (myApp.getTcpAppControl() == null) {
                                        tcpAppControl = new TcpAppControl(ma);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    } else {
                                        tcpAppControl = new TcpAppControl(ma);
                                        myApp.setTcpAppControl(tcpAppControl);
                                    }
                                    try {
                                        myApp.action = ParameterID.MIPX_APP_ACTION_REFRESH;
                                        tcpAppControl.ready_TCP_APP_CONTROL();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    textViewServerType.setText("");
                                }
                            }, 300);
                        }
                    } else if (strPhoneNumber1.startsWith("05#")) {
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        if (strPhoneNumber2.startsWith("00")) {
                        } else if (strPhoneNumber2.startsWith("01")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // featureType and featureValue are set on myApp and
                                            // also passed directly to ready_TCP_FEATURE_CTRL. The
                                            // TcpFeatureCtrl instance is created only when none
                                            // exists yet.
                                            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_QUERYS;
                                            // The query string is passed to the feature control
                                            // unchanged.
                                            myApp.featureValue = "QUERY;1;2;3;4;6;7;8;10;13";
                                            TcpFeatureCtrl tcpCtrl = myApp.getTcpFeatureCtrl();
                                            if (tcpCtrl == null) {
                                                tcpCtrl = new TcpFeatureCtrl(ma);
                                                myApp.setTcpFeatureCtrl(tcpCtrl);
                                            }
                                            try {
                                                tcpCtrl.ready_TCP_FEATURE_CTRL(myApp.featureType, myApp.featureValue);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (java.lang.Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("51")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // "05#51" turns on the recents tab's red dot, and "05#55"
                                        // shows the stored RECENTS_MISSED_CALL_FLAG in a toast.
                                        ma.displayRecentsTabRedDot(true);
                                        Log.cwd(TAG, "20220616 099 003 - bRecentsMissedCallFlag : true");
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("55")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    public void run() {
                                        boolean bRecentsMissedCallFlag = sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false);
                                        Toast.makeText(ma, "RECENTS_MISSED_CALL_FLAG : " + bRecentsMissedCallFlag, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else if (strPhoneNumber1.startsWith("06#")) {
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        if (strPhoneNumber2.startsWith("00")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The "06#NN" codes add one onboarding, test-call or
                                        // call-forwarding screen on top of the keypad with a
                                        // back-stack entry, so Back returns to the keypad.
                                        SplashScreenFragment splashScreenFragment = new SplashScreenFragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, splashScreenFragment, "splash_screen");
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("02")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.cwd(TAG, "20221121 01 02 new NewOnboardingPage002Fragment()");
                                        NewOnboardingPage002Fragment newOnboardingPage002Fragment = new NewOnboardingPage002Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage002Fragment, ma.getString(R.string.title_new_onboarding_page002));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("03")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage003Fragment newOnboardingPage003Fragment = new NewOnboardingPage003Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage003Fragment, ma.getString(R.string.title_new_onboarding_page003));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("14")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage014Fragment newOnboardingPage014Fragment = new NewOnboardingPage014Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage014Fragment, ma.getString(R.string.title_new_onboarding_page014));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("15")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage015Fragment newOnboardingPage015Fragment = new NewOnboardingPage015Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage015Fragment, ma.getString(R.string.title_new_onboarding_page015));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("18")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage018Fragment newOnboardingPage018Fragment = new NewOnboardingPage018Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage018Fragment, ma.getString(R.string.title_new_onboarding_page018));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("19")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage019Fragment newOnboardingPage019Fragment = new NewOnboardingPage019Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage019Fragment, ma.getString(R.string.title_new_onboarding_page019));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("21")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewTestCallTryFragment newTestCallTryFragment = new NewTestCallTryFragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newTestCallTryFragment, ma.getString(R.string.title_new_test_call_try));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("33")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingsCallForwardingPage003Fragment settingsCallForwardingPage003Fragment = new SettingsCallForwardingPage003Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, settingsCallForwardingPage003Fragment, ma.getString(R.string.title_settings_call_forwarding_page_003));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("36")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingsCallForwardingPage006WebviewFragment settingsCallForwardingPage006WebviewFragment = new SettingsCallForwardingPage006WebviewFragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, settingsCallForwardingPage006WebviewFragment, ma.getString(R.string.title_settings_call_forwarding_page_006));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    } else if (strPhoneNumber1.startsWith("07#")) {
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        Log.d("20200903", "strPhoneNumber2: " + strPhoneNumber2);
                        if (strPhoneNumber2.startsWith("00")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // "07#00" opens IncomingCallActivity directly, with no
                                        // call data prepared.
                                        Intent intent = new Intent(getActivity(), IncomingCallActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("01")) {
                            if (ma != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.cwd(TAG, "20221121 01 03 new NewOnboardingPage002Fragment()");
                                        NewOnboardingPage002Fragment newOnboardingPage002Fragment = new NewOnboardingPage002Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage002Fragment, ma.getString(R.string.title_new_onboarding_page002));
                                        // Unlike the "06#02" route, this commit adds no back-stack
                                        // entry.
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("02")) {
                            if (ma != null) {
                                // docUserNumber is set to the user's own number and caption to a
                                // marker text before the screen opens.
                                myApp.docUserNumber = myApp.originalMyPhoneNumber;
                                myApp.caption = "Display LiveCaptionView : TEST";
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LiveCaptionViewFragment liveCaptionViewFragment = new LiveCaptionViewFragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, liveCaptionViewFragment, ma.getString(R.string.title_live_caption_view));
                                        // commitNowAllowingStateLoss runs the transaction at once
                                        // instead of queueing it. commitNow cannot be combined
                                        // with addToBackStack, so there is no back-stack entry.
                                        ft2.commitNowAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("03")) {
                            if (ma != null) {
                                myApp.docUserNumber = myApp.originalMyPhoneNumber;
                                myApp.caption = "Display OnBoarding : TEST";
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewOnboardingPage004Fragment newOnboardingPage004Fragment = new NewOnboardingPage004Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, newOnboardingPage004Fragment, ma.getString(R.string.title_new_onboarding_page004));
                                        ft2.commitNowAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("04")) {
                            // Fills the recents table with test rows
                            if (myApp != null) {
                                DBAdapter myDbAdapter = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
                                myDbAdapter.open();
                                String longAppendCaptionData = "";
                                for (int i = 0; i < 1000; i++) {
                                    // Each chunk is a four-digit counter, a dot and the alphabet,
                                    // 31 characters in all; i = 7 gives
                                    // "0007.abcdefghijklmnopqrstuvwxyz". The 1000 chunks add up to
                                    // a 31,000-character caption, stored unchanged on every row.
                                    String strTemp = String.format(Locale.getDefault(), "%04d", i) + ".abcdefghijklmnopqrstuvwxyz";
                                    longAppendCaptionData += strTemp;
                                }

                                // The loop runs for i = 1 to 98, so 98 rows are inserted, with
                                // call indexes "12101" to "12198".
                                for (int i = 1; i < 99; i++) {
                                    ContentValues contentValues = new ContentValues();
                                    Long tempDateTimeStart = new Date().getTime();
                                    contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_OB);
                                    // Every test row uses the same number and type. Only the name
                                    // suffix, the times and the call index change with i.
                                    contentValues.put("h_callPhoneNumber", "9811231234");
                                    contentValues.put("h_callPhoneName", "SelvaLor Test : " + i);
                                    // Times are in milliseconds. Row i starts 11,880 − 60·i ms
                                    // before now and ends 7,200,000 ms (two hours) after its
                                    // start. Row 1 starts 11,820 ms back; row 98 starts 6,000 ms
                                    // back.
                                    contentValues.put("h_callStartTime", tempDateTimeStart - 11880 + i * 60);
                                    contentValues.put("h_callEndTime", tempDateTimeStart - 11880 + (i * 60 + 7200000));
                                    contentValues.put("h_caption", longAppendCaptionData);
                                    contentValues.put("h_keep_flag", 0);
                                    contentValues.put("h_callIndex", String.valueOf(i + 12100));
                                    contentValues.put("h_flag1", 0);
                                    contentValues.put("h_flag2", 0L);
                                    contentValues.put("h_flag3", "");
                                    myDbAdapter.insertTable(contentValues);
                                }
                                myDbAdapter.close();
                                // The in-memory recents list is cleared and reloaded only when the
                                // recents screen exists. The adapter refresh is posted separately
                                // whenever an adapter is set.
                                RecentsFragment recentsFragment = (RecentsFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_recents));
                                if (recentsFragment != null) {
                                    if (myApp.recentsListItemsArrayList != null)
                                        myApp.recentsListItemsArrayList.clear();
                                    ma.reloadBackupSqlite();
                                }
                                if (myApp.adapter_recents != null) {
                                    ma.runOnUiThread(new Runnable() {
                                        public void run() {
                                            myApp.adapter_recents.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        } else if (strPhoneNumber2.startsWith("05")) {
                            if (myApp != null) {
                                DBAdapter myDbAdapter = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
                                myDbAdapter.open();
                                String longAppendCaptionData = "";
                                // This is the larger variant: 500 chunks make a 15,500-character
                                // caption. Rows run from i = 1 to 998 (998 rows), and start
                                // offsets are measured from 119,880 ms.
                                for (int i = 0; i < 500; i++) {
                                    String strTemp = String.format(Locale.getDefault(), "%04d", i) + ".abcdefghijklmnopqrstuvwxyz";
                                    longAppendCaptionData += strTemp;
                                }

                                for (int i = 1; i < 999; i++) {
                                    ContentValues contentValues = new ContentValues();
                                    Long tempDateTimeStart = new Date().getTime();
                                    contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_OB);
                                    contentValues.put("h_callPhoneNumber", "9811231234");
                                    contentValues.put("h_callPhoneName", "SelvaLor Test : " + i);
                                    // Row 1 here starts 119,820 ms before now and row 998 starts
                                    // 60 ms after now. Each still ends two hours after its start.
                                    contentValues.put("h_callStartTime", tempDateTimeStart - 119880 + i * 60);
                                    contentValues.put("h_callEndTime", tempDateTimeStart - 119880 + (i * 60 + 7200000));
                                    contentValues.put("h_caption", longAppendCaptionData);
                                    contentValues.put("h_keep_flag", 0);
                                    contentValues.put("h_callIndex", String.valueOf(i + 12100));
                                    contentValues.put("h_flag1", 0);
                                    contentValues.put("h_flag2", 0L);
                                    contentValues.put("h_flag3", "");
                                    myDbAdapter.insertTable(contentValues);
                                }
                                myDbAdapter.close();
                                RecentsFragment recentsFragment = (RecentsFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_recents));
                                if (recentsFragment != null) {
                                    myApp.recentsListItemsArrayList.clear();
                                    ma.reloadBackupSqlite();
                                }
                                if (myApp.adapter_recents != null) {
                                    ma.runOnUiThread(new Runnable() {
                                        public void run() {
                                            myApp.adapter_recents.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        } else if (strPhoneNumber2.startsWith("06")) {
                        } else if (strPhoneNumber2.startsWith("07")) {
                            // "07#07" and "07#08" flip the TB and CS socket SSL flags and save the
                            // new value right away.
                            if (myApp.tbSocketSslUseFlag) {
                                myApp.tbSocketSslUseFlag = false;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("KEY_TB_SOCKET_SSL_USE_FLAG", myApp.tbSocketSslUseFlag);
                                editor.apply();
                            } else {
                                myApp.tbSocketSslUseFlag = true;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("KEY_TB_SOCKET_SSL_USE_FLAG", myApp.tbSocketSslUseFlag);
                                editor.apply();
                            }
                        } else if (strPhoneNumber2.startsWith("08")) {
                            if (myApp.csSocketSslUseFlag) {
                                myApp.csSocketSslUseFlag = false;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("KEY_CS_SOCKET_SSL_USE_FLAG", myApp.csSocketSslUseFlag);
                                editor.apply();
                            } else {
                                myApp.csSocketSslUseFlag = true;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("KEY_CS_SOCKET_SSL_USE_FLAG", myApp.csSocketSslUseFlag);
                                editor.apply();
                            }
                        } else if (strPhoneNumber2.startsWith("09")) {
                            if (ma != null) {
                                myApp.docUserNumber = myApp.originalMyPhoneNumber;
                                myApp.caption = "Display Update Introduction : TEST";
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateIntroduction00Fragment updateIntroduction00Fragment = new UpdateIntroduction00Fragment();
                                        FragmentTransaction ft2 = ma.getSupportFragmentManager().beginTransaction();
                                        ft2.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ft2.add(R.id.nav_host_fragment, updateIntroduction00Fragment, ma.getString(R.string.title_update_introduction_00));
                                        ft2.addToBackStack(null);
                                        ft2.commitAllowingStateLoss();
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("10")) {
                            if (ma != null) {
                                myApp.docUserNumber = myApp.originalMyPhoneNumber;
                                myApp.caption = "Display IncomingCall UI : TEST";
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MainActivity.instance(), IncomingCallActivity.class);
                                        Log.cwd(TAG, "20210312 - 20210304 - IncomingCallActivity.class : l:3098");
                                        // This branch starts the activity through the fragment,
                                        // whereas "07#00" uses getActivity().
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else if (strPhoneNumber2.startsWith("11")) {
                        } else if (strPhoneNumber2.startsWith("12")) {
                            myApp.testAddRemoveContact = 1;
                            // "07#12" and "07#13" start the contact add and delete tasks with
                            // testAddRemoveContact set to 1.
                            new MyAddContactAsyncTask().execute();
                        } else if (strPhoneNumber2.startsWith("13")) {
                            myApp.testAddRemoveContact = 1;
                            new MyDeleteContactAsyncTask().execute();
                        } else if (strPhoneNumber2.startsWith("14")) {
                            // Adds 300 test contacts with random numbers
                            myApp.testAddRemoveContact = 1;
                            // "07#14" adds the contacts on a background thread. The progress bar
                            // is shown and hidden through the UI thread, testAddRemoveContact
                            // stays 1 until the loop ends, and ContactsFragment is refreshed
                            // afterwards.
                            Thread asyncThread = new Thread() {
                                public void run() {
                                    // k is the keypad fragment found by its tag. When it is absent
                                    // the progress bar is simply not shown.
                                    KeypadFragment k = (KeypadFragment) ma.getSupportFragmentManager()
                                            .findFragmentByTag(getString(R.string.title_keypad));
                                    if (k != null) {
                                        k.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                k.progressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    for (int aa = 0; aa < 300; aa++) {
                                        // Names run from the prefix plus "0000" to the prefix plus
                                        // "0299". The "07#15" code looks up exactly these names to
                                        // delete them again.
                                        String firstName = "Inno_" + String.format("%04d", aa);
                                        String mobile = null;
                                        Random rand = new Random();
                                        // The first digit is 2 to 9 (nextInt(8) + 2) and the other
                                        // nine are 0 to 9, which gives a ten-digit number that
                                        // never starts with 0 or 1.
                                        int digit0 = rand.nextInt(8) + 2;
                                        int digit1 = rand.nextInt(10);
                                        int digit2 = rand.nextInt(10);
                                        int digit3 = rand.nextInt(10);
                                        int digit4 = rand.nextInt(10);
                                        int digit5 = rand.nextInt(10);
                                        int digit6 = rand.nextInt(10);
                                        int digit7 = rand.nextInt(10);
                                        int digit8 = rand.nextInt(10);
                                        int digit9 = rand.nextInt(10);
                                        mobile = String.format("%d%d%d%d%d%d%d%d%d%d", digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9);
                                        Log.cwd(TAG, "20210808 Add Contact : " + firstName + ", " + mobile);
                                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                                        // rawContractInsertIndex is 0 because the list is new. The
                                        // name and phone rows refer back to the raw contact that
                                        // operation 0 inserts, so all three are created together
                                        // as one contact.
                                        int rawContractInsertIndex = ops.size();
                                        ops.add(ContentProviderOperation
                                                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                                                .build());
                                        ops.add(ContentProviderOperation
                                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContractInsertIndex)
                                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, firstName)
                                                .build());
                                        ops.add(ContentProviderOperation
                                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContractInsertIndex)
                                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                                                .build());
                                        try {
                                            ContentResolver mContentResolver = ma.getApplicationContext().getContentResolver();
                                            // Each contact is applied as its own batch. A failed
                                            // batch is logged, and the loop goes on with the next
                                            // name, so a run can end with fewer than 300 contacts.
                                            mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        } catch (OperationApplicationException e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    if (k != null) {
                                        k.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                k.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    // The flag drops back to 0 only after the whole loop, so it
                                    // stays 1 while contacts are still being written.
                                    myApp.testAddRemoveContact = 0;

                                    ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
                                    if (contactsFragment != null) {
                                        Log.cwd(TAG, "20210808 contactsFragment.updateContacts()");
                                        contactsFragment.updateContacts();
                                    }
                                }
                            };
                            asyncThread.start();
                        } else if (strPhoneNumber2.startsWith("15")) {
                            // Deletes the test contacts again
                            myApp.testAddRemoveContact = 1;
                            // "07#15" follows the same pattern as "07#14": progress bar, flag and
                            // contacts refresh around the delete loop.
                            Thread asyncThread = new Thread() {
                                public void run() {
                                    KeypadFragment k = (KeypadFragment) ma.getSupportFragmentManager()
                                            .findFragmentByTag(getString(R.string.title_keypad));
                                    if (k != null) {
                                        k.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                k.progressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    for (int aa = 0; aa < 300; aa++) {
                                        String strName = "Inno_";
                                        strName = strName + String.format("%04d", aa);
                                        ContentResolver myContentResolver = ma.getContentResolver();
                                        String[] myBindArg = new String[]{strName};
                                        // In a LIKE pattern "_" matches any single character, so
                                        // this query can also match names other than strName. The
                                        // equalsIgnoreCase check below limits deletion to the
                                        // exact name.
                                        Cursor myCursor =
                                                myContentResolver.query(
                                                        ContactsContract.Data.CONTENT_URI,
                                                        null,
                                                        ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                                                        myBindArg,
                                                        null);
                                        try {
                                            if (myCursor.moveToFirst()) {
                                                do {
                                                    String name = myCursor.getString(
                                                            myCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                                    if (name.equalsIgnoreCase(strName)) {
                                                        String lookupKey = myCursor.getString(myCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                                        // The delete goes through the contact's lookup URI,
                                                        // so it removes the whole contact, not only the
                                                        // matched data row.
                                                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                                        ma.getContentResolver().delete(uri, null, null);
                                                    }
                                                } while (myCursor.moveToNext());
                                            }
                                        } catch (Exception ex) {
                                            System.out.println(ex.getStackTrace());
                                        } finally {
                                            // The finally block closes the cursor even when
                                            // reading a row throws. The outer loop then moves on
                                            // to the next name.
                                            myCursor.close();
                                        }
                                    }
                                    if (k != null) {
                                        k.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                k.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    myApp.testAddRemoveContact = 0;

                                    ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
                                    if (contactsFragment != null) {
                                        Log.cwd(TAG, "20210808 contactsFragment.updateContacts()");
                                        contactsFragment.updateContacts();
                                    }
                                }
                            };
                            asyncThread.start();
                        } else if (strPhoneNumber2.startsWith("16")) {
                            // "07#16" throws an IllegalStateException out of the click handler, so
                            // the lines that clear the field are not reached.
                            throw new IllegalStateException("Firebase Crash Test");
                        } else if (strPhoneNumber2.startsWith("17")) {
                        }
                    } else if (strPhoneNumber1.startsWith("08#")) {
                        String strPhoneNumber2 = strPhoneNumber1.substring(3, strPhoneNumber1.length());
                        if (strPhoneNumber2.startsWith("00")) {
                            // "08#00" and "08#01" set displayDebug. "08#01" also appends a
                            // "Debugging Log" entry to the in-memory recents list.
                            myApp.displayDebug = 0;
                        } else if (strPhoneNumber2.startsWith("01")) {
                            myApp.displayDebug = 1;
                            if (MainActivity.instance() != null) {
                                Long dateTimeStart = new Date().getTime();
                                Long dateTimeEnd = new Date().getTime();
                                RecentsListItems tempRecentsListItems = new RecentsListItems(0L,
                                        "Debugging Log", "Debugging Log",
                                        dateTimeStart, dateTimeEnd,
                                        ParameterID.MIPX_CALL_TYPE_IB, "Debug Start\n\n", 0,
                                        0, "0", 0, 0L, "");
                                // The debug entry is appended at the end of the in-memory list and
                                // is not written to the recents table.
                                myApp.recentsListItemsArrayList.add(tempRecentsListItems);
                            }
                        } else if (strPhoneNumber2.startsWith("02")) {
                            // "08#02" sends the same log mail as "*0002*". Here the field is
                            // cleared by the shared code after the developer codes.
                            LinphoneCoreFactory.instance().enableLogCollection(false);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                                    Locale.getDefault());
                            try {
                                StringBuilder sb = new StringBuilder();
                                Context context = getActivity();
                                FileInputStream fis = context.openFileInput("linphone1.log");
                                String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "linphone1.log";
                                File file = new File(path);
                                Uri.fromFile(file);
                                String subject = myApp.captionUserNumber + "_" + simpleDateFormat.format(new Date());
                                String title = "Debugging Log";
                                String content = title + "\n" + file.getAbsolutePath() + "\n\n";
                                try (BufferedReader buf = new BufferedReader(new InputStreamReader(fis))) {
                                    String line;
                                    while ((line = buf.readLine()) != null) {
                                        sb.append(line).append('\n');
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (file.exists()) {
                                    Log.linphone(TAG, "20210126 - file exists");
                                    file.delete();
                                }

                                FileOutputStream outputStream;
                                outputStream = context.openFileOutput("linphone1.log", Context.MODE_PRIVATE);
                                outputStream.write(("\n").getBytes());
                                content = content + "\n\n" + sb;
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                emailIntent.setType("text/*");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
                                getActivity().startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                            } catch (Throwable t) {
                                Toast.makeText(getActivity(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else if (strPhoneNumber2.startsWith("03")) {
                            // "08#03" turns log collection on.
                            LinphoneCoreFactory.instance().enableLogCollection(true);
                        } else if (strPhoneNumber2.startsWith("04")) {
                        } else if (strPhoneNumber2.startsWith("05")) {
                            // "08#05" sends these strings over SmoothBluetooth one after another
                            // and shows the last command in a toast.
                            SmoothBluetooth mSmoothBluetooth = new SmoothBluetooth(getActivity());
                            mSmoothBluetooth.send("AT+BRSF=20\r");
                            mSmoothBluetooth.send("+CIEV:(callsetup=1)");
                            mSmoothBluetooth.send("RING");
                            mSmoothBluetooth.send("RING");
                            mSmoothBluetooth.send("RING");
                            mSmoothBluetooth.send("ATD7143334444;");
                            Toast.makeText(getActivity(), "ATD7143334444", Toast.LENGTH_SHORT).show();
                        } else if (strPhoneNumber2.startsWith("06")) {
                            // "08#06" throws a RuntimeException out of the handler, so the field
                            // is not cleared.
                            throw new RuntimeException("Test Crash");
                        }
                    }
                    // Every developer code except the two that throw ends here. The field is
                    // cleared and nothing is dialed, and the network, registration and call-state
                    // checks never run for these codes.
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                } else {
                    // Only connection types 1 and 2 may go on to the checks below. Any other type
                    // shows a dialog whose OK closes the whole task after 100 ms.
                    int siConnected = ma.getConnectionType(ma);
                    // Types 1 and 2 go on to the registration and call-state checks below.
                    if ((siConnected == 1) || (siConnected == 2)) {
                    } else {
                        AlertDialog.Builder dialog_unsupported_data_network_builder;
                        // API 21 uses the platform Material alert theme, API 22 and later use
                        // AlertDialogStyle1, and older versions the default theme. The same
                        // three-way choice is repeated for the dialogs below.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            dialog_unsupported_data_network_builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            dialog_unsupported_data_network_builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            dialog_unsupported_data_network_builder = new AlertDialog.Builder(ma);
                        }
                        dialog_unsupported_data_network_builder.setMessage(getString(R.string.dialog_unsupported_data_network) + "\n" + getString(R.string.dialog_please_turn_on_wifi) + "\n");
                        dialog_unsupported_data_network_builder.setTitle(getString(R.string.app_name));
                        dialog_unsupported_data_network_builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        myApp.trunOnWiFiDialog101 = null;
                                        final MainActivity ma = MainActivity.instance();
                                        if (ma != null) {
                                            ma.mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final MainActivity ma = MainActivity.instance();
                                                    if (ma != null) {
                                                        // finishAffinity finishes this activity and every
                                                        // activity below it in the same task.
                                                        ActivityCompat.finishAffinity(ma);
                                                        Log.cwd(TAG, "20220927 09 - ma.finish() - 01");
                                                    }
                                                }
                                            }, 100);
                                        }
                                    }
                                });
                        // myApp.trunOnWiFiDialog101 holds the dialog while it is showing, so
                        // repeated presses do not stack a second copy. OK clears it again.
                        if ((myApp.trunOnWiFiDialog101 == null) || (myApp.trunOnWiFiDialog101.isShowing() == false)) {
                            try {
                                AlertDialog dlg = dialog_unsupported_data_network_builder.create();
                                myApp.trunOnWiFiDialog101 = dlg;
                                final Window window = dlg.getWindow();
                                if (window != null) {
                                    window.setGravity(Gravity.CENTER);
                                }
                                dlg.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                }

                // Without APP_ACTION_REGISTER the call is refused with a registration-failure
                // dialog, and its OK opens a second dialog asking whether to retry.
                if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
                    AlertDialog.Builder dialog;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        dialog = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                    } else {
                        dialog = new AlertDialog.Builder(ma);
                    }

                    dialog.setMessage(getString(R.string.registation_failure));
                    dialog.setTitle(getString(R.string.app_name));
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder retryDialog;
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                retryDialog = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                retryDialog = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                            } else {
                                retryDialog = new AlertDialog.Builder(ma);
                            }
                            retryDialog.setTitle(getString(R.string.dialog_retry_registration_title));
                            retryDialog.setMessage(getString(R.string.dialog_retry_registration_message));
                            retryDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final MainActivity ma = MainActivity.instance();
                                    if (ma != null) {
                                        ma.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Yes resets the saved registration:
                                                // CaptionUserNumber becomes "NONE",
                                                // APP_ACTION_REGISTER false and
                                                // ONLY_OUTBOUND_CALL_MODE true. After 200 ms a
                                                // refresh is then sent from a new thread through a
                                                // new TcpAppControl.
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("CaptionUserNumber", "NONE");
                                                editor.putBoolean("APP_ACTION_REGISTER", false);
                                                editor.putBoolean("ONLY_OUTBOUND_CALL_MODE", true);
                                                editor.apply();
                                                new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (ma != null) {
                                                                    // The provider number built from nwProvider in this
                                                                    // line only goes into the log.
                                                                    Log.d("InnoCapActivity", "DB: Tx -> MipxRegister() : 1111111111111111111111111 : nwProvidentInt:" +
                                                                            ((myApp.nwProvider.contains("AT&T")) ? 1 : myApp.nwProvider.contains("Verizon") ? 2 : myApp.nwProvider.contains("T-Mobile") ? 3 : myApp.nwProvider.contains("Sprint") ? 4 : myApp.nwProvider.contains("Fi Network") ? 5 : 0));
                                                                    Log.d4(TAG, "452:myApp.originalMyPhoneNumber  ::: " + myApp.originalMyPhoneNumber);

                                                                    TcpAppControl tcpAppControl;
                                                                    // Both branches create a new TcpAppControl and store
                                                                    // it on myApp, so any earlier instance is replaced.
                                                                    if (myApp.getTcpAppControl() == null) {
                                                                        tcpAppControl = new TcpAppControl(ma);
                                                                        myApp.setTcpAppControl(tcpAppControl);
                                                                    } else {
                                                                        tcpAppControl = new TcpAppControl(ma);
                                                                        myApp.setTcpAppControl(tcpAppControl);
                                                                    }
                                                                    try {
                                                                        myApp.action = ParameterID.MIPX_APP_ACTION_REFRESH;
                                                                        tcpAppControl.ready_TCP_APP_CONTROL();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                ).start();
                                            }
                                        }, 200);
                                    }
                                }
                            });
                            retryDialog.setNeutralButton(ma.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            try {
                                AlertDialog dlg = retryDialog.create();
                                final Window window = dlg.getWindow();
                                if (window != null) {
                                    window.setGravity(Gravity.CENTER);
                                }
                                dlg.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                    alertDialog.show();
                    return;
                } else {
                    try {
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            // With the core present, any registration state other than
                            // RegistrationOk blocks the call. The state name is put into the name
                            // label, and a dialog appears that cannot be dismissed without OK.
                            if (LinphoneManager.getLc().getDefaultProxyConfig().getState() != LinphoneCore.RegistrationState.RegistrationOk) {
                                textViewPhoneName.setText("");
                                textViewPhoneNumber.setText("");
                                if (LinphoneManager.getLc().getDefaultProxyConfig().getState() != LinphoneCore.RegistrationState.RegistrationOk) {
                                    textViewPhoneName.setText(LinphoneManager.getLc().getDefaultProxyConfig().getState().toString());
                                }
                                AlertDialog.Builder dialog_voip_not_available_builder;
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                    dialog_voip_not_available_builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    dialog_voip_not_available_builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                } else {
                                    dialog_voip_not_available_builder = new AlertDialog.Builder(ma);
                                }
                                dialog_voip_not_available_builder.setTitle(getString(R.string.app_name));
                                dialog_voip_not_available_builder.setMessage(getString(R.string.voip_not_reg_ok_call_try_msg) + "\n\n");
                                dialog_voip_not_available_builder.setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK sets KEY_RETRY_ACTIVATION and, after 300 ms,
                                                // closes this activity and everything below it in
                                                // the task with finishAffinity.
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("KEY_RETRY_ACTIVATION", true);
                                                editor.apply();
                                                final MainActivity ma = MainActivity.instance();
                                                if (ma != null) {
                                                    ma.mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            final MainActivity ma = MainActivity.instance();
                                                            if (ma != null) {
                                                                ActivityCompat.finishAffinity(ma);
                                                                Log.cwd(TAG, "20220927 09 - ma.finish() - 02");
                                                            }
                                                        }
                                                    }, 300);
                                                }
                                            }
                                        });

                                // The dialog cannot be dismissed without OK, so the activation
                                // retry flag is always set before the task closes.
                                dialog_voip_not_available_builder.setCancelable(false);
                                try {
                                    AlertDialog dlg = dialog_voip_not_available_builder.create();
                                    final Window window = dlg.getWindow();
                                    if (window != null) {
                                        window.setGravity(Gravity.CENTER);
                                    }
                                    dlg.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // A call state other than idle blocks dialing. Busy and failure have their own
                    // messages, other states show the raw value, and OK switches the bottom
                    // navigation to recents.
                    if (myApp.curCallState != ParameterID.MIPX_CUR_CALL_STATE_IDLE) {
                        textViewPhoneName.setText("");
                        textViewPhoneNumber.setText("");
                        AlertDialog.Builder alert;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            alert = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            alert = new AlertDialog.Builder(ma);
                        }
                        if (myApp.curCallState == ParameterID.MIPX_CUR_CALL_STATE_BUSY) {
                            alert.setMessage(getString(R.string.cur_call_state_busy))
                                    .setTitle(getString(R.string.app_name));
                        } else if (myApp.curCallState == ParameterID.MIPX_CUR_CALL_STATE_FAILURE) {
                            alert.setMessage(getString(R.string.cur_call_state_failure))
                                    .setTitle(getString(R.string.app_name));
                        } else {
                            alert.setMessage(myApp.curCallState + " : " + getString(R.string.cur_call_state_unknown))
                                    .setTitle(getString(R.string.app_name));
                        }
                        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final MainActivity ma = MainActivity.instance();
                                if (ma != null) {
                                    dialog.dismiss();
                                    // The bottom navigation is looked up when OK is pressed and
                                    // switched to the recents tab.
                                    BottomNavigationView nv = ma.findViewById(R.id.nav_view);
                                    Log.cwd(TAG, "20220210 01 008 : nv.setSelectedItemId(R.id.navigation_recents)");
                                    nv.setSelectedItemId(R.id.navigation_recents);
                                }
                            }
                        });
                        try {
                            AlertDialog ad = alert.create();
                            final Window window = ad.getWindow();
                            if (window != null) {
                                window.setGravity(Gravity.CENTER);
                            }
                            ad.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    contactsPhoneNumber = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());

                    // The test-call label is mapped again here, because contactsPhoneNumber is
                    // rebuilt from the field text.
                    if (textViewPhoneNumber.getText().toString().equalsIgnoreCase("SelvaLor Test Call")) {
                        contactsPhoneNumber = "+15555550100";
                    }

                    try {
                        // If docUserNumber ends with the test-call digits, the test-call number is
                        // used whatever the field holds.
                        if ((myApp.docUserNumber != null) && (myApp.docUserNumber.endsWith("5555550100"))) {
                            contactsPhoneNumber = "+15555550100";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This runs only if the check above throws. The test number is then used
                        // only when both the saved keypad number and the saved keypad name match
                        // the test call.
                        if ((myApp.keypadTextViewPhoneNumber.endsWith("5555550100")) &&
                                (myApp.keypadTextViewPhoneName.equalsIgnoreCase("SelvaLor Test Call"))) {
                            contactsPhoneNumber = "+15555550100";
                        }
                    }

                    Log.cwd(TAG, "20230306 02 - contactPhoneNumber : " + contactsPhoneNumber);

                    contactsDisplayName = ma.retrieveContactName(contactsPhoneNumber);
                    // The contact name is looked up before the empty check, and an empty number
                    // ends the press here with no message.
                    if (contactsPhoneNumber.length() == 0) {
                        return;
                    }

                    // A lone "#" opens the voicemail tab instead of dialing.
                    if (contactsPhoneNumber.equalsIgnoreCase("#")) {
                        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_voicemail);
                    } else {
                        Log.cwd(TAG, "20230306 03 - contactPhoneNumber : " + contactsPhoneNumber);
                        myApp.contactsPhoneNumber = contactsPhoneNumber;
                        myApp.contactsDisplayName = contactsDisplayName;

                        int msConnected = 0;
                        boolean e911FiAppBugFlag = false;
                        // Emergency numbers need the current location
                        if (contactsPhoneNumber.equalsIgnoreCase("911") || contactsPhoneNumber.equalsIgnoreCase("9999") || contactsPhoneNumber.equalsIgnoreCase("933")) {
                            // For "911", "9999" and "933" location data is gathered before
                            // dialing. msConnected and e911FiAppBugFlag only mark that case for
                            // the checks and logs below.
                            msConnected = 1;
                            e911FiAppBugFlag = true;
                        }
                        if (msConnected == 1) {
                            Log.d2("doCall_innocap() -- gpsFlag: ", String.valueOf(msConnected));
                            Log.d2("doCall_innocap() -- E911_FLAG: ", String.valueOf(e911FiAppBugFlag));
                            Log.d5(TAG, "E911-Position->Call");

                            if (isGpsEnabled(ma) == false) {
                                Log.d5(TAG, "isGpsEnabled(this) == false");
                                if (isGpsEnabled(ma) == true) {
                                    myApp.selvalorFeature911UseFlag = 1;
                                } else {
                                    myApp.selvalorFeature911UseFlag = 0;
                                    gpsServiceEnableDialogueV2();
                                }
                            }
                            Log.cwd(TAG, "20220712 03 - isGpsEnabled(this) ");
                            // Location is fetched again when any of locality, postal code,
                            // longitude, latitude or POI is null. When none is null, a field equal
                            // to "NONE" or "" also triggers a fetch.
                            if ((myApp.locality == null) || (myApp.postalCode == null) || (myApp.longitude == null) || (myApp.latitude == null) || (myApp.poi == null)) {
                                Log.cwd(TAG, "20220712 03 01 - isGpsEnabled(this) -> getLastBestLocation() ");
                                getLastBestLocation();
                            } else {
                                if ((myApp.locality.equalsIgnoreCase("NONE")) ||
                                        (myApp.postalCode.equalsIgnoreCase("NONE")) ||
                                        (myApp.longitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.latitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.poi.equalsIgnoreCase("NONE"))) {
                                    Log.cwd(TAG, "20220712 03 01 - isGpsEnabled(this) -> getLastBestLocation() ");
                                    getLastBestLocation();
                                }
                                if ((myApp.locality.equalsIgnoreCase("")) ||
                                        (myApp.postalCode.equalsIgnoreCase("")) ||
                                        (myApp.longitude.equalsIgnoreCase("")) ||
                                        (myApp.latitude.equalsIgnoreCase("")) ||
                                        (myApp.poi.equalsIgnoreCase(""))) {
                                    Log.cwd(TAG, "20220712 03 02 - isGpsEnabled(this) -> getLastBestLocation() ");
                                    getLastBestLocation();
                                }
                            }
                            Log.cwd(TAG, "20220712 03 03 - myApp.longitude: " + myApp.longitude);
                            Log.cwd(TAG, "20220712 03 03 - myApp.latitude: " + myApp.latitude);
                            Log.cwd(TAG, "20220712 03 03 - myApp.poi: " + myApp.poi);

                            // Both locale branches apply the same rule. If a location field is
                            // still "NONE", GPS on sets selvalorFeature911UseFlag to 1, and GPS
                            // off sets it to 0 and asks the user to enable GPS. These lines call
                            // equalsIgnoreCase on the fields, so they expect none of them to be
                            // null any more.
                            if (Locale.getDefault().toString().endsWith("_US") == true) {
                                if ((myApp.locality.equalsIgnoreCase("NONE")) ||
                                        (myApp.longitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.latitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.poi.equalsIgnoreCase("NONE"))) {
                                    if (isGpsEnabled(ma) == true) {
                                        myApp.selvalorFeature911UseFlag = 1;
                                    } else {
                                        myApp.selvalorFeature911UseFlag = 0;
                                        gpsServiceEnableDialogueV2();
                                    }
                                }
                            } else {
                                if ((myApp.locality.equalsIgnoreCase("NONE")) ||
                                        (myApp.longitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.latitude.equalsIgnoreCase("NONE")) ||
                                        (myApp.poi.equalsIgnoreCase("NONE"))) {
                                    if (isGpsEnabled(ma) == true) {
                                        myApp.selvalorFeature911UseFlag = 1;
                                    } else {
                                        myApp.selvalorFeature911UseFlag = 0;
                                        gpsServiceEnableDialogueV2();
                                    }
                                }
                            }
                        }

                        Log.cwd(TAG, "20220525 - 001 - 001");
                        // This check runs for every call, not only emergency ones. With GPS off,
                        // selvalorFeature911UseFlag becomes 0 and the enable-GPS dialogue is
                        // shown, and the code below still runs.
                        if (isGpsEnabled(ma) == false) {
                            Log.cwd(TAG, "20220525 - 001 - 002");
                            if (isGpsEnabled(ma) == true) {
                                Log.cwd(TAG, "20220525 - 001 - 003");
                                myApp.selvalorFeature911UseFlag = 1;
                            } else {
                                Log.cwd(TAG, "20220525 - 001 - 004");
                                myApp.selvalorFeature911UseFlag = 0;
                                gpsServiceEnableDialogueV2();
                            }
                        }

                        Log.cwd(TAG, "20220525 - 001 - 006");
                        // With no data network, or without APP_ACTION_REGISTER, the press ends
                        // here with nothing shown.
                        if (checkDataNetworkAvailable()) {
                            if (sharedPref.getBoolean("APP_ACTION_REGISTER", false)) {
                                Log.d(TAG, "success");

                                // Input of 20 or more dialable characters is rejected with a
                                // toast. A pause and extension count toward that length.
                                if (PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString()).length() >= 20) {
                                    textViewPhoneNumber.setText("");
                                    textViewPhoneName.setText("");
                                    ma.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(ma.getApplicationContext(), "Wrong Number", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }

                                // A trailing "#" sets originalPhoneNumberTxFlag to 1. Any other
                                // ending resets it to 0, so the flag never carries over from an
                                // earlier call.
                                if (textViewPhoneNumber.getText().toString().endsWith("#")) {
                                    myApp.originalPhoneNumberTxFlag = 1;
                                } else {
                                    myApp.originalPhoneNumberTxFlag = 0;
                                }

                                Log.cwd(TAG, "20230306 04 - contactPhoneNumber : " + contactsPhoneNumber);
                                Log.cwd(TAG, "20230306 04 - textViewPhoneNumber.getText().toString() : " + textViewPhoneNumber.getText().toString());

                                // For the test call the field is set back to the label, so the
                                // label is shown rather than the digits. That happens only if the
                                // field shows the test digits or is empty.
                                if ((contactsPhoneNumber.endsWith("5555550100")) && (contactsDisplayName.equalsIgnoreCase("SelvaLor Test Call"))) {
                                    if (textViewPhoneNumber.getText().toString().endsWith("5555550100")) {
                                        textViewPhoneNumber.setText("SelvaLor Test Call");
                                    } else if (textViewPhoneNumber.getText().toString().length() == 0) {
                                        textViewPhoneNumber.setText("SelvaLor Test Call");
                                    }
                                }

                                // An empty field at this point falls through to the
                                // need_to_register toast at the end.
                                if (textViewPhoneNumber.getText().toString().length() > 0) {
                                    strPhoneNumber = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());
                                    // The field may now hold the label, whose stripped form is not
                                    // a number, so the test-call number is written in directly.
                                    if (contactsPhoneNumber.endsWith("5555550100") && contactsDisplayName.equalsIgnoreCase("SelvaLor Test Call")) {
                                        strPhoneNumber = "+15555550100";
                                    }

                                    Log.cwd(TAG, "20230306 05 - contactPhoneNumber : " + contactsPhoneNumber);
                                    Log.cwd(TAG, "20230306 05 - textViewPhoneNumber.getText().toString() : " + textViewPhoneNumber.getText().toString());

                                    // The locale only chooses which branch logs. No value computed
                                    // below depends on it.
                                    final String strLocale = Locale.getDefault().toString();
                                    Log.d5(TAG, "Locale: " + strLocale);
                                    if (strLocale.endsWith("_US")) {
                                        Log.d5(TAG, "Locale.getDefault().toString().endsWith(\"_US\") ");
                                        String strNo = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());
                                        if (contactsPhoneNumber.endsWith("5555550100") && contactsDisplayName.equalsIgnoreCase("SelvaLor Test Call")) {
                                            strNo = "+15555550100";
                                        }
                                        // Both locale branches give the same result.
                                        // incomingNumber is the formatted form of the stripped
                                        // field text, or of the test-call number when the test
                                        // call is being dialed.
                                        myApp.incomingNumber = Lf_PhoneFormat.number(strNo);
                                    } else {
                                        Log.d5(TAG, "Locale.getDefault().toString().endsWith(\"_US\") ");
                                        String strNo = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());
                                        if (contactsPhoneNumber.endsWith("5555550100") && contactsDisplayName.equalsIgnoreCase("SelvaLor Test Call")) {
                                            strNo = "+15555550100";
                                        }
                                        myApp.incomingNumber = Lf_PhoneFormat.number(strNo);
                                    }

                                    myApp.flag1 = 0;
                                    myApp.flag2 = 0L;
                                    myApp.flag3 = "";
                                    myApp.vmIdx = 0L;
                                    // incomingNumber and lastCallNumber keep the formatted form
                                    // for display. incomingNumber_orig and docUserNumber hold the
                                    // same number with separators stripped.
                                    myApp.lastCallNumber = myApp.incomingNumber;
                                    myApp.incomingNumber_orig = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);
                                    myApp.docUserNumber = myApp.incomingNumber_orig;
                                    Log.cwd(TAG, "myApp.lastCallNumber : " + myApp.lastCallNumber);
                                    Log.cwd(TAG, "myApp.incomingNumber_orig : " + myApp.incomingNumber_orig);
                                    Log.cwd(TAG, "myApp.incomingNumber : " + myApp.incomingNumber);
                                    Log.cwd(TAG, "myApp.docUserNumber : " + myApp.docUserNumber);

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // The three numbers are checked in turn, and the editor is
                                    // applied only after all three are non-empty. A rejected
                                    // number therefore saves none of myApp_incomingNumber,
                                    // myApp_incomingNumber_orig or myApp_docUserNumber.
                                    if (myApp.incomingNumber == null) {
                                        myApp.incomingNumber = "";
                                    }
                                    if (myApp.incomingNumber.length() < 1) {
                                        textViewPhoneNumber.setText("");
                                        textViewPhoneName.setText("");
                                        ma.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(ma.getApplicationContext(), "Wrong Number, Please Again", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        return;
                                    } else {
                                        // incomingNumber is stored on the editor before the next
                                        // check, but nothing is written until apply runs at the
                                        // end.
                                        editor.putString("myApp_incomingNumber", myApp.incomingNumber);
                                        if (myApp.incomingNumber_orig.length() < 1) {
                                            textViewPhoneNumber.setText("");
                                            textViewPhoneName.setText("");
                                            ma.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(ma, "Wrong Number, Please Again", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            return;
                                        } else {
                                            editor.putString("myApp_incomingNumber_orig", myApp.incomingNumber_orig);
                                            if (myApp.docUserNumber.length() < 1) {
                                                textViewPhoneNumber.setText("");
                                                textViewPhoneName.setText("");
                                                ma.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(ma, "Wrong Number, Please Again", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                return;
                                            } else {
                                                editor.putString("myApp_docUserNumber", myApp.docUserNumber);
                                                editor.apply();
                                            }
                                        }
                                    }

                                    String file00Path = "preferences";
                                    // prefs reopens the same "preferences" file as sharedPref.
                                    // Both return the same store, so a choice saved through prefs
                                    // is visible through sharedPref.
                                    final SharedPreferences prefs = ma.getSharedPreferences(file00Path, Context.MODE_PRIVATE);

                                    // Voice path hotkeys 01 to 04 are read with the default string
                                    // as fallback. Absent keys and keys set to the default are
                                    // treated the same way.
                                    String select_voice_path_hotkey_01 = prefs.getString("Select_voice_path_hotkey_01", ma.getString(R.string.default_select_voice_path_hotkey));
                                    String select_voice_path_hotkey_02 = prefs.getString("Select_voice_path_hotkey_02", ma.getString(R.string.default_select_voice_path_hotkey));
                                    String select_voice_path_hotkey_03 = prefs.getString("Select_voice_path_hotkey_03", ma.getString(R.string.default_select_voice_path_hotkey));
                                    String select_voice_path_hotkey_04 = prefs.getString("Select_voice_path_hotkey_04", ma.getString(R.string.default_select_voice_path_hotkey));

                                    // A stored value equal to the default hotkey string means the
                                    // slot is unset. It becomes "" so that the length test below
                                    // fails.
                                    if (select_voice_path_hotkey_01.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                                        select_voice_path_hotkey_01 = "";
                                    }
                                    if (select_voice_path_hotkey_02.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                                        select_voice_path_hotkey_02 = "";
                                    }
                                    if (select_voice_path_hotkey_03.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                                        select_voice_path_hotkey_03 = "";
                                    }
                                    if (select_voice_path_hotkey_04.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                                        select_voice_path_hotkey_04 = "";
                                    }

                                    // No name is looked up for hotkey 01, because that entry is
                                    // always labeled "My Phone". Hotkeys 02 to 04 are labeled with
                                    // the contact name of their number, or an empty name if there
                                    // is none.
                                    String instename2 = ma.retrieveContactName(select_voice_path_hotkey_02);
                                    String instename3 = ma.retrieveContactName(select_voice_path_hotkey_03);
                                    String instename4 = ma.retrieveContactName(select_voice_path_hotkey_04);

                                    // Contact names of 10 or more characters are cut to their
                                    // first 7 plus "...". For example "Abcdefghijk" (11
                                    // characters) becomes "Abcdefg...", which is 10 characters.
                                    if (instename2.length() >= 10) {
                                        instename2 = instename2.substring(0, 7) + "...";
                                    }
                                    if (instename3.length() >= 10) {
                                        instename3 = instename3.substring(0, 7) + "...";
                                    }
                                    if (instename4.length() >= 10) {
                                        instename4 = instename4.substring(0, 7) + "...";
                                    }

                                    // These plain labels stay in use only for entries the counting
                                    // below does not reach. Each counted entry is relabeled as
                                    // "name : formatted number".
                                    String itemname1 = "My Phone  -  " + select_voice_path_hotkey_01;
                                    String itemname2 = instename2 + "  -  " + select_voice_path_hotkey_02;
                                    String itemname3 = instename3 + "  -  " + select_voice_path_hotkey_03;
                                    String itemname4 = instename4 + "  -  " + select_voice_path_hotkey_04;

                                    // Number of voice paths offered for the call
                                    int num = 0;
                                    // num counts configured voice paths in order and stops at the
                                    // first one shorter than 3 characters. If 01 and 03 are set
                                    // but 02 is empty, num is 1. If 01 is unset, num is 0, none of
                                    // the branches below runs and nothing is dialed.
                                    if (select_voice_path_hotkey_01.length() >= 3) {
                                        itemname1 = String.format(Locale.getDefault(), "%s : %s", "My Phone", Lf_PhoneFormat.number(select_voice_path_hotkey_01));
                                        num += 1;
                                        if (select_voice_path_hotkey_02.length() >= 3) {
                                            itemname2 = String.format(Locale.getDefault(), "%s : %s", instename2, Lf_PhoneFormat.number(select_voice_path_hotkey_02));
                                            num += 1;
                                            if (select_voice_path_hotkey_03.length() >= 3) {
                                                itemname3 = String.format(Locale.getDefault(), "%s : %s", instename3, Lf_PhoneFormat.number(select_voice_path_hotkey_03));
                                                num += 1;
                                                if (select_voice_path_hotkey_04.length() >= 3) {
                                                    itemname4 = String.format(Locale.getDefault(), "%s : %s", instename4, Lf_PhoneFormat.number(select_voice_path_hotkey_04));
                                                    num += 1;
                                                }
                                            }
                                        }
                                    }

                                    Log.null_pointer(TAG, "20180425 : num: " + num);
                                    Log.null_pointer(TAG, "20180425 : myApp.originalMyPhoneNumber:" + myApp.originalMyPhoneNumber);
                                    Log.null_pointer(TAG, "20180425 : myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
                                    Log.null_pointer(TAG, "20180425 : myApp.docUserNumber:" + myApp.docUserNumber);
                                    Log.null_pointer(TAG, "20180425 : myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
                                    Log.null_pointer(TAG, "20180425 : myApp.incomingNumber:" + myApp.incomingNumber);
                                    // Turning off Select_voice_path_enable, dialing an emergency
                                    // number (this list also has "119"), or cellular calling mode
                                    // forces num to 1. That skips the choice dialog, even when no
                                    // path was counted above.
                                    if (sharedPref.getBoolean("Select_voice_path_enable", true) == false) {
                                        num = 1;
                                    }
                                    if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911") ||
                                            myApp.docUserNumber.equalsIgnoreCase("933") || myApp.docUserNumber.equalsIgnoreCase("119")) {
                                        num = 1;
                                    }
                                    if (myApp.cellularCallingMode == 1) {
                                        num = 1;
                                    }

                                    // innoCapState and dialogueDB_index are reset before any path
                                    // is chosen, including when a dialog is shown and then
                                    // cancelled.
                                    myApp.innoCapState = 0;
                                    myApp.dialogueDB_index = 0L;

                                    // With a single path, the user's own number is used as the
                                    // voice path and the request is sent at once, without any
                                    // dialog.
                                    if (num == 1) {
                                        Log.null_pointer(TAG, "20180425 : num:1, ");
                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                        // The contact name is taken for the stripped number, so a
                                        // formatted contact entry still matches.
                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                        // The TcpSelectVoicePath object is created once and kept
                                        // on myApp. ready_TCP_SELECT_VOICE_PATH is called only
                                        // after callType, voicePhoneNumber, docUserNumber,
                                        // contactsPhoneNumber and name have been set above.
                                        TcpSelectVoicePath tcpSelectVoicePath;
                                        tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                        if (tcpSelectVoicePath == null) {
                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                        }
                                        try {
                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (myApp.cellularCallingMode == 1) {
                                            int connectedState = ma.getConnectionType(ma);
                                            // With CCM_WITHOUT_WIFI on, connection types 1 and 2
                                            // both count as 1. In cellular calling mode, type 1
                                            // then leaves dateTimeStart unset. For example, type 2
                                            // with the flag on is treated as 1, so no start time
                                            // is recorded here.
                                            if (sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) && ((connectedState == 1) || (connectedState == 2))) {
                                                connectedState = 1;
                                            }
                                            if (connectedState != 1) {
                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        } else {
                                            // Outside cellular calling mode the start time is
                                            // always recorded once the voice path request has been
                                            // issued.
                                            myApp.dateTimeStart = new Date().getTime();
                                        }
                                        return;
                                    } else if (num == 2) {
                                        // With two to four paths, a question dialog comes first
                                        // and cannot be cancelled by touching outside or pressing
                                        // Back. "No" calls through the user's own number; "yes"
                                        // opens the list of paths.
                                        final CharSequence[] choiceVoiceList = new CharSequence[2];
                                        final CharSequence[] choiceVoiceList_PN = new CharSequence[2];

                                        choiceVoiceList[0] = itemname1;
                                        choiceVoiceList[1] = itemname2;
                                        // The list labels and the numbers share indexes, so the
                                        // item index from the list picks the number at the same
                                        // position.
                                        choiceVoiceList_PN[0] = select_voice_path_hotkey_01;
                                        choiceVoiceList_PN[1] = select_voice_path_hotkey_02;

                                        ma.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.null_pointer(TAG, "20180425 : num:2, cancel");
                                                AlertDialog.Builder builder1;
                                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                    builder1 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                    builder1 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                } else {
                                                    builder1 = new AlertDialog.Builder(ma);
                                                }
                                                builder1.setTitle(getString(R.string.alter_voice_list_confirm_dialogue_title));
                                                builder1.setMessage(getString(R.string.alter_voice_list_confirm_dialogue_message));
                                                builder1.setCancelable(false);
                                                builder1.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        AlertDialog.Builder builder;
                                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                            // All three API branches build the path list with
                                                            // the default dialog theme.
                                                            builder = new AlertDialog.Builder(ma);
                                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                            builder = new AlertDialog.Builder(ma);
                                                        } else {
                                                            builder = new AlertDialog.Builder(ma);
                                                        }
                                                        builder.setTitle(getString(R.string.dialog_title_select_voice_path));
                                                        builder.setCancelable(true);
                                                        builder.setItems(choiceVoiceList, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int item) {
                                                                dialog.dismiss();
                                                                String strTestSelectItem =
                                                                        "select_voice_path: " + String.valueOf(choiceVoiceList_PN[item]) +
                                                                                "docUserNumber: " + myApp.docUserNumber;
                                                                Log.log20160715test(TAG, strTestSelectItem);

                                                                // Picking a path equal to the dialed number is
                                                                // refused. Call fields are reset to their "NONE"
                                                                // values, voicemail info is requested, and an error
                                                                // dialog is shown.
                                                                if (choiceVoiceList_PN[item].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                                    // "NONE" is used as the reset value for the name and
                                                                    // number fields, while the start and end times go to
                                                                    // 0.
                                                                    myApp.appStartFlag = false;
                                                                    myApp.callType = 0;
                                                                    myApp.appendCaptionData = "";
                                                                    myApp.caption = "";
                                                                    myApp.dateTimeEnd = 0L;
                                                                    myApp.dateTimeStart = 0L;
                                                                    myApp.name = "NONE";
                                                                    myApp.incomingNumber = "NONE";
                                                                    myApp.incomingNumber_orig = "NONE";
                                                                    myApp.recentDB_index = 0L;
                                                                    myApp.callEndButton = true;
                                                                    myApp.originalPhoneNumberTxFlag = 0;
                                                                    myApp.callState = 0;
                                                                    myApp.docUserNumber = "NONE";
                                                                    // Voicemail info is requested after every reset,
                                                                    // whether the pick was refused or the list was
                                                                    // cancelled.
                                                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                    if (tcpGetVmInfo == null) {
                                                                        tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                        myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                    }
                                                                    try {
                                                                        Log.cwd(TAG, "Tx GET_VM_INFO, 2311");
                                                                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 013");
                                                                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    AlertDialog.Builder dialog_voice_path_select_error_builder;
                                                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                                    } else {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma);
                                                                    }
                                                                    dialog_voice_path_select_error_builder.setTitle(getString(R.string.dialog_title_voice_path_select_error));
                                                                    dialog_voice_path_select_error_builder.setMessage(getString(R.string.dialog_body_voice_path_select_error));
                                                                    dialog_voice_path_select_error_builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                                    try {
                                                                        AlertDialog alertDialog = dialog_voice_path_select_error_builder.create();
                                                                        final Window window = alertDialog.getWindow();
                                                                        if (window != null) {
                                                                            window.setGravity(Gravity.CENTER);
                                                                        }
                                                                        alertDialog.show();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    // A valid pick is saved as
                                                                    // Select_voice_path_hotkey_default and becomes
                                                                    // voicePhoneNumber for this call.
                                                                    SharedPreferences.Editor editor1 = prefs.edit();
                                                                    editor1.putString("Select_voice_path_hotkey_default", choiceVoiceList_PN[item].toString());
                                                                    editor1.apply();
                                                                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                                    // The chosen number becomes the voice path, while
                                                                    // docUserNumber and contactsPhoneNumber both hold
                                                                    // the stripped dialed number.
                                                                    myApp.voicePhoneNumber = choiceVoiceList_PN[item].toString();
                                                                    myApp.docUserNumber = myApp.incomingNumber_orig;
                                                                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                                    Log.d(TAG, myApp.voicePhoneNumber + " : " + item);
                                                                    Log.d(TAG, myApp.docUserNumber + " : " + item);
                                                                    TcpSelectVoicePath tcpSelectVoicePath;
                                                                    tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                                    if (tcpSelectVoicePath == null) {
                                                                        tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                                    }
                                                                    try {
                                                                        tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // The start time is recorded once the path request
                                                                    // has been issued, the same as in the single-path
                                                                    // case.
                                                                    myApp.dateTimeStart = new Date().getTime();
                                                                }
                                                            }
                                                        });
                                                        // Cancelling the list resets the call fields in the
                                                        // same way as a refused pick and requests voicemail
                                                        // info, but shows no error dialog.
                                                        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                myApp.appStartFlag = false;
                                                                myApp.callType = 0;
                                                                myApp.appendCaptionData = "";
                                                                myApp.caption = "";
                                                                myApp.dateTimeEnd = 0L;
                                                                myApp.dateTimeStart = 0L;
                                                                myApp.name = "NONE";
                                                                myApp.incomingNumber = "NONE";
                                                                myApp.incomingNumber_orig = "NONE";
                                                                myApp.recentDB_index = 0L;
                                                                myApp.callEndButton = true;
                                                                myApp.originalPhoneNumberTxFlag = 0;
                                                                myApp.callState = 0;
                                                                myApp.docUserNumber = "NONE";
                                                                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                if (tcpGetVmInfo == null) {
                                                                    tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                    myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                }
                                                                try {
                                                                    Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                                    Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 012");
                                                                    tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        try {
                                                            AlertDialog alertDialog = builder.create();
                                                            final Window window = alertDialog.getWindow();
                                                            if (window != null) {
                                                                window.setGravity(Gravity.CENTER);
                                                            }
                                                            alertDialog.show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // "No" skips the list and uses
                                                // originalMyPhoneNumber, not the hotkey 01 value
                                                // that the list labels "My Phone".
                                                builder1.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // The "no" answer sets the same fields as the
                                                        // single-path case, so both end up sending the same
                                                        // voice path request.
                                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                                        TcpSelectVoicePath tcpSelectVoicePath;
                                                        tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                        if (tcpSelectVoicePath == null) {
                                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                        }
                                                        try {
                                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        myApp.dateTimeStart = new Date().getTime();
                                                    }
                                                });
                                                builder1.show();
                                            }
                                        });
                                    } else if (num == 3) {
                                        // This is the three-path version of the same question and
                                        // list dialogs. Only the array sizes differ.
                                        final CharSequence[] choiceVoiceList = new CharSequence[3];
                                        final CharSequence[] choiceVoiceList_PN = new CharSequence[3];

                                        choiceVoiceList[0] = itemname1;
                                        choiceVoiceList[1] = itemname2;
                                        choiceVoiceList[2] = itemname3;
                                        choiceVoiceList_PN[0] = select_voice_path_hotkey_01;
                                        choiceVoiceList_PN[1] = select_voice_path_hotkey_02;
                                        choiceVoiceList_PN[2] = select_voice_path_hotkey_03;
                                        ma.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.null_pointer(TAG, "20180425 : num:3,");
                                                AlertDialog.Builder builder1;
                                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                    builder1 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                    builder1 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                } else {
                                                    builder1 = new AlertDialog.Builder(ma);
                                                }
                                                builder1.setTitle(getString(R.string.alter_voice_list_confirm_dialogue_title));
                                                builder1.setMessage(getString(R.string.alter_voice_list_confirm_dialogue_message));
                                                builder1.setCancelable(false);
                                                builder1.setPositiveButton(getString(android.R.string.yes),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dialog.dismiss();
                                                                AlertDialog.Builder builder;
                                                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                                    builder = new AlertDialog.Builder(ma);
                                                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                                    builder = new AlertDialog.Builder(ma);
                                                                } else {
                                                                    builder = new AlertDialog.Builder(ma);
                                                                }
                                                                builder.setTitle(getString(R.string.dialog_title_select_voice_path));
                                                                builder.setCancelable(true);
                                                                builder.setItems(choiceVoiceList, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int item) {
                                                                        dialog.dismiss();
                                                                        if (choiceVoiceList_PN[item].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                                            myApp.appStartFlag = false;
                                                                            myApp.callType = 0;
                                                                            myApp.appendCaptionData = "";
                                                                            myApp.caption = "";
                                                                            myApp.dateTimeEnd = 0L;
                                                                            myApp.dateTimeStart = 0L;
                                                                            myApp.name = "NONE";
                                                                            myApp.incomingNumber = "NONE";
                                                                            myApp.incomingNumber_orig = "NONE";
                                                                            myApp.recentDB_index = 0L;
                                                                            myApp.callEndButton = true;
                                                                            myApp.originalPhoneNumberTxFlag = 0;
                                                                            myApp.callState = 0;
                                                                            myApp.docUserNumber = "NONE";
                                                                            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                            if (tcpGetVmInfo == null) {
                                                                                tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                                myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                            }
                                                                            try {
                                                                                Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                                                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 011");
                                                                                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                            } catch (IOException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            AlertDialog.Builder dialog_voice_path_select_error_builder;
                                                                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                                                dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                                                dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                                            } else {
                                                                                dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma);
                                                                            }
                                                                            dialog_voice_path_select_error_builder.setTitle(getString(R.string.dialog_title_voice_path_select_error));
                                                                            dialog_voice_path_select_error_builder.setMessage(getString(R.string.dialog_body_voice_path_select_error));
                                                                            dialog_voice_path_select_error_builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            try {
                                                                                AlertDialog alertDialog = dialog_voice_path_select_error_builder.create();
                                                                                alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                                                alertDialog.show();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } else {
                                                                            SharedPreferences.Editor editor1 = prefs.edit();
                                                                            editor1.putString("Select_voice_path_hotkey_default", choiceVoiceList_PN[item].toString());
                                                                            editor1.apply();
                                                                            myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                                            myApp.voicePhoneNumber = choiceVoiceList_PN[item].toString();
                                                                            myApp.docUserNumber = myApp.incomingNumber_orig;
                                                                            myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                                            myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                                            Log.d(TAG, "myApp.voicePhoneNumber: " + myApp.voicePhoneNumber + " : " + item);
                                                                            Log.d(TAG, "myApp.docUserNumber: " + myApp.docUserNumber + " : " + item);
                                                                            TcpSelectVoicePath tcpSelectVoicePath;
                                                                            tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                                            if (tcpSelectVoicePath == null) {
                                                                                tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                                                myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                                            }
                                                                            try {
                                                                                tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                                            } catch (IOException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            myApp.dateTimeStart = new Date().getTime();
                                                                        }
                                                                    }
                                                                });
                                                                builder.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                        myApp.appStartFlag = false;
                                                                        myApp.callType = 0;
                                                                        myApp.appendCaptionData = "";
                                                                        myApp.caption = "";
                                                                        myApp.dateTimeEnd = 0L;
                                                                        myApp.dateTimeStart = 0L;
                                                                        myApp.name = "NONE";
                                                                        myApp.incomingNumber = "NONE";
                                                                        myApp.incomingNumber_orig = "NONE";
                                                                        myApp.recentDB_index = 0L;
                                                                        myApp.callEndButton = true;
                                                                        myApp.originalPhoneNumberTxFlag = 0;
                                                                        myApp.callState = 0;
                                                                        myApp.docUserNumber = "NONE";
                                                                        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                        if (tcpGetVmInfo == null) {
                                                                            tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                            myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                        }
                                                                        try {
                                                                            Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                                            Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 010");
                                                                            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                        } catch (IOException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                                try {
                                                                    AlertDialog alertDialog = builder.create();
                                                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                                    alertDialog.show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                builder1.setNeutralButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        Log.null_pointer(TAG, "20180425 : num:3, setPositiveButton");
                                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
                                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.docUserNumber:" + myApp.docUserNumber);
                                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
                                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber:" + myApp.incomingNumber);
                                                        TcpSelectVoicePath tcpSelectVoicePath;
                                                        tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                        if (tcpSelectVoicePath == null) {
                                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                        }
                                                        try {
                                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        myApp.dateTimeStart = new Date().getTime();
                                                    }
                                                });
                                                try {
                                                    AlertDialog alertDialog = builder1.create();
                                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                    alertDialog.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else if (num == 4) {
                                        // This is the four-path version; its titles and labels are
                                        // passed as resource ids instead of strings.
                                        final CharSequence[] choiceVoiceList = new CharSequence[4];
                                        final CharSequence[] choiceVoiceList_PN = new CharSequence[4];

                                        choiceVoiceList[0] = itemname1;
                                        choiceVoiceList[1] = itemname2;
                                        choiceVoiceList[2] = itemname3;
                                        choiceVoiceList[3] = itemname4;
                                        choiceVoiceList_PN[0] = select_voice_path_hotkey_01;
                                        choiceVoiceList_PN[1] = select_voice_path_hotkey_02;
                                        choiceVoiceList_PN[2] = select_voice_path_hotkey_03;
                                        choiceVoiceList_PN[3] = select_voice_path_hotkey_04;
                                        ma.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder builder1;
                                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                    builder1 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                    builder1 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                } else {
                                                    builder1 = new AlertDialog.Builder(ma);
                                                }
                                                builder1.setTitle(R.string.alter_voice_list_confirm_dialogue_title);
                                                builder1.setMessage(R.string.alter_voice_list_confirm_dialogue_message);
                                                builder1.setCancelable(false);
                                                builder1.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        AlertDialog.Builder builder;
                                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                            builder = new AlertDialog.Builder(ma);
                                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                            builder = new AlertDialog.Builder(ma);
                                                        } else {
                                                            builder = new AlertDialog.Builder(ma);
                                                        }
                                                        builder.setTitle(R.string.dialog_title_select_voice_path);
                                                        builder.setCancelable(true);
                                                        builder.setItems(choiceVoiceList, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int item) {
                                                                dialog.dismiss();
                                                                if (choiceVoiceList_PN[item].toString().equalsIgnoreCase(myApp.docUserNumber)) {
                                                                    myApp.appStartFlag = false;
                                                                    myApp.callType = 0;
                                                                    myApp.appendCaptionData = "";
                                                                    myApp.caption = "";
                                                                    myApp.dateTimeEnd = 0L;
                                                                    myApp.dateTimeStart = 0L;
                                                                    myApp.name = "NONE";
                                                                    myApp.incomingNumber = "NONE";
                                                                    myApp.incomingNumber_orig = "NONE";
                                                                    myApp.recentDB_index = 0L;
                                                                    myApp.callEndButton = true;
                                                                    myApp.originalPhoneNumberTxFlag = 0;
                                                                    myApp.callState = 0;
                                                                    myApp.docUserNumber = "NONE";
                                                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                    if (tcpGetVmInfo == null) {
                                                                        tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                        myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                    }
                                                                    try {
                                                                        Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 008");
                                                                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    AlertDialog.Builder dialog_voice_path_select_error_builder;
                                                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                                    } else {
                                                                        dialog_voice_path_select_error_builder = new AlertDialog.Builder(ma);
                                                                    }
                                                                    dialog_voice_path_select_error_builder.setTitle(getString(R.string.dialog_title_voice_path_select_error));
                                                                    dialog_voice_path_select_error_builder.setMessage(getString(R.string.dialog_body_voice_path_select_error));
                                                                    dialog_voice_path_select_error_builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                                    try {
                                                                        AlertDialog alertDialog = dialog_voice_path_select_error_builder.create();
                                                                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                                        alertDialog.show();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    SharedPreferences.Editor editor1 = prefs.edit();
                                                                    editor1.putString("Select_voice_path_hotkey_default", choiceVoiceList_PN[item].toString());
                                                                    editor1.apply();
                                                                    myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                                    myApp.voicePhoneNumber = choiceVoiceList_PN[item].toString();
                                                                    myApp.docUserNumber = myApp.incomingNumber_orig;
                                                                    myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                                    myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                                    Log.d(TAG, myApp.voicePhoneNumber + " : " + item);
                                                                    Log.d(TAG, myApp.docUserNumber + " : " + item);
                                                                    TcpSelectVoicePath tcpSelectVoicePath;
                                                                    tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                                    if (tcpSelectVoicePath == null) {
                                                                        tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                                        myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                                    }
                                                                    try {
                                                                        tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    myApp.dateTimeStart = new Date().getTime();
                                                                }
                                                            }
                                                        });
                                                        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                myApp.appStartFlag = false;
                                                                myApp.callType = 0;
                                                                myApp.appendCaptionData = "";
                                                                myApp.caption = "";
                                                                myApp.dateTimeEnd = 0L;
                                                                myApp.dateTimeStart = 0L;
                                                                myApp.name = "NONE";
                                                                myApp.incomingNumber = "NONE";
                                                                myApp.incomingNumber_orig = "NONE";
                                                                myApp.recentDB_index = 0L;
                                                                myApp.callEndButton = true;
                                                                myApp.originalPhoneNumberTxFlag = 0;
                                                                myApp.callState = 0;
                                                                myApp.docUserNumber = "NONE";
                                                                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                                if (tcpGetVmInfo == null) {
                                                                    tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                                    myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                                }
                                                                try {
                                                                    Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                                    Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 007");
                                                                    tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        try {
                                                            AlertDialog alertDialog = builder.create();
                                                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                            alertDialog.show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                builder1.setNeutralButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                                        TcpSelectVoicePath tcpSelectVoicePath;
                                                        tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                        if (tcpSelectVoicePath == null) {
                                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                        }
                                                        try {
                                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        myApp.dateTimeStart = new Date().getTime();
                                                    }
                                                });
                                                builder1.show();
                                            }
                                        });
                                    }
                                } else {
                                    // This toast is reached when the field is empty at the earlier
                                    // length check. The field and name are cleared first.
                                    textViewPhoneNumber.setText("");
                                    textViewPhoneName.setText("");
                                    ma.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(ma.getApplicationContext(), getString(R.string.need_to_register),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
        imageButtonDel = viewFragment.findViewById(R.id.ib_del);
        // The plain click listener is empty; deletion is driven by the touch listener below.
        imageButtonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Deleting is repeated while the button is held down
        imageButtonDel.setOnTouchListener(new RepeatListener(400, 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewPhoneNumber.getText() == null) {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                }
                // On an empty field delete clears the name label as well and stops.
                if (textViewPhoneNumber.getText().length() == 0) {
                    textViewPhoneNumber.setText("");
                    textViewPhoneName.setText("");
                    return;
                }
                String result = "";
                try {
                    String strNumber = PhoneNumberUtils.stripSeparators(textViewPhoneNumber.getText().toString());
                    // Removes the last dialable character and formats again: "2125" becomes "212",
                    // and a single character leaves "". The name is looked up from the formatted
                    // result.
                    result = Lf_PhoneFormat.number(strNumber.substring(0, strNumber.length() - 1));
                    textViewPhoneNumber.setText(result);
                    textViewPhoneName.setText(ma.retrieveContactName(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The add-contact state is refreshed even when the removal threw.
                displayEnableDisableAddContact();
            }
        }));

        // progressBar is shown and hidden by the contact test threads of "07#14" and "07#15".
        progressBar = (ProgressBar) viewFragment.findViewById(R.id.pBar3);

        setupToolbar();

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
        LinphoneManager.showServerStatus(mainActivity);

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

    @Override
    public void onPause() {
        super.onPause();
        Log.cwd(TAG, "20210602 LifeCycle : onPause() ");

        isVisible = false;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

    }

    /**
     * Clearing the app-level keypad text here means the next onResume shows an empty number and
     * name, unless the call branch or the fixed-number rule fills them.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.cwd(TAG, "20210602 LifeCycle : onStop() ");

        // Reset the keypad number and name
        myApp.keypadTextViewPhoneNumber = "";
        myApp.keypadTextViewPhoneName = "";

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.cwd(TAG, "20210602 onDestory()");

        MainActivity mainActivity = MainActivity.instance();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                LinphoneManager.getLc().getCurrentCall() == null) {
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.cwd(TAG, "20230921 20210602 LifeCycle : onResume() ");
        Log.d("20200729", "onResume()");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        Log.cwd(TAG, "20230921 myApp.connectionService : " + myApp.connectionService);

        // Call details are shown only when connectionService is 1, a connection exists, the API
        // level is 23 or higher, and innoCapState is neither 0 nor 9. Any connection state other
        // than dialing, ringing or active leaves the fields as they were.
        if (myApp.connectionService == 1) {
            if (myApp.voipConnection != null) {
                if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    Log.cwd(TAG, "20230921 myApp.voipConnection.getState() : " + myApp.voipConnection.getState());
                    Log.cwd(TAG, "20230921 myApp.docUserNumber : " + myApp.docUserNumber);
                    Log.cwd(TAG, "20230921 myApp.innoCapState : " + myApp.innoCapState);

                    if ((myApp.innoCapState != 0) &&
                            (myApp.innoCapState != 9)) {
                        if (myApp.voipConnection.getState() == Connection.STATE_DIALING) {
                            // The number is formatted for display but stripped of separators
                            // before the contact lookup, so the lookup gets digits only.
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        } else if (myApp.voipConnection.getState() == Connection.STATE_RINGING) {
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        } else if (myApp.voipConnection.getState() == Connection.STATE_ACTIVE) {
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        }

                    }

                }
            }
        }

        // Remove the live caption view when no call is in progress
        if ( (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) ) {
            // The live caption screen is removed only when the core exists and has zero calls.
            // commitAllowingStateLoss lets the removal commit even after the activity state is
            // saved, at the cost of that change not being restored.
            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
            if (liveCaptionViewFragment != null) {
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    FragmentTransaction ft_destroy = mainActivity.getSupportFragmentManager().beginTransaction();
                    ft_destroy.remove(liveCaptionViewFragment);
                    ft_destroy.commitAllowingStateLoss();

                }
            }

        }

        // TO DO : DARK MODE will work?
        boolean bAutoDarkMode = sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false);
        String selectedColorTheme = sharedPref.getString("PREF_COLOR_THEME", "LIGHT");

        // Recents Tab Missed Call Display
        if (sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false)) {
            // This only turns the red dot on. Nothing in this method clears it.
            mainActivity.displayRecentsTabRedDot(true);
        }

        // Permission check : Notification, BT, Microphone & Location
        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            Log.cwd(TAG, "20220711 03 - ON_BOARDING_DONE : true");

            if (sharedPref.getBoolean("APP_ACTION_REGISTER", false)) {
                Log.cwd(TAG, "20220711 03 - APP_ACTION_REGISTER : true");

                // Permission prompts run only while the keypad item is selected in the bottom
                // navigation.
                BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                    Log.cwd(TAG, "20220711 03 - BottomNavigationView : navigation_keypad");

                    // The microphone result is read here but decides only the later branch, which
                    // prompts either for location or for the microphone, never both in one resume.
                    int nMic = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO);

                    // Check the Posting Notification Permission
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mainActivity.getApplicationContext());
                    // On API 32 and lower there is no runtime notification permission, so the
                    // enabled-state check is used instead. On these versions both the notification
                    // dialog and the Bluetooth dialog can be queued in the same resume.
                    if (( ! notificationManagerCompat.areNotificationsEnabled()) && (android.os.Build.VERSION.SDK_INT <=  Build.VERSION_CODES.S_V2) ) {
                        postNotificationEnableDialogueV2();
                    }

                    // On API 33 and higher, the Bluetooth prompt waits until notifications are
                    // granted. Until then only the notification prompt is shown.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        int nPostNotification = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS);
                        int nBluetoothConnect = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.BLUETOOTH_CONNECT);

                        if (nPostNotification == PackageManager.PERMISSION_GRANTED) {
                            if (nBluetoothConnect != PackageManager.PERMISSION_GRANTED) {
                                // The dialog is posted once for every visible KeypadFragment in
                                // the manager. The log line repeats for each fragment.
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            Log.cwd(TAG, "20221210 - BLUETOOTH_CONNECT: !GRANTED");
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bluetoothConnectEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            postNotificationEnableDialogueV2();
                        }

                    } else {
                        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so nothing
                        // is checked below that.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            int nBluetoothConnect = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.BLUETOOTH_CONNECT);
                            if (nBluetoothConnect != PackageManager.PERMISSION_GRANTED) {
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            Log.cwd(TAG, "20221210 - BLUETOOTH_CONNECT: !GRANTED");
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bluetoothConnectEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Location is requested only after the microphone is granted. Without the
                    // microphone, the microphone prompt is shown instead.
                    if (nMic == PackageManager.PERMISSION_GRANTED) {
                        int locationFlag = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION);

                        Log.cwd(TAG, "20220711 03 - ACCESS_FINE_LOCATION : " + locationFlag);
                        if (locationFlag != PackageManager.PERMISSION_GRANTED) {

                            if (mainActivity != null) {
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gpsServiceEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.cwd(TAG, "20220711 03 - ACCESS_FINE_LOCATION : ALLOWED");
                            // The stored notice time is reset to 0 on every resume while location
                            // is granted.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
                            editor.apply();
                        }

                    } else {
                        for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                            if (fragment != null) {
                                Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                if (fragment.isVisible()) {
                                    Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                    if (fragment instanceof KeypadFragment) {
                                        Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recordAudioEnableDialogueV2();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // Any connection type other than 1 or 2 shows this dialog and returns. Everything later in
        // onResume is then skipped: the NAT policy change, the keypad text, the navigation and
        // toolbar visibility, the window flags and setting isVisible back to true.
        int connType = mainActivity.getConnectionType(mainActivity);
        if (connType != 1 && connType != 2) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(mainActivity);
            }

            builder.setMessage(getString(R.string.dialog_unsupported_data_network) + "\n" +
                    getString(R.string.dialog_please_turn_on_wifi) + "\n");
            builder.setTitle(getString(R.string.app_name));
            // Pressing OK clears the shared reference, so the next resume on an unsupported
            // network can build and show a fresh dialog.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    myApp.trunOnWiFiDialog101 = null;
                }
            });

            // Only one of these dialogs is kept in myApp. If it is still showing, onResume returns
            // here without building a second one, and the rest of onResume is skipped as well.
            if (myApp.trunOnWiFiDialog101 != null) {
                if (myApp.trunOnWiFiDialog101.isShowing()) return;
            }

            AlertDialog trunOnWiFiDialog101;
            // An exception from create or show is only printed. onResume still returns below.
            try {
                trunOnWiFiDialog101 = builder.create();
                myApp.trunOnWiFiDialog101 = trunOnWiFiDialog101;
                Window window = myApp.trunOnWiFiDialog101.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                }

                myApp.trunOnWiFiDialog101.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // Use STUN instead of ICE while no call is in progress
        if ((connType == 1) ||
                (connType == 2)) {
            // The policy is changed only while the core exists with no call in progress, and only
            // if ICE is currently enabled. After one pass ICE is off, so later resumes leave the
            // policy as it is.
            if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {
                LinphoneNatPolicy policy = LinphoneManager.getLc().getNatPolicy();
                if (policy != null) {
                    if (policy.iceEnabled()) {
                        policy.enableStun(true);
                        policy.enableIce(false);
                        policy.enableTurn(false);
                        policy.enableUpnp(false);

                        // Set STUN server depending on the registration server
                        try {
                            if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.provider.example")) {
                                policy.setStunServer("stun.sip.provider.example");
                            } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.provider.example")) {
                                policy.setStunServer("stun-tb.sip.provider.example");
                            } else {
                                policy.setStunServer("stun.sip.provider.example");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            policy.setStunServer("stun.sip.provider.example");
                        }

                        // The edited policy is handed back to the core here, after STUN, ICE, TURN
                        // and UPnP have all been set.
                        LinphoneManager.getLc().setNatPolicy(policy);
                    }
                }
            }
        }

        AudioManager audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }

        LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // This is set to true only when onResume gets this far. An early return for a missing
        // activity or the network dialog leaves it false from onPause.
        isVisible = true;

        String strStripSeparators = PhoneNumberUtils.stripSeparators(myApp.keypadTextViewPhoneNumber);

        String strFromNumber = "";
        // If the stored keypad number is null, strFromNumber stays empty and the field is cleared.
        if (myApp.keypadTextViewPhoneNumber != null) {
            // With an empty keypad number and a contacts number ending in this suffix, the fixed
            // international number is shown instead of the stored text.
            if((myApp.keypadTextViewPhoneNumber.equalsIgnoreCase(""))
                    && (contactsPhoneNumber.endsWith("5555550100"))) {
                strFromNumber = Lf_PhoneFormat.number("+15555550100");

            } else {
                strFromNumber = Lf_PhoneFormat.number(strStripSeparators);
            }
        }

        textViewPhoneNumber.setText(strFromNumber);
        textViewPhoneName.setText(myApp.keypadTextViewPhoneName);

        // The bottom navigation is shown only after both registration and onboarding are done, and
        // never while onboarding page 003 is visible.
        boolean onboardingpage003_visibility_flag = sharedPref.getBoolean("APP_ACTION_REGISTER", false) &&
                                                    sharedPref.getBoolean("ON_BOARDING_DONE", false) ? true :false;
        NewOnboardingPage003Fragment newOnboardingPage003Fragment = (NewOnboardingPage003Fragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_onboarding_page003));
        if (newOnboardingPage003Fragment != null && newOnboardingPage003Fragment.isVisible()) {
            onboardingpage003_visibility_flag = false;
        }

        if (onboardingpage003_visibility_flag) {
            // onResume already runs on the main thread, so runOnUiThread runs this immediately
            // instead of queueing it.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                    navView.setVisibility(View.VISIBLE);
                    // The toolbar stays visible only while an activation fragment is present.
                    // Otherwise it is hidden.
                    ActivationFragment activationFragment = (ActivationFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_activation));
                    if (activationFragment != null) {
                        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.GONE);
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
            navView.setVisibility(View.GONE);
        }

        displayEnableDisableAddContact();

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) &&
                sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            if (( ! sharedPref.getBoolean("IMPORTANT_NOTICE_DONE", false) ) &&
                    (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {

                // After 1000 ms the notice screen is added, but only if no fragment with its tag
                // exists yet. The try also covers getString throwing if this fragment is no longer
                // attached when the runnable runs.
                mainActivity.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment_dialog = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_onboarding_page019));
                            if (fragment_dialog == null) {
                                NewOnboardingPage019Fragment newOnboardingPage019Fragment = new NewOnboardingPage019Fragment();
                                FragmentTransaction ft_dialog = mainActivity.getSupportFragmentManager().beginTransaction();
                                ft_dialog.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                ft_dialog.add(R.id.nav_host_fragment, newOnboardingPage019Fragment, getString(R.string.title_new_onboarding_page019));
                                ft_dialog.addToBackStack(null);
                                ft_dialog.commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            Log.cwd(TAG, "20220503 - SELVALOR_TEST_CALL : " + sharedPref.getString("SELVALOR_TEST_CALL", "NONE"));
            // The stored flag is set to NO in both branches before the screen is added, so the
            // test call screen is shown at most once. If a fragment with that tag already exists,
            // only the flag is reset.
            if (sharedPref.getString("SELVALOR_TEST_CALL", "NONE").equalsIgnoreCase("YES") &&
                    (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {
                // Show the Test Call TRY screen once

                mainActivity.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment_dialog = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_test_call_try));
                            if (fragment_dialog != null) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("SELVALOR_TEST_CALL", "NO");
                                editor.apply();
                                myApp.bSelvaLorTestCallFlag = false;
                            } else {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("SELVALOR_TEST_CALL", "NO");
                                editor.apply();
                                myApp.bSelvaLorTestCallFlag = false;

                                NewTestCallTryFragment newTestCallTryFragment = new NewTestCallTryFragment();
                                FragmentTransaction ft_dialog = mainActivity.getSupportFragmentManager().beginTransaction();
                                ft_dialog.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                ft_dialog.add(R.id.nav_host_fragment, newTestCallTryFragment, getString(R.string.title_new_test_call_try));
                                ft_dialog.addToBackStack(null);
                                ft_dialog.commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }

        // While at least one call exists, the activity shows over the lock screen, turns the
        // screen on and keeps it on. With no calls, all of these are cleared.
        boolean bCallFlag = ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                (LinphoneManager.getLc().getCallsNb() >= 1)) ? true : false;
        if (bCallFlag) {
            if ( ( LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() >= 1) ) {
                // API 27 and higher use the activity methods. Older versions need the equivalent
                // window flags, and the else branch below clears the same set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mainActivity.setShowWhenLocked(true);
                    mainActivity.setTurnScreenOn(true);
                    // Keep the screen on during the call
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Log.cwd(TAG, "20221226 20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
                } else {
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );
                }
            }

            // The bottom navigation is hidden for the whole call, overriding the visibility set
            // earlier in this method.
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
            navView.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                Log.cwd(TAG, "20230512 05 011");
                mainActivity.setShowWhenLocked(false);
                mainActivity.setTurnScreenOn(false);
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
            }
        }

        // Any contacts sync screen is removed whenever the keypad resumes.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_contacts_sync));
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        Log.cwd(TAG, "20220711 02 - onResume()");



    }

    /**
     * Returns without effect when the fragment is not attached. Unlike onResume, this always shows
     * the bottom navigation and hides the toolbar.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        LinearLayout toolbarBtnLayout1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        toolbarBtnLayout1.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbarBtnLayout2.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbarBtnLayout3.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        toolbarBtnLayout4.setVisibility(View.GONE);

        AppCompatTextView toolbarTitle1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText("");

        AppCompatImageButton toolbarBtn1 = getActivity().findViewById(R.id.toolbar_btn1);
        // INVISIBLE keeps these buttons' space in the toolbar layout, whereas the button layouts
        // above are GONE and take no space.
        toolbarBtn1.setVisibility(View.INVISIBLE);
        AppCompatImageButton toolbarBtn2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbarBtn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton toolbarBtn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbarBtn3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarBtn4 = getActivity().findViewById(R.id.toolbar_btn4);
        // This button only logs when clicked.
        toolbarBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("20200729", "Contacts_toolbarButton1");
            }
        });
    }

    public void setTitle1(String sTitle){
        Log.d("20200816", "setTitle1: "+ sTitle);
    }

    /**
     * A null value or an unbound view leaves the label unchanged.
     */
    public void setTextView_voipServerType(String sVoipServerStatus) {
        Log.d("20201015", "setTextView_voipServerStatus: " + sVoipServerStatus);
        if (sVoipServerStatus == null) return;
        try {
            if(textViewServerType != null ) {
                textViewServerType.setText(sVoipServerStatus);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any failure here, including an unbound view, is caught and printed, so callers never see an
     * exception.
     */
    public void setTextView_voipServerStatus(String sVoipServerStatus){
        Log.d("20200816", "setTextView_voipServerStatus: "+ sVoipServerStatus);
        try{
            textViewServerStatus.setText(sVoipServerStatus);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setOptionFlagDisplay001(){
        Log.d("20200816", "setOptionFlagDisplay001");
    }

    /**
     * Returns "" when the view is not bound or holds no text. An exception also yields "".
     */
    public String getTextView_phoneNumber(){
        String sPhoneNumber = "";
        try {
            if(textViewPhoneNumber != null ) {
                if (textViewPhoneNumber.getText() == null) return "";
                sPhoneNumber = textViewPhoneNumber.getText().toString();
            }
        }catch (Exception e){

        }
        return sPhoneNumber;
    }

    /**
     * A null number or an unbound view leaves the field unchanged.
     */
    public void setTextView_phoneNumber(String sPhoneNumber){
        Log.d(TAG, "20230921 l:8346 setTextView_phoneNumber: " + sPhoneNumber);
        if (sPhoneNumber == null) {
            return;
        }

        if (textViewPhoneNumber == null)  return;
        Log.d(TAG, "20230921 l:8358 textViewPhoneNumber != null");
        // Separators are stripped before the match, so "+1 555-555-0100" becomes "+15555550100"
        // and shows the label instead of digits. The label is set on the calling thread, while a
        // formatted number is posted to the UI thread.
        if(PhoneNumberUtils.stripSeparators(sPhoneNumber).endsWith("5555550100")){
            textViewPhoneNumber.setText("SelvaLor Test Call");
        }else {
            String str123 = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(sPhoneNumber));
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                textViewPhoneNumber.setText(str123);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Returns "" when the view is not bound or holds no text.
     */
    public String getTextView_phoneName(){
        if(textViewPhoneName == null) return "";
        if(textViewPhoneName.getText() == null) return "";
        return textViewPhoneName.getText().toString();
    }

    /**
     * A null name or an unbound view leaves the current name shown.
     */
    public void setTextView_phoneName(String sPhoneName){
        Log.d("20200816", "setTextView_phoneName: "+ sPhoneName);
        if(sPhoneName == null) return;
                    if(textViewPhoneName == null)  return;
                    try {
                        textViewPhoneName.setText(sPhoneName);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
    }


    /**
     * The lookups run on a new thread. An UnknownHostException ends the whole task, so neither UI
     * post is made. With no data network the lookups are skipped, but both posts still run.
     */
    public void serverTypePositionDisplay()
    {
        new Thread()
        {
            public void run()
            {
                final MainActivity a = MainActivity.instance();
                if (a == null) return;

                if (a.checkDataNetworkAvailable() == true) {
                    IpAddress serverIp ;
                    IpAddress serverIp_reg, serverIp_regtb;
                    try{
                        serverIp = IpAddress.getByName(myApp.TCP_REGISTRATION_SERVER_DNS);
                        IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                        serverIp_reg = IpAddress.getByName("reg.provider.example");
                        serverIp_regtb = IpAddress.getByName("regtb.provider.example");
                    }catch (UnknownHostException e) {
                        e.printStackTrace();
                        return;
                    }
                    Log.linphone(TAG, "20170921 - locale: "+ Locale.getDefault().toString());

                    if (Locale.getDefault().toString().endsWith("_US") == true) {
                        if (!serverIp.toString().equalsIgnoreCase(serverIp_reg.toString())){
                            serverIp.toString().equalsIgnoreCase(serverIp_regtb.toString());
                        }
                    }
                    else {
                        if (!serverIp.toString().equalsIgnoreCase(serverIp_reg.toString())){
                            serverIp.toString().equalsIgnoreCase(serverIp_regtb.toString());
                        }
                    }

                }

                a.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });


                a.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again because the activity may be gone by the time the UI thread
                        // runs this.
                        MainActivity a = MainActivity.instance();
                        if (a == null) return;
                    setOptionFlagDisplay001();
                    }
                });

            }
        }.start();
    }

    public void clickCallButton(){
        // Runs the call button's click listener as if the user had tapped it; the button must
        // already be bound.
        imageButtonCall.performClick();
    }



    /**
     * keyIndex 0 to 9 plays that digit's DTMF tone, 10 plays star and 11 plays pound. Other values
     * play no tone but may still vibrate.
     */
    private void doVibrationAndTone(int keyIndex)
    {

        MainActivity a = MainActivity.instance();
        if(a == null) return;
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);

        // Taken in every ringer mode except silent; the third test already covers the first two.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL  ||  am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE  ||  am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
        {

            // Haptics default to on when the preference has never been set.
            if (sharedPref.getBoolean("dial_enable_haptic", true))
            {
                Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator != null) {
                    // VibrationEffect needs API 26; older devices use the plain duration call.
                    // Both vibrate for 50 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {
                        vibrator.vibrate(50);
                    }
                }
                // with haptics on, the tone is only played in normal ringer mode
                if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)  return ;
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)  return ;
                }

            }

            // With haptics on, the tone plays only in normal mode. With haptics off, it also plays
            // in vibrate mode.
            if (sharedPref.getBoolean("dial_enable_dial_tone", true))
            {
                AudioManager mgr = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
                if (mgr != null) {
                    mgr.getStreamVolume(AudioManager.STREAM_DTMF);
                    mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF);
                    try {
                        if (toneGenerator == null) {
                            // Created once and reused for every key press. The volume is 80 on
                            // ToneGenerator's 0 to 100 scale, and each tone lasts 150 ms.
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                        }
                        if (keyIndex == 0) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 150);
                        }else if (keyIndex == 1) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 150);
                        }else if (keyIndex == 2) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 150);
                        }else if (keyIndex == 3) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 150);
                        }else if (keyIndex == 4) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 150);
                        }else if (keyIndex == 5) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 150);
                        }else if (keyIndex == 6) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 150);
                        }else if (keyIndex == 7) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 150);
                        }else if (keyIndex == 8) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 150);
                        }else if (keyIndex == 9) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 150);
                        }else if (keyIndex == 10) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 150);
                        }else if (keyIndex == 11) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 150);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("dial_enable_dial_tone", false);
                        editor.apply();
                    }
                }
            }
        }
        return ;
    }


    /**
     * Before KitKat, the allowed-providers string is searched for gps or network. From KitKat on,
     * every location mode other than off counts as enabled, including battery saving. A missing
     * setting or an unknown mode gives false.
     */
    public static boolean isGpsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return (provider.matches(".*gps.*") || provider.matches(".*network.*"));
        } else {
            Log.d5(TAG,"isGpsEnable(this)");
            int status = 0;
            try {
                status = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            switch (status) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    Log.d5(TAG,"isGpsEnable(this) : LOCATION_MODE_OFF");
                    return false;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    return true;
                default:
                    Log.d5(TAG,"isGpsEnable(this) : Error");
                    return false;
            }

        }
    }


    /**
     * Uses the allowed-providers string on every API level. It returns false whenever neither gps
     * nor network is listed, whether or not the dialog could be shown. The dialog is not stored in
     * myApp.
     */
    public boolean chkGpsService() {

        MainActivity a = MainActivity.instance();
        if (a == null) return false;

        String gps = android.provider.Settings.Secure.getString(a.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!(gps.matches(".*gps.*") || gps.matches(".*network.*"))) {
            try {
                AlertDialog.Builder builder = null;
                // API 21 uses the platform Material alert theme, 22 and later use the app's
                // AlertDialogStyle1, and anything older uses the default theme.
                if (Build.VERSION.SDK_INT == 21) {
                    builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
                } else if (Build.VERSION.SDK_INT >= 22) {
                    builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
                } else {
                    builder = new AlertDialog.Builder(a);
                }

                builder.setTitle("Location service is disabled");
                builder.setMessage("VoiceRelay needs access to your location for E911-call");

                builder.setPositiveButton("Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                a.startActivity(intent);

                            }
                        });

                builder.setNeutralButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.create().show();
            } catch(Exception e){
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }
    public void gpsServiceEnableDialogue() {

        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if (textViewPhoneNumber.getText() == null) return;
    }

    /**
     * Shows the location prompt unless it was answered within the last day, a test call is
     * flagged, or a call is in progress.
     */
    public void gpsServiceEnableDialogueV2() {

        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if(textViewPhoneNumber != null) {
            if(textViewPhoneNumber.getText() == null){
                Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
                return;
            }
        }

        // An open location dialog is dismissed and the stored time reset to 0, so the one-day
        // check below passes and a fresh dialog replaces it. If a later check returns early, the
        // old dialog stays dismissed and the time stays 0.
        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
            editor.apply();
            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This time is captured when the dialog is built and is also what the buttons store, so
        // the day counts from when it was shown, not from when it was answered.
        Date currentTime = Calendar.getInstance().getTime();
        long oldTime = sharedPref.getLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
        Log.cwd(TAG, "20220711 03 - currentTime: " + currentTime.getTime());
        Log.cwd(TAG, "20220711 03 - oldTime: " + oldTime);

        // The prompt is skipped for one day (86,400,000 ms) after a button press. For example,
        // Cancel at 10:00 blocks it until 10:00 the next day. Only the two buttons store the time,
        // so closing the dialog another way leaves the stored time unchanged.
        if (currentTime.getTime()-oldTime < 86400000) { // 86,400,000 (1DAY)
            Log.cwd(TAG, "20220711 03 - 20220608 - diff currentTime: " + (currentTime.getTime()-oldTime));
            return;
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        // A stored "YES" in any letter case suppresses the prompt.
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        // getLc() is only called once the manager is known to exist. Any call in progress
        // suppresses the prompt.
        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Location service is disabled");
            builder.setMessage("VoiceRelay needs access to your location for E911-call");

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", currentTime.getTime());
                            editor.apply();
                            Log.cwd(TAG, "20220711 03 - 01 - 20220608 - currentTime: " + currentTime.getTime());

                            myApp.gsAlertDialog101 = null;

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            a.startActivity(intent);
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", currentTime.getTime());
                            editor.apply();
                            Log.cwd(TAG, "20220711 03 - 02 - 20220608 - currentTime: " + currentTime.getTime());

                            myApp.gsAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            // Keeps at most one location dialog showing and referenced by gsAlertDialog101.
            if ( myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
                editor.apply();
                try {
                    myApp.gsAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stored before show() so the buttons and later calls can find and dismiss it.
            myApp.gsAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the notification-permission prompt under the same test-call and active-call checks,
     * rate-limited by an in-memory timestamp rather than a preference.
     */
    public void postNotificationEnableDialogueV2() {
        MainActivity a = MainActivity.instance();
        if (a == null) return;

        // the dialog is shown at most once an hour
        if(myApp.postNotificationAlertDialogueTime > 0)
        {
            long diffTime = System.currentTimeMillis() - myApp.postNotificationAlertDialogueTime;
            Log.cwd(TAG, "20230820 postNotificationEnableDialogueV2 diffTime: " + diffTime);
            // A difference of zero or less, such as after the clock moves back, also suppresses
            // the dialog. 3,600,000 ms is one hour.
            if( diffTime <= 0 || diffTime < 3600000 ) {
                return;
            }
        }


        if(textViewPhoneNumber.getText() == null){
            Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
            return;
        }

        // A location dialog tracked in gsAlertDialog101 is dismissed first, so it does not stay
        // open behind this prompt.
        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Notification permission is not enabled");

            // The message starts with a bold "Enable notifications" followed by plain text.
            SpannableStringBuilder md = new SpannableStringBuilder();

            SpannableString so = new SpannableString("Enable notifications");
            so.setSpan(new StyleSpan(Typeface.BOLD), 0, so.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString sa = new SpannableString(" so we can inform you of incoming calls and voicemail messages.");

            md.append(so);
            md.append(sa);

            builder.setMessage(md);

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            try {
                                // Opens this app's details page. The package name is written out
                                // and must match the app's own id. If the intent cannot be
                                // started, the general app list opens instead.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.selvalor.vpdp"));
                                a.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                a.startActivity(intent);
                            }
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            // rmAlertDialog101 is shared with the microphone prompt, so showing either one
            // dismisses the other.
            if ( myApp.rmAlertDialog101 != null && myApp.rmAlertDialog101.isShowing() == true) {

                try {
                    myApp.rmAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            myApp.rmAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached after the try block, so the hour starts even if building or showing the dialog
        // threw. The early returns above do not record a time.
        myApp.postNotificationAlertDialogueTime = System.currentTimeMillis();

    }

    /**
     * Has no rate limit; each call replaces any notification or microphone prompt still showing.
     */
    public void recordAudioEnableDialogueV2() {
        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if(textViewPhoneNumber.getText() == null){
            Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
            return;
        }

        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Micophone is not allowed!");
            builder.setMessage("VoiceRelay needs access to microphone");

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.selvalor.vpdp"));
                                a.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                a.startActivity(intent);
                            }
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            if ( myApp.rmAlertDialog101 != null && myApp.rmAlertDialog101.isShowing() == true) {

                try {
                    myApp.rmAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            myApp.rmAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Offers a shortcut to the app's settings screen. It returns early when there is no
     * MainActivity, Bluetooth is off or absent, the dialog was shown within the last hour, a
     * number is being entered, the test-call preference is "YES", or a call is in progress.
     */
    public void bluetoothConnectEnableDialogueV2() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter || ! bluetoothAdapter.isEnabled())
            return;

        // show the dialog at most once an hour
        if (0 < myApp.nearbyAlertDialogueTime) {
            // Zero means the dialog has never been shown, so the first call skips the time check.
            long diffTime = System.currentTimeMillis() - myApp.nearbyAlertDialogueTime;
            Log.cwd(TAG, "20230820 bluetoothConnectEnableDialogueV2 diffTime: " + diffTime);
            // A non-positive difference also returns, so a clock set backwards suppresses the
            // dialog instead of showing it. 3600*1000 is 3,600,000 ms, so a dialog shown 10
            // minutes ago (600,000 ms) is still too recent.
            if ( 0 >= diffTime || 3600*1000 > diffTime )
                return;
        }

        // Any digits in the field, or in the app-level copy of the number, keep the dialog from
        // interrupting dialing. The app-level copy is only checked when the field text is
        // non-null.
        if (null != textViewPhoneNumber.getText()) {
            if (1 <= textViewPhoneNumber.getText().toString().length())
                return;
            if (null != myApp.keypadTextViewPhoneNumber && 1 <= myApp.keypadTextViewPhoneNumber.length())
                return;
        }

        // Only one dialog is kept in myApp.bcAlertDialog101, so an older one still showing is
        // closed first.
        if (null != myApp.bcAlertDialog101) {
            if (true == myApp.bcAlertDialog101.isShowing()) {
                try {
                    myApp.bcAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String selvalorTestCall = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if ( selvalorTestCall.equalsIgnoreCase("YES")) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }
        else {
            // getLcIfManagerNotDestroyedOrNull() is checked first so getLc() is only called when
            // it returned non-null.
            if ( LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null
                    && LinphoneManager.getLc().getCallsNb() >= 1) {
                return;
            }
        }

        try {
            AlertDialog.Builder builder;
            // API 21 uses the platform Material alert theme, 22 and later the app style, and
            // anything older the default theme.
            if (android.os.Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
            } else if (android.os.Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(ma);
            }
            builder.setTitle("Nearby devices are not allowed!");
            builder.setMessage("CaptionApp needs access to nearby devices");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The shared reference is cleared on either button so a later call does not
                    // try to dismiss this dialog again.
                    myApp.bcAlertDialog101 = null;
                    try {
                        /// Start Android Setting Screen
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.selvalor.vpdp"));

                        ma.startActivity(intent);
                    } catch (Exception e) {
                        // If the app-details screen cannot be started, the general application
                        // list is opened instead.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        ma.startActivity(intent);
                    }
                }
            });

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myApp.bcAlertDialog101 = null;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();

            if ( null != myApp.bcAlertDialog101 ) {
                if ( myApp.bcAlertDialog101.isShowing() ) {
                    try {
                        myApp.bcAlertDialog101.dismiss();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }

            // Kept app-wide so a later call can find and dismiss it.
            myApp.bcAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        } catch (Exception e) { e.printStackTrace(); }

        // This sits outside the try, so the one-hour wait starts even when building or showing the
        // dialog threw.
        myApp.nearbyAlertDialogueTime = System.currentTimeMillis();

    } /// bluetoothConnectEnableDialogueV2

    public void turnGPSOn() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        // Only acts on KitKat and older; on newer releases the method does nothing. The same
        // broadcast is sent to turn on and to turn off, so it is sent only when "network" is
        // absent from the allowed providers.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            String provider = Settings.Secure.getString(ma.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(!provider.contains("network")){
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent.setData(Uri.parse("3"));
                ma.sendBroadcast(intent);
            }
        }
    } /// turnGPSOn()

    public void turnGPSOff() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            String provider = Settings.Secure.getString(ma.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Sent only when "network" is currently listed, mirroring turnGPSOn().
            if(provider.contains("network")){
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent.setData(Uri.parse("3"));
                ma.sendBroadcast(intent);
            }
        }
    } /// turnGPSOff()

    /**
     * Always returns true. Failure is reported only through the six myApp fields, which are all
     * set to "NONE" when no address can be produced.
     */
    private boolean getLastBestLocation() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) {
            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi
            return true;
        }
        if (ma.locationManager == null) {
            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi
            Log.cwd(TAG, "20220905 03 - ma.locationManager == null");
            return true;
        }

        Location locationGPS = null;
        Location locationNet = null;
        long GPSLocationTime = 0;
        long NetLocationTime = 0;

        // From API 23 fine location is a runtime permission; without it nothing is read and every
        // field becomes "NONE".
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(ma.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }

            try {
                locationGPS = ma.locationManager.getLastKnownLocation("gps");
                locationNet = ma.locationManager.getLastKnownLocation("network");
            } catch (Exception e) {
                e.printStackTrace();

                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        } else {
            try {
                locationGPS = ma.locationManager.getLastKnownLocation("gps");
                locationNet = ma.locationManager.getLastKnownLocation("network");
            } catch (Exception e) {
                e.printStackTrace();
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        }
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        double latitude = 0.0d;
        double longitude = 0.0d;

        // use the newer of the GPS and network locations
        if (0 < GPSLocationTime - NetLocationTime) {
            try {
                latitude = locationGPS.getLatitude();
                longitude = locationGPS.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();

                // Reached only when reading the newer GPS fix throws; the older network fix is
                // used instead.
                try {
                    latitude = locationNet.getLatitude();
                    longitude = locationNet.getLongitude();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    myApp.adminArea = "NONE"; // adminArea
                    myApp.locality = "NONE"; // locality
                    myApp.postalCode = "NONE"; // postalCode
                    myApp.longitude = "NONE"; // longitude
                    myApp.latitude = "NONE"; // latitude
                    myApp.poi = "NONE"; // poi

                    return true;
                }
            }
        } else {
            try {
                latitude = locationNet.getLatitude();
                longitude = locationNet.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();

                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        }

        // Locale.US fixes the language of the returned address names regardless of the device
        // locale; at most one result is requested below.
        Geocoder gecoder = new Geocoder(ma.getApplicationContext(), Locale.US);

        List<Address> list;
        try {
            list = gecoder.getFromLocation(latitude, longitude, 1);
            if( list.size() > 0 ) {
                Address addr = list.get(0);

                // Fields are joined as
                // subThoroughfare,thoroughfare,locality,adminArea,postalCode,country. A null field
                // concatenates as "null,", which is stripped below. For example, "null,Main
                // St,..." becomes "Main St,...".
                String strPOI = "";
                strPOI += (addr.getSubThoroughfare() + ",");
                strPOI += (addr.getThoroughfare() + ",");
                strPOI += (addr.getLocality() + ",");
                strPOI += (addr.getAdminArea() + ",");
                strPOI += (addr.getPostalCode() + ",");
                strPOI += (addr.getCountryName());

                // The 250-character cap is applied before "null," is removed, so the stored POI
                // can end up shorter than 250.
                if( 250 < strPOI.length() ) {
                    strPOI = strPOI.substring(0, 250);
                }

                Log.d2(TAG, "GPS INFO, Address : " + strPOI);

                // Address getters can return null here; they are turned into "NONE" after the try.
                myApp.adminArea = addr.getAdminArea(); // adminArea
                myApp.locality = addr.getLocality(); // locality
                myApp.postalCode = addr.getPostalCode(); // postalCode

                try {
                    // Six decimals with the default locale: 37.7749 gives "37.774900", or
                    // "37,774900" in a locale that uses a comma separator.
                    myApp.longitude = String.format(java.util.Locale.getDefault(), "%.6f", longitude); // longitude
                } catch (Exception e) { e.printStackTrace(); myApp.longitude = "0.000000"; };

                try {
                    myApp.latitude = String.format(java.util.Locale.getDefault(), "%.6f", latitude); // latitude
                } catch (Exception e) { e.printStackTrace(); myApp.latitude = "0.000000"; };

                myApp.poi = strPOI; // poi
                myApp.poi = myApp.poi.replace("null,",""); // remove "null,"

                Log.d2(TAG, "GPS INFO, Address : " + myApp.poi);

                Log.log20170831GpsInfo(TAG, "Longitude: " + myApp.longitude); // gps 정보 추가 하기.
                Log.log20170831GpsInfo(TAG, "Latitude: " + myApp.latitude); // gps 정보 추가 하기.
                Log.log20170831GpsInfo(TAG, "POI: " + myApp.poi); // gps 정보
            }
            else {
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi
            }

        } catch (IOException e) {
            e.printStackTrace();

            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi

        }

        // Every path through the method leaves all six fields non-null; at worst they hold "NONE".
        if (myApp.adminArea == null) { // adminArea
            myApp.adminArea = "NONE";
        }
        if (myApp.locality == null) { // locality
            myApp.locality = "NONE";
        }
        if (myApp.postalCode == null) { // postalCode
            myApp.postalCode = "NONE";
        }
        if (myApp.longitude == null) { // longitude
            myApp.longitude = "NONE";
        }
        if (myApp.latitude == null) { // latitude
            myApp.latitude = "NONE";
        }
        if (myApp.poi == null) { // poi
            myApp.poi = "NONE"; // poi
        }

        if (myApp.adminArea.length() <= 0) {
            myApp.adminArea = "";
        }
        if (myApp.locality.length() <= 0) {
            myApp.locality = "";
        }
        if (myApp.postalCode.length() <= 0) {
            myApp.postalCode = "";
        }
        if (myApp.longitude.length() <= 0) {
            myApp.longitude = "";
        }
        if (myApp.latitude.length() <= 0) {
            myApp.latitude = "";
        }
        if (myApp.poi.length() <= 0) {
            myApp.poi = "";
        }

        if ( Locale.getDefault().toString().contains("_US") ) {
        }

        return true;
    } /// getLastBestLocation

    /**
     * Returns true on any usable connection. Otherwise it shows a dialog whose OK button closes
     * the app, and returns false.
     */
    public boolean checkDataNetworkAvailable() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return false;

        ConnectivityManager connMgr = (ConnectivityManager) ma.getSystemService(ma.CONNECTIVITY_SERVICE);

        // A type of 1 or 2 from getConnectionType() returns true before NetworkInfo is consulted.
        int type = ma.getConnectionType(ma);
        if (type == 1) {
            return true;
        }
        else if (type == 2) {
            return true;
        }

        boolean isMobileConn = false;
        boolean isWifiConn = false;
        int isWiFi = 0;
        int isWiMax = 0;
        if (null != connMgr) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (null != netInfo) {
                if (true == netInfo.isConnectedOrConnecting()) {
                    // WiFi and WiMAX both count as WiFi below; mobile, DUN and any other connected
                    // type count as mobile data.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWiFi = 1;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isMobileConn = true;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                        isMobileConn = true;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                        isWiMax = 1;
                    }
                    else {
                        // any other connected network type counts as mobile data
                        isMobileConn = true;
                    }
                }
            }
        }

        if (1 == isWiFi || 1 == isWiMax) {
            isWifiConn = true;
        }
        else {
            isWifiConn = false;
        }

        Log.networkChanged(TAG, "20190809 - type : " + type);
        Log.networkChanged(TAG, "20190809 - isWifiConn : " + isWifiConn);

        Log.networkChanged(TAG, "20190809 - isMobileConn : " + isMobileConn);

        int packetNetworkType = 0;
        if (isMobileConn) {
            // Without a TelephonyManager or the READ_PHONE_STATE permission, the network type
            // stays 0 instead of being queried.
            TelephonyManager telephonyManager = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == telephonyManager) {
                packetNetworkType = 0;
            }
            else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_PHONE_STATE) ) {
                packetNetworkType = 0;
            }
            else {
                try {
                    packetNetworkType = telephonyManager.getNetworkType();
                    Log.linphone(TAG, "20190308 - packetNetworkType: " + packetNetworkType);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    packetNetworkType = ParameterID.MIPX_NW_TYPE_UNKNOWN;
                    Log.linphone(TAG, "20190308 - packetNetworkType: unknown");
                }
            }
        }

        if ( android.os.Build.VERSION.SDK_INT >= 9 ) {
            if ( isWifiConn || isMobileConn ) {
                return true;
            }
            else {
                if (null == ma) return false;

                // packetNetworkType is reassigned above, so it is not effectively final; the
                // Runnable needs final copies to capture.
                final MainActivity ma_ = ma;
                final int packetNetworkType_ = packetNetworkType;
                // The dialog is only posted to the UI thread; this method does not wait for it and
                // returns false at once.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String limitedNetwork_messsage = "\nUnsupported data network(" + packetNetworkType_ + ")\n Please turn on WiFi - 20190809\n";
                        SpannableStringBuilder ssb = new SpannableStringBuilder(limitedNetwork_messsage);
                        // AbsoluteSizeSpan(48) is in pixels and covers the whole message.
                        ssb.setSpan(new AbsoluteSizeSpan(48),0,limitedNetwork_messsage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        try {

                            AlertDialog.Builder builder;
                            if (android.os.Build.VERSION.SDK_INT == 21) {
                                builder = new AlertDialog.Builder(ma_, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (android.os.Build.VERSION.SDK_INT >= 22) {
                                builder = new AlertDialog.Builder(ma_, R.style.AlertDialogStyle1);
                            }
                            else {
                                builder = new AlertDialog.Builder(ma_);
                            }

                            builder.setMessage(ssb);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    MainActivity activity = MainActivity.instance();
                                    if (null != activity) {
                                        // Closes MainActivity and the activities beneath it in its
                                        // task with the same affinity, so pressing OK leaves the
                                        // app.
                                        ActivityCompat.finishAffinity(activity);
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        return false;
    } /// checkDataNetworkAvailable()


    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setButtonLanguageTitle() {
        // Any exception from updating the titles is logged and swallowed here.
        try {
            setButtonCaptionModeTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives asrControlType from the CAPTION_ASR preference, then sets the caption-mode and
     * server-type labels. An unrecognised preference value falls back to ASR only.
     */
    public void setButtonCaptionModeTitle() {

        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        // Does nothing until the views, the preferences and MainActivity are all available.
        if (null == buttonCaptionMode) return;
        if (null == textViewServerType) return;

        if (null == sharedPref) return;
        if (null == buttonCaptionMode) return;

        String strCaptionAsrValue = sharedPref.getString("CAPTION_ASR", ma.getString(R.string.asr_only));

        // Matching is case-insensitive against the string resources, so the stored value must
        // equal one of those resource texts.
        if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.asr_only)) ) { // ASR Only
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
        }
        else if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.ca_priority)) ) {// ASR CA Priority
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
        }
        else if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.ca_only)) ) {// CA Only
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
        }
        else {
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
        }

        if( myApp.asrControlType == ParameterID.MIPX_ASR_ONLY ) {

            if( myApp.language == ParameterID.MIPX_LANG_ENG ) {

                if( buttonCaptionMode != null )
                    buttonCaptionMode.setText(ma.getString(R.string.ai) + " - EN");

            } else {

                // Falls back to "es-US" when unset. The initial "ZH" is overwritten on every
                // branch; for example, "pt-BR" gives the title "AI - PT".
                String strSecondaryLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

                String strSttLanguage = "ZH";
                if (strSecondaryLanguage.equalsIgnoreCase("de-DE"))
                    strSttLanguage = "DE";
                else if (strSecondaryLanguage.equalsIgnoreCase("es-ES"))
                    strSttLanguage = "ES";
                else if (strSecondaryLanguage.equalsIgnoreCase("es-US"))
                    strSttLanguage = "ES";
                else if (strSecondaryLanguage.equalsIgnoreCase("fil-PH"))
                    strSttLanguage = "FIL";
                else if (strSecondaryLanguage.equalsIgnoreCase("fr-CA"))
                    strSttLanguage = "FR";
                else if (strSecondaryLanguage.equalsIgnoreCase("fr-FR"))
                    strSttLanguage = "FR";
                else if (strSecondaryLanguage.equalsIgnoreCase("it-IT"))
                    strSttLanguage = "IT";
                else if (strSecondaryLanguage.equalsIgnoreCase("pl-PL"))
                    strSttLanguage = "PL";
                else if (strSecondaryLanguage.equalsIgnoreCase("pt-BR"))
                    strSttLanguage = "PT";
                else if (strSecondaryLanguage.equalsIgnoreCase("pt-PT"))
                    strSttLanguage = "PT";
                else if (strSecondaryLanguage.equalsIgnoreCase("vi-VN"))
                    strSttLanguage = "VI";
                else if (strSecondaryLanguage.equalsIgnoreCase("el-GR"))
                    strSttLanguage = "EL";
                else if (strSecondaryLanguage.equalsIgnoreCase("ru-RU"))
                    strSttLanguage = "RU";
                else if (strSecondaryLanguage.equalsIgnoreCase("he-IL"))
                    strSttLanguage = "HE";
                else if (strSecondaryLanguage.equalsIgnoreCase("ar-EG"))
                    strSttLanguage = "AR";
                else if (strSecondaryLanguage.equalsIgnoreCase("hi-IN"))
                    strSttLanguage = "HI";
                else if (strSecondaryLanguage.equalsIgnoreCase("zh-CN"))
                    strSttLanguage = "ZH";
                else if (strSecondaryLanguage.equalsIgnoreCase("zh-HK"))
                    strSttLanguage = "ZH";
                else if (strSecondaryLanguage.equalsIgnoreCase("ja-JP"))
                    strSttLanguage = "JA";
                else if (strSecondaryLanguage.equalsIgnoreCase("ko-KR"))
                    strSttLanguage = "KO";
                else {
                    // An unrecognised tag is shown as ES and rewritten to "es-US", so later reads
                    // agree with the label.
                    strSttLanguage = "ES";

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SECONDARY_LANGUAGE", "es-US");
                    editor.apply();
                }

                String strTitle = "AI - " + strSttLanguage;
                try {
                    buttonCaptionMode.setText(strTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if( myApp.asrControlType == ParameterID.MIPX_ASR_CA_PRIORITY ) {
            try {
                // Both CA modes show the same title.
                buttonCaptionMode.setText(getString(R.string.human));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if( myApp.asrControlType == ParameterID.MIPX_ASR_CA_ONLY ) {
            try {
                buttonCaptionMode.setText(getString(R.string.human));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            try {
                buttonCaptionMode.setText(getString(R.string.ai) + " - EN");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } /// if

        // Only the host checked second gets the "TB" label; the first host and any other host
        // leave it empty. The comparison ignores case.
        if ( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example") ) {
            try {
                textViewServerType.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example") ) {
            try {
                textViewServerType.setText("TB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                textViewServerType.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.cwd(TAG, "20230207 02 Rx setButtonCaptionModeTitle");

    } /// setButtonCaptionModeTitle()

    /**
     * This sets the Add Contact button from the typed number and the shown name. It returns
     * without change if there is no activity or the button has not been set.
     */
    void displayEnableDisableAddContact() {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        if (imageButtonAddContact == null)
            return;

        int permissionStatus = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);
        // Without the READ_CONTACTS permission the button is always hidden, whatever has been
        // typed.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            imageButtonAddContact.setVisibility(View.INVISIBLE);
            return;
        }

        String edittext = textViewPhoneNumber.getText().toString();
        String strDTMF_Digit = "";
        if (edittext != null)
            strDTMF_Digit = edittext;
        strDTMF_Digit = PhoneNumberUtils.stripSeparators(strDTMF_Digit);

        String phoneName = textViewPhoneName.getText().toString();

        // The Add Contact button is shown only when the number has at least 10 digits after
        // separators are stripped and no contact name is shown for it. For example, "(555)
        // 123-4567" strips to "5551234567", which is 10 digits.
        if (strDTMF_Digit.length() >= 10) {
            if (phoneName.length() >= 1)
                imageButtonAddContact.setVisibility(View.INVISIBLE);
            else
                imageButtonAddContact.setVisibility(View.VISIBLE);
        }
        else {
            imageButtonAddContact.setVisibility(View.INVISIBLE);
            // Special Handling:
            if (strDTMF_Digit.length() == 4) {
                if (strDTMF_Digit.equalsIgnoreCase("9999")) {
                    textViewPhoneNumber.setText(strDTMF_Digit);
                }
            }
        }

        // setText moves the cursor to the start, so the cursor is put back after the last
        // character to keep typing in order.
        textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
    }

    public static float convertSpToPixels(float sp, Context context) {
        // This uses scaled density, so the result follows the user's font scale. For example, 14
        // sp at a scaled density of 3.0 gives 42 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        // This finishes the activity together with every activity below it in the task that shares
        // its affinity.
        if (ma != null)
            ActivityCompat.finishAffinity(ma);
    }

    public void displayProgressBar(boolean bFlag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        final boolean bFinalFlag = bFlag;
        // The views are changed inside runOnUiThread so this method can be called from any thread.
        // If there is no activity, the method does nothing.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bFinalFlag == true) {
                        // The tag is "StartCall" while the progress bar is shown and "" once it is
                        // hidden.
                        imageButtonCall.setTag("StartCall");
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);

                        // This animates the bar's progress from 0 to 1 over 7000 ms.
                        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 1);
                        anim.setDuration(7000);
                        anim.start();

                        // Each key is made both non-clickable and disabled, so no input gets
                        // through while the bar is up. The second branch reverses both.
                        imageButtonStar.setClickable(false);
                        imageButtonPound.setClickable(false);

                        imageButton0.setClickable(false);
                        imageButton1.setClickable(false);
                        imageButton2.setClickable(false);
                        imageButton3.setClickable(false);
                        imageButton4.setClickable(false);
                        imageButton5.setClickable(false);
                        imageButton6.setClickable(false);
                        imageButton7.setClickable(false);
                        imageButton8.setClickable(false);
                        imageButton9.setClickable(false);

                        imageButtonAddContact.setClickable(false);
                        imageButtonDel.setClickable(false);

                        // Only MODE_NIGHT_YES picks the dark icon. Every other default night mode,
                        // including follow-system, gets the light one.
                        int nightMode = AppCompatDelegate.getDefaultNightMode();
                        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_disconnect_dark_003);
                        } else{
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_disconnect_light_003);
                        }

                        imageButtonStar.setEnabled(false);
                        imageButtonPound.setEnabled(false);

                        imageButton0.setEnabled(false);
                        imageButton1.setEnabled(false);
                        imageButton2.setEnabled(false);
                        imageButton3.setEnabled(false);
                        imageButton4.setEnabled(false);
                        imageButton5.setEnabled(false);
                        imageButton6.setEnabled(false);
                        imageButton7.setEnabled(false);
                        imageButton8.setEnabled(false);
                        imageButton9.setEnabled(false);

                        imageButtonAddContact.setEnabled(false);
                        imageButtonDel.setEnabled(false);

                    } else {
                        if (imageButtonCall != null)
                            imageButtonCall.setTag("");
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        imageButtonStar.setClickable(true);
                        imageButtonPound.setClickable(true);

                        imageButtonStar.setClickable(true);
                        imageButtonPound.setClickable(true);

                        imageButton0.setClickable(true);
                        imageButton1.setClickable(true);
                        imageButton2.setClickable(true);
                        imageButton3.setClickable(true);
                        imageButton4.setClickable(true);
                        imageButton5.setClickable(true);
                        imageButton6.setClickable(true);
                        imageButton7.setClickable(true);
                        imageButton8.setClickable(true);
                        imageButton9.setClickable(true);

                        imageButtonAddContact.setClickable(true);
                        imageButtonDel.setClickable(true);

                        int nightMode = AppCompatDelegate.getDefaultNightMode();
                        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_dark_002);
                        } else{
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_light_002);
                        }

                        imageButtonStar.setEnabled(true);
                        imageButtonPound.setEnabled(true);

                        imageButton0.setEnabled(true);
                        imageButton1.setEnabled(true);
                        imageButton2.setEnabled(true);
                        imageButton3.setEnabled(true);
                        imageButton4.setEnabled(true);
                        imageButton5.setEnabled(true);
                        imageButton6.setEnabled(true);
                        imageButton7.setEnabled(true);
                        imageButton8.setEnabled(true);
                        imageButton9.setEnabled(true);

                        imageButtonAddContact.setEnabled(true);
                        imageButtonDel.setEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDoNotDisturbButtonEnable() {
        if (buttonDnd == null)
            return;
        // A value of 0 hides the button and any other value shows it. INVISIBLE keeps the button's
        // layout space.
        if (myApp.doNotDisturbFlag == 0)
            buttonDnd.setVisibility(View.INVISIBLE);
        else
            buttonDnd.setVisibility(View.VISIBLE);
    }

    public void setContactsPhoneNumber(String phoneNumber) {
        contactsPhoneNumber = phoneNumber;
    }

    public void setContactsDisplayName(String displayName) {
        contactsDisplayName = displayName;
    }

    public void insertDB_CallLog(String strDisplayNumber, String strCallName)
    {
    }

    /**
     * This inserts 1000 contacts with random 10-digit numbers. The progress bar is shown while it
     * runs and hidden when it ends or is cancelled.
     */
    public class MyAddContactAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public MainActivity ma;

        public MyAddContactAsyncTask() {
            MainActivity.instance();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return false;

            // This builds contacts named Inno_0000 through Inno_0999, padded to four digits.
            // MyDeleteContactAsyncTask removes names built with the same pattern.
            for (int i=0; i<1000; i++) {
                String displayName = "Inno_" + String.format("%04d", i);
                String phoneNumber = "";

                Random random = new Random();

                int nRand = 0;
                // The first digit is nextInt(8) + 2, so it ranges from 2 to 9 and never 0 or 1.
                // For example, 5 becomes 7. Nine more digits from 0 to 9 follow, giving 10 digits
                // in all.
                nRand = random.nextInt(8);
                nRand = nRand + 2;
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                // Create a new contact
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // This is read before the first add, so it is 0. The back references below point
                // at the result of operation 0, which is the RawContacts insert. That insert must
                // stay first in the list.
                int rawContactID = operations.size();
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                //Display name
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                        .build());
                //Number
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    // Each contact is applied in its own batch. A failed batch is only printed and
                    // the loop goes on to the next name, so doInBackground returns true even if
                    // some inserts failed.
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Show progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            // The flag is reset to 0 both here and in onCancelled, so it is cleared whether the
            // task finishes or is cancelled.
            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * This does the same cleanup as onPostExecute: it hides the bar, resets the flag and
         * refreshes the contacts list.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }
    }

    /**
     * This deletes every contact whose display name exactly matches one of Inno_0000 to Inno_0999,
     * ignoring case.
     */
    public class MyDeleteContactAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public MainActivity ma;

        public MyDeleteContactAsyncTask() {
            MainActivity.instance();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return false;

            // These names must match the pattern used by MyAddContactAsyncTask, "Inno_" plus four
            // padded digits, or the matching contacts will not be found.
            for (int i=0; i<1000; i++) {
                String displayName = "Inno_" + String.format("%04d", i);

                String lookupKey;
                Uri uri;

                ContentResolver cResolver = ma.getContentResolver();
                // In LIKE, "_" matches any single character. So "Inno_0001" also matches names
                // such as "InnoX0001". The equalsIgnoreCase check below keeps only exact matches,
                // ignoring case.
                String where = ContactsContract.Data.DISPLAY_NAME + " LIKE ?";
                String[] params = new String[] {displayName};
                Cursor cursor = cResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        where,
                        params,
                        null
                );
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Every data row of a matching contact carries its display name, so
                            // the same lookup key may come up more than once. A repeat delete then
                            // removes nothing.
                            if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)).equalsIgnoreCase(displayName) == true) {
                                lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                // Deleting through the lookup URI removes the whole aggregated
                                // contact, with all of its raw contacts and data rows.
                                ma.getContentResolver().delete(uri, null, null);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    System.out.println(e.getStackTrace());
                } finally {
                    cursor.close();
                }
            }

            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Show progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }
    }
}
