package com.valnotia.dsp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

/**
 * When the alarm fires, this receiver gets the broadcast Intent 
 * and starts the IntentService {@code RingAlarmService} to do the work.
 */
public class RingAlarmReceiver extends BroadcastReceiver {
    // The app's AlarmManager, which provides access to the system alarm services.
    private AlarmManager alarmMgr;
    // The pending intent that is triggered when the alarm fires.
    private PendingIntent alarmIntent;

    /**
     * Runs every time the alarm fires and hands the work to RingAlarmService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    	AppLog.i("SpiritualPractice", "Called context.startService from AlarmReceiver.onReceive");
        // A new intent is delivered to the service; extras of the received intent are not passed on.
        Intent ringAlarm = new Intent(context, RingAlarmService.class);
        context.startService(ringAlarm); 
    }

    /**
     * Sets an inexact repeating alarm every {@code frequency} minutes, starting today at
     * {@code popupTime} (HH:mm). No alarm is set when the frequency is 0. When the
     * alarm fires, the app broadcasts an Intent to this receiver.
     * @param context
     * @param frequency interval in minutes
     * @param popupTime start time as HH:mm
     */
    public void setAlarm(Context context, int frequency, String popupTime) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RingAlarmReceiver.class);
        // Request code 0 and an intent for this receiver must match cancelAlarm, because the alarm
        // manager finds the alarm to cancel by an equal PendingIntent.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);


        AppLog.i("SpiritualPractice", "Setting alarm at interval " + frequency + " starting at " + popupTime );
        // popupTime must hold a colon with a numeric hour before it and minute after it. Anything
        // else throws here before any alarm is set.
        String[] strArray = popupTime.split(":");
        int starthr = Integer.parseInt(strArray[0]);
        int startmin = Integer.parseInt(strArray[1]);

        // Seconds and milliseconds keep their current values, and the start time may already be
        // past for today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, starthr);
        calendar.set(Calendar.MINUTE, startmin);
        
        if (frequency != 0) {
        	// Minutes to milliseconds, e.g. 30 becomes 1,800,000. Values above 35,791 minutes
        	// overflow int.
        	int alarmFrequency = frequency*60*1000;
        	alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
        			alarmFrequency, alarmIntent);
        }
        
        // Enable {@code SampleBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the alarm.
     * @param context
     */
    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
        else {
            // A fresh receiver instance has no stored alarm, so an equal PendingIntent is rebuilt
            // here to cancel an alarm set by another instance.
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, RingAlarmReceiver.class);
	        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	        alarmMgr.cancel(alarmIntent);
        }

        // Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
