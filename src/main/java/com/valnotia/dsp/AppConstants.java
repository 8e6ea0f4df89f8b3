/*
 * Shared constants: keys for the default shared preferences, other string keys and values, a
 * numeric alarm id, and default start, stop and frequency values kept as strings.
 */
package com.valnotia.dsp;

public class AppConstants
{
	// Debugging constants.
	public static int debugDoubleRing = 0;
	
	/**
	 * Preference keys, used by AppUtils with the default shared preferences.
	 */
	public static final String KEY_PREF_START = "pref_start_time";
	public static final String KEY_PREF_STOP = "pref_stop_time";
	public static final String KEY_PREF_FREQUENCY = "pref_frequency";
	public static final String KEY_PREF_MINE = "pref_onlyMine";
	public static final String KEY_PREF_REMIND = "pref_reminder";
	public static final String KEY_PREF_VIBE = "pref_vibrate";
	public static final String KEY_PREF_WEEKEND = "pref_weekend";
	public static final String KEY_PREF_VOLUME = "pref_volume";
	public static final String KEY_PREF_SOUND = "pref_sound";

	public static final String PRACTICE_ID = "PRACTICE_ID";
	public static final String SWIPE_SIGNAL = "SWIPE";
	public static final int RING_ALARM_ID = 19011970;
	public static final String RING_ALARM_FLAG = "ringAlarmIsSet";
	
	public static final String DefaultStartTime = "09:00";
	public static final String DefaultStopTime = "19:00";
	/**
	 * This must stay a decimal integer string, because getReminderFrequency falls back to it and
	 * passes the result to Integer.parseInt.
	 */
	public static final String DefaultFrequency = "60";
}
