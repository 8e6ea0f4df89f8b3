/*
 * Helpers built on the default shared preferences: reading or setting a boolean flag under a key
 * the caller gives, vibrating only when the vibrate preference is on, and turning the stored
 * volume and frequency strings into numbers. They also pad time strings and release players when
 * they finish.
 */
package com.valnotia.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class AppUtils
{
	/**
	 * Releases a bell's player once the bell has played.
	 */
	static final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Pads hour and minute to two digits, so "9:5" becomes "09:05". Any fields after the second
	 * are dropped, a string with no colon throws ArrayIndexOutOfBoundsException, and parts that
	 * are not numbers throw NumberFormatException.
	 */
	static String fixTime(String tstr)
	{
		String[] strArray = tstr.split(":");
		String res = String.format("%02d", Integer.parseInt(strArray[0]));
		res += ":";
		res += String.format("%02d", Integer.parseInt(strArray[1]));
		return res;
	}
	
	
	static boolean isAlarmEnabled(String key, Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		return prefs.getBoolean(key, false);
	}
	
	
	static void setAlarmEnabled(String key, boolean isEnabled, Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(key, isEnabled);
		// commit writes synchronously, so the flag is stored before this method returns.
		editor.commit();
	}
	
	
	static void reminderVibration (Context ctx)
	{
		// If the vibration preference is set to ON, vibrate. Otherwise do nothing.
		boolean vibeEnabled = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean(AppConstants.KEY_PREF_VIBE,  false);
		
		if (vibeEnabled)
		{
			Vibrator v = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
			
			// Vibrate if there is a vibrator on the device. Otherwise nothing
			// happens.
			if (v.hasVibrator())
			{
				long[] vibpattern = {100, 200, 100, 100};
				// The pattern is in milliseconds, alternating off and on: wait 100, buzz 200, wait
				// 100, buzz 100. The -1 plays it once without repeating.
				v.vibrate(vibpattern, -1);
			}
		}
	}
	
	
	static float getChimeVolume(Context ctx)
	{
    	String volStr = PreferenceManager.getDefaultSharedPreferences(ctx)
    			.getString(AppConstants.KEY_PREF_VOLUME, "1");

    	int volSetting = Integer.parseInt(volStr);
    	// Settings 1 to 5 map to rising volumes, and any other integer gives 0.01. A stored value
    	// that is not an integer makes parseInt throw.
    	float volume = 
    			(volSetting == 1 ? 0.02f :
    			(volSetting == 2 ? 0.125f :
    			(volSetting == 3 ? 0.250f :
    			(volSetting == 4 ? 0.375f :
    			(volSetting == 5 ? 0.800f : 0.01f)))));
    	
    	return volume;
	}


	static int getReminderFrequency(Context ctx)
	{
    	String freqStr = PreferenceManager.getDefaultSharedPreferences(ctx)
    			.getString(AppConstants.KEY_PREF_FREQUENCY, AppConstants.DefaultFrequency);
    	
    	return Integer.parseInt(freqStr);
	}
}
