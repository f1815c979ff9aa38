package com.selvalor.vpdp;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that shows the live caption text for a call. viewFinish tears the call down, trims the
 * call history and then hands the caption to viewFinish_next for saving or discarding.
 */
public class LiveCaptionViewFragment extends Fragment {
	
	static final String TAG = Log.TAG("LiveCaptionViewFragment");
	
	AudioManager am;
	public MyApplication myApp;

    public SharedPreferences sharedPref;

	private String strPhoneName;
	private String strPhoneNumber;

	AppCompatTextView textViewCaption;
	
	private int callType;
	public Timer saveDialogDismissTimer = null;

	private boolean bFinishFlag = false;

	/**
	 * Ends the call view. Everything before the bFinishFlag check runs on every call: audio reset,
	 * the restart flags, TTS and ASR reset, and the recorded caption length. Only the history save
	 * and UI work after the check run once per fragment instance.
	 */
	public void viewFinish() {
		Log.cwd(TAG, "20230520 20210202 - 20210108-01 - 20190410 - viewFinish : 00001");
		Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.callState : " + myApp.callState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.curCallState : " + myApp.curCallState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.innoCapState : " + myApp.innoCapState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : bFinishFlag : " + bFinishFlag);
		Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : LinphoneManager.getLc().getCallsNb() : " + LinphoneManager.getLc().getCallsNb());
        Log.cwd(TAG, "20220622 - 03 - docNumber         : " + myApp.docUserNumber);
        Log.cwd(TAG, "20220622 - 03 - captionUserNumber : " + myApp.captionUserNumber);

		// 시스템 버전이 31 이상에서는 clearCommunicationDevice 해야된다
		// reset audio management settings
		if(Build.VERSION.SDK_INT >= 31) {
			// clearCommunicationDevice exists only from API 31, so calling it on an older device
			// would fail at runtime.
			am.clearCommunicationDevice();
		}

