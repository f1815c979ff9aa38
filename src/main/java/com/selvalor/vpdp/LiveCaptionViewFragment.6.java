package com.selvalor.vpdp;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.io.InputStream;
import org.linphone.core.LinphoneNatPolicy;

public class LiveCaptionViewFragment extends Fragment {

    // Logging tag for this class.
    static final String TAG;

    /**
     * The views and the two public fields below are dereferenced without null checks. They must be
     * set before displayWifiStatusNoti or the dialog runs.
     */
    private AppCompatImageView imageViewVAD;

    private ConstraintLayout constraintLayout200;

    private AppCompatTextView textViewNotification1, textViewNotification2, textViewNotification3;

    public SharedPreferences sharedPref;

    public MyApplication myApp;

    // If the caption/contact panel is being clicked (active), do not remove it.
    private boolean bContactInfoClick = false;

    /**
     * Reports a network status change. A flag of 0 means stable and resets the unstable count; any
     * other flag adds to it. The level picks the alert colour: 0 is red, 1 is yellow, anything
     * else is the default look. Nothing runs while the fragment has no activity or
     * MainActivity.instance() is null.
     */
    public void displayWifiStatusNoti (String strMsg, int flag, int level) {
        if (getActivity() == null) {return;}

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {return;}

        if (flag == 0) {
            myApp.unstableNetworkNum = 0;
        } else {
            myApp.unstableNetworkNum++;
        }

        if (myApp.innoCapState == 9) {
            myApp.unstableNetworkNum = 0;
        }

        if (flag == 0) {
            myApp.unstableNetworkNum = 0;
        } else {
            myApp.unstableNetworkNum++;
        }
        if (myApp.innoCapState == 9) {
            myApp.unstableNetworkNum = 0;
            flag = 0;
        }
        if (myApp.mipxEventDocDisconnected == 1) { // While the doc connection is down, do not show network congestion.
            myApp.unstableNetworkNum = 0;
            flag = 0;
        }

        // (2) Whether the network congestion options are set to display the notice value.
        // CAPTION_NETWORK_ALERT_SENSITIVITY (Enable / Disable)
        if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", "EMPTY").equalsIgnoreCase("EMPTY")) {
            SharedPreferences.Editor editor;
            editor = sharedPref.edit();
            editor.putString("CAPTION_NETWORK_ALERT_SENSITIVITY", mainActivity.getString(R.string.enable));
            editor.apply();
        }

