/*
 * Forwards every builder and style call to the platform Notification.Builder as soon as it is
 * made, so notifications built under test are plain platform notifications.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's NotificationCompat, with only the members that
 * LocalNotificationManager calls. Each call is handed on to the platform's Notification.Builder
 * and its styles.
 */
public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context)
		{
			builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText)
		{
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon)
		{
			builder.setLargeIcon(icon);
			return this;
		}

		/**
		 * A null style throws NullPointerException in this stub, while the support library's
		 * setStyle accepts null.
		 */
		public Builder setStyle(Style style)
		{
			builder.setStyle(style.platformStyle());
			return this;
		}

		public Builder setWhen(long when)
		{
			builder.setWhen(when);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setDefaults(int defaults)
		{
			builder.setDefaults(defaults);
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}

	public abstract static class Style
	{
		abstract Notification.Style platformStyle();
	}

	public static class InboxStyle extends Style
	{
		private final Notification.InboxStyle style = new Notification.InboxStyle();

		public InboxStyle addLine(CharSequence line)
		{
			style.addLine(line);
			return this;
		}

		public InboxStyle setSummaryText(CharSequence text)
		{
			style.setSummaryText(text);
			return this;
		}

		@Override
		Notification.Style platformStyle()
		{
			return style;
		}
	}

	public static class BigTextStyle extends Style
	{
		private final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text)
		{
			style.bigText(text);
			return this;
		}

		public BigTextStyle setBigContentTitle(CharSequence title)
		{
			style.setBigContentTitle(title);
			return this;
		}

		public BigTextStyle setSummaryText(CharSequence text)
		{
			style.setSummaryText(text);
			return this;
		}

		@Override
		Notification.Style platformStyle()
		{
			return style;
		}
	}
}
