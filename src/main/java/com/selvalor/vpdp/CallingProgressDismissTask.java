/*
 * Runnable that closes the shared calling progress dialog in MyApplication when a MainActivity
 * instance is live, and then clears that reference, even if dismiss throws.
 */
package com.selvalor.vpdp;

class CallingProgressDismissTask implements Runnable {
	final MainActivity owner;
	CallingProgressDismissTask(MainActivity owner) {
		this.owner = owner;
	}

	public void run() {
		MainActivity ma = MainActivity.instance();
		if(ma == null) {
			return;
		}

		MyApplication myApp = (MyApplication) ma.getApplicationContext();
		if(myApp == null) {
			return;
		}

		try {
			if (myApp.callingProgressDialog != null) {
				myApp.callingProgressDialog.dismiss();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		myApp.callingProgressDialog = null;
	}
}