        // Only an explicit disable value suppresses alerts. It also resets the count and returns
        // before the UI is touched. Any other stored value behaves like enabled.
        if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.enable))) {
            // nothing
        } else if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.disable))) {
            myApp.unstableNetworkNum = 0;
            return;
        }

        // The anonymous Runnable can only capture effectively final locals. The flag is reassigned
        // above, so the Runnable gets a copy instead.
        final String strMsgFinal = strMsg;

        final int viewFlagFinal = flag;

        // Display network status on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewFlagFinal == 0) { // Network is stable again.
                    // The contact information area will not be hidden in the user operation state.
                    if (bContactInfoClick == true) {return;}

                    // Hiding the panel also restores the default background and white icon tint,
                    // so the next alert starts from the plain look.
                    constraintLayout200.setVisibility(View.GONE);

                    constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                    imageViewVAD.clearColorFilter();
                    imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);

                } else {
                    // State 9 is read again here because the Runnable runs later than the check
                    // above, and the state can differ by then.
                    if (myApp.innoCapState == 9) {
                        constraintLayout200.setVisibility(View.GONE);

                        constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                        imageViewVAD.clearColorFilter();
                        imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);
                        return;
                    }

                    // Show congestion once the unstable count reaches 3.
                    if (myApp.unstableNetworkNum >= 3) {

                        // The core is only touched while the manager is alive. When ICE is off,
                        // the policy is switched to STUN plus ICE, with TURN and UPnP off, and
                        // written back to the core.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            LinphoneNatPolicy natPolicy = LinphoneManager.getLc().getNatPolicy();
                            if (natPolicy != null) {
                                if (natPolicy.iceEnabled() == false) {
                                    // initNatPolicy
                                    natPolicy.enableStun(true);
                                    natPolicy.enableIce(true);
                                    natPolicy.enableTurn(false);
                                    natPolicy.enableUpnp(false);

                                    // If TCP_REGISTRATION_SERVER_DNS is null, equalsIgnoreCase
                                    // throws. The catch then sets the default STUN host, so a host
                                    // is always set before the policy is reapplied.
                                    try {
                                        if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.provider.example") == true) {
                                            natPolicy.setStunServer("stun.sip.provider.example");
                                        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.provider.example") == true) {
                                            natPolicy.setStunServer("stun-tb.sip.provider.example");
                                        } else {
                                            natPolicy.setStunServer("stun.sip.provider.example");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        natPolicy.setStunServer("stun.sip.provider.example");
                                    }

                                    LinphoneManager.getLc().setNatPolicy(natPolicy);
                                }
                            }

                            // This runs on every alert that passes the threshold, even when ICE
                            // was already on and the policy was left alone.
                            LinphoneManager.getLc().refreshRegisters();

                            Log.cwd(TAG, "20230406 7551 refreshRegisters()");
                        }

                        // The text colour is chosen for contrast with each background: white on
                        // red, black on yellow.
                        if (level == 0) {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_red);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.White));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.Red), PorterDuff.Mode.SRC_IN);
                        } else if (level == 1) {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_yellow);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.Black));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.Yellow), PorterDuff.Mode.SRC_IN);
                        } else {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.White));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);
                        }
                        // Only the third line carries the message. The first two are cleared so
                        // text from earlier use does not stay.
                        textViewNotification1.setText("");
                        textViewNotification2.setText("");
                        textViewNotification3.setText(strMsgFinal);
                    }
                }
            } // run() end.
        }); // runOnUiThread() end.
    }

    /**
     * Finds the first contact that matches the number and opens its photo stream. The caller owns
     * the stream and must close it. Null is returned when there is no activity, the number is null
     * or empty, there is no match or no photo, or any exception is thrown.
     */
    public InputStream openPhoto(String phoneNumber) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return null; }

        if (phoneNumber == null) return null;
        if (phoneNumber.length() <= 0) return null;

        try {
            Uri photoUri;

            photoUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            // Encoding keeps characters such as '+' or '#' inside the single path segment.
            photoUri = Uri.withAppendedPath(photoUri, Uri.encode(phoneNumber));

            Cursor cursor;
            String id = null;
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};


            Context ctx = MainActivity.instance();
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(photoUri, projection, null, null, null);

            if (cursor != null) {
                // When several contacts share the number, only the first row is used.
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            } else {
                return null;
            }

            if (id == null) return null;

            // A non-numeric id would throw NumberFormatException here, which the catch turns into
            // null.
            Uri uri = ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
            return ContactsContract.Contacts.openContactPhotoInputStream(mainActivity.getContentResolver(), uri);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a bitmap the same size as the input, with the image cut to a centred circle whose
     * diameter is the shorter side. The corners are transparent. For 200x100 the circle is centred
     * at (100,50) with radius 50. Odd sizes round down by integer division: a width of 101 gives a
     * centre x of 50. bmp must not be null.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bmp){
        Bitmap imageOutput = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageOutput);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the circle keeps alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle colour never shows. Only its coverage matters, because SRC_IN replaces it
        // with the bitmap's pixels.
        paint.setColor(color);
        canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, Math.min(bmp.getWidth(), bmp.getHeight())/2, paint);

        // With SRC_IN, the bitmap is kept only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        return imageOutput;
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers, because getX(1) fails with one. For example, fingers at
        // (0,0) and (3,4) are 5 apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes into the caller's point. For example, fingers at (10,20) and (30,40) give
        // (20,30). Also needs two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Shows the feedback dialog. The four reasons set caReviewIndex to 1 through 4 and prepare the
     * rating report. Every button, including Cancel, then removes this view, pops the back stack
     * and sends the finish broadcast.
     */
    private void showAlertDialogResponse() {
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.live_caption_view_response_alert_dialog, null);
        builder.setView(dialogView);

        AppCompatTextView textviewAlterdialogTitle = dialogView.findViewById(R.id.textview_alterdialog_title);

        AppCompatButton buttonInaccurateCaptions = dialogView.findViewById(R.id.button_inaccurate_captions);
        AppCompatButton buttonDelayedCaptions = dialogView.findViewById(R.id.button_delayed_captions);
        AppCompatButton buttonPoorConnection = dialogView.findViewById(R.id.button_poor_connection);
        AppCompatButton buttonOther = dialogView.findViewById(R.id.button_other);
        AppCompatButton buttonCancel = dialogView.findViewById(R.id.button_cancel);

        final AlertDialog dialog = builder.create();

        // Reset so that Cancel leaves 0 and an earlier choice does not carry over.
        myApp.caReviewIndex = 0;

        // inaccurate captions.
        buttonInaccurateCaptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 1;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                // The report object is created once and stored on the application, so later
                // choices reuse it.
                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                // A failure here is only printed. Closing the view still goes ahead.
                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // -----------------
                // Delete ui item.
                // -----------------
                Fragment liveCaptionViewFragment = null;
                // commitAllowingStateLoss keeps the removal from throwing after the activity has
                // saved its state, at the cost of that change possibly being lost.
                liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    // Popping is skipped on an empty stack. The try catches the
                    // IllegalStateException that popBackStackImmediate throws after state is
                    // saved.
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                // setPackage limits delivery to receivers in this package.
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }

        });

        // delayed captions.
        buttonDelayedCaptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 2;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // poor connection.
        buttonPoorConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 3;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // other.
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 4;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cancel uses the mainActivity captured when the dialog was built, and it sends no
                // report.
                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        dialog.setCancelable(false); // Set not to be dismissed by pressing the back button.

        // A transparent window background lets the layout's own shape show. getWindow can return
        // null, hence the check.
        Window wParamsWindow = dialog.getWindow();
        if (wParamsWindow != null) {
            wParamsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

}
