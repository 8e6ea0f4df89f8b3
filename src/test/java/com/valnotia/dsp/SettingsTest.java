/*
 * Robolectric tests of the settings screen opened from the browser's menu. They cover which
 * preferences it shows, how summaries follow values, the previews that volume, sound and vibration
 * changes play, and what leaving the screen does to the reminder alarm and to the browser.
 * openSettings keeps both activity controllers, since Robolectric moves neither through its
 * lifecycle when the other starts. Underneath is paused by hand and later resumed to make the
 * browser reload. Screen is paused, stopped and destroyed to stand for the user leaving settings.
 */
package com.valnotia.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	BrowseActivity browser;
	ActivityController<? extends Activity> underneath;
	ActivityController<? extends Activity> screen;
	SettingsFragment settings;

	/** After the first run, the user opens Settings from the browser's menu. */
	@Before
	public void openSettings() throws Exception {
		Driver.reset();
		browser = Driver.begun();
		underneath = Driver.last;
		shadowOf(browser).clickMenuItem(R.id.action_settings);
		underneath.pause();
		Activity activity = Driver.next();
		screen = Driver.last;
		// SettingsActivity puts the fragment in android.R.id.content, so it is found by that id.
		settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void showsSettingsWithCurrentValuesAndHidesState() {
		for (String key : new String[] {"pref_reminder", "pref_sound", "pref_volume", "pref_vibrate", "pref_frequency",
				"pref_start_time", "pref_stop_time", "pref_weekend", "pref_onlyMine"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		// These keys hold app state in the same default preferences, but they must not be shown as
		// settings.
		for (String key : new String[] {"practiceAlarmIsSet", "ringAlarmIsSet", "firstRun"}) {
			assertNull(key, settings.findPreference(key));
		}
		// Each summary ends with its current value in parentheses; the defaults are 09:00 to
		// 19:00, hourly and volume 1.
		assertTrue(settings.findPreference("pref_start_time").getSummary().toString().endsWith(" (09:00)"));
		assertTrue(settings.findPreference("pref_stop_time").getSummary().toString().endsWith(" (19:00)"));
		assertTrue(settings.findPreference("pref_frequency").getSummary().toString().endsWith(" (1 hour)"));
		assertTrue(settings.findPreference("pref_volume").getSummary().toString().endsWith(" (1)"));
	}

	@Test
	public void changesUpdateSummariesAndPreview() {
		((ListPreference) settings.findPreference("pref_frequency")).setValue("30");
		assertEquals("Reminders set every 30 minutes", settings.findPreference("pref_frequency").getSummary());
		((EditTextPreference) settings.findPreference("pref_start_time")).setText("8:30");
		// The entered 8:30 is shown padded as 08:30.
		assertEquals("Choose start time for reminders, current setting is 08:30", settings.findPreference("pref_start_time").getSummary());
		((ListPreference) settings.findPreference("pref_volume")).setValue("5");
		assertTrue(settings.findPreference("pref_volume").getSummary().toString().endsWith(" (5)"));
		// Changing the volume plays one preview bell, at 0.8 for volume 5.
		assertEquals(1, Driver.bells());
		assertEquals(0.8f, Driver.players.get(0).getLeftVolume(), 0.001f);
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("pref_sound");
		sound.setChecked(false);
		sound.setChecked(true);
		assertEquals("Sound is enabled", sound.getSummary());
		// Turning the sound back on plays a second preview bell.
		assertEquals(2, Driver.bells());
		((CheckBoxPreference) settings.findPreference("pref_vibrate")).setChecked(true);
		Vibrator vibrator = (Vibrator) browser.getSystemService(Context.VIBRATOR_SERVICE);
		// Checking vibrate vibrates at once as a preview.
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void soundOnInSilentModeToastsInsteadOfBell() {
		((AudioManager) browser.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("pref_sound");
		sound.setChecked(false);
		sound.setChecked(true);
		// In silent ringer mode, turning the sound on shows a toast naming silent mode and plays
		// no bell.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("silent mode"));
		assertEquals(0, Driver.bells());
	}

	@Test
	public void onlyMineReloadsTheBrowser() throws Exception {
		((CheckBoxPreference) settings.findPreference("pref_onlyMine")).setChecked(true);
		// Leaving settings and resuming the browser starts a reloaded browser; with no user
		// practices it shows only the note page.
		screen.pause().stop().destroy();
		underneath.resume();
		BrowseActivity reloaded = Driver.next();
		assertEquals(1, reloaded.mSectionsPagerAdapter.getCount());
		assertTrue(Driver.label(Driver.page(reloaded, 0)).startsWith("You have selected to show only your practices"));
	}

	@Test
	public void leavingWithPopupAndSoundOffCancelsAlarm() {
		((CheckBoxPreference) settings.findPreference("pref_reminder")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pref_sound")).setChecked(false);
		screen.pause().stop().destroy();
		// With the pop-up and sound both off, leaving cancels the alarm, clears ringAlarmIsSet and
		// disables the boot receiver.
		assertTrue(alarms().isEmpty());
		assertFalse(Driver.prefs().getBoolean("ringAlarmIsSet", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, RuntimeEnvironment.getApplication().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(browser, SampleBootReceiver.class)));
	}

	@Test
	public void leavingAfterFrequencyChangeRearmsAlarm() {
		((ListPreference) settings.findPreference("pref_frequency")).setValue("120");
		screen.pause().stop().destroy();
		// A frequency of 120 minutes leaves exactly one alarm, now repeating every 7,200,000 ms,
		// in place of the hourly one.
		assertEquals(1, alarms().size());
		assertEquals(120 * 60 * 1000, alarms().get(0).getIntervalMs());
		assertTrue(Driver.prefs().getBoolean("ringAlarmIsSet", false));
	}

	@Test
	public void leavingArmsAlarmWhenNeededAndNotSet() {
		// The alarm that Begin armed is gone, and so is its flag.
		Driver.prefs().edit().putBoolean("ringAlarmIsSet", false).commit();
		// Taking the alarm out of the shadow's list stands for it being gone.
		shadowOf((AlarmManager) browser.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		screen.pause().stop().destroy();
		// The pop-up and sound are still on while the flag reads false, so leaving arms one alarm
		// and sets the flag.
		assertEquals(1, alarms().size());
		assertTrue(Driver.prefs().getBoolean("ringAlarmIsSet", false));
	}

	List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) browser.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}
}
