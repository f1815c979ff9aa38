package com.selvalor.vpdp;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.util.Timer;
import java.util.TimerTask;

public class LiveCaptionViewFragment extends Fragment {

    static final String TAG;

//<editor-fold desc="변수 선언">          <!-- 맴버 변수 선언 -->
    public SharedPreferences sharedPref;
    public MyApplication myApp;
    public Timer ratingAlertDialogDismissTimer = null;
    private TimerTask timerTaskCARatingDialogue = null;
    private Timer timerCARatingDialogue = null;
//</editor-fold>

//<editor-fold desc="AlertDialog Creator">       <!-- AlertDialog Creator -->
    private void showAlertDialogRating() {
        Log.cwd(TAG, "20230520 03 - showAlertDialogRating() l:8427");
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.live_caption_view_ratingbar_alert_dialog, null);
        builder.setView(dialogView);

        AppCompatTextView textView_alterdialog_title = dialogView.findViewById(R.id.textview_alterdialog_title);
        AppCompatTextView textView_alterdialog_messsage = dialogView.findViewById(R.id.textview_alterdialog_messsage);
        AppCompatButton buttonSubmit = dialogView.findViewById(R.id.button_submit);
        AppCompatButton button_cancel = dialogView.findViewById(R.id.button_cancel);
        final AlertDialog dialog = builder.create();
        // This is kept on myApp so the 10-second timer can tell whether the dialog is still open.
        // Every close path sets it back to null.
        myApp.ratingAlertDialog = dialog;

        // The single visible button is relabelled to close without rating, and the second button
        // is hidden.
        buttonSubmit.setText("Cancel");
        button_cancel.setVisibility(View.GONE);

        final SimpleRatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        ratingBar.setStarsSeparation(15,0);
        if (MainActivity.isTablet(mainActivity)) {
            ratingBar.setStarSize(40,0);
            ratingBar.setStarsSeparation(15,0);
        }
        else {
            ratingBar.setStarSize(30,0);
            ratingBar.setStarsSeparation(13,0);
        }

