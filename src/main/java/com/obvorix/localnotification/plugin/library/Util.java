package com.obvorix.localnotification.plugin.library;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the scheduled entries stored by NotificationAlarmReceiver in step with the alarms.
 */
public class Util
{
	/**
	 * Drops every scheduled entry whose "id" is the given one and writes the rest back.
	 */
	public void removeNotification(Context context, long id)
	{
		JSONArray notifications = NotificationAlarmReceiver.getNotificationJSON(context);
		JSONArray remaining = new JSONArray();
		
		for (int i = 0; i < notifications.length(); i++) {
			JSONObject notif = notifications.optJSONObject(i);
			
			// An entry without "id" reads as 0, so it is kept unless 0 is passed.
			if (notif.optLong("id") != id)
				remaining.put(notif);
		}
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS", Context.MODE_PRIVATE);
		// commit() writes synchronously, so a read right after this returns sees the shorter list.
		sharedPrefs.edit().putString("NJDASH_LOCAL_NOTIFICATIONS", remaining.toString()).commit();
	}
}
