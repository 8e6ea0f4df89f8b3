/*
 * Robolectric tests of the reminder chain: RingAlarmReceiver arms and cancels the repeating alarm,
 * and a fired alarm starts RingAlarmService. The service then checks the time window, weekday,
 * frequency and ringer mode to decide whether to open today's practice, chime, vibrate or post a
 * notification. SampleBootReceiver arms the alarm again after a boot. Because the service reads
 * the wall clock, setUp moves the default zone so that it is now noon and sets an 11:00 to 13:00
 * window, and restoreZone puts the original zone back. ring() runs one receiver-then-service pass
 * synchronously.
 */
package com.valnotia.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	Application app = RuntimeEnvironment.getApplication();
	AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * The zone in force before setUp, restored after each test.
	 */
	TimeZone zone = TimeZone.getDefault();
	/**
	 * Day of the year and HH:mm in the noon zone, in the same forms that the service stores in
	 * lastPracticePopupDay and lastAlarmTime.
	 */
	String today;
	String now;

	/** The service reads the wall clock: a zone where it is now noon keeps the 11:00 to 13:00 window around it. */
	@Before
	public void setUp() {
		Driver.reset();
		// Minutes past midnight UTC, from 0 to 1439.
		int utcMinutes = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
		// Offset that puts local time at 12:00, folded into -720 to +719 minutes; adding 36 hours
		// keeps the operand positive because Java's % keeps the dividend's sign. At 15:00 UTC
		// (900): ((720-900)+2160)%1440-720 = 540-720 = -180, so UTC-3.
		int offset = ((12 * 60 - utcMinutes) + 36 * 60) % (24 * 60) - 12 * 60;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "noon"));
		// Formatted after the zone change, so both strings are in noon time.
		today = new SimpleDateFormat("D").format(new Date());
		now = new SimpleDateFormat("HH:mm").format(new Date());
		Driver.prefs().edit().putString("pref_start_time", "11:00").putString("pref_stop_time", "13:00").commit();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void setAlarmArmsRepeatingAlarmAndCancelAlarmRemovesIt() {
		// Frequency 30 and start 07:15 give an RTC wake-up alarm repeating every 1,800,000 ms,
		// first due at 07:15 local and aimed at RingAlarmReceiver; arming also enables the boot
		// receiver.
		new RingAlarmReceiver().setAlarm(app, 30, "07:15");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));
		assertEquals(RingAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

		// Cancelling removes the alarm and disables the boot receiver again.
		new RingAlarmReceiver().cancelAlarm(app);
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());

		// A frequency of 0 arms nothing.
		new RingAlarmReceiver().setAlarm(app, 0, "07:15");
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmOpensTodaysPracticeAndChimes() throws Exception {
		Driver.prefs().edit().putBoolean("pref_vibrate", true).commit();
		Driver.begun();
		// Begin after the start time counts today's pop-up as shown; the alarm comes on the next day.
		Driver.state().saveAppData("lastPracticePopupDay", "0");
		// A past change day lets the service move today's practice on from index 0 to 1.
		Driver.state().saveAppData("lastPracticeChangeDay", "0");
		// Firing delivers the broadcast on the main looper, and idling runs the receiver, which
		// starts the service; the intent service is then run by hand.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RingAlarmService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RingAlarmService.class, started).handleIntent();

		BrowseActivity browser = Driver.next();
		assertTrue(browser.getIntent().getBooleanExtra("SERVICE", false));
		assertEquals(1, Driver.state().getLastPracticeIndex());
		assertEquals(today, Driver.state().getAppData("lastPracticePopupDay"));
		assertEquals(now, Driver.state().getAppData("lastAlarmTime"));
		awaitBell();
		// The first player is the bell, which plays at 0.02 under the default volume setting of 1.
		assertEquals(0.02f, Driver.players.get(0).getLeftVolume(), 0.001f);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void alarmOutsideWindowDoesNothing() {
		// A 13:30 to 15:00 window excludes noon, so nothing opens, no pop-up day is recorded and
		// no player is made; an unset key reads back as "".
		Driver.prefs().edit().putString("pref_start_time", "13:30").putString("pref_stop_time", "15:00").commit();
		ring();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", Driver.state().getAppData("lastPracticePopupDay"));
		assertTrue(Driver.players.isEmpty());
	}

	@Test
	public void quietWeekendSkipsOnlySaturdayAndSunday() {
		// Holds on any weekday: with pref_weekend set, an activity starts on every day but
		// Saturday and Sunday.
		Driver.prefs().edit().putBoolean("pref_weekend", true).commit();
		ring();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
		assertEquals(weekend, shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void repeatSoonerThanFrequencyIsDropped() throws Exception {
		// The pop-up was shown today, the last alarm was at 11:45 and the frequency is 30 minutes;
		// only about 15 minutes have passed by noon, so the ring is dropped and lastAlarmTime
		// stays.
		Driver.state().saveAppData("lastPracticePopupDay", today);
		Driver.state().saveAppData("lastAlarmTime", "11:45");
		Driver.prefs().edit().putString("pref_frequency", "30").commit();
		ring();
		assertTrue(Driver.players.isEmpty());
		assertEquals("11:45", Driver.state().getAppData("lastAlarmTime"));

		// From 11:00 about 60 minutes have passed, more than 30, so the bell rings and
		// lastAlarmTime becomes now, but no browser opens because today's pop-up day is already
		// set.
		Driver.state().saveAppData("lastAlarmTime", "11:00");
		ring();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(now, Driver.state().getAppData("lastAlarmTime"));
		awaitBell();
	}

	@Test
	public void silentRingerPostsNotificationInsteadOfChime() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In silent mode the service posts one notification with id 1 and the launcher icon, and
		// it creates no media player.
		ring();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals(R.drawable.ic_launcher, shadowOf(notifications).getNotification(1).icon);
		assertTrue(Driver.players.isEmpty());
	}

	@Test
	public void bootWithSoundOrOnlyPopupOnRearmsAlarm() throws Exception {
		Driver.begun();
		// Taking out the alarm that Begin armed, and clearing its flag to match, leaves boot to
		// arm a new one.
		shadowOf(alarmManager).getNextScheduledAlarm();
		Driver.prefs().edit().putBoolean("ringAlarmIsSet", false).commit();
		boot();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
		// The new alarm is first due at the 11:00 start time.
		assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(Driver.prefs().getBoolean("ringAlarmIsSet", false));

		shadowOf(alarmManager).getNextScheduledAlarm();
		// With the sound off but the pop-up still on, a boot still arms the alarm.
		Driver.prefs().edit().putBoolean("pref_sound", false).commit();
		boot();
		assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
	}

	@Test
	public void bootWithPopupAndSoundOffOrOtherActionArmsNothing() {
		// An action other than boot completed arms nothing, and with the pop-up and sound both
		// off, a boot arms nothing either.
		new SampleBootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		Driver.prefs().edit().putBoolean("pref_sound", false).putBoolean("pref_reminder", false).commit();
		new SampleBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertFalse(Driver.prefs().getBoolean("ringAlarmIsSet", false));
	}

	int bootReceiverState() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SampleBootReceiver.class));
	}

	void boot() {
		// The broadcast reaches the manifest's SampleBootReceiver only once the main looper idles.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void ring() {
		new RingAlarmReceiver().onReceive(app, new Intent(app, RingAlarmReceiver.class));
		Robolectric.buildIntentService(RingAlarmService.class, shadowOf(app).getNextStartedService()).handleIntent();
	}

	/** The service plays its bell on a thread of its own. */
	static void awaitBell() throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds in all, then requires exactly one
		// bell.
		for (int i = 0; i < 100 && Driver.bells() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, Driver.bells());
	}
}
