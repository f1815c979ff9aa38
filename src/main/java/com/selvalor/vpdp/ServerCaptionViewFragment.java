/*
 * Shows one server caption record, the one held in myApp.voiceMailListItemServerView, as a detail
 * screen. It shows a contact photo or initial, the contact name or formatted number, a relative
 * call time with duration, and the caption text with clickable links. onCreateView finds the views
 * and wires the buttons. onStart fills the views from that record and from the saved font
 * preferences. onResume and onStop switch the activity's shared toolbar and bottom navigation on
 * and off around this screen. The buttons hand the number to the keypad tab, mail the caption,
 * delete the record, or block the number; delete and block first ask for confirmation. Leaving the
 * screen is done by clicking toolbar_btn1, whose listener setupToolbar installs.
 */
package com.selvalor.vpdp;

import static android.app.PendingIntent.FLAG_ONE_SHOT;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Nearly every action first fetches MainActivity.instance() and returns quietly when it is null,
 * so the fragment only works while that activity is available. The record shown is not passed in.
 * It is read from the shared MyApplication object each time it is needed, so changing
 * myApp.voiceMailListItemServerView while the screen is open changes what later clicks act on.
 */
public class ServerCaptionViewFragment extends Fragment {
    private static final String TAG = ServerCaptionViewFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View viewFragment;
    /**
     * The pinch gesture moves textSize by one step at a time and clamps it between textSizeMinimum
     * and textSizeMaximum. Because the default and the minimum are both 18, the caption can only
     * grow from its default size and shrink back down to it.
     */
    private static int textSizeDefault = 18;
    private static int textSizeMaximum = 50;
    private static int textSizeMinimum = 18;
    public int textSize = textSizeDefault;
    /**
     * Remembers the last size actually applied. When a pinch step is clamped and leaves textSize
     * unchanged, the two values match and the step is skipped, so the view and the preferences are
     * not rewritten. onStart resets both values from the stored preference.
     */
    public int previousTextFontSize = textSize;
    /**
     * Holds the "preferences" file, which is opened in onCreateView. The pinch handler writes the
     * font size to it; onStart reads the font settings from it, and sendEmail reads the recipient
     * address from it.
     */
    private SharedPreferences sharedPref;
    private MyApplication myApp;
    private ConstraintLayout constraintLayout;
    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private AppCompatImageView imageViewContactPic;
    private AppCompatTextView textViewDocInfo;
    private AppCompatTextView textViewCallTime;
    private AppCompatTextView textViewCallCaption;
    private LinearLayoutCompat linearLayoutButtonCall;
    private LinearLayoutCompat linearLayoutButtonEmail;
    private AppCompatImageView imageViewButtonLockUnlock;
    private LinearLayoutCompat linearLayoutButtonLockUnlock;
    private AppCompatImageView imageViewButtonTrash;
    private LinearLayoutCompat linearLayoutButtonTrash;
    private LinearLayoutCompat linearLayoutButtonBlock;
    private ConstraintLayout constraintLayout100;
    private ConstraintLayout constraintLayout200;
    private ConstraintLayout constraintLayout300;
    private AppCompatImageView imageViewAddContact;

    /**
     * A link movement method that intercepts the finger lifting off a link. Web links and text
     * containing "@" keep the default behaviour. Other links are passed to the subclass through
     * onLinkClick when Lf_PhoneFormat.number gives a non-empty result for them.
     */
    public abstract class TextViewLinkHandler extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Only ACTION_UP is inspected; down and move events fall through to the default
            // handling at the end, which keeps the link press state working.
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                int x = (int)event.getX();
                int y = (int)event.getY();

