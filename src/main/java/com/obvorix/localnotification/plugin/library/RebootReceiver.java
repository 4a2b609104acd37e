package com.obvorix.localnotification.plugin.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {
	private static final String TAG = null;

	/**
	 * Alarms do not survive a reboot, so they are rebuilt here from the stored entries.
	 */
	@Override
	public void onReceive(Context context, Intent mIntent) {
		// Set the notification alarms again from the last state
		NotificationAlarmReceiver.setNotificationAlarm(context);
	}
}
