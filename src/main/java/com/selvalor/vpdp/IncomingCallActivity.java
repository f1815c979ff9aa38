/*
 * Shows a full-screen incoming-call screen for a Linphone call, even over the lock screen, and
 * lets the user answer or decline by dragging one of two sliders. onCreate sets up the window and
 * orientation behaviour and, only while MainActivity.instance() is non-null, finds the views and
 * picks a camera with a flash. onStart fills in the caller's number, contact name and picture and
 * applies the spam labels held in MyApplication. It then either acts on an answer or decline
 * choice passed in through myApp.incomingActivityAnswerDecline or posts its own notification.
 * onResume wires the sliders, whose full travel calls answer() or decline(), and state is shared
 * through MyApplication fields that onStart, onPause, onStop and decline() reset.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;
import com.selvalor.vpdp.linphone.LinphoneUtils;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import io.palaima.smoothbluetooth.Device;
import io.palaima.smoothbluetooth.SmoothBluetooth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCoreException;

/**
 * Only one screen is tracked at a time: onCreate writes itself into the static instance field, and
 * onStop and onDestroy clear it, so other classes reach the live screen only through instance().
 */
public class IncomingCallActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in both onStop and onDestroy, so it is null while the screen is
     * stopped even though the activity object may still exist.
     */
    private static IncomingCallActivity instance;
    private static String TAG = IncomingCallActivity.class.getCanonicalName();

    /**
     * True from onCreate until the next onStop or onDestroy; package-private, so only classes in
     * this package can ask.
     */
    static boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Returns the static field as it is, null when no screen is live, so every caller has to check
     * for null before using it.
     */
    public static IncomingCallActivity instance() {
        if (instance != null)
            return instance;
        return null;
    }

    /**
     * Scales by the display's scaled density, which includes the user's font-size setting; for
     * example 14 sp at a scaled density of 3.0 gives 42.0 px.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The result comes only from applyDimension, truncated toward zero by the int cast: 16 dp at
     * density 2.625 gives 42.0 and returns 42, while 15 dp gives 39.375 and returns 39.
     */
    public int dpToPixel(int dp) {
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int densityDpi = displaymetrics.densityDpi;
        float density2 = displaymetrics.density;
        return (int) density;
    }

    /**
     * Opened in onCreate on every launch, before the MainActivity check, so the torch methods that
     * read KEY_FLASH_LIGHT from it can run from onDestroy even when the views were never set up.
     */
    SharedPreferences sharedPref = null;
    /**
     * Created on every onCreate and disabled in onDestroy; while enabled it keeps changing the
     * requested orientation as the device turns.
     */
    public OrientationEventListener mOrientationListener;
    /**
     * Application object that carries the flags, spam data, recents list and numbers this screen
     * shares with the rest of the app.
     */
    private MyApplication myApp;
    /**
     * Created only when MainActivity is alive, in the same branch that finds the sliders; the
     * slider callbacks post their answer and decline actions through it.
     */
    Handler handler;
    private AppCompatTextView mTextView_CaptionCallProgress;
    public AppCompatTextView mTextView_PhoneName, mTextView_PhoneNumber;
    LinearLayout linearLayoutAcceptDecline;
    Context mContext;
    /**
     * These two flags make answer() and decline() do their work once each; onStart sets both back
     * to false each time the screen starts.
     */
    public boolean answerClickFlag = false;
    public boolean declineClickFlag = false;

    /**
     * Filled by onStart from the contact lookup and read later by answer(), decline() and
     * openDisplayPhoto(); an empty name is what lets the spam and robo labels and pictures apply.
     */
    private String strPhoneName12345 = "";
    private String strPhoneNumber12345 = "";
    /**
     * Set by answer() to the separator-free number and read again inside the Runnable that
     * answer() posts to MainActivity's UI thread.
     */
    private String strTmpPhoneNumber99 = "";

    /**
     * The call to accept; onStart sets it, and answer() passes it to the Linphone core when it is
     * not null.
     */
    private LinphoneCall mCall;
    public ImageView mImageView_ContactPicture;

    TextView txtSwipe2;
    SeekBar seek_accept, seek_decline;
    ShimmerTextView shimmer_accept, shimmer_decline;
    ImageView seekBar_background;
    Shimmer shimmer;
    /**
     * Chosen once in onCreate on API 23 and later; cameraId stays null when no camera reports a
     * flash, which makes flashLightOn and flashLightOff do nothing.
     */
    private CameraManager cameraManager = null;
    String cameraId = null;
    /**
     * Created by flashLightOnOff only when the torch preference is on, and cancelled in onDestroy.
     */
    public CountDownTimer flashTimer;
    /**
     * Counts torch timer ticks; odd counts turn the torch on and even counts turn it off.
     */
    int flashCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "20210602 The onCreate() event");

        // The window has to show over the keyguard and wake the screen because this activity can
        // start while the device is locked. From API 27 the activity methods replace the older
        // window flags, FLAG_KEEP_SCREEN_ON is added on both paths, and decline() clears it again.
        final Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            IncomingCallActivity.this.setShowWhenLocked(true);
            IncomingCallActivity.this.setTurnScreenOn(true);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
        setContentView(R.layout.activity_incoming_call);

        // ACCELEROMETER_ROTATION is the system auto-rotate switch. With it at 0 the screen is
        // locked in its current orientation. With it at 1, a tablet whose isTablet600dp alone is
        // true follows the sensor freely, and with isTablet720dp alone the full-sensor request is
        // at once replaced by the orientation the device has now. Every other case, phones
        // included, is held in portrait.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            if (isTablet) {
                if ((isTablet600dp == true) && (isTablet720dp == false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if ((isTablet600dp == false) && (isTablet720dp == true)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                    //Then need to set the activity screen's orientation:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Registers ButtonReceiver for media button events through AudioManager, naming it by
        // ComponentName rather than by an instance.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName eventReceiver = new ComponentName(this, ButtonReceiver.class);
        am.registerMediaButtonEventReceiver(eventReceiver);

        // Repeats the lock-screen settings with the split at API 29 instead of 27, so on API 27
        // and 28 both the activity methods above and these window flags end up applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IncomingCallActivity.this.setShowWhenLocked(true);
            IncomingCallActivity.this.setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Re-evaluates the requested orientation on every sensor change, so the choice made above
        // is not final. With auto-rotate off it locks the current orientation; with it on, tablets
        // get the full sensor and phones switch between portrait and reverse portrait. Phones
        // treat 130 to 230 degrees as upside down: 180 gives reverse portrait, 90 or 300 give
        // portrait, and -1, reported when the device lies flat, also gives portrait.
        mOrientationListener = new OrientationEventListener(IncomingCallActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {

                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                        boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
                        boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:387");
                    } else if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

                        if (isTablet) {
                            try {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            if (orientation < 130 || orientation > 230) {
                                try {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            } else {
                                try {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };

        // The listener is enabled only when canDetectOrientation is true, so on a device without a
        // usable sensor the orientation requested above stays in effect.
        if (mOrientationListener.canDetectOrientation()) {
            Log.cwd(TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.cwd(TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }
        if (mOrientationListener.canDetectOrientation()) {
            Log.cwd(TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.cwd(TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }

        // instance is published here, before the MainActivity check, so isInstanciated() is true
        // even when the rest of the setup is skipped.
        mContext = this;
        instance = this;

        int width = getResources().getDisplayMetrics().widthPixels;
        MainActivity mInstance = MainActivity.instance();
        sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp = (MyApplication) getApplicationContext();
        // View lookups, the handler and the torch all depend on MainActivity being alive. When it
        // is not, these fields stay null and onStart returns early.
        if (mInstance != null) {
            handler = new Handler();

            try {
                // Clears the number and name shown by MainActivity's keypad fragment while this
                // screen is up; any failure, such as the fragment not being a KeypadFragment, is
                // logged and ignored.
                FragmentManager mFragmentManager = mInstance.getSupportFragmentManager();
                KeypadFragment fragment1 = (KeypadFragment) mFragmentManager.findFragmentByTag(mInstance.getString(R.string.title_keypad));
                if (fragment1 != null) {
                    fragment1.setTextView_phoneNumber("");
                    fragment1.setTextView_phoneName("");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // seek
            linearLayoutAcceptDecline = (LinearLayout) findViewById(R.id.menu_IncomingCallView);
            seek_accept = (SeekBar) findViewById(R.id.seek_accept);
            seek_decline = (SeekBar) findViewById(R.id.seek_decline);
            txtSwipe2 = (TextView) findViewById(R.id.txtSwipe2);
            seekBar_background = (ImageView) findViewById(R.id.seekBar_background);

            mTextView_PhoneNumber = (AppCompatTextView) findViewById(R.id.textView_PhoneNumber);
            mTextView_PhoneName = (AppCompatTextView) findViewById(R.id.textView_PhoneName);
            mTextView_CaptionCallProgress = (AppCompatTextView) findViewById(R.id.textView_CaptionCallProgress);
            mImageView_ContactPicture = (ImageView) findViewById(R.id.imageView_ContactPicture);
            mTextView_PhoneNumber.setTextColor(ContextCompat.getColor(IncomingCallActivity.this, R.color.White));
            mTextView_PhoneName.setTextColor(ContextCompat.getColor(IncomingCallActivity.this, R.color.White));
            mTextView_CaptionCallProgress.setTextColor(ContextCompat.getColor(IncomingCallActivity.this, R.color.White));
            mTextView_CaptionCallProgress.setGravity(Gravity.CENTER);
            mTextView_CaptionCallProgress.setVisibility(View.INVISIBLE);

            // The dimension is read in pixels and truncated, divided by 4 at ldpi and by 2 at
            // mdpi, xhdpi, xxhdpi and xxxhdpi, left alone at hdpi and any other density, and then
            // multiplied by the truncated scaled density. For example 63 px on an xxhdpi screen
            // with scaled density 3.0 becomes 31 and then 93; with scaled density 2.75 the factor
            // truncates to 2, giving 62.
            int textSizeInSp = (int) getResources().getDimension(R.dimen.incoming_call_activity_textview_font_size);
            Log.null_pointer(TAG, "DisplayMetrics - textSizeInSp: " + textSizeInSp);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    textSizeInSp /= 4;
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_LOW");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    textSizeInSp /= 2;
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_MEDIUM");
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_HIGH");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_XHIGH");
                    textSizeInSp /= 2;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_XXHIGH");
                    textSizeInSp /= 2;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    Log.null_pointer(TAG, "DisplayMetrics - DisplayMetrics.DENSITY_XXXHIGH");
                    textSizeInSp /= 2;
                    break;

                default:
                    Log.null_pointer(TAG, "DisplayMetrics - default : " + metrics.densityDpi);
            }

            Log.null_pointer(TAG, "DisplayMetrics - metrics.scaledDensity : " + metrics.scaledDensity);
            Log.null_pointer(TAG, "DisplayMetrics - textSizeInSp: " + textSizeInSp);
            textSizeInSp = textSizeInSp * (int) metrics.scaledDensity;
            Log.null_pointer(TAG, "DisplayMetrics - textSizeInSp: " + textSizeInSp);

            Log.null_pointer(TAG, "DisplayMetrics - Display width in px is " + metrics.widthPixels);
            Log.null_pointer(TAG, "DisplayMetrics - Display height in px is " + metrics.heightPixels);

            // Picks the torch camera: the first camera id if it has a flash, otherwise the first
            // id in the list whose FLASH_INFO_AVAILABLE is true, or null when none has one. For
            // ids A without a flash and B and C with one, the loop stops at B. A
            // CameraAccessException leaves whatever id was set at that moment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
                cameraId = null;
                try {
                    cameraId = cameraManager.getCameraIdList()[0];
                    // Checks whether the camera has a flash
                    Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (!hasFlash) {
                        cameraId = null;
                        for (int i = 0, n = cameraManager.getCameraIdList().length; i < n; i++) {
                            cameraId = cameraManager.getCameraIdList()[i];

                            if (cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                                break;
                            }

                            cameraId = null;
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }

            // Blinking starts only after cameraId is chosen; flashLightOnOff returns at once when
            // the torch preference is off.
            flashLightOnOff();

            Intent intent = getIntent();
        }
    }

    /**
     * Runs on every start, not just the first, so the call and caller display are read again each
     * time. The answer or decline choice it acts on is cleared at the end, so a later start only
     * shows the screen and its notification.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.cwd(TAG, "20210602 20210526 The onStart() event");
        Log.cwd(TAG, "20210602 - 001 myApp.spamCallFiltering_a_type : " + myApp.spamCallFiltering_a_type);

        MainActivity mInstance = MainActivity.instance();

        // The early return is needed because the views and handler used below exist only when
        // MainActivity was alive in onCreate, and mInstance is used throughout for contact lookups
        // and notifications.
        if (mInstance == null) {
            return;
        }

        // Closes any rating dialog held by MyApplication so it does not sit over the call; the
        // field is set to null even when dismiss throws.
        if (myApp.ratingAlertDialog != null) {
            try {
                myApp.ratingAlertDialog.dismiss();
                myApp.ratingAlertDialog = null;
            } catch (Exception e) {
                myApp.ratingAlertDialog = null;
            }
        }

        final Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            IncomingCallActivity.this.setShowWhenLocked(true);
            IncomingCallActivity.this.setTurnScreenOn(true);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }

        // seek
        shimmer_accept = (ShimmerTextView) findViewById(R.id.shimmer_accept);
        shimmer_decline = (ShimmerTextView) findViewById(R.id.shimmer_decline);
        shimmer = new Shimmer();
        shimmer.setRepeatCount(-1).setDuration(1500).setStartDelay(0).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.start(shimmer_accept);
        shimmer.start(shimmer_decline);

        Animation anim_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_top_1_1);
        Animation anim_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_top_1_2);
        Animation anim_3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_top_1_3);
        Animation anim_4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_top_1_4);
        Animation anim_seek_0 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bottom_2_1_ic2);
        Animation anim_seek_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bottom_2_2_ic2);
        seek_accept.startAnimation(anim_seek_0);
        seek_decline.startAnimation(anim_seek_0);
        txtSwipe2.startAnimation(anim_seek_1);
        seekBar_background.startAnimation(anim_seek_0);
        shimmer_accept.startAnimation(anim_seek_0);
        shimmer_decline.startAnimation(anim_seek_0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (myApp == null) {
            myApp = (MyApplication) getApplicationContext();
        }
        if (myApp.innoCapState == 9) {
            myApp.innoCapState = 0;
        }

        // A null choice string becomes an empty one, so the equalsIgnoreCase tests further down
        // cannot throw.
        if (myApp.incomingActivityAnswerDecline == null) {

            myApp.incomingActivityAnswerDecline = "";
            Log.cwd(TAG, "20230427 05 -- l:1120");
        }

        Log.cwd("20210718 20200219", "myApp.incomingActivityHideButtonFlag : " + myApp.incomingActivityHideButtonFlag);
        Log.cwd("20210718 20200219", "myApp.incomingActivityAnswerDecline : " + myApp.incomingActivityAnswerDecline);
        Log.cwd("20210718 20200219", "myApp.callType : " + myApp.callType);

        // A hide flag of 1 makes the accept and decline sliders invisible; onPause, onStop and
        // decline() set it back to 0.
        if (myApp.incomingActivityHideButtonFlag == 1) {
            linearLayoutAcceptDecline.setVisibility(View.INVISIBLE);
        }

        // Resetting the click guards lets answer() and decline() act again for this start.
        answerClickFlag = false;
        declineClickFlag = false;
        myApp.icaSplashViewFlag = 1;

        myApp.incomingCallDisplayFlag = false;

        // lookupCurrentCall stores the first call in IncomingReceived state, but the block below
        // then replaces mCall with the core's current call, or with null when the manager or core
        // is gone.
        lookupCurrentCall();

        if (LinphoneService.isReady()) {
            Log.linphone("20210110", "20210526 LinphoneService.isReady() : true");
        } else {
            Log.linphone("20210110", "20210526 LinphoneService.isReady() : false");
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getLc() != null) {

                mCall = LinphoneManager.getLc().getCurrentCall();

            } else {
                mCall = null;
            }
        } else {
            mCall = null;

        }

        if (mCall != null) {

            Log.linphone(TAG, "20210526 mCall != null");
            LinphoneAddress address = mCall.getRemoteAddress();

            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                Log.bt(TAG, "20210526 20210202 - 0001");

                AudioManager am = (AudioManager) mInstance.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    Log.cwd(TAG, "20210526 - am != null");

                    if (am.isBluetoothScoAvailableOffCall()) {
                        Log.cwd(TAG, "20210526 - am.isBluetoothScoAvailableOffCall() == true");
                    }
                }
            }

            // Strips separators, then keeps the last 10 characters when there are 11 or more, so a
            // country prefix does not stop the name lookup: +1 (555) 010-2030 strips to
            // +15550102030, 12 characters, and is looked up as 5550102030, while a 7-digit number
            // is looked up as it is.
            String addressOrg = address.getUserName();

            addressOrg = PhoneNumberUtils.stripSeparators(addressOrg);

            // contacts are looked up by the last 10 digits
            String addressOrg2 = "";
            if (addressOrg.length() >= 11) {
                addressOrg2 = addressOrg.substring(addressOrg.length() - 10);
            } else {
                addressOrg2 = addressOrg;
            }
            String strDisplayName = mInstance.retrieveContactName(addressOrg2);

            Log.null_pointer(TAG, "IncomingView - address.getUserName(): " + address.getUserName());
            Log.null_pointer(TAG, "IncomingView - 0.phoneName: " + strDisplayName);

            // contactPictureIndex stays 0 unless READ_CONTACTS is granted and the phone lookup on
            // the untrimmed user name returns an _ID that parses as a long. The loop stops at the
            // first row with a non-empty _ID, and any error during the query is logged with the
            // index left at 0.
            long contactPictureIndex = 0;
            try {
                if (ContextCompat.checkSelfPermission(mInstance,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address.getUserName()));
                    String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
                    Cursor cur = mContext.getContentResolver().query(uri, projection, null, null, null);
                    String contactId = null;
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            do {
                                contactId = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                                String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                                if (contactId != null && contactId.length() >= 1) {

                                    break;
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }

                    if (contactId != null) {
                        try {
                            contactPictureIndex = Long.valueOf(contactId);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The shown number drops a leading country code 1 in two spellings only, 11 characters
            // starting with 1 or 12 starting with +1: 15550102030 and +15550102030 both become
            // 5550102030 before Lf_PhoneFormat.number. Numbers of any other length pass through
            // whole.
            String strTmpPhoneNumber = Lf_PhoneFormat.number(address.getUserName());
            String strTmpPhoneNumber21 = PhoneNumberUtils.stripSeparators(address.getUserName());
            if (strTmpPhoneNumber21.length() == 11) {
                if (strTmpPhoneNumber21.startsWith("1")) {
                    strTmpPhoneNumber21 = strTmpPhoneNumber21.substring(1);
                }
            } else if (strTmpPhoneNumber21.length() == 12) {
                if (strTmpPhoneNumber21.startsWith("+1")) {
                    strTmpPhoneNumber21 = strTmpPhoneNumber21.substring(2);
                }
            }
            String phoneNumber = Lf_PhoneFormat.number(strTmpPhoneNumber21);

            String phoneName = strDisplayName;

            // These copies, not the text views, are what answer(), decline(), openDisplayPhoto()
            // and the spam override below read.
            strPhoneName12345 = phoneName;
            strPhoneNumber12345 = phoneNumber;

            mTextView_PhoneNumber.setText(phoneNumber);
            Log.cwd(TAG, "20220711 04 - mTextView_PhoneNumber : " + phoneNumber + " , " + strPhoneNumber12345);
            mTextView_PhoneName.setText(phoneName);
            // With no contact name, the unknown_incoming_call_name string is shown with one space
            // added on each side.
            if (phoneName.length() == 0) {
                mTextView_PhoneName.setText(" " + getString(R.string.unknown_incoming_call_name) + " ");
            }
            mTextView_CaptionCallProgress.setText(" ");

            // Uses the contact id found above; with id 0, openDisplayPhoto decides between a spam
            // or robo image and the gray default.
            setContactPciture(contactPictureIndex);

            Log.linphone(TAG, "IncomingView mTextView_PhoneName: " + mTextView_PhoneName.getText().toString());
            Log.linphone(TAG, "IncomingView mTextView_PhoneNumber: " + phoneName);
        } else {
            Log.linphone(TAG, "mCall == null");

            mTextView_PhoneNumber.setText(Lf_PhoneFormat.number("0000000000"));
            mTextView_PhoneName.setText(mInstance.getContactNameForNumber(PhoneNumberUtils.stripSeparators("0000000000")));

            mTextView_CaptionCallProgress.setText(" ");
            mImageView_ContactPicture.setImageResource(R.drawable.ic_account_gray);

            ActivityCompat.finishAfterTransition(this);
        }

        Log.cwd(TAG, "20210718 20200219 20210429 - 20210110 - 20210107 incomingcallActivity - myApp.notificationHeadsUpButtonAnswer : " + myApp.notificationHeadsUpButtonAnswer);
        Log.cwd(TAG, "20210718 20200219 20210429 - 20210110 - 20210107 incomingcallActivity - myApp.notificationHeadsUpButtonDecline : " + myApp.notificationHeadsUpButtonDecline);
        Log.cwd(TAG, "20210718 20200219 20210429 - 20210110 - 20210107 incomingcallActivity - myApp.incomingActivityAnswerDecline : " + myApp.incomingActivityAnswerDecline);

        // The spam label replaces the name only when no contact name was found, so a saved contact
        // keeps its own name. Types S, R and N all show myApp.spamCallFiltering_desc; any other
        // value, or null, leaves the display as it is.
        if (0 == strPhoneName12345.length()) {
            if (myApp.spamCallFiltering_a_type != null) {
                if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                    this.mTextView_PhoneNumber.setText(strPhoneNumber12345);
                    this.mTextView_PhoneName.setText(myApp.spamCallFiltering_desc);
                    this.mTextView_CaptionCallProgress.setText(" ");

                } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                    this.mTextView_PhoneNumber.setText(strPhoneNumber12345);
                    this.mTextView_PhoneName.setText(myApp.spamCallFiltering_desc);
                    this.mTextView_CaptionCallProgress.setText(" ");

                } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                    this.mTextView_PhoneNumber.setText(strPhoneNumber12345);
                    this.mTextView_PhoneName.setText(myApp.spamCallFiltering_desc);
                    this.mTextView_CaptionCallProgress.setText(" ");

                }
            }
        }

        Log.linphone(TAG, "IncomingView strPhoneName12345: " + strPhoneName12345);
        Log.linphone(TAG, "IncomingView strPhoneNumber12345: " + strPhoneNumber12345);
        Log.linphone(TAG, "IncomingView mTextView_PhoneName: " + mTextView_PhoneName.getText().toString());
        Log.linphone(TAG, "IncomingView mTextView_PhoneNumber: " + mTextView_PhoneNumber.getText().toString());

        // Turns the choice string into the two MyApplication booleans, compared
        // case-insensitively: Answer34 answers and Decline12 declines. Anything else, including
        // the empty string set above, falls through to posting the incoming-call notification.
        if (myApp.incomingActivityAnswerDecline == null) {

            myApp.notificationHeadsUpButtonAnswer = false;
            myApp.notificationHeadsUpButtonDecline = false;
        } else if (myApp.incomingActivityAnswerDecline.equalsIgnoreCase("Answer34")) {
            myApp.notificationHeadsUpButtonAnswer = true;
            myApp.notificationHeadsUpButtonDecline = false;

        } else if (myApp.incomingActivityAnswerDecline.equalsIgnoreCase("Decline12")) {
            myApp.notificationHeadsUpButtonAnswer = false;
            myApp.notificationHeadsUpButtonDecline = true;
        } else {
            myApp.notificationHeadsUpButtonAnswer = false;
            myApp.notificationHeadsUpButtonDecline = false;
        }

        if (myApp.notificationHeadsUpButtonAnswer == true) {
            Log.linphone(TAG, "20211212 20210429 - 20210110 answer() IncomingCallActivity:l:1507");

            Log.cwd(TAG, "20210429 - 20210222 - answer() : 1005");
            answer();
        } else if (myApp.notificationHeadsUpButtonDecline == true) {
            Log.linphone(TAG, "20211212 20210429 - 20210110 decline() IncomingCallActivity:l:1512");
            decline();
        } else {

            Log.linphone(TAG, "20211212 20210429 - 20210110 Notification - IncomingCallActivity:l:1516");
            // The notification is built only on API 26 and later, where notification channels
            // exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                PendingIntent pendingIntent = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(mInstance.getApplicationContext(), 0, new Intent(mInstance.getApplicationContext(), MainActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(mInstance.getApplicationContext(), 0, new Intent(mInstance.getApplicationContext(), MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
                }

                Bitmap bm = BitmapFactory.decodeResource(mInstance.getResources(), R.mipmap.ic_launcher);

                // The body text is the displayed name unless it is empty or one of four
                // space-padded spellings of Unknown, compared case-insensitively; in those cases
                // the number is used. The title always carries the number.
                String strMessage101 = mTextView_PhoneName.getText().toString();
                if (strMessage101 == null) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                } else if (strMessage101.length() == 0) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                } else if (strMessage101.equalsIgnoreCase("Unknown")) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                } else if (strMessage101.equalsIgnoreCase(" Unknown")) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                } else if (strMessage101.equalsIgnoreCase("Unknown ")) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                } else if (strMessage101.equalsIgnoreCase(" Unknown ")) {
                    strMessage101 = mTextView_PhoneNumber.getText().toString();
                }

                Log.linphone(TAG, "20220711 04 mTextView_PhoneNumber : " + mTextView_PhoneNumber.getText().toString());
                Log.linphone(TAG, "20220711 04 mTextView_PhoneName : " + mTextView_PhoneName.getText().toString());
                Log.linphone(TAG, "20220711 04 strMessage101 : " + strMessage101);

                // The later setChannelId replaces the channel id given to the builder's
                // constructor, so default_notification_channel_id is the channel used.
                // setDefaults(0) turns off default sound, vibration and lights, and
                // setContentIntent(null) leaves a tap on the notification with no action.
                NotificationCompat.Builder nBuilder =
                        new NotificationCompat.Builder(mInstance.getApplicationContext(), mInstance.getString(R.string.default_notification_channel_id1))
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setCategory(Notification.CATEGORY_CALL)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setLargeIcon(bm)
                                .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                .setContentTitle(getString(R.string.incoming_call) + " " + mTextView_PhoneNumber.getText().toString())
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage101));
                nBuilder.setDefaults(0);
                nBuilder.setContentIntent(null);
                nBuilder.setChannelId(mInstance.getString(R.string.default_notification_channel_id));

                // no notification for the placeholder number
                String incomingNumber = PhoneNumberUtils.stripSeparators(mTextView_PhoneNumber.getText().toString());
                if (!incomingNumber.equalsIgnoreCase("0000000000")) {

                    notificationManager = (NotificationManager) mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (null != notificationManager) {
                        // Id 122791 is the one onStop cancels; posting again under the same id
                        // replaces an earlier incoming-call notification instead of adding a
                        // second one.
                        notificationManager.notify(122791, nBuilder.build());
                        Log.linphone("20210714 20200305", "20220711 04 notificationManager.notify(1227)1");
                    }
                }
            }
        }

        // Clearing the shared choice after acting on it keeps a later onStart from answering or
        // declining again.
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        myApp.incomingActivityAnswerDecline = "";
        Log.cwd(TAG, "20230427 05 -- l:1682");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.cwd(TAG, "20210602 The onResume() event");

        final Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            IncomingCallActivity.this.setShowWhenLocked(true);
            IncomingCallActivity.this.setTurnScreenOn(true);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
        Log.cwd(TAG, "20210602 - 002 myApp.spamCallFiltering_a_type : " + myApp.spamCallFiltering_a_type);

        // Without MainActivity, onCreate skipped the view lookups, so there is no slider to attach to.
        if (seek_accept == null) {
            return;
        }

        // Accept slider progress bands: touching it snaps it to 27 and hides the decline slider;
        // exactly 230 posts the answer after 10 ms; 90 to 229 keeps decline hidden; 27 or less
        // clamps to 27. Release at 90 or more animates to 230 in 100 ms, which hits the 230 branch
        // and answers; release below 90 animates back to 60 and restores both sliders. A release
        // at 150 ends in answer(), and a release at 70 resets.
        seek_accept.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "20210303 - progress : " + seekBar.getProgress());
                // While accept is dragged, decline's thumb is swapped for a transparent icon and
                // the slider is hidden, so only one slider moves at a time; a release below 90
                // puts the decline icon back.
                seek_decline.setThumb(ContextCompat.getDrawable(IncomingCallActivity.this, R.drawable.ic_call_accept_24dp_1_transparent));
                seek_decline.setVisibility(View.GONE);
                seek_accept.setProgress(27);
                shimmer_decline.setText(null);
                shimmer_decline.setVisibility(View.GONE);
                shimmer_accept.setText(">   >   >   >   >   >   >");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "20210303 progress** : " + progress);

                if (seek_accept.getProgress() == 230) {

                    // handler is non-null here because onCreate creates it in the same branch as
                    // the sliders. The runnable answers only when the core still has at least one
                    // call and finishes the screen either way, and answerClickFlag stops repeated
                    // 230 callbacks from accepting twice.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                if (LinphoneManager.getLc().getCallsNb() >= 1) {
                                    answer();
                                    ActivityCompat.finishAfterTransition(IncomingCallActivity.this);

                                } else {
                                    ActivityCompat.finishAfterTransition(IncomingCallActivity.this);
                                }
                            } else {
                                ActivityCompat.finishAfterTransition(IncomingCallActivity.this);
                            }
                        }
                    }, 10);
                } else if (seek_accept.getProgress() >= 90 && seek_accept.getProgress() <= 230) {
                    seek_decline.setVisibility(View.GONE);
                } else if (seek_accept.getProgress() >= 230) {
                    seek_accept.setProgress(230);
                } else if (seek_accept.getProgress() <= 27) {
                    seek_accept.setProgress(27);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "20210303 progress-- : " + seekBar.getProgress());
                if (seek_accept.getProgress() >= 90) {
                    seek_accept.setVisibility(View.VISIBLE);
                    seek_decline.setVisibility(View.GONE);
                    shimmer_decline.setText(null);
                    shimmer_accept.setText(">   >   >   >   >   >   >");
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", 230);
                    objectAnimator.setDuration(100);
                    objectAnimator.start();
                } else if (seek_accept.getProgress() < 90) {
                    seek_accept.setVisibility(View.VISIBLE);
                    seek_decline.setThumb(ContextCompat.getDrawable(IncomingCallActivity.this, R.drawable.ic_call_decline_24dp_1));
                    seek_decline.setVisibility(View.VISIBLE);
                    shimmer_decline.setVisibility(View.VISIBLE);
                    shimmer_decline.setText(">   >   >");
                    shimmer_accept.setText(">   >   >");
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", 60);
                    objectAnimator.setDuration(100);
                    objectAnimator.start();
                }

            }
        });

        // Mirror of the accept slider with the roles swapped: full travel to 230 posts decline()
        // when the core has a call, and a release below 90 restores the accept thumb that
        // onStartTrackingTouch replaced with a transparent one.
        seek_decline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "20210303 - progress : " + seekBar.getProgress());
                seek_accept.setThumb(ContextCompat.getDrawable(IncomingCallActivity.this, R.drawable.ic_call_accept_24dp_1_transparent));
                seek_accept.setVisibility(View.GONE);
                seek_decline.setProgress(27);
                shimmer_accept.setText(null);
                shimmer_accept.setVisibility(View.GONE);
                shimmer_decline.setText(">   >   >   >   >   >   >");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "20210303 progress : " + progress);
                if (seek_decline.getProgress() == 230) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                if (LinphoneManager.getLc().getCallsNb() >= 1) {
                                    decline();
                                    ActivityCompat.finishAfterTransition(IncomingCallActivity.this);

                                } else {
                                    ActivityCompat.finishAfterTransition(IncomingCallActivity.this);
                                }
                            } else {
                                ActivityCompat.finishAfterTransition(IncomingCallActivity.this);
                            }
                        }
                    }, 10);
                } else if (seek_decline.getProgress() >= 90 && seek_decline.getProgress() <= 230) {
                    seek_accept.setVisibility(View.GONE);
                } else if (seek_decline.getProgress() >= 230) {
                    seek_decline.setProgress(230);
                } else if (seek_decline.getProgress() <= 27) {
                    seek_decline.setProgress(27);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seek_decline.getProgress() >= 90) {
                    seek_decline.setVisibility(View.VISIBLE);
                    shimmer_accept.setText(null);
                    shimmer_decline.setText(">   >   >   >   >   >   >");
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", 230);
                    objectAnimator.setDuration(100);
                    objectAnimator.start();
                } else if (seek_decline.getProgress() < 90) {
                    seek_decline.setVisibility(View.VISIBLE);
                    seek_accept.setThumb(ContextCompat.getDrawable(IncomingCallActivity.this, R.drawable.ic_call_accept_24dp_1));
                    seek_accept.setVisibility(View.VISIBLE);
                    shimmer_accept.setVisibility(View.VISIBLE);
                    shimmer_accept.setText(">   >   >");
                    shimmer_decline.setText(">   >   >");
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(seekBar, "progress", 60);
                    objectAnimator.setDuration(100);
                    objectAnimator.start();
                }
            }
        });

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Clears the hide flag and the pending answer or decline choice whenever the screen leaves the
     * foreground, so onStart acts only on a choice set after that.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.linphone(TAG, "20170928 - The onPause() event");

        myApp.incomingActivityHideButtonFlag = 0;
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        myApp.incomingActivityAnswerDecline = "";
        Log.cwd(TAG, "20230427 05 -- l:1990");
    }

    /**
     * Drops the static instance as soon as the screen is hidden, clears the same shared fields as
     * onPause, and cancels the notification that onStart posted under id 122791.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.linphone(TAG, "20170928 - The onStop() event");

        instance = null;

        myApp.incomingActivityHideButtonFlag = 0;
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        myApp.incomingActivityAnswerDecline = "";
        Log.cwd(TAG,"2017");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(122791);
            Log.cwd(TAG, "20210714 mNotificationManager.cancel(1227)");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Cancels the torch timer before turning the torch off, so no later tick switches it back on.
     * It then drops the call and view references and stops the ringtone and vibration held by
     * LinphoneManager, logging any failure.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.linphone(TAG, "The onDestroy() event");

        if (flashTimer != null) {
            try {
                flashTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mOrientationListener.disable();
        flashLightOff();

        instance = null;

        // Release the layout
        mCall = null;
        mTextView_PhoneNumber = null;
        mTextView_PhoneName = null;
        mTextView_CaptionCallProgress = null;
        mImageView_ContactPicture = null;
        mContext = null;

        try {
            if (LinphoneManager.getInstance() != null) {
                if (LinphoneManager.getInstance().mRingtonePlayerNew != null && LinphoneManager.getInstance().mRingtonePlayerNew.isPlaying()) {
                    LinphoneManager.getInstance().mRingtonePlayerNew.stop();
                }

                if (LinphoneManager.getInstance().mVibrator != null) {
                    LinphoneManager.getInstance().mVibrator.cancel();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the core's calls in list order and keeps the first in IncomingReceived state; when
     * none matches, or the manager is gone, mCall keeps its previous value.
     */
    private void lookupCurrentCall() {
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
                if (LinphoneCall.State.IncomingReceived == call.getState()) {
                    Log.linphone(TAG, "State.IncomingReceived == call.getState()");
                    mCall = call;
                    break;
                }
            }
        }
    }

    /**
     * Records the declined call in the recents table and the in-memory recents list, broadcasts
     * through MainActivity, ends every call in the core and leaves the screen. It requires
     * MainActivity.instance() to be non-null, since the database and broadcast go through it.
     * declineClickFlag makes any second call return at once.
     */
    public void decline() {
        Log.log_20190317(TAG, "decline()");
        Log.log_20190317(TAG, "declineClickFlag: " + declineClickFlag);
        if (true == declineClickFlag) {

            return;
        }

        declineClickFlag = true;
        Log.log_20190317(TAG, "declineClickFlag: " + declineClickFlag);

        DBAdapter db = new DBAdapter(MainActivity.instance(), null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();

        ContentValues tableValues = null;
        String strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber12345);
        String strPhoneName = this.strPhoneName12345;
        // Three spellings of Unknown count as no name, so the stored row gets an empty name or a
        // spam or robo label instead.
        if (strPhoneName.length() > 0) {
            if (strPhoneName.equalsIgnoreCase("Unknown") || strPhoneName.equalsIgnoreCase(" Unknown") || strPhoneName.equalsIgnoreCase(" Unknown ")) {
                strPhoneName = "";
            }
        }

        Log.log_20190317(TAG, "decline: strPhoneNumber: " + strPhoneNumber);
        Log.log_20190317(TAG, "decline: strPhoneName: " + strPhoneName);

        tableValues = new ContentValues();
        Long startTime = new Date().getTime();
        Long endTime = new Date().getTime();
        String strCaptionArea1 = "";
        if (strPhoneName.length() <= 0 || strPhoneName.equalsIgnoreCase(Lf_PhoneFormat.number(strPhoneNumber))) {
            strCaptionArea1 = Lf_PhoneFormat.number(strPhoneNumber);
        } else {
            strCaptionArea1 = Lf_PhoneFormat.number(strPhoneNumber);
        }

        // The stored caption is this fixed text with myApp.strCallIndex appended, and it replaces
        // the formatted number assigned just above.
        strCaptionArea1 = "[Call declined by user]" + "\n" + "[For customer support regarding this call, please reference call ID:" + myApp.strCallIndex + "]";

        // Type S stores the spam type and, when there is no name, the potential_spam string. R
        // stores the robo type and the robo_call string. Anything else, null included, stores the
        // decline type with the name as it is, possibly empty.
        if (null != myApp.spamCallFiltering_a_type) {
            if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                tableValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
                if (strPhoneName.length() == 0) {
                    tableValues.put("h_callPhoneName", getString(R.string.potential_spam));
                } else {
                    tableValues.put("h_callPhoneName", strPhoneName);
                }
            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                tableValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
                if (strPhoneName.length() == 0) {
                    tableValues.put("h_callPhoneName", getString(R.string.robo_call));
                } else {
                    tableValues.put("h_callPhoneName", strPhoneName);
                }
            } else {
                tableValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                tableValues.put("h_callPhoneName", strPhoneName);
            }
        } else {
            tableValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
            tableValues.put("h_callPhoneName", strPhoneName);
        }

        // Start and end times are both taken now, in epoch milliseconds, and the table gets
        // strPhoneNumber12345 with its formatting while the in-memory entries use the
        // separator-free number.
        tableValues.put("h_callPhoneNumber", strPhoneNumber12345);
        tableValues.put("h_callStartTime", startTime);
        tableValues.put("h_callEndTime", endTime);
        tableValues.put("h_caption", strCaptionArea1);
        tableValues.put("h_keep_flag", 0);
        tableValues.put("h_callIndex", "");
        tableValues.put("h_flag1", 0);
        tableValues.put("h_flag2", 0);
        tableValues.put("h_flag3", "");

        // insertTable's result is used as the row index; an entry is added to the front of
        // myApp.recentsListItemsArrayList only when that list exists and the index is not
        // negative.
        long db_dialogue_index = db.insertTable(tableValues);
        Log.log_20190317(TAG, "db_dialogue_index : " + db_dialogue_index);
        db.close();

        MainActivity mInstance = MainActivity.instance();
        MyApplication myApp = (MyApplication) mInstance.getApplicationContext();
        myApp.dialogueDB_index = db_dialogue_index;
        if (myApp.recentsListItemsArrayList != null) {
            if (myApp.dialogueDB_index >= 0) {
                if (null != myApp.spamCallFiltering_a_type) {
                    if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                        String strPhoneNameTmp = strPhoneName;
                        if (strPhoneNameTmp.length() == 0) {
                            strPhoneNameTmp = getString(R.string.potential_spam);
                        }
                        myApp.recentsListItemsArrayList.add(0, new RecentsListItems(db_dialogue_index, strPhoneNameTmp, PhoneNumberUtils.stripSeparators(strPhoneNumber12345), startTime, endTime, ParameterID.MIPX_CALL_TYPE_SPAM_IB, strCaptionArea1, 0, 0, "", 0, 0L, ""));
                    } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                        String strPhoneNameTmp = strPhoneName;
                        if (strPhoneNameTmp.length() == 0) {
                            strPhoneNameTmp = getString(R.string.robo_call);
                        }
                        myApp.recentsListItemsArrayList.add(0, new RecentsListItems(db_dialogue_index, strPhoneNameTmp, PhoneNumberUtils.stripSeparators(strPhoneNumber12345), startTime, endTime, ParameterID.MIPX_CALL_TYPE_ROBO_IB, strCaptionArea1, 0, 0, "", 0, 0L, ""));
                    } else {
                        myApp.recentsListItemsArrayList.add(0, new RecentsListItems(db_dialogue_index, strPhoneName, strPhoneNumber, startTime, endTime, ParameterID.MIPX_CALL_TYPE_IB, strCaptionArea1, 0, 0, "", 0, 0L, ""));
                    }
                } else {
                    myApp.recentsListItemsArrayList.add(0, new RecentsListItems(db_dialogue_index, strPhoneName, strPhoneNumber, startTime, endTime, ParameterID.MIPX_CALL_TYPE_IB, strCaptionArea1, 0, 0, "", 0, 0L, ""));
                }
            }
        }

        // Sent after the in-memory list is updated, so any receiver registered for this action
        // sees the new entry.
        Intent intentTmp = new Intent("selvalor.com.test.vpdpv2.myApp.m_adapter_recents.notifyDataSetChanged");
        mInstance.sendBroadcast(intentTmp);

        // Every call in the core is terminated whether one or several are active; with no calls,
        // nothing is ended.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getLc().getCallsNb() == 1) {
                LinphoneManager.getLc().terminateAllCalls();
                Log.log_20190317(TAG, "LinphoneManager.getInstance().terminateCall()");
            } else if (LinphoneManager.getLc().getCallsNb() >= 2) {

                LinphoneManager.getLc().terminateAllCalls();
            }
        }

        myApp.incomingActivityHideButtonFlag = 0;
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        myApp.incomingActivityAnswerDecline = "";
        Log.cwd(TAG, "20230427 05 -- l:2394");

        // Clears keep-screen-on so the display can sleep again after the call is declined.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Up to API 28 the whole app task is restarted from its launch intent, after
        // SERVICE_APP_RESTART is set to true in preferences, and every activity of this task is
        // finished. From API 29 only this screen finishes, and MainActivity's splashHandler
        // receives message 505.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

            SharedPreferences.Editor editor = mInstance.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("SERVICE_APP_RESTART", true);
            editor.apply();

            // getLaunchIntentForPackage gives the app's launcher intent, and
            // makeRestartActivityTask builds from its component an intent that clears the task and
            // starts that activity anew.
            Intent mStartActivity = mInstance.getPackageManager().getLaunchIntentForPackage(mInstance.getPackageName());
            Intent mStartActivity2 = Intent.makeRestartActivityTask(mStartActivity.getComponent());

            mInstance.startActivity(mStartActivity2);

            try {
                ActivityCompat.finishAffinity(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MainActivity mInstance1 = MainActivity.instance();
            if (mInstance1 != null) {
                finish();
                mInstance1.splashHandler.sendEmptyMessage(505);
            }
        }
    }

    /**
     * Accepts the incoming call and hands the screen over to MainActivity's keypad.
     * incomingCallDisplayFlag is cleared before the guard, so even a repeated call clears it,
     * while answerClickFlag keeps the rest from running twice. When MainActivity is gone, only the
     * number copy below happens.
     */
    public void answer() {
        myApp.incomingCallDisplayFlag = false;

        if (true == answerClickFlag) {
            return;
        }

        answerClickFlag = true;

        Log.cwd("20210110", "strPhoneName12345 : " + strPhoneName12345);
        Log.cwd("20210110", "strPhoneNumber12345 : " + strPhoneNumber12345);
        Log.cwd("20210110", "myApp.docUserNumber : " + myApp.docUserNumber);
        Log.cwd("20210110", "myApp.incomingNumber : " + myApp.incomingNumber);

        // The separator-free number is copied to myApp.incomingNumber and myApp.docUserNumber only
        // when it has 10 or more characters: 5550102030 is copied, while an empty or 7-digit
        // number leaves both fields as they were.
        strTmpPhoneNumber99 = PhoneNumberUtils.stripSeparators(strPhoneNumber12345);
        if (strTmpPhoneNumber99.length() == 10) {
            myApp.incomingNumber = strTmpPhoneNumber99;
            myApp.docUserNumber = strTmpPhoneNumber99;
        } else if (strTmpPhoneNumber99.length() >= 11) {
            myApp.incomingNumber = strTmpPhoneNumber99;
            myApp.docUserNumber = strTmpPhoneNumber99;
        }

        MainActivity mInstance = MainActivity.instance();
        if (mInstance != null)
        {

            // With the service ready and a known call, the call is accepted with video off,
            // low-bandwidth mode off and audio bandwidth 100, and a LinphoneCoreException is
            // logged. Without mCall the core's current call is accepted instead. When the service
            // is not ready no call is accepted, but the hand-over below still runs.
            if (LinphoneService.isReady()) {
                if (mCall != null) {

                    Log.d(TAG, "20210110 - 20190707-08 : mCall != null");
                    LinphoneCallParams params = LinphoneManager.getLc().createCallParams(mCall);

                    params.setVideoEnabled(false);
                    params.enableLowBandwidth(false);

                    params.setAudioBandwidth(100);

                    try {
                        LinphoneManager.getLc().acceptCallWithParams(mCall, params);
                        Log.d(TAG, "20210110 - 20190707-08 : LinphoneManager.getLc().acceptCallWithParams(mCall, params)");
                    } catch (LinphoneCoreException e) {
                        Log.linphone(TAG, "LinphoneCoreException : " + e + "l:605");
                    }

                } else {
                    Log.d(TAG, "20210110 - 20190707-08 : mCall == null l:2840");

                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        try {
                            LinphoneManager.getLc().acceptCall(LinphoneManager.getLc().getCurrentCall());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Switches the bottom navigation to the keypad, or, if the keypad is already selected,
            // writes the formatted number and contact name into its fragment, then starts
            // MainActivity's calling progress dialog. finish() here ends this activity, since the
            // Runnable has no finish of its own, and it runs even when the navigation view is
            // missing.
            mInstance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mInstance != null) {
                        String strIncomingCallPhoneNumber = PhoneNumberUtils.stripSeparators(strTmpPhoneNumber99);
                        Log.cwd("20210109", "strIncomingCallPhoneNumber : " + strIncomingCallPhoneNumber);

                        BottomNavigationView bn_view = (BottomNavigationView) mInstance.findViewById(R.id.nav_view);

                        if (bn_view != null) {
                            myApp.keypadTextViewPhoneNumber = PhoneNumberUtils.stripSeparators(strIncomingCallPhoneNumber);
                            myApp.keypadTextViewPhoneName = mInstance.retrieveContactName(myApp.keypadTextViewPhoneNumber);

                            if (bn_view.getSelectedItemId() != R.id.navigation_keypad) {
                                bn_view.setSelectedItemId(R.id.navigation_keypad);
                                Log.cwd("OnBoarding", "20210602 20210517 - 022");
                            } else {
                                FragmentManager mFragmentManager = mInstance.getSupportFragmentManager();
                                KeypadFragment fragment1 = (KeypadFragment) mFragmentManager.findFragmentByTag(mInstance.getString(R.string.title_keypad));
                                if (fragment1 != null) {
                                    fragment1.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.keypadTextViewPhoneNumber));
                                    fragment1.setTextView_phoneName(myApp.keypadTextViewPhoneName);
                                }
                            }

                            try {
                                mInstance.callingProgressDialogStart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Formats for the device locale's country on API 21 and later; PhoneNumberUtils.formatNumber
     * returns null when it cannot format, and the text view then shows nothing.
     */
    public void setPhoneNumber(String phoneNumber) {
        String format_phoneNumber = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String country = Locale.getDefault().getCountry();
            format_phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, country);
        } else {
            format_phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        }
        mTextView_PhoneNumber.setText(format_phoneNumber);
    }

    public void setPhoneName(String phoneName) {
        mTextView_PhoneName.setText(phoneName);
    }

    /**
     * Looks the number up through openPhoto(String). A found photo is decoded and cropped to a
     * circle, one that cannot be decoded leaves the view unchanged, and no photo at all shows the
     * gray account icon cropped to a circle.
     */
    public void setContactPciture(String phoneNumber) {
        ImageView iv = (ImageView) this.findViewById(R.id.imageView_ContactPicture);
        InputStream inputStream = openPhoto(phoneNumber);
        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) iv.setImageBitmap(bitmapSqureToCircle(bitmap));
        } else {
            iv.setImageBitmap(bitmapSqureToCircle(R.drawable.ic_account_gray));
        }
    }

    /**
     * Reads the contact's photo, or a spam or robo image, through openDisplayPhoto, and shows the
     * gray icon uncropped when there is no stream. A decode or close failure is logged, and the
     * view keeps its previous image.
     */
    public void setContactPciture(long pId) {
        ImageView iv = (ImageView) this.findViewById(R.id.imageView_ContactPicture);

        long id = pId;

        InputStream inputStream = openDisplayPhoto(id);
        if (inputStream != null) {

            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                iv.setImageBitmap(bitmapSqureToCircle(bitmap));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            iv.setImageResource(R.drawable.ic_account_gray);
        }
    }

    /**
     * Returns the contact photo for the first PhoneLookup match of the number. It returns null
     * when MainActivity is gone, READ_CONTACTS is not granted, nothing matches, the id does not
     * parse, or any lookup step throws; the caller closes the stream.
     */
    public InputStream openPhoto(String phoneNumber) {

        MainActivity mInstance = MainActivity.instance();
        if (mInstance == null) {
            return null;
        }

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            if (ContextCompat.checkSelfPermission(mInstance,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            Cursor cur = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cur != null) {
                String contactIdTmp;
                if (cur.moveToFirst()) {
                    contactIdTmp = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } else {
                    contactIdTmp = null;
                }

                cur.close();

                if (contactIdTmp == null) {
                    return null;
                }

                Uri personUri;
                try {
                    personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            Long.valueOf(contactIdTmp));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return null;
                }

                return ContactsContract.Contacts.openContactPhotoInputStream(mInstance.getContentResolver(),
                        personUri);
            }

        } catch (Exception exception) {
            // lookup failed: no photo
        }

        return null;
    }

    /**
     * Starts from the gray account bitmap and replaces it with the contact photo when
     * READ_CONTACTS is granted and the lookup matches. The loop keeps the last row's _ID, so with
     * several matching contacts the last one wins. BitmapFactory.decodeStream returns null for
     * data it cannot decode, and that null is then returned in place of the default.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_gray);

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) {
            return photo;
        }

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }

            if (inputStream != null) {
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Draws an opaque circle centred on the bitmap with radius half its width, then draws the
     * bitmap in SRC_IN mode so only pixels inside the circle remain, on a transparent background.
     * Integer division sets centre and radius: a 120 by 80 bitmap gets centre (60, 40) and radius
     * 60, so the circle overruns the top and bottom and those edges stay straight. The gray colour
     * never shows; it only marks where the bitmap is kept.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFF424242);// Gray
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Same circle crop for a drawable resource. mContext must still be set, which holds from
     * onCreate until onDestroy clears it, and the resource must decode to a bitmap.
     */
    public Bitmap bitmapSqureToCircle(int resourceIndex) {

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceIndex);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFF424242);// Gray
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Reads the thumbnail blob from the contact's photo directory and wraps it in an in-memory
     * stream. The cursor is closed in finally, also on the return path, and null is returned
     * without permission, without a cursor, without a row or with a null blob.
     */
    public InputStream openPhoto(long contactId) {
        Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(personUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        if (ContextCompat.checkSelfPermission(IncomingCallActivity.this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Prefers the full-size display photo. Without READ_CONTACTS it returns the spam image for
     * type S, the robo image for R and null otherwise, whatever the contact name. With permission
     * it first probes openContactPhotoInputStream and closes that stream. When there is no photo,
     * or the display photo cannot be opened, the spam or robo image is returned only while
     * strPhoneName12345 is empty, so a named contact with no photo and type S still gets null and
     * the gray icon.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Log.cwd(TAG, "20210602 - openDisplayPhoto");

        if (ContextCompat.checkSelfPermission(IncomingCallActivity.this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (myApp.spamCallFiltering_a_type != null) {
                if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                    return getResources().openRawResource(R.drawable.spam_004_1);
                } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                    return getResources().openRawResource(R.drawable.robo_004_1);
                }
            }

            return null;
        }

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

        InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), contactUri);
        if (photoInputStream == null) {

            if (strPhoneName12345.length() == 0) {
                if (myApp.spamCallFiltering_a_type != null) {
                    Log.cwd(TAG, "20210602 - photoInputStream == null l:2562");
                    Log.cwd(TAG, "20210602 - 003 myApp.spamCallFiltering_a_type : " + myApp.spamCallFiltering_a_type);
                    if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                        return getResources().openRawResource(R.drawable.spam_004_1);
                    } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                        return getResources().openRawResource(R.drawable.robo_004_1);
                    }
                }
            }

            return null;
        }
        try {
            photoInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        AssetFileDescriptor fd;
        try {
            fd = this.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            if (fd == null) {

                if (strPhoneName12345.length() == 0) {
                    if (myApp.spamCallFiltering_a_type != null) {
                        if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                            return getResources().openRawResource(R.drawable.spam_004_1);
                        } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                            return getResources().openRawResource(R.drawable.robo_004_1);
                        }
                    }
                }

                return null;
            } else {
                return fd.createInputStream();
            }

        } catch (IOException e) {
            e.printStackTrace();

            if (strPhoneName12345.length() == 0) {
                if (myApp.spamCallFiltering_a_type != null) {
                    if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                        return getResources().openRawResource(R.drawable.spam_004_1);
                    } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                        return getResources().openRawResource(R.drawable.robo_004_1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * May be called from any thread, since the text is posted to this activity's UI thread. A null
     * message or a view not yet found is ignored, and an exception inside the runnable, such as
     * the view being cleared by onDestroy before it runs, is logged.
     */
    public void setTextCaptionCallProgress(final String msg) {
        if (msg == null) {
            return;
        }

        if (mTextView_CaptionCallProgress == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mTextView_CaptionCallProgress.setText(msg);
                } catch (NullPointerException except) {
                    except.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the frame at index 2 of the current thread's stack trace; the frames before it belong
     * to the trace call itself, so which frame index 2 names depends on how the runtime builds the
     * trace.
     */
    public static int getLineNumber() {
        return Thread.currentThread().getStackTrace()[2].getLineNumber();
    }

    /**
     * Same frame as getLineNumber, formatted as a log suffix such as , l:57.
     */
    public static String getLogLineNumber() {
        return ", l:" + Thread.currentThread().getStackTrace()[2].getLineNumber();
    }

    // blinks the torch every 300 ms for up to 5 minutes
    public void flashLightOnOff() {
        // The KEY_FLASH_LIGHT preference, false when unset, gates this method and both torch
        // switches.
        if (!sharedPref.getBoolean("KEY_FLASH_LIGHT", false)) {
            return;
        }

        flashCount = 0;
        // Ticks alternate, so the first tick turns the torch on, the second off, and so on, for
        // about 1000 ticks in all, and onFinish turns it off at the end. Each call creates a fresh
        // timer and resets flashCount, and only the latest timer is kept for onDestroy to cancel.
        flashTimer = new CountDownTimer(300000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.cwd(TAG, "20230523 20190404 - millisUntilFinished : " + millisUntilFinished);
                flashCount++;
                Log.cwd(TAG, "20230523 20190404 - flashCount : " + flashCount + " : " + flashCount % 2);
                if (flashCount % 2 == 1) {
                    flashLightOn();
                } else {
                    flashLightOff();
                }
            }

            @Override
            public void onFinish() {
                flashLightOff();
            }
        };
        flashTimer.start();
    }

    /**
     * Turns the torch on for cameraId on API 23 and later, doing nothing for a null or empty id; a
     * CameraAccessException, for example while the camera is in use, is logged.
     */
    public void flashLightOn() {
        if (!sharedPref.getBoolean("KEY_FLASH_LIGHT", false)) {
            return;
        }

        Log.cwd(TAG, "20230523 flashLightOn");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Log.cwd(TAG, "20230523 cameraId : " + cameraId);
                if (cameraId != null) {
                    Log.cwd(TAG, "20230523 cameraId.length() : " + cameraId.length());
                    if (cameraId.length() >= 1) {
                        if (cameraId.equalsIgnoreCase("0")) {
                            cameraManager.setTorchMode(cameraId, true);
                        } else {
                            cameraManager.setTorchMode(cameraId, true);
                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also returns when the device lacks FEATURE_CAMERA_FLASH; otherwise it turns the torch off on
     * API 23 and later, whichever camera id was chosen.
     */
    public void flashLightOff() {
        if (!sharedPref.getBoolean("KEY_FLASH_LIGHT", false)) {
            return;
        }

        Log.cwd(TAG, "20230523 flashLightOff()");
        if (cameraId == null) {
            Log.cwd(TAG, "20230523 cameraId == null");
            return;
        }

        Log.cwd(TAG, "20230523 cameraId != null");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        if (cameraId.equalsIgnoreCase("0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, so it can be created without an IncomingCallActivity instance, as a receiver named
     * by ComponentName in onCreate must be; each event it receives shows a short toast.
     */
    public static class ButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Toast.makeText(context, "debug media button test", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs Bluetooth connection and headset audio events and answers the call when headset audio
     * reports STATE_AUDIO_DISCONNECTED, doing nothing while MainActivity is gone. As an inner
     * class it calls answer() on the activity that created it, whose answerClickFlag limits it to
     * one answer.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity mInstance = MainActivity.instance();
            if (mInstance == null) {
                return;
            }

            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.bt(TAG, "20220112 : 90999 : BluetoothDevice.ACTION_ACL_CONNECTED");
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.bt(TAG, "20220112 : 90999 : BluetoothDevice.ACTION_ACL_DISCONNECTED");
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                Log.bt(TAG, "20220112 : 90999 : BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED");
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Log.bt(TAG, "20220112 : 90999 : BluetoothHeadset.STATE_AUDIO_CONNECTED");
                } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                    Log.bt(TAG, "20220112 : 90999 : BluetoothHeadset.STATE_AUDIO_CONNECTING");
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    Log.bt(TAG, "20220112 : 90999 : BluetoothHeadset.STATE_AUDIO_DISCONNECTED");
                    answer();
                }
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                Log.bt(TAG, "20220112 : 90999 : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
            }

        }
    }

    private MusicIntentReceiver myReceiver;

    /**
     * Callbacks for the SmoothBluetooth library. Only five of them act: not supported, connected,
     * connection failure, no devices found and devices found each show a toast, and not supported
     * also finishes this screen.
     */
    private SmoothBluetooth.Listener mListener = new SmoothBluetooth.Listener() {
        @Override
        public void onBluetoothNotSupported() {
            Toast.makeText(IncomingCallActivity.this, "Bluetooth not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onBluetoothNotEnabled() {
        }

        @Override
        public void onConnecting(Device device) {
        }

        @Override
        public void onConnected(Device device) {
            Toast.makeText(IncomingCallActivity.this, "Connected", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectionFailed(Device device) {
            Toast.makeText(IncomingCallActivity.this, "Failed to connect to " + device.getName(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onNoDevicesFound() {
            Toast.makeText(IncomingCallActivity.this, "No device found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDevicesFound(final List<Device> deviceList, final SmoothBluetooth.ConnectionCallback connectionCallback) {
            Toast.makeText(IncomingCallActivity.this, "DevicesFound", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDataReceived(int data) {
        }
    };
}
