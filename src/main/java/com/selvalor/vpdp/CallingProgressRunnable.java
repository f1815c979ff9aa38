/*
 * Builds and shows the calling progress dialog, stored in MyApplication.callingProgressDialog, and
 * first dismisses any dialog already stored there. The number comes from the keypad text when the
 * keypad tab is selected, and otherwise from docUserNumber. The owner activity turns that number
 * into a contact name when it finds one. Title and icon follow myApp.callType, and the positive
 * button is wired to CancelCallListener, which is handed this runnable so it can reach the ma
 * field. It inflates views and shows a dialog, which Android allows only on the UI thread.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

class CallingProgressRunnable implements Runnable {

	private static final String TAG = "MainActivity";

	final MainActivity ma;
	final MainActivity owner;

	CallingProgressRunnable(MainActivity owner, MainActivity ma) {
		this.owner = owner;
		this.ma = ma;
	}

	@Override
	public void run() {
		MainActivity activity = MainActivity.instance();
		if (activity == null) {
			return;
		}

		MyApplication myApp = (MyApplication) activity.getApplicationContext();
		if(myApp == null) {
			return;
		}

		if(myApp != null) {
			String tempStr;
			tempStr = "";

			// Only the keypad tab supplies a typed number; on any other tab tempStr stays empty
			// and the fallback below switches to docUserNumber.
			if (((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId() == R.id.navigation_keypad) {
				Fragment fragment2 = activity.getSupportFragmentManager().findFragmentById(R.id.content);
				if (fragment2 instanceof KeypadFragment) {
					tempStr = ((KeypadFragment) fragment2).getTextView_phoneNumber();
					tempStr = PhoneNumberUtils.stripSeparators(tempStr);
				}
			}

			// A null keypad text falls back to the formatted docUserNumber.
			if (tempStr == null) {
				tempStr = myApp.docUserNumber;
				tempStr = Lf_PhoneFormat.number(tempStr);
			}
			// Empty or one-character input also falls back, e.g. a lone "5" typed on the keypad is
			// replaced by the formatted docUserNumber.
			if (tempStr.length() <= 1) {
				tempStr = myApp.docUserNumber;
				tempStr = Lf_PhoneFormat.number(tempStr);
			}
			final String str1004 = tempStr;
			Log.linphone(TAG, "20170921 - str1004: " + str1004);

			// The old dialog is dismissed here because the stored reference is overwritten when
			// the new dialog is created below, and a dialog left showing would have no handle.
			AlertDialog alertDialog = myApp.callingProgressDialog;
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			AlertDialog.Builder builder;
			// API 21 gets the platform Material alert theme, 22 and up the app's
			// AlertDialogStyle1, and older versions the builder's default theme.
			if (Build.VERSION.SDK_INT == 21) {
				builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
			} 
			else if (Build.VERSION.SDK_INT >= 22) {
				builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
			} 
			else {
				// 아무것도 지정하지 않는다.
				builder = new AlertDialog.Builder(ma);
			}
			// Inflate the calling progress layout
			LayoutInflater inflater = ma.getLayoutInflater();
			View view = inflater.inflate(R.layout.progress_calling, null);

			// set our view as the main view of the alert dialog
			builder.setView(view);
			// Not cancelable, so back presses and outside taps leave it open; the Cancel button is
			// the way to close it.
			builder.setCancelable(false);

			final AppCompatTextView loadingMsg = (AppCompatTextView) view.findViewById(R.id.loading_msg);

			// A title is set only for the outgoing or incoming call type; any other callType
			// leaves the dialog untitled.
			if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
				builder.setTitle(ma.getString(R.string.outgoing_call));
			} 
			else if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
				builder.setTitle("" + ma.getString(R.string.incoming_call));
			}

			SpannableStringBuilder sps;
			// Keeps the dialed number if the contact lookup fails
			String tempStr1 = str1004;
			try {
				// An empty contact name means no match, so the formatted number is shown instead;
				// any exception from the lookup takes the same fallback in the catch.
				tempStr = owner.retrieveContactName(str1004);

				if (tempStr.length() == 0) {
					tempStr = Lf_PhoneFormat.number(str1004);
					sps = new SpannableStringBuilder(tempStr);
				} 
				else {
					sps = new SpannableStringBuilder(tempStr);
				}
				// Every branch of this expression yields tempStr1, so it keeps the raw number used
				// to size the first span.
				tempStr1 = owner == null ? tempStr1 : sps.length() >= 0 ? tempStr1 : tempStr1;
			} catch (Exception e) {
				e.printStackTrace();
				tempStr = Lf_PhoneFormat.number(str1004);
				sps = new SpannableStringBuilder(tempStr);
			}

			Log.linphone(TAG, "20170921 - tempStr: " + tempStr1);
			// The 48px absolute size covers only the first min(raw length, shown length)
			// characters; e.g. a 10-character raw number under a 14-character formatted string
			// leaves the last 4 outside it, while the 1.6x size and white colour cover the whole
			// text.
			sps.setSpan(new AbsoluteSizeSpan(48), 0, Math.min(tempStr1.length(), sps.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sps.setSpan(new RelativeSizeSpan(1.6f), 0, sps.length(), 0);
			sps.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sps.length(), 0);
			Log.linphone(TAG, "20170921 - sps: " + sps);
			loadingMsg.setText(sps);
			loadingMsg.setTextColor(ContextCompat.getColor(ma, R.color.white));
			try {
				// Creating the alert dialog
				myApp.callingProgressDialog = builder.create();
				// The window is sized to wrap its content and then centred.
				Window window = myApp.callingProgressDialog.getWindow();
				if (window != null) {
					window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				}
				// AlertDialog gravity 설정하기
				window.setGravity(Gravity.CENTER);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}


			// ------- Dialog Icon Setup -------
			if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
				// Incoming calls get the incoming icon; every other call type, including 0, gets
				// the outgoing icon.
				myApp.callingProgressDialog.setIcon(R.drawable.ic_keypad_incoming_call_white_24dp);
			} 
			else {
				myApp.callingProgressDialog.setIcon(R.drawable.ic_keypad_outgoing_call_white_24dp);
			}

			// The positive button carries the cancel label and hands this runnable to
			// CancelCallListener.
			myApp.callingProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, owner.getString(R.string.call_cancel), new CancelCallListener(CallingProgressRunnable.this));
			try {
				// show() comes before getButton and the title lookup below because AlertDialog
				// creates its button and title views only once it is shown.
				myApp.callingProgressDialog.show();
				Log.d(TAG, "20190707-03 : myApp.callingProgressDialog.show()");
			} 
			catch (Exception e) {
				e.printStackTrace();
			}

			myApp.callingProgressDialog.getWindow().setBackgroundDrawableResource(R.color.caption_view_background_color_01);

			Button positive = myApp.callingProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setTextColor(ma.getResources().getColor(R.color.white));
			positive.setTypeface(Typeface.DEFAULT_BOLD);
			positive.invalidate();
			Button neutral = myApp.callingProgressDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			neutral.setTextColor(ma.getResources().getColor(R.color.white));
			neutral.setTypeface(Typeface.DEFAULT_BOLD);
			neutral.invalidate();

			// dialog 문자열 색 변경
			final int alertTitle = myApp.callingProgressDialog.getContext().getResources().getIdentifier(
					"android:id/alertTitle", null, null);
			// The framework title view is found by the id name android:id/alertTitle resolved at
			// runtime; if it is not found, the title keeps its theme colours.
			final TextView getAlertTitle = (TextView) myApp.callingProgressDialog.findViewById(alertTitle);
			if (getAlertTitle != null) {
				getAlertTitle.setTextColor(MainActivity.mainActivity.getResources().getColor(R.color.white));
				getAlertTitle.setBackgroundColor(MainActivity.mainActivity.getResources().getColor(R.color.caption_view_background_color_01));
			}
		}
		return;
	}
}
