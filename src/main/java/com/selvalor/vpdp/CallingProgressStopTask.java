/*
 * Runnable whose run simply calls callingProgressDialogStop on the ma activity it was given.
 */
package com.selvalor.vpdp;

class CallingProgressStopTask implements Runnable {

	final MainActivity ma;
	final MainActivity owner;

	CallingProgressStopTask(MainActivity owner, MainActivity ma) {
		this.owner = owner;
		this.ma = ma;
	}

	@Override
	public void run() {
		ma.callingProgressDialogStop();
	}
}
