/*
 * Handles the Cancel button of the calling progress dialog. It ends the current Linphone call,
 * dismisses the dialog and, when a TcpGetVmInfo exists and the call is not incoming, clears the
 * per-call state kept in MyApplication. On that path it may first send a one-shot VM-info request,
 * then recover the dialed number from the keypad or docUserNumber. It trims a leading 1 or +1 from
 * the number and looks up its contact name before resetting the fields.
 */
package com.selvalor.vpdp;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.io.IOException;
import java.util.Date;

class CancelCallListener implements DialogInterface.OnClickListener {

	private static final String TAG = "MainActivity";

	/**
	 * The runnable that built the dialog; its ma activity is what this listener reaches through
	 * it.
	 */
	final CallingProgressRunnable outer;

	CancelCallListener(CallingProgressRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Works from the current MainActivity instance, not the dialog's context, and returns
		// silently when none is live.
		MainActivity ma = MainActivity.instance();
		if (ma == null) {
			return;
		}

		MyApplication myApp = (MyApplication) ma.getApplicationContext();
		if (myApp == null) {
			return;
		}

		// These two flags are cleared first, so they reset even when the method returns early
		// below.
		myApp.inCallViewDisplayFlag = 0;
		myApp.startServiceFlag = false;

		if (ma != null) {
			// The Linphone core is touched only while its manager still exists, and terminateCall
			// runs only when there is a current call.
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				if (LinphoneManager.getLc().getCurrentCall() != null) {
					LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
				}
			}
			// The dialog closes right after the hang-up request, before any bookkeeping.
			dialog.dismiss();

			TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();

			// Without a TcpGetVmInfo the method stops here, leaving call type, numbers and names
			// as they were.
			if (tcpGetVmInfo == null) {
				return;
			}

			// Incoming calls only log; the number recovery and state reset below run for every
			// other call type.
			if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
				Log.d(TAG, "CallType : MIPX_CALL_TYPE_IB");
			}
			else {
				// A flag value of 1 is consumed once: it is set to 0 before ready_TCP_GET_VM_INFO,
				// so a second cancel does not send again; an IOException is printed and ignored.
				if(myApp.vmInfo_tx_flag == 1) {
					myApp.vmInfo_tx_flag = 0;

					try {
						Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 001");
						tcpGetVmInfo.ready_TCP_GET_VM_INFO();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				String strPhoneNumber = "";
				// The number source matches the progress dialog: keypad text on the keypad tab,
				// otherwise the formatted docUserNumber, which is also used when the keypad text
				// is null or at most one character.
				if (((BottomNavigationView) ma.findViewById(R.id.nav_view)).getSelectedItemId() == R.id.navigation_keypad) {
					Fragment fragment = ma.getSupportFragmentManager().findFragmentById(R.id.content);
					if (fragment instanceof KeypadFragment) {
						strPhoneNumber = ((KeypadFragment) fragment).getTextView_phoneNumber();
						strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);
					}
				}

				if (strPhoneNumber == null) {
					strPhoneNumber = Lf_PhoneFormat.number(myApp.docUserNumber);
				}
				if (strPhoneNumber.length() <= 1) {
					String strPhone = myApp.docUserNumber;
					strPhoneNumber = Lf_PhoneFormat.number(strPhone);
				}

				// Only two lengths change the number: 11 characters starting with 1, e.g.
				// 15551234567 becomes 5551234567, and 12 characters starting with +1, e.g.
				// +15551234567 becomes 5551234567; every other length is only logged.
				if (strPhoneNumber.length() == 10) {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}
				else if (strPhoneNumber.length() == 11) {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
					if (strPhoneNumber.startsWith("1") == true) {
						strPhoneNumber = strPhoneNumber.substring(1);
					}
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}
				else if (strPhoneNumber.length() == 12) {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
					if (strPhoneNumber.startsWith("+1") == true) {
						strPhoneNumber = strPhoneNumber.substring(2);
					}
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}
				else if (strPhoneNumber.length() >= 13) {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}
				else if (strPhoneNumber.length() < 10) {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}
				else {
					Log.d("InnoCapActivity", "DB: strPhone.length:" + strPhoneNumber.length()
							+ " strPhoneNumber:" + strPhoneNumber);
				}

				// The trimmed number is looked up, and the name stored in myApp.name decides which
				// reset branch runs.
				myApp.name = ma.retrieveContactName(strPhoneNumber);
				Log.d(TAG, "---> retrieveContactName: " + myApp.name);

				if ((myApp.name != null) && (strPhoneNumber != null)) {
					// A name other than NONE in any letter case, together with a number other than
					// the literal NONE, takes this branch; the two else branches below cover the
					// other cases.
					if (!(myApp.name.equalsIgnoreCase("NONE"))
							&& !(strPhoneNumber.equals("NONE"))) {
						if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
							myApp.dateTimeStart = new Date().getTime();
							myApp.dateTimeEnd = new Date().getTime();

							DBAdapter db = new DBAdapter(outer.ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
							db.open();
							ContentValues initial_values = new ContentValues();
							initial_values.put("h_caption", "NONE");
							initial_values.put("h_callStartTime", myApp.dateTimeStart);
							initial_values.put("h_callEndTime", myApp.dateTimeEnd);

							if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
								initial_values.put("h_callType", myApp.callType);
							}
							else if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
								initial_values.put("h_callType", myApp.callType);
							}
							else {
								initial_values.put("h_callType", myApp.callType);
							}

							initial_values.put("h_callPhoneName", myApp.name);
							initial_values.put("h_callPhoneNumber", myApp.incomingNumber);
							initial_values.put("h_callIndex", "");
							initial_values.put("h_flag1", 0);
							initial_values.put("h_flag2", 0);
							initial_values.put("h_flag3", "");

							Long dialogueDB_index = db.insertTable(initial_values);
							myApp.dialogueDB_index = dialogueDB_index;
							Log.cwd(TAG, "20210729 20210729 03 insertTable : Click Call Cancel");

							if (myApp.recentsListItemsArrayList == null) {
							}
							else {
								if (myApp.recentsListItemsArrayList != null) {
									if ((myApp.dialogueDB_index >= 0) && (myApp.recentsListItemsArrayList.size() >= 0)) {
										myApp.recentsListItemsArrayList.add(
												0,
												new RecentsListItems(
														dialogueDB_index,
														myApp.name,
														myApp.incomingNumber,
														myApp.dateTimeStart,
														myApp.dateTimeEnd,
														myApp.callType,
														"NONE",
														0,
														0,
														(String.valueOf(myApp.callIndex)),
														myApp.flag1,
														myApp.flag2,
														myApp.flag3)
										);
									}
								}
							}

							Log.null_pointer(TAG, "20181120 - DialogueActivity.instance().m_listitems.add(0,");

							db.close();

							if (myApp.adapter_recents != null) {
								myApp.adapter_recents.notifyDataSetChanged();
							}
						}

						// Per-call fields go back to their defaults: type 0, empty caption, zero
						// times, NONE for names and numbers, end button enabled and flags cleared;
						// only this branch also clears appendCaptionData.
						myApp.appStartFlag = false;
						myApp.callType = 0;
						myApp.appendCaptionData = "";
						myApp.caption = "";
						myApp.dateTimeEnd = 0;
						myApp.dateTimeStart = 0;
						myApp.name = "NONE";
						myApp.incomingNumber = "NONE";
						myApp.incomingNumber_orig = "NONE";
						myApp.docUserNumber = "NONE";
						myApp.callEndButton = true;
						myApp.originalPhoneNumberTxFlag = 0;
						myApp.callState = 0;
						myApp.flag1 = 0;
						myApp.flag2 = 0;
						myApp.flag3 = "";
					} 
					else {
						// When the name or number is NONE, the same reset runs, but
						// appendCaptionData is kept.
						myApp.appStartFlag = false;
						myApp.callType = 0;
						myApp.caption = "";
						myApp.dateTimeEnd = 0;
						myApp.dateTimeStart = 0;
						myApp.name = "NONE";
						myApp.incomingNumber = "NONE";
						myApp.incomingNumber_orig = "NONE";
						myApp.docUserNumber = "NONE";
						myApp.callEndButton = true;
						myApp.originalPhoneNumberTxFlag = 0;
						myApp.callState = 0;
						myApp.flag1 = 0;
						myApp.flag2 = 0;
						myApp.flag3 = "";
					}
				}
				else {
					// Reached when the lookup returns a null name; the reset matches the branch
					// above.
					myApp.appStartFlag = false;
					myApp.callType = 0;
					myApp.caption = "";
					myApp.dateTimeEnd = 0;
					myApp.dateTimeStart = 0;
					myApp.name = "NONE";
					myApp.incomingNumber = "NONE";
					myApp.incomingNumber_orig = "NONE";
					myApp.docUserNumber = "NONE";
					myApp.callEndButton = true;
					myApp.originalPhoneNumberTxFlag = 0;
					myApp.callState = 0;
					myApp.flag1 = 0;
					myApp.flag2 = 0;
					myApp.flag3 = "";
				}
			}
		}
	}
}