        // Runs on the Timer's background thread 1.7 s after the first rating change, so every
        // fragment change below is posted to the UI thread. The score it reads is whatever the
        // listener stored last.
        timerTaskCARatingDialogue = new TimerTask() {
            @Override
            public void run() {
                // Both timers are cancelled so the 10-second auto-close does not also run and
                // remove the fragment or broadcast a second time. Cancelling a Timer from inside
                // its own task lets this run finish.
                timerCARatingDialogue.cancel();
                ratingAlertDialogDismissTimer.cancel();
                dialog.dismiss();
                myApp.ratingAlertDialog = null;

                // INSTRUCTION : TCP 레벨로 CA SCORE 내려주기..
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


                // Scores 0 to 2 open the response dialog. Scores of 3 or more close the caption
                // view and may ask for a store review.
                if (myApp.caRatingScore <= 2) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showAlertDialogResponse();
                        }
                    });

                } else {
                    // SCORE 가 3 이상인 경우,
                    // LiveCaptionView 만 닫음.
                    Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                    if (mFragment != null){
                        Log.cwd(TAG, "20221226 01 - ");
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Removal happens at once even if state was already saved. Any
                                    // exception is printed and ignored.
                                    mainActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitNowAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        Log.cwd(TAG, "20221226 02 - ");
                    }

                    if (myApp.caRatingScore >= 3) {
                        Log.cwd(TAG, "20221122 02 - setOnRatingChangeListener : myApp.caRatingScore : " + myApp.caRatingScore);
                        String TX_SELVALOR_MOVETASKTOBACK_ACTION = "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW";
                        Intent intentMoveTaskToBack = new Intent(TX_SELVALOR_MOVETASKTOBACK_ACTION);
                        // Limiting the intent to the app's own package keeps other apps from
                        // receiving the broadcast.
                        intentMoveTaskToBack.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intentMoveTaskToBack);

                        SharedPreferences prefs = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        Boolean app_review_flag = prefs.getBoolean("KEY_APP_REVIEW_FLAG", false);
                        // This counts ratings of 3 or more and is incremented before the checks
                        // below, so the first such rating sees 1. For example, a stored 4 becomes
                        // 5.
                        Long caption_score_total = prefs.getLong("KEY_CAPTION_SCORE_TOTAL12", 0) + 1;
                        SharedPreferences.Editor editor_caption_score_total = prefs.edit();
                        editor_caption_score_total.putLong("KEY_CAPTION_SCORE_TOTAL12", caption_score_total);
                        editor_caption_score_total.apply();

                        // The flag was read above before this reset. A true value therefore
                        // suppresses the review request for this one rating only.
                        SharedPreferences.Editor  preference = prefs.edit();
                        preference.putBoolean("KEY_APP_REVIEW_FLAG", false);
                        preference.apply();

                        Log.linphone("20200531", "appReviewFlag : " + app_review_flag);
                        Log.linphone("20200531", "longCaptionScoreTotal : " + caption_score_total);

                        // 디버그 빌드에서는 리뷰 플래그와 관계없이 짝수 번째마다 리뷰 요청
                        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                            if (caption_score_total % 2 == 0) {

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        // Both branches create the same manager.
                                        ReviewManager manager = null;
                                        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                                            manager = ReviewManagerFactory.create(mainActivity);
                                        }
                                        else {
                                            manager = ReviewManagerFactory.create(mainActivity);
                                        }
                                        Task<ReviewInfo> request = manager.requestReviewFlow();
                                        MainActivity activity = mainActivity;
                                        ReviewManager managerInfo = manager;
                                        // Failures are only logged. Completion of the launched
                                        // flow does not say whether the review sheet was shown.
                                        request.addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                android.util.Log.d("20200813", "Review: Success");
                                                ReviewInfo reviewInfo = task.getResult();
                                                Task<Void> flow = managerInfo.launchReviewFlow(activity, reviewInfo);
                                                flow.addOnCompleteListener(task2 -> {

                                                });
                                            } else {
                                                android.util.Log.d("20200813", "Review: Failure");
                                                // There was some problem, continue regardless of the result.
                                            }
                                        });
                                    }
                                });
                            }
                        } else if (app_review_flag) {
                        }
                        else if (caption_score_total == 5) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    ReviewManager manager = null;
                                    if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                                        manager = ReviewManagerFactory.create(mainActivity);
                                    }
                                    else {
                                        manager = ReviewManagerFactory.create(mainActivity);
                                    }
                                    Task<ReviewInfo> request = manager.requestReviewFlow();
                                    MainActivity activity = mainActivity;
                                    ReviewManager managerInfo = manager;
                                    request.addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            android.util.Log.d("20200813", "Review: Success");
                                            ReviewInfo reviewInfo = task.getResult();
                                            Task<Void> flow = managerInfo.launchReviewFlow(activity, reviewInfo);
                                            flow.addOnCompleteListener(task2 -> {

                                            });
                                        } else {
                                            android.util.Log.d("20200813", "Review: Failure");
                                            // There was some problem, continue regardless of the result.
                                        }
                                    });
                                }
                            });
                        }
                    }

                }
            }
        };

        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged (SimpleRatingBar simpleRatingBar,float rating,boolean fromUser) {
                Log.cwd(TAG, "20221124 rating: " + rating + ", fromUser: " + fromUser);
                // The cast truncates, so 3.5 stars counts as 3.
                int score = (int) rating;
                myApp.caRatingScore = score;

                Log.cwd(TAG, "20220927 09 - score : " + score);

                // Only the first rating change starts the timer. Later changes inside the 1.7 s
                // window only overwrite caRatingScore. A TimerTask can be scheduled once only, so
                // a second schedule of the same task would throw.
                if (timerCARatingDialogue == null) {
                    timerCARatingDialogue = new Timer();
                    timerCARatingDialogue.schedule(timerTaskCARatingDialogue, 1700);
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "20221124 ratingBar : " + ratingBar.getRating());

                // This cancels only the auto-close timer. A rating task that is already scheduled
                // still runs.
                ratingAlertDialogDismissTimer.cancel();
                myApp.ratingAlertDialog = null;
                dialog.dismiss();
                Log.cwd(TAG, "20230517 20230512 05 001");

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.cwd(TAG, "20220528 - Tx com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");

                        Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                        intent.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            if (myApp.connectionService == 1) {

                                Log.cwd(TAG, "20230914 03 03 - exit(0)");

                                // recentsListItemsArrayList must hold at least one entry here, or
                                // get(0) throws.
                                if (myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                                }

                                Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                                if (mFragment != null){
                                    try {
                                        mainActivity.getSupportFragmentManager().beginTransaction().remove(myApp.liveCaptionViewFragment).commitNowAllowingStateLoss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                });
            }
        });

        // Back and outside taps cannot close the dialog. Only the button, the rating task or the
        // 10-second timer do.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The window is transparent so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
        Log.cwd(TAG, "20230520 03 dialog.show()");

        // 10초 후 평가 다이얼로그 자동 종료
        ratingAlertDialogDismissTimer = new Timer();
        // The timer is also held on myApp and cleared when it fires.
        myApp.ratingAlertDialogDismissTimer = ratingAlertDialogDismissTimer;
        ratingAlertDialogDismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The dismiss is skipped when another path already closed the dialog and cleared
                // the field.
                if (myApp.ratingAlertDialog != null) {
                    myApp.ratingAlertDialog.dismiss();
                    myApp.ratingAlertDialog = null;
                }
                myApp.ratingAlertDialogDismissTimer = null;

                Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (mFragment != null){
                    // This timer runs off the UI thread, so the removal uses the asynchronous
                    // commit. The state-loss variant avoids a throw after state was saved.
                    mainActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
                }

                // The null check guards getLc(). The broadcast is sent only when no call is
                // active.
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    if (LinphoneManager.getLc().getCallsNb() > 0) {
                    }
                    else {

                        String TX_SELVALOR_MOVETASKTOBACK_ACTION = "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW";
                        Intent intentMoveTaskToBack = new Intent(TX_SELVALOR_MOVETASKTOBACK_ACTION);
                        intentMoveTaskToBack.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intentMoveTaskToBack);
                    }
                }

                Log.cwd(TAG, "20230913 030309 dismiss()");

                Log.cwd(TAG, "20230512 05 002");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // API 27 and later use the Activity methods for lock-screen and screen-on.
                        // Older versions clear the equivalent window flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            mainActivity.setShowWhenLocked(false);
                            mainActivity.setTurnScreenOn(false);
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        else {
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            if (myApp.connectionService == 1) {

                                Log.cwd(TAG, "20230914 03 02 - exit(0)");

                                if (myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                                }
                            }
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Plays the tone after an optional 50 ms vibration.
     */
    private  void doVibrationAndTone(int tone) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        // Haptics default to on when the preference was never set.
        if ( sharedPref.getBoolean("dial_enable_haptic", true) ) {
            if ( sharedPref.getBoolean("dial_enable_haptic", true) ) {
                AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int ringermode = audioManager.getRingerMode();
                    // In silent or vibrate ringer mode the method returns before vibrating and
                    // before playTone, so no tone plays either.
                    if ((ringermode == AudioManager.RINGER_MODE_SILENT || ringermode == AudioManager.RINGER_MODE_VIBRATE)) {
                        return;
                    }
                }
                audioManager.setMicrophoneMute(true);
                Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // VibrationEffect needs API 26. Older devices use the duration-only call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)); // only for 50 ms
                    }
                    else {
                        vibrator.vibrate(50);
                    }
                }
            }
        }
        playTone(tone);
    }
//</editor-fold>

//<editor-fold desc="메소드들!">         <!-- 메소드들 -->
    public void txSocketDisconnectDialog() {
        Log.d(TAG, "20230520 20190410 - txSocketDisconnectDialog()");

        viewFinish();
    }
//</editor-fold>
}
