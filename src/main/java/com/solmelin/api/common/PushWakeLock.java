/*
 * Holds one process-wide wake lock for the push popup. acquireCpuWakeLock creates and acquires it
 * only when none is stored. releaseCpuLock releases it if it is still held and clears the field,
 * so a later acquire starts fresh.
 */
package com.solmelin.api.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and the CPU awake while a push popup is shown. Acquired once; released by
 * the popup's buttons or its timer, whichever comes first.
 */
public class PushWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquireCpuWakeLock(Context context) {
		// A second acquire before a release is ignored, so one release always ends the lock.
		if (sCpuWakeLock != null)
			return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// a screen lock also keeps the CPU running; it turns the screen on as it is acquired
		sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ilovegame:push");
		sCpuWakeLock.acquire();
	}

	public static synchronized void releaseCpuLock() {
		if (sCpuWakeLock == null)
			return;
		if (sCpuWakeLock.isHeld())
			sCpuWakeLock.release();
		sCpuWakeLock = null;
	}
}
