/*
 * Telecom ConnectionService that builds an audio-only VoIP MyConnection for each incoming or
 * outgoing request, addresses it to MyApplication.docUserNumber and stores it in
 * myApp.voipConnection. An incoming request puts the connection into ringing and relaunches
 * MainActivity with the IB extra from a background thread. An outgoing request puts it into
 * dialing, fills the keypad and presses its call button, then relaunches MainActivity after 1.5 s.
 * The two failure callbacks only log and defer to the framework.
 */
package com.selvalor.vpdp;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

public class MyConnectionService extends ConnectionService {

	private static final String TAG = "ConnectionService";

	/**
	 * 수신받은 통화(Incomming Call)
	 */
	@Override
	public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		Log.i(TAG, "20230909 20230520 20230213 02 onCreateIncomingConnection");
		// The incoming path reads MyApplication from the service's own context, so it proceeds
		// without a live MainActivity, which is used here only for logging.
		MyApplication myApp = (MyApplication) getApplicationContext();
		if(myApp == null) {
			return null;
		}

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity != null) {
			Log.cwd(TAG, "20230914 02 ma.finishAffinity() :" + myApp.innocapActivityResumePause);
		}

		// MainActivity is started from a new thread with NEW_TASK and CLEAR_TASK, so its task is
		// cleared first; the CONNECT_SERVICE extra IB marks an incoming launch, and a launch
		// failure is only printed while the connection is still returned.
		new Thread() {
			public void run() {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					ComponentName cn = new ComponentName("com.selvalor.vpdp", "com.selvalor.vpdp.MainActivity");
					intent.setComponent(cn);
					intent.putExtra("CONNECT_SERVICE", "IB");

					Log.cwd(TAG, "20230913 01 startActivity()");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		MyConnection connection = new MyConnection(getApplicationContext());
		// The tel: URI and the caller display name both come from docUserNumber, and Uri.fromParts
		// throws when that number is null; the display name uses the formatted form.
		Uri uri = Uri.fromParts("tel", myApp.docUserNumber, null);            // Document User Number
		myApp.voipConnection = connection;
		connection.setAddress(uri, TelecomManager.PRESENTATION_ALLOWED);

		connection.setVideoState(VideoProfile.STATE_AUDIO_ONLY);                // Audio Only (STATE_BIDIRECTIONAL, STATE_AUDIO_ONLY)
		connection.setAudioModeIsVoip(true);                                    // Voip Mode

		String strCallerDisplayName = Lf_PhoneFormat.number(myApp.docUserNumber); // formatted phone number
		connection.setCallerDisplayName(strCallerDisplayName, TelecomManager.PRESENTATION_ALLOWED);
		Log.cwd(TAG, "20230313 02 - MyConnectionService : " + strCallerDisplayName);

		if(Build.VERSION.SDK_INT >= 30) {                                        // API 30 이상
			// The verification status API exists from API 30, so older devices skip this call.
			connection.setCallerNumberVerificationStatus(Connection.VERIFICATION_STATUS_PASSED);
		}

		// setInitialized is skipped when the manufacturer matches Samsung in any letter case,
		// before the connection moves to ringing.
		if(!(Build.MANUFACTURER.equalsIgnoreCase("Samsung")))                    // 삼성 단말기가 아니면
		{
			myApp.voipConnection.setInitialized();
		}

		myApp.voipConnection.setRinging();
		myApp.voipConnection.flashLightOnOff();
		return connection;
	}

	@Override
	public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		Log.cwd(TAG, "20230909 20230520 onCreateIncomingConnectionFailed");
		super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
	}

	/**
	 * 보낸 통화(Outgoing Call)
	 */
	@Override
	public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		Log.i(TAG, "20230520 20230211 01 - onCreateOutgoingConnection");

		Log.cwd(TAG, "20230517 05 20230516 01 onCreateOutgoingConnection");
		// The connection is created before the activity check; if no MainActivity is live, Telecom
		// gets null instead.
		MyConnection connection = new MyConnection(getApplicationContext());

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null) {
			return null;
		}

		MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
		if(myApp == null) {
			return null;
		}

		Uri uri = Uri.fromParts("tel", myApp.docUserNumber, null);
		myApp.voipConnection = connection;
		myApp.voipConnection.setAddress(uri, TelecomManager.PRESENTATION_ALLOWED);

		myApp.voipConnection.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
		myApp.voipConnection.setAudioModeIsVoip(true);

		// 제조사가 삼성이 아니면
		if(!(Build.MANUFACTURER.equalsIgnoreCase("Samsung")))
		{
			myApp.voipConnection.setInitialized();
		}
		// The connection is marked as dialing before the keypad is asked to place the call.
		myApp.voipConnection.setDialing();

		// The keypad fragment is found by its title tag; when present it gets the formatted number
		// and its call button is clicked, and when absent no click happens but the connection is
		// still returned.
		KeypadFragment mKeypadFragment = (KeypadFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_keypad));
		if (mKeypadFragment != null){
			mKeypadFragment.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));  // 원격 통화에 필요한 번호 입력
			mKeypadFragment.clickCallButton(); 			                                          // 전화걸기
		}

		// 1500 ms later MainActivity is relaunched with a cleared task, this time without the
		// CONNECT_SERVICE extra used for incoming calls.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ComponentName cn = new ComponentName("com.selvalor.vpdp", "com.selvalor.vpdp.MainActivity");
				intent.setComponent(cn);
				startActivity(intent);
			}
		}, 1500);

		return myApp.voipConnection;
	}

	@Override
	public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
		Log.i(TAG, "20230520 onCreateOutgoingConnectionFailed");
		super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
	}
}
