package com.obvorix.localnotification.plugin.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheduled notifications are kept as a JSON array in shared preferences. Each entry's "id" is its
 * fire time in milliseconds.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = NotificationAlarmReceiver.class.getSimpleName();
	
	private static AlarmManager alarmManager = null;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Grab the information from shared prefs
		JSONArray notifications = getNotificationJSON(context);
				
		// Loop through and find which ID needs to be fired
		JSONObject notif;
		
		// Entries are matched by id. Every entry with the same fire time as the alarm fires
		// together.
		for (int i = 0; i < notifications.length(); i++) {
			notif = notifications.optJSONObject(i); 
			
			if (notif.optLong("id") == intent.getExtras().getLong("LOCAL_NOTIFICATION_ID")) {
				
				try {
					// A delay of 0 makes createNotification show the notification immediately
					// instead of scheduling it again.
					LocalNotificationManager.createNotification(
						context, 
						notif.optString("li"), 
						notif.optString("si"),
						notif.optString("ct"),
						notif.optString("ctx"),
						notif.optString("ttx"),
						notif.optString("gh"),
						notif.optString("gd"),
						notif.optString("eh"),
						notif.optString("es"),
						notif.optString("data"),
						0L
					);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				// Removes the entry that fired so a later reschedule does not repeat it.
				new Util().removeNotification(context, notif.optLong("id")); // Remove this ID from the list.
			}

		}
		
	}
	
	/**
	 * Schedules one alarm for every stored entry. Calling it again re-registers alarms that
	 * already exist, which is how reboot recovery works.
	 */
	public static void setNotificationAlarm(Context context) {		
		// Get all the notification data
		JSONArray notifications = getNotificationJSON(context);
		
		if (notifications != null) {
			if (alarmManager == null)
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			JSONObject notif;
			for (int i = 0; i < notifications.length(); i++) {
				notif = notifications.optJSONObject(i); 
				
				long ID = getNextAlarmTime(notif);
				
				Log.d(TAG, "SETTING ALARM FOR " + ID);
				Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
				intent.putExtra("LOCAL_NOTIFICATION_ID", ID); // some id to identify the extra
				// The request code is the id truncated to int. With FLAG_UPDATE_CURRENT, a
				// matching PendingIntent gets its extra replaced rather than a new one being
				// created.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context.getApplicationContext(), 
					(int)ID, // Some reference to the "notification"
					intent, 
					PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA
				                );
				
			   // Instead of repeating if its "day", "month", "week" etc, work off the basis that we have to 
			   // calculate X time to be called so set to RTC.
				alarmManager.set(AlarmManager.RTC, ID, pendingIntent);
			}
		}
	
		
	}
	
	// The ID's used to set the alarm / pending intent will be this! get next alarm time based on the information given
	 private static long getNextAlarmTime(JSONObject notification) {
		 // Fire time is stamp plus dl seconds. For example, stamp 1000000 ms with dl 60 gives
		 // 1060000. dl is cast to int before it is added.
		 Calendar cal = Calendar.getInstance();
		 
		 // Take into account the original time
		 cal.setTimeInMillis(notification.optLong("stamp"));
		 // Add the delay
		 cal.add(Calendar.SECOND, (int) notification.optLong("dl"));
		 
		 return cal.getTimeInMillis();
	}
	
	// Get the JSON object for notifications
	public static JSONArray getNotificationJSON(Context context) {
		// A missing value or unparsable JSON yields an empty array, so this method never returns
		// null.
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS", Context.MODE_PRIVATE);

		JSONArray notifications = null;
		
		try {
			if (sharedPrefs.getString("NJDASH_LOCAL_NOTIFICATIONS", null) != null) {
				notifications = new JSONArray(sharedPrefs.getString("NJDASH_LOCAL_NOTIFICATIONS", null));
			}
			else {
				notifications = new JSONArray();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifications = new JSONArray();
		}
		
		return notifications;
	}
	
	// Add the JSON object for notifications
		public static JSONObject setNotificationJSON(Context context, String largeIcon, String smallIcon, String contentTitle, 
				String contentText, String tickerText, String summaryText, 
				String bigTextStyleText, String inboxStyleTitle, 
				String inboxStyleSummary, String data, 
				long delayInSeconds)  {
		
		// Short keys are used for the stored fields. "id" must be put after "stamp" and "dl",
		// because getNextAlarmTime reads both.
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("li", largeIcon);
			obj.put("si", smallIcon);
			obj.put("ct", contentTitle);
			obj.put("ctx", contentText);
			obj.put("ttx", tickerText);
			obj.put("gh", summaryText);
			obj.put("gd", bigTextStyleText);
			obj.put("eh", inboxStyleTitle);
			obj.put("es", inboxStyleSummary);
			obj.put("data", data);
			obj.put("dl", delayInSeconds);
			obj.put("stamp", System.currentTimeMillis()); // create timestamp
			obj.put("id", getNextAlarmTime(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS", Context.MODE_PRIVATE);

		JSONArray notifications = null;
		
		try {
			if (sharedPrefs.getString("NJDASH_LOCAL_NOTIFICATIONS", null) != null) {
				notifications = new JSONArray(sharedPrefs.getString("NJDASH_LOCAL_NOTIFICATIONS", null));
			}
			else {
				notifications = new JSONArray();	
			}
			
			notifications.put(obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		
		} 
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
        // Writes back the whole array with the new entry appended. Duplicate entries are kept.
        editor.putString("NJDASH_LOCAL_NOTIFICATIONS", notifications.toString());
        editor.commit();
		
		return obj;
	}
	
	
	/**
	 * Each id is recomputed from stamp and dl, so it matches the value that was used when the
	 * alarm was set.
	 */
	public static void cancelAllAlarms(Context context) {
		JSONArray notifications = getNotificationJSON(context);
					
		if (notifications != null) {
			JSONObject notif;
			for (int i = 0; i < notifications.length(); i++) {
				notif = notifications.optJSONObject(i); 
				
				long ID = getNextAlarmTime(notif);
				
				new Util().removeNotification(context, ID);
				removeAlarmForID(context,ID);
			}
		}
	}
	
	
	/**
	 * The intent is rebuilt with the same target and request code as in setNotificationAlarm, so
	 * AlarmManager can match it. Extras play no part in that match.
	 */
	private static void removeAlarmForID(Context context, long ID) {

		if (alarmManager == null)
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Log.d(TAG, "CANCELLING ALARM FOR " + ID);
		Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
		intent.putExtra("LOCAL_NOTIFICATION_ID", ID); // some id to identify the extra
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context.getApplicationContext(), 
				(int)ID, // Some reference to the "notification"
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA
			                );
		
		alarmManager.cancel(pendingIntent);
	}
	
}