                // Converts the touch point from view coordinates to text-layout coordinates by
                // removing the padding and adding the scroll offset. For example, a touch at (120,
                // 80) with left padding 16, top padding 10 and scrollY 40 becomes (104, 110).
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the touched offset returns the spans that cover that
                // character; only the first one found is examined.
                ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);

                if (link.length != 0) {
                    String temp = buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString();
                    // Web and email spans are left to LinkMovementMethod, which opens them through
                    // their own click action. The widget is made clickable first so that this
                    // default handling can take place.
                    if (temp.startsWith("http")) {
                        widget.setClickable(true);
                        return super.onTouchEvent(widget, buffer, event);
                    } else if (temp.contains("@")) {
                        widget.setClickable(true);
                        return super.onTouchEvent(widget, buffer, event);
                    } else {
                        // Any other span, in practice a number that Linkify matched, is run
                        // through Lf_PhoneFormat.number. An empty result falls back to the default
                        // handling. A non-empty result calls onLinkClick with the raw span text,
                        // and returning true consumes the event so the default action does not
                        // also run.
                        String linkNumber = Lf_PhoneFormat.number(temp);
                        if (linkNumber.length() >= 1) {
                            Log.cwd(TAG, "20220208 : link : " + buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString());
                            onLinkClick(temp);
                            return true;
                        } else {
                            widget.setClickable(true);
                            return super.onTouchEvent(widget, buffer, event);
                        }
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        /**
         * Receives the raw text of a link that was not handled as a web or email link.
         */
        public abstract void onLinkClick(String url);
    }

    public ServerCaptionViewFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters travel in the arguments Bundle rather than in constructor fields, because the
     * framework recreates fragments through the empty constructor and restores only that Bundle.
     */
    public static ServerCaptionViewFragment newInstance(String param1, String param2) {
        ServerCaptionViewFragment fragment = new ServerCaptionViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was made without newInstance there are no arguments, and mParam1 and
        // mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Passing the container with attachToRoot false lets the layout take the container's
            // layout parameters while leaving the actual attaching to the fragment manager.
            viewFragment = inflater.inflate(R.layout.fragment_server_caption_view, container, false);
            // Both early returns hand back a bare inflated view with no listeners wired and no
            // fields assigned. The later lifecycle methods dereference those fields.
            if (getActivity() == null) return viewFragment;

            MainActivity ma = MainActivity.instance();
            if (ma == null) return viewFragment;

            myApp = ((MyApplication) getActivity().getApplicationContext());
            // Registers this fragment in the application object so that other code can reach it.
            // onDetach clears the reference again.
            myApp.serverCaptionViewFragment = this;
            sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

            constraintLayout = viewFragment.findViewById(R.id.constraint01);
            constraintLayout.setClickable(true);

            constraintLayout100 = viewFragment.findViewById(R.id.constraint100);
            constraintLayout100.setClickable(true);
            // Without READ_CONTACTS the header area cannot be clicked. The permission is checked
            // again inside onClick, because it can be revoked after the view has been built.
            if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                constraintLayout100.setClickable(false);
            } else {
                constraintLayout100.setClickable(true);
            }
            constraintLayout100.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Looks the record's number up with separators stripped, through the
                    // PhoneLookup filter URI, which matches phone numbers however they are
                    // formatted in the contacts database.
                    Uri lookupUri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber())));
                    if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED) return;
                    Cursor cursor = ma.getContentResolver().query(lookupUri, null,null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    long idContact = 0;
                    if (cursor != null) {
                        // Walks the rows until one has a non-zero CONTACT_ID. If no row qualifies,
                        // or the cursor is empty or null, idContact stays 0 and the insert screen
                        // is opened below.
                        if (cursor.moveToFirst()){
                            do {
                                try {
                                    idContact = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.CONTACT_ID));
                                    if (idContact != 0) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the column cannot be read, the cursor is closed here and
                                    // the add-contact screen is opened instead. The return skips
                                    // the shared close further down, so the cursor is closed
                                    // exactly once.
                                    cursor.close();
                                    ma.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Intent.ACTION_INSERT);
                                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber()));
                                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
                                            ma.startActivity(intent);
                                        }
                                    });
                                    return;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    // A known contact opens the system editor on that contact's URI. An unknown
                    // number opens the new-contact form with the number already filled in as a
                    // mobile number. idContact1 is an effectively final copy, so the Runnable can
                    // capture it.
                    if (idContact != 0) {
                        long idContact1 = idContact;
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                Uri contactContentLookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact1);
                                intent.setData(contactContentLookupUri);
                                ma.startActivity(intent);
                            }
                        });
                    } else {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber()));
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
                                ma.startActivity(intent);
                            }
                        });
                    }
                }
            });
            // A long press gives 150 ms of haptic feedback, copies the stripped number to the
            // clipboard as plain text and shows a centred toast. Returning true stops the normal
            // click from also firing afterwards.
            constraintLayout100.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null) return false;

                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        // VibrationEffect exists only from API 26. Older devices use the
                        // deprecated vibrate(long) overload with the same duration.
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150,VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager cm = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip( ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber())));

                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return true;
                }
            });

            // Runs before the rest of the view lookups, because it only touches views that belong
            // to the activity, such as the toolbar and the bottom navigation, and none of the
            // fragment fields.
            setupToolbar();

            textViewCallPhoneNameAbbreviation = viewFragment.findViewById(R.id.textviewCallPhoneNameAbbreviation);
            imageViewContactPic = viewFragment.findViewById(R.id.imageviewContactPic);
            textViewDocInfo = viewFragment.findViewById(R.id.textviewDocInfo);
            textViewCallTime = viewFragment.findViewById(R.id.textviewCallTimeInfo);
            textViewCallCaption = viewFragment.findViewById(R.id.textviewCallCaption);
            // Autolinking is applied whenever setText runs, so the mask has to be in place before
            // onStart sets the caption text. Web, email and phone spans are then what
            // TextViewLinkHandler sees.
            textViewCallCaption.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            // A phone link fills the keypad fields in the application object, closes this screen
            // and switches to the keypad tab, so the number arrives there ready to dial.
            textViewCallCaption.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    MainActivity mActivity = MainActivity.instance();
                    if (mActivity == null) return;
                    Log.cwd(TAG, "20220208 - onLinkClick: " + url);
                    // The contact name is looked up with separators stripped. The number is stored
                    // in the form Lf_PhoneFormat.number returns. Both are written before the tab
                    // switch so they are in place when the keypad tab is selected.
                    myApp.keypadTextViewPhoneName = mActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(url));
                    myApp.keypadTextViewPhoneNumber = Lf_PhoneFormat.number(url);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if (ma==null) return;
                            Fragment fragment_StartServerCaptionOneActivity = ma.getSupportFragmentManager().findFragmentById(R.id.content);

                            // Removes whatever fragment occupies R.id.content and then pops one
                            // back-stack entry. popBackStackImmediate can throw
                            // IllegalStateException once the activity has saved its state, which
                            // is why the pop is wrapped and the error only printed.
                            if(fragment_StartServerCaptionOneActivity != null) ma.getSupportFragmentManager().beginTransaction().remove(fragment_StartServerCaptionOneActivity).commitAllowingStateLoss();
                            try {
                                if (ma.getSupportFragmentManager().getBackStackEntryCount() > 0 ){
                                    ma.getSupportFragmentManager().popBackStackImmediate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.navigation_keypad);
                            Log.cwd(TAG, "20220208 - phoneNumber: " + myApp.keypadTextViewPhoneNumber);
                        }
                    });
                }
            });
            // Tracks the one-finger drag and the two-finger pinch on the caption. The pinch
            // changes the font size in whole steps and saves the chosen size as a preference.
            textViewCallCaption.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (view.getId() == R.id.textviewCallCaption) {
                        // Handle touch here...
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                mode = DRAG;
                                Log.d("20200903", "textviewCaption : touch : ACTION_DOWN");
                                x1 = event.getX();
                                y1 = event.getY();
                                break;
                            // A second finger starts zoom mode only when the two fingers are more
                            // than 5 px apart. This keeps a near-zero oldDist out of the scale =
                            // newDist / oldDist division below.
                            case MotionEvent.ACTION_POINTER_DOWN:
                                Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_DOWN");
                                oldDist = spacing(event);
                                if (oldDist > 5f) {
                                    savedMatrix.set(matrix);
                                    midPoint(mid, event);
                                    mode = ZOOM;
                                }
                                break;
                            // Lifting one of two fingers ends zoom. Moves that follow with the
                            // remaining finger then neither drag nor resize until a new
                            // ACTION_DOWN arrives.
                            case MotionEvent.ACTION_POINTER_UP:
                                mode = NONE;
                                Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_UP");
                                break;
                            // Records where the finger lifted, and the displacement dx, dy from
                            // the ACTION_DOWN point. For example, a press at (40, 100) released at
                            // (240, 110) gives dx 200 and dy 10.
                            case MotionEvent.ACTION_UP:
                                mode = DRAG;
                                Log.d("20200903", "textviewCaption : touch : ACTION_UP");
                                x2 = event.getX();
                                y2 = event.getY();
                                dx = x2 - x1;
                                dy = y2 - y1;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Log.d("20200903", "textviewCaption : touch : ACTION_MOVE");
                                if (mode == DRAG) {
                                    x2 = event.getX();
                                    y2 = event.getY();
                                } else if (mode == ZOOM) {
                                    float newDist = spacing(event);
                                    if (newDist > 5f) {
                                        matrix.set(savedMatrix);
                                        float scale = newDist / oldDist;
                                        matrix.postScale(scale, scale, mid.x, mid.y);
                                    }
                                    // A fontScale of 0 means that no reference spacing has been
                                    // recorded yet, so the first zoom move only stores the current
                                    // spacing.
                                    if (fontScale == 0.0f) {
                                        fontScale = newDist;
                                    } else {
                                        // The size changes only after the finger spacing has moved
                                        // 60 px from the reference, and the reference then moves
                                        // to the new spacing. For example, with a reference of 200
                                        // px, a spacing of 265 px raises textSize from 18 to 19
                                        // and sets the reference to 265; reaching 330 px would be
                                        // needed for 20.
                                        if (fontScale < newDist) {
                                            if ((newDist - fontScale) >= 60.0f) {
                                                textSize += 1;
                                                if (textSize >= textSizeMaximum) {
                                                    textSize = textSizeMaximum;
                                                }
                                                // When the clamp holds textSize at the limit, break
                                                // leaves the switch without updating fontScale or
                                                // the preferences. The reference stays put, so every
                                                // further move past the threshold ends here again.
                                                if (previousTextFontSize == textSize) {
                                                    break;
                                                }
                                                textViewCallCaption.setTextSize(textSize);
                                                textViewCallCaption.invalidate();
                                                Log.choi("ServerCaptionViewActivity", "DB:      pinch zooming: Up: " + textSize);
                                                fontScale = newDist;
                                                // Saving the size together with PREF_USE_SYSTEM_FONT
                                                // set to false makes onStart apply this user size
                                                // the next time the screen opens, instead of the
                                                // fixed 18.
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("PREF_USE_SYSTEM_FONT",false);
                                                editor.putInt("PREF_USER_FONT_SIZE",textSize);
                                                editor.apply();
                                                previousTextFontSize = textSize;
                                            }
                                        } else {
                                            // Mirror of the grow branch: pinching in by 60 px or
                                            // more below the reference lowers the size by one,
                                            // down to textSizeMinimum.
                                            if ((fontScale - newDist) >= 60.0f) {
                                                textSize -= 1;
                                                if (textSize <= textSizeMinimum) {
                                                    textSize = textSizeMinimum;
                                                }
                                                if (previousTextFontSize == textSize) {
                                                    break;
                                                }
                                                textViewCallCaption.setTextSize(textSize);
                                                textViewCallCaption.invalidate();
                                                Log.choi("ServerCaptionViewActivity", "DB:      pinch zooming: Donw: " + textSize);
                                                fontScale = newDist;
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("PREF_USE_SYSTEM_FONT",false);
                                                editor.putInt("PREF_USER_FONT_SIZE",textSize);
                                                editor.apply();
                                                previousTextFontSize = textSize;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    // Returning false lets the TextView still receive every event, so the link
                    // handling and scrolling keep working while this listener only watches the
                    // gesture.
                    return false;
                }
            });

            // The call button copies the record's number and contact name into the keypad fields
            // and switches to the keypad tab.
            linearLayoutButtonCall = viewFragment.findViewById(R.id.linear_button_1);
            linearLayoutButtonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null) return;

                    myApp.keypadTextViewPhoneNumber = myApp.voiceMailListItemServerView.getStrPhoneNumber();
                    myApp.keypadTextViewPhoneName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber()));
                    BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                    navView.setSelectedItemId(R.id.navigation_keypad);
                    Log.cwd("OnBoarding", "20210517 - 027");
                    // After 150 ms the keypad fragment is looked up by its tag and its number and
                    // name views are set directly. If no fragment with that tag exists at that
                    // moment, only the application fields carry the number.
                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeypadFragment frg = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
                            if (frg!=null) {
                                frg.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.voiceMailListItemServerView.getStrPhoneNumber()));
                                frg.setTextView_phoneName(ma.retrieveContactName(Lf_PhoneFormat.number(myApp.voiceMailListItemServerView.getStrPhoneNumber())));
                            }
                        }
                    },150);
                }
            });

            linearLayoutButtonEmail = viewFragment.findViewById(R.id.linear_button_2);
            linearLayoutButtonEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity ma = MainActivity.instance();
                    if (ma==null) return;
                    showAlertDialogSendEmail();
                }
            });

            // The lock/unlock button is kept in the layout but is hidden and cannot be clicked.
            imageViewButtonLockUnlock = viewFragment.findViewById(R.id.button3);
            linearLayoutButtonLockUnlock = viewFragment.findViewById(R.id.linear_button_3);
            linearLayoutButtonLockUnlock.setVisibility(View.INVISIBLE);
            linearLayoutButtonLockUnlock.setClickable(false);

            imageViewButtonTrash = viewFragment.findViewById(R.id.button4);
            linearLayoutButtonTrash = viewFragment.findViewById(R.id.linear_button_4);
            // Trash and block only open confirmation dialogs; the real work runs when "YES" is
            // chosen there.
            linearLayoutButtonTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialogDelete();
                }
            });

            linearLayoutButtonBlock = viewFragment.findViewById(R.id.linear_button_5);
            linearLayoutButtonBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialogAddBlockList();
                }
            });
            // Whether this icon is shown is decided in onStart, once it is known whether the
            // number belongs to a contact.
            imageViewAddContact = viewFragment.findViewById(R.id.imageview_addcontact);

            return viewFragment;
        }

    /**
     * Forwards to mListener only when one is set. In this class mListener is only ever cleared.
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

    /**
     * Clears the registration made in onCreateView, so that the application object does not keep a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        myApp.serverCaptionViewFragment = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("20200729", "onStart");
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        if (getActivity() == null) return;
        // Adjusts the status bar for the current night-mode setting through helpers on
        // MainActivity, and hides the bottom navigation while the detail screen is visible.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            ma.clearLightStatusBar(getActivity());
        } else {
            ma.setLightStatusBar(getActivity());
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        String strPhoneName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber()));

        Long callStart = myApp.voiceMailListItemServerView.getTimeStamp();
        // The duration is treated as seconds: it is multiplied by 1000 before being added to the
        // millisecond timestamp, giving the end time of the call.
        Long callEnd = myApp.voiceMailListItemServerView.getTimeStamp() + myApp.voiceMailListItemServerView.getTimeDuration() * 1000;
        // Fills in a missing endpoint from the other one, so the duration below is never negative
        // because of one bad value. For example, a timestamp of 0 with a 30 s duration gives an
        // end of 30000, and the start becomes 30000 as well, which shows as zero duration.
        if ((callStart <= 0) && (callEnd <= 0L)) {
            callStart = 0L;
            callEnd = 0L;
        } else if ((callStart <= 0) && (callEnd > 0)) {
            callStart = callEnd;
        } else if ((callStart > 0) && (callEnd <= 0L)) {
            callEnd = callStart;
        }

        String strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber());
        String strContactName = ma.retrieveContactName(strPhoneNumber);
        if (strContactName.length() >= 1){
            Log.cwd(TAG, "20210812 03 - strPhoneName : " + strContactName);
        } else {
            Log.cwd(TAG, "20210812 03 - strPhoneName : " + strContactName);
        }
        Log.cwd(TAG, "20210623 - strPhoneNumber : " +strPhoneNumber);
        Log.cwd(TAG, "20210623 - strPhoneName : " + strContactName);

        String strTimeStamp = String.valueOf(callStart);
        String strTimeEnd = String.valueOf(callEnd);

        // Tries the contact's photo first. Without one, it shows the contact's initial on a gray
        // badge, or a plain account icon when the number has no contact name.
        InputStream inputStream = openPhoto(strPhoneNumber);
        // The initial overlay is hidden by default and shown again only in the named-contact
        // branch, so a stale letter never sits on top of a real photo.
        textViewCallPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
        if (inputStream != null) {
            imageViewContactPic.setColorFilter(null);
            // The stream is closed once it has been decoded. If decoding fails, the bitmap is null
            // and the image view keeps its previous drawable.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) imageViewContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
        } else {
            if (strContactName.length() >= 1) {
                imageViewContactPic.setColorFilter(null);
                imageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                textViewCallPhoneNameAbbreviation.setText(strContactName.substring(0,1).toUpperCase());
                // Names beginning with "#" use their second character instead. For example, "#ann"
                // shows "A", while "#" alone keeps "#".
                if (strContactName.startsWith("#") && strContactName.length() >= 2) {
                    textViewCallPhoneNameAbbreviation.setText(strContactName.substring(1,2).toUpperCase());
                }
            } else {
                imageViewContactPic.setImageResource(R.drawable.ic_account_gray);
            }
        }
        // The header shows the contact name when there is one. Otherwise it shows the number in
        // the form Lf_PhoneFormat.number returns, together with the add-contact icon.
        if (strContactName.length() > 0) {
            textViewDocInfo.setText(strContactName);
        } else {
            strContactName = ma.retrieveContactName(strPhoneNumber);
            if (strContactName.length() > 0) {
                textViewDocInfo.setText(strContactName);
                imageViewAddContact.setVisibility(View.GONE);
            } else {
                Log.cwd(TAG, "20210623 - strPhoneNumber 01 : " +strPhoneNumber);
                Log.cwd(TAG, "20210623 - strPhoneName 01 : " + strContactName);
                textViewDocInfo.setText(Lf_PhoneFormat.number(strPhoneNumber));

                imageViewAddContact.setVisibility(View.VISIBLE);
                // The add-contact icon is shown only when READ_CONTACTS is granted, matching the
                // clickability of the header area set up in onCreateView.
                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED) imageViewAddContact.setVisibility(View.INVISIBLE);
                // Tints the icon with the theme's textColor attribute using SRC_IN, so it follows
                // light and dark themes.
                TypedValue typedValue = new TypedValue();
                ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
                int color = typedValue.data;
                imageViewAddContact.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                String strPhoneNumberFinal = Lf_PhoneFormat.number(strPhoneNumber);
                textViewDocInfo.setText(strPhoneNumberFinal);
            }
        }
        textViewCallTime.setText(String.valueOf(callStart));
        // Setting the text here is the point where the autolink mask from onCreateView turns URLs,
        // addresses and numbers into clickable spans.
        textViewCallCaption.setText(myApp.voiceMailListItemServerView.getStrHeaderString());
        // In debuggable builds a web link and an email address are appended to the caption, so it
        // contains both kinds of link that TextViewLinkHandler passes on to the default handling.
        boolean DEBUG = ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (DEBUG) {
            String strPrevCaption = textViewCallCaption.getText().toString();
            strPrevCaption += "\nhttps://www.google.com";
            strPrevCaption += "\ncaption.tester@mail.example";
            textViewCallCaption.setText(strPrevCaption);
        }
        Date date = new Date(Long.valueOf(strTimeStamp));
        DateFormat formatter = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. WEEK_OF_MONTH depends on
        // the first day of the week of the default locale.
        int dayOfWeekNow = now.get(Calendar.DAY_OF_WEEK);       // 1 : Sunday, 2 : Monday, 3 : Tuesday, ....
        int weekNow = now.get(Calendar.WEEK_OF_MONTH);
        int monthNow = now.get(Calendar.MONTH);
        int yearNow = now.get(Calendar.YEAR);

        Calendar calendar = Calendar.getInstance();       // To get a Calendar using the default time zone and locale.
        calendar.setTime(date);
        int dayOfWeekCall = calendar.get(Calendar.DAY_OF_WEEK);       // 1 : Sunday, 2 : Monday, 3 : Tuesday, ....
        int weekCall = calendar.get(Calendar.WEEK_OF_MONTH);
        int monthCall = calendar.get(Calendar.MONTH);
        int yearCall = calendar.get(Calendar.YEAR);

        SimpleDateFormat localFormat = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());

        Date date1 = new Date(Long.valueOf(strTimeEnd));
        Calendar calendar1 = Calendar.getInstance(); // To get a Calendar using the default time zone and locale.
        calendar1.setTime(date1);

        String strDuration = null;
        Long timeDuration;
        // The duration comes from the normalized start and end values, so it is zero when either
        // of them was missing.
        timeDuration = (Long.valueOf(strTimeEnd) - Long.valueOf(strTimeStamp));
        if ( timeDuration > 0 ) {
            // Splits whole seconds into hours, minutes and seconds. For example, 3725 s gives 1 h
            // 2 min 5 s, printed as " 1:02:05   ". 125 s has no hours and prints as " 2:05   ",
            // because %2d pads a single digit with a space.
            int totalTimeDuration = (int) (timeDuration / 1000);
            int hours = (totalTimeDuration / 3600);
            int minutes = ((totalTimeDuration % 3600) / 60);
            int  seconds = (totalTimeDuration % 60);
            if (hours > 0) {
                strDuration = String.format(Locale.US,"%2d:%02d:%02d   ", hours, minutes, seconds);
            } else if (hours == 0) {
                strDuration = String.format(Locale.US,"%2d:%02d   ", minutes, seconds);
            } else {
                strDuration = null;
            }
        } else {
            // A zero or negative duration prints as " 0:00   ".
            strDuration = String.format(Locale.US,"%2d:%02d   ", 0, 0);
        }
        // Chooses a relative label when the call falls in the current year, month and
        // week-of-month. The same day gives the "today" string, one day earlier gives "yesterday",
        // and an earlier day in the same week gives that weekday's name. Calls outside the current
        // week get the full date and time from localFormat.
        if ((yearNow == yearCall) && (monthNow == monthCall)) {
            if (weekNow == weekCall) {
                if (dayOfWeekNow == dayOfWeekCall) {
                    textViewCallTime.setText(getString(R.string.date_today) + "        " + formatter.format(date) + "   " + strDuration);
                } else if ((dayOfWeekNow > dayOfWeekCall)) {
                    if ((dayOfWeekNow - dayOfWeekCall) == 1){
                        textViewCallTime.setText(getString(R.string.date_yesterday) + "    " + formatter.format(date) + "   " + strDuration);
                    } else {
                        // For example, viewing on a Thursday (5) a call made on a Tuesday (3) of
                        // the same week gives a difference of 2, so the label is the Tuesday
                        // string followed by the time and the duration.
                        if (dayOfWeekCall == 1) {
                            textViewCallTime.setText(getString(R.string.date_sunday) + "       " + formatter.format(date) + "   " + strDuration);
                        } else if (dayOfWeekCall == 2) {
                            textViewCallTime.setText(getString(R.string.date_monday) + "       " + formatter.format(date) + "   " + strDuration);
                        } else if (dayOfWeekCall == 3) {
                            textViewCallTime.setText(getString(R.string.date_tuesday) + "      " + formatter.format(date) + "   " + strDuration);
                        } else if (dayOfWeekCall == 4) {
                            textViewCallTime.setText(getString(R.string.date_wednesday) + "    " + formatter.format(date) + "   " + strDuration);
                        } else if (dayOfWeekCall == 5) {
                            textViewCallTime.setText(getString(R.string.date_thursday) + "     " + formatter.format(date) + "   " + strDuration);
                        } else if ((dayOfWeekCall == 6)) {
                            textViewCallTime.setText(getString(R.string.date_friday) + "       " + formatter.format(date) + "   " + strDuration);
                        } else if ((dayOfWeekCall == 7)) {
                            textViewCallTime.setText(getString(R.string.date_saturday) + "     " + formatter.format(date) + "   " + strDuration);
                        }
                    }
                }
            } else {
                textViewCallTime.setText(localFormat.format(date) + "   " + strDuration);
            }
        } else {
            textViewCallTime.setText(localFormat.format(date) + "   " + strDuration);
        }

        sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

        // Reads the font settings stored in the preferences file; the pinch gesture writes the
        // size and the system-font flag.
        int userFontSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);
        boolean useSystemFont = sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true);
        boolean useBoldText = sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false);
        boolean useSerifFont = sharedPref.getBoolean("PREF_USE_SERIF_FONT", false);
        boolean userDyslexicFont = sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false);
        // With the system-font setting on, the size is fixed at 18 sp; otherwise the saved pinch
        // size is used.
        if (useSystemFont) {
            textViewCallCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            textViewCallCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP,userFontSize);
        }
        // Resyncs the gesture's counters with the size just applied, so that the next pinch step
        // starts from it.
        textSize = useSystemFont ? 18 : userFontSize;
        previousTextFontSize = textSize;
        Typeface google_inter_typeface = ResourcesCompat.getFont(ma, R.font.google_inter);
        Typeface typeface;
        // The dyslexia font takes priority over the serif font, and the serif font over the
        // default family. The bold setting picks the bold face within whichever family wins.
        if (userDyslexicFont) {
            if (useBoldText) {
                typeface = ResourcesCompat.getFont(ma, R.font.opendyslexic_bold);
            } else {
                typeface = ResourcesCompat.getFont(ma, R.font.opendyslexic_regular);
            }
        } else if (useSerifFont) {
            if (useBoldText) {
                typeface = ResourcesCompat.getFont(ma, R.font.notoserif_bold);

            } else {
                typeface = ResourcesCompat.getFont(ma, R.font.notoserif_regular);
            }
        } else if (useBoldText) {
                typeface = ResourcesCompat.getFont(ma, R.font.google_inter_bold);
        } else {
            typeface = ResourcesCompat.getFont(ma, R.font.google_inter);
        }
        textViewCallCaption.setTypeface(typeface);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        if (getActivity() == null) return;

        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            ma.clearLightStatusBar(getActivity());
        } else {
            ma.setLightStatusBar(getActivity());
        }
        // Only debuggable builds reset the toolbar title here; setupToolbar already sets it once
        // from onCreateView.
        if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            AppCompatTextView toolbar_title1 = ma.findViewById(R.id.toolbar_title1);
            String strTitle = ma.getString(R.string.title_server_caption_view);
            toolbar_title1.setText(strTitle);
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // Hides the toolbar's number text and shows toolbar_btn1, the back button. On the
        // voicemail tab the same is done again one second later, and only if the fragment is still
        // attached.
        AppCompatTextView appCompatTextView_dialNumber = getActivity().findViewById(R.id.toolbar_textview1);
        appCompatTextView_dialNumber.setVisibility(View.GONE);
        AppCompatImageButton appCompatImageButton_toolbarBtn1 = getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton_toolbarBtn1.setVisibility(View.VISIBLE);
        Log.cwd(TAG, "20220222 - onResume()");
        if (navView != null) {
            if (navView.getSelectedItemId() == R.id.navigation_voicemail) {
                ma.mHandler.postDelayed( new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;
                        AppCompatTextView appCompatTextView_dialNumber = getActivity().findViewById(R.id.toolbar_textview1);
                        appCompatTextView_dialNumber.setVisibility(View.GONE);
                        AppCompatImageButton appCompatImageButton_toolbarBtn1 = getActivity().findViewById(R.id.toolbar_btn1);
                        appCompatImageButton_toolbarBtn1.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Hands the bottom navigation back to the activity. The toolbar stays hidden only when the
     * keypad tab is selected, and is shown for every other tab.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        if (navView != null) {
            if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up the activity's shared toolbar for this screen: toolbar_btn1 acts as back, the other
     * toolbar buttons are hidden, and the title is set.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;
        clearLightStatusBar(getActivity());

        BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbarBtn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_toolbarBtn1.setVisibility(View.VISIBLE);
        LinearLayout linearLayout_toolbarBtn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_toolbarBtn2.setVisibility(View.GONE);
        LinearLayout linearLayout_toolbarBtn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout_toolbarBtn3.setVisibility(View.GONE);
        LinearLayout linearLayout_toolbarBtn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout_toolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_server_caption_view);
        AppCompatTextView toolbar_textview1 = getActivity().findViewById(R.id.toolbar_textview1);
        toolbar_textview1.setVisibility(View.GONE);
        AppCompatImageButton toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);
        // The back action removes the fragment in nav_host_fragment, pops one back-stack entry,
        // and asks the fragment of the selected tab to rebuild the toolbar. doBackButton and the
        // delete confirmation both reach this listener through performClick.
        toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                // The remove is committed with commitAllowingStateLoss, which does not throw when
                // the activity has already saved its state.
                Fragment fragment_ServerCaptionViewPager = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(fragment_ServerCaptionViewPager != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment_ServerCaptionViewPager).commitAllowingStateLoss();
                }

                try {
                    if ( getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // navView is captured from the enclosing method. Each tab's fragment is called
                // only when the application object holds one and its tab is the selected item.
                if ((myApp.recentsFragment != null) && (navView.getSelectedItemId() == R.id.navigation_recents)) {
                    myApp.recentsFragment.setupToolbar();
                } else if ((myApp.voiceMailFragment != null) && (navView.getSelectedItemId() == R.id.navigation_voicemail)) {
                    myApp.voiceMailFragment.setupToolbar();
                } else if ((myApp.keypadFragment != null) && (navView.getSelectedItemId() == R.id.navigation_keypad)) {
                    Log.linphone("20200824", "setupToolbar(), R.id.navigation_keypad");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.keypadFragment.setupToolbar();
                        }
                    });
                }
            }
        });

        AppCompatImageButton toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbar_btn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.INVISIBLE);
        AppCompatButton toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolbar_btn4.setVisibility(View.INVISIBLE);

        toolbar_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.util.Log.d("20200729", "Contacts_toolbarButton1");
            }
        });
    }

    /**
     * From API 23 on, it sets the light-status-bar flag and then picks the status bar colour from
     * the night mode. Night mode gives black, day mode gives white, and any other mode gives white
     * with the light flag cleared again.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if ((AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
            } else if ((AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO)) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
                View decor01 = activity.getWindow().getDecorView();
                decor01.setSystemUiVisibility(decor01.getSystemUiVisibility() & ~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Returns a stream over the photo of the contact that owns this number, or null. Null is
     * returned for an empty number, when there is no activity, when there is no matching contact
     * or photo, or when any exception occurs. The caller must close the returned stream.
     */
    public InputStream openPhoto(String strPhoneNumber) {
        if (strPhoneNumber == null) return null;
        if (! (strPhoneNumber.length() > 0)) return null;
        try {
            MainActivity ma = MainActivity.instance();
            if (ma == null) return null;
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            // Without READ_CONTACTS the query throws SecurityException, which the catch below
            // turns into null.
            Cursor cursor = ma.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                String contactId = null;
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used, reading its _ID through the Contacts
                    // column constant.
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
                cursor.close();
                if (contactId == null) {
                    return null;
                } else {
                    if (contactId == null) return null;
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                    return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Unlike openPhoto, this always returns a bitmap. The account-circle resource is decoded first
     * and returned whenever there is no permission, no match, no photo, or an I/O failure.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return photo;
        Cursor cursor = contentResolver.query(contactUri, projection, null, null, null);
        if (cursor != null) {
            String contactId = null;
            if (cursor.moveToFirst()) {
                // Reads every row and keeps the _ID of the last one. When a number matches several
                // contacts, the last row returned decides which photo is used.
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (contactId == null) return photo;
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));
                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photo;
    }

    /**
     * Crops a bitmap to a circle. It draws an opaque disc, then draws the source with SRC_IN so
     * the source survives only where the disc has pixels. For a 200×200 source the disc is centred
     * at (100, 100) with radius 100. The radius is half the width, so a source wider than it is
     * tall is also cut off at the top and bottom.
     */
    public Bitmap bitmapSqureToCircle(Bitmap sqBitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(sqBitmap.getWidth(), sqBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sqBitmap.getWidth(), sqBitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent, so the area outside the disc stays
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(sqBitmap.getWidth() / 2, sqBitmap.getHeight() / 2, sqBitmap.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the destination, the disc, is opaque; the grey
        // paint colour itself never shows in the output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sqBitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * Same circular crop, applied to a drawable resource decoded through the activity's resources.
     * It returns null when no activity is available.
     */
    public Bitmap bitmapSqureToCircle(int resourceId) {
        MainActivity ma = MainActivity.instance();
        if (ma==null) return null;
        Bitmap sqBitmap = BitmapFactory.decodeResource(ma.getResources(), resourceId);
        Bitmap outputBitmap = Bitmap.createBitmap(sqBitmap.getWidth(), sqBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sqBitmap.getWidth(), sqBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(sqBitmap.getWidth() / 2, sqBitmap.getHeight() / 2, sqBitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sqBitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * Returns the _ID of the first PhoneLookup row for the number, or -1 when nothing matches or
     * the lookup fails. A null cursor fails on moveToFirst and also ends at -1. The finally block
     * closes the cursor on every path.
     */
    private static long getContactIDFromNumber(ContentResolver contactHelper, String contactNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        String[] projection = new String[] { ContactsContract.PhoneLookup._ID};
        Cursor cursor = null;
        try {
            cursor = contactHelper.query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int personID_Coloumn_Index = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                System.out.println("ContactID from number : " + cursor.getLong(personID_Coloumn_Index));
                return cursor.getLong(personID_Coloumn_Index);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Opens the contact editor for the first contact whose _ID is non-empty. It does nothing
     * without READ_CONTACTS, without a match, or without a running MainActivity. A failure while
     * launching shows a toast on the passed context.
     */
    public static void openContactToEditByNumber(Activity context, String phoneNumber) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        Log.d("20200827", "openContactToEditByNumber : "+ phoneNumber);
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED) return;
        try {
            Uri lookupUri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID};
            Cursor cursor = ma.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null,null);
            if (cursor == null) return;
            String id = null;
            // Stops at the first non-empty _ID. If the column cannot be read, the cursor is closed
            // and the method returns without opening anything.
            if (cursor.moveToFirst()){
                 do{
                    try {
                        id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        if (id != null) {
                            if (id.length() >= 1) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        return;
                    }
                 } while (cursor.moveToNext());
            }
            cursor.close();
            if (id == null) return;
            Log.d("20200827", "contactId : "+ id);
            ma.startActivity(new Intent(Intent.ACTION_EDIT, Uri.parse("content://contacts/people/" + id)));
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "Oops there was a problem trying to open the contact :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an email of the shown record. The subject holds the contact, the start time and the
     * duration; the body holds the record's header text. The email is sent through a chooser
     * launched with requestLauncherSendEmail.
     */
    protected void sendEmail() {
        android.util.Log.i("Send email", "");
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        String[] TO;

        String strPhoneNumber_server = myApp.voiceMailListItemServerView.getStrPhoneNumber();
        String strPhoneName_server = ma.retrieveContactName(strPhoneNumber_server);
        String strHeaderString = myApp.voiceMailListItemServerView.getStrHeaderString();

        Date date_server;
        try {
            // Constructing a Date from the timestamp falls back to the epoch if reading the record
            // fails.
            date_server = new Date(myApp.voiceMailListItemServerView.getTimeStamp());
        } catch (Exception e) {
            e.printStackTrace();
            date_server = new Date(0);
        }
        DateFormat formatter_serverTimeStamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());

        Date date1_server;
        try {
            date1_server = new Date(myApp.voiceMailListItemServerView.getTimeStamp() + myApp.voiceMailListItemServerView.getTimeDuration() * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            date1_server = new Date(0);
        }
        // The duration is the end minus the start, both taken from the same record. Unlike
        // onStart, no normalization is applied here.
        Long timeDuration = date1_server.getTime() - date_server.getTime();
        String strDuration = "";
        if ( timeDuration > 0 ) {
            // Formats as "%02d:%02d" when there are no hours, and as "%2dh %02d:%02d" otherwise.
            // For example, 65 s gives "01:05" and 3725 s gives " 1h 02:05".
            int totalTimeDuration = (int) (timeDuration / 1000);
            int hours = (totalTimeDuration / 3600);
            int minutes = ((totalTimeDuration % 3600) / 60);
            int seconds = (totalTimeDuration % 60);
            if (hours > 0) {
                strDuration = String.format(Locale.getDefault(),"%2dh %02d:%02d", hours, minutes, seconds);
            } else if (hours == 0) {
                strDuration = String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
            }
        } else {
            strDuration = String.format(Locale.getDefault(),"%02d:%02d", 0, 0);
        }

        // A known contact name appears as Name<number>; an unknown number appears alone. The
        // timestamp and the duration in parentheses follow it.
        String strPhoneInfo = "";
        if (strPhoneName_server.length() >= 1) {
            strPhoneInfo = strPhoneName_server+"<"+strPhoneNumber_server + ">";
        } else {
            strPhoneInfo = strPhoneNumber_server;
        }
        String strSubject = strPhoneInfo + " " + formatter_serverTimeStamp.format(date_server).trim() + " (" + strDuration + ")";

        // The recipient is the address stored under PREF_CaptionUserEmail, or the built-in default
        // when none has been stored.
        String strAddressTo = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");
        TO = new String[1];
        TO[0] = strAddressTo;

        String strCC = "xyz@gmail.com";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        String strText = strHeaderString;
        emailIntent.putExtra(Intent.EXTRA_TEXT, strText );

        // setType clears the mailto data set earlier, so the chooser offers apps by the
        // message/rfc822 type.
        emailIntent.setType("message/rfc822");
        try {
            requestLauncherSendEmail.launch(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (android.content.ActivityNotFoundException ex) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Registered as a field initializer, so it exists before the fragment is started, as
     * registerForActivityResult requires. The callback logs how the mail app returned and hides
     * any soft keyboard still attached to this fragment's window.
     */
    private ActivityResultLauncher<Intent> requestLauncherSendEmail =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        if ( result.getResultCode() == Activity.RESULT_OK) {
                            android.util.Log.d("20200829", "result : Activity.RESULT_OK");
                        } else if ( result.getResultCode() == Activity.RESULT_CANCELED) {
                            android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                        } else {
                            android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                        }
                        if (getActivity() == null) return;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm!=null) {
                            // The keyboard is hidden only while the fragment's view is attached to
                            // a window; otherwise there is no window token to hide it from.
                            if ((getView() != null) && (getView().getWindowToken()!=null)) {
                                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            }
                        }
                    }
            );

    /**
     * Gesture state for the caption: NONE, DRAG after a first touch, ZOOM after a second finger
     * lands far enough away. matrix and savedMatrix record the pinch scale around the midpoint.
     */
    int mode = NONE;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * Distance between the first two pointers. For example, pointers at (0, 0) and (30, 40) are 50
     * px apart. It needs at least two pointers in the event.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointer positions. For example, (0, 0) and (30, 40) give
     * (15, 20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * x1, y1 hold the first touch; x2, y2 the latest or final position; dx, dy the displacement
     * computed when the finger lifts.
     */
    public float x1 = 0, x2 = 0, y1 = 0, y2 = 0, dx = 0, dy = 0;
    /**
     * The finger spacing at which the font size last changed. 0 means that no reference has been
     * taken yet.
     */
    private float fontScale = 0;
    /**
     * Spacing when the second finger went down; it is the denominator of the matrix scale.
     */
    float oldDist = 1f;

    /**
     * Confirmation dialog with a two-row list. Only the first row, "YES", sends the email; either
     * row closes the dialog.
     */
    private void showAlertDialogSendEmail() {
        MainActivity ma = MainActivity.instance();
        if (ma==null) return;
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) return;
        int[] res = new int[] { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray };
        String[] text = new String[] { "YES", "Cancel" };
        ArrayList<Map<String, Object>> menuItem = new ArrayList<Map<String, Object>>();
        for (int i=0; i<2; ++i) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", res[i]);
            item.put("text", text[i]);
            menuItem.add(item);
        }
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        // Inflating with a null parent is acceptable here, because the dialog supplies its own
        // window for the view.
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogView);
        AppCompatTextView appCompatTextView_title = (AppCompatTextView) dialogView.findViewById(R.id.textview_alterdialog_title);
        appCompatTextView_title.setText("Send call transcript via email?");
        ListView listView = (ListView) dialogView.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = alertDialogBuilder.create();
        // Only the "text" key is bound to the row's text view, so each row shows just its label.
        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, menuItem, R.layout.dialogue_list_row, new String[] { "text" }, new int[] { R.id.alertDialogItemTextView });
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                if (position == 0) {
                    sendEmail();
                }
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so the back key and taps outside do not close it; a list
        // row has to be chosen.
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Confirms deletion, then removes the shown record from the shared list and saves the list. It
     * updates the voicemail adapters, badge and notification, sends the server request through
     * TcpVmItemControl, and closes the screen.
     */
    private void showAlertDialogDelete() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) return;

        int[] res = new int[] { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray };
        String[] text = new String[] { "YES", "Cancel" };
        ArrayList<Map<String, Object>> menuItem = new ArrayList<Map<String, Object>>();
        for (int i=0; i<2; ++i) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", res[i]);
            item.put("text", text[i]);
            menuItem.add(item);
        }
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogView);
        AppCompatTextView appCompatTextView_title = (AppCompatTextView) dialogView.findViewById(R.id.textview_alterdialog_title);
        appCompatTextView_title.setText("Permanently delete call transcript?");

        ListView listView = (ListView) dialogView.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = alertDialogBuilder.create();
        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, menuItem, R.layout.dialogue_list_row, new String[] { "text" }, new int[] { R.id.alertDialogItemTextView });
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                MainActivity ma = MainActivity.instance();
                if (ma==null) return;
                if (position == 0) {
                    // myApp.voiceMailListItemPosition must be a valid index of the shared list, or
                    // the get and remove throw.
                    VoiceMailListItems voiceMailListItems = myApp.voiceMailListItemsArrayList.get(myApp.voiceMailListItemPosition);
                    myApp.voiceMailListItemsArrayList.remove(myApp.voiceMailListItemPosition);
                    // The shortened list is saved through MainActivity before the adapters are
                    // told about the change.
                    ma.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);
                    // Once the list is empty both adapters are refreshed in full. Otherwise only
                    // the single-item removal below is posted.
                    if (myApp.voiceMailListItemsArrayList.size() == 0) {
                        if (myApp.adapter_voiceMailEdit != null) {
                            myApp.adapter_voiceMailEdit.notifyDataSetChanged();
                        }
                        if (myApp.adapter_voiceMail != null) {
                            myApp.adapter_voiceMail.notifyDataSetChanged();
                        }
                    }
                    // Runs later on the UI thread and reads voiceMailListItemPosition at that
                    // time, not at the moment of removal.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((myApp.adapter_voiceMail != null) && (myApp.voiceMailListItemsArrayList.size() >= 1)) {
                                myApp.adapter_voiceMail.notifyItemRemoved(myApp.voiceMailListItemPosition);
                            }
                        }
                    });

                    // count items whose state is 0
                    int nTated = 0;
                    // Counts the remaining records with state 0; the count becomes the voicemail
                    // badge number and the saved VOICE_MAIL_COUNT.
                    for (int i = 0; i < myApp.voiceMailListItemsArrayList.size(); i++) {
                        if (myApp.voiceMailListItemsArrayList.get(i).getState() == 0 ) {
                            nTated++;
                        }
                    }
                    myApp.voiceMailCnt = nTated;
                    BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                    if (navView!=null) {
                        int unReadVoiceMailCountFinal = nTated;
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BottomNavigationView navBottom = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                                Log.cwd(TAG, "20210602 20200304 - removeBadge l:173");
                                // The badge is removed before it is shown again, so an old count
                                // never stays beside the new one. A formatting failure falls back
                                // to a badge with no text.
                                MainActivity.removeBadge(navBottom, R.id.navigation_voicemail);
                                if (unReadVoiceMailCountFinal >= 1) {
                                    try {
                                        MainActivity.showBadge(ma, navBottom, R.id.navigation_voicemail, String.valueOf(unReadVoiceMailCountFinal));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MainActivity.showBadge(ma, navBottom, R.id.navigation_voicemail, "");
                                    }
                                }
                                SharedPreferences sharedPref  = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("VOICE_MAIL_COUNT", String.valueOf (myApp.voiceMailCnt));
                                editor.apply();
                                Log.cwd(TAG, "20210714 20210602 20200304 - myApp.voiceMailCnt : " + myApp.voiceMailCnt);
                                // With a count of one or more, the badge is rebuilt and, on API 26
                                // and later, a low-priority notification carrying the count is
                                // posted on the voicemail channel.
                                if (myApp.voiceMailCnt >= 1) {
                                    BottomNavigationView navBottom1 = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                                    try {
                                        MainActivity.removeBadge(navBottom1, R.id.navigation_voicemail);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        MainActivity.showBadge(ma, navBottom1, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MainActivity.showBadge(ma, navBottom1, R.id.navigation_voicemail, "");
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        PendingIntent pendingIntent;
                                        // From API 31, a PendingIntent must state whether it is
                                        // mutable, so FLAG_IMMUTABLE is added there. Earlier
                                        // versions use FLAG_ONE_SHOT alone.
                                        if (Build.VERSION.SDK_INT >= 31) {
                                            pendingIntent = PendingIntent.getActivity(
                                                    ma.getApplicationContext(),
                                                    0,
                                                    new Intent(ma.getApplicationContext(), MainActivity.class),
                                                    FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                        } else {
                                            pendingIntent = PendingIntent.getActivity(
                                                    ma.getApplicationContext(),
                                                    0,
                                                    new Intent(ma.getApplicationContext(), MainActivity.class),
                                                    FLAG_ONE_SHOT);
                                        }
                                        Bitmap largeIcon_bitmap = BitmapFactory.decodeResource(ma.getResources(), R.mipmap.ic_launcher);
                                        NotificationCompat.Builder notificationBuilder;
                                        notificationBuilder = new NotificationCompat.Builder(ma.getApplicationContext(), ma.getString(R.string.default_notification_channel_id_vm1))
                                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                                .setCategory("alarm")
                                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                                .setLargeIcon(largeIcon_bitmap)
                                                .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                                .setNumber(myApp.voiceMailCnt)
                                                .setContentTitle("Unread VoiceMail : " + myApp.voiceMailCnt);
                                        notificationBuilder.setDefaults(0);
                                        notificationBuilder.setContentIntent(pendingIntent);
                                        notificationBuilder.setChannelId(ma.getString(R.string.default_notification_channel_id_vm1));
                                        NotificationManager notificationManager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                                        if ( notificationManager != null ) {
                                            // Posting with a fixed id replaces any earlier
                                            // notification that has the same id rather than
                                            // stacking a new one.
                                            notificationManager.notify(1226, notificationBuilder.build());
                                            Log.linphone("20200305", "notificationManager.notify(1226)");
                                        }
                                    }
                                } else {
                                    // With no records in state 0 left, the badge is removed, and
                                    // the notification with the same fixed id ends up cancelled.
                                    MainActivity.removeBadge((BottomNavigationView) ma.findViewById(R.id.nav_view), R.id.navigation_voicemail);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        PendingIntent pendingIntent;
                                        if (Build.VERSION.SDK_INT >= 31) {
                                            pendingIntent = PendingIntent.getActivity(
                                                    ma.getApplicationContext(),
                                                    0,
                                                    new Intent(ma.getApplicationContext(), MainActivity.class),
                                                    FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                        } else {
                                            pendingIntent = PendingIntent.getActivity(
                                                    ma.getApplicationContext(),
                                                    0,
                                                    new Intent(ma.getApplicationContext(), MainActivity.class),
                                                    FLAG_ONE_SHOT);
                                        }
                                        Bitmap largeIcon_bitmap = BitmapFactory.decodeResource(ma.getResources(), R.mipmap.ic_launcher);
                                        NotificationCompat.Builder notificationBuilder;
                                        notificationBuilder = new NotificationCompat.Builder(ma.getApplicationContext(), ma.getString(R.string.default_notification_channel_id_vm1))
                                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                                .setCategory("alarm")
                                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                                .setLargeIcon(largeIcon_bitmap)
                                                .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                                .setNumber(myApp.voiceMailCnt)
                                                .setContentTitle("Unread VoiceMail : " + myApp.voiceMailCnt);
                                        notificationBuilder.setDefaults(0);
                                        notificationBuilder.setContentIntent(pendingIntent);
                                        notificationBuilder.setChannelId(ma.getString(R.string.default_notification_channel_id_vm1));
                                        NotificationManager notificationManager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                                        if ( notificationManager != null ) {
                                            notificationManager.notify(1226, notificationBuilder.build());
                                            Log.linphone("20200305", "notificationManager.notify(1226)");
                                        }
                                    }
                                    NotificationManager nm = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (nm != null) {
                                        nm.cancel(1226);
                                    }
                                }
                            }
                        });
                    }
                    // These application fields are filled before ready_TCP_VM_ITEM_CONTROL is
                    // called.
                    myApp.vmControl = 2;
                    myApp.vmInfoNum = 1;
                    myApp.vmInfoNumTimeStamp[0] = myApp.vmTimeStamp;
                    // The TcpVmItemControl instance is created on first use and stored in the
                    // application object, so later deletes reuse it.
                    TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
                    if (tcpVmItemControl == null) {
                        tcpVmItemControl = new TcpVmItemControl(ma);
                        myApp.setTcpVmItemControl(tcpVmItemControl);
                    }
                    try {
                        Log.cwd(TAG, "20210811 01 - 20210811 01 002 - ready_TCP_VM_ITEM_CONTROL ");
                        tcpVmItemControl.ready_TCP_VM_ITEM_CONTROL();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1);
                    // Clicking the toolbar back button runs the listener from setupToolbar, which
                    // removes this screen and restores the toolbar of the current tab.
                    appCompatImageButton.performClick();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Confirms blocking, then puts the record's number, with separators stripped, and the block
     * type in the application object and calls ready_TCP_SET_NUMBER_CTRL on a shared
     * TcpSetNumberCtrl.
     */
    private void showAlertDialogAddBlockList() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) return;

        int[] res = new int[] { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray };
        String[] text = new String[] { "YES", "Cancel" };
        ArrayList<Map<String, Object>> menuItem = new ArrayList<Map<String, Object>>();
        for (int i=0; i<2; ++i) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", res[i]);
            item.put("text", text[i]);
            menuItem.add(item);
        }
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogView);
        AppCompatTextView appCompatTextView_title = (AppCompatTextView) dialogView.findViewById(R.id.textview_alterdialog_title);
        appCompatTextView_title.setText("Block calls from this contact?");

        ListView listView = (ListView) dialogView.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = alertDialogBuilder.create();
        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, menuItem, R.layout.dialogue_list_row, new String[] { "text" }, new int[] { R.id.alertDialogItemTextView });
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                MainActivity ma = MainActivity.instance();
                // Without an activity the dialog is still dismissed, so it cannot stay on screen
                // while nothing is done.
                if (ma==null) {
                    dialog.dismiss();
                    return;
                }
                if (position == 0) {
                    myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.voiceMailListItemServerView.getStrPhoneNumber());
                    myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                    // The TcpSetNumberCtrl is created on first use and kept in the application
                    // object. Failures of the request call are only printed.
                    TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                    if (tcpSetNumberCtrl == null) {
                        tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                        myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                    }
                    try {
                        tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Gives other code the same way out as the toolbar: it clicks toolbar_btn1, whose listener
     * setupToolbar installed.
     */
    public void doBackButton () {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
