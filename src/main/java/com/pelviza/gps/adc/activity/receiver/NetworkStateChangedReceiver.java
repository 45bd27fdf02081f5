/*
 * Reacts to connectivity changes. When a connection is present, it announces this to the rest of
 * the app. If a stored flag says the time offset still needs updating, it also starts a task that
 * loads the server date and time.
 */
package com.pelviza.gps.adc.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.gps.adc.activity.task.LoadSystemDateTimeTask;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

/**
 * Broadcast receiver to handle network state change event, e.g., wifi disconnected, cellular connected, etc.
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing happens when the connection is lost.
		if (NetworkUtil.hasNetworkConnection(context)) {
			context.sendBroadcast(new Intent("com.dvs.tick.action.network_connected"));

			// The flag defaults to true, so the load runs on each connection unless false has been
			// stored.
			if (PrefUtil.getBoolean("com.dvs.tick.pref.changed_date_time_receiver.nedd_to_update_delta", true)) {
				new LoadSystemDateTimeTask(context).execute();
			}
		}
	}
}
