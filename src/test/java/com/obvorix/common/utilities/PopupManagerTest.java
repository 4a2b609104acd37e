/*
 * Drives PopupManager's upgrade dialog and certificate check on a Robolectric-built host activity.
 * Results are read through Robolectric shadows: the latest AlertDialog, the next started activity
 * and the record of killed processes. Each test gets a fresh activity from setUp.
 */
package com.obvorix.common.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest
{
	private UnityPlayerActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void upgradeDialogCannotBeCancelledAndItsButtonOpensTheStoreAndShowsItAgain()
	{
		PopupManager.ShowNonCancelllableUpgradeDialog(activity, "Update", "A new version is out", "Upgrade", "com.example.game");
		// Idling the main looper runs any posted work, so the dialog is showing before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());

		// The positive button both starts the store page and brings up a new dialog, so the
		// upgrade prompt stays on screen after the click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The referrer value is URL-encoded, so utm_source=upgrade appears as utm_source%3Dupgrade
		// inside the store link.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game&referrer=utm_source%3Dupgrade", market.getDataString());
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void certificateThatDoesNotMatchFinishesTheActivityAndKillsTheProcess()
	{
		// Replacing the package's signatures with one built from four arbitrary bytes makes the
		// installed certificate differ from the one Loading checks against.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
			new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };

		PopupManager.Loading(activity, new int[] { 0 }, new int[] { 0 }, new int[] { 0 }, new int[] { 0 }, new int[] { 0 });

		assertTrue(activity.isFinishing());
		// Robolectric records the kill instead of ending the test JVM, so the test can assert on
		// it afterwards.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
