/*
 * Prints what the plug-in leaves behind after three createNotification calls on a
 * Robolectric-built host activity. The two calls with delay 0 are shown at once, so the drawer
 * entry at ID_NOTIFICATION switches to inbox style. The call delayed 3600 seconds only sets an
 * alarm, and its trigger time is read back from the AlarmManager shadow.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.obvorix.localnotification.plugin.library.LocalNotificationManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part under Robolectric. The host activity starts, its scripts show
 * two notifications and schedule a third, and what the drawer and the alarm hold is printed.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		// Delays of 30 seconds or less are shown at once, as the tests check, so these two go
		// straight to the drawer.
		LocalNotificationManager.createNotification(activity, "", "", "Harvest ready", "Your wheat is ripe", "Wheat!", "", "", "", "", "{\"crop\":\"wheat\"}", 0);
		LocalNotificationManager.createNotification(activity, "", "", "Harvest ready", "Your corn is ripe", "Corn!", "", "", "", "", "{\"crop\":\"corn\"}", 0);
		LocalNotificationManager.createNotification(activity, "", "", "Come back", "Your fields need you", "Fields!", "", "", "", "", "{}", 3600);

		Notification shown = shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class)).getNotification(LocalNotificationManager.ID_NOTIFICATION);
		System.out.println("Shown notification");
		System.out.println("  title: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("  text:  " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		// EXTRA_TEXT_LINES comes from inbox style, which the two shown texts above bring about;
		// the one line printed is the earlier text, "Your wheat is ripe".
		for (CharSequence line : shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
			System.out.println("  line:  " + line);

		long alarmAt = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
		// The trigger time is the stamp plus 3600000 ms, so after integer division the seconds
		// printed come out at or just under 3600.
		System.out.println("Scheduled notification: alarm set for " + new Date(alarmAt) + ", in " + (alarmAt - System.currentTimeMillis()) / 1000 + " s");
	}
}
