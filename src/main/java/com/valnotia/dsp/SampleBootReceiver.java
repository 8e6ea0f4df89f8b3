/*
 * Reschedules the shared ring alarm when the device finishes booting. It first loads the
 * preference defaults, then reads the sound and practice-reminder switches, the start time and the
 * reminder frequency. If either switch is on, it hands the alarm to RingAlarmReceiver and records
 * it under ringAlarmIsSet, the same flag the settings screen reads before it cancels or sets the
 * alarm.
 */
package com.valnotia.dsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reschedules the ring alarm after the device boots, if the practice pop-up or sound reminders are
 * enabled.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    public static final String RING_ALARM_FLAG = "ringAlarmIsSet";
    public static final String KEY_PREF_START = "pref_start_time";
    public static final String KEY_PREF_STOP = "pref_stop_time";
    public static final String KEY_PREF_FREQUENCY = "pref_frequency";
    public static final String KEY_PREF_SOUND = "pref_sound";
    public static final String KEY_PREF_REMIND = "pref_reminder";

    RingAlarmReceiver alarmReceiver = new RingAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {

        // With readAgain false, the XML defaults are written only if they were never applied
        // before. So on a first boot after install the reads below see the XML defaults rather
        // than the false fallbacks.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean soundEnabled = prefs.getBoolean(KEY_PREF_SOUND, false);
        boolean practiceEnabled = prefs.getBoolean(KEY_PREF_REMIND, false);

        String start = prefs.getString(KEY_PREF_START, AppConstants.DefaultStartTime);
        // Normalises the stored time before it goes to setAlarm, e.g. "9:5" becomes "09:05".
        start = fixTime(start);
        int frequency = AppUtils.getReminderFrequency(context);

        // Only the boot broadcast sets the alarm; one alarm serves both the sound reminder and the
        // practice pop-up.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && (soundEnabled || practiceEnabled)) {
            AppLog.i("SpiritualPractice", "Boot receiver setting ring alarm for " + start);
            alarmReceiver.setAlarm(context, frequency, start);
            // Recording the flag lets the settings screen know an alarm is live, so it cancels it
            // before scheduling again.
            setAlarmEnabled(context, RING_ALARM_FLAG, true);
        }
    }

    /**
     * Zero-pads the hour and minute to two digits each, e.g. "7:30" gives "07:30". The input needs
     * at least two colon-separated integer parts; otherwise parseInt or the array index throws.
     */
    String fixTime(String time) {
        String[] strArray = time.split(":");
        String res = String.format("%02d", Integer.parseInt(strArray[0]));
        res += ":" + String.format("%02d", Integer.parseInt(strArray[1]));
        return res;
    }

    public void setAlarmEnabled(Context ctx, String key, boolean isEnabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, isEnabled);
        // commit writes synchronously, so the flag is stored before onReceive returns.
        edit.commit();
    }

}
