package com.selvalor.vpdp;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live caption view fragment. In this class it hosts the in-call caption mode menu, which switches
 * between AI English, AI secondary-language, Human and Caption Off, and sends the choice over the
 * app's TCP connection.
 */
public class LiveCaptionViewFragment extends Fragment {
	static final String TAG;

	/**
	 * Must be set before showAlertDialogCaptionModeSelection runs, because it reads and writes
	 * myApp fields without a null check.
	 */
	public MyApplication myApp;
	/**
	 * Source of SECONDARY_LANGUAGE. It must be set before the dialog is built.
	 */
	public SharedPreferences sharedPref;

	public AppCompatImageView imageViewCaptionMode;
	public LinearLayoutCompat linearLayoutButtonCaptionMode;

	PointF start = new PointF();

	/**
	 * Holds the pending 6 s re-enable of the caption mode button. All three mode buttons share it.
	 */
	Timer asrButtonTimer = null;
	TimerTask asrButtonTimerTask = null;

	/**
	 * 呼叫中 Alert Dialog_caption mode_UI切換相關
	 */
	final void showAlertDialogCaptionModeSelection() {
		// Without a running MainActivity there is no context for the dialog or its handler, so the
		// menu is silently not shown.
		final MainActivity ma = MainActivity.instance();
		if (ma == null) {
			return;
		}

		// 建立 AlertDialog Builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ma);
		final LayoutInflater inflater = ma.getLayoutInflater();
		// Inflated with a null parent because the dialog supplies the parent through setView.
		final View dialogLayout = inflater.inflate(R.layout.alert_dialog_button_5, null);
		alertDialogBuilder.setView(dialogLayout);
		final AlertDialog dialog = alertDialogBuilder.create();
		// 指定 View init setting value
		final AppCompatTextView textViewTitle  = dialogLayout.findViewById(R.id.textview_alterdialog_title);
		textViewTitle.setText("Caption Mode Selection");

		final AppCompatButton button1 = (AppCompatButton) dialogLayout.findViewById(R.id.button1);;       //自動-英文字幕
		button1.setAllCaps(false);
		button1.setText("AI - " + getString(R.string.English));
		button1.setEnabled(true);
		button1.setClickable(true);
		button1.setBackgroundResource(R.drawable.settings_button_shape);
		button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				// Set on the UI thread before the delayed send. Nothing in this class clears it,
				// including when the send below returns early or fails.
				myApp.inCallAsrChangingFlag = 1;

				// The 50 ms delay lets the dismiss go through before the send starts.
				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										// These fields are set before the connection check. If
										// there is no connection, the app state still reports the
										// new mode even though nothing was sent.
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 2;
										myApp.captionModeSelectionLanguageStr = "0";

										// An early return here also skips disabling the mode
										// button and starting the timer, so the button stays
										// usable.
										if(myApp.getTcpConnectionOpen() == null)
											return;
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 自動(AI) - 英文字幕
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("210",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										// Views may only be touched on the UI thread. The mode
										// button stays disabled until the timer below re-enables
										// it.
										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										// Re-enable the caption mode button after 6 seconds
										asrButtonTimer = new Timer();
										// The task cancels its own Timer first. A java.util.Timer
										// keeps its thread alive until cancelled, and cancelling
										// from inside a running task still lets that task finish.
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														// The view changes must run on the UI thread. The
														// handler hop alone only gets there if mHandler is
														// bound to the main looper.
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																// The theme attribute is resolved with resolveRefs
																// true, so resourceId names the themed background
																// and the enabled look matches the current theme.
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										// Each click replaces the shared asrButtonTimer and
										// asrButtonTimerTask fields. The 6000 ms delay means the
										// mode button is blocked for 6 s after a send.
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										// On IOException the UI is left as it was and no timer is
										// started.
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		// The icon button repeats the action of the text button next to it. The same pattern is
		// used for button21, button31 and button41.
		final AppCompatImageButton button11 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button11);
		button11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button1.performClick();
			}
		});

		// Codes are compared ignoring case. Any missing or unrecognised code is rewritten to
		// "es-US" and shown as Español.
		String strSecondaryLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
		Log.cwd(TAG, "20230203 05 strSecondaryLanguage: " + strSecondaryLanguage);
		// Several codes share a label, for example es-ES and es-US both map to Español. The label
		// only changes button2's text, because button2 always sends "211" whatever language is
		// stored.
		String strSecondaryLanguageKeyString = "";
		if(strSecondaryLanguage.equalsIgnoreCase("de-DE")) {
			strSecondaryLanguageKeyString = "Deutsch";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("es-ES")) {
			strSecondaryLanguageKeyString = "Español";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("es-US")) {
			strSecondaryLanguageKeyString = "Español";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fil-PH")) {
			strSecondaryLanguageKeyString = "Filipino";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fr-CA")) {
			strSecondaryLanguageKeyString = "Français";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fr-FR")) {
			strSecondaryLanguageKeyString = "Français";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("it-IT")) {
			strSecondaryLanguageKeyString = "Italiano";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pl-PL")) {
			strSecondaryLanguageKeyString = "Polski";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pt-BR")) {
			strSecondaryLanguageKeyString = "Português";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pt-PT")) {
			strSecondaryLanguageKeyString = "Português";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("vi-VN")) {
			strSecondaryLanguageKeyString = "Tiếng Việt";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("el-GR")) {
			strSecondaryLanguageKeyString = "Ελληνικά";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ru-RU")) {
			strSecondaryLanguageKeyString = "Русский";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("he-IL")) {
			strSecondaryLanguageKeyString = "עברית";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ar-EG")) {
			strSecondaryLanguageKeyString = "العربية (مصر)";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("hi-IN")) {
			strSecondaryLanguageKeyString = "हिंदी";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("zh-CN")) {
			strSecondaryLanguageKeyString = "中文";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("zh-HK")) {
			strSecondaryLanguageKeyString = "中文";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ja-JP")) {
			strSecondaryLanguageKeyString = "日本語";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ko-KR")) {
			strSecondaryLanguageKeyString = "한국어";
		}
		else {
			// 初始_西班牙文
			SharedPreferences.Editor preferencesEditor = sharedPref.edit();
			preferencesEditor.putString("SECONDARY_LANGUAGE", "es-US");
			// apply() saves asynchronously, so a read right after this may still see the old value
			// on disk. The in-memory value is already updated.
			preferencesEditor.apply();
			strSecondaryLanguageKeyString = "Español";
		}

		final AppCompatButton button2 = (AppCompatButton) dialogLayout.findViewById(R.id.button2);
		button2.setAllCaps(false);
		button2.setText("AI - " + strSecondaryLanguageKeyString);
		button2.setEnabled(true);
		button2.setClickable(true);
		button2.setBackgroundResource(R.drawable.settings_button_shape);
		button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				myApp.inCallAsrChangingFlag = 1;

				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 2;
										myApp.captionModeSelectionLanguageStr = "1";

										if(myApp.getTcpConnectionOpen() == null)
											return;
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 自動(AI) - 翻譯字幕
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("211",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										asrButtonTimer = new Timer();
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		final AppCompatImageButton button21 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button21);
		button21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button2.performClick();
			}
		});

		final AppCompatButton button3 = (AppCompatButton) dialogLayout.findViewById(R.id.button3);
		button3.setAllCaps(false);
		button3.setText("Human");
		button3.setEnabled(true);
		button3.setClickable(true);
		button3.setBackgroundResource(R.drawable.settings_button_shape);
		button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				myApp.inCallAsrChangingFlag = 1;

				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 1;
										myApp.captionModeSelectionLanguageStr = "0";

										if(myApp.getTcpConnectionOpen() == null) {
											return;
										}
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 人工字幕(Interpreter/Human)
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("110",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										asrButtonTimer = new Timer();
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		final AppCompatImageButton button31 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button31);
		button31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button3.performClick();
			}
		});

		final AppCompatButton button4 = (AppCompatButton) dialogLayout.findViewById(R.id.button4);
		button4.setAllCaps(false);
		button4.setText("Caption Off");
		button4.setEnabled(true);
		button4.setClickable(true);
		button4.setBackgroundResource(R.drawable.settings_button_shape);
		button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				// onClick already runs on the UI thread, so runOnUiThread runs the confirmation
				// dialog at once, right after the dismiss.
				ma.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialogCaptionOffContinueCancel();
					}
				});
			}
		});
		final AppCompatImageButton button41 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button41);
		button41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button4.performClick();
			}
		});

		// button5 only closes the dialog. It is the only way out without choosing a mode, because
		// the dialog is not cancelable.
		final AppCompatButton button5 = (AppCompatButton) dialogLayout.findViewById(R.id.button5);
		button5.setEnabled(true);
		button5.setClickable(true);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒
			}
		});

		// The button for the mode currently in use is disabled and grayed out. Type 0 counts as
		// captions off, so Caption Off is disabled and all three modes can be chosen.
		if(myApp.inCallAsrType == 0) {
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(true);
			button3.setClickable(true);
			button3.setBackgroundResource(R.drawable.settings_button_shape);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button4.setEnabled(false);
			button4.setClickable(false);
			button4.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.gray));
		}
		else if(myApp.inCallAsrType == 1) {
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(false);
			button3.setClickable(false);
			button3.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.gray));
			button4.setEnabled(true);
			button4.setClickable(true);
			button4.setBackgroundResource(R.drawable.settings_button_shape);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		}
		else if(myApp.inCallAsrType == 2) {
			if(myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("0")) {
				/* Global Button Setting */
				button1.setEnabled(false);
				button1.setClickable(false);
				button1.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button2.setEnabled(true);
				button2.setClickable(true);
				button2.setBackgroundResource(R.drawable.settings_button_shape);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
			else if(myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("1")) {
				/* Global Button Setting */
				button1.setEnabled(true);
				button1.setClickable(true);
				button1.setBackgroundResource(R.drawable.settings_button_shape);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button2.setEnabled(false);
				button2.setClickable(false);
				button2.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
			else {
				// Unknown language selection: fall back to AI English captions
				myApp.captionModeSelectionLanguageStr = "0";

				/* Global Button Setting */
				button1.setEnabled(false);
				button1.setClickable(false);
				button1.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button2.setEnabled(true);
				button2.setClickable(true);
				button2.setBackgroundResource(R.drawable.settings_button_shape);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
		}
		else {
			//參數錯誤, default 人工字幕
			myApp.inCallAsrType = 1;
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(false);
			button3.setClickable(false);
			button3.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.gray));
			button4.setEnabled(true);
			button4.setClickable(true);
			button4.setBackgroundResource(R.drawable.settings_button_shape);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		}

		// Back presses and taps outside the dialog do not close it, so it only closes through one
		// of its buttons.
		dialog.setCancelable(false);
		if (dialog.getWindow() != null) {
			// The window background is made transparent so only the layout's own shape shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.show();
	}
}
