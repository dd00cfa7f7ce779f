/*
 * A thread that prepares a Looper, runs its Runnable, and then loops, so Handlers created inside
 * it keep working.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.os.Looper;

public class DBLooperThread extends Thread{

	public DBLooperThread(Runnable runnable, String name) {
		super(runnable, name);
	}

	@Override
	public void run() {
		Looper.prepare();
		super.run();
		Looper.loop();
	}

}
