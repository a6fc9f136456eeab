/*
 * Keeps the latest battery state in static fields, fed by a receiver for ACTION_BATTERY_CHANGED.
 * register builds the receiver and registers it on the application context. Each broadcast then
 * overwrites status, level and percent, and unregister removes the receiver. percent reads -1
 * until a broadcast arrives with a usable level and scale, and after unregister the fields keep
 * their last values.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.qqlive.mediaplayer.config.AppContextHolder;

public class BatteryMonitor {

	private static BroadcastReceiver receiver;
	private static IntentFilter batteryFilter = new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED);

	private static int status = -1;
	private static int level = -1;
	private static int percent = -1;
	private static boolean registered = false;
	
	public static void register() {
		// A receiver already held makes further calls do nothing, so register is safe to repeat.
		if (receiver != null)
			return;

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

				percent = -1;
				// Example: level 45 with scale 50 gives 45 * 100 / 50 = 90. A missing scale (-1)
				// or a scale of 0 leaves -1 and avoids dividing by zero.
				if (level >= 0 && scale > 0)
					percent = (level * 100) / scale;
			}
		};

		// Without a context nothing is registered, and the receiver goes, so a later call
		// registers one.
		if( null == AppContextHolder.getContext() ) {
			receiver = null;
			return;
		}
		
		AppContextHolder.getContext().registerReceiver(receiver, batteryFilter);

		registered = true;
	}
	
	public static void unregister() {
		if( receiver != null && null != AppContextHolder.getContext() )
		{
			AppContextHolder.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		
		// Cleared even when no receiver was removed.
		registered = false;
	}
	
	public static int getBatteryPercent(){
		return percent;
	}
	
	public static boolean isRegistered() {
		return registered;
	}
	
	public static void destroy() {
		unregister();
	}
}
