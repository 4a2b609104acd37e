/*
 * Keeps the texts of shown notifications as a JSON array string under NJDASH_NOTIFICATIONS in
 * private preferences, and empties it when the dismiss broadcast arrives. LocalNotificationManager
 * appends through setNotification and reads the whole list back to build grouped notifications.
 */
package com.obvorix.localnotification.plugin.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationDeleteReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		deleteAllNotifications(context);
	}
	
	public static void deleteAllNotifications(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS",Context.MODE_PRIVATE);
		
        SharedPreferences.Editor editor = sharedPrefs.edit().remove("NJDASH_NOTIFICATIONS");
        // commit() writes synchronously and returns whether it succeeded, which is logged.
        Log.d(NotificationDeleteReceiver.class.getCanonicalName(), "this COMMIT STATUS"+editor.commit());
	}
	
	/**
	 * Returns null both when nothing is stored and when the stored text fails to parse; only a
	 * parsed array yields a String array, in insertion order.
	 */
	public static String[] getAllNotifications(Context context) 
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS",Context.MODE_PRIVATE);

		String pendingNotifications = sharedPrefs.getString("NJDASH_NOTIFICATIONS", null);
		JSONArray arr = null;

		if (pendingNotifications == null) 
		{
			arr = new JSONArray();
		}
		else {
			try {
				arr = new JSONArray(pendingNotifications);
				String[] myStrings = new String[arr.length()];
				
			    for (int i = 0; i < arr.length(); i++)
			    {
			        myStrings[i] = arr.getString(i);
			    }
		
				return myStrings;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	/**
	 * Appends, so the newest text is last; commit writes before returning.
	 */
	public static void setNotification(Context context, String notification) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("NINJUMP_NOTIFICATION_PREFS",Context.MODE_PRIVATE);

		String pendingNotifications = sharedPrefs.getString("NJDASH_NOTIFICATIONS", null);

		JSONArray arr = null;

		if (pendingNotifications == null) 
		{
			arr = new JSONArray();
		}
		else {
			try {
				arr = new JSONArray(pendingNotifications);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		arr.put(notification);
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("NJDASH_NOTIFICATIONS", arr.toString());
        editor.commit();
	}
	

}
