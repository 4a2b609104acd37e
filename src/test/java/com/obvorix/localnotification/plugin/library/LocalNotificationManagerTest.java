/*
 * Checks LocalNotificationManager and its receivers end to end under Robolectric. Notifications
 * shown at once are read from the NotificationManager shadow at ID_NOTIFICATION. Delayed ones are
 * read from the JSON list that NotificationAlarmReceiver stores and from the AlarmManager shadow.
 * A fired alarm, a dismissal or a reboot is simulated by sending the stored PendingIntent or
 * broadcast and then idling the main looper so the receiver runs. setUp clears the receiver's
 * static AlarmManager before building the activity, so each test's alarms land on the shadow it
 * inspects.
 */
package com.obvorix.localnotification.plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest
{
	private UnityPlayerActivity activity;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception
	{
		// NotificationAlarmReceiver keeps its AlarmManager in a static field, which outlives a test.
		Field alarmManager = NotificationAlarmReceiver.class.getDeclaredField("alarmManager");
		alarmManager.setAccessible(true);
		// Setting the field to null drops the manager held over from an earlier test's context.
		alarmManager.set(null, null);

		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		notifications = shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
		alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
	}

	private void create(String contentText, String data, long delayInSeconds) throws Exception
	{
		// Every argument is fixed except the content text, the data and the delay, so tests differ
		// only in those.
		LocalNotificationManager.createNotification(activity, "", "", "Harvest ready", contentText, "Wheat!", "", "", "", "", data, delayInSeconds);
	}

	private Notification shown()
	{
		return notifications.getNotification(LocalNotificationManager.ID_NOTIFICATION);
	}

	private JSONArray scheduled()
	{
		return NotificationAlarmReceiver.getNotificationJSON(activity);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsOneTextAsBigTextAndSeveralAsInbox() throws Exception
	{
		// A delay of 30 seconds or less shows at once.
		create("Your wheat is ripe", "{}", 30);

		// With a single text the notification uses big-text style, which repeats the title and
		// text as the expanded title and body.
		assertEquals("Harvest ready", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your wheat is ripe", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Harvest ready", shown().extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("Your wheat is ripe", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		create("Your corn is ripe", "{}", 0);

		assertEquals("Your corn is ripe", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Once a second text arrives, inbox style takes over. The newest text becomes the title,
		// the count of earlier texts becomes the summary "+1 messages", and each earlier text
		// becomes a line.
		assertEquals("+1 messages", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		CharSequence[] lines = shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals(1, lines.length);
		assertEquals("Your wheat is ripe", lines[0].toString());
	}

	@Test
	public void schedulesADelayOverThirtySecondsAtStampPlusDelay() throws Exception
	{
		// 31 is the smallest whole delay over the 30-second limit, so nothing is shown and exactly
		// one entry is stored.
		create("Your wheat is ripe", "{}", 31);

		assertEquals(0, notifications.size());
		assertEquals(1, scheduled().length());
		long stamp = scheduled().optJSONObject(0).optLong("stamp");
		// The entry's id is its stamp plus the delay in milliseconds, so the id doubles as the
		// alarm time. For example, a stamp of 1000000 gives 1031000 for both the id and the
		// trigger time.
		assertEquals(stamp + 31000, scheduled().optJSONObject(0).optLong("id"));
		assertEquals(stamp + 31000, alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void firedAlarmShowsItsNotificationAndRemovesOnlyItsEntry() throws Exception
	{
		create("Your wheat is ripe", "{}", 60);
		create("Your corn is ripe", "{}", 120);
		List<ScheduledAlarm> scheduledAlarms = alarms.getScheduledAlarms();
		// The shadow's list order is not relied on; the alarm with the earlier trigger is the
		// 60-second wheat one.
		ScheduledAlarm first = scheduledAlarms.get(0).triggerAtTime < scheduledAlarms.get(1).triggerAtTime ? scheduledAlarms.get(0) : scheduledAlarms.get(1);

		// Sending the alarm's PendingIntent acts as the alarm firing, and idling lets the receiver
		// handle the broadcast.
		first.operation.send();
		idle();

		assertEquals("Your wheat is ripe", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, scheduled().length());
		// Only the fired entry is dropped; the other entry keeps its text under "ctx".
		assertEquals("Your corn is ripe", scheduled().optJSONObject(0).optString("ctx"));
	}

	@Test
	public void rebootSetsTheStoredAlarmsAgain() throws Exception
	{
		// setNotificationJSON only stores the entry, so no alarm exists until the stored list is
		// read back.
		long id = NotificationAlarmReceiver.setNotificationJSON(activity, "", "", "Harvest ready", "Your wheat is ripe", "Wheat!", "", "", "", "", "{}", 90).optLong("id");
		assertNull(alarms.peekNextScheduledAlarm());

		// The boot broadcast makes the receiver set an alarm for each stored entry, at that
		// entry's id time.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertEquals(id, alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void dismissingTheNotificationClearsTheStoredTexts() throws Exception
	{
		create("Your wheat is ripe", "{}", 0);

		// Sending the delete intent acts as the player swiping the notification away.
		shown().deleteIntent.send();
		idle();

		assertNull(NotificationDeleteReceiver.getAllNotifications(activity));
	}

	@Test
	public void clearFromDrawerKeepsScheduledEntriesAndClearAllDropsThem() throws Exception
	{
		create("Your wheat is ripe", "{}", 0);
		create("Your corn is ripe", "{}", 60);

		LocalNotificationManager.clearAllNotificationsFromDrawer(activity);

		assertEquals(0, notifications.size());
		assertNull(NotificationDeleteReceiver.getAllNotifications(activity));
		// Clearing the drawer leaves the delayed entry and its alarm in place;
		// clearAllNotifications then drops both.
		assertEquals(1, scheduled().length());
		assertEquals(1, alarms.getScheduledAlarms().size());

		LocalNotificationManager.clearAllNotifications(activity);

		assertEquals(0, scheduled().length());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void notificationDataIsGivenOnceAndOnlyForALaunchFromTheNotification() throws Exception
	{
		create("Your wheat is ripe", "{\"reward\":5}", 0);
		shown().contentIntent.send();
		// Android hands the activity a copy of the content intent.
		Intent launch = new Intent(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

		// This activity was started by the test runner rather than by the notification, so no data
		// is given.
		assertNull(LocalNotificationManager.getNotificationData(activity));
		Intent fromHistory = new Intent(launch).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// A launch from the recents list carries the same intent plus the history flag, and it
		// gives no data either.
		assertNull(LocalNotificationManager.getNotificationData(Robolectric.buildActivity(UnityPlayerActivity.class, fromHistory).setup().get()));

		UnityPlayerActivity opened = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		assertEquals("{\"reward\":5}", LocalNotificationManager.getNotificationData(opened));
		// The data is handed over once, and a second read returns null.
		assertNull(LocalNotificationManager.getNotificationData(opened));

		// A later notification hands over its own launch's data, not this launch's again.
		create("Your corn is ripe", "{}", 0);
		assertNull(LocalNotificationManager.getNotificationData(opened));
	}

	@Test
	public void foregroundFlagFollowsStartedAndPaused()
	{
		// setAppStarted and setAppPaused switch the state that IsApplicationInForeground reports.
		LocalNotificationManager.setAppStarted();
		assertTrue(LocalNotificationManager.IsApplicationInForeground());

		LocalNotificationManager.setAppPaused();
		assertFalse(LocalNotificationManager.IsApplicationInForeground());
	}
}
