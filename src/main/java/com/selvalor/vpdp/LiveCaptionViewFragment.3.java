package com.selvalor.vpdp;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;

/**
 * Caption screen that, while attached, lets the activity show over the lock screen and keeps the
 * screen on; on detach it restores the bars, audio, Bluetooth and media routing.
 */
public class LiveCaptionViewFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	static final String TAG;
	Context _context = null;

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		_context = context;
		MainActivity myact = MainActivity.instance();
		// Without the activity instance no lock-screen or keep-screen-on setting is applied.
		if(null == myact) return;
		// From Android 8.1 the activity methods replace the window flags used in the else branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){ //適用於8.1以後
			myact.setShowWhenLocked(true); //在睡眠後可以跳出螢幕顯示, 達到類似fullscreen intent的功能。
			myact.setTurnScreenOn(true); //在睡眠後可以自動點亮螢幕, 達到類似fullscreen intent的功能。
			myact.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //防止螢幕在使用中自己睡眠
			Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
		} else {
			myact.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, onButtonPressed does nothing.
		mListener = null;
		Log.cwd(TAG,"20230517 13 - onDetach()");
		MainActivity myact = MainActivity.instance();
		if(null==myact) return;
		MyApplication app = (MyApplication) myact.getApplicationContext();
		if(null==app) return;
		Log.cwd(TAG,"20230920 l:5716 View.VISIBLE");
		// A failure here is only logged, so the rest of the teardown still runs.
		try {
			Toolbar toolbar_act= (Toolbar)myact.findViewById(R.id.top_toolbar);
			BottomNavigationView navView_act=(BottomNavigationView) myact.findViewById(R.id.nav_view);
			toolbar_act.setVisibility(View.VISIBLE);
			navView_act.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null!=callDurationTimer){
			callDurationTimer.cancel();
			// Nulled so the check above skips it on a later detach.
			callDurationTimer = null;
		}
		// Reset only when the core exists and no call remains.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() == 0) {
			try{
				app.innoCapState = 0;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(null!= BluetoothManager.getInstance()) {
			Log.cwd(TAG,"20230520 BT: destory/init/start l:5708");
			// Destroyed first, then re-initialised and started.
			BluetoothManager.getInstance().destroy();
			BluetoothManager.getInstance().initBluetooth();
			BluetoothManager.getInstance().startBluetooth();
		}

		myact.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearLightStatusBar(getActivity());
			}
		});
		Log.cwd(TAG, "20220708 01 - onDetach()");
		if (mRouter != null && mCallback != null) {
			try {
				mRouter.removeCallback(mCallback);
				Log.cwd(TAG, "20220715 20210429 - mRouter.removeCallback(mCallback)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (am != null) {
				// SCO is stopped only if it is on; the mode returns to normal either way.
				if (am.isBluetoothScoOn()){
					am.stopBluetoothSco();
					am.setBluetoothScoOn(false);
				}
				am.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MainActivity myact_get = MainActivity.instance();
		if (myact_get != null) {
			Toolbar toolbar = (Toolbar) myact_get.findViewById(R.id.top_toolbar);
			BottomNavigationView nav = (BottomNavigationView) myact_get.findViewById(R.id.nav_view);
		}
		Handler handler = myact.splashHandler;
		handler.sendEmptyMessage(504);
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	public CountDownTimer callDurationTimer;
	AudioManager am;

	private MediaRouter mRouter;
	private MediaRouter.Callback mCallback;

}
