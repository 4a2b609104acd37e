/*
 * Holds two Activity-driven checks: a blocking upgrade prompt and a check of the app's signing
 * certificates. The prompt is built on the UI thread and puts itself back after every button
 * press. Loading fills two of the seven table arguments itself and forwards the caller's five to
 * checkForAds. checkForAds joins all the tables into one expected byte sequence and ends the
 * activity and the process when a certificate digest differs from it.
 */
package com.obvorix.common.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PopupManager
{
	/**
	 * Can be called from any thread, since all dialog work is posted to the UI thread; appId goes
	 * into the store query string as given.
	 */
	public static void ShowNonCancelllableUpgradeDialog(final Activity context, final String title, final String message, final String buttonText, final String appId)
	{
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);

				DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// A plain VIEW intent for the store details page; the referrer value is
						// already URL-encoded, so %3D arrives as an equals sign.
						Intent marketIntent = new Intent();
						marketIntent.setAction(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId + "&referrer=utm_source%3Dupgrade"));
						context.startActivity(marketIntent);

						// Just Loop this dialog until they do the update
						ShowNonCancelllableUpgradeDialog(context, title, message, buttonText, appId);
					}
				};

				builder.setPositiveButton(buttonText, positiveButton);
				// Back and outside taps cannot close the dialog, so the positive button is the
				// only exit, and that button re-creates it.
				builder.setCancelable(false);

				builder.setTitle(title);
				builder.setMessage(message);

				builder.create().show();
			}
		});
	}
	
	// Compares the Base64 SHA digest of each signing certificate with the concatenated tables
	// and kills the process on the first mismatch
	public static void checkForAds(Activity context, 
												 int[] mariostable, 
												 int[] andorstable,
												 int[] traldartable,
												 int[] mesadetable,
												 int[] artauntable,
												 int[] lauratable,
												 int[] marliestable) {
		
		// Always the fourth segment of the joined sequence, after traldartable and before
		// mesadetable.
		int[] sontable = {0x36, 0x65, 0x48, 0x51, 0x74};
		
		try 
		{
		    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	    	boolean match = true;

		    for (Signature signature : info.signatures) 
		    {
		    	// "SHA" is SHA-1 in the standard providers, giving 20 bytes; Base64 flag 0 wraps
		    	// and ends with a newline, so 28 characters plus a newline, 29 bytes, are
		    	// compared.
		    	MessageDigest md = MessageDigest.getInstance(new String("SHA"));
		        md.update(signature.toByteArray());
		        byte[] base64Bytes = Base64.encode(md.digest(), 0);
		        String base64String = new String(base64Bytes);

		        // The tables act as one array: index i reads the table whose running length range
		        // holds it, e.g. with a 10-entry mariostable, i = 12 reads andorstable[2]. Past
		        // the total length, checkval keeps the last value read.
		        int checkval = -1;
		        
		        for(int i = 0; i < base64Bytes.length; ++i) {
		        	
		        	if(i < mariostable.length)
		        		checkval = mariostable[i];
		        	else if (i < mariostable.length + andorstable.length)
		        		checkval = andorstable[i - mariostable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length)
		        		checkval = traldartable[i - mariostable.length - andorstable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length + sontable.length)
		        		checkval = sontable[i - mariostable.length - andorstable.length - traldartable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length + sontable.length + mesadetable.length)
		        		checkval = mesadetable[i - mariostable.length - andorstable.length - traldartable.length - sontable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length + sontable.length + mesadetable.length + artauntable.length)
		        		checkval = artauntable[i - mariostable.length - andorstable.length - traldartable.length - sontable.length - mesadetable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length + sontable.length + mesadetable.length + artauntable.length + lauratable.length)
		        		checkval = lauratable[i - mariostable.length - andorstable.length - traldartable.length - sontable.length - mesadetable.length - artauntable.length];
		        	else if (i < mariostable.length + andorstable.length + traldartable.length + sontable.length + mesadetable.length + artauntable.length + lauratable.length + marliestable.length)
		        		checkval = marliestable[i - mariostable.length - andorstable.length - traldartable.length - sontable.length - mesadetable.length - artauntable.length - lauratable.length];
		        	
		        	if(Byte.compare(base64Bytes[i], (byte)checkval) != 0) {
		        		match = false;
		        		break;
		        	}
		        	
		        }
		        
		        // finish() closes the calling activity, then killProcess ends the whole process,
		        // so callers should not expect code after this call to run.
		        if(!match) {
		        	context.finish();
	            	Process.killProcess(Process.myPid());
	            	break;
		        }
		    }
		} 
		catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) { } 
		catch (Exception e) { e.printStackTrace(); } 
		finally { System.gc(); }
	}
	
	/**
	 * Its andorstable fills the second parameter and its sontable fills the mesadetable parameter,
	 * so in the joined sequence it follows checkForAds' own five-entry table.
	 */
	public static void Loading(Activity context,
							   int[] mariostable, 
							   int[] traldartable,
							   int[] artauntable,
							   int[] lauratable,
							   int[] marliestable){
		
		int[] andorstable = {0x53, 0x38, 0x57, 0x4a};
		int[] sontable = {0x32, 0x2b, 0x4a, 0x79, 0x6b, 0x63};
		
        checkForAds(context, 
        	mariostable, 
        	andorstable,
        	traldartable,
        	sontable,
        	artauntable,
        	lauratable,
        	marliestable);
        System.gc();
	}
}
