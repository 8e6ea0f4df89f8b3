/*
 * Settings screen that keeps preference summaries in step with the stored values and, when it is
 * destroyed, reconciles the ring alarm with them. onCreate fills in the summaries and hides three
 * internal flag entries. While the fragment is resumed, onSharedPreferenceChanged refreshes the
 * summary of whichever key changed. It plays a bell preview unless the ringer is silent or on
 * vibrate. A frequency or start-time change sets alarmChange. onDestroy then cancels the alarm,
 * sets it, or does both. The ringAlarmIsSet flag, which it shares with the boot receiver, tells it
 * whether an alarm is already scheduled.
 */
package com.valnotia.dsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set when the frequency or start time changes. It makes onDestroy cancel the existing alarm
     * so it is scheduled again with the new values.
     */
    boolean alarmChange = false;
    boolean noChange = true;
    boolean mineOnlyChange = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Set stop time summary to reflect the time chosen
        String stop = prefs.getString("pref_stop_time", AppConstants.DefaultStopTime);
        Preference stopTimePref = findPreference("pref_stop_time");
        String summary = getResources().getString(R.string.pref_stop_time_summ) + " (" + AppUtils.fixTime(stop) + ")";
        stopTimePref.setSummary(summary);

        //Set start time summary to reflect the time chosen
        String start = prefs.getString("pref_start_time", AppConstants.DefaultStartTime);
        Preference startTimePref = findPreference("pref_start_time");
        summary = getResources().getString(R.string.pref_start_time_summ) + " (" + AppUtils.fixTime(start) + ")";
        startTimePref.setSummary(summary);

        //Set frequency summary to reflect the frequency chosen
        ListPreference freqPref = (ListPreference) findPreference("pref_frequency");
        // getEntry gives the display label of the current value, not the stored value.
        CharSequence val = freqPref.getEntry();
        String estr = val.toString();
        summary = getResources().getString(R.string.pref_frequency_summ) + " (" + estr + ")";
        freqPref.setSummary(summary);

        //Set volume summary to reflect the volume specified
        ListPreference volPref = (ListPreference) findPreference("pref_volume");
        val = volPref.getEntry();
        // The entry is null when the stored value matches no entry, for example before any volume
        // was chosen. The summary then shows "1".
        if (null != val) {
            estr = val.toString();
        } else {
            estr = "1";
        }
        summary = getResources().getString(R.string.pref_volume_summ) + " (" + estr + ")";
        volPref.setSummary(summary);

        PreferenceScreen screen = this.getPreferenceScreen();
        Preference practiceFlagPref = findPreference("practiceAlarmIsSet");
        Preference ringFlagPref = findPreference("ringAlarmIsSet");
        Preference firstRun = findPreference("firstRun");
        // These keys hold state written by code. Removing them from the screen hides them from the
        // user, but their stored values remain in SharedPreferences.
        screen.removePreference(practiceFlagPref);
        screen.removePreference(ringFlagPref);
        screen.removePreference(firstRun);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        noChange = false;
        AppLog.i("SpiritualPractice", "preference changed: " + key);

        //
        //remove the "still in first run" flag
        //
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any change by the user clears firstRun. The commit stores it at once.
        editor.putBoolean("firstRun", false);
        editor.commit();

        if (key.equals("pref_volume")) {
            ListPreference volPref = (ListPreference) findPreference("pref_volume");
            CharSequence val = volPref.getEntry();
            String estr;
            if (null != val) {
                estr = val.toString();
            } else {
                estr = "1";
            }
            String summary = getResources().getString(R.string.pref_volume_summ) + " (" + estr + ")";
            volPref.setSummary(summary);
            // Previews the bell at the newly chosen volume. The completion listener from AppUtils
            // is attached to each short-lived player.
            if (!beSilent()) {
                MediaPlayer m_mediaPlayer = MediaPlayer.create(getActivity(), R.raw.bell);
                float vol = AppUtils.getChimeVolume(getActivity());
                m_mediaPlayer.setVolume(vol, vol);
                m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
                m_mediaPlayer.start();
            }
        }

        if (key.equals("pref_sound")) {
            Preference soundPref = findPreference(key);
            // Only switching sound on gives feedback. Switching it off leaves the summary as it
            // was.
            boolean ringEnabled = sharedPreferences.getBoolean(key, false);
            if (ringEnabled) {
                soundPref.setSummary("Sound is enabled");
                if (!beSilent()) {
                    MediaPlayer m_mediaPlayer = MediaPlayer.create(getActivity(), R.raw.bell);
                    float vol = AppUtils.getChimeVolume(getActivity());
                    m_mediaPlayer.setVolume(vol, vol);
                    m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
                    m_mediaPlayer.start();
                } else {
                    Toast.makeText(BrowseActivity.myContext, "Sound enabled but your device is in silent mode, notifications will be used instead.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // A single key reaches at most one branch of this chain. pref_volume and pref_sound are
        // handled by the separate ifs above.
        if (key.equals("pref_vibrate")) {
            AppUtils.reminderVibration(getActivity());
        } else if (key.equals("pref_frequency")) {
            ListPreference freqPref = (ListPreference) findPreference(key);
            CharSequence val = freqPref.getEntry();
            String estr = val.toString();
            freqPref.setSummary("Reminders set every " + estr);
            alarmChange = true;
        } else if (key.equals("pref_reminder")) {
            Preference practicePref = findPreference(key);
            boolean practiceEnabled = sharedPreferences.getBoolean("pref_reminder", false);
            if (practiceEnabled) {
                practicePref.setSummary("Daily practice pop-up enabled");
            } else {
                practicePref.setSummary("Daily practice pop-up disabled");
            }
        } else if (key.equals("pref_start_time")) {
            String start = sharedPreferences.getString("pref_start_time", AppConstants.DefaultStartTime);
            Preference startTimePref = findPreference("pref_start_time");
            startTimePref.setSummary("Choose start time for reminders, current setting is " + AppUtils.fixTime(start));
            // Start time forces a reschedule. Stop time, below, only updates its summary and does
            // not set alarmChange.
            alarmChange = true;
        } else if (key.equals("pref_stop_time")) {
            String stop = sharedPreferences.getString("pref_stop_time", AppConstants.DefaultStopTime);
            Preference stopTimePref = findPreference("pref_stop_time");
            stopTimePref.setSummary("Choose stop time for reminders, current setting is " + AppUtils.fixTime(stop));
        } else if (key.equals("pref_onlyMine")) {
            mineOnlyChange = true;
            // Sets BrowseActivity's static practiceContentsChanged flag.
            BrowseActivity.practiceContentsChanged = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is live only between onResume and onPause, so changes made while the
        // fragment is paused are not reported.
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // super.onDestroy runs first, and the code below still uses getActivity and findPreference
        // afterwards.
        super.onDestroy();

        boolean soundEnabled, practiceEnabled, needAlarm;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        //
        //remove the "still in first run" flag
        //
        editor.putBoolean("firstRun", false);
        editor.commit();

        ListPreference freqPref = (ListPreference) findPreference("pref_frequency");
        // Uses the stored value of the list entry, not its label, as the integer frequency.
        String fstr = freqPref.getValue();
        int frequency = Integer.parseInt(fstr);
        String start = prefs.getString("pref_start_time", AppConstants.DefaultStartTime);
        practiceEnabled   = prefs.getBoolean("pref_reminder", false);
        soundEnabled      = prefs.getBoolean("pref_sound", false);

        // One ring alarm serves both features, so it is needed if either is on.
        if (practiceEnabled || soundEnabled) {
            needAlarm = true;
        } else {
            needAlarm = false;
        }

        try{
            // Example: the frequency changes while sound is on. alarmChange is true, so the live
            // alarm is cancelled and its flag cleared. The next block then sets it again with the
            // new frequency. With nothing changed and the alarm already flagged, both blocks are
            // skipped and no duplicate is scheduled.
            if (alarmChange || needAlarm == false) {
                if (isAlarmEnabled("ringAlarmIsSet") == true) {
                    AppLog.i("SpiritualPractice", "Turning off alarms");
                    BrowseActivity.alarmReceiver.cancelAlarm(BrowseActivity.myContext);
                    setAlarmEnabled("ringAlarmIsSet", false);
                }
            }

            // Sets the alarm only if one is needed and none is flagged as set.
            if (needAlarm && isAlarmEnabled("ringAlarmIsSet") == false) {

                int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int minNow = Calendar.getInstance().get(Calendar.MINUTE);
                // Hour and minute are not zero-padded here. fixTime is applied to them before
                // parsing.
                String now = "" + hourNow + ":" + minNow; //example: 10:02

                start = AppUtils.fixTime(start);
                now   = AppUtils.fixTime(now);

                // Both strings are parsed with no date, so they fall on the same day and after()
                // compares only the time of day.
                SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
                Date startDate = parser.parse(start);
                Date nowDate   = parser.parse(now);

                // The pop-up is enabled and today's start time has already passed. Today's day of
                // year (pattern "D", e.g. "45" on 14 February) is stored as lastPracticePopupDay.
                if (practiceEnabled && nowDate.after(startDate)) {
                    AppStateData stateData = new AppStateData(getActivity());
                    String currentDayString = new SimpleDateFormat("D").format(new java.util.Date());
                    stateData.saveAppData("lastPracticePopupDay", currentDayString);
                }

                AppLog.i("SpiritualPractice", "Turning on alarms");
                BrowseActivity.alarmReceiver.setAlarm(BrowseActivity.myContext, frequency, start);
                setAlarmEnabled("ringAlarmIsSet", true);
            }
        }catch(Exception e)
        {

        }


    }

    /**
     * Returns false when the key has never been written.
     */
    public boolean isAlarmEnabled(String key) {
        return PreferenceManager.getDefaultSharedPreferences(
                getActivity())
                .getBoolean(key, false);
    }

    public void setAlarmEnabled(String key, boolean isEnabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, isEnabled);
        edit.commit();
    }

    /**
     * Returns true in both the silent and the vibrate ringer modes, so neither mode plays a bell
     * preview.
     */
    private boolean beSilent() {
        AudioManager am = (AudioManager) BrowseActivity.myContext.getSystemService(Context.AUDIO_SERVICE);
        return AudioManager.RINGER_MODE_SILENT == am.getRingerMode() || AudioManager.RINGER_MODE_VIBRATE == am.getRingerMode();
    }
}
