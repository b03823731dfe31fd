/*
 * Forwards each push intent to GcmIntentService after taking a partial wake lock for it, and
 * releases that lock when the service hands the same intent back. The locks live in a static map
 * keyed by an id carried as an extra, so the receiver and the service share them across calls. All
 * access to the map happens under its own lock.
 */
package com.lanrodex.arifzefen.inbound;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives pushes and hands them to GcmIntentService, keeping the device awake until the service
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
	private static final String EXTRA_WAKE_LOCK_ID = "com.lanrodex.zikister.WAKE_LOCK_ID";
	/**
	 * Because the lock is acquired with this timeout, it lets go by itself after 60 s even if
	 * completeWakefulIntent is never called.
	 */
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Ids start at 1, so an intent that lacks the extra reads the default 0 in
	 * completeWakefulIntent and finds no lock.
	 */
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(intent).setComponent(new ComponentName(context, GcmIntentService.class));
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zikister:push");
		synchronized (wakeLocks)
		{
			int id = nextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
			wakeLocks.put(id, wakeLock);
		}
		context.startService(service);
	}

	/**
	 * Releases the wake lock taken for this intent; false when it holds none.
	 */
	public static boolean completeWakefulIntent(Intent intent)
	{
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks)
		{
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock == null)
				return false;
			wakeLock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
