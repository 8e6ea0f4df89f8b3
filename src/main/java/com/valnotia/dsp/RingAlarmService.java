/*
 * Handles each fired reminder alarm, using the reminder preferences and two values saved in
 * AppStateData. It skips weekends when configured. It then compares the time of day against the
 * start and stop times. The first alarm inside the window on a new day opens the practice browser.
 * Later alarms that arrive within one reminder interval of the last recorded one are dropped.
 * Otherwise it plays the bell, or posts a notification when the ringer is in silent or vibrate
 * mode.
 */
package com.valnotia.dsp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This {@code IntentService} handles a fired reminder alarm: within the configured
 * time window it shows the practice browser once a day and rings the chime, or posts
 * a notification when the phone is silent.
 */
public class RingAlarmService extends IntentService {
    
	/**
	 * Created anew in each BackgroundSound run and started from the playback thread.
	 */
	MediaPlayer mp = null;
	
	// the chime is only played while plays is below this limit
	static final int MAX_PLAYS = 5;
	static int plays = 0;
	
    /**
     * Builds the player for the bell resource, then starts playback on a separate Thread.
     */
    public class BackgroundSound extends AsyncTask<Void, Void, Void> {

	    @Override
		protected Void doInBackground(Void... params) {
	        AppLog.i("SpiritualPractice", "RingAlarmService doInBackground creating sound thread" );
	        mp = MediaPlayer.create(getBaseContext(), R.raw.bell);
	        playSound();
	        return null;
	    }
	    private void playSound(){
			Thread t = new Thread(new Runnable() {	
				@Override
				public void run() {
					try {
						// Vibration runs whenever this branch is taken, even during a call when
						// the chime itself is skipped.
						if ( plays < MAX_PLAYS ){
							float chimeVolume = AppUtils.getChimeVolume(getBaseContext());
							AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
							boolean notInCall = true;
							if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
								// no chime during a call
								notInCall = false;
							}
							if ( notInCall ){	
								mp.setVolume(chimeVolume, chimeVolume);
								mp.start();
							}
							AppUtils.reminderVibration(getBaseContext());
						} else {
							AppLog.i("SpiritualPractice", "Not playing ring sound for debugging");
						}
					} catch (Throwable t) {
						AppLog.i("SpiritualPractice", "Thread  exception " +t);
					}
				}
			});
			t.start();
	    }
    	   
    }
	

    public RingAlarmService() {
        super("RingAlarmService");
    }
    
    @Override
    public void onHandleIntent(Intent intent) {
    	AppLog.i("SpiritualPractice", "onStartCommnd starting ring alarm service");
    	// With readAgain false, the XML defaults only fill keys that are not yet set, so the reads
    	// below have values on first run.
    	PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String start = pref.getString("pref_start_time", AppConstants.DefaultStartTime);
		String stop = pref.getString("pref_stop_time", AppConstants.DefaultStopTime);
		int frequency  = AppUtils.getReminderFrequency(getApplicationContext());
		boolean quietWeekend = pref.getBoolean("pref_weekend", false);
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if ( quietWeekend && (day == Calendar.SATURDAY || day == Calendar.SUNDAY) ) {
			AppLog.i("SpiritualPractice", "Skipping reminder on weekend");
			return;
		}

	    int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	    int minNow = Calendar.getInstance().get(Calendar.MINUTE);
	    // Built without zero padding, e.g. "9:5". It is passed through the same fixTime as the
	    // stored times before parsing.
	    String now = hourNow + ":" + minNow;
	    start = AppUtils.fixTime(start);
	    stop = AppUtils.fixTime(stop);
		now = AppUtils.fixTime(now);
		AppLog.i("SpiritualPractice", "Got time start="+start + " stop=" + stop + " now=" +  now );
		
		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
		AppStateData stateData = new AppStateData(this); 
		String lastPopupDay = stateData.getAppData("lastPracticePopupDay");
		// Pattern "D" is the day of the year; it changes once per day and is compared as a string
		// with the saved value.
		String currentDayString = new SimpleDateFormat("D").format(new Date()); 
        
        Date nowDate, startDate, endDate;
    	
		try {
			// The parsed dates carry only hours and minutes, so the comparisons below are by time
			// of day.
			nowDate = parser.parse(now);
			startDate = parser.parse(start);
			endDate = parser.parse(stop);
		} catch (Exception e){
			AppLog.i("SpiritualPractice", "Error parsing date strings, aborting");
			return;
		}
		
		// Both ends are inclusive; when start is later than stop, no time passes this test.
		if ( (nowDate.after(startDate) || nowDate.equals(startDate))
				&& (nowDate.before(endDate) || nowDate.equals(endDate)) ) {
			AppLog.i("SpiritualPractice", "Received alarm within active time window, continuing");
			boolean needPracticeActivity = false;
			// First alarm on a new day: both stored values are updated, and the duplicate check
			// below is skipped.
			if ( !currentDayString.equals(lastPopupDay) ) {
				stateData.saveAppData("lastPracticePopupDay", currentDayString);
				needPracticeActivity = true;
				stateData.saveAppData("lastAlarmTime", now);

			} 
			
			if ( !needPracticeActivity ){
				// check to see if we have recently played the alarm ring, if so quit.
				String lastAlarmTime = stateData.getAppData("lastAlarmTime");				
		    	try {
					Date lastAlarmDate = parser.parse(lastAlarmTime);
					long diff = nowDate.getTime() - lastAlarmDate.getTime();
					if ( diff > 0 ) {
						// Example: frequency 30 gives 1,800,000 ms; a last alarm at 10:00 and now
						// 10:20 give 1,200,000, so the service returns without updating
						// lastAlarmTime.
						if ( diff < frequency*60*1000 ) {
							// this is a duplicate alarm.
							AppLog.i("SpiritualPractice", "Duplicated alarm, just exiting " + diff );
							return;
						}
					}
					stateData.saveAppData("lastAlarmTime", now);
				} catch (ParseException e) {
	                // first time, unparseable entry 
					stateData.saveAppData("lastAlarmTime", now);
				} 
			}
			
			// Show the practice browser on the first alarm of the day.
			if ( needPracticeActivity ){
				Intent practiceIntent = new Intent(this, BrowseActivity.class);
				// A service has no activity task, so a new task is required to start an activity.
				practiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				practiceIntent.putExtra("SERVICE", true);
				startActivity(practiceIntent);
			}
			
			if ( nowDate.after(startDate) || nowDate.equals(startDate) ) {
				// Unlike the window test above, the stop time itself is excluded here. At exactly
				// the stop time the browser may still open, but no sound or notification follows.
				if (  nowDate.before(endDate) ) {
					boolean soundEnabled = pref.getBoolean("pref_sound", false);

					if ( !beSilent() && soundEnabled ){
						// play the chime on a background thread
			            BackgroundSound mBackgroundSound = new BackgroundSound();
			            // Called directly, so the player is created on this service's worker
			            // thread and only playback moves to the new Thread.
			            mBackgroundSound.doInBackground(null);
						
					} else if ( beSilent() ){
						
						// If we are silent put up a notification instead
				        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		                Notification myNotification = new NotificationCompat.Builder(getApplicationContext())
	                    .setContentTitle("SpiritualPractice Reminder")
	                    .setContentText("Spiritual practice reminder - silent mode")
	                    .setTicker("SpiritualPractice Notification")
	                    .setWhen(System.currentTimeMillis())
	                    .setDefaults(Notification.DEFAULT_SOUND)
	                    .setAutoCancel(true)
	                    .setSmallIcon(R.drawable.ic_launcher)
	                    .getNotification();
		                // The fixed id 1 makes each new reminder replace the previous
		                // notification.
		                mNotificationManager.notify(1, myNotification);

					} 
					
				} else {
					AppLog.i("SpiritualPractice", "Past end time, not ringing alarm");
				}
			}
		}

    }

    /**
     * Silent and vibrate modes both count as silent; only other ringer modes return false.
     */
    private boolean  beSilent(){
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		boolean silent=true;
		if ( am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || AudioManager.RINGER_MODE_VIBRATE == am.getRingerMode() ) {
			AppLog.i("SpiritualPractice", "Got ringer mode " + am.getRingerMode() );
			
		}else {
			AppLog.i("SpiritualPractice", "Got ringer mode " + am.getRingerMode());
			silent=false;
		}
		return silent;
    }

    @Override
    public IBinder onBind(Intent intent) {
    	 // Only started through startService, so binding is not supported.
    	 return null;
    }
}