		//Bluetooth Headset 체크
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Any exception here stores SERVICE_APP_RESTART as false. That includes a null default
		// adapter on a device without Bluetooth.
		try {
			MainActivity instance = MainActivity.instance();
			if (instance != null) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

					if (ContextCompat.checkSelfPermission(instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
						Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

						if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
							Log.cwd(TAG, "20211213 0230 Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q");
							if(devices.size() >= 1) {
								Log.cwd(TAG, "20211213 0230 devices.size() : " + devices.size());
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", true);
								editor.apply();

							} else {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", false);
								editor.apply();
							}

							// This check runs after the bonded-device check and overwrites its
							// result, so the stored flag ends up following headset availability
							// alone.
							if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", true);
								editor.apply();
							} else {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", false);
								editor.apply();
							}
						} else {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean("SERVICE_APP_RESTART", false);
							editor.apply();

						}
					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}
				}

			} else {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
					Log.cwd(TAG, "20211213 0230 Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q");
					Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
					if(devices.size() >= 1) {
						Log.cwd(TAG, "20211213 0230 devices.size() : " + devices.size());
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", true);
						editor.apply();

					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}

					// This overwrites the bonded-device result just above, so only headset
					// availability decides the stored value.
					if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", true);
						editor.apply();
					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("SERVICE_APP_RESTART", false);
					editor.apply();

				}
			}
		} catch (Exception e) { e.printStackTrace();
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("SERVICE_APP_RESTART", false);
			editor.apply();

		}

		// On API 31 and above this forces the flag to true whatever the checks above stored. The
		// earlier results only matter on API 30 and below.
		if(Build.VERSION.SDK_INT > 30) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("SERVICE_APP_RESTART", true);
			editor.apply();
		}

		// apply() updates the in-memory preferences at once, so this read sees the value just
		// written even though the disk write is asynchronous.
		boolean app_restart = sharedPref.getBoolean("SERVICE_APP_RESTART", false);

		if(app_restart) {
			Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART : " + app_restart);

			MainActivity instance = MainActivity.instance();
			if(instance != null) {

				BottomNavigationView navBottom = instance.findViewById(R.id.nav_view);
				if(navBottom != null) {
					// SERVICE_APP_RESTART_VM is only ever set to true here, never cleared, so an
					// earlier true value persists.
					if(navBottom.getSelectedItemId() == R.id.navigation_voicemail) {
						Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART_VM : " + true);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART_VM", true);
						editor.apply();
					} else {
						Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART_VM : " + false);

						Log.cwd(TAG,"20230517 20220921 03 - 0.flage3 : " + myApp.flag3);
						Log.cwd(TAG,"20230517 20220921 03 - docNumber : " + myApp.docUserNumber);

						if(myApp.recentsListItemsArrayList != null && myApp.recentsListItemsArrayList.size() >= 1) {
							if(myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED || myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED || myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
								Log.cwd(TAG, "20230517 20220921 03 - 1.flage3 : " + myApp.recentsListItemsArrayList.get(0).getFlag3());
							}
						}

						try {
							// This comparison must run before docUserNumber is reset to "NONE"
							// further down. A null docUserNumber throws and is swallowed, leaving
							// the flag unchanged.
							if(myApp.docUserNumber.equalsIgnoreCase(myApp.captionUserNumber)) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART_VM", true);
								editor.apply();
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
				}

			}
		} else {
			Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART : " + app_restart);

		}

		if (LinphoneManager.getInstance() != null) {
			LinphoneManager.getInstance().routeAudioToReceiver();
			Log.bt(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 02457 : routeAudioToReceiver");
			am.setSpeakerphoneOn(false);
		}


		// tts 설정
		myApp.liveCaptionViewTTSVisible = 0;
		displayTTSUI();
		
		// in call asr type
		myApp.inCallAsrType = 0;
		
		// Recorded before the finish guard, so a second viewFinish call still refreshes it.
		myApp.displayCaptionLen = textViewCaption.length();
		
		
		// Guards against a second run of the save path, for example from a repeated hang-up.
		if( bFinishFlag){
			return;
		}
		bFinishFlag = true;
		final MainActivity ica = MainActivity.instance();
		if( ica == null ) {
			return;
		}

		// runOnUiThread runs at once when already on the UI thread and posts otherwise. The keypad
		// fields are cleared either way.
		ica.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String title = ica.getString(R.string.title_keypad);
					FragmentManager fm = ica.getSupportFragmentManager();
					KeypadFragment keypadFragment = (KeypadFragment) fm.findFragmentByTag(title);
					if( keypadFragment != null ) {
						keypadFragment.setTextView_phoneName("");
						keypadFragment.setContactsPhoneNumber("");
						keypadFragment.setContactsDisplayName("");
					}
				} catch (Exception ee) { ee.printStackTrace(); }
			}
		});
        Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00002");

		myApp.incomingNumber_orig = "NONE";
		myApp.incomingNumber = "NONE";
		myApp.docUserNumber = "NONE";
		myApp.keypadTextViewPhoneNumber = "";
		myApp.keypadTextViewPhoneName = "";
		
		if(myApp.vmInfo_tx_flag == 1) {
			myApp.vmInfo_tx_flag = 0;
		}
		
		// A null name or number skips history entirely and only resets call state, in the else
		// branch at the end.
		if (strPhoneName != null && strPhoneNumber != null) {
            Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003");
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : strPhoneName : " + strPhoneName);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : strPhoneNumber : " + strPhoneNumber);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : myApp.docUserNumber : " + myApp.docUserNumber);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : myApp.flag3 : " + myApp.flag3);
			
			// A missing name or empty number ends the view without saving, unless flag3 is
			// "System".
			if((strPhoneName.equalsIgnoreCase("NONE") || strPhoneNumber.length() == 0) && myApp.flag3.equalsIgnoreCase("System") == false) {
				myApp.appStartFlag = false;
				myApp.callType = 0;
				myApp.caption = "";
				myApp.dateTimeEnd = 0;
				myApp.dateTimeStart = 0;
				myApp.name = "NONE";
				myApp.incomingNumber = "NONE";
				myApp.incomingNumber_orig = "NONE";
				myApp.callEndButton = true;
				myApp.originalPhoneNumberTxFlag = 0;
				myApp.callState = 0;
				myApp.docUserNumber = "NONE";
				Log.d(TAG,"20190410 - viewFinish : 6310");

				FragmentManager fm = ica.getSupportFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.nav_host_fragment);

				if (fragment != null) {
					FragmentTransaction ft = ica.getSupportFragmentManager().beginTransaction();
					// commitAllowingStateLoss avoids an IllegalStateException when the activity
					// has already saved its state, at the cost of the removal possibly being lost
					// on restore.
					ft.remove(fragment).commitAllowingStateLoss();
				}

				return;
			}
			
			Log.d(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : 00004");
				// No caption at all means nothing is saved. The user is sent back to the keypad
				// tab. From here on caption is non-null.
				if(myApp.caption == null) {
					
					FragmentManager fm = ica.getSupportFragmentManager();
			        Fragment fragment = fm.findFragmentById(R.id.nav_host_fragment);

		            if (fragment != null) {
						FragmentTransaction ft = ica.getSupportFragmentManager().beginTransaction();
						ft.remove(fragment).commitAllowingStateLoss();
		            }

					BottomNavigationView navBottom = ica.findViewById(R.id.nav_view);
					navBottom.setSelectedItemId(R.id.navigation_keypad);
					
					Log.cwd("OnBoarding", "20210517 - 032");
					return;			
				}
			
			Log.d(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : 00005");

			// 1 marks an empty caption that was replaced by the "not connected" message, 0 a real
			// caption. It is passed through to viewFinish_next.
			int finishOption_tmp = 0;
			
			if (myApp.caption == null) {
				myApp.caption = "It was not connected to the Caption Center.\nPlease, try calling again..";
				finishOption_tmp = 1;
			}else{
				if(myApp.caption.length() == 0){
					myApp.caption = "It was not connected to the Caption Center.\nPlease, try calling again..";
					finishOption_tmp = 1;
				} else {
					finishOption_tmp = 0;
				}
			}
			
			// Maps the preference string to a count. Any unrecognised value falls back to 3000.
			if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_100))){
				myApp.historyListMaxCount = 100;
				
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_200))){
				myApp.historyListMaxCount = 200;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_400))){
				myApp.historyListMaxCount = 400;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_300))){
				myApp.historyListMaxCount = 300;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_10))){
				myApp.historyListMaxCount = 10;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_1000))){
				myApp.historyListMaxCount = 1000;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_2000))){
				myApp.historyListMaxCount = 2000;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_3000))){
				myApp.historyListMaxCount = 3000;
					
			} else {
				myApp.historyListMaxCount = 3000;
			}
			
			myApp.historyListTimeRange = 6;
			
            // trim the history list to the max count, keeping items marked to keep
            DBAdapter adapter = new DBAdapter(ica, null, "call");
            adapter.open();

            if (myApp.recentsListItemsArrayList == null) {
                Log.cwd(TAG, "DialogueActivity.instance().m_listitems == null");

            } else if(myApp.recentsListItemsArrayList.size() >= 1) {
            	int keepFlagCount = 0;
            	for(int i = 0; i < myApp.recentsListItemsArrayList.size(); i++) {
            		if(myApp.recentsListItemsArrayList.get(i).getKeepFlag() == 1) {
            			keepFlagCount++;
            		}
            	}
            	
                // Only unkept items count toward the limit. With max 100, 105 items and 3 kept,
                // 102 unkept items shrink to 99, which leaves room below the limit.
                while ((myApp.recentsListItemsArrayList.size() - keepFlagCount) >= myApp.historyListMaxCount) {
                    Log.d1(TAG, "DialogueActivity.instance().m_listitems.size() : " + myApp.recentsListItemsArrayList.size() + " myApp.historyListMaxCount : " + myApp.historyListMaxCount);
                    
                    // Deletes from the end of the list. Index 0 holds the current call (see below)
                    // and is never deleted, because of the last_item > 0 check.
                    int last_item = myApp.recentsListItemsArrayList.size() - 1;
                    RecentsListItems hli = myApp.recentsListItemsArrayList.get(last_item);
                    
                    // Steps backwards past kept items so only an unkept row is removed.
                    // keepFlagCount therefore stays valid without being updated.
                    while(hli.getKeepFlag() == 1) {
                    	last_item -= 1;
                    	hli = myApp.recentsListItemsArrayList.get(last_item);
                    }
                    
                    if (last_item > 0) {
                        adapter.deleteTable("h_index", myApp.recentsListItemsArrayList.get(last_item).getId());
                        myApp.recentsListItemsArrayList.remove(last_item);

                        if (myApp.adapter_recents != null) {
                            myApp.adapter_recents.notifyDataSetChanged();
                        }
                    }
                }

                for (int i = myApp.recentsListItemsArrayList.size() - 1; i>0; i--) {
					int keepFlag = myApp.recentsListItemsArrayList.get(i).getKeepFlag();
                    if (keepFlag != 1) {
                        break;
                    }
                }
            }

            ContentValues values_dialogue_tmp = new ContentValues();

			// An end time already set is kept. h_callEndTime is only written when it is filled in
			// here.
			if (myApp.dateTimeEnd <= 0) {
                myApp.dateTimeEnd = new Date().getTime();
                values_dialogue_tmp.put("h_callEndTime", myApp.dateTimeEnd);
				
			}

			// This local shadows the field and reads the "preferences" file, so CAPTION_SAVE_FLAG
			// comes from there, not from sharedPref.
			SharedPreferences sharedPref = ica.getSharedPreferences("preferences", Context.MODE_PRIVATE);

            Log.d(TAG,"20210109 - 20210108-01 - 20190410 - viewFinish : 00006");

			values_dialogue_tmp.put("h_callStartTime", myApp.dateTimeStart);
			values_dialogue_tmp.put("h_callType", myApp.callType);

			if( myApp.recentsListItemsArrayList.size() >= 1 ) {
				// Index 0 is treated as the entry for the call being finished.
				RecentsListItems hli = myApp.recentsListItemsArrayList.get(0);
				hli.setDateTimeStart(myApp.dateTimeStart);
				hli.setDateTimeEnd(myApp.dateTimeEnd);
			}
			
            try {
                // The adapter was opened only for the trimming deletes and is closed before
                // viewFinish_next runs.
                adapter.close();
            } catch( Exception ee) { ee.printStackTrace(); }

            try {
                // Second argument of viewFinish_next: 1 saves, 2 does not. "Ask" shows a dialog.
                // An unknown value or an exception falls through to saving.
                if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_yes_save_all))) {
                    values_dialogue_tmp.put("h_caption", myApp.caption);
                    viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp);
                    return;

                } else if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_no_ask_before_saving))) {

                    Log.d(TAG, "20210109 - 20190410 - viewFinish : 6550");

					values_dialogue_tmp.put("h_caption", myApp.caption);

					AlertDialog.Builder builder;

					if(Build.VERSION.SDK_INT == 21) {
						builder = new AlertDialog.Builder(ica, android.R.style.Theme_Material_Dialog_Alert);
					} else {
						if(Build.VERSION.SDK_INT >= 22) {
							builder = new AlertDialog.Builder(ica, R.style.AlertDialogStyle1);
						} else {
							builder = new AlertDialog.Builder(ica);
						}
					}

					// finishOption_tmp is reassigned above, so the anonymous listeners need this
					// final copy.
					final int finishOption_tmp2 = finishOption_tmp;

                    builder.setTitle(getString(R.string.dialog_title_caption_save_flag));
                    builder.setMessage(getString(R.string.dialog_body_caption_save_flag));

                    builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the 10-second timeout from calling viewFinish_next
                            // a second time. The timer is created on the UI thread before any
                            // click can be handled.
                            saveDialogDismissTimer.cancel();
                            viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp2);
                        }
                    });

                    builder.setNeutralButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveDialogDismissTimer.cancel();
                            viewFinish_next(values_dialogue_tmp, 2, finishOption_tmp2);
                        }
                    });

                    myApp.saveAlertDialog = builder.create();
                    
                    getActivity().runOnUiThread(new Runnable() {
						public void run() {
		                    try {
		                    	AlertDialog alertDialog = myApp.saveAlertDialog;
	
		             			Window window = alertDialog.getWindow();
		             			window.setGravity(Gravity.CENTER);
		             			
		                        alertDialog.show();
		                        
					        	// Styling of the background and buttons comes after show(), since
					        	// getButton returns the buttons only once the dialog is shown.
					        	window.setBackgroundDrawableResource(R.color.caption_view_background_color_01); 

								MainActivity ica = MainActivity.instance();
	
		                        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                        positiveButton.setTextColor(ica.getResources().getColor(R.color.white));
		                        positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
								positiveButton.invalidate();

		                        final Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		                        neutralButton.setTextColor(ica.getResources().getColor(R.color.white));
		                        neutralButton.setTypeface(Typeface.DEFAULT_BOLD);
								neutralButton.invalidate();

									// Looks up the framework's title TextView by name. It may not
									// exist, hence the null check.
									int dividerId = alertDialog.getContext().getResources()
											.getIdentifier("android:id/alertTitle", null, null);
									TextView divider = alertDialog.findViewById(dividerId);
									if (divider != null) {
										divider.setTextColor(ica.getResources().getColor(R.color.white));
										divider.setBackgroundColor(ica.getResources().getColor(R.color.caption_view_background_color_01));
									}

		                    } catch (Exception ee) { ee.printStackTrace(); }
		                    
		                    // dismiss the dialog and save the caption if no answer in time
		                    saveDialogDismissTimer = new Timer();

		                    // 10 * 1000 ms = 10 s. With no answer by then, the caption is saved as
		                    // if "yes" was chosen. This runs on the Timer's background thread, not
		                    // the UI thread.
		                    saveDialogDismissTimer.schedule(new TimerTask() {
								public void run() {
									
				                    try {
				                        myApp.saveAlertDialog.dismiss();

				                    } catch( Exception e) { e.printStackTrace(); }
				                    try {
				                        viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp2);
				                    } catch( Exception e) { e.printStackTrace(); }

				                    Log.cwd("20210110", "saveDialogDismissTimer timeOut");
				                }
				            }, 10 * 1000);
		                    
						}
					});

					return;

                } else if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_dont_save_any))) {
                    values_dialogue_tmp.put("h_caption", myApp.caption);
                    viewFinish_next(values_dialogue_tmp, 2, finishOption_tmp);
                    return;
                }

            } catch (Exception ee) {
                Log.d(TAG, "20190410 - viewFinish : 6282");
            }

            values_dialogue_tmp.put("h_caption", myApp.caption);
            viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp);
			return;

		} else {

			myApp.appStartFlag = false;
			myApp.callType = 0;
			myApp.caption = "";
			myApp.dateTimeEnd = 0;
			myApp.dateTimeStart = 0;
			myApp.name = "NONE";
			myApp.incomingNumber = "NONE";
			myApp.incomingNumber_orig = "NONE";
			myApp.callEndButton = true;
			myApp.originalPhoneNumberTxFlag = 0;
			myApp.callState = 0;
			myApp.docUserNumber = "NONE";
			
			Log.d(TAG,"20190410 - myApp.name: " + myApp.name);
			
			Log.d(TAG,"20190410 - viewFinish : 6282");
			
		}
	}

}
