/*
 * Posts local notifications at once, or, for delays over 30 seconds, stores them and arms an alarm
 * through NotificationAlarmReceiver. Immediate notifications share one ID, so each replaces the
 * last. Each shown text is appended to a list kept by NotificationDeleteReceiver, and the
 * notification is rebuilt from that list as an inbox once it holds several entries. A tap
 * relaunches the app with the payload as an extra, which getNotificationData hands out once per
 * new notification.
 */
package com.obvorix.localnotification.plugin.library;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationManager
{	
	@SuppressWarnings("unused")
	private static final String TAG = LocalNotificationManager.class.getSimpleName();
	
	// Small icon used when no small icon name is passed in
	private static final String DEFAULT_SMALL_ICON_NAME = "ic_launcher";

	// One ID is used across all notifications
	public static final int ID_NOTIFICATION = 1;
	
	/**
	 * With FLAG_UPDATE_CURRENT there is one shared tap intent whose extras each new notification
	 * replaces, so a tap delivers the latest payload.
	 */
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	
	/**
	 * Intent extra keys: the payload string, and a flag telling whether getNotificationData has
	 * already returned it.
	 */
	private static String Notification_Data_Key = "Notification_Data";
	private static String Has_Notification_Data_fetched_key = "Has_Notification_Data_fetched";
	/**
	 * Reset on each posted notification and set once its payload is returned, so a payload is
	 * handed out at most once per notification in this process.
	 */
	private static boolean hasConsumedNewNotification = false;
	private static boolean appInForeground = false;

	public static void createNotification(Context context, String largeIcon, String smallIcon, String contentTitle, 
			String contentText, String tickerText, String summaryText, 
			String bigTextStyleText, String inboxStyleTitle, 
			String inboxStyleSummary, String data, 
			long delayInSeconds) throws ClassNotFoundException 
	{			
		createNotification(context, largeIcon, smallIcon, contentTitle, contentText, tickerText, summaryText, bigTextStyleText, inboxStyleTitle, inboxStyleSummary, data, delayInSeconds, false);
	}
	
	
	
	/**
	 * With verbose set, prints the small icon name and its drawable ID, which is 0 when no
	 * drawable of that name exists.
	 */
	public static void createNotification(Context context, String largeIcon, String smallIcon, String contentTitle, 
			String contentText, String tickerText, String summaryText, 
			String bigTextStyleText, String inboxStyleTitle, 
			String inboxStyleSummary, String data, 
			long delayInSeconds, boolean verbose) throws ClassNotFoundException 
	{
		Resources res = context.getResources();
		
		if(verbose) {
			System.out.println("DRAWABLE ID "+smallIcon);
			System.out.println("DRAWABLE ID "+ res.getIdentifier(smallIcon, "drawable", context.getPackageName()));

		}
		
		// A delay of exactly 30 still posts now; 31 is stored, and the alarm later calls back with
		// delay 0, taking the immediate branch.
		if(delayInSeconds > 30) {
			NotificationAlarmReceiver.setNotificationJSON(
				context, 
				largeIcon, 
				smallIcon, 
				contentTitle, 
				contentText, 
				tickerText, 
				summaryText, 
				bigTextStyleText, 
				inboxStyleTitle, 
				inboxStyleSummary, 
				data, 
				delayInSeconds
			);
			
			// Re-arms alarms for every stored entry, so it must run after setNotificationJSON has
			// committed the new one.
			NotificationAlarmReceiver.setNotificationAlarm(context);
		}
		else {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			
			// The fetched flag starts false so getNotificationData will accept this payload.
			intent.putExtra(Notification_Data_Key, data);
			intent.putExtra(Has_Notification_Data_fetched_key, false);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			int largeIconId = res.getIdentifier(largeIcon, "drawable", context.getPackageName());
			Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, largeIconId);
			
			// Store the notification so it can be cleared from the notification manager properly
			NotificationDeleteReceiver.setNotification(context, contentText);
			// Read just after setNotification stored contentText, so it is the last element; after
			// three posts the array has three entries, newest last.
			String notifications[] = NotificationDeleteReceiver.getAllNotifications(context);
				
			NotificationCompat.Builder builder;
	
			// smallIcon, summaryText and inboxStyleTitle must be non-null, since length() is
			// called on each.
			if (smallIcon.length() == 0)
			{
				smallIcon = DEFAULT_SMALL_ICON_NAME;
			}
			
			if (summaryText.length() == 0)
			{
				res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
			}
			
			if (inboxStyleTitle.length() == 0)
			{
				res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
			}
			
			// If there is more than one stored notification, display the inbox style
			if (notifications.length > 1)
			{
				// default_description is a format string taking the count; the next line always
				// appends "s", since this branch needs more than one entry.
				if (inboxStyleSummary.length() == 0)
				{
					String defaultDescription = res.getString(res.getIdentifier("default_description", "string", context.getPackageName()));
					defaultDescription = String.format(defaultDescription, notifications.length);
					defaultDescription += (notifications.length > 1) ? "s" : "";
					inboxStyleSummary = defaultDescription;
				}
				
				// Title shows the newest text and the body counts the others: with 3 entries it
				// reads "+2 messages".
				builder = new NotificationCompat.Builder(context).setContentTitle(contentText)
								.setContentText(String.format("+%d message", notifications.length - 1) + ((notifications.length > 1) ? "s" : ""))
								.setSmallIcon(res.getIdentifier(smallIcon, "drawable", context.getPackageName()))
								.setTicker(tickerText);

				builder.setLargeIcon(largeIconBitmap);

				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

				// Skips the last entry, already shown as the title; with 3 entries, entries 0 and
				// 1 are listed.
				for (int i = 0; i < notifications.length - 1; i++)
				{
					inboxStyle.addLine(notifications[i]);
				}

				inboxStyle.setSummaryText(inboxStyleSummary);

				builder.setStyle(inboxStyle);
			}
			else
			{
				if (inboxStyleSummary.length() == 0)
				{
					inboxStyleSummary = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
				}
				
				builder = new NotificationCompat.Builder(context).setContentTitle(contentTitle).setContentText(contentText)
									.setSmallIcon(res.getIdentifier(smallIcon, "drawable", context.getPackageName()))
									.setTicker(tickerText);

				builder.setLargeIcon(largeIconBitmap);

				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				// With one entry this is the contentText just stored, so the expanded view repeats
				// the body under contentTitle.
				bigTextStyle.bigText(notifications[0]);
				bigTextStyle.setBigContentTitle(contentTitle).setSummaryText("");
				builder.setStyle(bigTextStyle);
			}
			
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		
			Notification notification = builder.build();
			// Dismissing fires NotificationDeleteReceiver, which empties the text list so the next
			// notification starts a new group.
			notification.deleteIntent = getDeleteIntent(context);
			notification.contentIntent = contentIntent;
			nm.notify(ID_NOTIFICATION, notification);

			hasConsumedNewNotification = false;
		}
	}
	
	/**
	 * Fixed request code and flags 0 give the same broadcast intent on every call.
	 */
	private static PendingIntent getDeleteIntent(Context context) 
	{
		final Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
		return PendingIntent.getBroadcast(context.getApplicationContext(), 234324243, deleteIntent, 0);
	}
	
	/**
	 * Scheduled alarms stay armed; only the text list and the drawer are cleared.
	 */
	public static void clearAllNotificationsFromDrawer(Context mContext)
	{
		NotificationDeleteReceiver.deleteAllNotifications(mContext);
		
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
	}
	/**
	 * Cancels stored alarms first, then clears the drawer and the text list.
	 */
	public static void clearAllNotifications(Context mContext){
		NotificationAlarmReceiver.cancelAllAlarms(mContext);
		clearAllNotificationsFromDrawer(mContext);
	}
	
	/**
	 * Returns the payload only for an unread notification tap: not after an earlier read in this
	 * process, not on a relaunch from recents, and only when both extras exist with the flag
	 * false; otherwise null. Setting the flag stops a second read of the same intent.
	 */
	public static String getNotificationData(Activity activity) 
	{
		String notification_data = null;
		
		// Check if the launch of this app was the result of the user clicking on a notification
		Intent intent = activity.getIntent();
		
		// If the user selects an app from the "Recent Activities" the only subsequent thing that happens
		// is onStart so the new notification checking logic must ignore that situation
		boolean isFromHistory = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
		
		if(!hasConsumedNewNotification && !isFromHistory && intent.getExtras() != null &&
		   intent.getExtras().containsKey(Notification_Data_Key) && 
		    intent.getExtras().containsKey(Has_Notification_Data_fetched_key) && 
		   !intent.getExtras().getBoolean(Has_Notification_Data_fetched_key)){
					hasConsumedNewNotification = true;
					notification_data = intent.getExtras().getString(Notification_Data_Key);
					intent.putExtra(Has_Notification_Data_fetched_key, true);
		}
		
		return notification_data;
	}
	
	public static void setAppStarted() {
		appInForeground = true;
	}
	public static void setAppPaused() {
		appInForeground = false;
	}
	public static boolean IsApplicationInForeground() { 
		return appInForeground; 
	}
}
